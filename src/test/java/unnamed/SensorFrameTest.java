package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One frame parse per sensor family: the frame text the board streams for the sensor's own macros
 * in, scaled values and status flags out. The sensors are set up as DemoBaseSystem sets them up,
 * from the demo's shipped files under etc/data.
 */
public class SensorFrameTest
{
    private static final double D = 1e-9;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs the macros once as the board does (TIMESTAMP and each SEND give one field of r0, SENDSTR
     * ends the frame) and cuts the text as OutputFrameCollector hands it to parse.
     */
    private static String boardFrame(ProbeBase sensor, Command[] macros, long... r0)
    {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (Command command : macros) {
            for (String macro : (command == null ? "" : command.getText()).split(";")) {
                String[] f = macro.split(",");
                if (macro.equals("TIMESTAMP")) {
                    out.append(String.format("0x%08X,", r0[next++]));
                } else if (f[0].equals("SEND")) {
                    out.append(String.format("0x%0" + Integer.parseInt(f[3]) / 4 + "X,", r0[next++]));
                } else if (f[0].equals("SENDSTR")) {
                    out.append(f[1]).append("\r\n");
                }
            }
        }
        assertEquals(r0.length, next);
        assertEquals(sensor.getDataLength(), out.length());
        return out.substring(0, out.length() - 1);
    }

    /** The demo start: model, parameter files of the demo directory, then the board's time stamps. */
    private static <T extends ProbeBase> T load(T sensor, String model)
    {
        sensor.setModel(model);
        sensor.loadConfig("etc/data/" + model.toLowerCase());
        sensor.start();
        sensor.markDone();
        return sensor;
    }

    /** AbstractSensor family: status byte, data byte, status byte, data byte; odd parity. */
    @Test
    public void addressByteAccelerometerWords()
    {
        PlainFrameDecoder sensor = load(new PlainFrameDecoder(1), "SCA3100");
        sensor.setReadPins(new int[] { 2 });
        sensor.setReadStatusRegisters(true);
        Command[] macros = sensor.buildStatusMeasurementMacros(0, 100, true);

        SensorReading r = sensor.parse(boardFrame(sensor, macros, 1000000, 0x030303E8L, 0x02FE030CL, 0x03000300L,
                0x2400, 0x1234, 0x5678, 1), 0);
        assertEquals("1.000000", r.timeStamp);
        assertEquals(1.0, r.accelX, D);
        assertEquals(-0.5, r.accelY, D);
        assertEquals(0.0, r.accelZ, D);
        assertEquals(43.0, r.accelTemperature, D);
        assertEquals("34\t78\t", r.deviceName);
        assertArrayEquals(new String[] { "01" }, r.rawDataLines);
        assertEquals(0, r.status.intValue());

        r = sensor.parse(boardFrame(sensor, macros, 2000000, 0x030303E8L, 0x03FE030CL, 0x01000300L,
                0x2400, 0x1234, 0x5678, 1), 0);
        assertTrue(r.decoder.accelParityError);
        assertTrue(r.decoder.framingError);
        assertEquals(3, r.status.intValue());
        assertTrue(r.ready);
    }

    /** The 32 bit ASIC frames: status byte (01 = ok), 16 bit data, CRC-8; the reply comes one frame later. */
    @Test
    public void asicRegisterFrames()
    {
        SensorModelSCC2X00 sensor = load(new SensorModelSCC2X00(1), "SCC2XXX");
        sensor.setCompensation(true);
        Command[] macros = sensor.buildMeasurementMacros(0, 100, true);

        SensorReading r = sensor.parse(boardFrame(sensor, macros, 1000000, 0x01001946L, 0x0100320EL, 0x0103E8F0L,
                0x01FE0CEFL, 0x0100007EL), 0);
        assertEquals(61.8, r.gyroTemperature, D);
        assertEquals(1.0, r.gyroX, D);
        assertEquals(1.0, r.accelX, D);
        assertEquals(-0.5, r.accelY, D);
        assertEquals(0.0, r.accelZ, D);
        assertEquals(0, r.status.intValue());
        assertNull(r.decoder.crcError);

        r = sensor.parse(boardFrame(sensor, macros, 2000000, 0x01001946L, 0x0100320FL, 0x0003E8F0L,
                0x01FE0CEFL, 0x0100007EL), 0);
        assertTrue(r.decoder.crcError);
        assertTrue(r.decoder.initError);
        assertEquals(3, r.status.intValue());
        assertTrue(r.ready);
    }

