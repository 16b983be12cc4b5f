/*
 * Parses one-axis pressure lines of two whitespace-separated fields, pressure and temperature,
 * into SensorReading values and writes them as log records. No commands are built: each macro
 * builder returns null. buildMeasurementMacros only stores extended, which parse checks before
 * decoding temperature.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.math.RoundingMode;
import java.util.Locale;

public final class SimpleFormat extends Abstract250KSensor {

    public SimpleFormat() {
        super("$");
    }

    @Override
    public final int getAxisCount() {
        return 1;
    }

    @Override
    public final int getDeviceTypeCode() {
        return 4;
    }

    @Override
    public final String formatHeader(boolean isZeroBased, boolean showResultant) {
        return null;
    }

    /**
     * Only records extended for parse; no command list is returned.
     */
    @Override
    public final Command[] buildMeasurementMacros(int freq, int fast_mode, boolean extended) {
        this.extended = extended;
        return null;
    }

    @Override
    public final Command[] buildReadRegisterMacros(String regHex, String cs) {
        return null;
    }

    @Override
    public final Command[] buildMacrosFromArray(String[] regEng, String cs) {
        return null;
    }

    @Override
    public final Command[] buildWriteRegisterMacros(String regHex, String dataHex, String cs) {
        return null;
    }

    /**
     * 
     * @param asciiHex
     * @param timeStamp
     * @return buffered device data
     */
    @Override
    public final SensorReading parse(String asciiHex, long timeStamp) {

        final SensorReading reading = new SensorReading(asciiHex);
        final StringBuilder outputData = new StringBuilder();

        String[] data;

        // One leading % is dropped, so %1013.2 245 parses like 1013.2 245.
        if (asciiHex.startsWith("%")) {
            asciiHex = asciiHex.substring(1);
        }
        // pressure\temperature
        data = asciiHex.split("\\s+");
        // Only lines with exactly two fields are decoded. Leading whitespace yields an empty first
        // field and three entries, so such a line leaves only the raw text in the reading.
        if (data != null && data.length == 2) {
            outputData.append(separator).append(data[0]);
            outputData.append(separator).append(data[1]);

            reading.rawDataStream = outputData.toString();
            // The card sends no time stamp: the receive time (us) gives the seconds since reset().
            reading.timeStamp = accumulateTime("0x" + Long.toHexString(timeStamp));
            // A non-numeric pressure throws NumberFormatException out of parse, unlike the
            // temperature below.
            reading.pressure = Double.parseDouble(data[0]);
            // Temperature is read only when buildMeasurementMacros has set extended.
            if (extended) {
                try {
                    // Temperature is an integer in tenths: 245 gives 24.5. A value with a decimal
                    // point fails parseInt and is only logged, so no temperature is assigned.
                    reading.accelTemperature = Integer.parseInt(data[1]) / 10.0;
                    reading.temperatureUnit = "\u00b0C";
                } catch (NumberFormatException t) {
                    log.severe(t.getMessage());
                }
            }
        }

        return reading;
    }

    @Override
    public final void writeRecord(BufferedWriter buffer, SensorReading reading, String numberFormat) throws IOException {
        // Columns of the PressureSensorLogger header: time stamp, pressure, altitude, temperature.
        buffer.write(reading.timeStamp);
        // Pressure and altitude are always written; temperature only when present, and it uses
        // numberFormat rather than a fixed pattern.
        buffer.write(separator + ChecksumUtil.formatDecimalLocale(Locale.US, '.', numberFormat, reading.pressure, RoundingMode.HALF_UP));
        buffer.write(separator + ChecksumUtil.formatDecimalLocale(Locale.US, '.', numberFormat, reading.altitude, RoundingMode.HALF_UP));
        if (reading.accelTemperature != null) {
            buffer.write(separator + ChecksumUtil.formatDecimalLocale(Locale.US, '.', numberFormat, reading.accelTemperature, RoundingMode.HALF_UP));
        }
    }

    /**
     * Minimum and maximum are both 3300, so the supply voltage is fixed.
     */
    @Override
    public final int getMinVoltageMv() {
        return 3300;

    }
    
    @Override
    public final int getMaxVoltageMv() {
        return 3300;

    }

    @Override
    public final Command[] buildResetMacros() {
        return null;
    }
    
    @Override
    public final Command[] buildStatusMeasurementMacros(int freq, int fast_mode, boolean extended) {
        return null;
    }
}
