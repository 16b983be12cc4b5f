package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import standin.StandInBoard;

/**
 * The demo families of the SCA3000 interface card, the SCA3200 board, the SCP1000 card, the 6-DOF
 * module and the MEMS board sensors not covered by DemoFamilyTest, each on the stand-in board as
 * the main window drives it: connect, setConfig, the mode of the setup view, start, readings
 * parsed from the board's stream, a setting of the setup view, stop. The demo folder is a
 * temporary copy, since a running demo rewrites its settings.
 */
public class DemoFamily2Test extends DemoFixture
{
    @Test(timeout = 60000)
    public void interfaceCardAccelerometerWithStatusAndDataBytes() throws Exception
    {
        interfaceCardAccelerometer("SCA8X0", "sca3000", BoardType.SCA3000_USB_INTERFACE_CARD);
    }

    @Test(timeout = 60000)
    public void interfaceCardAccelerometerWithFlaggedFrames() throws Exception
    {
        interfaceCardAccelerometer("SCA21X0", "sca3000", BoardType.SCA3000_USB_INTERFACE_CARD);
    }

    @Test(timeout = 60000)
    public void interfaceCardAccelerometerWithPlainFramesOnTheMemsBoard() throws Exception
    {
        interfaceCardAccelerometer("SCA3100", "mems", BoardType.MEMS_EVALUATION_BOARD);
    }

    /**
     * Each axis from its own register pair; the "Read temperature" box adds the temperature
     * registers to the stream.
     */
    private void interfaceCardAccelerometer(String name, String type, BoardType boardType) throws Exception
    {
        SensorReading r = start(new Sca3000Demo(ui, false), type, boardType, 3, name, 1, 0);
        assertEquals(0.05, r.accelX, 0.025);
        assertEquals(-0.03, r.accelY, 0.025);
        assertEquals(1.0, r.accelZ, 0.025);

        // The temperature average fills its window from the first slot, which may take a second
        demo.setReadTemperature(true);
        r = readings.poll(5, TimeUnit.SECONDS);
        while (r.accelTemperature == null || r.accelTemperature.isNaN())
        {
            r = readings.poll(5, TimeUnit.SECONDS);
        }
        assertEquals(25.0, r.accelTemperature, 2.0);
        stop();
    }

    /** The gyroscope demo has no acceleration box: it averages over the angular rate count. */
    @Test(timeout = 60000)
    public void gyroscopeAveragesOverTheAngularRateCount() throws Exception
    {
        SensorReading r = start(new Sca3300Demo(ui, false), "mems", BoardType.MEMS_EVALUATION_BOARD, 3, "CMR3100", 0, 1);
        assertEquals(0.0, r.gyroX, 6.01);
        assertEquals(0.0, r.gyroZ, 6.01);
        stop();
    }

    /**
     * The user mode sets the scale and the angle output at the start; the next mode is written to
     * the sensor, whose output then has the sensitivity the demo divides by.
     */
    @Test(timeout = 60000)
    public void inclinometerUserModeScalesTheOutputAndAddsTheAngles() throws Exception
    {
        SensorReading r = start(new AccelRangeSettings(ui, false), "mems", BoardType.MEMS_EVALUATION_BOARD, 3, "SCL3300", 1, 0);
        assertEquals(1.0, r.accelZ, 0.015);
        assertEquals(Math.toDegrees(Math.asin(r.accelX)), r.angleX, 0.05);
        assertEquals(Math.toDegrees(Math.asin(r.accelY)), r.angleY, 0.05);

        // As the mode box of the setup view does for its second mode
        demo.stopMeasurement();
        demo.setDemoProperty("demo.user.mode", "1");
        demo.restartMeasurement();
        readings.clear();
        r = readings.poll(5, TimeUnit.SECONDS);
        assertEquals(1.0, r.accelZ, 0.015);
        stop();
    }

    /** The accelerometer range of the setup view reaches the accelerometer's range register. */
    @Test(timeout = 60000)
    public void gyroAndAccelerometerPairTakesTheAccelerometerRange() throws Exception
    {
        SensorReading r = start(new SensorDemo(ui, false), "mems", BoardType.MEMS_EVALUATION_BOARD, 3, "SMI130", 1, 1);
        assertEquals(1.0, r.accelZ, 0.03);
        assertEquals(0.0, r.gyroX, 18.3);

        demo.stopMeasurement();
        demo.setDemoProperty("demo.acc.asic.range", "1");
        demo.applyOperationMode(demo.getSensorDevice().getLabel());
        readings.clear();
        r = readings.poll(5, TimeUnit.SECONDS);
        assertEquals(1.0, r.accelZ, 0.03);
        stop();
    }

    @Test(timeout = 60000)
    public void twoAsicComboSensor() throws Exception
    {
        SensorReading r = start(new FilterSettings(ui, false), "mems", BoardType.MEMS_EVALUATION_BOARD, 3, "SCHA63X", 1, 1);
        assertEquals(2.0, r.accelZ, 0.1);
        assertEquals(0.0, r.gyroX, 5.1);
        // The ranges the setup view's range boxes list
        assertEquals(2, ((DualSensorFormat) demo.getSensorDevice()).accRanges.length);
        assertEquals(2, ((DualSensorFormat) demo.getSensorDevice()).gyroRanges.length);
        stop();
    }

