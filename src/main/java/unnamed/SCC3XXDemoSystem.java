package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Demo application implementation for SCC3XX platform.
 */
public final class SCC3XXDemoSystem extends AbstractMultiAsicDemoSystem implements ListSource {
  /**
   * Holds the sensor as a DualProductSensor. Both setters cast to that type, so any other
   * SensorBase fails with ClassCastException.
   */
  private DualProductSensor board;

  /**
   * 
   * Constructor
   * 
   * @param connectionSettings IN: ConnectionSettings instance that holds info on connection
   */
  public SCC3XXDemoSystem(final DemoCallbacks connectionSettings, final boolean rawOutput)
      throws IOException {
    super(connectionSettings, rawOutput);
  }

  /**
   * 
   * Sets the sensor device for the demo system
   * 
   * @param pSensor the sensor device
   */
  @Override
  public final void setSensorDevice(final ProbeBase pSensor) {
    // Only stores the sensor. Unlike attachSensorDevice, it does not pass it to demoBoard or open
    // the port.
    this.board = (DualProductSensor) pSensor;
  }

  /**
   * 
   * {@inheritDoc}
   */
  @Override
  public final String[] getSpiFrameModes() {
    // Two labels; a caller's selection index 0 or 1 maps to them in this order.
    return new String[] {"Partial", "Full"};
  }

  // ----------------------------------------------------------------------------------------------
  // Initialize methods
  // ----------------------------------------------------------------------------------------------

  /**
   * 
   * {@inheritDoc}
   */
  @Override
  public final void attachSensorDevice(final ProbeBase pSensor) {
    // The board must be assigned before it is handed to demoBoard and before the port is opened at
    // 250K.
    this.board = (DualProductSensor) pSensor;

    // Attach the sensor to the demo board
    this.demoBoard.setSensor(this.board);

    // Initialize the EVB port at 250K
    this.demoBoard.initialize("250K", false, true);
  }

  /**
   * Initialize sensor by reading the sensor's IC id to determine the sensor version and revision.
   * Display that information on the Demo GUI.
   * 
   * @param csBdy the CS Body either cs1 or cs2
   */
  private void initSensor(final String csBdy) {
    // Both ends of the range are used: max only as the displayed label, min as the input for
    // unlocking and reading the ASIC id.
    IntRange result = readIcId(csBdy);

    // Shown as lowercase hex without padding; for example, max 26 gives "0x1a".
    this.board.setRevision("0x" + Integer.toHexString(result.max));
    logger.info("ASIC revision: " + this.board.getRevisionText());

    // The locks are opened before readAsicId, using the same min value and chip select.
    openLocks(result.min, csBdy);

    // Each call overwrites defaultText, so on a dual product the cs2 result is what remains.
    this.defaultText = readAsicId(result.min, csBdy);

  }

  /**
   * 
   * {@inheritDoc}
   */
  @Override
  public final void initialize() {

    // Reset path and name of files
    this.board.loadConfig(this.demoPath);

    // Hard reset of EVB
    this.demoBoard.resetDevice();

    // Waits 50 ms after the reset before power is applied and again before the first SPI access.
    sleepMs(50);
    // Power the sensor(s)
    this.demoBoard.setDefaultVoltage(1, 3300);

    sleepMs(50);

    // Read IC id and initialize the sensor(s)
    initSensor("cs1");

    // The second chip select is used only when the board reports a dual product; every cs2 step
    // below follows the same rule.
    if (this.board.dualProduct) {
      initSensor("cs2");
    }

    // Hard reset of EVB
    this.demoBoard.resetDevice();

    // The sensors were just reset and re-powered, so the serial number, mode and filters below are
    // set on a fresh start rather than on the state left by initSensor.
    sleepMs(50);
    // Power the sensor(s)
    this.demoBoard.setDefaultVoltage(1, 3300);

    sleepMs(50);

    // Read serial number
    String serialnumber = readSerialNumber("cs1");
    // On a dual product the two serials are joined with a colon, for example "A1" and "B2" give
    // "A1:B2".
    if (this.board.dualProduct) {
      serialnumber += ":" + readSerialNumber("cs2");
    }
    logger.info("Sensor serial number: " + serialnumber);
    this.board.setSerial(serialnumber);

    // Start mode
    setModeRegister("cs1", "", 0);
    if (this.board.dualProduct) {
      // The second sensor takes the ".2" suffix, the same convention as the "demo.set.eoi.2"
      // property.
      setModeRegister("cs2", ".2", 0);
    }

    // Set default filter bits
    setGyroFilter("cs1", "");
    if (this.board.dualProduct) {
      setGyroFilter("cs2", ".2");
    }

    // First start wait period
    sleepMs(450 + 170);

    // Set the EOI mode from the demo settings
    if (Boolean.valueOf(this.demoProperties.getProperty("demo.set.eoi"))
        .booleanValue()) {
      // Boolean.valueOf returns false for a missing property, so EOI is set only when the property
      // is exactly "true", ignoring case.
      setEoi("cs1");
    }
    if (this.board.dualProduct) {
      // The second sensor reads its own property, so the two sensors can differ.
      if (Boolean
          .valueOf(this.demoProperties.getProperty("demo.set.eoi.2"))
          .booleanValue()) {
        setEoi("cs2");
      }
    }
  }

