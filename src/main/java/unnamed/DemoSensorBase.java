/*
 * Adapts the generic demo system to one accelerometer sensor by driving a demo board through
 * register read and write macros. initialize powers the sensor up, reads its revision, identity
 * and serial numbers, and picks the product model. setOperationMode then writes the mode and angle
 * registers, and processMeasurement turns each incoming reading into per-channel averages with
 * optional offset nulling. The sensor object stored by setSensorDevice or attachSensorDevice must
 * be set before any method that touches the device or board. Several settings come from demo
 * properties that index the static tables, so those property values must stay within the tables'
 * bounds.
 */
package unnamed;

import java.io.IOException;

public abstract class DemoSensorBase extends DemoBaseSystem {
   /**
    * Decimation rates, indexed by the demo.asic.dec.rate property in getBandwidthOptions.
    */
   private static String             DEC_RATES[]         = {"32", "64", "128", "256"};
   /**
    * Sampling frequencies in text form, indexed by demo.asic.sampling.freq; getBandwidthOptions
    * multiplies the parsed value by 1000.
    */
   private static String             SAMPLING_FREQS[]    = {"62.5", "125", "250", "500"};
   private static String             SETTLING_TIMES[]    = {"6", "3", "1.5", "N/A"};
   /**
    * Rebuilt with eleven slots on every getBandwidthOptions call.
    */
   private String                    bandwidthOptions[]  = null;

   // Bandwidth factors: first eight listed as 1st order, the rest as 2nd order; zero entries are skipped
   private static double             filterCoefficients[] = {
      0.102, 0.045, 0.021, 0.010, 0.005, 0.000, 0.000, 0.000,
              0.0670, 0.0290, 0.0140, 0.0070, 0.0030, 0.0000, 0.0000, 1.0000 };

   private static String             angleFormulas[]     = {
      "asin(x_in/1g)", "atan2(x_in/y_in)", "atan2(x_in/sqrt(y_in^2 + z_in^2))" };

   private SensorDataFormat          device;
   private boolean                   stoEnabled;
   private boolean                   angleModeAllowed;

   public DemoSensorBase(DemoCallbacks callbacks, boolean tempEnabled, boolean angEnabled, boolean stoEnabled) throws IOException {
      super(callbacks, tempEnabled);
      this.angleModeAllowed = angEnabled;
      this.stoEnabled = stoEnabled;
   }

   @Override
   public final void setSensorDevice(ProbeBase sensor) {
      // The cast throws ClassCastException for a sensor that is not a SensorDataFormat; unlike
      // attachSensorDevice, this does not touch the board.
      this.device = (SensorDataFormat)sensor;
   }

   public static String [] getAngleFormulas() {
      return angleFormulas;
   }

   @Override
   protected final String formatHeaderLine(boolean raw, String decRate) {
      String EOL = System.getProperty("line.separator");
      StringBuilder buff = new StringBuilder();

      writeFileHeader(buff);
      buff.append("% ").append(EOL);
      writeUnitInfo(raw, buff);
      buff.append("% ").append(EOL);
      // The user mode register value indexes the array from getUserModes, so it must lie within
      // that array's bounds.
      buff.append("% Mode: ").append(getUserModes()[Integer.valueOf(getDemoProperty("demo.user.mode"))]).append(EOL);
      buff.append("% Decimate saved output data by: ").append(decRate).append(EOL);
      buff.append("% ").append(EOL);
      if (raw) {
         buff.append("% Streaming raw data (HEX) received from the SPI bus.").append(EOL);
         buff.append("% See specification for SPI frame format.").append(EOL);
      }
      else {
         buff.append("% Accelerometer average sample count: ").append(channelCount).append(EOL);
         // Matches processMeasurement, which subtracts the stored channel offsets whenever
         // rawOutput is set.
         if (rawOutput) buff.append("% NOTE: Offset nulled values!").append(EOL);
      }
      buff.append("% ----------------------------------------------").append(EOL);
      buff.append(device.formatHeader(raw, accResultant));
      return buff.toString();
   }

   public static String [] getDecimationRates() {
      return DEC_RATES;
   }

   @Override
   public final String [] getMeasurementModes() {
      return device.getHeaders();
   }

