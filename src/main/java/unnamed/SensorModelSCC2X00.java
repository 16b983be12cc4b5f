package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One gyroscope axis and a three-axis accelerometer in one ASIC, read through 32 bit SPI register
 * frames on one chip select. Register 1 holds the rate, registers 4, 5 and 6 the acceleration and
 * register 7 the temperature. The reply to a frame comes back with the next frame, so a cycle that
 * sends 1, 4, 5, 6, 7 receives the temperature of the previous cycle first, then the rate and the
 * three accelerations.
 */
public final class SensorModelSCC2X00 extends AbstractImuSensor {

  /** The last 32 bit register frame built, "0x" and eight hex digits. */
  public String lastAddressCommand = null;

  /**
   * cs becomes the output pin driven around split frames.
   */
  public SensorModelSCC2X00(int cs) {
    super("TRXYZ");
    this.model = null;
    this.count = cs;
    // Builds the default macros, which also leaves the temperature column off.
    buildMeasurementMacros(3, 0, false);
  }

  @Override
  public int getDeviceTypeCode() {
    return 2;
  }

  /**
   * The column order matches writeRecord: timestamp, rate, acceleration Z, Y, X, resultant,
   * temperature, pins, then settings or StatusOK.
   */
  @Override
  public String formatHeader(boolean raw, boolean resultant) {
    String nl = System.getProperty("line.separator");
    StringBuilder header = new StringBuilder("% Timestamp");
    header.append(separator).append("Rate");
    // Acceleration columns appear only when the accelerometer is read.
    if (compensation) {
      if (accAxisEnabled[2]) {
        header.append(separator).append("Z");
      }
      if (accAxisEnabled[1]) {
        header.append(separator).append("Y");
      }
      if (accAxisEnabled[0]) {
        header.append(separator).append("X");
      }
    }
    if (resultant && !raw) {
      header.append(separator).append("Resultant");
    }
    if (extended) {
      header.append(separator).append("Temperature");
    }
    for (int pin : typeCodes) {
      header.append(separator).append("PIN(").append(PinCommand.getPinName(pin)).append(")");
    }
    if (hasSecondary) {
      for (int i = 0; i < entries.size(); i++) {
        header.append(separator).append(entries.get(i).title.trim().replaceAll(" ", ""));
      }
    } else if (!raw) {
      header.append(separator).append("StatusOK");
    }
    return header.append(nl).toString();
  }

  @Override
  public Command[] buildMeasurementMacros(int interval, int fraction, boolean temperature) {
    return buildMacros(interval, fraction, temperature, false);
  }

  /**
   * Same as buildMeasurementMacros, with the setting registers read between the acceleration and the
   * temperature registers.
   */
  @Override
  public Command[] buildStatusMeasurementMacros(int interval, int fraction, boolean temperature) {
    return buildMacros(interval, fraction, temperature, true);
  }

  private Command[] buildMacros(int interval, int fraction, boolean temperature, boolean settings) {
    // parse and formatHeader read the temperature column flag set here.
    this.extended = temperature;
    List<Command> list = new ArrayList<Command>();
    if (started) {
      list.add(new ProtocolCommand(null, false));
    }
    addReadFrame(list, 1);
    if (compensation) {
      addReadFrame(list, 4);
      addReadFrame(list, 5);
      addReadFrame(list, 6);
    }
    if (settings) {
      for (int i = 0; i < entries.size(); i++) {
        addReadFrame(list, entries.get(i).index);
      }
    }
    // Register 7 goes last, so its reply opens the next cycle.
    addReadFrame(list, 7);
    return endPollMacro(list, interval, fraction);
  }

  /**
   * Adds the read frame of a register and its 32 bit capture. The frame is the address shifted
   * left two bits, 0000 and the checksum; register 1 gives "0x040000" and its checksum.
   */
  private void addReadFrame(List<Command> list, int register) {
    String cmd = toHexByte(register << 2);
    String csc = toHexByte(ChecksumUtil.hexChecksum(cmd + "0000", 3, 29, 255));
    if (paused) {
      list.add(new ScriptCommand(32, "0x" + cmd + "0000" + csc, 0, "0xFFFFFFFF", false));
    } else {
      list.add(new OutputCommand(count, 0));
      list.add(new ScriptCommand(16, "0x" + cmd + "00", 0, "0xFFFF", true));
      list.add(new ScriptCommand(16, "0x00" + csc, 0, "0xFFFF", true));
      list.add(new OutputCommand(count, 1));
    }
    list.add(new ProtocolCommand("HEX", 0, 32));
  }