  // ----------------------------------------------------------------------------------------------
  // Output methods
  // ----------------------------------------------------------------------------------------------

  /**
   * 
   * Method to format a header line.
   * 
   * @param raw True -> print as raw data
   * @param pOutput file printed in
   * @return the header line as a string
   */
  @Override
  protected final String formatHeaderLine(final boolean raw, final String pOutput) {
    String lineSep = System.getProperty("line.separator");

    StringBuilder fileHeader = new StringBuilder();
    writeFileHeader(fileHeader);
    fileHeader.append("% " + lineSep);
    writeUnitInfo(raw, fileHeader);
    fileHeader.append("% " + lineSep);
    writeAcquisitionInfo(fileHeader, pOutput);

    // Both ranges are parsed before any header line is added. A missing or non-numeric property
    // throws NumberFormatException.
    int accRangeInt = Integer.parseInt(this.demoProperties
        .getProperty("demo.acc.range"));
    int gyroRangeInt = Integer.parseInt(this.demoProperties
        .getProperty("demo.gyro.range"));

    for (Iterator fo = getItems().iterator(); fo.hasNext();) {
      FilterOption fOp = (FilterOption) fo.next();
      // The register text must be a decimal integer; it selects the option label, so it must fall
      // within that option's list.
      int propIndex = Integer.parseInt(getDemoProperty(fOp.key));
      fileHeader
          .append("% " + fOp.label + ": " + fOp.getOptionName(propIndex) + lineSep);
    }

    // Only 0 selects 8.4 g; any other value, including negatives, gives 2.1 g.
    if (accRangeInt == 0) {
      fileHeader.append("% Accelerometer dynamic range: 8.4 g" + lineSep);
    } else {
      fileHeader.append("% Accelerometer dynamic range: 2.1 g" + lineSep);
    }

    // Only 0 selects 409.6 dps; any other value gives 204.8 dps.
    if (gyroRangeInt == 0) {
      fileHeader.append("% Gyroscope X2 dynamic range: 409.6 dps" + lineSep);
    } else {
      fileHeader.append("% Gyroscope X2 dynamic range: 204.8 dps" + lineSep);
    }

    fileHeader.append("% " + lineSep);
    if (raw == true) {
      fileHeader
          .append("% Streaming raw data (HEX) received from the SPI bus."
              + lineSep);
      fileHeader
          .append("% Acceleration and temperature data values are in 2's complement format."
              + lineSep);
    } else {
      fileHeader.append("% Accelerometer average sample count: "
          + this.channelCount + lineSep);
      fileHeader.append("% Gyroscope average sample count: " + this.outputIndex
          + lineSep);
      // This checks the constructor flag rawOutput, not the raw parameter, so the note can appear
      // in a non-raw header.
      if (rawOutput) {
        fileHeader.append("% NOTE: Offset nulled values!" + lineSep);
      }
    }

    fileHeader.append("% ----------------------------------------------"
        + lineSep);
    // The column header comes last so data rows follow it directly.
    fileHeader.append(this.board.formatHeader(raw, this.accResultant));

    return fileHeader.toString();
  }