   /**
    * Derives a base frequency as sampling frequency × 1000 / (sample rate divisor × decimation
    * rate), then scales it by each nonzero filter coefficient. Entries 0 to 14 hold exactly ten
    * nonzero factors, which fill slots 0 to 9, and slot 10 is always "OFF". For example, 62.5, a
    * divisor of 1 and 32 give 62500 / 32 = 1953.125 Hz, so the first option is 0.102 × 1953.125 ≈
    * 199.219 Hz, first order.
    */
   public final String [] getBandwidthOptions() {
      int dSel;
      int prol;
      double bw;
      double fSamp;
      double decRate;
      double fBase;

      bandwidthOptions = new String [11];
      fSamp = Double.parseDouble(SAMPLING_FREQS[Integer.parseInt(getDemoProperty("demo.asic.sampling.freq"))]);
      decRate = Double.parseDouble(DEC_RATES[Integer.parseInt(getDemoProperty("demo.asic.dec.rate"))]);
      // A sample rate index of 3 becomes a divisor of 4; other indexes are used as they are.
      if((dSel = device.getSampleRateIndex()) == 3) dSel = 4;
      fBase = (fSamp*1000.0)/(((double)dSel)*decRate);
      prol = 0;
      // Stops at index 14, so the last coefficient (1.0) never yields an option.
      for (int i = 0; i <= 14; i++) {
         bw = filterCoefficients[i]*fBase;
         if (bw != 0.0) {
            bandwidthOptions[prol++] = ChecksumUtil.formatDecimal("0.000", bw) + " Hz (BW " + (i < 8 ? "1.st" : "2.nd") + " ord)";
         }
      }
      bandwidthOptions[10] = "OFF";
      return bandwidthOptions;
   }

   public abstract String [] getUserModes();

   public abstract int [] getUserModeValues();

   public abstract double getScaleFactor(int mode);

   public static String [] getSettlingTimes() {
      return SETTLING_TIMES;
   }

   public static String [] getSamplingFreqs() {
      return SAMPLING_FREQS;
   }

   @Override
   protected final void writeUnitInfo(boolean raw, StringBuilder buff) {
      String EOL = System.getProperty("line.separator");
      if (!raw) {
         if (stoEnabled) {
            buff.append("% Output unit: g (STO [LSB])").append(EOL);
         }
         else {
            buff.append("% Output unit: g").append(EOL);
         }
         if (readTemperature) {
            buff.append("% Temperature unit: ").append(SensorDataFormat.getUnitName()).append(EOL);
         }
      }
   }

   @Override
   public final void attachSensorDevice(ProbeBase sensor) {
      // Unlike setSensorDevice, also hands the sensor to the board and initializes the board.
      this.device = (SensorDataFormat)sensor;
      demoBoard.setSensor(device);
      demoBoard.initialize("2500K", false, true);
   }

