/*
 * Operations a demo front end calls on the sensor back end: board connection and settings, sensor
 * device and configuration, measurement and file streaming control, averaging and stdev options,
 * register and SPI access, and FFT results. It extends java.rmi.Remote, yet only the two
 * reading-listener methods declare RemoteException, while setConfig and startReader declare
 * Exception. OutputFrameCollector uses getBoard, getSensorDevice and isStreaming from it while
 * reading.
 */
package unnamed;

import java.io.File;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Locale;

public interface SensorRemote extends Remote {

    public void addLineListener(StatusListener listener);

    public void addReadingListener(ChartController listener) throws RemoteException;

    public void setSensorDevice(ProbeBase sensor);

    public int getFftSize();

    public double[] computeSpectrum(SensorReading[] source, int channel);

    public void resetState();

    public void clearExtBoardWarning();

    public void rearmMotionDetection();

    public boolean disconnect();

    public void createBoard(BoardType option, int value);

    public void startReader() throws Exception;

    public String getDemoProperty(String key);

    public String getDemoProperty(String key, String fallback);

    public String getSetting(String name);

    public String getSetting(String name, String value);

    public int getConnectionErrorCount();

    public String getCountry();

    public String[] getSaveModes();

    /**
     * OutputFrameCollector reads every line through getBoard().getConnection(), so the board needs
     * a connection while the collector runs.
     */
    public EvaluationBoard getBoard();

    public String getBoardVersion();

    public String getBoardName();

    public int getFftLength();

    public double getNoiseDensity();

    public int getFftBinCount();

    public String getLanguage();

    public String getBoardPort();

    public String[] getMeasurementModes();

    public String getCommandLog();

    public List getMemories();

    public boolean isReadStatusRegisters();

    public int getDataRate();

    /**
     * Supplies the collector's terminator code, read once at thread start, and its data, payload
     * and prefix lengths, read per line.
     */
    public ProbeBase getSensorDevice();

    public SpiInterface getSpiInterface();

    public boolean isReadAccelerometer();

    public boolean isAccResultant();

    public void attachSensorDevice(ProbeBase sensor);

    public void resetFft();

    public void initialize();

    /**
     * Polled by the collector for each line; while false, lines still reach onLine but are not
     * split into frames.
     */
    public boolean isStreaming();

    public boolean isFileStreaming();

    public String connectBoard(String name);

    public String openLocks();

    public String readRegister(String target, String address);

    public String[] getOperationModes();

    public boolean isSupplyVoltageLow();

    public void powerOn();

    public void reinitialize(String path);

    public void removeLineListener(StatusListener listener);

    public void removeReadingListener(ChartController listener) throws RemoteException;

    public void startMeasurement();

    public void setAccAverageCount(int count);

    public void setDemoProperty(String key, String value);

    public void setStdevEnabled(boolean one, boolean two);

    public void setStdevFromRaw(boolean flag);

    public void setSetting(String key, String value);

    public void setConfig(DemoDescriptor config) throws Exception;

    public void setMultiChannel(boolean enabled);

    public void setGyroAverageCount(int count);

    public void setSerialPort(String port);

    public void setLocale(Locale locale);

    public void shutdown();

    public void setOperationMode(String mode);

    public String clearBoardOutputs();

    public void setReadStatusRegisters(boolean enabled);

    public void setReadTemperature(boolean value);

    public void setReadSupplyVoltage(boolean on);

    public void setStdevSampleCount(int index);

    public void setDataRate(int index);

    public void setReadAccelerometer(boolean enabled);

    public void setAccResultant(boolean enabled);

    public void setZeroOffset(boolean on);

    public void stopDemo(boolean on);

    public long[] transferSpiFrame(boolean write, String address, String data);

    public void restartMeasurement();

    public void applyOperationMode(String mode);

    public String startFileStreaming(File file, int mode);

    public void stopMeasurement();

    public void setSensorOption(boolean verbose);

    public String triggerManual();

    public String stopFileStreaming();

    public void updateDeviceInfo();

    public void writeRaw(String command);

    public String writeRegister(String command, String arg1, String arg2);
}
