package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import standin.StandInBoard;

/**
 * Each demo family (demo system and sensor class) on the stand-in MEMS evaluation board, as the
 * main window drives it: connect over TCP, setConfig, start, readings parsed from the board's
 * stream, stop. The demo folder is a temporary copy, since a running demo rewrites its settings.
 */
public class DemoFamilyTest extends DemoFixture
{
    @Test(timeout = 60000)
    public void tiltInclinometerAnglesFromTheSpiCounts() throws Exception
    {
        SensorReading r = start(new TiltDemoSystem(ui, false), "SCA100T", "SCA100T");
        assertEquals(Math.toDegrees(Math.asin(r.accelX)), r.angleX, 1e-9);
        assertEquals(Math.toDegrees(Math.asin(r.accelY)), r.angleY, 1e-9);
        stop();
    }

    @Test(timeout = 60000)
    public void oneAxisInclinometerWithTheExtensionBoardSupply() throws Exception
    {
        SensorReading r = start(new OneAxisDemoSystem(ui, false), "SCA103T", "SCA103T");
        assertEquals(3300.0, r.supplyVoltage, 0);
        assertEquals(Math.toDegrees(Math.asin(r.accelZMin)), r.angleX, 1e-9);
        stop();
    }

    @Test(timeout = 60000)
    public void twoAxisAccelerometerOverSpiThenThroughTheExtensionBoardAdc() throws Exception
    {
        SensorReading r = start(new TwoAxisDemoSystem(ui, false), "SCA1000", "SCA1000");
        assertEquals(3300.0, r.supplyVoltage, 0);
        assertEquals(0.0, r.accelX, 0.3);
        assertEquals(0.0, r.accelY, 0.3);

        // As the measurement mode box does; the ADC inputs are divided by the analog sensitivity
        demo.stopMeasurement();
        demo.setDemoProperty("demo.meas.mode.index", "1");
        demo.applyOperationMode("ADC (Single ended)");
        readings.clear();
        r = readings.poll(5, TimeUnit.SECONDS);
        assertTrue(r.accelX + "", Math.abs(r.accelX) < 2);
        stop();
    }

    @Test(timeout = 60000)
    public void motionDetectAccelerometer() throws Exception
    {
        SensorReading r = start(new MotionDetectSensor(ui, false), "SCA3060", "SCA3060");
        assertEquals(1.0, r.accelZ, 0.05);
        stop();
    }

    @Test(timeout = 60000)
    public void gyroWithAccelerometerStreamsOnAfterARateChange() throws Exception
    {
        SensorReading r = start(new DemoSensor(ui, false), "SCC1XXX", "SCC1XXX");
        assertEquals(1.0, r.accelZ, 0.05);
        assertNotNull(r.gyroX);

        // As the sample rate box does for 200 Hz
        demo.stopMeasurement();
        demo.setDemoProperty("demo.loop.delay", "5000");
        demo.setDataRate(200);
        demo.restartMeasurement();
        readings.clear();
        assertNotNull("no reading after the rate change", readings.poll(5, TimeUnit.SECONDS));
        stop();
    }

    @Test(timeout = 60000)
    public void comboSensorTakesTheOtherOutputFilter() throws Exception
    {
        SensorReading r = start(new DemoSystem(ui, false), "SCC2XXX", "SCC2XXX");
        assertEquals(2.0, r.accelZ, 0.05);
        assertEquals(0.0, r.gyroX, 5.01);

        // As the output filter box does for its second filter
        demo.stopMeasurement();
        demo.setDemoProperty("demo.filter", "1");
        assertTrue(((DemoSystem) demo).setComboSummaryRegister());
        demo.applyOperationMode(demo.getMeasurementModes()[0]);
        readings.clear();
        assertNotNull("no reading after the filter change", readings.poll(5, TimeUnit.SECONDS));
        stop();
    }

    @Test(timeout = 60000)
    public void comboSensorAsGyroCompensatedInclinometer() throws Exception
    {
        SensorReading r = start(new FilteredDemoSystem(ui, false), "SCC2XXX inclinometer", "SCC2XXX");
        assertEquals(2.0, r.accelZ, 0.05);
        assertEquals(0.0, r.gyroX, 5.01);
        stop();
    }