   @Override
   public final void initialize() {
      String hexData;

      // Power is switched off, then back on after a 100 ms pause, and a further 10 ms pause
      // follows before the first register read.
      logErrorResult(hexData = demoBoard.clearOutputs(), "initializeSensor(): Failed to power OFF");
      sleepMs(100);
      logErrorResult(hexData = demoBoard.setDefaultVoltage(1, 3300), "initializeSensor(): Failed to power ON");
      sleepMs(10);

      // Read sensor revision
      hexData = readRegister("Bank 0", "0F");
      logger.info("REV: " + hexData);
      // The revision is stored in decimal, so "000A" becomes "10".
      device.setRevision(String.valueOf(Integer.parseInt(hexData, 16)));
      logErrorResult(hexData, "initializeSensor(): Failed to create macro");

      // Read sensor identification
      hexData = readRegister("Bank 0", "10");
      logger.info("WHOAMI: " + hexData);
      logErrorResult(hexData, "initializeSensor(): Failed to create macro");

      // Detect product type
      if (autoDetect) {
         try {
            int uid = Integer.parseInt(hexData, 16);
            uid &= 0xFF;
            String product = device.findProductCode(uid, null, demoPath);
            device.setModel(product);
            if (product == null) {
               ui.showWarningKey("system.warning.autodetect.failed", "");
            }
         }
         catch(Exception e) {
            logger.severe(e.getMessage());
            ui.showWarningKey("system.warning.autodetect.failed", "");
         }
      }
      else {
         device.setModel( demoConfig.sensorType );
      }
      logger.info("Sensor type: " + device.getModel());


      hexData = readRegister("Bank 0", "06");
      logger.info("STATUS: " + hexData);
      logErrorResult(hexData, "initializeSensor(): Failed to create macro");

      // Read serial number
      logErrorResult(hexData = selectBank(1), "readSerialNumber(): Failed to select bank");
      logErrorResult(hexData = demoBoard.deleteMacros(), "readSerialNumber(): Failed to delete macros");
      logErrorResult(hexData = readRegister("Bank 1", "19"), "readSerialNumber(): Failed to create macro");
      String hexSerial = hexData.trim();
      logErrorResult(hexData = readRegister("Bank 1", "1A"), "readSerialNumber(): Failed to create macro");
      // Register 1A holds the high part and 19 the low part. Their hex strings are joined and
      // parsed as a long, then written in decimal followed by a fixed suffix.
      hexSerial = hexData.trim() + hexSerial;
      String serialNo = String.valueOf(Long.parseLong(hexSerial, 16)) + "B33";
      logger.info("Sensor serial number: " + serialNo);
      device.setSerial(serialNo);

      // Read ASIC serial number
      logErrorResult(hexData = selectBank(1), "readASICSerialNumber(): Failed to select bank");
      logErrorResult(hexData = demoBoard.deleteMacros(), "readASICSerialNumber(): Failed to delete macros");
      logErrorResult(hexData = readRegister("Bank 1", Integer.toHexString(27)),"readASICSerialNumber(): Failed to read register");
      String reg1 = hexData.trim();
      logErrorResult(hexData = readRegister("Bank 1", Integer.toHexString(28)),"readASICSerialNumber(): Failed to read register");
      String reg2 = hexData.trim();
      logErrorResult(hexData = readRegister("Bank 1", Integer.toHexString(29)),"readASICSerialNumber(): Failed to read register");
      String reg3 = hexData.trim();
      logErrorResult(hexData = readRegister("Bank 1", Integer.toHexString(30)),"readASICSerialNumber(): Failed to read register");
      // Normalized to two uppercase hex digits, so "a" becomes "0A".
      String reg4 = String.format("%02X", Integer.parseInt(hexData.trim(), 16));

      int r1 = Integer.parseInt(reg2, 16);
      int r2 = Integer.parseInt(reg3, 16);
      logger.info("1: " + reg1);
      logger.info("2: " + reg2);
      logger.info("3: " + reg3);

      // Bits 7 to 9 of register 29 give the device type letter: 4 gives "M", and any other value
      // gives "?".
      int devType = (r2 >> 7)&0x07;
      String letter = "?";
      switch(devType) {
         case 4: letter = "M"; break;
      }

      // For example, register 29 = 0x0201 and register 28 = 0x0043 give type 4 ("M"), num1 = (1 <<
      // 11) + 2 = "02050" and num2 = 3 = "03". With register 30 = 0x0A, the result is
      // "M02050-03-0A". The ASIC serial is only logged.
      String num1 = String.format("%05d", (((((r2&0x7F)<<11) + ((r1>>5)&0x07FF))) ));
      String num2 = String.format("%02d", ((r1&0x1F)));
      String asic = letter + num1 + "-" + num2 + "-" + reg4;
      logger.info("ASIC serial number: " + asic);
      // Runs last, after the model and serial have been set on the device.
      device.loadConfig(demoPath);
   }

   @Override
   public final String openLocks() {
      String response;
      Command status[];
      Command unlock1[];
      Command unlock2[];
      Command unlock3[];
      Command macros[];
      ScriptCommand delay;
      int pos;

      logErrorResult(response = selectBank(0), "openLocks(): Failed to select bank");
      logErrorResult(response = demoBoard.deleteMacros(), "openLocks(): Failed to delete macros");
      status = device.buildStatusRead(0);
      delay = new ScriptCommand(0,20);
      unlock1 = device.buildWriteRegisterMacros("0E", "0002", null);
      unlock2 = device.buildWriteRegisterMacros("0E", "0004", null);
      unlock3 = device.buildWriteRegisterMacros("0E", "0006", null);
      // Each block of commands is followed by the same delay command
      macros = new Command[status.length + unlock1.length + unlock2.length + unlock3.length + 4];
      pos = 0;
      for (int i = 0; i < status.length; i++) {
         macros[pos++] = status[i];
      }
      macros[pos++] = delay;
      for (int i = 0; i < unlock1.length; i++) {
         macros[pos++] = unlock1[i];
      }
      macros[pos++] = delay;
      for (int i = 0; i < unlock2.length; i++) {
         macros[pos++] = unlock2[i];
      }
      macros[pos++] = delay;
      for (int i = 0; i < unlock3.length; i++) {
         macros[pos++] = unlock3[i];
      }
      macros[pos] = delay;
      logErrorResult(response = demoBoard.createMacro("open_locks", macros), "openLocks(): Failed to create macros");
      logErrorResult(response = demoBoard.executeMacros(), "openLocks(): Failed to execute macros");
      return response;
   }

