/*
 * Drives the one-axis demo system directly, with no window or board. Hand-built readings go
 * through processMeasurement, and the test checks the average, deviation, temperature, angle and
 * zero-offset values written back into each reading. Other tests write properties with one demo
 * and check that the next demo reads them back, and check the header of a streamed data file. Each
 * test stops its demos with stopDemo(false).
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

import unnamed.DemoFixture.Calls;

public class DemoSystemTest
{
    /**
     * The expected header text is built with the platform's line separator, the one the file lines
     * are compared against.
     */
    private static final String NL = System.getProperty("line.separator");

    @Test
    public void channelAverageAndDeviationOverTheirWindows() throws Exception
    {
        Calls ui = new Calls();
        OneAxisDemoSystem demo = startDemo(ui, null);
        // As the settings panel sets them: 4 samples averaged, deviation over the last 3 averages,
        // temperature averaged over the data rate (2)
        demo.setAccAverageCount(4);
        demo.setStdevSampleCount(3);
        demo.setStdevEnabled(true, false);
        demo.setDataRate(2);

        demo.processMeasurement(reading(0.1, 20.0));
        demo.processMeasurement(reading(0.2, 22.0));
        // The third reading leaves 22 and 30 in the temperature window of 2, so the temperature
        // average is (22 + 30) / 2 = 26.
        SensorReading m = demo.processMeasurement(reading(0.3, 30.0));
        // accelZMin carries the moving average, (0.1 + 0.2 + 0.3) / 3 = 0.2 while the window of 4
        // is not yet full. accelXOffset carries the deviation, and 0.05 matches dividing by n - 1:
        // squares 0.0025 + 0 + 0.0025 = 0.005, and 0.005 / 2 = 0.0025, whose root is 0.05.
        assertEquals(0.2, m.accelZMin, 1e-12);
        // Deviation of the averages 0.1, 0.15, 0.2
        assertEquals(0.05, m.accelXOffset, 1e-12);
        // The temperature window holds the last 2 values
        assertEquals(26.0, m.accelTemperature, 1e-12);

        // A supply below 3300 mV is warned about once
        demo.processMeasurement(reading(0.4, null, 3000.0));
        // Both of these readings are under the 3300 mV limit, yet only one warning is expected
        // below.
        m = demo.processMeasurement(reading(0.5, null, 3000.0));
        // 0.5 took the slot of 0.1; the averages 0.25, 0.35, 0.2 are in the deviation window
        assertEquals(0.35, m.accelZMin, 1e-12);
        // Again divided by n - 1: the averages 0.25, 0.35 and 0.2 have mean 0.2667, their squared
        // deviations sum to 0.0117, and 0.0117 / 2 = 0.0175 / 3.
        assertEquals(Math.sqrt(0.0175 / 3.0), m.accelXOffset, 1e-12);
        // angleX is the arcsine of the averaged value in degrees, about 20.487 for 0.35.
        assertEquals(Math.toDegrees(Math.asin(0.35)), m.angleX, 1e-12);
        // angleXUnit holds that same angle as text with four decimals.
        assertEquals("20.4873", m.angleXUnit);
        assertEquals(1, ui.calls.stream().filter(c -> c.equals("showConfirmation DemoSetupDialog_extBoardPowerSupplyError")).count());
        demo.stopDemo(false);
    }

    @Test
    public void zeroOffsetIsTakenOnceAndSubtractedFromTheNextReadings() throws Exception
    {
        OneAxisDemoSystem demo = startDemo(new Calls(), null);
        demo.setAccAverageCount(1);
        // As the zero-offset box does
        demo.setZeroOffset(true);
        demo.resetState();

        // With one sample averaged, each output is its input minus the offset. The first reading,
        // 0.3, comes back unchanged and is kept as the offset, so 0.32 gives 0.02 and 0.25 gives
        // -0.05.
        assertEquals(0.3, demo.processMeasurement(reading(0.3, null)).accelZMin, 1e-12);
        assertEquals(0.02, demo.processMeasurement(reading(0.32, null)).accelZMin, 1e-12);
        assertEquals(-0.05, demo.processMeasurement(reading(0.25, null)).accelZMin, 1e-12);
        demo.stopDemo(false);
    }

    @Test
    public void settingsAreStoredAndReadBackByTheNextDemo() throws Exception
    {
        // setSetting below writes demo.use.bt into this shared file, so its bytes are kept here
        // and written back in finally.
        Path common = Paths.get("etc", "data", "common.properties");
        byte[] shipped = Files.readAllBytes(common);
        Path folder = Files.createTempDirectory("demo");
        try
        {
            // The demo properties are written to a copy of the sca103t data folder, which is
            // deleted afterwards.
            String copy = DemoFixture.dataPath(DemoFixture.copy("sca103t", folder));
            OneAxisDemoSystem demo = startDemo(new Calls(), copy);
            demo.setDemoProperty("demo.stdev.sample.count", "500");
            demo.setSetting("demo.use.bt", "true");
            demo.stopDemo(false);

            OneAxisDemoSystem next = startDemo(new Calls(), copy);
            assertEquals("500", next.getDemoProperty("demo.stdev.sample.count"));
            // A property this test never set keeps the value from the copied file.
            assertEquals("10000", next.getDemoProperty("demo.loop.delay"));
            assertEquals("true", next.getSetting("demo.use.bt"));
            next.stopDemo(false);
        }
        finally
        {
            Files.write(common, shipped);
            DemoFixture.delete(folder);
        }
    }

    @Test
    public void dataFileStartsWithTheHeaderOfTheRecording() throws Exception
    {
        OneAxisDemoSystem demo = startDemo(new Calls(), null);
        demo.setAccAverageCount(4);
        demo.setDataRate(100);
        File file = File.createTempFile("DemoData", ".txt");
        file.deleteOnExit();

        // A null return means the stream started; mode 1 writes output in g, while mode 0 writes
        // the raw HEX data.
        assertNull(demo.startFileStreaming(file, 1));
        // With no samples streamed, the returned summary is also the last line of the file.
        assertEquals("0 samples streamed in 0.000000 seconds", demo.stopFileStreaming());
        String text = new String(Files.readAllBytes(file.toPath()));
        assertTrue(text, text.startsWith("% SCA103T-D04 measurement data file" + NL + "% ---"));
        assertTrue(text, text.contains(NL + "% Title" + NL + "% MEMS Evaluation board version -" + NL));
        assertTrue(text, text.contains(NL + "% Time stamp unit: s" + NL + "% Output unit: g" + NL));
        assertTrue(text, text.contains(NL + "% Operation mode: SPI" + NL + "% Data rate: 100 Hz" + NL
            + "% Decimate saved output data by: None" + NL));
        assertTrue(text, text.contains(NL + "% Moving average sample count: 4" + NL));
        assertTrue(text, text.endsWith("% 0 samples streamed in 0.000000 seconds" + NL));

        // Raw mode: only the time stamp unit, no output units
        assertNull(demo.startFileStreaming(file, 0));
        // The same file is streamed again, and the reread text holds only the raw-mode header.
        demo.stopFileStreaming();
        text = new String(Files.readAllBytes(file.toPath()));
        assertTrue(text, text.contains(NL + "% Time stamp unit: s" + NL + "% VDD unit: mV" + NL));
        assertTrue(text, text.contains(NL + "% Streaming raw data (HEX) received from demo board" + NL));
        demo.stopDemo(false);

        // The gyroscope demo writes no header, and its file still records
        Sca3300Demo gyro = DemoFixture.setUp(new Sca3300Demo(new Calls(), false), "CMR3100", "CMR3100", null);
        assertNull(gyro.startFileStreaming(file, 1));
        gyro.stopFileStreaming();
        // Without a header, the file begins directly with the separator line.
        assertTrue(new String(Files.readAllBytes(file.toPath())).startsWith("% ---"));
        gyro.stopDemo(false);
    }

    private static OneAxisDemoSystem startDemo(DemoCallbacks ui, String path) throws Exception
    {
        // The path, when given, is the data folder that the demo reads and writes its properties
        // in.
        return DemoFixture.setUp(new OneAxisDemoSystem(ui, false), "SCA103T", "SCA103T-D04", path);
    }

    private static SensorReading reading(double value, Double temperature)
    {
        // The 5000 mV default stays above the 3300 mV supply limit, so these readings raise no
        // warning.
        return reading(value, temperature, 5000.0);
    }

    private static SensorReading reading(double value, Double temperature, double supply)
    {
        // Z minimum and maximum get the same value, so either can be read as the input.
        SensorReading m = new SensorReading(null);
        m.accelZMin = value;
        m.accelZMax = value;
        m.accelTemperature = temperature;
        m.supplyVoltage = supply;
        return m;
    }
}
