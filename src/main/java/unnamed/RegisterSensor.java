package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A gyroscope on cs1 and an accelerometer on cs2, each with 8 bit registers read through 16 bit
 * SPI transfers: the address byte with 0x80 for a read, then the data byte. Both parts keep the
 * X, Y and Z outputs as LSB/MSB pairs in registers 0x02 to 0x07; the accelerometer also holds the
 * temperature in register 0x08.
 * <p>
 * The range and bandwidth tables are indexed by the demo settings. The tree holds no values for
 * them, so they are the nominal values of these parts: a 16 bit gyroscope output and a 12 bit
 * accelerometer output (the model file shifts the latter with acc.lsb.shift.count=4).
 */
public final class RegisterSensor extends AbstractImuSensor {

    /** Gyroscope ranges in dps; the index is the range register value. */
    public static final String[] bandwidths = {"2000", "1000", "500", "250", "125"};

    /** Gyroscope sensitivities in lsb/dps, one per gyroscope range. */
    public static final double[] tempSensitivities = {16.4, 32.8, 65.6, 131.2, 262.4};

    /** Gyroscope bandwidths in Hz; the index is the bandwidth register value. */
    public static final String[] codeValues = {"523", "230", "116", "47", "23", "12", "64", "32"};

    /** Accelerometer bandwidths in Hz; the bandwidth register value is 0x08 plus the index. */
    public static final String[] rangeLabels = {"7.81", "15.63", "31.25", "62.5", "125", "250", "500", "1000"};

    /** Accelerometer ranges in g. */
    public static final String[] filterOrders = {"2", "4", "8", "16"};

    /** Accelerometer sensitivities in lsb/g, one per accelerometer range. */
    public static final double[] accelSensitivities = {1024.0, 512.0, 256.0, 128.0};

    /** Range register values of the accelerometer ranges. */
    private static final int[] ACC_RANGE_CODES = {0x03, 0x05, 0x08, 0x0C};

    /** Index of the accelerometer range, into filterOrders and accelSensitivities. */
    public int tempRangeIndex;

    /** Index of the gyroscope range, into bandwidths and tempSensitivities. */
    public int gyroRangeIndex;

    /** Index of the accelerometer bandwidth, into rangeLabels. */
    public int accBandwidthIndex;

    /** Index of the gyroscope bandwidth, into codeValues. */
    public int sampleIndex;

    /**
     * csGyro and csAcc are the output pins of the gyroscope and the accelerometer.
     */
    public RegisterSensor(int csGyro, int csAcc) {
        super("RXYZ");
        this.model = null;
        this.count = csGyro;
        this.index = csAcc;
    }

    /**
     * Returns the range register value of an accelerometer range.
     *
     * @param rangeIndex index into filterOrders
     * @return the value written to the range register
     */
    public static int getResolutionBits(int rangeIndex) {
        return ACC_RANGE_CODES[rangeIndex];
    }

    @Override
    public final int getDeviceTypeCode() {
        return 2;
    }

    /**
     * The column order matches writeRecord: timestamp, rates Z, Y, X, accelerations Z, Y, X,
     * resultant, temperature, then pins.
     */
    @Override
    public final String formatHeader(boolean raw, boolean resultant) {
        StringBuilder sb = new StringBuilder("% Timestamp");
        for (String column : axisColumns(raw, resultant)) {
            sb.append(separator).append(column);
        }
        for (int pin : typeCodes) {
            sb.append(separator).append("PIN(").append(PinCommand.getPinName(pin)).append(")");
        }
        sb.append(System.getProperty("line.separator"));
        return sb.toString();
    }

    /**
     * Reads the three gyroscope axes, the three accelerometer axes when the accelerometer is used,
     * the temperature when requested, then the pins.
     */
    @Override
    public final Command[] buildMeasurementMacros(int interval, int fraction, boolean temperature) {
        this.extended = temperature;
        List<Command> list = new ArrayList<Command>();
        if (started) {
            list.add(new ProtocolCommand(null, false));
        }
        addAxisReads(list, "cs1");
        if (compensation) {
            addAxisReads(list, "cs2");
        }
        if (extended) {
            list.add(new ScriptCommand(16, "0x8800", 0, "0xFFFF", "cs2"));
            list.add(new ProtocolCommand("HEX", 0, 16));
        }
        return endPollMacro(list, interval, fraction);
    }

    /**
     * Each axis is one 32 bit field: the MSB register read, then the LSB register read, each as
     * address byte and data byte.
     */
    private static void addAxisReads(List<Command> list, String cs) {
        for (int reg = 0x03; reg <= 0x07; reg += 2) {
            list.add(new ScriptCommand(16, "0x" + Integer.toHexString(0x80 | reg) + "00", 0, "0xFFFF", cs));
            list.add(new ScriptCommand(16, "0x" + Integer.toHexString(0x80 | (reg - 1)) + "00", 0, "0xFFFF", cs));
            list.add(new ProtocolCommand("HEX", 0, 32));
        }
    }

    @Override
    public final Command[] buildStatusMeasurementMacros(int interval, int fraction, boolean temperature) {
        return buildMeasurementMacros(interval, fraction, temperature);
    }

    /**
     * One 16 bit transfer: the address with 0x80, then the data byte is read. A null chip select
     * reads the gyroscope.
     */
    @Override
    public final Command[] buildReadRegisterMacros(String address, String cs) {
        int reg;
        try {
            reg = Integer.parseInt(address, 16);
        } catch (NumberFormatException e) {
            log.severe("Invalid register address: " + e.getMessage());
            return null;
        }
        String header = Integer.toHexString(0x80 | (reg & 0x7F));
        return new Command[] {
            new ScriptCommand(16, "0x" + header + "00", 0, "0xFFFF", cs == null ? "cs1" : cs),
            new ProtocolCommand("HEX", 0, 16)};
    }