    /** Two chip selects of 32 bit frames: gyroscope on cs1, accelerometer on cs2, each led by its temperature. */
    @Test
    public void twoChipSelectRegisterFrames()
    {
        DualSensorFormat sensor = load(new DualSensorFormat(1, 2), "SCHA63X");
        sensor.setCompensation(true);
        Command[] macros = sensor.buildMeasurementMacros(0, 100, true);

        SensorReading r = sensor.parse(boardFrame(sensor, macros, 1000000,
                0x01003CA8L, 0x0100007EL, 0x01FF9C48L, 0x0100320EL,
                0x01003CA8L, 0x0100007EL, 0x01FE0CEFL, 0x0103E8F0L), 0);
        assertEquals(25.0, r.gyroTemperature, D);
        assertEquals(1.0, r.gyroX, D);
        assertEquals(-2.0, r.gyroY, D);
        assertEquals(0.0, r.gyroZ, D);
        assertEquals(1.0, r.accelX, D);
        assertEquals(-0.5, r.accelY, D);
        assertEquals(0, r.status.intValue());

        r = sensor.parse(boardFrame(sensor, macros, 2000000,
                0x01003CA8L, 0x0100007EL, 0x01FF9C48L, 0x0100320FL,
                0x01003CA8L, 0x0100007EL, 0x01FE0CEFL, 0x0300320DL), 0);
        assertTrue(r.decoder.crcError);
        assertTrue(r.decoder.channelError);
        assertEquals(3, r.status.intValue());
    }

    /**
     * With accelerometer updates off (the demo setting, or the 6-DOF mode register) the macros still
     * read the accelerometer words; the setting and pin fields after them must stay in place.
     */
    @Test
    public void accelerometerWordsPassedOverWhenNotUpdated()
    {
        Option memory = new Option("Bank 0", null);
        Setting status = new Setting(memory, "Status", 0x16, 16, null, 0);
        status.valuesByKey.put("default", "0000");
        memory.items.add(status);

        DualProductSensor asic = load(new DualProductSensor(1, 2), "SCC3XXX");
        asic.setMemories(Collections.singletonList(memory));
        asic.setReadStatusRegisters(true);
        Command[] macros = asic.buildStatusMeasurementMacros(0, 100, false);
        SensorReading r = asic.parse(boardFrame(asic, macros, 1000000, 0x01003CA8L, 0x0100320EL,
                0x0103E8F0L, 0x0103E8F0L, 0x0103E8F0L, 0x01001200L), 0);
        assertEquals(1.0, r.gyroX, D);
        assertNull(r.accelX);
        assertEquals("0012", r.deviceName);

        SingleSensorFormat longFrames = load(new SingleSensorFormat(1), "SCH16XX");
        longFrames.setMemories(Collections.singletonList(memory));
        longFrames.setReadStatusRegisters(true);
        macros = longFrames.buildStatusMeasurementMacros(0, 100, false);
        r = longFrames.parse(boardFrame(longFrames, macros, 1000000, 0x0000009C40F4L, 0x000000000060L,
                0x000000000060L, 0x0000000640AEL, 0x0000007A953DL, 0x0000007A953DL, 0x0000007A953DL,
                0x000000123400L), 0);
        assertEquals(1.0, r.gyroX, D);
        assertEquals("1234", r.deviceName);

        TriAxisSensor sixAxis = load(new TriAxisSensor("cs1", "cs2", "cs3"), "SCC2XXX6DOF");
        sixAxis.setReadPins(new int[] { 2 });
        macros = sixAxis.buildMeasurementMacros(0, 100, false);
        r = sixAxis.parse(boardFrame(sixAxis, macros, 1000000, 0x01003CA8L, 0x0100320EL, 0x0100320EL,
                0x0100320EL, 0x0103E8F0L, 0x0103E8F0L, 0x0103E8F0L, 1), 0);
        assertEquals(1.0, r.gyroZ, D);
        assertArrayEquals(new String[] { "01" }, r.rawDataLines);
    }

    /** 48 bit frames: 20 bit value, status bits 33..36, CRC-8 over the upper 40 bits. */
    @Test
    public void longRegisterFrames()
    {
        SingleSensorFormat sensor = load(new SingleSensorFormat(1), "SCH16XX");
        sensor.setCompensation(true);
        Command[] macros = sensor.buildMeasurementMacros(0, 100, true);

        SensorReading r = sensor.parse(boardFrame(sensor, macros, 1000000, 0x0000009C40F4L,
                0x000000000060L, 0x00000FFCE0E0L, 0x0000000640AEL,
                0x000000000060L, 0x00000FC2B688L, 0x0000007A953DL), 0);
        assertEquals(25.0, r.accelTemperature, D);
        assertEquals(1.0, r.gyroX, D);
        assertEquals(-0.5, r.gyroY, D);
        assertEquals(1.0, r.accelX, 1e-4);
        assertEquals(-0.5, r.accelY, 1e-4);
        assertEquals(0, r.status.intValue());

        r = sensor.parse(boardFrame(sensor, macros, 2000000, 0x0000009C40F4L,
                0x000000000061L, 0x00020FFCE0E0L, 0x0000000640AEL,
                0x000000000060L, 0x00000FC2B688L, 0x0000007A953DL), 0);
        assertTrue(r.decoder.crcError);
        assertTrue(r.decoder.accRangeFlag);
        assertEquals(1, r.status.intValue());
    }

