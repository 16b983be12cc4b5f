package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.DemoFixture.Calls;

/**
 * Saving the data stream to a file: the setup view's "Save data to file" box calls startFileStreaming on the
 * demo system, which writes the header and registers a DataStreamer beside the views; each reading
 * the demo system pushes to its listeners is then written, until stopFileStreaming.
 */
public class DataFileTest
{
    private static final String NL = System.getProperty("line.separator");

    private Path folder;
    private File file;
    private final List<SensorReading> shown = new ArrayList<SensorReading>();

    @Before
    public void createFolder() throws Exception
    {
        folder = Files.createTempDirectory("stream");
        file = folder.resolve("DemoData.txt").toFile();
    }

    @After
    public void deleteFolder() throws Exception
    {
        DemoFixture.delete(folder);
    }

    @Test(timeout = 10000)
    public void decimalSaveWritesTheHeaderAndOneLinePerSampleAsTheViewsShowIt() throws Exception
    {
        OneAxisDemoSystem demo = startDemo(null);
        assertNull(demo.startFileStreaming(file, 1));
        push(demo, "0x00001000,0x0400,0x0400,0x1388", "0x00002000,0x0600,0x0400,0x1388", "0x00003000,0x0200,0x0400,0x1388");
        assertEquals("3 samples streamed in 0.008192 seconds", demo.stopFileStreaming());
        assertFalse(demo.isFileStreaming());
        // Stopped by the user: later readings reach the views only
        demo.onFrame("0x00004000,0x0400,0x0400,0x1388");
        demo.stopDemo(false);

        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals("% SCA103T-D04 measurement data file", lines.get(0));
        int first = lines.indexOf(demo.getSensorDevice().formatHeader(false, false).trim()) + 1;
        assertEquals(first + 5, lines.size());
        for (int i = 0; i < 3; i++)
        {
            SensorReading view = shown.get(i);
            String values = view.timeStamp + "\t" + String.format(Locale.US, "%.4f", view.accelZMin) + "\t" + view.angleXUnit + "\t";
            assertTrue(lines.get(first + i), lines.get(first + i).startsWith(values));
        }
        assertEquals("0.000000", shown.get(0).timeStamp);
        assertEquals("% 3 samples streamed in 0.008192 seconds", lines.get(first + 4));
    }

    @Test(timeout = 10000)
    public void rawCaptureWritesTheReceivedValuesOfEveryNthReading() throws Exception
    {
        // A copy of the demo folder, as the decimation box stores its value in demo.properties
        OneAxisDemoSystem demo = startDemo(DemoFixture.dataPath(DemoFixture.copy("sca103t", folder)));
        demo.setDemoProperty("demo.decimation.rate", "2");
        assertNull(demo.startFileStreaming(file, 0));
        push(demo, "0x00001000,0x0400,0x0400,0x1388", "0x00002000,0x0600,0x0400,0x1388", "0x00003000,0x0200,0x0400,0x1388");
        demo.stopFileStreaming();
        demo.stopDemo(false);

        String text = new String(Files.readAllBytes(file.toPath()));
        assertTrue(text, text.contains(NL + "% Decimate saved output data by: 2" + NL));
        assertFalse(text, text.contains("% Output unit"));
        assertTrue(text, text.contains(NL + shown.get(0).rawDataStream + NL + shown.get(2).rawDataStream + NL
            + "% ----------------------------------------------" + NL + "% 2 samples streamed"));
    }

    @Test(timeout = 10000)
    public void manualTriggerWritesOnlyTheReadingAfterTheTrigger() throws Exception
    {
        OneAxisDemoSystem demo = startDemo(null);
        assertNull(demo.startFileStreaming(file, 2));
        push(demo, "0x00001000,0x0400,0x0400,0x1388");
        // The trigger button of the end-streaming dialog
        assertNull(demo.triggerManual());
        push(demo, "0x00002000,0x0600,0x0400,0x1388", "0x00003000,0x0200,0x0400,0x1388");
        assertTrue(demo.stopFileStreaming().startsWith("1 samples streamed"));
        demo.stopDemo(false);

        String text = new String(Files.readAllBytes(file.toPath()));
        assertTrue(text, text.contains(NL + shown.get(1).timeStamp + "\t"));
        assertFalse(text, text.contains(NL + shown.get(0).timeStamp + "\t"));
        assertFalse(text, text.contains(NL + shown.get(2).timeStamp + "\t"));
    }

