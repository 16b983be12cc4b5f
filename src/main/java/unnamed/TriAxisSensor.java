/*
 * Drives a three-axis rate sensor reached through three separate addresses, with optional
 * accelerometer words and extra pin readings. buildMeasurementMacros assembles the command
 * sequence of checksummed register frames for each address, choosing 32-bit or 24-bit frames by
 * the locked flag. It also stores logRate in the shared extended flag that formatHeader and parse
 * later consult, and the constructor calls it once so that flag starts false. parse splits each
 * comma-separated reply into counters and per-axis words, then checks and scales them into a
 * SensorReading, which writeRecord prints as one separator-joined record. The register read, write
 * and reset macros reuse the same frame of a command byte, a 16-bit value and a checksum byte.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.math.RoundingMode;
import java.util.List;
import java.util.Locale;

public final class TriAxisSensor
  extends AbstractImuSensor
{
  /**
   * Set only by setRevision; when true, parse reports the temperature word as raw counts with unit
   * "LSB" instead of converting it to degrees.
   */
  private boolean lsbUnits;
  /**
   * Target passed to each ScriptCommand for that axis; X also receives the reads of the extra
   * registers, and reset writes go to all three.
   */
  public String addressX;
  public String addressY;
  public String addressZ;
  
  public TriAxisSensor(String addressX, String addressY, String addressZ)
  {
    super("TRXYZ");
    this.model = null;
    this.count = 0;
    this.addressX = addressX;
    this.addressY = addressY;
    this.addressZ = addressZ;
    // Called here for its side effects only: it sets extended to false, so the header and parse
    // start without a temperature column, and the returned array is discarded.
    buildMeasurementMacros(3, 0, false);
  }
  
  /**
   * Returns the first argument, which parse passes as the shifted count, minus (x8·scale²/2048 +
   * x7·scale/2 + 256·x6)/32, with x6 to x8 read from xValues[n][6..8]; e.g. x6 = 1 and the others
   * 0 gives count − 8, and x7 = 2 with scale 8 gives count − 0.25.
   */
  private double polynomialCorrection(int n, double sensitivity, double scale)
  {
    double nonlinError = -0.03125D * ((this.xValues[n][8] * scale * 0.03125D + this.xValues[n][7] * 32.0D) * scale * 0.015625D + this.xValues[n][6] * 256.0D);
    return nonlinError + sensitivity;
  }
  
  @Override
  public final int getDeviceTypeCode()
  {
    return 2;
  }
  
  @Override
  public final String formatHeader(boolean hold, boolean disp)
  {
    String nl = System.getProperty("line.separator");
    String zS = "";
    String yS = "";
    String xS = "";
    // Accelerometer columns appear only with compensation and are listed Z, Y, X, the same order
    // parse appends those words to rawDataStream.
    if (this.compensation)
    {
      if (this.accAxisEnabled[2]) {
        zS = zS + this.separator + "Z";
      }
      if (this.accAxisEnabled[1]) {
        yS = yS + this.separator + "Y";
      }
      if (this.accAxisEnabled[0]) {
        xS = xS + this.separator + "X";
      }
    }
    String resultant = "";
    // The resultant column is announced only for display without hold.
    if ((disp) && (!hold)) {
      resultant = this.separator + "Resultant";
    }
    String GYROT = "";
    if (this.extended) {
      GYROT = this.separator + "Temperature";
    }
    String typeCodeStr = "";
    // One PIN(name) column per entry of typeCodes, in list order, matching the per-pin strings
    // parse stores in rawDataLines.
    for (Integer timStr : (List<Integer>) this.typeCodes)
    {
      int a = timStr.intValue();
      String aa = PinCommand.getPinName(a);
      typeCodeStr = typeCodeStr + this.separator + "PIN(" + aa + ")";
    }
    String status = "";
    // With secondary settings, each entry title becomes a column with its spaces removed, e.g.
    // "Sample Rate" gives "SampleRate"; otherwise a single StatusOK column is added unless hold is
    // set.
    if (this.hasSecondary)
    {
      for (int i = 0; i < this.entries.size(); i++)
      {
        Setting s = (Setting)this.entries.get(i);
        String name = s.title.trim();
        String sName = name.replaceAll(" ", "");
        
        status = status + this.separator + sName;
      }
    }
    else if (!hold) {
      status = this.separator + "StatusOK";
    }
    // With hold the rate columns run A, B, C; without hold they run C, B, A.
    if (hold) {
      return "% Timestamp" + this.separator + "RateA" + this.separator + "RateB" + this.separator + "RateC" + zS + yS + xS + resultant + GYROT + typeCodeStr + status + nl;
    }
    return "% Timestamp" + this.separator + "RateC" + this.separator + "RateB" + this.separator + "RateA" + zS + yS + xS + resultant + GYROT + typeCodeStr + status + nl;
  }
  
  @Override
  public final Command[] buildMeasurementMacros(int sR, int deci, boolean logRate)
  {
    // Sized as 38 slots plus two per pin; the branches fill at most 21 plus the pin pairs, and any
    // slots beyond those stay null when computeDataLength receives the array.
    Command[] commands = new Command[38 + (this.typeCodes.size() << 1)];
    int i = 0;
    
    // Shared with formatHeader and parse: the temperature column and the temperature conversion
    // follow whatever logRate was last passed here.
    this.extended = logRate;
    // When started, a leading ProtocolCommand(null, false) comes before the reads.
    if (this.started)
    {
      commands[i] = new ProtocolCommand(null, false);i++;
    }
    String gDA = "04";
    // Each frame is the two-digit command code, a zero 16-bit value and a checksum byte from
    // ChecksumUtil.hexChecksum, padded to two lowercase hex digits, e.g. a checksum of 10 becomes
    // "0a".
    int crc = ChecksumUtil.hexChecksum(gDA + "0000", 3, 29, 255);
    String gen = Integer.toHexString(crc);
    if (gen.length() == 1) {
      gen = "0" + gen;
    }
    // Unlocked frames go out as 32-bit scripts, each followed by a 32-bit hex read; the locked
    // branch below uses 24-bit masks and reads instead.
    if (!this.locked)
    {
      commands[i] = new ScriptCommand(32, "0x" + gDA + "0000" + gen, 0, "0xFFFFFFFF", this.addressX);i++;
      commands[i] = new ProtocolCommand("HEX", 0, 32);i++;
      String gY = "10";
      crc = ChecksumUtil.hexChecksum(gY + "0000", 3, 29, 255);
      String genY = Integer.toHexString(crc);
      if (genY.length() == 1) {
        genY = "0" + genY;
      }
      String gYT = "1C";
      crc = ChecksumUtil.hexChecksum(gYT + "0000", 3, 29, 255);
      
      String genYT = Integer.toHexString(crc);
      if (genYT.length() == 1) {
        genYT = "0" + genYT;
      }
      commands[i] = new ScriptCommand(32, "0x" + gY + "0000" + genY, 0, "0xFFFFFFFF", this.addressX);i++;
      commands[i] = new ProtocolCommand("HEX", 0, 32);i++;
      // Y and Z each send their frame once with "0" and once with "0xFFFFFFFF" before a single
      // read, while each X frame is sent once.
      commands[i] = new ScriptCommand(32, "0x" + gDA + "0000" + gen, 0, "0", this.addressY);i++;
      commands[i] = new ScriptCommand(32, "0x" + gDA + "0000" + gen, 0, "0xFFFFFFFF", this.addressY);i++;
      commands[i] = new ProtocolCommand("HEX", 0, 32);i++;
      
      commands[i] = new ScriptCommand(32, "0x" + gDA + "0000" + gen, 0, "0", this.addressZ);i++;
      commands[i] = new ScriptCommand(32, "0x" + gDA + "0000" + gen, 0, "0xFFFFFFFF", this.addressZ);i++;
      commands[i] = new ProtocolCommand("HEX", 0, 32);i++;
      gDA = "14";
      crc = ChecksumUtil.hexChecksum(gDA + "0000", 3, 29, 255);
      gen = Integer.toHexString(crc);
      if (gen.length() == 1) {
        gen = "0" + gen;
      }
      commands[i] = new ScriptCommand(32, "0x" + gDA + "0000" + gen, 0, "0xFFFFFFFF", this.addressX);i++;
      commands[i] = new ProtocolCommand("HEX", 0, 32);i++;
      
      gDA = "18";
      crc = ChecksumUtil.hexChecksum(gDA + "0000", 3, 29, 255);
      gen = Integer.toHexString(crc);
      if (gen.length() == 1) {
        gen = "0" + gen;
      }
      commands[i] = new ScriptCommand(32, "0x" + gDA + "0000" + gen, 0, "0xFFFFFFFF", this.addressX);i++;
      commands[i] = new ProtocolCommand("HEX", 0, 32);i++;
      
      commands[i] = new ScriptCommand(32, "0x" + gYT + "0000" + genYT, 0, "0xFFFFFFFF", this.addressX);i++;
      commands[i] = new ProtocolCommand("HEX", 0, 32);i++;
      // Each pin adds a PinCommand and an 8-bit hex read, the two slots per entry reserved in the
      // array size.
      for (Integer timStr : (List<Integer>) this.typeCodes)
      {
        int a = timStr.intValue();
        commands[i] = new PinCommand(a);i++;
        commands[i] = new ProtocolCommand("HEX", 0, 8);i++;
      }
      commands[i] = new ProtocolCommand("TRXYZ");i++;
      // With done set, rate and decimation are packed as sR·1000 + deci, e.g. 3 and 0 give 3000;
      // otherwise they are passed as two arguments.
      if (!this.done) {
        commands[i] = new ScriptCommand(sR, deci);
      } else {
        commands[i] = new ScriptCommand(sR * 1000 + deci);
      }
    }
    else
    {
      // Locked mode reads X with codes 04 and 10, Y and Z each with 04 and 1C, then X with 14, 18
      // and 1C, all as 24-bit words.
      commands[i] = new ScriptCommand(32, "0x" + gDA + "0000" + gen, 0, "0xFFFFFF", this.addressX);i++;
      commands[i] = new ProtocolCommand("HEX", 0, 24);i++;
      String gY = "10";
      crc = ChecksumUtil.hexChecksum(gY + "0000", 3, 29, 255);
      String genY = Integer.toHexString(crc);
      if (genY.length() == 1) {
        genY = "0" + genY;
      }
      String gYT = "1C";
      crc = ChecksumUtil.hexChecksum(gYT + "0000", 3, 29, 255);
      
      String genYT = Integer.toHexString(crc);
      if (genYT.length() == 1) {
        genYT = "0" + genYT;
      }
      commands[i] = new ScriptCommand(32, "0x" + gY + "0000" + genY, 0, "0xFFFFFF", this.addressX);i++;
      commands[i] = new ProtocolCommand("HEX", 0, 24);i++;
      
      commands[i] = new ScriptCommand(32, "0x" + gDA + "0000" + gen, 0, "0xFFFFFF", this.addressY);i++;
      commands[i] = new ProtocolCommand("HEX", 0, 24);i++;
      commands[i] = new ScriptCommand(32, "0x" + gYT + "0000" + genYT, 0, "0xFFFFFF", this.addressY);i++;
      commands[i] = new ProtocolCommand("HEX", 0, 24);i++;
      
      commands[i] = new ScriptCommand(32, "0x" + gDA + "0000" + gen, 0, "0xFFFFFF", this.addressZ);i++;
      commands[i] = new ProtocolCommand("HEX", 0, 24);i++;
      commands[i] = new ScriptCommand(32, "0x" + gYT + "0000" + genYT, 0, "0xFFFFFF", this.addressZ);i++;
      commands[i] = new ProtocolCommand("HEX", 0, 24);i++;
      
      gDA = "14";
      crc = ChecksumUtil.hexChecksum(gDA + "0000", 3, 29, 255);
      gen = Integer.toHexString(crc);
      if (gen.length() == 1) {
        gen = "0" + gen;
      }
      commands[i] = new ScriptCommand(32, "0x" + gDA + "0000" + gen, 0, "0xFFFFFF", this.addressX);i++;
      commands[i] = new ProtocolCommand("HEX", 0, 24);i++;
      
      gDA = "18";
      crc = ChecksumUtil.hexChecksum(gDA + "0000", 3, 29, 255);
      gen = Integer.toHexString(crc);
      if (gen.length() == 1) {
        gen = "0" + gen;
      }
      commands[i] = new ScriptCommand(32, "0x" + gDA + "0000" + gen, 0, "0xFFFFFF", this.addressX);i++;
      commands[i] = new ProtocolCommand("HEX", 0, 24);i++;
      
      commands[i] = new ScriptCommand(32, "0x" + gYT + "0000" + genYT, 0, "0xFFFFFF", this.addressX);i++;
      commands[i] = new ProtocolCommand("HEX", 0, 24);i++;
      for (Integer timStr : (List<Integer>) this.typeCodes)
      {
        int a = timStr.intValue();
        commands[i] = new PinCommand(a);i++;
        commands[i] = new ProtocolCommand("HEX", 0, 8);i++;
      }
      commands[i] = new ProtocolCommand("TRXYZ");i++;
      // The closing rate script is added only when sR is nonzero or deci is at least 450, so sR 0
      // with deci 100 ends the sequence on the TRXYZ command.
      if ((sR != 0) || (deci >= 450)) {
        if (!this.done) {
          commands[i] = new ScriptCommand(sR, deci);
        } else {
          commands[i] = new ScriptCommand(sR * 1000 + deci);
        }
      }
    }
    computeDataLength(commands);
    return commands;
  }
  
  @Override
  public final Command[] buildStatusMeasurementMacros(int sR, int deci, boolean logRate)
  {
    // Status measurement macros are the same as the measurement macros.
    return buildMeasurementMacros(sR, deci, logRate);
  }
  
  @Override
  public final Command[] buildReadRegisterMacros(String register, String mode)
  {
    // register is hex text; unparsable text is logged and null is returned, so callers must check
    // the result for null.
    int reg = 0;
    int crc = 0;
    try
    {
      reg = Integer.parseInt(register, 16);
    }
    catch (NumberFormatException e)
    {
      this.log.severe("Invalid register address: " + e.getMessage());
      return null;
    }
    // The command byte is the register number shifted left two bits with bit 7 clear, e.g. "07"
    // gives 28, written "1c".
    int regShift = reg << 2;
    String gDA = Integer.toHexString(regShift);
    if (gDA.length() == 1) {
      gDA = "0" + gDA;
    }
    crc = ChecksumUtil.hexChecksum(gDA + "0000", 3, 29, 255);
    
    String gen = Integer.toHexString(crc);
    if (gen.length() == 1) {
      gen = "0" + gen;
    }
    // Without a mode, or while paused, the result is three commands: the frame written with "0"
    // and with "0xFFFFFFFF", then a 32-bit hex read, with mode passed through when present.
    if ((mode == null) || (this.paused))
    {
      Command[] commands = new Command[3];
      if (mode != null)
      {
        commands[0] = new ScriptCommand(32, "0x" + gDA + "0000" + gen, 0, "0", mode);
        commands[1] = new ScriptCommand(32, "0x" + gDA + "0000" + gen, 0, "0xFFFFFFFF", mode);
      }
      else
      {
        commands[0] = new ScriptCommand(32, "0x" + gDA + "0000" + gen, 0, "0", false);
        commands[1] = new ScriptCommand(32, "0x" + gDA + "0000" + gen, 0, "0xFFFFFFFF", false);
      }
      commands[2] = new ProtocolCommand("HEX", 0, 32);
      return commands;
    }
    // Otherwise the 32-bit frame is split into two 16-bit halves, the code followed by 00, then 00
    // followed by the checksum, framed by OutputCommand levels 0 and 1 on this.count; the pair is
    // sent with "0", sent again with "0xFFFF", and then read.
    Command[] commands = new Command[9];
    commands[0] = new OutputCommand(this.count, 0);
    commands[1] = new ScriptCommand(16, "0x" + gDA + "00", 0, "0", true);
    commands[2] = new ScriptCommand(16, "0x00" + gen, 0, "0", true);
    commands[3] = new OutputCommand(this.count, 1);
    
    commands[4] = new OutputCommand(this.count, 0);
    commands[5] = new ScriptCommand(16, "0x" + gDA + "00", 0, "0xFFFF", true);
    commands[6] = new ScriptCommand(16, "0x00" + gen, 0, "0xFFFF", true);
    commands[7] = new OutputCommand(this.count, 1);
    commands[8] = new ProtocolCommand("HEX", 0, 32);
    return commands;
  }
  
  @Override
  public final Command[] buildMacrosFromArray(String[] dat, String macr)
  {
    // Every call throws IllegalArgumentException.
    throw new IllegalArgumentException("Not implemented for this sensor type");
  }
  
  @Override
  public final Command[] buildResetMacros()
  {
    // "16" always parses, so none of the three arrays is null. Each part holds four commands when
    // its address is set and the sensor is not paused, one otherwise, and the parts are joined X,
    // then Y, then Z.
    Command[] reset = buildWriteRegisterMacros("16", "0004", this.addressX);
    Command[] resetY = buildWriteRegisterMacros("16", "0004", this.addressY);
    Command[] resetZ = buildWriteRegisterMacros("16", "0004", this.addressZ);
    
    Command[] total = new Command[reset.length + resetY.length + resetZ.length];
    int t = 0;
    for (int i = 0; i < reset.length; i++)
    {
      total[t] = reset[i];
      t++;
    }
    for (int i = 0; i < resetY.length; i++)
    {
      total[t] = resetY[i];
      t++;
    }
    for (int i = 0; i < resetZ.length; i++)
    {
      total[t] = resetZ[i];
      t++;
    }
    return total;
  }
  
  /**
   * Minimum and maximum are both 3300 mV, one fixed supply level.
   */
  @Override
  public final int getMinVoltageMv()
  {
    return 3300;
  }
  
  @Override
  public final int getMaxVoltageMv()
  {
    return 3300;
  }
  
  @Override
  public final Command[] buildWriteRegisterMacros(String register, String value, String mode)
  {
    int reg = 0;
    int crc = 0;
    ScriptCommand gyroWriteSign2 = null;
    try
    {
      reg = Integer.parseInt(register, 16);
    }
    catch (NumberFormatException e)
    {
      this.log.severe("Invalid register address: " + e.getMessage());
      return null;
    }
    // The write command byte is the register number shifted left two bits with bit 7 set: "16" is
    // 22, shifted gives 88, and OR 0x80 gives 216, written "d8".
    int regShift = reg << 2;
    int addrPlus = regShift | 0x80;
    String gDA = Integer.toHexString(addrPlus);
    if (gDA.length() == 1) {
      gDA = "0" + gDA;
    }
    // Values shorter than four hex digits are left-padded with zeros, so "4" becomes "0004";
    // longer values are kept as they are.
    while (value.length() < 4) {
      value = "0" + value;
    }
    crc = ChecksumUtil.hexChecksum(gDA + value, 3, 29, 255);
    
    String gen = Integer.toHexString(crc);
    if (gen.length() == 1) {
      gen = "0" + gen;
    }
    // With a mode and not paused, the frame is split into two 16-bit halves framed by
    // OutputCommand levels 0 and 1; for "d8" and "0004" the halves are 0xd800, then 0x04 followed
    // by the checksum.
    if ((mode != null) && (!this.paused))
    {
      OutputCommand gyroSign1 = new OutputCommand(this.count, 0);
      gyroWriteSign2 = new ScriptCommand(16, "0x" + gDA + value.substring(0, 2), 0, "0xFFFF", true);
      ScriptCommand gyroWriteSign3 = new ScriptCommand(16, "0x" + value.substring(2) + gen, 0, "0xFFFF", true);
      
      OutputCommand gyroSign4 = new OutputCommand(this.count, 1);
      Command[] commands = { gyroSign1, gyroWriteSign2, gyroWriteSign3, gyroSign4 };
      return commands;
    }
    // Otherwise one 32-bit script carries the whole frame, aimed at mode when one is given.
    if (mode != null) {
      gyroWriteSign2 = new ScriptCommand(32, "0x" + gDA + value + gen, 0, "0xFFFFFFFF", mode);
    } else {
      gyroWriteSign2 = new ScriptCommand(32, "0x" + gDA + value + gen, 0, "0xFFFFFFFF", false);
    }
    Command[] commands = { gyroWriteSign2 };
    return commands;
  }
  
  @Override
  public final SensorReading parse(String line, long timestamp)
  {
    SensorReading sensorReading = new SensorReading(line);
    StringBuilder stamp = new StringBuilder();
    // The first comma-separated field is the time, which accumulateTime turns into timeStamp.
    String[] res = line.split("\\,");
    String mS = null;
    String eC = null;
    String sC = null;
    int i = 0;
    int statusLoc = i;i++;
    sensorReading.timeStamp = accumulateTime(res[statusLoc]);
    // Locked field layout: time, status, X, error count, Y, sequence, Z. Unlocked layout: time,
    // status, X, Y, Z. Then come three accelerometer fields, used when compensated, then one field
    // per pin. Too few fields or fields that are too short throw an index exception.
    if (this.locked)
    {
      statusLoc = i;i++;mS = res[statusLoc].substring(2, 6);
      // The X, Y and Z words are packed into res[0..2] in place, and every write lands on an index
      // already read; each field loses its first two characters.
      statusLoc = i;i++;res[0] = res[statusLoc].substring(2);
      statusLoc = i;i++;eC = res[statusLoc].substring(2, 6);
      statusLoc = i;i++;res[1] = res[statusLoc].substring(2);
      statusLoc = i;i++;sC = res[statusLoc].substring(2, 6);
      statusLoc = i;i++;res[2] = res[statusLoc].substring(2);
    }
    else
    {
      // Unlocked replies carry the packet count in characters 4 to 8 of the status field, not 2 to
      // 6.
      statusLoc = i;i++;mS = res[statusLoc].substring(4, 8);
      statusLoc = i;i++;res[0] = res[statusLoc].substring(2);
      statusLoc = i;i++;res[1] = res[statusLoc].substring(2);
      statusLoc = i;i++;res[2] = res[statusLoc].substring(2);
    }
    if (this.compensation)
    {
      // The accelerometer words move into res[3..5], again into slots already consumed.
      statusLoc = i;i++;res[3] = res[statusLoc].substring(2);
      statusLoc = i;i++;res[4] = res[statusLoc].substring(2);
      statusLoc = i;i++;res[5] = res[statusLoc].substring(2);
    }
    if (!this.compensation)
    {
      // Both macro layouts read the three accelerometer words all the same, so the pin fields
      // start three further on.
      i += 3;
    }
    sensorReading.rawDataLines = new String[this.typeCodes.size()];
    for (int i2 = 0; i2 < this.typeCodes.size(); i2++)
    {
      statusLoc = i;i++;sensorReading.rawDataLines[i2] = res[statusLoc].substring(2);
    }
    String[] RD = new String[6];
    RD[0] = res[0];
    RD[1] = res[1];
    RD[2] = res[2];
    if (this.compensation)
    {
      RD[3] = res[3];
      RD[4] = res[4];
      RD[5] = res[5];
    }
    // The packet count always comes from the status word; the error and sequence counts exist only
    // in the locked layout.
    sensorReading.packetCount = ChecksumUtil.parseHexUnwrap(mS, 32767);
    if (this.locked)
    {
      sensorReading.errorCount = ChecksumUtil.parseHexUnwrap(eC, 32767);
      sensorReading.sequenceNumber = ChecksumUtil.parseHexUnwrap(sC, 32767);
    }
    // The temperature reuses the status word mS and is converted as value·4·0.018 + 60, so 100
    // gives 67.2 °C, unless lsbUnits keeps the raw count.
    if (this.extended)
    {
      int i2 = ChecksumUtil.parseHexUnwrap(mS, 32767);
      if (this.lsbUnits == true)
      {
        sensorReading.gyroTemperature = (double) i2;
        sensorReading.temperatureUnit = "LSB";
      }
      else
      {
        sensorReading.gyroTemperature = ((i2 << 2) * 0.018D + 60.0D);
        sensorReading.temperatureUnit = "°C";
      }
    }
    // rawDataStream echoes the time, the three rate words, the enabled accelerometer words in Z,
    // Y, X order, the status word when extended, then the pin strings, all joined by the
    // separator.
    stamp.append(sensorReading.timeStamp);
    stamp.append(this.separator);
    stamp.append(RD[0]);
    stamp.append(this.separator);
    stamp.append(RD[1]);
    stamp.append(this.separator);
    stamp.append(RD[2]);
    if (this.compensation)
    {
      if (this.accAxisEnabled[2])
      {
        stamp.append(this.separator);
        stamp.append(RD[5]);
      }
      if (this.accAxisEnabled[1])
      {
        stamp.append(this.separator);
        stamp.append(RD[4]);
      }
      if (this.accAxisEnabled[0])
      {
        stamp.append(this.separator);
        stamp.append(RD[3]);
      }
    }
    if (this.extended)
    {
      stamp.append(this.separator);
      stamp.append(mS);
    }
    if (sensorReading.rawDataLines != null) {
      for (int i2 = 0; i2 < sensorReading.rawDataLines.length; i2++)
      {
        stamp.append(this.separator);
        stamp.append(sensorReading.rawDataLines[i2]);
      }
    }
    sensorReading.rawDataStream = stamp.toString();
    double[] val = new double[6];
    sensorReading.ready = false;
    sensorReading.filterEnabled = false;
    // Status starts at 0 and becomes 3 on any flag or checksum problem found below.
    sensorReading.status = Integer.valueOf(0);
    sensorReading.batteryLevel = null;
    
    // Six words are decoded with compensation, otherwise only the three rate words.
    int aS = 6;
    if (!this.compensation) {
      aS = 3;
    }
    String cS = null;
    for (int i2 = 0; i2 < aS; i2++) {
      if (!this.locked)
      {
        // An unlocked word splits into a two-digit flag byte, a four-digit value and a trailing
        // checksum; the low two flag bits must equal 1, and values 0, 2 and 3 set initError,
        // selfcheckError and channelError.
        String dS = RD[i2].substring(0, 2);
        String vS = RD[i2].substring(2, 6);
        cS = RD[i2].substring(6);
        
        int d = ChecksumUtil.parseHexUnwrap(dS, 32767);
        
        d &= 0x3;
        if (d != 1)
        {
          sensorReading.status = Integer.valueOf(3);
          if (d == 0) {
            sensorReading.decoder.initError = true;
          } else if (d == 2) {
            sensorReading.decoder.selfcheckError = true;
          } else if (d == 3) {
            sensorReading.decoder.channelError = true;
          }
        }
        int c = ChecksumUtil.parseHexUnwrap(cS, 32767);
        
        // The expected checksum is ChecksumUtil.crc8 of the whole word parsed as hex, compared
        // with the trailing digits; a mismatch sets crcError and status 3.
        int crc = ChecksumUtil.crc8(Integer.parseInt(RD[i2], 16));
        if (c != crc)
        {
          sensorReading.status = Integer.valueOf(3);
          sensorReading.decoder.crcError = true;
        }
        int p = ChecksumUtil.parseHexUnwrap(vS, 32767);
        if (i2 < 3)
        {
          // The rate value shifts by gyroLsbShift and the accelerometer value by accLsbShift; >>
          // is an arithmetic shift, so negative counts stay negative.
          p >>= this.gyroLsbShift;
          val[i2] = p;
        }
        else
        {
          p >>= this.accLsbShift;
          val[i2] = p;
        }
      }
      else
      {
        // A locked word carries its value in the first four digits and has no flag or checksum to
        // test.
        String vS = RD[i2].substring(0, 4);
        int p = ChecksumUtil.parseHexUnwrap(vS, 32767);
        if (i2 < 3)
        {
          p >>= this.gyroLsbShift;
          // When yValues is present, rate axis n is corrected by polynomialCorrection with scale
          // yValues[n].
          if ((this.locked) && (this.yValues != null))
          {
            if (i2 == 0) {
              val[i2] = polynomialCorrection(0, p, this.yValues[i2]);
            } else if (i2 == 1) {
              val[i2] = polynomialCorrection(1, p, this.yValues[i2]);
            } else {
              val[i2] = polynomialCorrection(2, p, this.yValues[i2]);
            }
          }
          else {
            val[i2] = p;
          }
        }
        else
        {
          p >>= this.accLsbShift;
          if ((this.locked) && (this.yValues != null))
          {
            // All three accelerometer axes use yValues[0] as temperature and row xValues[0]; e.g.
            // temp 512 with a linear coefficient of 1 and a quadratic one of 0 adds 512·8/4096 = 1
            // to the count.
            double temp = this.yValues[0];
            double aV = 0.0D;
            // linear and quadratic temperature terms of the accelerometer axis
            if (i2 - 3 == 0) {
              aV = this.xValues[0][0] * (temp * 8.0D) / 4096.0D + this.xValues[0][1] * temp * temp * 32.0D / 1.6777216E7D + p;
            } else if (i2 - 3 == 1) {
              aV = this.xValues[0][2] * (temp * 8.0D) / 4096.0D + this.xValues[0][3] * temp * temp * 32.0D / 1.6777216E7D + p;
            } else {
              aV = this.xValues[0][4] * (temp * 8.0D) / 4096.0D + this.xValues[0][5] * temp * temp * 32.0D / 1.6777216E7D + p;
            }
            val[i2] = aV;
          }
          else
          {
            val[i2] = p;
          }
        }
      }
      // Counts are divided by the axis sensitivity or by divisor; enabled forces a divisor of 1 so
      // raw counts pass through, and a zero divisor gives Infinity or NaN, not an exception.
      double m = 0.0D;
      if (i2 < 3) {
        m = this.gyroSensitivity[i2];
      } else {
        m = this.divisor;
      }
      if (this.enabled) {
        m = 1.0D;
      }
      val[i2] /= m;
    }
    // ready ends true only when some word set a nonzero status.
    if (sensorReading.status.intValue() != 0) {
      sensorReading.ready = true;
    }
    if (sensorReading.batteryLevel != null) {
      sensorReading.filterEnabled = true;
    }
    // Only enabled axes are filled in here, each with its filtered and unfiltered values set
    // equal.
    if (this.gyroAxisEnabled[0])
    {
      sensorReading.gyroX = Double.valueOf(val[0]);
      sensorReading.gyroXUnfiltered = sensorReading.gyroX;
    }
    if (this.gyroAxisEnabled[1])
    {
      sensorReading.gyroY = Double.valueOf(val[1]);
      sensorReading.gyroYUnfiltered = sensorReading.gyroY;
    }
    if (this.gyroAxisEnabled[2])
    {
      sensorReading.gyroZ = Double.valueOf(val[2]);
      sensorReading.gyroZUnfiltered = sensorReading.gyroZ;
    }
    if (this.compensation)
    {
      if (this.accAxisEnabled[0])
      {
        sensorReading.accelX = Double.valueOf(val[3]);
        sensorReading.accelXUnfiltered = sensorReading.accelX;
      }
      if (this.accAxisEnabled[1])
      {
        sensorReading.accelY = Double.valueOf(val[4]);
        sensorReading.accelYUnfiltered = sensorReading.accelY;
      }
      if (this.accAxisEnabled[2])
      {
        sensorReading.accelZ = Double.valueOf(val[5]);
        sensorReading.accelZUnfiltered = sensorReading.accelZ;
      }
    }
    return sensorReading;
  }
  
  @Override
  public final void setRevision(String label)
  {
    this.revision = label;
    this.lsbUnits = false;
    // Exactly two labels switch the temperature to raw LSB output, and any other label restores
    // degrees; a null label throws NullPointerException at equals.
    if ((this.revision.equals("A0-1.8")) || (this.revision.equals("A1-1.8")) == true) {
      this.lsbUnits = true;
    }
  }
  
  @Override
  public final void writeRecord(BufferedWriter out, SensorReading r, String format)
    throws IOException
  {
    // Each non-null field is written with a trailing separator, in the order gyro Z, Y, X,
    // accelerometer Z, Y, X, resultant, temperature; numbers use US locale, '.' and HALF_UP, with
    // the temperature always at two decimals.
    if (r.timeStamp != null) {
      out.write(r.timeStamp + this.separator);
    }
    if (r.gyroZ != null) {
      out.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', format, r.gyroZ.doubleValue(), RoundingMode.HALF_UP) + this.separator);
    }
    if (r.gyroY != null) {
      out.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', format, r.gyroY.doubleValue(), RoundingMode.HALF_UP) + this.separator);
    }
    if (r.gyroX != null) {
      out.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', format, r.gyroX.doubleValue(), RoundingMode.HALF_UP) + this.separator);
    }
    if (r.accelZ != null) {
      out.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', format, r.accelZ.doubleValue(), RoundingMode.HALF_UP) + this.separator);
    }
    if (r.accelY != null) {
      out.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', format, r.accelY.doubleValue(), RoundingMode.HALF_UP) + this.separator);
    }
    if (r.accelX != null) {
      out.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', format, r.accelX.doubleValue(), RoundingMode.HALF_UP) + this.separator);
    }
    if (r.resultantAccel != null) {
      out.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', format, r.resultantAccel.doubleValue(), RoundingMode.HALF_UP) + this.separator);
    }
    if (r.gyroTemperature != null) {
      out.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', "#0.00", r.gyroTemperature.doubleValue(), RoundingMode.HALF_UP) + this.separator);
    }
    // Pin strings are written unformatted, as parse stored them.
    if (r.rawDataLines != null) {
      for (int i2 = 0; i2 < r.rawDataLines.length; i2++) {
        out.write(r.rawDataLines[i2] + this.separator);
      }
    }
    // The record ends without a separator or line break: the device name when secondary settings
    // exist, otherwise 1 for status 0 and 0 for any other status.
    if (this.hasSecondary == true)
    {
      out.write(r.deviceName);
    }
    else if (r.status != null)
    {
      if (r.status.intValue() == 0) {
        out.write("1");
      } else {
        out.write("0");
      }
    }
  }
}