  /**
   * Get the list of options for SCC3XX dual product.
   * 
   * @return A list of FilterOption objects.
   */
  @Override
  public final List getItems() {
    // A new list is built on each call, and its order sets the order of the filter lines in the
    // header.
    List result = new ArrayList();

    result.add(new FilterOption("Gyroscope normal output filter",
        "demo.gyro.filter", new String[] {"13 Hz", "20 Hz", "46 Hz",
            "200 Hz", "300 Hz"}));

    result.add(new FilterOption("Gyroscope second output filter",
        "demo.gyro2.filter", new String[] {"13 Hz", "20 Hz", "46 Hz",
            "200 Hz", "300 Hz"}));

    result.add(new FilterOption("Accelerometer normal output filter",
        "demo.acc.filter", new String[] {"13 Hz", "20 Hz", "46 Hz", "200 Hz",
            "300 Hz"}));

    // Only two choices here, so a register value above 1 has no matching label.
    result.add(new FilterOption("Accelerometer LGS output filter",
        "demo.lgs.filter", new String[] {"200 Hz", "300 Hz"}));

    return result;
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
    logger.info("SCC3XXXDemoSystem.readStatusRegisters: flush: " + flush);

    // In multi-channel mode cs stays null; otherwise macros are created with "CS".
    String cs = null;
    if (!this.multiChannel) {
      cs = "CS";
    }
    String msg = "";
    String cmd = "";

    // Delete existing macros
    msg = this.demoBoard.deleteMacros();
    this.logErrorResult(msg,
        "readStatusRegisters(): Failed to delete macros");

    // Read SUM status
    cmd = Integer.toHexString(0x0E);
    // msg is replaced here, so the delete result never reaches the returned string.
    msg = this.demoBoard.sendMacro("readStatSum", cmd, cs);
    this.logErrorResult(msg, "readStatusRegisters(): Failed to create macro");
    logger.info("Status summary: " + msg);
    // Responses are joined without separators, so the order of reads fixes where each value sits
    // in the returned string.
    msg = msg.trim();

    // Read X rate stat word 1
    cmd = Integer.toHexString(0x10);
    String rateStat1 = this.demoBoard.sendMacro("readRateStat1", cmd, cs);
    this.logErrorResult(rateStat1,
        "readStatusRegisters(): Failed to create macro");
    logger.info("RATE status 1: " + rateStat1);
    msg = msg + rateStat1.trim();

    // Read X rate stat word 2
    cmd = Integer.toHexString(0x11);
    String rateStat2 = this.demoBoard.sendMacro("readRateStat2", cmd, cs);
    this.logErrorResult(rateStat2,
        "readStatusRegisters(): Failed to create macro");
    logger.info("RATE status 2: " + rateStat2);
    msg = msg + rateStat2.trim();

    // Read ACC stat word 1
    cmd = Integer.toHexString(0x12);
    String accStat1 = this.demoBoard.sendMacro("readAccStat1", cmd, cs);
    this.logErrorResult(accStat1,
        "readStatusRegisters(): Failed to create macro");
    logger.info("ACC status 1: " + accStat1);
    msg = msg + accStat1.trim();

    // Read COMMON stat word 1
    cmd = Integer.toHexString(0x14);
    String comStat1 = this.demoBoard.sendMacro("readCommonStat1", cmd, cs);
    this.logErrorResult(comStat1,
        "readStatusRegisters(): Failed to create macro");
    logger.info("Common status 1: " + comStat1);
    msg = msg + comStat1.trim();

    // Read COMMON stat word 2
    cmd = Integer.toHexString(0x15);
    String comStat2 = this.demoBoard.sendMacro("readCommonStat2", cmd, cs);
    this.logErrorResult(comStat2,
        "readStatusRegisters(): Failed to create macro");
    logger.info("Common status 2: " + comStat2);
    msg = msg + comStat2.trim();

    // Flush mode reads only the six status words and skips temperature, combo id and IC id.
    if (flush == false) {
      // Read temperature
      cmd = Integer.toHexString(0x07);
      String temp = this.demoBoard.sendMacro("readTemp", cmd, cs);
      this.logErrorResult(temp, "readStatusRegisters(): Failed to create macro");
      logger.info("Temperature: " + temp);
      msg = msg + temp.trim();

      // Read combo ID
      cmd = Integer.toHexString(0x1B);
      String cid = this.demoBoard.sendMacro("readComboId", cmd, cs);
      this.logErrorResult(cid, "readStatusRegisters(): Failed to create macro");
      logger.info("C_ID: " + cid);
      msg = msg + cid.trim();

      // Read IC ID
      cmd = Integer.toHexString(0x1C);
      String icid = this.demoBoard.sendMacro("readICId", cmd, cs);
      this.logErrorResult(icid, "readStatusRegisters(): Failed to create macro");
      logger.info("IC ID: " + icid);
      msg = msg + icid.trim();
    }

    // All macros are removed at the end, so none are left after the call.
    String deleteResult = this.demoBoard.deleteMacros();
    this.logErrorResult(deleteResult,
        "readStatusRegisters(): Failed to delete macros");

    return msg;
  }
}
