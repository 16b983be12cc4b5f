/*
 * Runs a sensor demo: it reads shared and per-demo property files, builds an evaluation board and
 * a sensor driver from a demo descriptor, uploads a measurement macro to the board, and turns each
 * incoming data line into a reading for chart listeners and an optional file streamer. The usual
 * order is setConfig (properties, sensor, registers, poll timer), then connecting and powering the
 * board, startMeasurement, and startReader, whose worker calls onFrame once per line. onFrame and
 * checkBoardConnection share dataCounter and lastDataCount under the object lock, so stalls can be
 * spotted and the sample rate reported. The averaging and deviation helpers share ring buffers
 * whose indexes averageImuChannels advances and resetState clears, while the spectrum path uses
 * arrays that resetFft sizes from the data rate.
 */
package unnamed;

import java.awt.TrayIcon.MessageType;
import edu.emory.mathcs.jtransforms.fft.DoubleFFT_1D;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javad2xx.JavaD2xx;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Subclasses supply the reading processing, the status register read, the file header line and the
 * reaction to a chosen board; everything else here is final and shared.
 */
public abstract class DemoBaseSystem
  implements StatusListener, SensorRemote
{
  protected static final Logger logger = Logger.getLogger(DemoBaseSystem.class.getName());

  /**
   * Cleared by setConfig for every board except a TesterDevice; when set, writeBoardOutputs writes
   * two voltage values instead of one.
   */
  protected boolean multiChannel = false;
  /**
   * Holds StatusListener objects; onLine casts it back to that element type.
   */
  private Vector statusListeners;
  private List<ChartController> measurementListeners;
  private Vector rawListeners;
  private Properties commonProperties;
  protected Properties demoProperties;
  protected DemoDescriptor demoConfig;
  private String language;
  private String country;
  protected String demoPath;
  private Worker acquisitionThread;
  protected ProbeBase sensor;
  protected EvaluationBoard demoBoard;
  protected boolean started;
  /**
   * Number of stalled checks in a row; checkBoardConnection recovers once it reaches noOutputLimit
   * and then zeroes it.
   */
  private int noOutputCount;
  private int noOutputLimit;
  /**
   * Lines received since the last healthy checkBoardConnection call; onFrame increments it under
   * the object lock.
   */
  private int dataCounter;
  /**
   * The previous interval's line count, copied into each reading's samplesPerSecond.
   */
  private int lastDataCount;
  protected double[] channelAverages;
  protected double[] channelValues;
  private double[] fftAverage;
  /**
   * Per-channel averaging windows, 10 channels by 6000 slots, where NaN marks an empty slot; every
   * window length and index used with pushSample must stay below 6000.
   */
  private double[][] sampleWindows;
  /**
   * Slot for the accelerometer windows (channels 3 to 5), wrapping at channelCount.
   */
  protected int startIndex;
  /**
   * Slot for the gyro windows (channels 0 to 2), wrapping at outputIndex.
   */
  protected int endIndex;
  /**
   * Slot for the temperature windows (channels 8 and 9), wrapping at dataRate.
   */
  protected int sampleIndex;
  /**
   * Deviation history, 10 channels by 20000 slots, written at writeIndex; windowSize must not
   * exceed 20000.
   */
  private double[][] historyBuffer;
  /**
   * Rows are spectrum bins and the 5 columns are past spectra in dB, with the column chosen by
   * avgIndex.
   */
  private double[][] logDbHistory;
  protected int writeIndex;
  protected int windowSize;
  protected double[] channelOffsets;
  protected boolean rawOutput;
  protected boolean rawOutputPending;
  /**
   * Accelerometer averaging length, set through setAccAverageCount.
   */
  protected int channelCount;
  /**
   * Gyro averaging length, set through setGyroAverageCount.
   */
  protected int outputIndex;
  protected DemoCallbacks ui;
  private DataStreamer dataStreamer;
  private String deviceName;
  private int sensorParam1;
  private int sensorParam2;
  protected boolean autoDetect;
  protected boolean accResultant;
  protected boolean stdevEnabled;
  protected boolean extraOutput;
  protected boolean extBoardWarned;
  protected boolean stopRequested;
  protected boolean verbose;
  private Timer pollTimer;
  private int loadCount;
  protected Locale locale;
  protected int dataRate;
  private int fftSize;
  protected boolean measuring;
  protected boolean logEnabled;
  private int decimalCount;
  protected String decimalFormat;
  private int fftFillIndex = 0;
  private double[] fftBuffer;
  private DoubleFFT_1D fft;
  private boolean dbScale;
  private double noiseDensity;
  private int noiseMinHz;
  private int noiseMaxHz;
  /**
   * Column in logDbHistory that the next full spectrum writes; it cycles from 0 to the averaging
   * count minus one.
   */
  private int avgIndex;
  private boolean readStatusRegisters;
  protected boolean readTemperature;
  private SensorReading currentMeasurement;
  protected boolean ioReady;
  protected boolean closing;

  /**
   * Reads common.properties from etc/data relative to the working directory; a missing file throws
   * FileNotFoundException, which is an IOException. The language setting is split on commas and
   * its second and third parts become language and country, so it needs at least three parts.
   */
  public DemoBaseSystem(DemoCallbacks ui, boolean verbose)
    throws IOException
  {
    this.verbose = verbose;

    multiChannel = false;
    // Allocated arrays start at 0.0, which pushSample would count as samples; resetState at the
    // end of the constructor overwrites them with NaN.
    sampleWindows = new double[10][6000];
    channelAverages = new double[10];
    historyBuffer = new double[10][20000];
    channelValues = new double[10];
    logDbHistory = new double[4096][5];
    fftAverage = new double[4096];
    channelOffsets = new double[10];
    statusListeners = new Vector();
    // Views and remote clients come and go on other threads while the data streams.
    measurementListeners = new CopyOnWriteArrayList<ChartController>();
    rawListeners = new Vector();

    this.ui = ui;

    locale = Locale.US;

    dataCounter = 0;
    noOutputLimit = 3;
    started = false;
    measuring = true;
    windowSize = 2000;
    ioReady = false;
    closing = false;

    if (commonProperties == null) {
      commonProperties = new Properties();
    }

    FileInputStream stream = new FileInputStream("etc" + File.separator + "data" + File.separator + "common.properties");

    commonProperties.load(stream);
    stream.close();

    String languageValue = commonProperties.getProperty("demo.language");
    String[] parts = languageValue.split(",");

    language = parts[1];
    country = parts[2];

    // Both values are handed to static EvaluationBoard setters, so they apply through the class
    // rather than through one board instance.
    EvaluationBoard.setTimeoutMs(Integer.valueOf(getSetting("demo.usb.read.timeout")).intValue());
    EvaluationBoard.setRetryCount(Integer.valueOf(getSetting("demo.usb.latency.timer")).intValue());

    resetState();
  }

  @Override
  public final void addLineListener(StatusListener listener)
  {
    statusListeners.add(listener);
  }

  /**
   * The copy-on-write list allows duplicates: a listener added twice gets each reading twice, and
   * one remove call drops only one copy.
   */
  @Override
  public final void addReadingListener(ChartController listener) throws RemoteException
  {
    measurementListeners.add(listener);
  }

  /**
   * Stores one sample, then averages the window from slot 0 up to the first NaN or up to limit.
   * Example: slots 2.0, 4.0, NaN with limit 10 give an average of 3.0. The result is also kept in
   * channelAverages for updateAverageStdev.
   */
  protected final double pushSample(double value, int channel, int sample, double limit)
  {
    sampleWindows[channel][sample] = value;

    int used = 0;
    double sum = 0.0D;
    // Because the scan stops at the first NaN, only samples stored contiguously from slot 0 count.
    // limit is a double so that callers can pass dataRate or an average count. If slot 0 is NaN,
    // used stays 0 and the average is 0.0 / 0 = NaN.
    for (int k = 0; (k < limit) && (!Double.isNaN(sampleWindows[channel][k])); k++) {
      sum += sampleWindows[channel][k];
      used++;
    }

    double avg = sum / used;

    channelAverages[channel] = avg;

    return avg;
  }

  /**
   * Picks the smallest power of two from 64 to 4096 that is strictly greater than dataRate, and
   * falls back to 4096. Examples: dataRate 100 gives 128, dataRate 64 gives 128, dataRate 0 gives
   * 64, and dataRate 5000 gives 4096.
   */
  private int computeFftSize()
  {
    fftSize = 4096;
    int limit = 0;

    // Finds the exponent of the 4096 cap, 12, and sets limit to 13 so that the next loop tries
    // exponents 6 through 12.
    for (int exp = 0; exp < 32; exp++) {
      if (4096.0D == Math.pow(2.0D, exp)) {
        limit = exp + 1;
        break;
      }
    }

    for (int exp = 6; exp < limit; exp++) {
      if (dataRate < Math.pow(2.0D, exp)) {
        fftSize = ((int)Math.pow(2.0D, exp));
        break;
      }
    }

    return fftSize;
  }

  /**
   * fftSize is computed lazily on first use and otherwise refreshed by setDataRate.
   */
  @Override
  public final int getFftSize()
  {
    if (fftSize == 0) {
      fftSize = computeFftSize();
    }

    return fftSize;
  }

  /**
   * channel is 1-based: 1 to 3 select the unfiltered X, Y and Z values and 4 selects accelZMax.
   * Any other channel, or a null field, feeds 0.0. Null readings are skipped and an empty array
   * returns null. resetFft must have run first so that fftBuffer and fft exist. The returned
   * averages change only when a full buffer has been transformed.
   */
  @Override
  public final double[] computeSpectrum(SensorReading[] readings, int channel)
  {
    if (readings.length == 0) {
      return null;
    }

    // Readings accumulate across calls, and a transform runs each time the buffer fills, so one
    // call can run several transforms or none.
    for (int r = 0; r < readings.length; r++) {
      if (readings[r] != null)
      {
        double value = 0.0D;

        if ((channel - 1 == 0) && (readings[r].accelXUnfiltered != null)) {
          value = readings[r].accelXUnfiltered.doubleValue();
        }
        else if ((channel - 1 == 1) && (readings[r].accelYUnfiltered != null)) {
          value = readings[r].accelYUnfiltered.doubleValue();
        }
        else if ((channel - 1 == 2) && (readings[r].accelZUnfiltered != null)) {
          value = readings[r].accelZUnfiltered.doubleValue();
        }
        else if ((channel - 1 == 3) && (readings[r].accelZMax != null)) {
          value = readings[r].accelZMax.doubleValue();
        }

        // With no matching channel or a null field, 0.0 is still stored, so the buffer keeps one
        // slot per non-null reading.
        fftBuffer[(fftFillIndex++)] = value;

        int fill = fftFillIndex;

        if (fill == fftBuffer.length)
        {
          fftFillIndex = 0;

          // These settings are re-read from the demo properties on every full buffer, so edits
          // take effect at the next transform.
          noiseMinHz = Integer.valueOf(demoProperties.getProperty("demo.fft.noise.min")).intValue();
          noiseMaxHz = Integer.valueOf(demoProperties.getProperty("demo.fft.noise.max")).intValue();

          int averages = Integer.valueOf(demoProperties.getProperty("demo.fft.avg.sample.count")).intValue();

          // Capped at 5, the number of history columns in logDbHistory.
          if (averages > 5) {
            averages = 5;
          }

          // JTransforms' realForward transforms the array in place and leaves real and imaginary
          // parts interleaved.
          fft.realForward(fftBuffer);

          // Magnitudes of the complex bins, packed into the lower half
          int k = 0;
          // Pair k, k+1 becomes bin k/2; since k/2 never exceeds k, each pair is read before any
          // write reaches it. The upper half keeps its old contents and is not used below.
          while (k < fftBuffer.length) {
            fftBuffer[(k / 2)] = Math.sqrt(fftBuffer[k] * fftBuffer[k] + 
              fftBuffer[(k + 1)] * fftBuffer[(k + 1)]);
            k += 2;
          }

          double halfRate = dataRate / 2.0D;
          // Hz per bin. Example: dataRate 100 with a 128-point buffer gives a half rate of 50 over
          // 64 bins, which is 0.78125 Hz.
          double binWidth = halfRate / (fftBuffer.length / 2);

          // dbScale is set by resetFft when demo.fft.chart.data.type is 0.
          if (dbScale)
          {
            // Single-sided amplitude in dB: every bin except DC is doubled, divided by the buffer
            // length, then passed through 20 * log10.
            for (int bin = 0; bin < fftBuffer.length / 2; bin++) {
              double scaled;
              if (bin == 0) {
                double raw = fftBuffer[bin];
                scaled = raw / fftBuffer.length;
              } else {
                double raw = 2.0D * fftBuffer[bin];
                scaled = raw / fftBuffer.length;
              }

              fftBuffer[bin] = (Math.log10(scaled) * 20.0D);

              // The average reads the first averages columns, so columns not yet written since
              // resetFft still hold 0.0 and count in the mean.
              logDbHistory[bin][avgIndex] = fftBuffer[bin];

              double sum = logDbHistory[bin][0];
              for (int s = 1; s < averages; s++) {
                sum += logDbHistory[bin][s];
              }

              fftAverage[bin] = (sum / averages);
            }

          }
          else
          {
            // Amplitude spectral density path: each bin becomes sqrt(power / N / dataRate), with
            // power doubled for bins above DC, and the bins inside the noise band are summed.
            double bandSum = 0.0D;

            // The band is clipped at the half rate, because bins above it do not exist.
            if (dataRate / 2.0D < noiseMaxHz) {
              noiseMaxHz = ((int)(dataRate / 2.0D));
            }
            // Hz is converted to the nearest bin index. Example: with a width of 0.78125, a 10 to
            // 40 Hz band gives lo = (int)(12.8 + 0.5) = 13 and hi = (int)(51.2 + 0.5) = 51, so
            // bins 13 to 50 are summed.
            int lo = (int)(noiseMinHz / binWidth + 0.5D);
            int hi = (int)(noiseMaxHz / binWidth + 0.5D);

            for (int outer = 0; outer < fftBuffer.length / 2; outer++)
            {
              if (outer == 0)
              {
                double[] buf = fftBuffer;
                double power = fftBuffer[outer] * fftBuffer[outer];
                buf[outer] = Math.sqrt(power / fftBuffer.length / dataRate);
              } else {
                double[] buf = fftBuffer;
                double power = fftBuffer[outer] * fftBuffer[outer];
                buf[outer] = Math.sqrt(2.0D * (power / fftBuffer.length / dataRate));
              }

              if ((outer >= lo) && (outer < hi)) {
                bandSum += fftBuffer[outer];
              }
              double db = Math.log10(fftBuffer[outer]) * 20.0D;

              logDbHistory[outer][avgIndex] = db;

              double sum = logDbHistory[outer][0];
              for (int s = 1; s < averages; s++) {
                sum += logDbHistory[outer][s];
              }

              fftAverage[outer] = (sum / averages);
            }
            // The mean density over the band's bins, multiplied by 1e6. getNoiseDensity returns
            // it.
            noiseDensity = (bandSum / (hi - lo) * 1000000.0D);
          }

          // Moves to the next history column, so the next full spectrum overwrites the oldest of
          // the averaged columns.
          avgIndex += 1;
          if (avgIndex > averages - 1) {
            avgIndex = 0;
          }
        }
      }
    }

    return fftAverage;
  }

  protected final double updateAverageStdev(double value, int channel)
  {
    return updateStdev(value, channel, false);
  }

  protected final double updateStdev(double value, int channel, boolean raw)
  {
    // Channels past the last index, 9, return positive infinity without touching any buffer.
    if (channel > channelValues.length - 1) {
      return (1.0F / 0.0F);
    }
    // With raw set, the sample itself goes into the history. Otherwise the channel's current
    // moving average is stored, so pushSample must already have run for this channel on this
    // reading.
    if (raw) {
      historyBuffer[channel][writeIndex] = value;
    } else {
      historyBuffer[channel][writeIndex] = channelAverages[channel];
    }
    // The row is evaluated over windowSize slots. writeIndex is not advanced here;
    // averageImuChannels does that once per reading.
    channelValues[channel] = ChecksumUtil.rowStdDev(historyBuffer, channel, windowSize);
    return channelValues[channel];
  }

  public final boolean checkBoardConnection()
  {
    // No data arrived while measuring, or the board is gone: try to recover
    if (measuring && ((((dataCounter == 0) && started)) || (!demoBoard.isOpen())))
    {
      noOutputCount += 1;

      // Recovery starts after three stalled calls in a row with the default limit, or at once when
      // the board is closed.
      if ((noOutputCount >= noOutputLimit) || (!demoBoard.isOpen()))
      {
        ui.showMessage("system.err.no.output.data", MessageType.ERROR);

        lastDataCount = 0;
        noOutputCount = 0;
        noOutputLimit = 3;
        // With no ports left, the board is closed and the user is asked; a null answer marks the
        // demo as not running.
        if (demoBoard.getPortCount() <= 0)
        {
          if (demoBoard.isOpen()) {
            demoBoard.close(verbose);
          }

          ui.showMessage("system.err.no.demo.board.found", MessageType.ERROR);

          String message;
          if ((message = ui.showConfirmation("system.err.no.demo.board.found", false, false)) == null)
          {
            ui.setDemoRunning(false);
          }
        }
        else if (!demoBoard.isOpen())
        {
          // Reopens the last accepted port: stop the device, wait 200 ms, and keep the port only
          // if testConnection passes, as connectBoard does.
          ui.showMessage("system.info.searching.demo.board", MessageType.INFO);
          String boardName = deviceName;

          boolean found = demoBoard.open(boardName, verbose);

          if (found)
          {
            demoBoard.stopDevice();

            sleepMs(200);

            if (demoBoard.testConnection()) {
              if (verbose) {
                System.err.println("Success");
              }
              deviceName = boardName;
            } else {
              if (verbose) {
                System.err.println("Failed, disconnecting...");
              }
              demoBoard.close(verbose);
              found = false;
            }
          }

          if (found) {
            // Restarts the averaging slots under the same lock that onFrame uses.
            synchronized (this) {
              startIndex = 0;
              endIndex = 0;
            }
          }
        }

        // loadCount counts macro reloads and is what getConnectionErrorCount returns.
        if (demoBoard.isOpen())
        {
          loadCount += 1;

          ui.showMessage("system.info.loading.macros", MessageType.INFO);
          reinitialize(sensor.getLabel());
          ui.showMessage("system.info.done", MessageType.INFO);
        }

        // Runs after every recovery attempt, whether or not the board came back, so the UI shows
        // the current board and sensor text.
        updateDeviceInfo();
      }
    }
    else
    {
      // Healthy path: the line count since the previous call becomes lastDataCount, which onFrame
      // copies into samplesPerSecond.
      synchronized (this) {
        // Under the lock because onFrame increments dataCounter while holding it; taking and
        // zeroing the counter happen together.
        lastDataCount = dataCounter;
        dataCounter = 0;
      }

      if (noOutputCount > 0) {
        noOutputCount = 0;
      }
    }

    // The result is false on every path.
    return false;
  }

  /**
   * Logs message as severe only when the response contains "<Error>". Any non-null response
   * returns message, and null returns null.
   */
  protected static String logErrorResult(String response, String message)
  {
    if (response == null) {
      return null;
    }

    if (response.contains("<Error>")) {
      logger.log(Level.SEVERE, message);
    }
    return message;
  }

  /**
   * Fills the averaging and deviation buffers with NaN so pushSample's scan treats every slot as
   * empty, and restarts their indexes at slot 0. FFT state and channel offsets are untouched. It
   * does not run while onFrame handles a reading: one handled in between would leave slot 0 empty
   * behind the indexes, and every average NaN until the window wraps.
   */
  @Override
  public final synchronized void resetState()
  {
    int i;
    int ch;
    startIndex = endIndex = writeIndex = sampleIndex = 0;
    for (i = 0; i < 6000; i++) {
      for (ch = 0; ch < 10; ch++) {
        sampleWindows[ch][i] = (0.0D / 0.0D);
      }
    }

    for (i = 0; i < 10; i++) {
      channelAverages[i] = (0.0D / 0.0D);
    }

    for (i = 0; i < 20000; i++) {
      for (ch = 0; ch < 10; ch++) {
        historyBuffer[ch][i] = (0.0D / 0.0D);
      }
    }

    for (i = 0; i < 10; i++)
      channelValues[i] = (0.0D / 0.0D);
  }

  @Override
  public final void clearExtBoardWarning()
  {
    extBoardWarned = false;
  }

  @Override
  public final void rearmMotionDetection()
  {
    stopRequested = false;
  }


  /**
   * Returns false when no board is set or when an open board's close call returns false.
   * Otherwise it returns true.
   */
  @Override
  public final boolean disconnect() {
    if (demoBoard != null) {
      if (!demoBoard.isOpen()) {
        return true;
      }

      if (demoBoard.close(verbose)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Rebuilds and uploads the measurement macro. The order is: delete the board macros, optionally
   * reset the time stamp, apply compensation, build macros from the loop delay and pin settings,
   * optionally prepend a pin wait, send everything as "outs", then start the device.
   */
  private void configureMeasurementMode()
  {
    String macros;
    logErrorResult(macros = demoBoard.deleteMacros(), "configureMeasurementMode(): Failed to create macros");

    if (demoBoard.isTimestampSupported()) {
      String timeStamp;
      logErrorResult(timeStamp = demoBoard.resetTimestamp(), "configureMeasurementMode(): Failed to clear time stamp");

      sensor.start();
      sensor.markDone();
    }

    if (sensor.hasAccAndGyro())
    {
      if (Boolean.valueOf(demoProperties.getProperty("demo.update.acc")).booleanValue())
      {
        ((AbstractImuSensor)sensor).setCompensation(true);
      } else {
        ((AbstractImuSensor)sensor).setCompensation(false);
      }
    }
    int delay;
    int seconds;
    int micros;
    // Integer division and remainder split the loop delay. Example: 2500 gives 2 and 500.
    seconds = (delay = Integer.parseInt(demoProperties.getProperty("demo.loop.delay", "0"))) / 1000;
    micros = delay % 1000;

    String pins;
    readTemperature = Boolean.valueOf(demoProperties.getProperty("demo.read.temperature")).booleanValue();
    readStatusRegisters = Boolean.valueOf(demoProperties.getProperty("demo.read.status.registers")).booleanValue();

    int[] mask;
    Command[] commands;
    // "0" turns pin reading off. Otherwise a comma list of 1-based pins becomes 0-based, for
    // example "1,3" gives {0, 2}. A missing property throws NullPointerException.
    if ((pins = demoProperties.getProperty("demo.read.pins")).equals("0"))
    {
      sensor.setReadPins((int[])null);
    } else {
      String[] regTypes = pins.split("\\,");
      mask = new int[regTypes.length];

      int idx = 0;

      for (String code : regTypes) {
        mask[(idx++)] = (Integer.parseInt(code) - 1);
      }

      sensor.setReadPins(mask);
    }
    String macroResult;
    if (readStatusRegisters) {
      commands = sensor.buildStatusMeasurementMacros(seconds, micros, readTemperature);
    }
    else
    {
      commands = sensor.buildMeasurementMacros(seconds, micros, readTemperature);
    }

    String enabledPin;
    // A wait pin other than "0" puts a pin wait first in the macro, with its 0-based pin and the
    // state from demo.wait.pin.state. Clearing measuring turns off the stall recovery in
    // checkBoardConnection for this setup.
    if (!(enabledPin = demoProperties.getProperty("demo.wait.pin")).equals("0"))
    {
      PinCommand pin = new PinCommand(Integer.parseInt(enabledPin) - 1, Integer.parseInt(demoProperties.getProperty("demo.wait.pin.state")));

      List list0 = new ArrayList();
      list0.add(pin);

      for (Command rawCommand : commands) {
        list0.add(rawCommand);
      }

      commands = new Command[list0.size()];

      for (int counter = 0; counter < list0.size(); counter++) {
        commands[counter] = ((Command)list0.get(counter));
      }
      measuring = false;
    } else {
      measuring = true;
    }

    logErrorResult(macroResult = demoBoard.createMacro("outs", commands), "configureMeasurementMode(): Failed to create macro");

    logger.log(Level.INFO, "Starting infinite execution...");

    demoBoard.startDevice();
  }

  @Override
  public final void createBoard(BoardType boardType, int index)
  {
    String boardLabel = getBoardLabel(boardType);

    // An unrecognised type shows an error and leaves demoBoard as it was, so the connection
    // settings below act on the previous board, or throw if there is none.
    if (boardType == BoardType.SCA3000_USB_INTERFACE_CARD) {
      demoBoard = new Sca3000Board(boardLabel, index, verbose);
    }
    else if (boardType == BoardType.MEMS_EVALUATION_BOARD) {
      demoBoard = new MemsBoard(boardLabel, index, verbose);
      // The MEMS and SCA3200 boards switch their connection out of single-line mode and use a
      // frame length of 1.
      demoBoard.getConnection().setSingleLine(false);
      demoBoard.getConnection().setFrameLength(1);
    }
    else if (boardType == BoardType.SCA3200_EVALUATION_BOARD) {
      demoBoard = new Sca3200Board(boardLabel, index, verbose);
      demoBoard.getConnection().setSingleLine(false);
      demoBoard.getConnection().setFrameLength(1);
    }
    else if (boardType == BoardType.SCP1000_USB_INTERFACE_CARD) {
      demoBoard = new Scp1000UsbCard(boardLabel, index, verbose);
    }
    else if (boardType == BoardType.TESTER_ELECTRONICS) {
      demoBoard = new TesterDevice(boardLabel, index, verbose);
    }
    else if (boardType == BoardType.MURATA_6DOF_MODULE) {
      demoBoard = new Scp1000Board(boardLabel, index, verbose);
    }
    else
    {
      ui.showErrorAndDisconnect("system.error.illegal.demo.board.id");
    }

    int ackTestTimeout = Integer.parseInt(commonProperties.getProperty("demo.board.ack.test.timeout"));
    int ackTimeout = Integer.parseInt(commonProperties.getProperty("demo.board.ack.timeout"));

    // Fixed ack timeouts replace the configured one for these two board classes; the ack test
    // timeout keeps its configured value.
    if ((demoBoard instanceof Sca3200Board))
    {
      ackTimeout = 3000;
    } else if ((demoBoard instanceof Sca3000Board))
    {
      ackTimeout = 250;
    }

    int bufferSize = Integer.parseInt(commonProperties.getProperty("demo.board.serial.buffer.size"));

    demoBoard.getConnection().setTimeouts(ackTestTimeout, ackTimeout);
    demoBoard.getConnection().setBufferSize(bufferSize);
    demoBoard.getConnection().setBaudRate(Integer.parseInt(commonProperties.getProperty("demo.board.serial.baudrate")));
  }

  @Override
  public final void startReader() throws Exception
  {
    if (sensor == null) {
      throw new Exception("Error: Sensor was null!");
    }

    if (demoBoard == null) {
      throw new Exception("Error: DemoBoard was null!");
    }

    // The sensor's device type code picks the worker: 4 and 5 get their own line readers, and any
    // other code gets an OutputFrameCollector that is given this object in both roles.
    if (sensor.getDeviceTypeCode() == 4) {
      acquisitionThread= new PercentLineReader(this, sensor,demoBoard.getConnection());
      acquisitionThread.start();
    }
    else if (sensor.getDeviceTypeCode() == 5) {
      acquisitionThread= new DelimitedLineReader(this, sensor, demoBoard.getConnection());
      acquisitionThread.start();
    }
    else {
      acquisitionThread= new OutputFrameCollector(this, this);
      acquisitionThread.start();
    }
  }

  @Override
  public final void onLine(String text)
  {
    for (StatusListener target : (Vector<StatusListener>) statusListeners) {
      target.onLine(text);
    }
  }

  /**
   * Values of zero or less return at once. An interrupt is printed and ends the wait early.
   */
  protected static void sleepMs(int ms)
  {
    if (ms > 0)
      try {
        Thread.sleep(ms);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
  }

  @Override
  public final String getDemoProperty(String key)
  {
    return demoProperties.getProperty(key);
  }

  @Override
  public final String getDemoProperty(String key, String fallback) {
    return demoProperties.getProperty(key, fallback);
  }

  /**
   * Compares boardName with each label in getAvailableBoards. A name with no exact match returns
   * null, and "Tester" always does, because TESTER_ELECTRONICS is never listed.
   */
  public static BoardType findBoardId(String boardName)
  {
    BoardType boardType = null;

    BoardType[] boards = getAvailableBoards();

    for (int i = 0; i < boards.length; i++) {
      BoardType candidate = boards[i];

      if (boardName.equals(getBoardLabel(candidate))) {
        boardType = candidate;
        break;
      }
    }

    return boardType;
  }

  /**
   * The SCA3000 card and the MEMS board are always listed; the other three depend on static flags
   * of DemoDescriptor.
   */
  public static BoardType[] getAvailableBoards() {
    List boardList = new ArrayList();

    boardList.add(BoardType.SCA3000_USB_INTERFACE_CARD);
    boardList.add(BoardType.MEMS_EVALUATION_BOARD);

    if (DemoDescriptor.hasSca3200) {
      boardList.add(BoardType.SCA3200_EVALUATION_BOARD);
    }
    if (DemoDescriptor.hasScp1000) {
      boardList.add(BoardType.SCP1000_USB_INTERFACE_CARD);
    }
    if (DemoDescriptor.hasSixDofModule) {
      boardList.add(BoardType.MURATA_6DOF_MODULE);
    }

    BoardType[] boards = new BoardType[boardList.size()];

    for (int i = 0; i < boardList.size(); i++) {
      boards[i] = ((BoardType)boardList.get(i));
    }

    return boards;
  }

  /**
   * These labels are also the lookup keys for findBoardId and the return values of
   * connectBoard, so changing one changes all three.
   */
  public static String getBoardLabel(BoardType boardType)
  {
    String label = null;

    // A null boardType throws NullPointerException from the enum switch, and a constant without a
    // case returns null.
    switch (boardType) {
    case SCA3000_USB_INTERFACE_CARD:
      label = "SCA3000 USB interface card";
      break;
    case MEMS_EVALUATION_BOARD:
      label = "MEMS Evaluation board";
      break;
    case SCA3200_EVALUATION_BOARD:
      label = "SCA3200 Evaluation board";
      break;
    case SCP1000_USB_INTERFACE_CARD:
      label = "SCP1000 USB interface card";
      break;
    case TESTER_ELECTRONICS:
      label = "Tester";
      break;
    case MURATA_6DOF_MODULE:
      label = "Murata 6DOF module";
    }

    return label;
  }

  @Override
  public final String getSetting(String key)
  {
    return commonProperties.getProperty(key);
  }

  @Override
  public final String getSetting(String key, String value) {
    return commonProperties.getProperty(key, value);
  }

  @Override
  public final int getConnectionErrorCount()
  {
    return loadCount;
  }

  @Override
  public final String getCountry()
  {
    return country;
  }

  protected abstract String formatHeaderLine(boolean compact, String decimation);

  @Override
  public final String[] getSaveModes()
  {
    return new String[] { "Off (Use CTRL-S to save data)", "Raw", 
      "Decimal" };
  }

  @Override
  public final EvaluationBoard getBoard()
  {
    return demoBoard;
  }

  @Override
  public final String getBoardVersion()
  {
    if (demoBoard == null) {
      return "null";
    }

    return demoBoard.getVersion();
  }

  @Override
  public final String getBoardName()
  {
    if (demoBoard == null) {
      return "null";
    }

    return demoBoard.getName();
  }

  /**
   * Mode 0 lists the indexes of D2XX devices whose devFlags is 0, as strings. Example: flags 0, 1,
   * 0 give "0" and "2". Any other mode lists serial ports.
   */
  public static String[] listBoards(int mode)
  {
    String[] result;
    if (mode == 0) {
      List deviceList = new ArrayList();
      JavaD2xx.DeviceInfoListNode[] info = JavaD2xx.getDeviceInfoList();

      int index = 0;

      for (JavaD2xx.DeviceInfoListNode node : info) {
        if (node.devFlags == 0) {
          deviceList.add(String.valueOf(index));
        }
        index++;
      }

      result = new String[deviceList.size()];

      int n = 0;

      for (Object serial : deviceList) {
        result[(n++)] = (String) serial;
      }

    }
    else {
      result = SerialPortDevice.listPorts();
    }

    return result;
  }

  /**
   * Both FFT getters need resetFft to have run. n / 2 is the number of magnitude bins.
   */
  @Override
  public final int getFftLength()
  {
    return fftBuffer.length;
  }

  @Override
  public final double getNoiseDensity()
  {
    return noiseDensity;
  }

  @Override
  public final int getFftBinCount()
  {
    return fftBuffer.length / 2;
  }

  @Override
  public final String getLanguage()
  {
    return language;
  }

  @Override
  public final String getBoardPort()
  {
    return deviceName;
  }

  @Override
  public final String getCommandLog()
  {
    return demoBoard.getCommandLog();
  }

  @Override
  public final List getMemories()
  {
    return sensor.getMemories();
  }

  @Override
  public final boolean isReadStatusRegisters()
  {
    return readStatusRegisters;
  }

  @Override
  public final int getDataRate()
  {
    return dataRate;
  }

  @Override
  public ProbeBase getSensorDevice() {
    return sensor;
  }

  @Override
  public final boolean isReadAccelerometer() {
    return Boolean.valueOf(getDemoProperty("demo.update.acc")).booleanValue();
  }

  @Override
  public final boolean isAccResultant() {
    return Boolean.valueOf(getDemoProperty("demo.update.acc.resultant")).booleanValue();
  }

  @Override
  public final SpiInterface getSpiInterface()
  {
    return sensor.getSpiInterface();
  }

  protected final void writeFileHeader(StringBuilder builder)
  {
    Date date = new Date();

    // Style 0 is DateFormat.FULL for both date and time, in the current locale.
    DateFormat dateFormat = DateFormat.getDateTimeInstance(0, 0, locale);
    String stamp = dateFormat.format(date);
    String lineSeparator = System.getProperty("line.separator");

    String sensorName = sensor.getModel();

    // The model name "default" is printed as "Sensor".
    if (sensorName.equals("default")) {
      sensorName = "Sensor";
    }

    builder.append("% " + sensorName + " measurement data file" + lineSeparator);
    builder.append("% ----------------------------------------------" + lineSeparator);
    builder.append("% " + stamp + lineSeparator);
    builder.append("% " + ui.getApplicationTitle() + lineSeparator);
    builder.append("% " + demoBoard.getName() + " version " + demoBoard.getVersion() + lineSeparator);

    String serial;
    if ((serial = sensor.getSerial()) != null) {
      builder.append("% Sensor serial number: " + serial + lineSeparator);
    }

    String revision;
    // Serial and revision lines are written only when the sensor reports them.
    if (!(revision = sensor.getRevisionOrEmpty()).equals("")) {
      builder.append("% Sensor ASIC revision: " + revision + lineSeparator);
    }
  }

  protected final void writeAcquisitionInfo(StringBuilder builder, String value)
  {
    String lineSeparator = System.getProperty("line.separator");
    builder.append("% Operation mode: " + demoBoard.getSensor().getLabel() + lineSeparator);

    // The data rate is written once the sensor is marked done, which setConfig and
    // configureMeasurementMode do for boards with time stamp support; otherwise the configured
    // loop delay is written.
    if (sensor.isDone())
      builder.append("% Data rate: " + dataRate + " Hz" + lineSeparator);
    else {
      builder.append("% Macro loop delay: " + Integer.parseInt(demoProperties.getProperty("demo.loop.delay", "0")) + " us" + lineSeparator);
    }

    builder.append("% Decimate saved output data by: " + value + lineSeparator);
  }

  protected void writeUnitInfo(boolean compact, StringBuilder builder)
  {
    String lineSeparator = System.getProperty("line.separator");

    // FusionDemoSensor instances leave out the time stamp line, and compact headers leave out the
    // unit lines.
    if (!(this instanceof FusionDemoSensor)) {
      builder.append("% Time stamp unit: s" + lineSeparator);
    }

    if (!compact) {
      // Only the first matching sensor kind is written: accelerometer and gyro, then gyro,
      // inclination, pressure, and otherwise g. The accelerometer unit line appears only with
      // compensation on.
      if (sensor.hasAccAndGyro())
      {
        if (((AbstractImuSensor)sensor).hasCompensation()) {
          builder.append("% Output unit (accelerometer): g" + lineSeparator);
        }
        builder.append("% Output unit (gyroscope): dps" + lineSeparator);
      } else if (sensor.hasGyro())
      {
        builder.append("% Output unit: dps" + lineSeparator);
      }
      else if (sensor.hasInclination())
      {
        builder.append("% Output unit: g" + lineSeparator);
        builder.append("% Angle unit: deg" + lineSeparator);
      }
      else if (sensor.hasPressure())
      {
        builder.append("% Output unit: kPa" + lineSeparator);
        builder.append("% Altitude unit: m" + lineSeparator);
      }
      else
      {
        builder.append("% Output unit: g" + lineSeparator);
      }

      if (readTemperature)
        builder.append("% Temperature unit: " + ProbeBase.getUnitName() + lineSeparator);
    }
  }

  /**
   * Must run before computeSpectrum and again after the data rate changes. It sizes all FFT arrays
   * from the current rate and restarts the fill and averaging positions. The 5 history columns
   * match the averaging cap.
   */
  @Override
  public final void resetFft()
  {
    int size = computeFftSize();

    fftFillIndex = 0;
    avgIndex = 0;
    fftBuffer = new double[size];
    fft = new DoubleFFT_1D(size);
    logDbHistory = new double[size][5];
    fftAverage = new double[size];

    // A chart type of 0 selects the dB path in computeSpectrum; any other value selects the
    // spectral density path, which also updates noiseDensity. A missing property throws
    // NumberFormatException.
    int chartType = Integer.valueOf(demoProperties.getProperty("demo.fft.chart.data.type")).intValue();
    dbScale = false;
    if (chartType == 0)
      dbScale = true;
  }

  @Override
  public final boolean isStreaming()
  {
    return started;
  }

  /**
   * True from a successful startFileStreaming until stopFileStreaming clears the streamer.
   */
  @Override
  public final boolean isFileStreaming() {
    if (dataStreamer == null) {
      return false;
    }

    return true;
  }

  /**
   * Probes the named board and returns its version string if this board class accepts it,
   * otherwise null. deviceName is updated only on acceptance. Scp1000UsbCard and Scp1000Board
   * return their fixed labels right after the 200 ms wait, without a connection test.
   */
  @Override
  public final String connectBoard(String boardName)
  {
    String result = null;

    // A board that fails to open returns null and keeps deviceName.
    if (demoBoard.open(boardName, verbose))
    {
      demoBoard.stopDevice();

      sleepMs(200);

      if ((demoBoard instanceof Scp1000UsbCard)) {
        return getBoardLabel(BoardType.SCP1000_USB_INTERFACE_CARD);
      }
      if ((demoBoard instanceof Scp1000Board)) {
        return getBoardLabel(BoardType.MURATA_6DOF_MODULE);
      }

      if (!demoBoard.testConnection()) {
        if (verbose) {
          System.err.println("Failed, disconnecting...");
        }
        demoBoard.close(verbose);
        result = null; 
      } else {
        String devInfo;
        if ((devInfo = demoBoard.sendStatusRequest()) == null) {
          logger.severe("devInfo = null");
          demoBoard.close(verbose);
          result = null; 
        }
        else
        {
          if ((result = ResponseParser.parseVersion(devInfo)) == null) {
            logger.severe("device/boardName = null");
            demoBoard.close(verbose);
            result = null; 
          } else { 
            // An Sca3000Board rejects the MEMS and SCA3200 version strings and any board not in
            // single-line mode; every rejection closes the board.
            if ((demoBoard instanceof Sca3000Board))
            {
                if (result.equals("MEMS Evaluation Board")) {
                logger.severe("Unsupported SCA3000 board version: '" + result + "'");
                demoBoard.close(verbose);
                result = null;
              } else if (result.equals("SCA3200 Evaluation Board")) {
                logger.severe("Unsupported SCA3000 board version: '" + result + "'");
                demoBoard.close(verbose);
                result = null;
              }
              else if (!demoBoard.isSingleLine()) {
                logger.severe("Invalid compatibility mode, device: '" + result + "'");
                demoBoard.close(verbose);
                result = null;
              }

            }
            else if ((demoBoard instanceof MemsBoard))
            {
              // A MemsBoard accepts only these three version strings.
              if ((!result.equals("MEMS Evaluation Board")) && (!result.equals("MEMS Evaluation Board 64")) && (!result.equals("MEMS Evaluation Board for F4F")))
              {
                logger.severe("Unsupported MEMS Evaluation Board version: '" + result + "'");
                demoBoard.close(verbose);
                result = null;
              }
            }
            else if ((demoBoard instanceof Sca3200Board))
            {
              if (!result.equals("SCA3200 Evaluation Board")) {
                logger.severe("Unsupported SCA3000 board version: '" + result + "'");
                demoBoard.close(verbose);
                result = null;
              }

            }

            if (result != null)
            {
              if (verbose) {
                System.err.println("Success");
              }

              deviceName = boardName;
            }
          }
        }
      }
    }

    return result;
  }

  @Override
  public String openLocks()
  {
    return null;
  }

  public abstract SensorReading processMeasurement(SensorReading reading);

  /**
   * The moving averages of the six axis channels and the two temperatures, with the raw-output
   * offset nulling, the standard deviations and the resultant acceleration, stored to the
   * measurement; then every window index advances.
   *
   * @param m measurement
   * @param sensor the demo's sensor
   * @return the measurement
   */
  protected final SensorReading averageImuChannels(SensorReading m, AbstractImuSensor sensor) {
    for (int i = 0; i < 6; i++) {

      double sample;

      // Channels 0 to 2 are gyro X to Z and 3 to 5 are accelerometer X to Z. A null field skips
      // that channel for this reading, so its window slot keeps its old content.
      if (i == 0 && m.gyroX != null) {
        sample = m.gyroX;
      } else if (i == 1 && m.gyroY != null) {
        sample = m.gyroY;
      } else if (i == 2 && m.gyroZ != null) {
        sample = m.gyroZ;
      } else if (i == 3 && m.accelX != null) {
        sample = m.accelX;
      } else if (i == 4 && m.accelY != null) {
        sample = m.accelY;
      } else if (i == 5 && m.accelZ != null) {
        sample = m.accelZ;
      } else {
        continue;
      }

      // For raw output, apply offset nulling
      if (rawOutput) {
        // Offsets are only captured further down, so the reading on which zero offset is enabled
        // still subtracts the old offsets, all 0.0 at first.
        sample = sample - channelOffsets[i];
      }
      
      // calculate moving average sum etc; the first three channels use their own window
      pushSample(
        sample,
        i,
        i < 3 ? endIndex : this.startIndex,
        i < 3 ? outputIndex : channelCount);
      
      if (stdevEnabled) {
        // calculate stdev
        updateStdev(sample, i, extraOutput);
      }

    }

    if (m.accelTemperature != null) {
      // Temperatures use channels 8 and 9 with a window of one data rate's worth of slots, so
      // dataRate must stay below 6000.
      pushSample(m.accelTemperature, 8, sampleIndex, dataRate);
      m.accelTemperature = channelAverages[8];
    }
    
    if (m.gyroTemperature != null) {
      pushSample(m.gyroTemperature, 9, sampleIndex, dataRate);
      m.gyroTemperature = channelAverages[9];
    }


    // update offset nulling values if required
    if (this.rawOutputPending) {
      // Each present unfiltered value becomes the channel's offset, and rawOutputPending is
      // cleared so that the capture happens on one reading only.
      for (int i = 0; i < 6; i++) {

        if (i == 0 && m.gyroXUnfiltered != null) {
          channelOffsets[i] = m.gyroXUnfiltered;
        } else if (i == 1 && m.gyroYUnfiltered != null) {
          channelOffsets[i] = m.gyroYUnfiltered;
        } else if (i == 2 && m.gyroZUnfiltered != null) {
          channelOffsets[i] = m.gyroZUnfiltered;
        } else if (i == 3 && m.accelXUnfiltered != null) {
          channelOffsets[i] = m.accelXUnfiltered;
        } else if (i == 4 && m.accelYUnfiltered != null) {
          channelOffsets[i] = m.accelYUnfiltered;
        } else if (i == 5 && m.accelZUnfiltered != null) {
          channelOffsets[i] = m.accelZUnfiltered;
        }
      }
      this.rawOutputPending = false;
    }

    // Averages of enabled axes are stored to the measurement
    if (sensor.isGyroAxisEnabled(0)) {
      m.gyroX = channelAverages[0];
      if (stdevEnabled) {
        m.gyroXOffset = channelValues[0];
      }
    }

    if (sensor.isGyroAxisEnabled(1)) {
      m.gyroY = channelAverages[1];
      if (stdevEnabled) {
        m.gyroYOffset = channelValues[1];
      }
    }
    
    if (sensor.isGyroAxisEnabled(2)) {
      m.gyroZ = channelAverages[2];
      if (stdevEnabled) {
        m.gyroZOffset = channelValues[2];
      }
    }

    // Without compensation the accelerometer fields keep their parsed values, though their
    // averages are still kept.
    if (sensor.hasCompensation()) {
      if (sensor.isAccAxisEnabled(0)) {
        m.accelX = channelAverages[3];
        if (stdevEnabled) {
          m.accelXOffset = channelValues[3];
        }
      }

      if (sensor.isAccAxisEnabled(1)) {
        m.accelY = channelAverages[4];
        if (stdevEnabled) {
          m.accelYOffset = channelValues[4];
        }
      }

      if (sensor.isAccAxisEnabled(2)) {
        m.accelZ = channelAverages[5];
        if (stdevEnabled) {
          m.accelZOffset = channelValues[5];
        }
      }
    }

    // Computed from the accelerometer averages even when they are not written back. Example:
    // averages 0, 0, 1 give 1.0.
    if (sensor.getAccAxisCount() > 2 && accResultant) {
      m.resultantAccel = Math.sqrt(
        Math.pow(channelAverages[3], 2) + 
        Math.pow(channelAverages[4], 2) + 
        Math.pow(channelAverages[5], 2)
      );
    }

    // Every index advances once per reading, whichever channels were present. A count of 0 or 1
    // keeps its index at 0.
    startIndex++;
    if (startIndex >= channelCount) {
      startIndex = 0;
    }

    // increment pointers/counters and loop if needed
    
    endIndex++;
    if (endIndex >= outputIndex) {
      endIndex = 0;
    }
    
    writeIndex++;
    if (writeIndex >= windowSize) {
      writeIndex = 0;
    }
    
    sampleIndex++;
    if (sampleIndex >= dataRate) {
      sampleIndex = 0;
    }

    return m;
  }

  /**
   * Handles one incoming data line. It counts the line for stall detection, passes it to raw
   * parsers, then parses, processes and publishes a reading. Any exception calls stopMeasurement,
   * which stops the board and clears started.
   */
  @Override
  public final synchronized void onFrame(String message) {
    dataCounter++;
    // System.nanoTime is monotonic and is not wall-clock time; the value is in microseconds.
    long now = System.nanoTime() / 1000L;

    // A failing raw parser stops the measurement, but the loop goes on to the other parsers and
    // the reading below is still parsed.
    for (ReadingParser parser : (Vector<ReadingParser>) rawListeners) {
      try {
        parser.parse(message, now);
      } catch (Exception e) {
        logger.severe(e.getMessage());
        e.printStackTrace();
        stopMeasurement();
      }
    }
    try
    {
      currentMeasurement = sensor.parse(message, now);

      // This is the line count from the previous interval measured by checkBoardConnection, not a
      // rate computed from this line.
      currentMeasurement.samplesPerSecond = lastDataCount;

      currentMeasurement = processMeasurement(currentMeasurement);

      // The listeners include the file streamer while startFileStreaming is in effect. They run
      // while this object's lock is held.
      for (ChartController listener : measurementListeners) {
        listener.addSample(currentMeasurement);
      }
    } catch (Exception e) {
      logger.severe(e.getMessage());
      e.printStackTrace();
      stopMeasurement();
    }
  }

  public abstract String readStatusRegisters(boolean enabled);

  @Override
  public final boolean isSupplyVoltageLow()
  {
    return logEnabled;
  }

  /**
   * The order matters: attach and initialize the sensor, set the SPI clock, then flush status
   * registers and upload the measurement macro through applyOperationMode.
   */
  @Override
  public final void powerOn() {
    attachSensorDevice(sensor);

    initialize();

    demoBoard.setSpiFrequency(sensor.getSpiFrequency());

    applyOperationMode(sensor.getLabel());
  }

  /**
   * Same sequence as powerOn, with the board macros deleted before and after initialization and a
   * 100 ms pause before the macro upload.
   */
  @Override
  public final void reinitialize(String path)
  {
    // Macros are deleted before attaching, so the board is not running an old macro during
    // initialization.
    demoBoard.deleteMacros();
    attachSensorDevice(sensor);

    initialize();

    demoBoard.deleteMacros();
    demoBoard.setSpiFrequency(sensor.getSpiFrequency());

    sleepMs(100);

    applyOperationMode(path);
  }

  @Override
  public final void removeLineListener(StatusListener listener) {
    statusListeners.remove(listener);
  }

  @Override
  public final void removeReadingListener(ChartController listener) {
    measurementListeners.remove(listener);
  }

  @Override
  public final void startMeasurement()
  {
    configureMeasurementMode();

    // started is set only after the macro upload; checkBoardConnection's zero-data check ignores a
    // system that has not started.
    started = true;
  }

  protected final void loadExtensionBoard()
  {
    String boardName;
    // Does nothing unless demo.ext.board is set. The board must be a MemsBoard, because any other
    // type throws ClassCastException at the cast.
    if ((boardName = demoProperties.getProperty("demo.ext.board")) != null) {
      ((MemsBoard)demoBoard).selectExtensionBoard(boardName);
      ((MemsBoard)demoBoard).selectExtensionBoard(boardName);

      sleepMs(100);
      try
      {
        BoardRegistry registry = new BoardRegistry();
        DeviceConfig config;
        // Names ending in PCB_29875BX get a TesterConfig and names ending in PCB_29875CX get an
        // Sca3200Config. Any other name is logged and leaves the registry config as it was.
        if (boardName.endsWith("PCB_29875BX")) {
          config = new TesterConfig(registry);
        }
        else
        {
          if (!boardName.endsWith("PCB_29875CX")) {
            throw new Exception("system.ext.board.not.supported");
          }
          config = new Sca3200Config(registry);
        }
        BoardRegistry.setConfig(config);
      }
      catch (Exception e) {
        logger.severe(e.getMessage());
      }

      sensor.setReadSupplyVoltage(Boolean.valueOf(demoProperties.getProperty("demo.read.supply.voltage")).booleanValue());

      // The supply check applies only to tilt, one-axis and two-axis systems. A reading below 3300
      // or none at all sets the sensor supply voltage to 0 and warns once, until
      // clearExtBoardWarning clears extBoardWarned.
      if (((this instanceof TiltDemoSystem)) || ((this instanceof OneAxisDemoSystem)) || ((this instanceof TwoAxisDemoSystem)))
      {
        Integer supply = demoBoard.readSupplyVoltage(BoardRegistry.getPrimaryIndex().intValue());

        logger.info("Extension board power supply voltage: " + supply);

        if ((supply == null) || (supply.intValue() < 3300)) {
          if (!extBoardWarned)
          {
            ui.showConfirmation("DemoSetupDialog_extBoardPowerSupplyError", true, true);

            extBoardWarned = true;
          }
          sensor.setSupplyVoltage(0);
        } else {
          sensor.setSupplyVoltage(supply.intValue());
        }
      }
    }
  }

  @Override
  public final void setAccAverageCount(int count)
  {
    channelCount = count;
  }

  @Override
  public final void setDemoProperty(String key, String value) {
    // The value is set in memory first, so it stays even when the write below fails. Each call
    // rewrites the whole demo.properties file.
    demoProperties.setProperty(key, value);
    try
    {
      if (demoPath == null) {
        throw new Exception("Error: Path to the demo is not set!");
      }

      if (demoProperties == null) {
        throw new Exception("Error: Properties are not set!");
      }

      try (FileOutputStream out = new FileOutputStream(demoPath + File.separator + "demo.properties")) {
        demoProperties.store(out, null);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public final void setStdevEnabled(boolean stdev, boolean persist) {
    stdevEnabled = stdev;

    // Only a persisting call writes demo.calculate.stdev to the demo file.
    if (persist)
      setDemoProperty("demo.calculate.stdev", String.valueOf(stdevEnabled));
  }

  @Override
  public final void setStdevFromRaw(boolean extra)
  {
    extraOutput = extra;
  }

  @Override
  public final void setSetting(String name, String value) {
    commonProperties.setProperty(name, value);
    try
    {
      // Rewrites the whole common.properties; a failure is printed and the in-memory value stays.
      try (FileOutputStream out = new FileOutputStream("etc" + File.separator + "data" + File.separator + "common.properties")) {
        commonProperties.store(out, null);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  @Override
  public final void setConfig(DemoDescriptor config) throws Exception
  {
    if (config == null) {
      throw new Exception("Error: Demo was null!");
    }

    if (config.path == null) {
      throw new Exception("Error: Demo path was null!");
    }

    demoConfig = config;

    int typeCode = config.typeCode.intValue();
    // The demo directory is resolved under etc/data relative to the working directory, and every
    // demo file below is read from it.
    demoPath = ("etc" + File.separator + "data" + File.separator + demoConfig.path);

    if (demoPath == null) {
      throw new Exception("Error: Path to the demo is not set!");
    }

    FileInputStream stream = new FileInputStream(demoPath + File.separator + "demo.properties");

    demoProperties = new Properties();
    demoProperties.load(stream);

    stream.close();

    demoBoard = config.config;

    // Only a TesterDevice keeps the multiChannel value set through setMultiChannel.
    if (!(demoBoard instanceof TesterDevice)) {
      multiChannel = false;
    }

    // Board channels 1 and 2 are mapped once here and given to the sensor constructors that take
    // one or two of them.
    sensorParam1 = demoBoard.mapChannel(1);
    sensorParam2 = demoBoard.mapChannel(2);

    boolean spiOverride = false;

    String property;
    if ((property = demoProperties.getProperty("demo.set.en.inc.spi")) != null) {
      spiOverride = Boolean.valueOf(property).booleanValue();
    }

    boolean active = config.active;
    String demoName = config.demoName;
    String sensorType = config.sensorType;

    logger.info("demoName: " + demoName + ", sensorType: " + sensorType);

    // Each demo name maps to one sensor class. An unknown name throws, but only after
    // demoProperties and demoBoard have been replaced.
    if (config.demoName.equals("SCA100T")) {
      sensor = new XtAngleFormat(sensorParam1, spiOverride);
    }
    else
    {
      if (config.demoName.equals("SCA103T"))
      {
        sensor = new AdcSensor(sensorParam1, spiOverride);
      }
      else
      {
        if (config.demoName.equals("SCA1000"))
        {
          sensor = new XtSpiFormat(sensorParam1, spiOverride);
        }
        else
        {
          if (config.demoName.equals("SCA8X0"))
          {
            sensor = new ProbeDriver(sensorParam1);
          }
          else
          {
            if (config.demoName.equals("SCA21X0"))
            {
              sensor = new FlaggedFrameDecoder(sensorParam1);
            }
            else
            {
              if (config.demoName.equals("SCA3100"))
              {
                sensor = new PlainFrameDecoder(sensorParam1);
              }
              else
              {
                if (config.demoName.equals("CMR3100"))
                {
                  sensor = new XyzSensor(sensorParam1);
                }
                else
                {
                  if (config.demoName.equals("SCA3060"))
                  {
                    sensor = new AccelerometerSensor(sensorParam1, demoBoard.getInterfaceType(), demoBoard.getChannelCount());
                  }
                  else
                  {
                    if (config.demoName.equals("SCA3200"))
                    {
                      sensor = new AxisSensor(sensorParam1, 1, 3);
                    }
                    else
                    {
                      if (config.demoName.equals("SCC1XXX"))
                      {
                        sensor = new Scc1xxxSensor(sensorParam1, sensorParam2);
                      }
                      else
                      {
                        if (config.demoName.equals("SCC2XXX"))
                        {
                          sensor = new SensorModelSCC2X00(sensorParam1);
                        }
                        else
                        {
                          if (config.demoName.equals("SCC2XXX inclinometer"))
                          {
                            sensor = new SensorModelSCC2X00(sensorParam1);
                          }
                          else
                          {
                            if (config.demoName.equals("SCC3XXX"))
                            {
                              sensor = new DualProductSensor(sensorParam1, sensorParam2);
                            }
                            else
                            {
                              if (config.demoName.equals("SCR3XXX"))
                              {
                                sensor = new Sensor(sensorParam1);
                              }
                              else
                              {
                                if (config.demoName.equals("SCR2XXX"))
                                {
                                  sensor = new TemperatureSensor(sensorParam1);
                                }
                                else
                                {
                                  if (config.demoName.equals("SCC2XXX6DOF"))
                                  {
                                    sensor = new TriAxisSensor("CS1","CS2","CS3");
                                  }
                                  else
                                  {
                                    if (config.demoName.equals("PintraMintra"))
                                    {
                                      sensor = new AngleSensorCodec(sensorParam1);
                                    }
                                    else
                                    {
                                      if (config.demoName.equals("SCA3300"))
                                      {
                                        sensor = new SensorDataFormat(sensorParam1, true);
                                      }
                                      else
                                      {
                                        if (config.demoName.equals("SCL3300"))
                                        {
                                          sensor = new SensorDataFormat(sensorParam1, true);
                                        }
                                        else
                                        {
                                          if (config.demoName.equals("SCL3400"))
                                          {
                                            sensor = new SensorDataFormat(sensorParam1, false);
                                          }
                                          else
                                          {
                                            if (config.demoName.equals("SCP1000"))
                                            {
                                              sensor = new SimpleFormat();
                                            }
                                            else
                                            {
                                              if (config.demoName.equals("Murata6DOF"))
                                              {
                                                sensor = new FusionSensor();
                                              }
                                              else
                                              {
                                                if (config.demoName.equals("SMI130"))
                                                {
                                                  sensor = new RegisterSensor(sensorParam1, sensorParam2);
                                                }
                                                else
                                                {
                                                  if (config.demoName.equals("SCHA63X"))
                                                  {
                                                    sensor = new DualSensorFormat(sensorParam1, sensorParam2);
                                                  }
                                                  else
                                                  {
                                                    if (config.demoName.equals("SCC400T"))
                                                    {
                                                      sensor = new SensorModelSCC400T(sensorParam1);
                                                    }
                                                    else
                                                    {
                                                      if (config.demoName.equals("SCH16XX"))
                                                      {
                                                        sensor = new SingleSensorFormat(sensorParam1);
                                                      } else {
                                                        throw new Exception("Unknown sensor for demo system: " + config.demoName);
                                                      }
                                                    }
                                                  }
                                                }
                                              }
                                            }
                                          }
                                        }
                                      }
                                    }
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }

    // Runs after the sensor exists, because the multi-channel branch reads its voltage limits.
    writeBoardOutputs();

    SpiXmlParser parser = new SpiXmlParser();

    List pages = null;

    // A frame file that does not load leaves pages null, and null is passed to the sensor.
    if (parser.load(demoPath + File.separator + "spi_frame_structure.xml"))
    {
      pages = parser.parseInterfaces();
    }

    sensor.setSpiInterfaces(pages);

    accResultant = Boolean.valueOf(getDemoProperty("demo.update.acc.resultant")).booleanValue();

    if (demoBoard.isTimestampSupported()) {
      sensor.start();
      sensor.markDone();
    }

    // Builds the display pattern from the decimal count. Example: 4 gives "##0.0000".
    decimalCount = Integer.parseInt(demoProperties.getProperty("demo.value.decimal.count", "4"));
    decimalFormat = "##0.";
    for (int i = 0; i < decimalCount; i++) {
      decimalFormat = (decimalFormat + "0");
    }
    onBoardSelected(demoBoard);
    attachSensorDevice(sensor);

    String selected;
    if (config.hasExtBoard) {
      List<String> boardList;
      String[] boards;
      if (((boards = demoBoard.getExtensionBoards()) == null) || (boards.length == 0)) {
        ui.showErrorKey("DemoSetupDialog_extBoardSelectErrorNoSupport", "");
      } else {
        boardList = new ArrayList<>();

        String typeName;
        if ((typeName = config.sensorType).startsWith("SCA1000")) {
          typeName = "SCA100T";
        }
        // Unless every board is shown, a board is offered when the text before its first
        // underscore is a prefix of the sensor type and its name does not contain PCB_29875BX.
        // SCA1000 types are matched as SCA100T.
        boolean showAll = Boolean.valueOf(demoProperties.getProperty("demo.ext.board.show.all")).booleanValue();

        for (String board : boards) {
          if (showAll) {
            boardList.add(board);
          }
          else if ((typeName.startsWith(board.substring(0, board.indexOf("_")))) && 
            (!board.contains("PCB_29875BX")))
          {
            boardList.add(board);
          }
        }

        if (boardList.isEmpty()) {
          ui.showErrorKey("DemoSetupDialog_extBoardSelectBoardError", "");
        }
        else {
          String[] choices = new String[boardList.size()];

          // choices is filled from the end, so the dialog lists the boards in reverse order.
          int i = boardList.size() - 1;

          String currentBoard;
          if ((currentBoard = demoProperties.getProperty("demo.ext.board")) == null) {
            currentBoard = "";
          }

          for (String board : boardList) {
            choices[(i--)] = board;
          }

          // A single candidate is taken without asking the user.
          if (choices.length == 1)
            selected = choices[0];
          else {
            selected = ui.choose("DemoSetupDialog_extBoardSelectBody", "DemoSetupDialog_extBoardSelectTitle", choices, currentBoard);
          }

          if (selected == null) {
            ui.showErrorKey("DemoSetupDialog_extBoardSelectBoardErrorNone", "");
            throw new Exception("Error: User canceled extension board selection!");
          }

          if (!BoardRegistry.isSupportedBoard(selected)) {
            ui.showErrorKey("DemoSetupDialog_extBoardSelectBoardErrorGUI", "");
            throw new Exception("Error: Extension board not supported!");
          }

          // Stored only in memory, not through setDemoProperty, so demo.properties on disk keeps
          // its old value.
          demoProperties.setProperty("demo.ext.board", selected);
        }
      }
    } else if (this instanceof FpgaSensorDemo)
    {
      String[] boards;
      if (((boards = demoBoard.getExtensionBoards()) != null) && (boards.length > 0))
      {
        // FPGA demos send a reset for the chosen board; cancelling the dialog skips this and setup
        // goes on.
        if ((selected = ui.choose("DemoSetupDialog_extBoardSelectBody", "DemoSetupDialog_extBoardSelectTitle", boards, null)) != null) {
          logger.info(selected + " extension board selected");

          demoBoard.sendRaw(new CommandFormatter().formatReset(selected));
        }

      }

    }

    if ((this instanceof AbstractMultiAsicDemoSystem))
    {
      // With autodetection the detected type becomes the model, even when it is null, which also
      // raises a warning. Otherwise the descriptor's sensor type is used.
      if (active)
      {
        if (config.active)
        {
          String detected = ((AbstractMultiAsicDemoSystem)this).autodetectSensorType(true);
          sensor.setModel(detected);

          if (detected == null)
            ui.showWarningKey("system.warning.autodetect.failed", "");
        } 
      }
      else {
        String typeName2 = config.sensorType;
        sensor.setModel(typeName2);
      }
    } else if ((this instanceof AbstractDemoSystem))
    {
      if (active)
      {
        if (config.active)
        {
          String detected = ((AbstractDemoSystem)this).readSensorType(true);
          sensor.setModel(detected);

          if (detected == null)
            ui.showWarningKey("system.warning.autodetect.failed", "");
        } 
      }
      else {
        String typeName2 = config.sensorType;
        sensor.setModel(typeName2);
      }

    }

    autoDetect = active;
    setSensorDevice(sensor);
    RegisterMapParser docParser = new RegisterMapParser();
    String registersPath = demoPath + File.separator + "registers_" + sensor.getModel() + ".xml";

    // A model-specific register map is used when it exists; otherwise the generic registers.xml is
    // used.
    if (!new File(registersPath).exists()) {
      registersPath = demoPath + File.separator + "registers.xml";
    }
    DocumentBuilderFactory factory = 
      DocumentBuilderFactory.newInstance();
    try {
      // Register maps never need external entities
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // Parse failures are printed and setup goes on to parseMemories.
      docParser.document = factory.newDocumentBuilder().parse(registersPath);
    } catch (ParserConfigurationException e) {
      e.printStackTrace();
    } catch (SAXException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    List memories = docParser.parseMemories();

    sensor.setMemories(memories);

    initialize();

    String spiResponse = demoBoard.setSpiFrequency(sensor.getSpiFrequency());

    logger.info("SPI frequency set response: " + spiResponse);

    // The polling task first runs after 5 s and then every second until stopDemo cancels the
    // timer. new Timer() starts a non-daemon thread.
    pollTimer = new Timer();
    pollTimer.schedule(new PollingTask(this, (byte) 0), 5000L, 1000L);
  }

  public abstract void onBoardSelected(EvaluationBoard board);

  @Override
  public final void setMultiChannel(boolean enabled) {
    multiChannel = enabled;
  }

  @Override
  public final void setGyroAverageCount(int value) {
    outputIndex = value;
  }

  @Override
  public final void setSerialPort(String port) {
    deviceName = port;
  }

  @Override
  public final void setLocale(Locale value) {
    locale = value;
  }

  @Override
  public final void shutdown() {
    sensor.enable(false);
  }

  @Override
  public final String clearBoardOutputs()
  {
    // A single-line Sca3000Board and the SCA3200 and SCP1000 boards return null without clearing
    // anything, which matches the cases writeBoardOutputs skips.
    if ((demoBoard instanceof Sca3000Board))
    {
      if (demoBoard.isSingleLine()) {
        return null;
      }

    }
    else if (((demoBoard instanceof Sca3200Board)) || ((demoBoard instanceof Scp1000UsbCard)) || ((demoBoard instanceof Scp1000Board)))
    {
      return null;
    }

    return demoBoard.clearOutputs();
  }

  /**
   * Returns null without writing for a single-line Sca3000Board and for SCA3200, Scp1000UsbCard and
   * Scp1000 boards.
   */
  public final String writeBoardOutputs()
  {
    if ((demoBoard instanceof Sca3000Board))
    {
      if (demoBoard.isSingleLine()) {
        return null;
      }
    }
    else if (((demoBoard instanceof Sca3200Board)) || ((demoBoard instanceof Scp1000UsbCard)) || ((demoBoard instanceof Scp1000Board)))
    {
      return null;
    }

    int[] values;
    // Multi-channel mode writes the sensor's minimum and maximum in mV; otherwise one value of
    // 3300 is written.
    if (multiChannel) {
      int first = sensor.getMinVoltageMv();
      int second = sensor.getMaxVoltageMv();
      values = new int[] { first, second };
    }
    else {
      values = new int[] { 3300 };
    }
    return demoBoard.writeOutputs(values);
  }

  @Override
  public final void setReadStatusRegisters(boolean enabled) {
    // Persisted first; the restart goes through configureMeasurementMode, which reads this
    // property to choose between the status and plain macros.
    setDemoProperty("demo.read.status.registers", String.valueOf(enabled));
    stopMeasurement();
    sensor.setReadStatusRegisters(enabled);
    restartMeasurement();
  }

  @Override
  public final void setReadTemperature(boolean enabled) {
    // configureMeasurementMode reads demo.read.temperature from the properties, so the value must
    // be stored before the restart.
    setDemoProperty("demo.read.temperature", String.valueOf(enabled));
    restartMeasurement();
  }

  @Override
  public final void setReadSupplyVoltage(boolean enabled) {
    sensor.setReadSupplyVoltage(enabled);
    restartMeasurement();
  }

  @Override
  public final void setStdevSampleCount(int index) {
    // writeIndex resets whenever it reaches or passes windowSize, so a smaller size takes effect
    // at the next advance. The size must not exceed 20000.
    windowSize = index;
  }

  /**
   * Only fftSize follows the new rate here. The FFT arrays keep their old length until resetFft
   * runs.
   */
  @Override
  public final void setDataRate(int rate) {
    dataRate = rate;

    fftSize = computeFftSize();

    // The temperature windows wrap at dataRate, so their slot restarts at 0.
    sampleIndex = 0;
  }

  @Override
  public final void setReadAccelerometer(boolean enabled) {
    // Persisted before the restart, because configureMeasurementMode reads demo.update.acc to set
    // compensation.
    setDemoProperty("demo.update.acc", String.valueOf(enabled));
    restartMeasurement();
  }

  @Override
  public final void setAccResultant(boolean value) {
    accResultant = value;
    setDemoProperty("demo.update.acc.resultant", String.valueOf(accResultant));
  }

  @Override
  public final void setZeroOffset(boolean enabled) {
    // Enabling arms an offset capture on the next reading. Disabling stops the subtraction but
    // keeps the captured offsets.
    rawOutput = enabled;
    rawOutputPending = enabled;
  }

  @Override
  public final void stopDemo(boolean enabled)
  {
    if (pollTimer != null) {
      pollTimer.cancel();
    }
    // With enabled the device is stopped and the board closed after a 1 s pause. Otherwise the
    // board stays open and only its outputs are cleared.
    if ((demoBoard != null) && (enabled)) {
      if (demoBoard.isOpen()) {
        demoBoard.stopDevice();

        sleepMs(1000);

        demoBoard.close(verbose);
      }
    } else if (demoBoard != null) {
      clearBoardOutputs();
    }

    if (acquisitionThread != null) {
      // The worker's runCycle is called before it is interrupted.
      acquisitionThread.runCycle();
      acquisitionThread.interrupt();
    }

    if (isFileStreaming())
      stopFileStreaming();
  }

  @Override
  public long[] transferSpiFrame(boolean flag, String first, String second)
  {
    return null;
  }

  @Override
  public final void restartMeasurement() {
    setOperationMode(sensor.getLabel());
    configureMeasurementMode();
  }

  @Override
  public final void applyOperationMode(String mode) {
    // The status registers are flushed before the mode is set; restartMeasurement skips this step.
    logger.info("Flushing status registers");

    readStatusRegisters(true);

    setOperationMode(mode);
    configureMeasurementMode();
  }

  @Override
  public final String startFileStreaming(File file, int mode) {
    boolean append = false;

    // Mode 0 appends to the file, and its header is built in compact form.
    if (mode == 0) {
      append = true;
    }

    String decimation = getDemoProperty("demo.decimation.rate");
    try
    {
      int decimalDigits = Integer.parseInt(getDemoProperty("demo.value.file.decimal.count"));
      int rate = 1;
      // A non-numeric decimation rate saves every reading (rate 1) and resets the property to
      // "None". Example: "5" gives 5 and "None" gives 1. A missing file decimal count fails here
      // and returns the error text.
      try {
        rate = Integer.parseInt(decimation);
      } catch (NumberFormatException e) {
        if (!decimation.equals("None")) {
          setDemoProperty("demo.decimation.rate", "None");
        }
      }

      dataStreamer = new DataStreamer(sensor, file, mode, decimalDigits, rate);
    }
    catch (Exception e) {
      logger.severe("Failed to start data streaming to file: " + e.getLocalizedMessage());
      return "Failed to start data streaming to file: " + e.getLocalizedMessage();
    }

    // The header is written before the streamer is registered, so it precedes every reading in the
    // file.
    String header = formatHeaderLine(append, decimation);
    try {
      dataStreamer.write(header);
    }
    catch (Exception e) {
      logger.severe("Failed to start data streaming to file: " + e.getLocalizedMessage());
      return "Failed to start data streaming to file: " + e.getLocalizedMessage();
    }
    try
    {
      // Once registered, the streamer receives readings from onFrame like any chart listener. null
      // means success.
      addReadingListener(dataStreamer);
      dataStreamer.start();
    } catch (RemoteException e) {
      logger.severe("Failed to start data streaming to file: " + e.getLocalizedMessage());
      return "Failed to start data streaming to file: " + e.getLocalizedMessage();
    }

    return null;
  }

  @Override
  public final void stopMeasurement() {
    demoBoard.stopDevice();
    demoBoard.deleteMacros();

    // Every listener receives an empty reading with samplesPerSecond 0. The macros are deleted, so
    // a later start must upload them again.
    SensorReading reading = new SensorReading(null);
    reading.samplesPerSecond = 0;

    for (ChartController listener : measurementListeners) {
      listener.addSample(reading);
    }
    started = false;
  }

  @Override
  public final void setSensorOption(boolean enabled) {
    // enabled is not read. Unlike stopMeasurement, this keeps the board macros.
    demoBoard.stopDevice();

    SensorReading reading = new SensorReading(null);
    reading.samplesPerSecond = 0;

    for (ChartController listener : measurementListeners) {
      listener.addSample(reading);
    }

    started = false;
  }

  /**
   * Requires an active streamer, so callers check isFileStreaming first. Unregister errors are logged and
   * the file is still finished.
   */
  @Override
  public final String stopFileStreaming() {
    try {
      removeReadingListener(dataStreamer);
    } catch (Exception e) {
      logger.severe(e.getLocalizedMessage());
      e.printStackTrace();
    }

    String result = dataStreamer.finish(sensor);
    dataStreamer = null;

    return result;
  }

  /**
   * In mode 2 this sets the streamer's gated flag, so the next reading is saved. Returns the last
   * stream error; lastError is static and shared by all streamers.
   */
  @Override
  public final String triggerManual() {
    if (dataStreamer != null) {
      if (dataStreamer.mode == 2) {
        dataStreamer.gated = true;
      }

      return DataStreamer.lastError;
    }

    return null;
  }

  @Override
  public final void updateDeviceInfo() {
    ui.setBoardInfo(demoBoard.getName() + " " + demoBoard.getVersion());

    String serial;
    // Four cases: with or without a serial, and with a real model or "default". Without a serial
    // and with "default", the text is just "-".
    if ((serial = sensor.getSerial()) == null)
    {
      if (!sensor.getModel().equals("default")) {
        ui.setSensorInfo(sensor.getModel() + " " + sensor.getRevisionText());
      } else {
        ui.setSensorInfo("-");
      }
    }
    else if (!sensor.getModel().equals("default")) {
      ui.setSensorInfo(sensor.getModel() + " serial number " + serial + " " + sensor.getRevisionText());
    }
    else
      ui.setSensorInfo("Sensor serial number " + serial + " " + sensor.getRevisionText());
  }

  @Override
  public final void writeRaw(String command)
  {
    // Without a board the command is dropped.
    if (demoBoard != null)
      demoBoard.writeRaw(command);
  }
}