    /**
     * The user may end the save while the streamer writes the last reading: that record is written
     * before the footer and counted in it. The streamer's writer is slowed down to hold it there.
     */
    @Test(timeout = 10000)
    public void endingTheSaveWhileAReadingIsWrittenCountsThatRecord() throws Exception
    {
        OneAxisDemoSystem demo = startDemo(null);
        assertNull(demo.startFileStreaming(file, 1));
        push(demo);
        final DataStreamer streamer = streamer(demo);
        Field writer = DataStreamer.class.getDeclaredField("writer");
        writer.setAccessible(true);
        writer.set(streamer, new BufferedWriter((Writer) writer.get(streamer)) {
            public void newLine() throws IOException
            {
                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                }
                super.newLine();
            }
        });
        demo.onFrame("0x00001000,0x0400,0x0400,0x1388");
        while (streamer.getState() != Thread.State.TIMED_WAITING)
            Thread.sleep(1);
        String info = demo.stopFileStreaming();
        demo.stopDemo(false);

        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals("% " + info, lines.get(lines.size() - 1));
        assertTrue(info, info.startsWith("1 samples"));
        assertTrue(lines.get(lines.size() - 3).startsWith(shown.get(0).timeStamp + "\t"));
    }

    @Test(timeout = 10000)
    public void fileInAMissingFolderGivesTheErrorAndNoStreaming() throws Exception
    {
        OneAxisDemoSystem demo = startDemo(null);
        File missing = folder.resolve("missing").resolve("DemoData.txt").toFile();
        String error = demo.startFileStreaming(missing, 1);
        demo.stopDemo(false);

        assertTrue(error, error.startsWith("Failed to start data streaming to file: " + missing.getPath()));
        assertFalse(demo.isFileStreaming());
    }

    @Test(timeout = 10000)
    public void writeErrorEndsThatSaveOnly() throws Exception
    {
        // The gyroscope demo's sensor has no decimal format
        Sca3300Demo demo = DemoFixture.setUp(new Sca3300Demo(new Calls(), false), "CMR3100", "CMR3100", null);
        String line = "0x00001000,0x00000000,0x00000000,0x00000000";

        assertNull(demo.startFileStreaming(file, 1));
        push(demo, line);
        assertEquals("Writing output data to file failed: Not implemented", demo.triggerManual());
        demo.stopFileStreaming();

        // The save the user starts next, in raw mode, is not ended by that error
        assertNull(demo.startFileStreaming(file, 0));
        push(demo, line);
        assertNull(demo.triggerManual());
        assertEquals("1 samples streamed in 0.000000 seconds", demo.stopFileStreaming());
        demo.stopDemo(false);
    }

    /**
     * Every 3,000,000 samples the file is closed and the next one is <name>_<n><ext>. Writing three
     * million lines takes minutes and the streamer offers no other way in, so the sample counter is
     * set just below the limit.
     */
    @Test(timeout = 10000)
    public void sampleThreeMillionEndsTheFileAndTheNextGoesToTheSecondFile() throws Exception
    {
        OneAxisDemoSystem demo = startDemo(null);
        // Only the file name takes the number, not a folder named like it
        Path dotted = Files.createDirectory(folder.resolve("DemoData.txt"));
        File file = dotted.resolve("DemoData.txt").toFile();
        assertNull(demo.startFileStreaming(file, 0));
        Field count = DataStreamer.class.getDeclaredField("sampleCount");
        count.setAccessible(true);
        count.setLong(streamer(demo), 2999999L);
        push(demo, "0x00001000,0x0400,0x0400,0x1388", "0x00002000,0x0600,0x0400,0x1388");
        demo.stopFileStreaming();
        demo.stopDemo(false);

        assertTrue(new String(Files.readAllBytes(file.toPath())).endsWith(NL + shown.get(0).rawDataStream + NL));
        assertEquals(shown.get(1).rawDataStream + NL + "% ----------------------------------------------" + NL
            + "% 3000001 samples streamed in 0.004096 seconds" + NL,
            new String(Files.readAllBytes(dotted.resolve("DemoData_2.txt"))));
    }

    @Test(timeout = 20000)
    public void pressureLogWritesPressureAndAltitudeOfEachReading() throws Exception
    {
        standin.StandInBoard board = standin.StandInBoard.start("scp1000", 0, null);
        PressureSensorLogger demo = new PressureSensorLogger(new Calls(), false);
        try
        {
            // The USB interface card, through the D2XX library stand-in
            System.setProperty("javad2xx.devices", "127.0.0.1:" + board.getPort());
            demo.createBoard(BoardType.SCP1000_USB_INTERFACE_CARD, 0);
            assertEquals("SCP1000 USB interface card", demo.connectBoard("0"));
            DemoDescriptor descriptor = DemoFixture.descriptor("SCP1000");
            descriptor.config = demo.getBoard();
            descriptor.sensorType = "SCP1000";
            demo.setConfig(descriptor);
            demo.setAccAverageCount(1);
            demo.addReadingListener(new Shown());

            assertNull(demo.startFileStreaming(file, 1));
            push(demo, "%101325.00 235", "%90000.00 240");
            demo.stopFileStreaming();
        }
        finally
        {
            demo.stopDemo(false);
            System.clearProperty("javad2xx.devices");
            board.close();
        }

        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals("# SCP1000 measurement data file", lines.get(0));
        assertEquals("# SCP1000 USB interface card version 1.07", lines.get(4));
        assertEquals("# Timestamp (s), Pressure, Altitude, Temperature", lines.get(8));
        assertEquals("0.000000\t1013.2500\t0.0000", lines.get(9));
        assertEquals(shown.get(1).timeStamp + "\t900.0000\t" + String.format(Locale.US, "%.4f", shown.get(1).altitude), lines.get(10));
        assertEquals("% 2 samples streamed in " + shown.get(1).timeStamp + " seconds", lines.get(12));
    }

    /**
     * The SCA103T demo on a MEMS board that is not connected, set up as the main window does, with
     * the settings the setup view applies and a view listening to its readings; path replaces the
     * demo folder when it is not null.
     */
    private OneAxisDemoSystem startDemo(String path) throws Exception
    {
        OneAxisDemoSystem demo = DemoFixture.setUp(new OneAxisDemoSystem(new Calls(), false), "SCA103T", "SCA103T-D04", path);
        demo.setAccAverageCount(1);
        demo.addReadingListener(new Shown());
        return demo;
    }

    /**
     * Hands the lines to the demo system as the board reader does, one at a time once the streamer
     * has written the previous one (so a trigger in between applies to the next line).
     */
    private static void push(DemoBaseSystem demo, String... lines) throws Exception
    {
        awaitStreamer(demo);
        for (String line : lines)
        {
            demo.onFrame(line);
            awaitStreamer(demo);
        }
    }

    /**
     * Waits until the streamer thread has taken every reading and waits for the next one (it resets
     * the sensor's time base when it starts), or has ended. The permits are read before the state:
     * read after it, they may be taken by a streamer that was still parked when the state was read.
     */
    private static void awaitStreamer(DemoBaseSystem demo) throws Exception
    {
        DataStreamer streamer = streamer(demo);
        Field signal = DataStreamer.class.getDeclaredField("signal");
        signal.setAccessible(true);
        while (streamer.isAlive()
            && (((Semaphore) signal.get(streamer)).availablePermits() > 0 || streamer.getState() != Thread.State.WAITING))
        {
            Thread.sleep(1);
        }
    }

    private static DataStreamer streamer(DemoBaseSystem demo) throws Exception
    {
        Field field = DemoBaseSystem.class.getDeclaredField("dataStreamer");
        field.setAccessible(true);
        return (DataStreamer) field.get(demo);
    }

    /**
     * A view: keeps the readings the demo system shows.
     */
    private final class Shown implements ChartController
    {
        public void addSample(SensorReading reading)
        {
            shown.add(reading);
        }
    }
}
