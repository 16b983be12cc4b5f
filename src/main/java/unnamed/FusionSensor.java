package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * The sensor of the 6-DOF module. The module is driven by text commands, not by macros, and
 * streams one line per sample once measuring: the gyroscope X, Y, Z, the accelerometer X, Y, Z and
 * the temperature in tenths of a degree, separated by white space, for example
 * "12 -3 40 0 -8 1024 235". The line end is the frame terminator that DelimitedLineReader cuts at.
 * The samples carry no time stamp.
 */
public final class FusionSensor extends AbstractImuSensor {

    public FusionSensor() {
        super("\r\n");
    }

    @Override
    public final int getDeviceTypeCode() {
        return 5;
    }

    /**
     * The column order matches writeRecord: rates Z, Y, X, accelerations Z, Y, X, resultant, then
     * temperature. There is no time stamp column.
     */
    @Override
    public final String formatHeader(boolean raw, boolean resultant) {
        return "% " + String.join(separator, axisColumns(raw, resultant)) + System.getProperty("line.separator");
    }

    /**
     * Only records the temperature flag for parse and the header; the module takes no macros.
     */
    @Override
    public final Command[] buildMeasurementMacros(int interval, int fraction, boolean temperature) {
        this.extended = temperature;
        return null;
    }

    @Override
    public final Command[] buildStatusMeasurementMacros(int interval, int fraction, boolean temperature) {
        return buildMeasurementMacros(interval, fraction, temperature);
    }

    @Override
    public final Command[] buildReadRegisterMacros(String address, String cs) {
        return null;
    }

    @Override
    public final Command[] buildMacrosFromArray(String[] addresses, String cs) {
        return null;
    }

    @Override
    public final Command[] buildWriteRegisterMacros(String address, String data, String cs) {
        return null;
    }

    @Override
    public final Command[] buildResetMacros() {
        return null;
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
     * Only a line of exactly seven fields is decoded; any other line (a command reply) is returned
     * undecoded. The values are divided by the configured sensitivities unless enabled is set.
     */
    @Override
    public final SensorReading parse(String line, long sampleNumber) {
        SensorReading reading = new SensorReading(line);
        String[] fields = line.trim().split("\\s+");
        if (fields.length != 7) {
            return reading;
        }

        StringBuilder sb = new StringBuilder();
        double[] values = new double[6];
        for (int i = 0; i < 6; i++) {
            double sensitivity = (i < 3) ? getGyroSensitivity(i) : getAccSensitivity(i - 3);
            if (enabled) {
                sensitivity = 1.0;
            }
            values[i] = Double.parseDouble(fields[i]) / sensitivity;
        }
        // Z, Y, X of the gyroscope, then of the accelerometer, as in formatHeader.
        for (int k = 0; k < 6; k++) {
            int i = (k < 3) ? 2 - k : 8 - k;
            if ((i < 3) ? gyroAxisEnabled[i] : (compensation && accAxisEnabled[i - 3])) {
                sb.append(fields[i]).append(separator);
            }
        }
        if (extended) {
            sb.append(fields[6]).append(separator);
            reading.gyroTemperature = Integer.parseInt(fields[6]) / 10.0;
            reading.temperatureUnit = "\u00b0C";
        }
        reading.rawDataStream = sb.toString();
        reading.status = 0;
        setAxisValues(reading, values[0], values[1], values[2], values[3], values[4], values[5]);
        return reading;
    }

    /**
     * Writes one record in the column order of formatHeader; every column ends with a separator.
     */
    @Override
    public final void writeRecord(BufferedWriter writer, SensorReading reading, String pattern) throws IOException {
        writeValues(writer, pattern, reading.gyroZ, reading.gyroY, reading.gyroX, reading.accelZ, reading.accelY,
            reading.accelX, reading.resultantAccel);
        // Temperature always uses two decimals, whatever pattern is passed.
        writeValues(writer, "#0.00", reading.gyroTemperature);
    }
}