   @Override
   public final SensorReading processMeasurement(SensorReading result) {
      double val;
      double target = 0.0;
      double angles[] = new double [3];
      boolean angCalc;

      for (int i = 0; i < 7; i++) {
         if (i == 0 && result.accelX != null) {
            val = result.accelX;
         }
         else if (i == 1 && result.accelY != null) {
            val = result.accelY;
         }
         else if (i == 2 && result.accelZ != null) {
            val = result.accelZ;
         }
         else if (i == 3 && result.accelYMin != null) {
            val = result.accelYMin;
            // target stays 0.0 when accelYMin is null, and that zero becomes channel 3's captured
            // offset.
            target = val;
         }
         else if (i == 4 && result.angleX != null) {
            val = result.angleX;
            angles[0] = val;
         }
         else if (i == 5 && result.angleY != null) {
            val = result.angleY;
            angles[1] = val;
         }
         else if (i == 6 && result.angleXMax != null) {
            val = result.angleXMax;
            angles[2] = val;
         }
         else
         {
            continue;
         }
         if (rawOutput) val = val - channelOffsets[i]; // Remove stored offset
         pushSample(val, i, startIndex, channelCount);
         if (stdevEnabled) updateStdev(val, i, extraOutput);
      }
      // Extra channel
      if (result.accelTemperature != null) {
         pushSample(result.accelTemperature, 9, sampleIndex, dataRate);
         // Temperature uses its own index and length (sampleIndex over dataRate), separate from
         // the acceleration channels.
         result.accelTemperature = channelAverages[9];
      }

      angCalc = device.angleMode;
      // Offsets are captured after this sample has been pushed, so they only apply from the next
      // call. Angle offsets are captured only in angle mode.
      if (rawOutputPending) {
         // Capture offsets from the current values
         if (result.accelXUnfiltered != null) {
            channelOffsets[0] = result.accelXUnfiltered;
         }
         if (result.accelYUnfiltered != null) {
            channelOffsets[1] = result.accelYUnfiltered;
         }
         if (result.accelZUnfiltered != null) {
            channelOffsets[2] = result.accelZUnfiltered;
         }
         channelOffsets[3] = target;
         if (angCalc) {
            channelOffsets[4] = angles[0];
            channelOffsets[5] = angles[1];
            channelOffsets[6] = angles[2];
         }
         rawOutputPending = false;
      }
      // These fields are set from the averages even when the incoming value was null.
      result.accelX = channelAverages[0];
      result.accelY = channelAverages[1];
      result.accelZ = channelAverages[2];
      result.accelYMin = channelAverages[3];
      if (angCalc) {
         result.angleX = channelAverages[4];
         result.angleY = channelAverages[5];
         result.angleXMax = channelAverages[6];
      }
      if (stdevEnabled) {
         result.accelXOffset = channelValues[0];
         result.accelYOffset = channelValues[1];
         result.accelZOffset = channelValues[2];
         result.accelYMax = channelValues[3];
         if (angCalc) {
            result.angleXMin = channelValues[4];
            result.resultant = channelValues[5];
            result.angleYMin = channelValues[6];
         }
      }
      if (accResultant) {
         // For example, averages of 0.6, 0 and 0.8 give a resultant of 1.0.
         result.resultantAccel = Math.sqrt(Math.pow(channelAverages[0], 2) + Math.pow(channelAverages[1], 2) + Math.pow(channelAverages[2], 2));
      }
      // Advance the buffer indices
      startIndex++;
      // Each index wraps to zero at its own length, making the buffers circular.
      if (startIndex >= channelCount) {
         startIndex = 0;
      }
      writeIndex++;
      if (writeIndex >= windowSize) {
         writeIndex = 0;
      }
      sampleIndex++;
      if (sampleIndex >= dataRate) {
         sampleIndex = 0;
      }

      return result;
   }

   @Override
   public final String readRegister(String bank, String data) {
      // The four characters at offsets 15 to 18 of the board's reply are taken as the register
      // value. A shorter reply throws StringIndexOutOfBoundsException.
      String response = demoBoard.sendMacro("readReg", data, null);
      device.clearReadState();
      return response.substring(15, 19);
   }

   @Override
   public final String [] getOperationModes() {
      // Always throws, so callers must not rely on this system for operation mode names.
      throw new IllegalArgumentException("Not supported for this demo system");
   }

   @Override
   public final String readStatusRegisters(boolean header) {
      String hexData;
      String status;

      selectBank(0);
      logErrorResult(hexData = demoBoard.deleteMacros(), "readStatusRegisters(): Failed to delete macros");
      logErrorResult(hexData = readRegister("Bank 0", "07"), "readStatusRegisters(): Failed to create macro");
      logger.info("ERR_FLAG1: " + hexData);
      status = hexData.trim();
      logErrorResult(hexData = readRegister("Bank 0", "08"), "readStatusRegisters(): Failed to create macro");
      logger.info("ERR_FLAG2: " + hexData);
      status = status + hexData.trim();
      logErrorResult(hexData = readRegister("Bank 0", "06"), "readStatusRegisters(): Failed to create macro");
      logger.info("ERR_STATUS: " + hexData);
      status = status + hexData.trim();
      logErrorResult(hexData = demoBoard.deleteMacros(), "readStatusRegisters(): Failed to delete macros");

      return status;
   }

