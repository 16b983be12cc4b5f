/*
 * Drives one SCH16xx sensor through a demo board. attachSensorDevice binds the sensor and opens
 * the board port. initialize powers the sensor up, records its serial number, writes the
 * setup-view settings, enables it and clears start-up status. formatHeaderLine builds the text
 * header for recorded data from the demo properties, the filter options from getItems and the
 * board's range and decimation tables. readStatusRegisters reads the status words through
 * temporary board macros, and initialize and formatHeaderLine both dereference the board field, so
 * setSensorDevice or attachSensorDevice has to run first.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Demo application implementation for SCH16xx platform.
 * 
 */
public final class SCH16XXDemoSystem extends AbstractDemoSystem implements ListSource {

  /**
   * The sensor board.
   */
  private SingleSensorFormat board;

  /**
   * 
   * Constructor
   * 
   * @param pConnectionSettings IN: ConnectionSettings instance that holds info on connection
   */
  public SCH16XXDemoSystem(final DemoCallbacks pConnectionSettings, final boolean pRaw)
      throws IOException {
    super(pConnectionSettings, pRaw);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void setSensorDevice(final ProbeBase pSensor) {
    // The cast throws ClassCastException for any other probe type; unlike attachSensorDevice, this
    // only stores the sensor and does not hand it to the demo board.
    this.board = (SingleSensorFormat) pSensor;
  }

  // ----------------------------------------------------------------------------------------------
  // Initialize methods
  // ----------------------------------------------------------------------------------------------

  /**
   * {@inheritDoc}
   */
  @Override
  public final void attachSensorDevice(final ProbeBase pSensor) {
    this.board = (SingleSensorFormat) pSensor;

    // Attach the sensor to the demo board
    this.demoBoard.setSensor(this.board);

    // Set the port at 250K
    String init = this.demoBoard.initialize("250K", true, false);
    // A null result means success; any other text is treated as the failure reason and carried
    // into the exception so the caller sees why the board did not come up.
    if (init != null) {
      throw new IllegalStateException("Failed to initialize demo board. " + init);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void initialize() {
    // Reset path and name of files
    this.board.loadConfig(this.demoPath);

    // Hard reset of EVB
    this.demoBoard.resetDevice();

    // Each 50 ms pause separates the hard reset, the power-up and the first SPI access that
    // follows.
    sleepMs(50);

    // Power the sensor(s)
    this.demoBoard.setDefaultVoltage(1, 3300);

    sleepMs(50);

    // -----------------------------------------------------------------------------------------------
    // Read the serial number
    String serialnumber = readSerialNumber("cs1");
    // The serial number is stored on the board object as well as logged, so later output can take
    // it from there.
    logger.info("Sensor serial number: " + serialnumber);
    this.board.setSerial(serialnumber);

    // Read the IC id
    readIcId("cs1");

    // Write the filter, range and decimation settings of the setup view
    applyFilterSettings("cs1");

    // Enable the sensor
    this.demoBoard.sendHexCommandWithWidth("write_EN_SENSOR", 0x35, 0x01, "cs1");

    // Wait for the initial transient
    sleepMs(250);

    // Read the status overview to clear the initial transient
    readStatusRegisters(false);

    // Set the EOI mode from the demo settings
    if (Boolean.valueOf(this.demoProperties.getProperty("demo.set.eoi"))
        .booleanValue()) {
      setEoi("cs1");
      // A 3 ms pause follows the EOI write, before the next status read goes out.
      sleepMs(3);
    }

    // Read the status overview subsequently
    readStatusRegisters(false);

    // Check the status register again
    readStatusRegisters(false);

    // Read the status summary register
    this.demoBoard.sendHexCommand("READ_STAT_SUM", 0x14, "cs1");

  }

  // ----------------------------------------------------------------------------------------------
  // Output methods
  // ----------------------------------------------------------------------------------------------

  /**
   * Format header line.
   * 
   * @param raw True -> print as raw data
   * @param pOutput file printed in
   * @return the header line as a string
   */
  @Override
  protected final String formatHeaderLine(final boolean raw, final String pOutput) {
    // Platform line separator, so the header matches the line endings of the host system.
    String lineSep = System.getProperty("line.separator");

    StringBuilder fileHeader = new StringBuilder();
    writeFileHeader(fileHeader);
    fileHeader.append("% " + lineSep);
    writeUnitInfo(raw, fileHeader);
    fileHeader.append("% " + lineSep);
    writeAcquisitionInfo(fileHeader, pOutput);

    // Both properties must hold integers: a missing property makes parseInt throw
    // NumberFormatException, and the values are used further down as array indices.
    int accRangeInt = Integer.parseInt(this.demoProperties.getProperty("demo.acc.range"));
    int gyroRangeInt = Integer.parseInt(this.demoProperties.getProperty("demo.gyro.range"));

    // Each option's stored property is parsed as an integer index and passed to getOptionName, so
    // header lines appear in getItems order, gyroscope filter first.
    for (Iterator fo = getItems().iterator(); fo.hasNext();) {
      FilterOption fOp = (FilterOption) fo.next();
      int propIndex = Integer.parseInt(getDemoProperty(fOp.key));
      fileHeader.append("% " + fOp.label + ": " + fOp.getOptionName(propIndex) + lineSep);
    }

    // The range index picks a label straight from the board table; for example demo.gyro.range = 0
    // prints gyroRanges[0], and an index past the table end throws ArrayIndexOutOfBoundsException.
    String gyroRangeStr = this.board.gyroRanges[gyroRangeInt];
    fileHeader.append("% Gyroscope dynamic range: " + gyroRangeStr + lineSep);

    String accRangeStr = this.board.accRanges[accRangeInt];
    fileHeader.append("% Accelerometer dynamic range: " + accRangeStr + lineSep);

    // Decimation ratios follow the same index-into-table scheme as the ranges, read from their own
    // two properties.
    int accDecimationRatioInt = Integer.parseInt(this.demoProperties
        .getProperty("demo.acc.decimation_ratio"));
    int gyroDecimationRatioInt = Integer.parseInt(this.demoProperties
        .getProperty("demo.gyro.decimation_ratio"));

    String gyroDecimRatioStr = this.board.gyroDecimationRatios[gyroDecimationRatioInt];
    fileHeader.append("% Gyroscope decimation ratio: " + gyroDecimRatioStr + lineSep);

    String accDecimRatioStr = this.board.accDecimationRatios[accDecimationRatioInt];
    fileHeader.append("% Accelerometer decimation ratio: " + accDecimRatioStr + lineSep);

    fileHeader.append("% " + lineSep);
    // The raw header describes the hex SPI stream; the processed header instead reports the
    // averaging counts held in channelCount and outputIndex.
    if (raw == true) {
      fileHeader.append("% Streaming raw data (HEX) received from the SPI bus." + lineSep);
      fileHeader.append("% Acceleration and temperature data values "
          + "are in 2's complement format." + lineSep);
    } else {
      fileHeader.append("% Accelerometer average sample count: " + this.channelCount + lineSep);
      fileHeader.append("% Gyroscope average sample count: " + this.outputIndex + lineSep);
      if (rawOutput) {
        fileHeader.append("% NOTE: Offset nulled values!" + lineSep);
      }
    }

    fileHeader.append("% ----------------------------------------------" + lineSep);
    // The board's own column header closes the text, shaped by the raw flag and the accResultant
    // setting.
    fileHeader.append(this.board.formatHeader(raw, this.accResultant));

    return fileHeader.toString();
  }

  /**
   * A fresh list is built on each call, so callers may change it without affecting later headers.
   */
  @Override
  public final List getItems() {
    List result = new ArrayList();

    // filterFrequencies returns a new array on each call, so the gyroscope and accelerometer
    // options never share one array instance.
    result.add(new FilterOption("Gyroscope filter", "demo.gyro.filter", filterFrequencies()));

    result.add(new FilterOption("Accelerometer filter", "demo.acc.filter", filterFrequencies()));

    return result;
  }

  /**
   * Filter options shared by the gyroscope and the accelerometer.
   */
  private static String[] filterFrequencies() {
    // Entries are not in frequency order (index 0 is 68 Hz, index 3 is 280 Hz), so a stored filter
    // index names a position in this array, not a rank by frequency.
    return new String[] {"68 Hz", "30 Hz", "13 Hz", "280 Hz", "370 Hz", "235 Hz", "Bypass"};
  }

  // ----------------------------------------------------------------------------------------------
  // Register read methods
  // ----------------------------------------------------------------------------------------------

  /**
   * 
   * Method to read status registers
   * 
   * @param flush True -> flush mode
   * @return The string with status request response
   */
  @Override
  public final String readStatusRegisters(final boolean flush) {
    logger.info("SCH16XXDemoSystem.readStatusRegisters: flush: " + flush);

    // With multiChannel set, cs stays null; otherwise "CS" is passed as the chip-select argument
    // of every macro below.
    String cs = null;
    if (!this.multiChannel) {
      cs = "CS";
    }
    String msg = "";
    String cmd = "";

    // Delete existing macros
    msg = this.demoBoard.deleteMacros();
    // Failures are only logged, never thrown, so the method goes on and still returns whatever
    // text the reads produced.
    this.logErrorResult(msg, "readStatusRegisters(): Failed to delete macros");

    // Read STAT_SUM
    cmd = Integer.toHexString(0x14);
    // Register addresses become hex text without a leading zero, for example 0x14 becomes "14" and
    // 0x1A becomes "1a".
    String statSum = this.demoBoard.sendMacro("readSTAT_SUM_REGISTER", cmd, cs);
    this.logErrorResult(statSum, "readStatusRegisters(): Failed to create macro");
    logger.info("STAT_SUM_REGISTER: " + statSum);
    // Plain assignment here drops the deleteMacros reply, so the result begins with the STAT_SUM
    // word.
    msg = statSum.trim();

    // Read STAT_SUM_SAT
    cmd = Integer.toHexString(0x15);
    String statSumSat = this.demoBoard.sendMacro("readSTAT_SUM_SAT_REGISTER", cmd, cs);
    this.logErrorResult(statSumSat, "readStatusRegisters(): Failed to create macro");
    logger.info("STAT_SUM_SAT_REGISTER: " + statSumSat);
    // Responses are trimmed and joined without a separator, so the register order 0x14 to 0x1D
    // fixes where each word sits in the returned string.
    msg += statSumSat.trim();

    // Read STAT_COM
    cmd = Integer.toHexString(0x16);
    String statCom = this.demoBoard.sendMacro("readSTAT_COM_REGISTER", cmd, cs);
    this.logErrorResult(statCom, "readStatusRegisters(): Failed to create macro");
    logger.info("STAT_COM_REGISTER: " + statCom);
    msg += statCom.trim();

    // Read STAT_RATE_COM
    cmd = Integer.toHexString(0x17);
    String statRateCom = this.demoBoard.sendMacro("readSTAT_RATE_COM_REGISTER", cmd, cs);
    this.logErrorResult(statRateCom, "readStatusRegisters(): Failed to create macro");
    logger.info("STAT_RATE_COM_REGISTER: " + statRateCom);
    msg += statRateCom.trim();

    // Read STAT_RATE_X
    cmd = Integer.toHexString(0x18);
    String statRateX = this.demoBoard.sendMacro("readSTAT_RATE_X_REGISTER", cmd, cs);
    this.logErrorResult(statRateX, "readStatusRegisters(): Failed to create macro");
    logger.info("STAT_RATE_X_REGISTER: " + statRateX);
    msg += statRateX.trim();

    // Read STAT_RATE_Y
    cmd = Integer.toHexString(0x19);
    String statRateY = this.demoBoard.sendMacro("readSTAT_RATE_Y_REGISTER", cmd, cs);
    this.logErrorResult(statRateY, "readStatusRegisters(): Failed to create macro");
    logger.info("STAT_RATE_Y_REGISTER: " + statRateY);
    msg += statRateY.trim();

    // Read STAT_RATE_Z
    cmd = Integer.toHexString(0x1A);
    String statRateZ = this.demoBoard.sendMacro("readSTAT_RATE_Z_REGISTER", cmd, cs);
    this.logErrorResult(statRateZ, "readStatusRegisters(): Failed to create macro");
    logger.info("STAT_RATE_Z_REGISTER: " + statRateZ);
    msg += statRateZ.trim();

    // Read STAT_ACC_X
    cmd = Integer.toHexString(0x1B);
    String statAccX = this.demoBoard.sendMacro("readSTAT_ACC_X_REGISTER", cmd, cs);
    this.logErrorResult(statAccX, "readStatusRegisters(): Failed to create macro");
    logger.info("STAT_ACC_X_REGISTER: " + statAccX);
    msg += statAccX.trim();

    // Read STAT_ACC_Y
    cmd = Integer.toHexString(0x1C);
    String statAccY = this.demoBoard.sendMacro("readSTAT_ACC_Y_REGISTER", cmd, cs);
    this.logErrorResult(statAccY, "readStatusRegisters(): Failed to create macro");
    logger.info("STAT_ACC_Y_REGISTER: " + statAccY);
    msg += statAccY.trim();

    // Read STAT_ACC_Z
    cmd = Integer.toHexString(0x1D);
    String statAccZ = this.demoBoard.sendMacro("readSTAT_ACC_Z_REGISTER", cmd, cs);
    this.logErrorResult(statAccZ, "readStatusRegisters(): Failed to create macro");
    logger.info("STAT_ACC_Z_REGISTER: " + statAccZ);
    msg += statAccZ.trim();

    // Macros are deleted again at the end so none of the ten read macros stays on the board after
    // this call.
    String deleteResult = this.demoBoard.deleteMacros();
    this.logErrorResult(deleteResult, "readStatusRegisters(): Failed to delete macros");

    // flush only shows up in the log line; both values read the same ten registers and give the
    // same layout.
    return msg;
  }

}
