/*
 * Drives a gyroscope sensor through a demo board by sending named macros that read and write
 * four-hex-digit registers, and turns the replies into sensor identity, status strings and
 * averaged samples. A sensor object must be attached first, because nearly every method reads it.
 * initialize() then resets the board, sets the output filter, reads the model code, mode, revision
 * and serial, and loads the sensor's configuration. Register access switches banks through
 * register 08 and unlocks through register 17. The closing flag, set by setOperationMode, makes
 * setupCompensation run at most once per entry into compensation mode.
 */
package unnamed;

import java.io.IOException;

public final class DemoAsicSystem
    extends DemoBaseSystem
{

  /**
   * Set by setSensorDevice or attachSensorDevice; every other method except the constructor
   * dereferences it, so one of those must run first.
   */
  private TemperatureSensor device;

  public DemoAsicSystem(DemoCallbacks callbacks, boolean autoDetectSensor) throws IOException {
      super(callbacks, autoDetectSensor);
  }

  @Override
  public final void setSensorDevice(ProbeBase deviceArg) {
      this.device = (TemperatureSensor) deviceArg;
  }


  @Override
  public final String[] getMeasurementModes() {
      // Offers the compensation mode only when the sensor reports external compensation support.
      if (!this.device.hasExternalCompensation()) {
          return new String[] {"Normal output data"};
      }
      return new String[] {"Normal output data", "External compensation enabled"};
  }


  @Override
  public final void attachSensorDevice(ProbeBase deviceArg) {
      // Unlike setSensorDevice, this also hands the sensor to the board and initializes the board.
      this.device = (TemperatureSensor) deviceArg;
      this.demoBoard.setSensor(this.device);
      this.demoBoard.initialize("250K", false, true);
  }

  @Override
  public final void initialize()  {
      // The reset is issued twice before the pause and the first register access.
      this.demoBoard.resetDevice();
      this.demoBoard.resetDevice();
      sleepMs(20);
      this.logger.info("Setting summary register");
      setComboSummaryRegister();
      sleepMs(730);
      // These reads only go through logErrorResult inside readRegister; their values are
      // discarded.
      readRegister("setFilt", "09");
      readRegister("setFilt", "0A");
      readRegister("setFilt", "0F");
      readRegister("setFilt", "1B");
      readRegister("setFilt", "1F");
      String someNumber = readRegister("readComboId", "1D");
      this.logger.info("ComboID: " + someNumber);
      logErrorResult(someNumber, "initializeSensor(): Failed to create macro");
      if (this.autoDetect) {
          try {
              // The model code comes from the combo ID: digit 1 followed by "00", shifted right by
              // 3, then ORed with digits 2–3 (the shift binds tighter than the OR). For "0A45":
              // 0xA00 is 2560, shifted gives 320, 0x45 is 69, and 320|69 is 325.
              String strHi = someNumber.substring(1, 2) + "00";
              String strLow = someNumber.substring(2, 4);
              int combo = Integer.parseInt(strHi, 16) >> 3 | Integer.parseInt(strLow, 16);
              String str = device.findProductCode(combo, null, this.demoPath);
              this.device.setModel(str);
              // setModel has already received null here; the warning is the only extra handling.
              if (str == null) {
                  ui.showWarningKey("system.warning.autodetect.failed", "");
              }
          } catch (Exception e) {
              this.logger.severe(e.getMessage());
              ui.showWarningKey("system.warning.autodetect.failed", "");
          }
      }
      else {
          this.device.setModel(this.demoConfig.sensorType);
      }
      this.logger.info("Sensor type: " + this.device.getModel());

      String someNumberMode = readRegister("readMode", "17");
      this.logger.info("Mode: " + someNumberMode);
      logErrorResult(someNumberMode, "initializeSensor(): Failed to create macro");
      int modo0017 = Integer.parseInt(someNumberMode, 16);
      // Bit 0x10 of register 17 is checked; when it is clear only a warning is shown and
      // initialization continues.
      int gyroOnly = modo0017 & 0x10;
      if (gyroOnly == 0) {
          ui.showWarningKey("Warning_not_gyro_only_selected", "");
      }

      String someNumberICID = readRegister("readICID", "1E");
      this.logger.info("IC identification: " + someNumberICID);
      try {
          int asicId = Integer.parseInt(someNumberICID, 16);
          // The revision is the low five bits of register 1E: "00A3" is 163, and 163 & 31 is 3,
          // stored as "0x3".
          int revision = asicId & 31;
          this.device.setRevision("0x" + Integer.toHexString(revision));

          this.logger.info("ASIC revision: " + this.device.getRevisionText());
      } catch (Exception e) {
          this.logger.severe(e.getMessage());
          this.device.setRevision("Error");
      }

      String serial = readSerialNumber5();

      this.logger.info("Sensor serial number: " + serial);
      this.device.setSerial(serial);

      // Runs last, after model, revision and serial are set on the sensor.
      this.device.loadConfig(this.demoPath);
  }

  @Override
  protected final String formatHeaderLine(boolean streamingVisible, String mode) {
      String NEWLINE = System.getProperty("line.separator");
      StringBuilder line = new StringBuilder();
      writeFileHeader(line);
      line.append("% " + NEWLINE);
      writeUnitInfo(streamingVisible, line);
      line.append("% " + NEWLINE);
      writeAcquisitionInfo(line, mode);

      // Output data filter frequency
      int selectionIndex = Integer.parseInt(getDemoProperty("demo.filter"));
      String[] freqs = getFilterFrequencies();
      String strFreq = freqs[selectionIndex];
      line.append("% Output filter selection: " + strFreq + " Hz" + NEWLINE);

      line.append("% " + NEWLINE);
      if (streamingVisible) {
          line.append("% Streaming raw data (HEX) received from the SPI bus." + NEWLINE);
          line.append("% Acceleration and temperature data values are in 2's complement format." + NEWLINE);
      }
      else {
          // outputIndex is also the length of the averaging window that processMeasurement wraps
          // endIndex against.
          line.append("% Gyroscope average sample count: " + this.outputIndex + NEWLINE);
          if (this.rawOutput) {
              line.append("% NOTE: Offset nulled values!" + NEWLINE);
          }
      }
      line.append("% ----------------------------------------------" + NEWLINE);
      line.append(this.device.formatHeader(streamingVisible, this.accResultant));
      return line.toString();
  }

  /**
   * Index order matches demo.filter; setComboSummaryRegister writes the index plus one.
   */
  public static String[] getFilterFrequencies() {
      return new String[] {"10", "60"};
  }


  @Override
  public final String openLocks() {
      logErrorResult(selectBank(0), "openLocks(): Failed to select bank");
      logErrorResult(this.demoBoard.deleteMacros(), "openLocks(): Failed to delete macros");
      // Three writes to register 17 with 0002, 0001 and 0004 are joined in that order into one
      // macro, so they run in sequence.
      Command[] c1 = this.device.buildWriteRegisterMacros("17", "0002", "");
      Command[] c2 = this.device.buildWriteRegisterMacros("17", "0001", "");
      Command[] c3 = this.device.buildWriteRegisterMacros("17", "0004", "");
      Command[] cmds = new Command[c1.length + c2.length + c3.length];
      int postition = 0;
      for (int i = 0; i < c1.length; i++) {
          cmds[(postition++)] = c1[i];
      }
      for (int i = 0; i < c2.length; i++) {
          cmds[(postition++)] = c2[i];
      }
      for (int i = 0; i < c3.length; i++) {
          cmds[(postition++)] = c3[i];
      }
      String ans = this.demoBoard.createMacro("open_locks", cmds);
      logErrorResult(ans, "selectBank(): Failed to create macros");
      ans = this.demoBoard.executeMacros();
      logErrorResult(ans, "selectBank(): Failed to execute macros");
      // The return value is the execute reply, not the create reply.
      return ans;
  }

  @Override
  public final SensorReading processMeasurement(SensorReading sample) {
      double temp;
      // Only the first non-null gyro axis is used, in X, Y, Z order; with none it falls back to 0.
      if (sample.gyroX != null) {
          temp = sample.gyroX.doubleValue();
      }
      else {
          if (sample.gyroY != null) {
              temp = sample.gyroY.doubleValue();
          }
          else {
              if (sample.gyroZ != null) {
                  temp = sample.gyroZ.doubleValue();
              }
              else {
                  temp = 0.0D;
              }
          }
      }
      if (this.rawOutput) {
          // channelOffsets[0] is captured further down when rawOutputPending is set, so
          // subtraction starts with the following sample.
          temp = temp - this.channelOffsets[0];
      }
      pushSample(temp, 0, this.endIndex, this.outputIndex);
      if (this.stdevEnabled)
          updateStdev(temp, 0, this.extraOutput);
      // Channel 8 averages the packet count over the dataRate window, and its average becomes the
      // sensor's Y value.
      pushSample(sample.packetCount.intValue(), 8, this.sampleIndex, this.dataRate);

      this.device.setYValues(new double[] {this.channelAverages[8]});
      if (sample.gyroTemperature != null) {
          pushSample(sample.gyroTemperature.doubleValue(), 9, this.sampleIndex, this.dataRate);
          // The temperature is replaced in the sample by its running average from channel 9.
          sample.gyroTemperature = Double.valueOf(this.channelAverages[9]);
      }
      if (this.rawOutputPending) {
          // The offset comes from the first non-null unfiltered axis; if all are null the old
          // offset stays and the flag still clears.
          if (sample.gyroXUnfiltered != null) {
              this.channelOffsets[0] = sample.gyroXUnfiltered.doubleValue();
          }
          else if (sample.gyroYUnfiltered != null) {
              this.channelOffsets[0] = sample.gyroYUnfiltered.doubleValue();
          }
          else if (sample.gyroZUnfiltered != null) {
              this.channelOffsets[0] = sample.gyroZUnfiltered.doubleValue();
          }
          this.rawOutputPending = false;
      }

      // Every enabled axis gets the same channel 0 average, since only one axis value is fed in
      // above.
      if (this.device.isGyroAxisEnabled(0)) {
          sample.gyroX = Double.valueOf(this.channelAverages[0]);
          if (this.stdevEnabled) {
              sample.gyroXOffset = Double.valueOf(this.channelValues[0]);
          }
      }
      if (this.device.isGyroAxisEnabled(1)) {
          sample.gyroY = Double.valueOf(this.channelAverages[0]);
          if (this.stdevEnabled) {
              sample.gyroYOffset = Double.valueOf(this.channelValues[0]);
          }
      }
      if (this.device.isGyroAxisEnabled(2)) {
          sample.gyroZ = Double.valueOf(this.channelAverages[0]);
          if (this.stdevEnabled) {
              sample.gyroZOffset = Double.valueOf(this.channelValues[0]);
          }
      }

      // Each index wraps to 0 at its own limit: endIndex at outputIndex, writeIndex at windowSize,
      // sampleIndex at dataRate.
      this.endIndex += 1;
      if (this.endIndex >= this.outputIndex) {
          this.endIndex = 0;
      }
      this.writeIndex += 1;
      if (this.writeIndex >= this.windowSize) {
          this.writeIndex = 0;
      }
      this.sampleIndex += 1;
      if (this.sampleIndex >= this.dataRate) {
          this.sampleIndex = 0;
      }
      return sample;
  }

  private void setupCompensation() {
      // setOperationMode sets closing only after this call, so it runs on the first switch to
      // compensation and is skipped while that mode stays active.
      if (this.closing) {
          return;
      }
      double[][] calibration = new double[1][9];
      // Unlocking and bank 4 must come first; the method returns to bank 0 at the end.
      openLocks();
      selectBank(4);

      String v0009 = readRegister("", "09");
      int valRx = Integer.parseInt(v0009, 16);
      // Register 09 is split into its low nine bits and bits 9–14. For 0x8A05 (35333) the low part
      // is 5 and 35333 >> 9 is 69, and 69 & 0x3F gives 5.
      valRx &= 511;
      int valTx = Integer.parseInt(v0009, 16);
      valTx = valTx >> 9 & 0x3F;
      calibration[0][0] = ChecksumUtil.parseHexUnwrap(Integer.toHexString(valRx), 255);
      calibration[0][1] = ChecksumUtil.parseHexUnwrap(Integer.toHexString(valTx), 31);

      String v000A = readRegister("", "0A");
      int val = Integer.parseInt(v000A, 16);
      // Only the low four bits of register 0A are recorded.
      valRx = val & 0xF;
      calibration[0][2] = ChecksumUtil.parseHexUnwrap(Integer.toHexString(valRx), 7);

      writeRegister("", "09", "0");

      // 65520 is 0xFFF0: the low four bits just recorded are cleared before the value is written
      // back to 0A.
      val &= 65520;

      String hexValue = Integer.toHexString(val);

      writeRegister("", "0A", hexValue);

      this.device.setXValues(calibration);
      selectBank(0);
  }

  @Override
  public final String readRegister(String text, String text2) {
      // text only labels the log message; text2 is the register address sent to the board.
      String result = this.demoBoard.sendMacro("readReg", text2, "");

      logErrorResult(result, "readRegister(): Failed to create macro to read register " + text2 + " in " + text);

      // The register value is the four characters at offsets 15–18 of the reply; a shorter reply
      // throws StringIndexOutOfBoundsException.
      String data = result.substring(15, 19);
      return data;
  }

  @Override
  public final String[] getOperationModes() {
      throw new IllegalArgumentException("Not supported for this demo system");
  }

  @Override
  public final String readStatusRegisters(boolean streamingVisible) {
      logErrorResult(this.demoBoard.deleteMacros(), "readStatusRegisters(): Failed to delete macros");
      String ans = readRegister("readStatSum", "1F");
      logErrorResult(ans, "readStatusRegisters(): Failed to create macro");
      this.logger.info("Status summary: " + ans);

      // The result concatenates the trimmed values in read order: 1F, 09, 0A, 0F, 1B, then 07, 1D,
      // 1E only when not streaming.
      ans = ans.trim();
      String s = ans;
      ans = readRegister("readRateStat1", "09");
      logErrorResult(ans, "readStatusRegisters(): Failed to create macro");
      this.logger.info("RATE status 1: " + ans);
      s = s + ans.trim();
      ans = readRegister("readRateStat2", "0A");
      logErrorResult(ans, "readStatusRegisters(): Failed to create macro");
      this.logger.info("RATE status 2: " + ans);
      s = s + ans.trim();
      ans = readRegister("readAccStat1", "0F");
      logErrorResult(ans, "readStatusRegisters(): Failed to create macro");
      this.logger.info("ACC status 1: " + ans);
      s = s + ans.trim();
      ans = readRegister("readCommonStat", "1B");
      logErrorResult(ans, "readStatusRegisters(): Failed to create macro");
      this.logger.info("Common status: " + ans);
      s = s + ans.trim();
      if (!streamingVisible) {
          ans = readRegister("readTemp", "07");
          logErrorResult(ans, "readStatusRegisters(): Failed to create macro");
          this.logger.info("Temperature: " + ans);
          s = s + ans.trim();
          ans = readRegister("readComboId", "1D");
          logErrorResult(ans, "readStatusRegisters(): Failed to create macro");
          this.logger.info("Combo ID: " + ans);
          s = s + ans.trim();
          ans = readRegister("readICId", "1E");
          logErrorResult(ans, "readStatusRegisters(): Failed to create macro");
          this.logger.info("IC ID: " + ans);
          s = s + ans.trim();
      }

      logErrorResult(this.demoBoard.deleteMacros(), "readStatusRegisters(): Failed to delete macros");
      return s;
  }

  private String readSerialNumber5() {
      logErrorResult(this.demoBoard.deleteMacros(), "readSerialNumber(): Failed to delete macros");
      String ID1 = readRegister("read_T_ID0", "18");
      logErrorResult(ID1, "readSerialNumber(): Failed to create macro");
      this.logger.info("T_ID0: " + ID1);
      String a = ID1;
      logErrorResult(this.demoBoard.deleteMacros(), "readSerialNumber(): Failed to delete macros");
      ID1 = readRegister("read_T_ID1", "19");
      logErrorResult(ID1, "readSerialNumber(): Failed to create macro");
      this.logger.info("T_ID1: " + ID1);
      String b = ID1;
      logErrorResult(this.demoBoard.deleteMacros(), "readSerialNumber(): Failed to delete macros");
      String ser = "Failed to read serial number";
      // Register 19 forms the high half and 18 the low half. For b "05F5" and a "E100", 0x05F5E100
      // is 100000000, nine digits, padded to "0100000000".
      if ((b.length() >= 4) && (a.length() >= 4)) {
          ID1 = b + a;
          try {
              long tid = Long.parseLong(ID1, 16);
              ID1 = String.valueOf(tid);
              if (ID1.length() == 8) {
                  ID1 = "00" + ID1;
              }
              else {
                  if (ID1.length() == 9) {
                      ID1 = "0" + ID1;
                  }
              }
          } catch (NumberFormatException e) {
              this.logger.severe(e.getMessage());
          }
          ID1 = ID1 + this.demoProperties.getProperty("demo.ser.id");
          ser = ID1;
      }
      else {
          this.logger.severe(ser);
      }
      return ser;
  }

  private String selectBank(int bank) {
      logErrorResult(this.demoBoard.deleteMacros(), "selectBank(): Failed to delete macros");
      // The bank number is written to register 08 as a decimal string, after clearing earlier
      // macros.
      String ans = this.demoBoard.createMacro("bank_sel", this.device.buildWriteRegisterMacros("08", String.valueOf(bank), ""));
      logErrorResult(ans, "selectBank(): Failed to create macros");
      ans = this.demoBoard.executeMacros();
      logErrorResult(ans, "selectBank(): Failed to execute macros");
      return ans;
  }

  public final boolean setComboSummaryRegister() {
      boolean result = true;
      String comboSummary = null;
      if (!this.multiChannel) {
          // The fourth macro argument is "CS" only for single-channel use; otherwise null is
          // passed.
          comboSummary = "CS";
      }
      logErrorResult(this.demoBoard.deleteMacros(), "setComboSummaryRegister(): Failed to delete macros");
      String secondArg = Integer.toHexString(31);
      String strFirstArg;
      int firstArg;
      // The written selection is demo.filter plus one: "0" sends "1000" and "1" sends "2000".
      String strSecondArg = String.valueOf(firstArg = Integer.parseInt(strFirstArg = demoProperties.getProperty("demo.filter") ) + 1);
      String ans = this.demoBoard.sendMacroWithArgs("setFilt", secondArg, strSecondArg + "000", comboSummary);
      logErrorResult(ans, "setComboSummaryRegister(): Failed to create macro");
      sleepMs(5);
      ans = readRegister("setFilt", secondArg);

      // Reads back from register 1F; secondArg is "1f", the hex form of 31.
      int val = Integer.parseInt(ans.substring(0, 1), 16);

      // The filter selection is read back from the two low bits of the first digit
      String test = String.valueOf(val & 0x3);
      // Returns false on mismatch but does not retry or throw; initialize ignores the result.
      if (!test.equals(strSecondArg)) {
          result = false;
      }
      logErrorResult(this.demoBoard.deleteMacros(), "setComboSummaryRegister(): Failed to delete macros");
      return result;
  }

  @Override
  public final void onBoardSelected(EvaluationBoard board) {
  }


  @Override
  public final void setOperationMode(String value) {
      this.logger.info("Setting operation mode: " + value);

      // Leaving compensation for normal output re-runs initialize and clears closing so a later
      // compensation switch repeats setup.
      if (this.device.getLabel().equals("External compensation enabled") && value.equals("Normal output data")) {
          initialize();
          this.closing = false;
      }
      this.device.setLabel(value);

      // Integer.toHexString(23) is "17", the same register that openLocks writes.
      String hexCmd = Integer.toHexString(23);

      String arg0 = "0000";
      String arg1 = "Don't care";
      boolean locked = false;
      // A value matching neither label leaves started unchanged and unlocks the sensor.
      if (value.equals("Normal output data")) {
          this.started = true;
      }
      else if (value.equals("External compensation enabled")) {
          setupCompensation();
          this.closing = true;
          this.started = true;
          locked = true;
      }
      this.device.setLocked(locked);
      String ans = this.demoBoard.sendMacroWithArgs("setMode", hexCmd, arg0, arg1);
      if (ans != null)
          logErrorResult(ans, "setMeasurementMode(): Failed to set operating mode");
  }

  @Override
  public final String writeRegister(String text, String arg0, String arg1) {
      // text is ignored; arg0 is the register address and arg1 the hex value, as setupCompensation
      // calls it.
      return this.demoBoard.sendMacroWithArgs("writeReg", arg0, arg1, "");
  }

}