    /**
     * The reset frame goes out without a chip select; the range of the setup view is written to
     * the sensor at each initialization and the output is divided by that range's sensitivity.
     */
    @Test(timeout = 60000)
    public void comboSensorWritesItsRangesToTheSensor() throws Exception
    {
        SensorReading r = start(new SCH16XXDemoSystem(ui, false), "mems", BoardType.MEMS_EVALUATION_BOARD, 3, "SCH16XX", 1, 1);
        assertEquals(1.0, r.accelZ, 0.015);
        assertEquals(0.0, r.gyroX, 1.01);

        // As the accelerometer range box does for 16 g
        demo.stopMeasurement();
        demo.setDemoProperty("demo.acc.range", "1");
        demo.initialize();
        demo.applyOperationMode(demo.getSensorDevice().getLabel());
        readings.clear();
        r = readings.poll(5, TimeUnit.SECONDS);
        assertEquals(1.0, r.accelZ, 0.015);
        demo.stopMeasurement();
        int accRange = Integer.parseInt(((SCH16XXDemoSystem) demo).readRegister(new Option("cs1", "cs1"), "29"), 16);
        assertEquals(1, (accRange >> 9) & 7);
        stop();
    }

    /**
     * The FPGA board stays open after the probe's stop; the sensor streams through the FPGA,
     * calibrated from the parameter file of its serial number.
     */
    @Test(timeout = 60000)
    public void fpgaBoardStreamsTheSensorCalibratedFromItsSerial() throws Exception
    {
        SensorReading r = start(new FpgaSensorDemo(ui, false), "sca3200", BoardType.SCA3200_EVALUATION_BOARD, 3, "SCA3200", 1, 0);
        assertEquals(0.1, r.accelX, 0.025);
        assertEquals(-0.05, r.accelY, 0.025);
        assertEquals(0.9, r.accelZ, 0.015);
        assertFalse(ui.calls.toString(), ui.calls.contains("showErrorKey Error_sensor_property_file_load_failed"));
        stop();
    }

    /** The measurement mode starts the card's stream; high speed streams about 9 lines a second. */
    @Test(timeout = 60000)
    public void pressureCardStreamsInTheModeOfTheSetupView() throws Exception
    {
        SensorReading r = start(new PressureSensorLogger(ui, false), "scp1000", BoardType.SCP1000_USB_INTERFACE_CARD, 0, "SCP1000", 1, 0);
        assertEquals(1013.25, r.pressure, 0.5);

        // As the data mode box does for "High speed"
        demo.stopMeasurement();
        demo.setDemoProperty("demo.meas.mode.index", "1");
        demo.applyOperationMode("High speed");
        readings.clear();
        Thread.sleep(1000);
        assertTrue(readings.size() + " lines in 1 s", readings.size() >= 6);
        stop();
    }

    /**
     * The fusion settings of the setup view go out before the module streams; the replies to the
     * identification commands are not taken as measurement lines.
     */
    @Test(timeout = 60000)
    public void sixDofModuleStreamsRatesAndAccelerations() throws Exception
    {
        FusionDemoSensor module = new FusionDemoSensor(ui, false);
        // As the setup view does with the shipped settings
        module.setAverageCount(10);
        module.setFusionDynamics(5000);
        module.setFilterFrequency(10);
        SensorReading r = start(module, "sixdof", BoardType.MURATA_6DOF_MODULE, 0, "Murata6DOF", 1, 1);
        assertEquals(1.0, r.accelZ, 0.03);
        assertEquals(0.0, r.gyroX, 4.01);

        // As the filter box does for 60
        module.filterFrequency = 60;
        demo.stopMeasurement();
        demo.setDemoProperty("demo.filter", "60");
        demo.restartMeasurement();
        readings.clear();
        assertNotNull("no reading after the filter change", readings.poll(5, TimeUnit.SECONDS));
        stop();
    }

    /**
     * Connects the demo system to a stand-in board of the type (answering for the demo's sensor
     * on the MEMS board and the SCA3000 card) over TCP (3) or USB (0), sets the demo up from a
     * copy of its folder and starts it as the main window does: the setup view takes the first
     * measurement mode, the shipped 10 ms loop delay and the average counts, then the mode is set
     * and the stream started.
     *
     * @return the first reading
     */
    private SensorReading start(DemoBaseSystem system, String type, BoardType boardType, int transport, String name,
        int accCount, int gyroCount) throws Exception
    {
        boolean named = type.equals("mems") || type.equals("sca3000");
        board = StandInBoard.start(type, 0, named ? name : null);
        demo = system;
        String address = "127.0.0.1:" + board.getPort();
        if (transport == 0)
        {
            System.setProperty("javad2xx.devices", address);
            address = "0";
        }
        demo.createBoard(boardType, transport);
        assertNotNull("board not found", demo.connectBoard(address));

        DemoDescriptor descriptor = copyOfDemo(name);
        descriptor.sensorType = Files.readAllLines(Paths.get("etc", "data", descriptor.path, "product_codes.properties")).get(0).split("=")[0];
        demo.setConfig(descriptor);
        if (demo.getMeasurementModes() != null)
        {
            demo.getSensorDevice().setLabel(demo.getMeasurementModes()[0]);
        }
        demo.setDataRate(100);
        if (accCount > 0)
        {
            demo.setAccAverageCount(accCount);
        }
        if (gyroCount > 0)
        {
            demo.setGyroAverageCount(gyroCount);
        }
        demo.setOperationMode(demo.getSensorDevice().getLabel());
        return stream();
    }
}
