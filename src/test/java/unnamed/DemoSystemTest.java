package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.TrayIcon.MessageType;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DemoSystemTest
{
    private static final String NL = System.getProperty("line.separator");

    @Test
    public void channelAverageAndDeviationOverTheirWindows() throws Exception
    {
        Calls ui = new Calls();
        OneAxisDemoSystem demo = startDemo(ui, null);
        // As the settings panel sets them: 4 samples averaged, deviation over the last 3 averages,
        // temperature averaged over the data rate (2)
        demo.setSampleCount(4);
        demo.setRangeIndex(3);
        demo.setFlags(true, false);
        demo.setSampleRateIndex(2);

        demo.processMeasurement(reading(0.1, 20.0));
        demo.processMeasurement(reading(0.2, 22.0));
        SensorReading m = demo.processMeasurement(reading(0.3, 30.0));
        assertEquals(0.2, m.accelZMin, 1e-12);
        // Deviation of the averages 0.1, 0.15, 0.2
        assertEquals(0.05, m.accelXOffset, 1e-12);
        // The temperature window holds the last 2 values
        assertEquals(26.0, m.accelTemperature, 1e-12);

        // A supply below 3300 mV is warned about once
        demo.processMeasurement(reading(0.4, null, 3000.0));
        m = demo.processMeasurement(reading(0.5, null, 3000.0));
        // 0.5 took the slot of 0.1; the averages 0.25, 0.35, 0.2 are in the deviation window
        assertEquals(0.35, m.accelZMin, 1e-12);
        assertEquals(Math.sqrt(0.0175 / 3.0), m.accelXOffset, 1e-12);
        assertEquals(Math.toDegrees(Math.asin(0.35)), m.angleX, 1e-12);
        assertEquals("20.4873", m.angleXUnit);
        assertEquals(1, ui.calls.stream().filter(c -> c.equals("getFlag DemoSetupDialog_extBoardPowerSupplyError")).count());
        demo.setNoiseFilter(false);
    }

    @Test
    public void zeroOffsetIsTakenOnceAndSubtractedFromTheNextReadings() throws Exception
    {
        OneAxisDemoSystem demo = startDemo(new Calls(), null);
        demo.setSampleCount(1);
        // As the zero-offset box does
        demo.setTemperatureCompensation(true);
        demo.resetState();

        assertEquals(0.3, demo.processMeasurement(reading(0.3, null)).accelZMin, 1e-12);
        assertEquals(0.02, demo.processMeasurement(reading(0.32, null)).accelZMin, 1e-12);
        assertEquals(-0.05, demo.processMeasurement(reading(0.25, null)).accelZMin, 1e-12);
        demo.setNoiseFilter(false);
    }

    @Test
    public void settingsAreStoredAndReadBackByTheNextDemo() throws Exception
    {
        Path common = Paths.get("etc", "data", "common.properties");
        byte[] shipped = Files.readAllBytes(common);
        try
        {
            String copy = copyOfDemo("sca103t");
            OneAxisDemoSystem demo = startDemo(new Calls(), copy);
            demo.setRegisterValue("demo.stdev.sample.count", "500");
            demo.writeRegister2("demo.use.bt", "true");
            demo.setNoiseFilter(false);

            OneAxisDemoSystem next = startDemo(new Calls(), copy);
            assertEquals("500", next.readRegister2("demo.stdev.sample.count"));
            assertEquals("10000", next.readRegister2("demo.loop.delay"));
            assertEquals("true", next.getSetting("demo.use.bt"));
            next.setNoiseFilter(false);
        }
        finally
        {
            Files.write(common, shipped);
        }
    }

    @Test
    public void dataFileStartsWithTheHeaderOfTheRecording() throws Exception
    {
        OneAxisDemoSystem demo = startDemo(new Calls(), null);
        demo.setSampleCount(4);
        demo.setSampleRateIndex(100);
        File file = File.createTempFile("DemoData", ".txt");
        file.deleteOnExit();

        assertNull(demo.loadFile(file, 1));
        assertEquals("0 samples streamed in 0.000000 seconds", demo.stopStreaming());
        String text = new String(Files.readAllBytes(file.toPath()));
        assertTrue(text, text.startsWith("% SCA103T-D04 measurement data file" + NL + "% ---"));
        assertTrue(text, text.contains(NL + "% Title" + NL + "% MEMS Evaluation board version -" + NL));
        assertTrue(text, text.contains(NL + "% Time stamp unit: s" + NL + "% Output unit: g" + NL));
        assertTrue(text, text.contains(NL + "% Operation mode: SPI" + NL + "% Data rate: 100 Hz" + NL
            + "% Decimate saved output data by: None" + NL));
        assertTrue(text, text.contains(NL + "% Moving average sample count: 4" + NL));
        assertTrue(text, text.endsWith("% 0 samples streamed in 0.000000 seconds" + NL));

        // Raw mode: only the time stamp unit, no output units
        assertNull(demo.loadFile(file, 0));
        demo.stopStreaming();
        text = new String(Files.readAllBytes(file.toPath()));
        assertTrue(text, text.contains(NL + "% Time stamp unit: s" + NL + "% VDD unit: mV" + NL));
        assertTrue(text, text.contains(NL + "% Streaming raw data (HEX) received from demo board" + NL));
        demo.setNoiseFilter(false);

        // The gyroscope demo writes no header, and its file still records
        Sca3300Demo gyro = start(new Sca3300Demo(new Calls(), false), "CMR3100", "CMR3100", null);
        assertNull(gyro.loadFile(file, 1));
        gyro.stopStreaming();
        assertTrue(new String(Files.readAllBytes(file.toPath())).startsWith("% ---"));
        gyro.setNoiseFilter(false);
    }

    private static OneAxisDemoSystem startDemo(DemoCallbacks ui, String path) throws Exception
    {
        return start(new OneAxisDemoSystem(ui, false), "SCA103T", "SCA103T-D04", path);
    }

    /**
     * Sets up a demo of etc/data/demos.xml on a MEMS board that is not connected, the way the main
     * window does (the settings panel then picks the first measurement mode).
     */
    private static <T extends DemoBaseSystem> T start(T demo, String name, String sensorType, String path)
        throws Exception
    {
        DemoDescriptor descriptor = null;
        for (Object demoEntry : DemoDescriptor.parseDemos("etc/data/demos.xml"))
        {
            if (((DemoDescriptor) demoEntry).demoName.equals(name))
            {
                descriptor = (DemoDescriptor) demoEntry;
            }
        }
        if (path != null)
        {
            descriptor.path = path;
        }
        demo.setOption(BoardType.MEMS_EVALUATION_BOARD, 3);
        descriptor.config = demo.getConnection();
        descriptor.sensorType = sensorType;
        demo.setConfig(descriptor);
        demo.setOperationMode(demo.getMeasurementModes()[0]);
        return demo;
    }

    /**
     * Copies a shipped demo folder to a temporary folder and returns its path relative to etc/data.
     */
    private static String copyOfDemo(String name) throws Exception
    {
        Path copy = Files.createTempDirectory("demo");
        copy.toFile().deleteOnExit();
        for (File f : Paths.get("etc", "data", name).toFile().listFiles())
        {
            if (f.isFile())
            {
                Files.copy(f.toPath(), copy.resolve(f.getName()));
                copy.resolve(f.getName()).toFile().deleteOnExit();
            }
        }
        return Paths.get("etc", "data").toAbsolutePath().relativize(copy).toString();
    }

    private static SensorReading reading(double value, Double temperature)
    {
        return reading(value, temperature, 5000.0);
    }

    private static SensorReading reading(double value, Double temperature, double supply)
    {
        SensorReading m = new SensorReading(null);
        m.accelZMin = value;
        m.accelZMax = value;
        m.accelTemperature = temperature;
        m.supplyVoltage = supply;
        return m;
    }

    /**
     * Records what the demo system asks of the main window.
     */
    static final class Calls implements DemoCallbacks
    {
        final List<String> calls = new ArrayList<String>();

        public String getApplicationTitle() { return "Title"; }
        public String getVersion() { return "1.0"; }
        public void setRecording(boolean recording) { calls.add("setRecording " + recording); }
        public String getFlag(String key, boolean defaultValue, boolean global) { calls.add("getFlag " + key); return null; }
        public void setValue(String property, String newValue) { calls.add("setValue " + property); }
        public void putValue(String property, String newValue) { calls.add("putValue " + property); }
        public void removeKey(String key) { calls.add("removeKey " + key); }
        public void clearValue(String key) { calls.add("clearValue " + key); }
        public String choose(String extension, String description, String[] extensions, String title) { calls.add("choose " + extension); return null; }
        public void setOption(String key, String value) { calls.add("setOption " + key); }
        public void resetOption(String key) { calls.add("resetOption " + key); }
        public void storeText(String key, String value) { calls.add("storeText " + key); }
        public void storeFlag(String key, String flag) { calls.add("storeFlag " + key); }
        public void setNumber(String key, int value) { calls.add("setNumber " + key); }
        public void showMessage(String key, MessageType type) { calls.add("showMessage " + key); }
        public void showInformation(String message, String title) { calls.add("showInformation " + message); }
    }
}
