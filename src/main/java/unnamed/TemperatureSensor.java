/*
 * Builds command macros that read and write device registers as 32-bit hex frames, decodes the
 * comma-separated hex packets they return into a SensorReading, and writes readings as delimited
 * text rows. Each frame is two address digits (register shifted left by two, 0x80 added for
 * writes), four data digits and two checksum digits from ChecksumUtil.hexChecksum. Inherited flags
 * steer each step: paused picks one 32-bit script per frame over two 16-bit halves, and started
 * adds a leading time field. The build methods set extended, which formatHeader and parse read
 * later, so a build must run first; setRevision sets rawLsbMode for parse.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.math.RoundingMode;
import java.util.Locale;

public final class TemperatureSensor extends AbstractImuSensor {
  /**
   * Set only by setRevision; when true, parse reports temperature as the raw count in LSB instead
   * of degrees.
   */
  private boolean rawLsbMode;
  /**
   * Last frame built in paused mode by the read or write builders; stays null until one of them
   * runs paused.
   */
  private String lastHexCommand = null;

  public TemperatureSensor(int outputDefaultChannel) {
    super("TR");
    this.model = null;
    // The inherited count holds the channel passed to every OutputCommand, not a sample count.
    count = outputDefaultChannel;
    // Run once so extended starts false and computeDataLength sees a default macro; the returned
    // array is discarded.
    buildMeasurementMacros(3, 0, false);
  }

  @Override
  public int getDeviceTypeCode() {
    return 1;
  }

  /**
   * Column order matches writeRecord: timestamp, rate, temperature only when extended, one
   * PIN(name) column per entry of typeCodes, then one column per setting title with spaces removed
   * or, unless simpleHeader, a single StatusOK column. With no pins or settings and extended
   * false, the line is % Timestamp, Rate and StatusOK joined by separator.
   */
  @Override
  public String formatHeader(boolean simpleHeader, boolean analogSettings) {
    String nl = System.getProperty("line.separator");
    String timeStamp = "% Timestamp";
    String rate = "Rate";
    String temperature = "";
    if (this.extended) {
      temperature = separator + "Temperature";
    }
    String dio = "";
    for (int pin : typeCodes) {
      String pinName = "PIN(" + PinCommand.getPinName(pin) + ")";
      dio += (separator + pinName);
    }
    String settingName;
    String settingString = "";
    if (hasSecondary) {
      for (int i = 0; i < entries.size(); i++) {
        Setting s = entries.get(i);
        settingName = s.title.trim().replaceAll(" ", "");
        settingString = settingString + separator + settingName;
      }
    } else if (!simpleHeader) {
      settingString = separator + "StatusOK";
    }
    return timeStamp + separator + rate + temperature + dio + settingString + nl;
  }

  /**
   * Sized for the started, unpaused case: one lead step, five steps for each of two registers, two
   * per pin and two closing steps, so 13 + 2n.
   */
  @Override
  public Command[] buildMeasurementMacros(int varInterval, int constPlusError, boolean interleaveData) {
    String cmd;
    String csc;
    int checksum;
    int register;
    Command[] macro = new Command[13 + (typeCodes.size() << 1)];
    int index = 0;
    this.extended = interleaveData;
    if (started) {
      macro[(index++)] = new ProtocolCommand(null, false);
    }
    // The jump at i == 2 limits the loop to registers 1 and 7, giving the temperature field and
    // then the signal word in the order parse reads them.
    for (int i = 1; i < 8; i++) {
      if (i == 2) {
        i = 7;
      }
      // Read frames keep the low two bits clear; register 7 becomes 28, hex 1c, and register 1
      // becomes 04 after padding.
      register = (i << 2) | (0 << 0);
      cmd = Integer.toHexString(register);
      if (cmd.length() == 1) {
        cmd = "0" + cmd;
      }
      checksum = ChecksumUtil.hexChecksum(cmd + "0000", 3, 29, 255);
      csc = Integer.toHexString(checksum);
      if (csc.length() == 1) {
        csc = "0" + csc;
      }
      // Unpaused, the frame goes out as two 16-bit halves, address plus a zero byte then a zero
      // byte plus checksum, between OutputCommand(count, 0) and OutputCommand(count, 1); paused
      // sends it as one 32-bit script. Either way a 32-bit HEX step follows.
      if (!paused) {
        macro[(index++)] = new OutputCommand(count, 0);
        macro[(index++)] = new ScriptCommand(16, "0x" + cmd + "00", 0, "0xFFFF", true);
        macro[(index++)] = new ScriptCommand(16, "0x00" + csc, 0, "0xFFFF", true);
        macro[(index++)] = new OutputCommand(count, 1);
        macro[(index++)] = new ProtocolCommand("HEX", 0, 32);
      } else {
        macro[(index++)] = new ScriptCommand(32, "0x" + cmd + "0000" + csc, 0, "0xFFFFFFFF", false);
        macro[(index++)] = new ProtocolCommand("HEX", 0, 32);
      }
    }
    // Each pin adds a PinCommand and an 8-bit HEX step; parse keeps these fields in rawDataLines.
    for (int pin : typeCodes) {
      macro[(index++)] = new PinCommand(pin);
      macro[(index++)] = new ProtocolCommand("HEX", 0, 8);
    }
    macro[(index++)] = new ProtocolCommand("TR");
    // While done is false the interval and error go in as separate arguments; otherwise they are
    // combined, so 3 and 0 give 3000.
    if (!done) {
      macro[index] = new ScriptCommand(varInterval, constPlusError);
    } else {
      macro[index] = new ScriptCommand(varInterval * 1000 + constPlusError);
    }
    computeDataLength(macro);
    return macro;
  }

  /**
   * Always uses a leading ProtocolCommand and one 32-bit frame per register, whatever paused and
   * started are, reading register 1, each setting's index in list order, then 7. With m settings
   * and n pins it fills all 1 + 2(m + 2) + 2n + 2 slots.
   */
  @Override
  public Command[] buildStatusMeasurementMacros(int varInterval, int constPlusError, boolean interleaveData) {
    this.extended = interleaveData;
    int index = 0;
    int[] ignoredRegisters = new int[2 + entries.size()];
    ignoredRegisters[(index++)] = 1;
    for (int i = 0; i < entries.size(); i++) {
      Setting setting = entries.get(i);
      ignoredRegisters[(index++)] = setting.index;
    }
    ignoredRegisters[index] = 7;
    Command[] macro = new Command[(ignoredRegisters.length << 1) + 2 + 1 + (typeCodes.size() << 1)];
    int pos = 0;
    macro[(pos++)] = new ProtocolCommand(null, false);
    for (int i = 0; i < ignoredRegisters.length; i++) {
      int register = (ignoredRegisters[i] << 2) | (0 << 0);
      String cmd = Integer.toHexString(register);
      if (cmd.length() == 1) {
        cmd = "0" + cmd;
      }
      int checksum = ChecksumUtil.hexChecksum(cmd + "0000", 3, 29, 255);
      String csc = Integer.toHexString(checksum);
      if (csc.length() == 1) {
        csc = "0" + csc;
      }
      macro[(pos++)] = new ScriptCommand(32, "0x" + cmd + "0000" + csc, 0, "0xFFFFFFFF");
      macro[(pos++)] = new ProtocolCommand("HEX", 0, 32);
    }
    for (int pin : typeCodes) {
      macro[(pos++)] = new PinCommand(pin);
      macro[(pos++)] = new ProtocolCommand("HEX", 0, 8);
    }
    macro[(pos++)] = new ProtocolCommand("TR");
    // Unlike buildMeasurementMacros, the interval is always combined, regardless of done.
    macro[pos] = new ScriptCommand(varInterval * 1000 + constPlusError);
    computeDataLength(macro);
    return macro;
  }

  /**
   * The address is parsed as hex and dataString is ignored; a bad address logs and returns null,
   * so callers must check. The same read frame is sent twice, each followed by a 32-bit HEX step;
   * address 7 gives 0x1c0000 plus checksum.
   */
  @Override
  public Command[] buildReadRegisterMacros(String addressString, String dataString) {
    int register;
    try {
      register = Integer.parseInt(addressString, 16);
    } catch (NumberFormatException e) {
      log.severe("Invalid register address: " + e.getMessage());
      return null;
    }
    // cmd stays two hex digits only for addresses up to 0x3F.
    register = (register << 2) | (0 << 0);
    String cmd = Integer.toHexString(register);
    if (cmd.length() == 1) {
      cmd = "0" + cmd;
    }
    int checksum = ChecksumUtil.hexChecksum(cmd + "0000", 3, 29, 255);
    String csc = Integer.toHexString(checksum);
    if (csc.length() == 1) {
      csc = "0" + csc;
    }
    Command[] macro;
    if (paused) {
      macro = new Command[4];
      lastHexCommand = "0x" + cmd + "0000" + csc;
      macro[0] = new ScriptCommand(32, lastHexCommand, 0, "0xFFFFFFFF", false);
      macro[1] = new ProtocolCommand("HEX", 0, 32);

      macro[2] = new ScriptCommand(32, lastHexCommand, 0, "0xFFFFFFFF", false);
      macro[3] = new ProtocolCommand("HEX", 0, 32);
    } else {
      macro = new Command[10];

      macro[0] = new OutputCommand(count, 0);
      macro[1] = new ScriptCommand(16, "0x" + cmd + "00", 0, "0xFFFF", true);
      macro[2] = new ScriptCommand(16, "0x00" + csc, 0, "0xFFFF", true);
      macro[3] = new OutputCommand(count, 1);
      macro[4] = new ProtocolCommand("HEX", 0, 32);

      macro[5] = new OutputCommand(count, 0);
      macro[6] = new ScriptCommand(16, "0x" + cmd + "00", 0, "0xFFFF", true);
      macro[7] = new ScriptCommand(16, "0x00" + csc, 0, "0xFFFF", true);
      macro[8] = new OutputCommand(count, 1);
      macro[9] = new ProtocolCommand("HEX", 0, 32);
    }
    return macro;
  }

  /**
   * Always throws, so this sensor cannot be driven from data block arrays.
   */
  @Override
  public Command[] buildMacrosFromArray(String[] dataBlocks, String ignored) {
    throw new IllegalArgumentException("Not implemented for this sensor type");
  }

  /**
   * Writes 0004 to register 0x16, which shifts to 0x58 and becomes 0xd8 with the write flag,
   * giving frame 0xd80004 plus checksum.
   */
  @Override
  public Command[] buildResetMacros() {
    String addressString = "16";
    String dataString = "0004";
    return buildWriteRegisterMacros(addressString, dataString, null);
  }

  @Override
  public int getMinVoltageMv() {
    return 3300;
  }

  @Override
  public int getMaxVoltageMv() {
    return 3300;
  }

  /**
   * Write frames have no HEX step, so no response field follows. dataString is left-padded with
   * zeros to four hex digits; longer data is kept as is. A non-hex address logs and returns null.
   */
  @Override
  public Command[] buildWriteRegisterMacros(String addressString, String dataString, String ignored) {
    int register;
    try {
      register = Integer.parseInt(addressString, 16);
    } catch (NumberFormatException e) {
      log.severe("Invalid register address: " + e.getMessage());
      return null;
    }
    // write commands carry the 0x80 flag on the shifted address
    register = (register << 2) | 0x80;
    String cmd = Integer.toHexString(register);
    if (cmd.length() == 1) {
      cmd = "0" + cmd;
    }
    String data = dataString;
    while (data.length() < 4) {
      data = "0" + data;
    }
    int checksum = ChecksumUtil.hexChecksum(cmd + data, 3, 29, 255);
    String csc = Integer.toHexString(checksum);
    if (csc.length() == 1) {
      csc = "0" + csc;
    }
    Command[] macro = null;
    if (paused) {
      lastHexCommand = "0x" + cmd + data + csc;
      macro = new Command[1];
      macro[0] = new ScriptCommand(32, lastHexCommand, 0, "0xFFFFFFFF", false);
    } else {
      macro = new Command[4];

      macro[0] = new OutputCommand(count, 0);
      // The first half carries the address and high data byte, the second the low data byte and
      // checksum; for the reset frame these are 0xd800 and 0x04 plus checksum.
      macro[1] = new ScriptCommand(16, "0x" + cmd + data.substring(0, 2), 0, "0xFFFF", true);
      macro[2] = new ScriptCommand(16, "0x" + data.substring(2) + csc, 0, "0xFFFF", true);
      macro[3] = new OutputCommand(count, 1);
    }
    return macro;
  }

  /**
   * Field layout follows buildMeasurementMacros: with started, field 0 is the time, field 1 the
   * register 1 frame, field 2 the register 7 frame, then four secondary frames when hasSecondary,
   * then one field per pin; without started each frame sits one field earlier. substring(2) strips
   * each field's 0x prefix.
   */
  @Override
  public SensorReading parse(String rawDataPacket, long sampleNumber) {
    SensorReading reading = new SensorReading(rawDataPacket);
    StringBuilder sb = new StringBuilder();
    String[] lines = rawDataPacket.split("\\,");
    int index = 0;
    String s1 = null;
    String s2 = null;
    String s3 = null;
    String s4 = null;
    String temperatureString = null;
    if (started) {
      index++;
      reading.timeStamp = accumulateTime(lines[0]);

      index++;
      // Characters 4 to 8 of 0x plus eight digits are the four data digits of the register 1
      // frame.
      temperatureString = lines[1].substring(4, 8);

      index++;
      // lines[0] is reused for the register 7 frame without prefix; it becomes the second column
      // of rawDataStream and the word decoded below.
      lines[0] = lines[2].substring(2);
      if (hasSecondary) {
        index++;
        s1 = lines[3].substring(2);

        index++;
        s2 = lines[4].substring(2);

        index++;
        s3 = lines[5].substring(2);

        index++;
        s4 = lines[6].substring(2);
        // deviceName takes the four data digits of each secondary frame, each followed by
        // separator, so it already ends with one when writeRecord writes it.
        reading.deviceName = (s1.substring(2, 6) + separator);
        reading.deviceName = (reading.deviceName + s2.substring(2, 6) + separator);
        reading.deviceName = (reading.deviceName + s3.substring(2, 6) + separator);
        reading.deviceName = (reading.deviceName + s4.substring(2, 6) + separator);
      }
      reading.rawDataLines = new String[typeCodes.size()];
      for (int i = 0; i < typeCodes.size(); i++) {
        reading.rawDataLines[i] = lines[(index++)].substring(2);
      }
    } else {
      // Without a time field, the sample number written as 0x hex is passed to accumulateTime
      // instead.
      reading.timeStamp = accumulateTime("0x" + Integer.toHexString((int) sampleNumber));
      index++;
      temperatureString = lines[0].substring(4, 8);

      index++;
      lines[0] = lines[1].substring(2);
      reading.rawDataLines = new String[typeCodes.size()];
      for (int i = 0; i < typeCodes.size(); i++) {
        reading.rawDataLines[i] = lines[(index++)].substring(2);
      }
    }
    String[] rawLines = new String[1];
    rawLines[0] = lines[0];
    // This local count shadows the channel field count; the value is kept in packetCount and
    // converted only when extended is set.
    int count = ChecksumUtil.parseHexUnwrap(temperatureString, 32767);
    reading.packetCount = count;
    if (extended) {
      if (rawLsbMode) {
        reading.gyroTemperature = (double) count;
        reading.temperatureUnit = "LSB";
      } else {
        // Conversion is count / 14.7 + 60, so 147 reads 70.0 °C and 0 reads 60 °C.
        reading.gyroTemperature = (count / 14.7D + 60.0D);
        reading.temperatureUnit = "°C";
      }
    }
    sb.append(reading.timeStamp);
    sb.append(separator);
    sb.append(rawLines[0]);
    if (extended) {
      sb.append(separator);
      sb.append(temperatureString);
    }
    if (reading.rawDataLines != null) {
      for (int i = 0; i < reading.rawDataLines.length; i++) {
        sb.append(separator);
        sb.append(reading.rawDataLines[i]);
      }
    }
    if (hasSecondary) {
      sb.append(separator);
      sb.append(s1);
      sb.append(separator);
      sb.append(s2);
      sb.append(separator);
      sb.append(s3);
      sb.append(separator);
      sb.append(s4);
    }
    reading.rawDataStream = sb.toString();
    double[] data = new double[1];
    reading.ready = false;
    reading.filterEnabled = false;
    reading.status = Integer.valueOf(0);
    reading.batteryLevel = null;
    // Runs once, for index 0; rawLines[0] splits into status byte c, four data digits d and
    // checksum cs.
    for (int i = 0; i <= 0; i++) {
      String c = rawLines[i].substring(0, 2);
      String d = rawLines[i].substring(2, 6);
      String cs = rawLines[i].substring(6);
      int c_val = ChecksumUtil.parseHexUnwrap(c, 32767);

      // The low two bits of the status byte must be 1; values 0, 2 and 3 each set status 3 and
      // their own decoder error flag.
      int flag = c_val & 0x3;
      double power;
      if (flag != 1) {
        reading.status = Integer.valueOf(3);
        if (flag == 0) {
          reading.decoder.initError = true;
        } else if (flag == 2) {
          reading.decoder.selfcheckError = true;
        } else if (flag == 3) {
          reading.decoder.channelError = true;
        }
      }
      int checksum = ChecksumUtil.parseHexUnwrap(cs, 32767);
      // The checksum is recomputed over c and d with the same parameters as outgoing frames; a
      // mismatch sets status 3 and crcError.
      if (checksum != ChecksumUtil.hexChecksum(c + d, 3, 29, 255)) {
        reading.status = Integer.valueOf(3);
        reading.decoder.crcError = true;
      }
      int rawSignal = ChecksumUtil.parseHexUnwrap(d, 32767);
      // The shift is arithmetic, so a negative signal stays negative while low bits are dropped.
      rawSignal >>= gyroLsbShift;
      power = rawSignal;
      // Simplified, the subtracted term is x2*y0*y0/65536 + x1*y0/64 + 8*x0, with xN =
      // xValues[0][N] and y0 = yValues[0].
      if ((locked) && (yValues != null)) {
        // polynomial correction from the coefficients, evaluated at offsets[0]
        power -= 0.03125D * ((xValues[0][2] * yValues[0] * 0.03125D + xValues[0][1] * 32.0D) * yValues[0] * 0.015625D + xValues[0][0] * 256.0D);
      }
      double sensitivity = gyroSensitivity[i];
      // When enabled, the corrected signal stays in raw units; otherwise it is divided by
      // gyroSensitivity[0].
      if (enabled) {
        sensitivity = 1.0D;
      }
      double si = power / sensitivity;
      data[i] = si;
    }
    // ready becomes true exactly when an error set a non-zero status.
    if (reading.status.intValue() != 0) {
      reading.ready = true;
    }
    if (reading.batteryLevel != null) {
      reading.filterEnabled = true;
    }
    // The one decoded value is copied to every enabled axis, filtered and unfiltered alike.
    if (gyroAxisEnabled[0]) {
      reading.gyroX = Double.valueOf(data[0]);
      reading.gyroXUnfiltered = Double.valueOf(data[0]);
    }
    if (gyroAxisEnabled[1]) {
      reading.gyroY = Double.valueOf(data[0]);
      reading.gyroYUnfiltered = Double.valueOf(data[0]);
    }
    if (gyroAxisEnabled[2]) {
      reading.gyroZ = Double.valueOf(data[0]);
      reading.gyroZUnfiltered = Double.valueOf(data[0]);
    }
    return reading;
  }

  /**
   * newModel must be non-null, since equals is called on it; any revision but the two listed
   * clears rawLsbMode.
   */
  @Override
  public void setRevision(String newModel) {
    this.revision = newModel;
    rawLsbMode = false;
    if ((this.revision.equals("A0-1.8")) ||
        (this.revision.equals("A1-1.8"))) {
      rawLsbMode = true;
    }
  }

  /**
   * Writes one row, without a line terminator, in formatHeader's column order: time, one rate
   * value from Z, else Y, else X, formatted with pattern df in US style with half-up rounding,
   * temperature with two decimals (70.0 as 70.00), then raw pin fields. gyroTemperature is set by
   * parse only when extended, matching the header's temperature column.
   */
  @Override
  public void writeRecord(BufferedWriter fileWriter, SensorReading record, String df) throws IOException {
    if (record.timeStamp != null) {
      fileWriter.write(record.timeStamp + separator);
    }
    if (record.gyroZ != null) {
      fileWriter.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', df, record.gyroZ.doubleValue(), RoundingMode.HALF_UP) + separator);
    } else if (record.gyroY != null) {
      fileWriter.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', df, record.gyroY.doubleValue(), RoundingMode.HALF_UP) + separator);
    } else if (record.gyroX != null) {
      fileWriter.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', df, record.gyroX.doubleValue(), RoundingMode.HALF_UP) + separator);
    }
    if (record.gyroTemperature != null) {
      fileWriter.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', "#0.00", record.gyroTemperature.doubleValue(), RoundingMode.HALF_UP) + separator);
    }
    if (record.rawDataLines != null) {
      for (int i = 0; i < record.rawDataLines.length; i++) {
        fileWriter.write(record.rawDataLines[i] + separator);
      }
    }
    // With secondary settings the separator-terminated deviceName fills their columns; otherwise
    // status 0 writes 1 and any error writes 0.
    if (hasSecondary) {
      fileWriter.write(record.deviceName);
    } else if (record.status != null) {
      if (record.status.intValue() == 0) {
        fileWriter.write("1");
      } else {
        fileWriter.write("0");
      }
    }
  }
}