    /** Self-test output (STO) and the status registers read with the frame, as the register map gives them. */
    @Test
    public void statusRegisterFrames() throws Exception
    {
        SensorDataFormat sensor = load(new SensorDataFormat(1, true), "SCA3300");
        RegisterMapParser parser = new RegisterMapParser();
        parser.document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("etc/data/sca3300/registers.xml"));
        sensor.setMemories(parser.parseMemories());
        sensor.setReadStatusRegisters(true);
        Command[] macros = sensor.buildStatusMeasurementMacros(0, 100, false);

        SensorReading r = sensor.parse(boardFrame(sensor, macros, 1000000, 0x0100007EL,
                0x0103E8F0L, 0x01FE0CEFL, 0x0100007EL, 0x0100A0DFL, 0x0100A100L, 0x01000000L, 0x01001000L), 0);
        assertEquals(1.0, r.accelX, D);
        assertEquals(-0.5, r.accelY, D);
        assertEquals(0.0, r.accelZ, D);
        assertEquals(160.0, r.accelYMin, D);
        assertEquals("00A1\t0000\t0010", r.deviceName);
        assertArrayEquals(new int[] { 0xA1, 0, 0x10 }, r.rawSamples);
        assertEquals(0, r.status.intValue());

        r = sensor.parse(boardFrame(sensor, macros, 2000000, 0x0100007EL,
                0x0303E8F3L, 0x01FE0CEFL, 0x0100007EL, 0x0100A0DEL, 0x0100A100L, 0x01000000L, 0x01001000L), 0);
        assertTrue(r.decoder.channelError);
        assertTrue(r.decoder.crcError);
        assertEquals(3, r.status.intValue());
    }

    /** Inclinometer over SPI: two 11 bit channels centred at 1024, the supply and the temperature. */
    @Test
    public void inclinometerChannels()
    {
        // The extension board that TiltDemoSystem selects for it.
        BoardRegistry.setConfig(new Sca3200Config(new BoardRegistry()));
        XtAngleFormat sensor = load(new XtAngleFormat(1, true), "SCA100T");
        sensor.setLabel("SPI");
        Command[] macros = sensor.buildMeasurementMacros(0, 100, true);

        SensorReading r = sensor.parse(boardFrame(sensor, macros, 1000000, 0x0500, 0x0300, 4000000, 0x0320), 0);
        assertEquals(0.25, r.accelX, D);
        assertEquals(-0.25, r.accelY, D);
        assertEquals(4000.0, r.supplyVoltage, D);
        assertEquals(25.0, r.accelTemperature, D);
    }

    /** Two single-ended ADC inputs, measured from half the supply and scaled by the analog sensitivity. */
    @Test
    public void singleEndedAdcChannels() throws IOException
    {
        try (FileWriter writer = new FileWriter(folder.newFile("default.properties"))) {
            writer.write("acc.axis=x,y\ninc.analog.sensitivity=2000\n");
        }
        BoardRegistry.setConfig(new Sca3200Config(new BoardRegistry()));
        XtSpiFormat sensor = new XtSpiFormat(1, false);
        sensor.loadConfig(folder.getRoot().getPath());
        sensor.start();
        sensor.markDone();
        sensor.setLabel("ADC (Single ended)");
        Command[] macros = sensor.buildMeasurementMacros(0, 100, false);

        // 3.5 V and 1.5 V at a 4 V supply: +1500 and -500 mV, times 5000 / 4000.
        SensorReading r = sensor.parse(boardFrame(sensor, macros, 1000000, 3500000, 1500000, 4000000), 0);
        assertEquals(0.9375, r.accelX, D);
        assertEquals(-0.3125, r.accelY, D);
    }

    /** 32 bit two's complement axes in Z, Y, X order, once the calibration file is read. */
    @Test
    public void twosComplementAxisWords()
    {
        AxisSensor sensor = load(new AxisSensor(1, 1, 3), "SCA3200");
        assertFalse(sensor.checkConfig("etc/data/sca3200/Parameters/-.properties"));
        Command[] macros = sensor.buildMeasurementMacros(3, 0, false);

        SensorReading r = sensor.parse(boardFrame(sensor, macros, 1000000, 0x40000000L, 0xC0000000L, 0, 0x12, 0x34), 0);
        assertEquals(0.5, r.accelZ, D);
        assertEquals(-0.5, r.accelY, D);
        assertEquals(0.0, r.accelX, D);
    }

    /** Angle sensor words: 25 bit value, status bits 26..29 (29 must be set), angles by the chosen formula. */
    @Test
    public void angleSensorWords()
    {
        AngleSensorCodec sensor = load(new AngleSensorCodec(1), "PintraMintra");
        assertFalse(sensor.checkConfig("etc/data/pintramintra/Parameters/0521300316.properties"));
        sensor.setLabel("asin(x_in)");
        Command[] macros = sensor.buildMeasurementMacros(3, 0, false);

        // TYPE 1 sends Z first.
        SensorReading r = sensor.parse(boardFrame(sensor, macros, 1000000, 0x21F9E580L, 0x20000000L, 0x20061A80L), 0);
        assertEquals(1.0, r.accelX, D);
        assertEquals(-1.0, r.accelZ, D);
        assertEquals(90.0, r.angleX, D);
        assertEquals(0.0, r.angleY, D);
        assertEquals(-90.0, r.angleXMax, D);
        assertEquals(0, r.status.intValue());

        r = sensor.parse(boardFrame(sensor, macros, 2000000, 0x21FFFFFFL, 0x24000000L, 0x00000001L), 0);
        assertTrue(r.decoder.statusBit0);
        assertTrue(r.decoder.statusBit3);
        assertEquals(9, r.status.intValue());
    }

    /** Gyroscope word with two parity-checked halves, accelerometer words with status bytes, both temperatures. */
    @Test
    public void gyroAndAccelerometerOnTwoChipSelects()
    {
        Scc1xxxSensor sensor = load(new Scc1xxxSensor(1, 2), "SCC1XXX");
        sensor.setCompensation(true);
        Command[] macros = sensor.buildMeasurementMacros(0, 100, true);

        SensorReading r = sensor.parse(boardFrame(sensor, macros, 1000000, 0x00010032L,
                0x030303E8L, 0x02FE030CL, 0x03000300L, 0, 0x2000), 0);
        assertEquals(1.0, r.gyroX, D);
        assertEquals(1.0, r.accelX, D);
        assertEquals(-0.5, r.accelY, D);
        assertEquals(50.0, r.gyroTemperature, D);
        assertEquals(23.0, r.accelTemperature, D);
        assertEquals(0, r.status.intValue());
        assertFalse(r.filterEnabled);

        r = sensor.parse(boardFrame(sensor, macros, 2000000, 0x00010033L,
                0x030303E8L, 0x02FE030CL, 0x03000300L, 0, 0x2000), 0);
        assertTrue(r.decoder.gyroParityError);
        assertTrue(r.filterEnabled);
    }

    /** The register map's status registers streamed with the frame, each read at its own address on its chip select. */
    @Test
    public void statusRegistersOnTwoChipSelects() throws Exception
    {
        Scc1xxxSensor sensor = load(new Scc1xxxSensor(1, 2), "SCC1XXX");
        RegisterMapParser parser = new RegisterMapParser();
        parser.document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("etc/data/scc1xxx/registers.xml"));
        sensor.setMemories(parser.parseMemories());
        sensor.setReadStatusRegisters(true);
        Command[] macros = sensor.buildStatusMeasurementMacros(0, 100, false);
        // STATUS 0x08 and STATUS2 0x0A of the gyroscope on cs1, STATUS 0x02 and INT_STATUS 0x16 of the
        // accelerometer on cs2
        assertEquals("SPI,32,0x00400001,0,0xFFFFFFFF,cs1;", macros[3].getText());
        assertEquals("SPI,32,0x00510001,0,0xFFFFFFFF,cs1;", macros[5].getText());
        assertEquals("SPI,8,0x08,8,0xFFFF,cs2;", macros[7].getText());
        assertEquals("SPI,8,0x58,8,0xFFFF,cs2;", macros[9].getText());

        SensorReading r = sensor.parse(boardFrame(sensor, macros, 1000000, 0x00010032L, 0x00411234L,
                0x00510000L, 0x0112L, 0x0100L), 0);
        assertEquals("1234\t0000\t12\t00", r.deviceName);
    }

    /** 16 bit axes and a status byte, over SPI. */
    @Test
    public void accelerometerWithStatusByte()
    {
        AccelerometerSensor sensor = load(new AccelerometerSensor(1, 2, 3), "SCA3060");
        sensor.setLabel("Measurement mode");
        Command[] macros = sensor.buildMeasurementMacros(0, 100, false);

        SensorReading r = sensor.parse(boardFrame(sensor, macros, 1000000, 0x03E8, 0xFE0C, 0, 0), 0);
        assertEquals(1.0, r.accelX, D);
        assertEquals(-0.5, r.accelY, D);
        assertEquals(0, r.status.intValue());

        r = sensor.parse(boardFrame(sensor, macros, 2000000, 0x03E8, 0xFE0C, 0, 0x8A), 0);
        assertEquals(0x8A, r.status.intValue());
        assertTrue(r.ready);

        // A short record is logged and dropped.
        assertNull(sensor.parse("0x001E8480,0x03E8,0xFE0C", 0));
    }

    /** A read pin's state is saved under its own column, before StatusOK. */
    @Test
    public void accelerometerReadPinColumn() throws IOException
    {
        AccelerometerSensor sensor = load(new AccelerometerSensor(1, 2, 3), "SCA3060");
        sensor.setLabel("Measurement mode");
        sensor.setReadPins(new int[] { 4 });
        Command[] macros = sensor.buildMeasurementMacros(0, 100, false);
        SensorReading r = sensor.parse(boardFrame(sensor, macros, 1000000, 0x03E8, 0xFE0C, 0, 0, 1), 0);

        StringWriter out = new StringWriter();
        BufferedWriter writer = new BufferedWriter(out);
        sensor.writeRecord(writer, r, "0.0");
        writer.flush();
        assertEquals("% Timestamp\tZ\tY\tX\tPIN(EXTRA1)\tStatusOK", sensor.formatHeader(false, false).trim());
        assertEquals(r.timeStamp + "\t0.0\t-0.5\t1.0\t01\t1", out.toString());
    }

    /** Three-axis gyroscope: two status bytes per word, bits 3..5 flagged, signed 16 bit rate. */
    @Test
    public void gyroscopeWordsWithStatusBits()
    {
        XyzSensor sensor = load(new XyzSensor(1), "CMR3100");
        Command[] macros = sensor.buildMeasurementMacros(0, 100, false);

        SensorReading r = sensor.parse(boardFrame(sensor, macros, 1000000, 0x00000064L, 0x00FF009CL, 0x08000000L), 0);
        assertEquals(2.0, r.gyroX, D);
        assertEquals(-2.0, r.gyroY, D);
        assertEquals(0.0, r.gyroZ, D);
        assertTrue(r.decoder.statusBit3);
        assertEquals(8, r.status.intValue());
    }

    /** 8 bit registers read in MSB/LSB pairs on two chip selects; 12 bit accelerometer shifted by the model file. */
    @Test
    public void registerPairsOnTwoChipSelects()
    {
        RegisterSensor sensor = load(new RegisterSensor(1, 2), "SMI130");
        sensor.setCompensation(true);
        Command[] macros = sensor.buildMeasurementMacros(0, 100, true);

        SensorReading r = sensor.parse(boardFrame(sensor, macros, 1000000, 0xA4, 0x00FF005CL, 0,
                0x00400000L, 0x00E00000L, 0, 0x0002), 0);
        assertEquals(10.0, r.gyroX, D);
        assertEquals(-10.0, r.gyroY, D);
        assertEquals(1.0, r.accelX, D);
        assertEquals(-0.5, r.accelY, D);
        assertEquals(24.0, r.accelTemperature, D);
    }

    /** The line formats: the pressure card's "%pressure temperature" and the 6-DOF module's seven fields. */
    @Test
    public void textLines()
    {
        SimpleFormat card = new SimpleFormat();
        card.buildMeasurementMacros(0, 0, true);
        SensorReading r = card.parse("%1013.25 235", 0);
        assertEquals(1013.25, r.pressure, D);
        assertEquals(23.5, r.accelTemperature, D);

        FusionSensor module = load(new FusionSensor(), "6DOF");
        module.setCompensation(true);
        module.buildMeasurementMacros(0, 0, true);
        r = module.parse("50 -100 0 1000 -500 0 235", 0);
        assertEquals(1.0, r.gyroX, D);
        assertEquals(-2.0, r.gyroY, D);
        assertEquals(-0.5, r.accelY, D);
        assertEquals(23.5, r.gyroTemperature, D);
        assertNull(module.parse("OK", 0).gyroX);
    }
}
