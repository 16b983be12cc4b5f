package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * A sensor as the board and the demo systems drive it: the macros that configure and read it,
 * what it measures, and how its readings are written to a data file. ProbeBase implements it.
 */
public interface SensorDevice {

    void reset();

    int getDeviceTypeCode();

    String formatHeader(boolean first, boolean second);

    Command[] buildMeasurementMacros(int first, int second, boolean flag);

    Command[] buildStatusMeasurementMacros(int first, int second, boolean flag);

    Command[] buildReadRegisterMacros(String register, String argument);

    Command[] buildMacrosFromArray(String[] values, String argument);

    Command[] buildWriteRegisterMacros(String register, String value, String argument);

    Command[] buildResetMacros();

    int getMinVoltageMv();

    int getMaxVoltageMv();

    void writeRecord(BufferedWriter writer, SensorReading reading, String pattern) throws IOException;

    boolean loadConfig(String path);

    boolean hasAccel();

    boolean hasAccAndGyro();

    boolean hasGyro();

    boolean hasInclination();

    boolean hasPressure();

    int getAxisCount();

    String getSpiFrequency();
}