    @Test(timeout = 60000)
    public void dualProductComboSensor() throws Exception
    {
        SensorReading r = start(new SCC3XXDemoSystem(ui, false), "SCC3XXX", "SCC3XXX");
        assertEquals(2.0, r.accelZ, 0.05);
        assertEquals(0.0, r.gyroX, 5.01);

        // The setup view's range boxes list the sensor's ranges; as the accelerometer box does for
        // the second one, the index goes to bit 4 of the ASIC's MODE register
        DualProductSensor sensor = (DualProductSensor) demo.getSensorDevice();
        assertEquals(Arrays.asList("8.4 g", "2.1 g"), Arrays.asList(sensor.accRanges));
        assertEquals(2, sensor.gyroRanges.length);
        demo.stopMeasurement();
        demo.setDemoProperty("demo.acc.range", "1");
        demo.initialize();
        demo.applyOperationMode(sensor.getLabel());
        readings.clear();
        assertNotNull("no reading after the range change", readings.poll(5, TimeUnit.SECONDS));
        demo.stopMeasurement();
        int mode = Integer.parseInt(((SCC3XXDemoSystem) demo).readRegister(new Option("cs1", "cs1"), "19"), 16);
        assertEquals(0x10, mode & 0x10);
        stop();
    }

    @Test(timeout = 60000)
    public void gyroscopeWithFrameCounter() throws Exception
    {
        SensorReading r = start(new SCR3XXDemoSystem(ui, false), "SCR3XXX", "SCR3XXX");
        assertEquals(0.0, r.gyroX, 5.01);
        stop();
    }

    @Test(timeout = 60000)
    public void gyroscopeInGyroOnlyMode() throws Exception
    {
        SensorReading r = start(new DemoAsicSystem(ui, false), "SCR2XXX", "SCR2XXX");
        assertEquals(0.0, r.gyroX, 5.01);
        assertFalse(ui.calls.toString(), ui.calls.contains("showWarningKey Warning_not_gyro_only_selected"));
        stop();
    }

    @Test(timeout = 60000)
    public void threeComboSensorsAsOneSixAxisSensor() throws Exception
    {
        SensorReading r = start(new DemoSensorController(ui, false), "SCC2XXX6DOF", "SCC2XXX6DOF");
        assertEquals(2.0, r.accelZ, 0.05);
        assertEquals(0.0, r.gyroZ, 5.01);
        stop();
    }

    @Test(timeout = 60000)
    public void angleAsicCalibratedFromTheSerialsParameterFile() throws Exception
    {
        SensorReading r = start(new AsicDemoSensor(ui, false), "PintraMintra", "PintraMintra");
        assertEquals(1.0, r.accelZ, 0.1);
        assertEquals(Math.toDegrees(Math.asin(r.accelX)), r.angleX, 0.05);
        assertFalse(ui.calls.toString(), ui.calls.contains("showErrorKey Error_sensor_property_file_load_failed"));
        stop();
    }

    /**
     * A calibration byte the ASIC register cannot take (not a binary number) is refused: the error
     * names the file, no calibration is written, and the demo streams with what was read before.
     */
    @Test(timeout = 60000)
    public void calibrationTheAsicCannotTakeShowsTheErrorAndTheDemoGoesOn() throws Exception
    {
        SensorReading r = start(new AsicDemoSensor(ui, false), "SCC400T", "SCC400T", "20=00000000", "20=00000002");
        assertTrue(ui.calls.toString(), ui.calls.contains("showErrorKey Error_sensor_property_file_load_failed"));
        assertEquals(1.0, r.accelZ, 0.1);
        stop();
    }

    /**
     * Connects the demo system to a stand-in board answering for the demo's sensor, sets the demo
     * up from a copy of its folder and starts it, as the main window does. Pairs of texts to
     * replace in the copy's calibration file may follow.
     *
     * @return the first reading
     */
    private SensorReading start(DemoBaseSystem system, String name, String sensorType, String... replace)
        throws Exception
    {
        board = StandInBoard.start("mems", 0, name);
        demo = system;
        demo.createBoard(BoardType.MEMS_EVALUATION_BOARD, 3);
        assertEquals("MEMS Evaluation Board", demo.connectBoard("127.0.0.1:" + board.getPort()));

        DemoDescriptor descriptor = copyOfDemo(name);
        for (int i = 0; i < replace.length; i += 2)
        {
            Path parameters = Paths.get("etc", "data", descriptor.path, "Parameters", "0521300316.properties");
            Files.write(parameters, new String(Files.readAllBytes(parameters)).replace(replace[i], replace[i + 1]).getBytes());
        }
        descriptor.sensorType = sensorType;
        demo.setConfig(descriptor);
        // The setup view takes the first measurement mode and the shipped average counts (1)
        if (demo.getMeasurementModes() != null)
        {
            demo.getSensorDevice().setLabel(demo.getMeasurementModes()[0]);
        }
        demo.setAccAverageCount(1);
        demo.setGyroAverageCount(1);
        return stream();
    }
}
