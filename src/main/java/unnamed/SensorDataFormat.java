/*
 * Describes one register-based inertial sensor. It turns the configured axes, the optional angle
 * registers, the setting registers and the pins into command sequences that read or write 32-bit
 * register frames. It parses each comma-separated response line into a SensorReading and writes
 * the matching CSV header and records. The label given to setLabel chooses between the normal
 * format, with 16-bit data and a checksum byte per field, and the extended format, with wider data
 * and no checksum check. That format, angleMode, storeFlag and inherited state such as paused,
 * started, extended and accAxisEnabled must agree when macros are built, lines parsed and header
 * and records written, because each step assumes the same field order.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.math.RoundingMode;
import java.util.Iterator;
import java.util.Locale;

public final class SensorDataFormat extends AbstractImuSensor {
  /**
   * True for the normal output format and false for the extended one; only setLabel changes it,
   * and it decides which registers the macros read and how parse splits each field.
   */
  private boolean normalFormat;
  
  /**
   * When true, the normal-format macros also read registers 9, 10 and 11, and parse expects three
   * more fields, which it turns into angles in degrees.
   */
  public boolean angleMode;
  
  /**
   * Adds the STO column; its value is the fourth data field, which parse keeps without dividing by
   * divisor.
   */
  public boolean storeFlag;
  
  /**
   * Temperature unit reported by parse: "-" until a temperature is parsed, then "LSB" or "°C".
   */
  private String unitLabel;
  
  /**
   * Holds the 32-bit frame text of the last register read or write built while paused; builds that
   * are not paused leave it unchanged.
   */
  public String hexCommand;
  
  @Override
  public final int getDeviceTypeCode() {
    return 0;
  }
  
  /**
   * channel becomes count, the channel passed to every OutputCommand; a null store leaves
   * storeFlag false.
   */
  public SensorDataFormat(int channel, Boolean store) {
    super("OK");
    this.normalFormat = true;
    this.angleMode = false;
    this.storeFlag = false;
    this.unitLabel = "-";
    this.hexCommand = null;
    this.model = null;
    this.count = channel;
    // headers lists the single label offered here; setLabel treats any label other than "Extended
    // output data" as the normal format.
    this.headers = new String[1];
    this.headers[0] = "Normal output data";
    if (store != null) {
      boolean value = store.booleanValue();
      SensorDataFormat sensorDataFormat = this;
      this.storeFlag = value;
    } 
  }
  
  @Override
  public final String formatHeader(boolean fixedTypes, boolean compound) {
    // Columns follow the order writeRecord writes: STO, Z, Y, X, then the Z, Y and X angles,
    // resultant, temperature, pins and settings.
    String lineSeparator = System.getProperty("line.separator");
    String axisColumns = "";
    if (this.storeFlag)
      axisColumns = axisColumns + this.separator + "STO"; 
    if (this.accAxisEnabled[2])
      axisColumns = axisColumns + this.separator + "Z"; 
    if (this.accAxisEnabled[1])
      axisColumns = axisColumns + this.separator + "Y"; 
    if (this.accAxisEnabled[0])
      axisColumns = axisColumns + this.separator + "X"; 
    if (this.angleMode) {
      if (this.accAxisEnabled[2])
        axisColumns = axisColumns + this.separator + "ANGLE_Z"; 
      if (this.accAxisEnabled[1])
        axisColumns = axisColumns + this.separator + "ANGLE_Y"; 
      if (this.accAxisEnabled[0])
        axisColumns = axisColumns + this.separator + "ANGLE_X"; 
    } 
    String resultantColumn = "";
    // The Resultant column appears only for compound output that is not fixedTypes.
    if (compound && !fixedTypes)
      resultantColumn = this.separator + "Resultant"; 
    String temperatureColumn = "";
    if (this.extended)
      temperatureColumn = this.separator + "Temperature"; 
    String pinColumns = "";
    for (Iterator<Integer> iterator = this.typeCodes.iterator(); iterator.hasNext();) {
      int pin = ((Integer)iterator.next()).intValue();
      pinColumns = pinColumns + this.separator + "PIN(" + PinCommand.getPinName(pin) + ")";
    } 
    String settingColumns = "";
    // With secondary settings in the normal format, each setting title becomes a column with its
    // spaces removed, so "Self test" gives "Selftest"; otherwise a StatusOK column is added unless
    // fixedTypes is set.
    if (this.hasSecondary && this.normalFormat) {
      for (int index = 0; index < this.entries.size(); index++) {
        Setting setting = (Setting) this.entries.get(index);
        String title = setting.title;
        title = title.trim();
        title = title.replaceAll(" ", "");
        settingColumns = settingColumns + this.separator + title;
      } 
    } else if (!fixedTypes) {
      settingColumns = this.separator + "StatusOK";
    } 
    return "% Timestamp" + axisColumns + resultantColumn + temperatureColumn + pinColumns + settingColumns + lineSeparator;
  }
  
  @Override
  public final Command[] buildMeasurementMacros(int group, int subCode, boolean withTemperature) {
    // Fixed at 100 slots: the leading command, five commands per register (at most eight
    // registers, so 40 slots), two per pin and the two closing commands must fit; slots after the
    // last command stay null.
    Command[] commandBuffer = new Command[100];
    int buidIdx = 0;
    // Records whether temperature is wanted; parse reads this flag later to fill packetCount and
    // the temperature.
    this.extended = withTemperature;
    int i = 0;
    int registerCount = 5;
    int[] registers;
    // The normal format reads registers 1 to 4, then 9 to 11 when angleMode is set, and 5 last,
    // giving 5 or 8 registers; the extended format reads registers 7 to 11.
    if (this.normalFormat && this.angleMode)
      registerCount = 8; 
    registers = new int[registerCount];
    if (this.normalFormat) {
      registers[i++] = 1;
      registers[i++] = 2;
      registers[i++] = 3;
      registers[i++] = 4;
      if (this.angleMode) {
        registers[i++] = 9;
        registers[i++] = 10;
        registers[i++] = 11;
      } 
      registers[i] = 5;
    } else {
      registers[0] = 7;
      registers[1] = 8;
      registers[2] = 9;
      registers[3] = 10;
      registers[4] = 11;
    } 
    // A measurement that is already running gets a leading ProtocolCommand(null, false) before the
    // register reads.
    if (this.started) {
      commandBuffer[buidIdx++] = (Command)new ProtocolCommand(null, false);
    } 
    for (i = 0; i < registers.length; i++) {
      // register addresses are sent shifted left by 2 bits
      String addressHex = Integer.toHexString(registers[i] << 2);
      // Pads to two hex digits: register 1 shifts to 4 and is sent as "04", register 11 shifts to
      // 44 and is sent as "2c".
      if (addressHex.length() == 1)
        addressHex = "0" + addressHex; 
      // The checksum covers the read frame with both data bytes zero, and it is padded to two
      // digits like the address.
      int checksum = ChecksumUtil.hexChecksum(addressHex + "0000", 3, 29, 255);
      String checksumHex = Integer.toHexString(checksum);
      if (checksumHex.length() == 1)
        checksumHex = "0" + checksumHex; 
      // When not paused, the 32-bit frame goes out as two 16-bit halves, the address plus "00" and
      // then "00" plus the checksum, between OutputCommand states 0 and 1 on channel count,
      // followed by a 32-bit HEX response; when paused, the whole frame is one 32-bit
      // ScriptCommand.
      if (!this.paused) {
        commandBuffer[buidIdx++] = (Command)new OutputCommand(this.count, 0);
        commandBuffer[buidIdx++] = new ScriptCommand(16, "0x" + addressHex + "00", 0, "0xFFFF", true);
        commandBuffer[buidIdx++] = new ScriptCommand(16, "0x00" + checksumHex, 0, "0xFFFF", true);
        commandBuffer[buidIdx++] = (Command)new OutputCommand(this.count, 1);
        commandBuffer[buidIdx++] = (Command)new ProtocolCommand("HEX", 0, 32);
      } else {
        commandBuffer[buidIdx++] = new ScriptCommand(32, "0x" + addressHex + "0000" + checksumHex, 0, "0xFFFFFFFF", false);
        commandBuffer[buidIdx++] = (Command)new ProtocolCommand("HEX", 0, 32);
      } 
    } 
    // Each configured pin adds a PinCommand and an 8-bit HEX response, which parse reads after the
    // register fields.
    for (Iterator<Integer> iterator = this.typeCodes.iterator(); iterator.hasNext();) {
      i = ((Integer)iterator.next()).intValue();
      commandBuffer[buidIdx++] = (Command)new PinCommand(i);
      commandBuffer[buidIdx++] = (Command)new ProtocolCommand("HEX", 0, 8);
    } 
    commandBuffer[buidIdx++] = (Command)new ProtocolCommand("OK");
    // When done is set, group and subCode are packed as group * 1000 + subCode, so group 2 with
    // subCode 5 gives 2005; buidIdx is not advanced after this last command.
    if (!this.done) {
      commandBuffer[buidIdx] = (Command)new ScriptCommand(group, subCode);
    } else {
      commandBuffer[buidIdx] = (Command)new ScriptCommand(group * 1000 + subCode);
    } 
    computeDataLength(commandBuffer);

    return commandBuffer;
  }
  
  /**
   * Uses the same register order as buildMeasurementMacros, but in the normal format each
   * setting's register index is read between the angle registers and register 5, and every frame
   * is one 32-bit ScriptCommand whatever paused is.
   */
  @Override
  public final Command[] buildStatusMeasurementMacros(int group, int subCode, boolean withTemperature) {
    this.extended = withTemperature;
    int registerCount = 5;
    if (this.normalFormat) {
      if (this.angleMode)
        registerCount = 8; 
      // Example: normal format, no angles and two settings gives 5 + 2 = 7 registers: 1, 2, 3, 4,
      // the two setting indexes, then 5.
      registerCount += this.entries.size();
    } 
    int[] registers = new int[registerCount];
    int index = 0;
    if (this.normalFormat) {
      registers[index++] = 1;
      registers[index++] = 2;
      registers[index++] = 3;
      registers[index++] = 4;
      if (this.angleMode) {
        registers[index++] = 9;
        registers[index++] = 10;
        registers[index++] = 11;
      } 
      for (int s = 0; s < this.entries.size(); s++) {
        Setting setting = (Setting) this.entries.get(s);
        registers[index++] = setting.index;
      } 
      registers[index] = 5;
    } else {
      registers[0] = 7;
      registers[1] = 8;
      registers[2] = 9;
      registers[3] = 10;
      registers[4] = 11;
    } 
    // Exact size: one leading command, two per register, two per pin, the OK command and the final
    // ScriptCommand, so the seven-register example with no pins needs 7 * 2 + 3 = 17.
    Command[] commands = new Command[(registers.length << 1) + 2 + 1 + (this.typeCodes.size() << 1)];
    index = 0;
    commands[index++] = (Command)new ProtocolCommand(null, false);
    for (int r = 0; r < registers.length; r++) {
      int address = registers[r];
      address <<= 2;
      String addressHex = Integer.toHexString(address);
      if (addressHex.length() == 1)
        addressHex = "0" + addressHex; 
      int checksum = ChecksumUtil.hexChecksum(addressHex + "0000", 3, 29, 255);
      String checksumHex = Integer.toHexString(checksum);
      if (checksumHex.length() == 1)
        checksumHex = "0" + checksumHex; 
      commands[index++] = new ScriptCommand(32, "0x" + addressHex + "0000" + checksumHex, 0, "0xFFFFFFFF");
      commands[index++] = (Command)new ProtocolCommand("HEX", 0, 32);
    } 
    for (Iterator<Integer> iterator = this.typeCodes.iterator(); iterator.hasNext();) {
      int pin = ((Integer)iterator.next()).intValue();
      commands[index++] = (Command)new PinCommand(pin);
      commands[index++] = (Command)new ProtocolCommand("HEX", 0, 8);
    } 
    commands[index++] = (Command)new ProtocolCommand("OK");
    // Always uses the packed group * 1000 + subCode form, whereas buildMeasurementMacros chooses
    // the form according to done.
    commands[index] = (Command)new ScriptCommand(group * 1000 + subCode);
    computeDataLength(commands);
    return commands;
  }
  
  /**
   * Builds commands that read one register twice; an address that is not hex is logged and null is
   * returned. Address "0A" is 10, shifts to 40 and is sent as "28".
   */
  @Override
  public final Command[] buildReadRegisterMacros(String address, String value) {
    int register;
    try {
      register = Integer.parseInt(address, 16);
    } catch (NumberFormatException e) {
      this.log.severe("Invalid register address: " + e.getMessage());
      return null;
    } 
    register <<= 2;
    String addressHex = Integer.toHexString(register);
    if (addressHex.length() == 1)
      addressHex = "0" + addressHex; 
    int checksum = ChecksumUtil.hexChecksum(addressHex + "0000", 3, 29, 255);
    String checksumHex = Integer.toHexString(checksum);
    if (checksumHex.length() == 1)
      checksumHex = "0" + checksumHex; 
    // When paused, the frame is sent as two full 32-bit commands, each followed by a 32-bit HEX
    // response, and the frame is kept in hexCommand.
    if (this.paused) {
      Command[] commands = new Command[4];
      this.hexCommand = "0x" + addressHex + "0000" + checksumHex;
      commands[0] = new ScriptCommand(32, this.hexCommand, 0, "0xFFFFFFFF", false);
      commands[1] = (Command)new ProtocolCommand("HEX", 0, 32);
      commands[2] = new ScriptCommand(32, this.hexCommand, 0, "0xFFFFFFFF", false);
      commands[3] = (Command)new ProtocolCommand("HEX", 0, 32);
      return commands;
    } 
    // When not paused, the same split 16-bit sequence as in buildMeasurementMacros is emitted
    // twice.
    Command[] commands = new Command[10];
    commands[0] = (Command)new OutputCommand(this.count, 0);
    commands[1] = new ScriptCommand(16, "0x" + addressHex + "00", 0, "0xFFFF", true);
    commands[2] = new ScriptCommand(16, "0x00" + checksumHex, 0, "0xFFFF", true);
    commands[3] = (Command)new OutputCommand(this.count, 1);
    commands[4] = (Command)new ProtocolCommand("HEX", 0, 32);
    commands[5] = (Command)new OutputCommand(this.count, 0);
    commands[6] = new ScriptCommand(16, "0x" + addressHex + "00", 0, "0xFFFF", true);
    commands[7] = new ScriptCommand(16, "0x00" + checksumHex, 0, "0xFFFF", true);
    commands[8] = (Command)new OutputCommand(this.count, 1);
    commands[9] = (Command)new ProtocolCommand("HEX", 0, 32);
    return commands;
  }
  
  @Override
  public final Command[] buildMacrosFromArray(String[] values, String value) {
    throw new IllegalArgumentException("Not implemented for this sensor type");
  }
  
  @Override
  public final Command[] buildResetMacros() {
    return null;
  }
  
  /**
   * The decimal text of value becomes the hex data, so 5 is sent as "0005" and 12 as "0012";
   * register 1F becomes "fc" once shifted and marked as a write.
   */
  public final Command[] buildStatusRead(int value) {
    return buildWriteRegisterMacros("1F", String.valueOf(value), null);
  }
  
  /**
   * Minimum and maximum are both 3300 mV.
   */
  @Override
  public final int getMinVoltageMv() {
    return 3300;
  }
  
  @Override
  public final int getMaxVoltageMv() {
    return 3300;
  }
  
  /**
   * Builds the commands that write a 16 bit value to a register.
   * @param address : the register address in hex
   * @param value : the value as a 16 bit hex value
   * @param extra : not used
   * @return written commands
   */
  @Override
  public final Command[] buildWriteRegisterMacros(String address, String value, String extra) {
    int register;
    try {
      register = Integer.parseInt(address, 16);
    } catch (NumberFormatException e) {
      this.log.severe("Invalid register address: " + e.getMessage());
      return null;
    } 

    // Set MSB for writes
    register = register << 2 | 0x80;

    // Example: register 1F is 31, shifts to 124, and setting 0x80 gives 252, sent as "fc".
    String addressHex = Integer.toHexString(register);
    if (addressHex.length() == 1)
      addressHex = "0" + addressHex;
    // Short values are left-padded to four hex digits, so "5" becomes "0005"; longer values are
    // used as they are.
    while (value.length() < 4)
      value = "0" + value;
    int checksum = ChecksumUtil.hexChecksum(addressHex + value, 3, 29, 255);
    String checksumHex = Integer.toHexString(checksum);
    if (checksumHex.length() == 1)
      checksumHex = "0" + checksumHex;
    // When paused, the result is a single 32-bit frame, also kept in hexCommand, with no response
    // command after it, unlike reads.
    if (this.paused) {
      this.hexCommand = "0x" + addressHex + value + checksumHex;
      return new Command[]{
              new ScriptCommand(32, this.hexCommand, 0, "0xFFFFFFFF", false)
      };
    }
    // When not paused, the frame is split after the first data byte, so value "0005" for register
    // 1F goes out as "0xfc00" and then "0x05" plus the checksum, between OutputCommand states 0
    // and 1.
    return new Command[]{
            new OutputCommand(this.count, 0),
            new ScriptCommand(16, "0x" + addressHex + value.substring(0, 2), 0, "0xFFFF", true),
            new ScriptCommand(16, "0x" + value.substring(2) + checksumHex, 0, "0xFFFF", true),
            new OutputCommand(this.count, 1)
    };
  }
  
  /**
   * Sets divisor, which parse divides each axis value by unless enabled is set; the STO slot is
   * never divided.
   */
  public final void setScale(double scale) {
    this.divisor = scale;
  }
  
  /**
   * The sample rate index the bandwidth options divide by. It is kept in scale, so it is 1 until
   * setScale(int) sets it.
   */
  public final int getSampleRateIndex() {
    return this.scale;
  }
  
  /**
   * Forgets the frame of the last register access, so hexCommand only ever holds the frame of the
   * read or write built after this call.
   */
  public final void clearReadState() {
    this.hexCommand = null;
  }
  
  /**
   * Splits the line on commas and reuses the fields array in place: each data field, with its
   * first two characters dropped, is copied to a lower index before that index is overwritten.
   * Afterwards slots 0 to 3 hold X, Y, Z and STO, and slots 4 to 6 hold the X, Y and Z angles.
   */
  @Override
  public final SensorReading parse(String line, long time) {
    SensorReading sensorReading = new SensorReading(line);
    StringBuilder stringBuilder = new StringBuilder();
    String[] fields = line.split("\\,");
    String temperatureHex = null;
    String[] settingValues = null;
    int valueCount = 4;
    int index = 0;
    // When started is set, the line begins with a timestamp field; otherwise the time argument is
    // formatted as hex, so 255 becomes "0xff", and every field sits one index lower.
    if (this.started) {
      index++;
      sensorReading.timeStamp = accumulateTime(fields[0]);
      if (this.normalFormat) {
        index++;
        // The temperature comes from the first data field: characters 4 to 7 in the normal format,
        // or everything after the fourth character in the extended format.
        temperatureHex = fields[1].substring(4, 8);
      } else {
        index++;
        temperatureHex = fields[1].substring(4);
      } 
      index++;
      fields[0] = fields[2].substring(2);
      index++;
      fields[1] = fields[3].substring(2);
      index++;
      fields[2] = fields[4].substring(2);
      index++;
      fields[3] = fields[5].substring(2);
      if (this.angleMode) {
        valueCount = 7;
        index++;
        fields[4] = fields[6].substring(2);
        index++;
        fields[5] = fields[7].substring(2);
        index++;
        fields[6] = fields[8].substring(2);
      } 
      // Setting fields follow the axis fields only in started lines. After the first two
      // characters are dropped, characters 2 to 5 hold the sample, which goes into rawSamples and
      // is joined into deviceName; sample "ABCD" gives 43981.
      if (this.hasSecondary && this.normalFormat) {
        int count = this.entries.size();
        settingValues = new String[count];
        sensorReading.deviceName = "";
        if (count > 0)
          sensorReading.rawSamples = new int[count]; 
        for (int s = 0; s < count; s++) {
          settingValues[s] = fields[index++].substring(2);
          String sample = settingValues[s].substring(2, 6);
          sensorReading.deviceName += sample;
          sensorReading.rawSamples[s] = Integer.parseInt(sample, 16);
          if (s < count - 1)
            sensorReading.deviceName += this.separator; 
        } 
      } 
      // Pin fields come last, one for each configured type code.
      sensorReading.rawDataLines = new String[this.typeCodes.size()];
      for (int p = 0; p < this.typeCodes.size(); p++)
        sensorReading.rawDataLines[p] = fields[index++].substring(2); 
    } else {
      sensorReading.timeStamp = accumulateTime("0x" + Integer.toHexString((int)time));
      if (this.normalFormat) {
        index++;
        temperatureHex = fields[0].substring(4, 8);
      } else {
        index++;
        temperatureHex = fields[0].substring(4);
      } 
      index++;
      fields[0] = fields[1].substring(2);
      index++;
      fields[1] = fields[2].substring(2);
      index++;
      fields[2] = fields[3].substring(2);
      index++;
      fields[3] = fields[4].substring(2);
      if (this.angleMode) {
        valueCount = 7;
        index++;
        fields[4] = fields[5].substring(2);
        index++;
        fields[5] = fields[6].substring(2);
        index++;
        fields[6] = fields[7].substring(2);
      }
      sensorReading.rawDataLines = new String[this.typeCodes.size()];
      for (int p = 0; p < this.typeCodes.size(); p++)
        sensorReading.rawDataLines[p] = fields[index++].substring(2); 
    } 
    int rawTemperature = Integer.parseInt(temperatureHex, 16);
    // packetCount always gets the raw value; when enabled is set, the unit is LSB and no
    // temperature is computed.
    if (this.extended) {
      sensorReading.packetCount = rawTemperature;
      if (this.enabled) {
        this.unitLabel = "LSB";
      } else {
        // ((raw << 2) / 2^(bits + 1) + 0.5 - 0.5) / 0.000577 - 273.15 [°C]
        sensorReading.accelTemperature = Double.valueOf(((rawTemperature << 2) / Math.pow(2.0D, (this.normalFormat ? 16 : 24) + 1) + 0.5D - 0.5D) / 5.77E-4D - 273.15D);
        this.unitLabel = "°C";
      } 
      sensorReading.temperatureUnit = this.unitLabel;
    } 
    // rawDataStream lists the text fields in header column order, but it holds the temperature as
    // raw hex and has no resultant.
    stringBuilder.append(sensorReading.timeStamp);
    if (this.storeFlag) {
      stringBuilder.append(this.separator);
      stringBuilder.append(fields[3]);
    } 
    if (this.accAxisEnabled[2]) {
      stringBuilder.append(this.separator);
      stringBuilder.append(fields[2]);
    } 
    if (this.accAxisEnabled[1]) {
      stringBuilder.append(this.separator);
      stringBuilder.append(fields[1]);
    } 
    if (this.accAxisEnabled[0]) {
      stringBuilder.append(this.separator);
      stringBuilder.append(fields[0]);
    } 
    if (this.angleMode) {
      if (this.accAxisEnabled[2]) {
        stringBuilder.append(this.separator);
        stringBuilder.append(fields[6]);
      } 
      if (this.accAxisEnabled[1]) {
        stringBuilder.append(this.separator);
        stringBuilder.append(fields[5]);
      } 
      if (this.accAxisEnabled[0]) {
        stringBuilder.append(this.separator);
        stringBuilder.append(fields[4]);
      } 
    } 
    if (this.extended) {
      stringBuilder.append(this.separator);
      stringBuilder.append(temperatureHex);
    } 
    int length;
    int k;
    if (sensorReading.rawDataLines != null)
      for (length = sensorReading.rawDataLines.length, k = 0; k < length; k++) {
        stringBuilder.append(this.separator);
        stringBuilder.append(sensorReading.rawDataLines[k]);
      }
    if (settingValues != null)
      for (length = settingValues.length, k = 0; k < length; k++) {
        stringBuilder.append(this.separator);
        stringBuilder.append(settingValues[k]);
      }
    sensorReading.rawDataStream = stringBuilder.toString();
    // values has 4 slots, or 7 with angles: X, Y, Z and STO, then the angles.
    double[] values = new double[valueCount];
    sensorReading.ready = false;
    sensorReading.filterEnabled = false;
    // status starts at 0 and becomes 3 on any bad status bits or checksum; ready is set whenever
    // status is non-zero.
    sensorReading.status = Integer.valueOf(0);
    sensorReading.batteryLevel = null;
    for (int axis = 0; axis < 4; axis++) {
      // Each field's first two hex digits are its status. Of their low two bits, 01 is the only
      // accepted value: 11 also sets channelError, and 00 or 10 only set status 3.
      String statusHex = fields[axis].substring(0, 2);
      int value = ChecksumUtil.parseHexUnwrap(statusHex, 32767);
      // Status ok?
      if ((value & 0b11) != 0b01) {
        sensorReading.status = Integer.valueOf(3);
        if ((value & 0b11) == 0b11) {
          sensorReading.decoder.channelError = true;
        }
      }
      if (this.normalFormat) {
        // status byte, 16-bit data, then the checksum
        String dataHex = fields[axis].substring(2, 6);
        String checksumHex = fields[axis].substring(6);
        int checksum = ChecksumUtil.parseHexUnwrap(checksumHex, 32767);
        // The whole field, meaning status, data and checksum, goes to crc8. Long.parseLong is used
        // because eight hex digits above 7FFFFFFF do not fit Integer.parseInt, and the cast keeps
        // the low 32 bits.
        int crcResult = ChecksumUtil.crc8((int) Long.parseLong(fields[axis], 16));

        if (checksum != crcResult){
          sensorReading.status = Integer.valueOf(3);
          sensorReading.decoder.crcError = true;
        }
        value = ChecksumUtil.parseHexUnwrap(dataHex, 32767);
      } else {
        // In the extended format, everything after the status byte is data, up to 8388607, and no
        // checksum is checked.
        String dataHex = fields[axis].substring(2);
        value = ChecksumUtil.parseHexUnwrap(dataHex, 8388607);
      } 
      // Drops the accLsbShift low bits; axis values are then divided by divisor unless enabled is
      // set, while slot 3 (STO) keeps the shifted value.
      double d = (value >> this.accLsbShift);
      double val = (this.enabled || axis == 3) ? d : d / this.divisor;
      values[axis] = val;
    } 
    if (this.angleMode) {
      int angle = 4;
      while (angle < valueCount) {
        String statusHex = fields[angle].substring(0, 2);
        int value = ChecksumUtil.parseHexUnwrap(statusHex, 32767);
        // Status ok?
        if ((value & 0b11) != 0b01) {
          sensorReading.status = Integer.valueOf(3);
          if ((value & 0b11) == 0b11) sensorReading.decoder.channelError = true;
        }
        // Angle fields always use the normal layout and checksum check, whatever normalFormat is.
        String dataHex = fields[angle].substring(2, 6);
        String checksumHex = fields[angle].substring(6);
        value = ChecksumUtil.parseHexUnwrap(checksumHex, 32767);
        int crcResult = ChecksumUtil.crc8((int) Long.parseLong(fields[angle], 16));
        if (value != crcResult) {
          sensorReading.status = Integer.valueOf(3);
          sensorReading.decoder.crcError = true;
        }
        value = ChecksumUtil.parseHexUnwrap(dataHex, 32767);
        // 16-bit value scaled to degrees
        values[angle] = value / 65536.0D * 360.0D;
        angle++;
      } 
    } 
    if (sensorReading.status.intValue() != 0)
      sensorReading.ready = true; 
    // Values are copied only for enabled axes; STO goes into accelYMin and the Z angle into
    // angleXMax, which are the fields writeRecord reads back for those columns.
    if (this.accAxisEnabled[0]) {
      sensorReading.accelX = values[0];
      sensorReading.accelXUnfiltered = values[0];
      if (this.angleMode)
        sensorReading.angleX = values[4]; 
    } 
    if (this.accAxisEnabled[1]) {
      sensorReading.accelY = values[1];
      sensorReading.accelYUnfiltered = values[1];
      if (this.angleMode)
        sensorReading.angleY = values[5]; 
    } 
    if (this.storeFlag)
      sensorReading.accelYMin = values[3]; 
    if (this.accAxisEnabled[2]) {
      sensorReading.accelZ = values[2];
      sensorReading.accelZUnfiltered = values[2];
      if (this.angleMode)
        sensorReading.angleXMax = values[6]; 
    } 
    return sensorReading;
  }
  
  @Override
  public final void setRevision(String value) {
    this.revision = value;
  }
  
  /**
   * Only the exact label "Extended output data" selects the extended format; any other label
   * selects the normal format.
   */
  @Override
  public final void setLabel(String value) {
    this.label = value;
    this.normalFormat = true;
    if (this.label.equals("Extended output data"))
      this.normalFormat = false; 
  }
  
  /**
   * Writes one CSV row in formatHeader's column order, each value followed by separator, with
   * decimals formatted in Locale.US using pattern and HALF_UP; Z and the Z angle are written only
   * when axis 2 is enabled, and the other values whenever they are present.
   */
  @Override
  public final void writeRecord(BufferedWriter writer, SensorReading reading, String pattern) throws IOException {
    if (reading.timeStamp != null)
      writer.write(reading.timeStamp + this.separator); 
    // STO is written only when the STO column is stored (processMeasurement fills accelYMin
    // always). The column order matches formatHeader: STO, Z, Y, X, then angles Z, Y, X.
    if (reading.accelYMin != null && this.storeFlag)
      writer.write(String.format("%d", Integer.valueOf(reading.accelYMin.intValue())) + this.separator); 
    if (reading.accelZ != null && isAccAxisEnabled(2))
      writer.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', pattern, reading.accelZ.doubleValue(), RoundingMode.HALF_UP) + this.separator); 
    if (reading.accelY != null)
      writer.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', pattern, reading.accelY.doubleValue(), RoundingMode.HALF_UP) + this.separator); 
    if (reading.accelX != null)
      writer.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', pattern, reading.accelX.doubleValue(), RoundingMode.HALF_UP) + this.separator); 
    if (reading.angleXMax != null && isAccAxisEnabled(2))
      writer.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', pattern, reading.angleXMax.doubleValue(), RoundingMode.HALF_UP) + this.separator); 
    if (reading.angleY != null)
      writer.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', pattern, reading.angleY.doubleValue(), RoundingMode.HALF_UP) + this.separator); 
    if (reading.angleX != null)
      writer.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', pattern, reading.angleX.doubleValue(), RoundingMode.HALF_UP) + this.separator); 
    if (reading.resultantAccel != null)
      writer.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', pattern, reading.resultantAccel.doubleValue(), RoundingMode.HALF_UP) + this.separator); 
    // The temperature is written as "#0.00" in Celsius when it was computed, and otherwise the raw
    // packetCount is written.
    if (reading.accelTemperature != null) {
      writer.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', "#0.00", reading.accelTemperature.doubleValue(), RoundingMode.HALF_UP) + this.separator);
    } else if (reading.packetCount != null) {
      writer.write(String.valueOf(reading.packetCount) + this.separator);
    } 
    if (reading.rawDataLines != null)
      for (int i = 0; i < reading.rawDataLines.length; i++)
        writer.write(reading.rawDataLines[i] + this.separator);  
    // The last column ends the row with no separator: the setting samples joined in deviceName, or
    // else 1 for status 0 and 0 for any error status.
    if (this.hasSecondary && this.normalFormat) {
      writer.write(reading.deviceName);
    } else if (reading.status != null) {
      if (reading.status.intValue() == 0) {
        writer.write("1");
      } else {
        writer.write("0");
      } 
    } 
  }
}