    @Override
    public final Command[] buildMacrosFromArray(String[] addresses, String cs) {
        throw new IllegalArgumentException("Not implemented for this sensor type");
    }

    /**
     * One 16 bit transfer: the address without 0x80, then the data byte. A null chip select
     * writes the gyroscope.
     */
    @Override
    public final Command[] buildWriteRegisterMacros(String address, String data, String cs) {
        int reg;
        try {
            reg = Integer.parseInt(address, 16);
        } catch (NumberFormatException e) {
            log.severe("Invalid register address: " + e.getMessage());
            return null;
        }
        String header = Integer.toHexString(reg & 0x7F);
        if (header.length() == 1) {
            header = "0" + header;
        }
        String value = data.startsWith("0x") ? data.substring(2) : data;
        if (value.length() == 1) {
            value = "0" + value;
        }
        return new Command[] {new ScriptCommand(16, "0x" + header + value, 0, "0xFFFF", cs == null ? "cs1" : cs)};
    }

    /**
     * Soft reset of both parts: 0xB6 written to register 0x14, the accelerometer first.
     */
    @Override
    public final Command[] buildResetMacros() {
        return new Command[] {
            buildWriteRegisterMacros("14", "B6", "cs2")[0],
            buildWriteRegisterMacros("14", "B6", "cs1")[0]};
    }

    @Override
    public final int getMinVoltageMv() {
        return 3300;
    }

    @Override
    public final int getMaxVoltageMv() {
        return 3300;
    }

    /**
     * Fields are the timestamp (when started), three gyroscope fields, three accelerometer fields
     * when the accelerometer is used, the temperature field when requested, then one field per pin.
     * An axis field "0x__MM__LL" holds the MSB and the LSB of a two's complement value.
     */
    @Override
    public final SensorReading parse(String line, long sampleNumber) {
        SensorReading reading = new SensorReading(line);
        StringBuilder sb = new StringBuilder();
        String[] fields = line.split("\\,");
        int pos = 0;
        if (started) {
            reading.timeStamp = accumulateTime(fields[pos++]);
        } else {
            reading.timeStamp = accumulateTime("0x" + Integer.toHexString((int) sampleNumber));
        }
        // words[0..2] are the gyroscope X, Y, Z, words[3..5] the accelerometer X, Y, Z.
        String[] words = new String[6];
        int wordCount = compensation ? 6 : 3;
        for (int i = 0; i < wordCount; i++) {
            words[i] = fields[pos++].substring(2);
        }
        String temperatureWord = null;
        if (extended) {
            temperatureWord = fields[pos++].substring(2);
        }
        reading.rawDataLines = new String[typeCodes.size()];
        for (int i = 0; i < typeCodes.size(); i++) {
            reading.rawDataLines[i] = fields[pos++].substring(2);
        }

        sb.append(reading.timeStamp);
        // Z, Y, X of the gyroscope, then of the accelerometer, as in formatHeader.
        for (int k = 0; k < wordCount; k++) {
            int i = (k < 3) ? 2 - k : 8 - k;
            if ((i < 3) ? gyroAxisEnabled[i] : accAxisEnabled[i - 3]) {
                sb.append(separator).append(words[i]);
            }
        }
        if (extended) {
            sb.append(separator).append(temperatureWord);
            // Signed 8 bit count, 0.5 degrees per count, 0 at 23 degrees Celsius.
            reading.accelTemperature = 23.0 + ChecksumUtil.parseHexUnwrap(temperatureWord.substring(2, 4), 127) * 0.5;
            reading.temperatureUnit = "\u00b0C";
        }
        for (int i = 0; i < reading.rawDataLines.length; i++) {
            sb.append(separator).append(reading.rawDataLines[i]);
        }
        reading.rawDataStream = sb.toString();

        // These parts report no frame status, so every reading is taken as good.
        reading.ready = false;
        reading.filterEnabled = false;
        reading.status = 0;
        double[] values = new double[6];
        for (int i = 0; i < wordCount; i++) {
            int raw = ChecksumUtil.parseHexUnwrap(words[i].substring(2, 4) + words[i].substring(6, 8), 32767);
            double sensitivity;
            if (i < 3) {
                raw >>= gyroLsbShift;
                sensitivity = tempSensitivities[gyroRangeIndex];
            } else {
                raw >>= accLsbShift;
                sensitivity = accelSensitivities[tempRangeIndex];
            }
            // With enabled set the values stay in shifted raw counts.
            if (enabled) {
                sensitivity = 1.0;
            }
            values[i] = raw / sensitivity;
        }
        setAxisValues(reading, values[0], values[1], values[2], values[3], values[4], values[5]);
        return reading;
    }

    /**
     * Writes one record in the column order of formatHeader; every column ends with a separator.
     */
    @Override
    public final void writeRecord(BufferedWriter writer, SensorReading reading, String pattern) throws IOException {
        if (reading.timeStamp != null) {
            writer.write(reading.timeStamp + separator);
        }
        writeValues(writer, pattern, reading.gyroZ, reading.gyroY, reading.gyroX, reading.accelZ, reading.accelY,
            reading.accelX, reading.resultantAccel);
        // Temperature always uses two decimals, whatever pattern is passed.
        writeValues(writer, "#0.00", reading.accelTemperature);
        if (reading.rawDataLines != null) {
            for (int i = 0; i < reading.rawDataLines.length; i++) {
                writer.write(reading.rawDataLines[i] + separator);
            }
        }
    }
}