   /**
    * Clears the stored macros, then builds and runs a status read for the given bank. It returns
    * the execute response.
    */
   private String selectBank(int bank) {
      String hexData;

      logErrorResult(hexData = demoBoard.deleteMacros(), "selectBank(): Failed to delete macros");
      logErrorResult(hexData = demoBoard.createMacro("bank_sel", device.buildStatusRead(bank)), "selectBank(): Failed to create macros");
      logErrorResult(hexData = demoBoard.executeMacros(), "selectBank(): Failed to execute macros");
      return hexData;
   }

   @Override
   public final void onBoardSelected(EvaluationBoard board) {
      demoBoard = board;
   }

   @Override
   public final void setOperationMode(String mode) {
      String imStr;
      int modes[];
      int mode2;

      logger.info("Setting operation mode: " + mode);
      // Set the current mode label
      device.setLabel(mode);
      // Look up the register setting for the selected mode
      modes = getUserModeValues();
      mode2 = 0;
      try {
         mode2 = Integer.valueOf(getDemoProperty("demo.user.mode"));
      }
      catch (NumberFormatException o) {
      }
      // A missing or non-numeric property leaves 0, and the value is clamped to the table. With
      // four modes, "7" becomes 3.
      if (mode2 < 0) {
         mode2 = 0;
      }
      else if (mode2 >= modes.length) {
         mode2 = modes.length - 1;
      }
      // Update scale factor
      device.setScale(getScaleFactor(mode2));
      selectBank(0);
      imStr = readRegister("Bank 0", "0D");
      // Keeps the upper bits of register 0D and replaces the low three bits with the mode value.
      // For example, 0x1234 with mode value 2 gives "1232".
      imStr = Integer.toHexString((Integer.parseInt(imStr, 16)&0xFFF8) | modes[mode2]).toUpperCase();
      writeRegister(null, "0D", imStr);
      // Reads the register at 0x19 plus the mode value; with mode value 2 this is "1b".
      imStr = Integer.toHexString(Integer.valueOf("19", 16).intValue() + modes[mode2]);
      Integer.parseInt(imStr = readRegister("Bank 0", imStr), 16);
      // Set angle mode
      if (angleModeAllowed) {
         device.angleMode = true;
         mode2 = 0x1F;
         // Angle mode writes 1F to register 0C; without it, register 0C is not written.
         writeRegister(null, "0C", Integer.toHexString(mode2).toUpperCase());
      }
      else {
         device.angleMode = false;
      }
      // Store data mode and units
      device.storeFlag = stoEnabled;
      // Read status registers
      readStatusRegisters(true);
      started = true;
   }

   @Override
   public final long[] transferSpiFrame(boolean write, String address, String data) {
      String spiCS = "CS1";
      long[] result = new long[4];
      String hexData;
      String [] hr;

      if (write) {
         // Values are parsed from character 2 onward, so the "0x" prefix must be present.
         if (!data.startsWith("0x")) {
            data = "0x" + data;
         }
         if ((hexData = demoBoard.createAndRunMacro("raw_write", new Command[]{
            new ScriptCommand(32, data, 0, "0xFFFFFFFF", spiCS),
            new ProtocolCommand("HEX", 0, 32)})) != null) {
            hr = hexData.split(",");
            result[0] = Long.valueOf(data.substring(2), 16);
            result[1] = Long.valueOf(hr[0].substring(2), 16);
            result[2] = 0;
            result[3] = 0;
         }
      }
      else {
         if ((hexData = demoBoard.sendMacro("readReg", address, spiCS)) != null) {
            hr = hexData.split(",");
            result[0] = Long.valueOf(device.hexCommand.substring(2, 10), 16);
            result[1] = Long.valueOf(hr[0].substring(2, 10), 16);
            result[2] = Long.valueOf(device.hexCommand.substring(2, 10), 16);
            result[3] = Long.valueOf(hr[1].substring(2, 10), 16);
         }
      }
      return result;
   }

   @Override
   public final String writeRegister(String bank, String address, String data) {
      // The bank argument is not passed to the board; callers select the bank beforehand.
      return demoBoard.sendMacroWithArgs("writeReg", address, data, null);
   }
}