  private static String toHexByte(int value) {
    String hex = Integer.toHexString(value);
    if (hex.length() == 1) {
      hex = "0" + hex;
    }
    return hex;
  }

  /**
   * The read frame is sent twice, each followed by a 32 bit capture, so the second reply holds
   * the register. The chip select argument is not used.
   */
  @Override
  public Command[] buildReadRegisterMacros(String addressString, String unused) {
    int register;
    try {
      register = Integer.parseInt(addressString, 16);
    } catch (NumberFormatException e) {
      log.severe("Invalid register address: " + e.getMessage());
      return null;
    }
    String cmd = toHexByte(register << 2);
    String csc = toHexByte(ChecksumUtil.hexChecksum(cmd + "0000", 3, 29, 255));
    lastAddressCommand = "0x" + cmd + "0000" + csc;
    List<Command> list = new ArrayList<Command>();
    addReadFrame(list, register);
    addReadFrame(list, register);
    return list.toArray(new Command[list.size()]);
  }

  @Override
  public Command[] buildMacrosFromArray(String[] registers, String unused) {
    throw new IllegalArgumentException("Not implemented for this sensor type");
  }

  @Override
  public Command[] buildResetMacros() {
    // Writes 0004 to register 0x16, as the other sensors of this ASIC family do.
    return buildWriteRegisterMacros("16", "0004", null);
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
   * Write frames carry the 0x80 flag on the shifted address, and the data is left-padded to four
   * hex digits. The chip select argument is not used.
   */
  @Override
  public Command[] buildWriteRegisterMacros(String addressString, String dataString, String unused) {
    int register;
    try {
      register = Integer.parseInt(addressString, 16);
    } catch (NumberFormatException e) {
      log.severe("Invalid register address: " + e.getMessage());
      return null;
    }
    String cmd = toHexByte((register << 2) | 0x80);
    String data = dataString;
    while (data.length() < 4) {
      data = "0" + data;
    }
    String csc = toHexByte(ChecksumUtil.hexChecksum(cmd + data, 3, 29, 255));
    lastAddressCommand = "0x" + cmd + data + csc;
    if (paused) {
      return new Command[] {new ScriptCommand(32, lastAddressCommand, 0, "0xFFFFFFFF", false)};
    }
    // The first word is the command plus the high data byte, the second the low data byte plus
    // the checksum.
    return new Command[] {
        new OutputCommand(count, 0),
        new ScriptCommand(16, "0x" + cmd + data.substring(0, 2), 0, "0xFFFF", true),
        new ScriptCommand(16, "0x" + data.substring(2) + csc, 0, "0xFFFF", true),
        new OutputCommand(count, 1)};
  }

  /**
   * Fields are the timestamp (when started), the temperature word, the rate word, three
   * acceleration words when the accelerometer is read, the setting words when hasSecondary is
   * set, then one field per pin. Each word is "0x", a status byte, 16 bit data and a checksum
   * byte.
   */
  @Override
  public SensorReading parse(String line, long sampleNumber) {
    SensorReading reading = new SensorReading(line);
    StringBuilder sb = new StringBuilder();
    String[] fields = line.split("\\,");
    int index = 0;
    if (started) {
      reading.timeStamp = accumulateTime(fields[index++]);
    } else {
      reading.timeStamp = accumulateTime("0x" + Integer.toHexString((int) sampleNumber));
    }
    String temperatureString = fields[index++].substring(4, 8);
    // words[0] is the rate, words[1..3] the acceleration X, Y, Z.
    String[] words = new String[4];
    int wordCount = compensation ? 4 : 1;
    for (int i = 0; i < wordCount; i++) {
      words[i] = fields[index++].substring(2);
    }
    String[] settingWords = null;
    if (hasSecondary) {
      settingWords = new String[entries.size()];
      reading.deviceName = "";
      for (int i = 0; i < settingWords.length; i++) {
        settingWords[i] = fields[index++].substring(2);
        // The device name joins the data field of each setting word.
        reading.deviceName += settingWords[i].substring(2, 6);
        if (i < settingWords.length - 1) {
          reading.deviceName += separator;
        }
      }
    }
    reading.rawDataLines = new String[typeCodes.size()];
    for (int i = 0; i < typeCodes.size(); i++) {
      reading.rawDataLines[i] = fields[index++].substring(2);
    }

    // The raw temperature count is kept in packetCount; the compensation uses its average.
    int tempCount = ChecksumUtil.parseHexUnwrap(temperatureString, 32767);
    reading.packetCount = tempCount;
    if (extended) {
      // Example: a count of 100 gives 400 × 0.018 + 60 = 67.2 °C.
      reading.gyroTemperature = ((tempCount << 2) * 0.018D + 60.0D);
      reading.temperatureUnit = "°C";
    }

    sb.append(reading.timeStamp);
    sb.append(separator).append(words[0]);
    if (compensation) {
      for (int i = 2; i >= 0; i--) {
        if (accAxisEnabled[i]) {
          sb.append(separator).append(words[i + 1]);
        }
      }
    }
    if (extended) {
      sb.append(separator).append(temperatureString);
    }
    for (int i = 0; i < reading.rawDataLines.length; i++) {
      sb.append(separator).append(reading.rawDataLines[i]);
    }
    if (settingWords != null) {
      for (int i = 0; i < settingWords.length; i++) {
        sb.append(separator).append(settingWords[i]);
      }
    }
    reading.rawDataStream = sb.toString();

    reading.ready = false;
    reading.filterEnabled = false;
    reading.status = Integer.valueOf(0);
    double[] values = new double[4];
    for (int i = 0; i < wordCount; i++) {
      String c = words[i].substring(0, 2);
      String d = words[i].substring(2, 6);
      String cs = words[i].substring(6);
      // The low two bits of the status byte must be 01. Any other value sets status 3 and the
      // flag of that return status.
      int flag = ChecksumUtil.parseHexUnwrap(c, 32767) & 0x3;
      if (flag != 1) {
        reading.status = Integer.valueOf(3);
        if (flag == 0) {
          reading.decoder.initError = true;
        } else if (flag == 2) {
          reading.decoder.selfcheckError = true;
        } else {
          reading.decoder.channelError = true;
        }
      }
      if (ChecksumUtil.parseHexUnwrap(cs, 32767) != ChecksumUtil.hexChecksum(c + d, 3, 29, 255)) {
        reading.status = Integer.valueOf(3);
        reading.decoder.crcError = true;
      }
      int raw = ChecksumUtil.parseHexUnwrap(d, 32767);
      double value;
      double sensitivity;
      if (i == 0) {
        raw >>= gyroLsbShift;
        value = raw;
        // External compensation: the rate is corrected with the polynomial of the trims in
        // xValues[0][6..8], evaluated at the averaged temperature count.
        if (locked && (yValues != null)) {
          double t = yValues[0];
          value -= 0.03125D * ((xValues[0][8] * t * 0.03125D + xValues[0][7] * 32.0D) * t * 0.015625D + xValues[0][6] * 256.0D);
        }
        sensitivity = gyroSensitivity[0];
      } else {
        raw >>= accLsbShift;
        value = raw;
        // Linear and quadratic temperature terms of the axis, from xValues[0][0..5]. The divisor
        // 1.6777216E7 is 2^24.
        if (locked && (yValues != null)) {
          double t = yValues[0];
          value += xValues[0][2 * (i - 1)] * (t * 8.0D) / 4096.0D + xValues[0][2 * (i - 1) + 1] * t * t * 32.0D / 1.6777216E7D;
        }
        sensitivity = divisor;
      }
      // With enabled set the value stays in shifted raw counts.
      if (enabled) {
        sensitivity = 1.0D;
      }
      values[i] = value / sensitivity;
    }
    if (reading.status.intValue() != 0) {
      reading.ready = true;
    }

    // There is only one rate channel, so every enabled gyro axis gets the same value.
    setAxisValues(reading, values[0], values[0], values[0], values[1], values[2], values[3]);
    return reading;
  }

  /**
   * Writes one record in the column order of formatHeader. No line ending is written.
   */
  @Override
  public void writeRecord(BufferedWriter writer, SensorReading record, String df) throws IOException {
    if (record.timeStamp != null) {
      writer.write(record.timeStamp + separator);
    }
    // All gyro fields hold the same rate, so only one column is written.
    Double rate = record.gyroZ != null ? record.gyroZ : (record.gyroY != null ? record.gyroY : record.gyroX);
    writeValues(writer, df, rate, record.accelZ, record.accelY, record.accelX, record.resultantAccel);
    // Temperature always uses two decimals, whatever df is.
    writeValues(writer, "#0.00", record.gyroTemperature);
    if (record.rawDataLines != null) {
      for (int i = 0; i < record.rawDataLines.length; i++) {
        writer.write(record.rawDataLines[i] + separator);
      }
    }
    // The last column is either the setting values or 1 for status 0 and 0 otherwise.
    if (hasSecondary) {
      writer.write(record.deviceName);
    } else if (record.status != null) {
      if (record.status.intValue() == 0) {
        writer.write("1");
      } else {
        writer.write("0");
      }
    }
  }
}
