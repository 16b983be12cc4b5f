/*
 * Builds SPI command scripts that read and write sensor registers, and decodes the comma-separated
 * reply lines into SensorReading values. Commands are 48-bit words, or 32-bit words in
 * buildMacrosFromArray, with a CRC-8 in the low byte. parseConfig fills the per-axis register
 * numbers, chip selects and sensitivities. buildOps then queues one read per enabled gyro axis and
 * per enabled accelerometer axis, plus one per setting for status runs and a trailing read of
 * register 16, and stores the read count in csCount. It also stores extended, which parse and
 * formatHeader read later. parse must walk each reply in that same queue order, so
 * collectSequenceOps and parse change together.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public abstract class AbstractSensorOutput extends AbstractImuSensor {

    // Bitwise CRC-8 over bits 8..47 of the word, initial value 0xFF
    private static short crc8(long l) {
        // One bit per element, bit 0 first; state is the shift register and next its value after
        // the current step, so every tap reads the old bits.
        short[] next = new short[8];
        short[] state = new short[8];
        byte width = 8;
        // Clearing the low byte lets the same call compute the CRC for a word whose CRC byte is
        // still zero and check a received word whose low byte already holds one; bits above 47 are
        // dropped too.
        l &= 0xffffffffff00L;
        for (int i = 0; i < width; i++) {
            state[i] = 1;
            next[i] = 0;
        }

        // All 48 bits enter most significant first; the last eight are the cleared CRC byte, which
        // flush the message through the eight-bit register.
        for (int k = 47; k >= 0; k--) {
            short bit = (short) (l >> k & 1L);
            // The taps at bits 0, 1, 2, 3 and 5 give the generator x^8 + x^5 + x^3 + x^2 + x + 1,
            // with state[7] as the bit shifted out and fed back.
            next[7] = state[6];
            next[6] = state[5];
            next[5] = (short) (state[4] ^ state[7]);
            next[4] = state[3];
            next[3] = (short) (state[2] ^ state[7]);
            next[2] = (short) (state[1] ^ state[7]);
            next[1] = (short) (state[0] ^ state[7]);
            next[0] = (short) (bit ^ state[7]);
            System.arraycopy(next, 0, state, 0, next.length);
        }
        short crc = 0;
        // Packs state[j] into bit j, so the result always lies in 0..255 and can be ORed straight
        // into the low byte of a word.
        for (int j = 0; j < 8; j++) {
            if (state[j] != 0) {
                crc |= 1 << j;
            }
        }
        return crc;

    }

    public AbstractSensorOutput(String asicName) {
        super(asicName);
        // This single default mode name is replaced when the configuration has operation.modes.
        headers = new String[]{"Interpolated output"};
    }

    @Override
    public final int getDeviceTypeCode() {
        return 2;
    }
    /**
     * Creates the register command word.
     * @param regHex AD register in hexadecimal format
     * @param dataHex data value bits in hexadecimal format
     * @return the command
     */
    private static String encodeRegister(String regHex, String dataHex, boolean writeEnable) {
        String address;
        int addressInt;
        try {
            address = regHex;
            // Only a lowercase 0x prefix is removed; 0X18 or any non-hex text makes parseInt fail,
            // which logs and yields null instead of a command word.
            if (address.startsWith("0x")) {
                address = address.substring(2);
            }
            addressInt = Integer.parseInt(address, 16);
        } catch(NumberFormatException nfe) {
            log.severe("Invalid register address: " + nfe.getMessage());
            return null;
        }
        // Addresses above 0xFF pass this parse; encodeRegisterValue keeps only the low eight bits,
        // so 0x118 encodes like 0x18.
        return encodeRegisterValue(addressInt, dataHex, writeEnable);
    }

    /**
     * Encodes the register command word with its CRC, see {@link #encodeRegister(String, String, boolean)}
     * @param addressInt AD register address
     * @param dataHex data value bits in hexadecimal format
     * @return the command
     */
    private static String encodeRegisterValue(int addressInt, String dataHex, boolean writeEnable) {
        // Word layout: address in bits 38..45, write enable in bit 37, a fixed bit 35, data from
        // bit 8 upward and the CRC in bits 0..7, 48 bits in all.
        long base = (addressInt & 0xffl);
        base = base << 38;
        // write enable
        if (writeEnable) {
            base |= 0x2000000000l;
        }
        // always-set control bit
        base |= 0x800000000l;
        long data;
        String address;
        try {
            address = dataHex;
            if (address.startsWith("0x")) {
                address = address.substring(2);
            }
            // The data string follows the same prefix rule; on a parse failure the method returns
            // null rather than a word without data.
            data = Long.parseLong(address, 16);
            // data goes above the CRC byte
            base |= (data << 8);
        } catch(NumberFormatException nfe) {
            log.severe("Invalid register address: " + nfe.getMessage());
            return null;
        }
        // CRC
        base |= crc8(base);
        // Twelve hex digits print all 48 bits with leading zeros. Example: address 0x18, data
        // 0x0001, write on: 0x18<<38 = 0x600000000000, bit 37 gives 0x602000000000, bit 35 gives
        // 0x602800000000, 1<<8 gives 0x602800000100, and the CRC then fills the last two digits.
        return String.format("0x%012x", base);
    }

    /**
     * Produces one 48-bit write frame with an all-ones mask and keeps it in lastAddress; it works
     * only while paused is set and otherwise throws IllegalArgumentException.
     */
    @Override
    public final Command[] buildWriteRegisterMacros(String regHex, String dataHex, String cs) {
        String address = encodeRegister(regHex, dataHex, true);
        if (paused) {
            lastAddress = address;
            // A null cs selects the constructor without a chip select, as for the read frames.
            ScriptCommand scriptcommand = cs == null ? new ScriptCommand(48, lastAddress, 0, "0xFFFFFFFFFFFF")
                    : new ScriptCommand(48, lastAddress, 0, "0xFFFFFFFFFFFF", cs);
            return new Command[]{
                scriptcommand
            
            };
        } else {
            throw new IllegalArgumentException("longSpiSupportEnabled = false");
        }
    }
    /**
     * Per-axis chip-select names and register numbers, six entries each, indexed like
     * gyroAxisEnabled and accAxisEnabled; filled by parseConfig.
     */
    private String[] gyroCsbs;
    private String[] accCsbs;
    private int[] gyroRegs;
    private int[] accRegs;
    /**
     * Counts per unit for each range; parse divides raw values by the entry that rangeIndices
     * selects.
     */
    private int[] gyroSensitivities;
    private int[] accSensitivities;
    /**
     * Last command word built by a register macro method.
     */
    private String lastAddress = null;

    /**
     * Minimum and maximum are both 3300, so the supply voltage is fixed.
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
     * A read goes out as a write-disabled frame with zero data. The same frame is queued twice,
     * each time followed by a 48-bit HEX read-back. cs only picks which ScriptCommand constructor
     * is used, and like writes this needs paused.
     */
    @Override
    public final Command[] buildReadRegisterMacros(String regHex, String cs) {
        String address = encodeRegister(regHex, "0x00", false);
        if (paused) {
            lastAddress = address;
            if (cs == null)
            {
                return new Command[]{
                            // send the register address
                        new ScriptCommand(48, lastAddress, 0, "0xFFFFFFFFFFFF"),
                        // read out the result bytes to protocol layer
                        new ProtocolCommand("HEX", 0, 48),
                        // send the register address
                        new ScriptCommand(48, lastAddress, 0, "0xFFFFFFFFFFFF"),
                        // read out the result bytes to protocol layer
                        new ProtocolCommand("HEX", 0, 48)
                    };
            }
            else
            {
                return new Command[]{
                            // send the register address
                        new ScriptCommand(48, lastAddress, 0, "0xFFFFFFFFFFFF", cs),
                        // read out the result bytes to protocol layer
                        new ProtocolCommand("HEX", 0, 48),
                        // send the register address
                        new ScriptCommand(48, lastAddress, 0, "0xFFFFFFFFFFFF", cs),
                        // read out the result bytes to protocol layer
                        new ProtocolCommand("HEX", 0, 48)
                    };
            }
       } else {
            throw new IllegalArgumentException("longSpiSupportEnabled = false");
        }
    }

    /**
     * Builds 32-bit read frames for a list of hex register numbers. Each register gets a frame
     * plus a 32-bit read-back, and the last frame is sent once more, giving 2n+2 commands. Any
     * entry that fails to parse as hex, including one with a 0x prefix, makes the whole call
     * return null.
     */
    @Override
    public final Command[] buildMacrosFromArray(String regEng[], String cs) {
        if (regEng == null) {
            throw new IllegalArgumentException("reg = null");
        } else {
            int regLength = regEng.length;
            if (regLength == 0) {
                throw new IllegalArgumentException("reg.len = 0");
            } else {
                int regInt[] = new int[regEng.length];
                String regEng2[] = new String[regEng.length];
                
                int iCommand = 0;
                // Two slots per register plus the repeated last pair fill this array exactly,
                // because the return at the last index comes right after the final two slots.
                Command commands[] = new Command[(regLength << 1) + 2];
                short crc = 1;
                for (int i = 0; i < regInt.length; i++) {
                    try {
                        regInt[i] = Integer.parseInt(regEng[i], 16);
                    } catch (NumberFormatException ex) {
                        log.severe("Invalid register address: " + ex.getMessage());
                        return null;
                    }
                    
                    // The register is shifted left by two into the top byte. Values up to 0x3F
                    // give two hex digits, and register 3 gives c, padded to 0c. Example: register
                    // 6 gives 0x18, so the word is 0x180000 followed by the CRC digits.
                    regEng2[i] = Integer.toHexString(regInt[i] << 2);
                    if (regEng2[i].length() == 1) {
                        regEng2[i] = "0" + regEng2[i];
                    }
                    // The CRC covers that value placed in bits 24..31 of a 48-bit word whose upper
                    // 16 bits are zero, the same position it takes in the 32-bit frame.
                    crc = crc8(((long) (regInt[i] << 2)) << 24);
                    String crcEng = Integer.toHexString(crc);
                    if (crcEng.length() == 1) {
                        crcEng = "0" + crcEng;
                    }
                    
                    if (paused) {
                        // Top byte, two zero data bytes, then the CRC byte: eight hex digits when
                        // both fields have two digits.
                        lastAddress = "0x" + regEng2[i] + "0000" + crcEng;
                        
                        if (cs == null)
                        {
                            commands[iCommand++] = new ScriptCommand(32, lastAddress, 0, "0xFFFFFFFF");
                        }
                        else
                        {
                            commands[iCommand++] = new ScriptCommand(32, lastAddress, 0, "0xFFFFFFFF", cs);
                        }
                        
                        commands[iCommand++] = new ProtocolCommand("HEX", 0, 32);
                        // Only at the last register is its frame repeated with one more read-back,
                        // after which the filled array is returned.
                        if (i == regInt.length - 1) {
                            if (cs == null)
                            {
                                commands[iCommand++] = new ScriptCommand(32, lastAddress, 0, "0xFFFFFFFF");
                            }
                            else
                            {
                                commands[iCommand++] = new ScriptCommand(32, lastAddress, 0, "0xFFFFFFFF", cs);
                            }
                            
                            commands[iCommand++] = new ProtocolCommand("HEX", 0, 32);
                            return commands;
                        }
                    } else {
                        // The paused check sits inside the loop, so without paused the first
                        // register already throws.
                        throw new IllegalArgumentException("longSpiSupportEnabled = false, not supported for this method");
                    }
                }
                // Reached only if the loop ends without returning, which the non-empty check above
                // rules out.
                throw new IllegalStateException("Invalid execution path");
            }
        }
    }

    /**
     * Range and decimation lists from the configuration, empty until parseConfig finds their keys.
     */
    public String[] gyroRanges = {};
    public String[] accRanges = {};
    public String[] gyroDecimationRatios = {};
    public String[] accDecimationRatios = {};
    /**
     * Both indices start at 0, so parse uses the first sensitivity of each list unless other code
     * changes them.
     */
    public RangeIndices rangeIndices = new RangeIndices(this);
    /**
     * Columns follow writeRecord's order: gyro Z, Y, X; accelerometer Z, Y, X only with
     * compensation; Resultant; Temperature when extended; one PIN(name) per type code; then either
     * one title per setting or StatusOK. Only axes 0..2 have columns.
     */
    @Override
    public final String formatHeader(boolean isZeroBased, boolean showPressure) {
        String e = System.getProperty("line.separator");
        StringBuilder settings = new StringBuilder();

        StringBuilder header = new StringBuilder("% Timestamp");
        if (gyroAxisEnabled[2]) {
            settings.append(separator).append("RATE_Z");
        }
        if (gyroAxisEnabled[1]) {
            settings.append(separator).append("RATE_Y");
        }
        if (gyroAxisEnabled[0]) {
            settings.append(separator).append("RATE_X");
        }
        if (compensation) {
            if (accAxisEnabled[2]) {
                settings.append(separator).append("ACC_Z");
            }
            if (accAxisEnabled[1]) {
                settings.append(separator).append("ACC_Y");
            }
            if (accAxisEnabled[0]) {
                settings.append(separator).append("ACC_X");
            }
        }
        // Resultant and StatusOK are left out for zero-based output.
        if (showPressure && (!isZeroBased)) {
            settings.append(separator).append("Resultant");
        }
        if (extended) {
            settings.append(separator).append("Temperature");
        }
        for (Integer gpio : typeCodes) {
            settings.append(separator).append("PIN(").append(PinCommand.getPinName(gpio)).append(")");
        }
        if (hasSecondary) {
            for (int i = 0; i < entries.size(); i++) {
                Setting se = entries.get(i);
                String title = se.title;
                title = title.trim();
                // Inner spaces are removed as well as outer ones, so " Mode A " becomes ModeA.
                title = title.replaceAll(" ", "");
                settings.append(separator).append(title);
            }
        } else if (!isZeroBased) {
            settings.append(separator).append("StatusOK");
        }
        // The header line ends with the platform line separator.
        settings.append(e);
        header.append(settings);
        return header.toString();
    }

    @Override
    public final String getGyroSpec() {
        return asicName;
    }

    /**
     * Each value column is written only when its field is non-null, so a record can have fewer
     * columns than the header. Numbers use the numberFormat pattern with a US locale, a dot and
     * half-up rounding; temperature always uses #0.00, so 21.5 prints as 21.50.
     */
    @Override
    public final void writeRecord(BufferedWriter buffer, SensorReading reading, String numberFormat) throws IOException {
        buffer.write(reading.timeStamp);

        if (reading.gyroZ != null) {
            buffer.write(separator + ChecksumUtil.formatDecimalLocale(Locale.US, '.', numberFormat, reading.gyroZ, RoundingMode.HALF_UP));
        }
        if (reading.gyroY != null) {
            buffer.write(separator + ChecksumUtil.formatDecimalLocale(Locale.US, '.', numberFormat, reading.gyroY, RoundingMode.HALF_UP));
        }
        if (reading.gyroX != null) {
            buffer.write(separator + ChecksumUtil.formatDecimalLocale(Locale.US, '.', numberFormat, reading.gyroX, RoundingMode.HALF_UP));
        }

        if (reading.accelZ != null) {
            buffer.write(separator + ChecksumUtil.formatDecimalLocale(Locale.US, '.', numberFormat, reading.accelZ, RoundingMode.HALF_UP));
        }
        if (reading.accelY != null) {
            buffer.write(separator + ChecksumUtil.formatDecimalLocale(Locale.US, '.', numberFormat, reading.accelY, RoundingMode.HALF_UP));
        }
        if (reading.accelX != null) {
            buffer.write(separator + ChecksumUtil.formatDecimalLocale(Locale.US, '.', numberFormat, reading.accelX, RoundingMode.HALF_UP));
        }

        if (reading.resultantAccel != null) {
            buffer.write(separator + ChecksumUtil.formatDecimalLocale(Locale.US, '.', numberFormat, reading.resultantAccel, RoundingMode.HALF_UP));
        }
        if (reading.accelTemperature != null) {
            buffer.write(separator + ChecksumUtil.formatDecimalLocale(Locale.US, '.', "#0.00", reading.accelTemperature, RoundingMode.HALF_UP));
        }
        
        if (reading.rawDataLines != null) {
            for (int i = 0; i < reading.rawDataLines.length; i++) {
                buffer.write(separator + reading.rawDataLines[i]);
            }
        } 
        
        // A status of 0 is written as 1 under StatusOK and any other status as 0; with secondary
        // settings the device name takes that column instead.
        if (hasSecondary) {
            buffer.write(separator + reading.deviceName);
        } else {
            if (reading.status != null) {
                if (reading.status == 0) {
                    buffer.write(separator + "1");
                } else {
                    buffer.write(separator + "0");
                }
            }
        }
    }

    /**
     * Splits on commas outside double quotes; quote characters are dropped and each field is
     * trimmed. Example: a, "b,c" ,d gives a, b,c and d. An empty string gives one empty field, and
     * a trailing comma adds an empty last field.
     */
    private static String[] splitCsvFields(String s) {
        List<String> list = new ArrayList();
        boolean inString = false;

        StringBuilder field = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"':
                    inString = (!inString);
                    break;
                case ',':
                    if (inString) {
                        field.append(c);
                    } else {
                        list.add(field.toString().trim());
                        field = new StringBuilder();
                    }
                    break;
                default:
                    field.append(c);
            }
        }
        list.add(field.toString().trim());

        return list.toArray(new String[list.size()]);
    }

    @Override
    protected void parseConfig(IniConfig cfg) {
        // The parent configuration is parsed first. Chip selects and registers are requested as
        // six-entry arrays and sensitivities as four-entry arrays, with cs1 or -1 as the given
        // default.
        super.parseConfig(cfg);

        accCsbs = parseStringArray(cfg.getProperty("acc.csb"), 6, "cs1");
        gyroCsbs = parseStringArray(cfg.getProperty("gyro.csb"), 6, "cs1");
        accRegs = parseIntArray(cfg.getProperty("acc.regs"), 6, -1);
        gyroRegs = parseIntArray(cfg.getProperty("gyro.regs"), 6, -1);

        String sGyroRangeMultiplier = cfg.getPropertyOrDefault("gyro.range.multiplier","1");
        // A multiplier that is not an integer throws NumberFormatException here, before any of the
        // keys below are read.
        int iGyroRangeMultiplier = Integer.parseInt(sGyroRangeMultiplier);
        String sAccRangeMultiplier = cfg.getPropertyOrDefault("acc.range.multiplier","1");
        int iAccRangeMultiplier = Integer.parseInt(sAccRangeMultiplier);

        // List keys overwrite their fields only when present, so absent keys keep the empty
        // defaults and the single default mode name.
        if (cfg.hasProperty("acc.ranges")) {
            accRanges = splitCsvFields(cfg.getObject("acc.ranges").toString());
        }
        if (cfg.hasProperty("gyro.ranges")) {
            gyroRanges = splitCsvFields(cfg.getObject("gyro.ranges").toString());
        }
        if (cfg.hasProperty("operation.modes")) {
            headers = splitCsvFields(cfg.getObject("operation.modes").toString());
        }
        //== scales ================================================================================
        accSensitivities = parseIntArray(cfg.getProperty("acc.sensitivity_for_range"), 4, -1);
        gyroSensitivities = parseIntArray(cfg.getProperty("gyro.sensitivity_for_range"), 4, -1);
        //== decimation ============================================================================
        if (cfg.hasProperty("gyro.decimation_ratios")) {
            gyroDecimationRatios = splitCsvFields(cfg.getObject("gyro.decimation_ratios").toString());
        }
        if (cfg.hasProperty("acc.decimation_ratios")) {
            accDecimationRatios = splitCsvFields(cfg.getObject("acc.decimation_ratios").toString());
        }
        // getGyroSpec returns this value, and it stays null until parseConfig runs.
        asicName = cfg.getProperty("asic.name.1");
    }

/**
 * Private field, separate from the constructor argument handed to the parent class.
 */
private String asicName;

    /**
     * Two commands per register: a write-disabled, zero-data 48-bit frame on the given chip select
     * and a 48-bit read-back; csCount and parse rely on that pairing.
     */
    private static Collection buildRegisterOps(int reg, String sCS) {
        String address;
        address = encodeRegisterValue(reg, "0x00", false);
        List list = new ArrayList();
        list.add(new ScriptCommand(48, address, 0, "0xFFFFFFFFFFFF", sCS));
        // read out the result bytes to protocol layer
        list.add(new ProtocolCommand("HEX", 0, 48));
        return list;
    }

    /**
     * Collects the register read operations for the enabled gyro and accelerometer axes.
     * @param complete also read the registers of the secondary settings
     * @return the operations
     */
    private List collectSequenceOps(boolean complete) {
        List ops = new ArrayList();
        // Gyro axes run from 5 down to 0, and accelerometer axes likewise. Accelerometer reads are
        // queued whether or not compensation is on, and parse consumes the replies in this order.
        for (int i2 = 5; i2 >= 0; i2--) {
            if (gyroAxisEnabled[i2]) {
                ops.addAll(buildRegisterOps(gyroRegs[i2], "cs1"));
            }
        }
        for (int i2 = 5; i2 >= 0; i2--) {
            if (accAxisEnabled[i2]) {
                ops.addAll(buildRegisterOps(accRegs[i2], "cs1"));
            }
        }
        // Status runs also read each setting's register, taken from its index.
        if (complete) {
            for (Setting s : entries) {
                ops.addAll(buildRegisterOps(s.index, "cs1"));
            }
        }
        // A trailing read of register 16 is added whenever anything was queued. parse takes each
        // reply from the slot one after its own frame's slot, so this extra read supplies the last
        // reply.
        if (ops.size() > 0) {
            ops.addAll(buildRegisterOps(16, "cs1"));
        }

        return ops;
    }
    
    /**
     * Plain measurement: no setting registers.
     */
    @Override
    public final Command[] buildMeasurementMacros(int freq, int fast_mode, boolean extended) {
        return buildOps(freq, fast_mode, extended, false);
    }

    /**
     * Status measurement: also reads each setting register.
     */
    @Override
    public final Command[] buildStatusMeasurementMacros(int freq, int fast_mode, boolean extended) {
        return buildOps(freq, fast_mode, extended, true);
    }

    private Command[] buildOps(int freq, int fast_mode, boolean extended, boolean complete) {
        // extended is kept in a shared field that parse and formatHeader read later, so they
        // reflect the last call to either builder.
        this.extended = extended;
        List ops = new ArrayList();
        List sequence = collectSequenceOps(complete);
        // Order: an opening protocol command, the register reads, one pair per pin, the Z protocol
        // command and finally the rate script.
        ops.add(new ProtocolCommand(null, false));
        ops.addAll(sequence);

        // Two commands per read, so this is the number of register words in each reply line,
        // including the register 16 read; three enabled gyro axes and nothing else give 4.
        csCount = sequence.size() / 2;

        // pins
        for (Integer gpio : typeCodes) {
            ops.add(new PinCommand(gpio));
            // Each pin adds one 8-bit read-back, giving one reply field per type code after the
            // register words.
            ops.add(new ProtocolCommand("HEX", 0, 8));
        }
        ops.add(new ProtocolCommand("Z"));
        // Frequency and mode are packed into one number: freq 100 with fast_mode 1 gives 100001.
        ops.add(new ScriptCommand(freq * 1000 + fast_mode));
        Command c[] = (Command[]) ops.toArray(new Command[ops.size()]);
        computeDataLength(c);
        return c;
    }

    /**
     * Number of register words per reply line, set by buildOps and used by parse to find the pin
     * fields.
     */
    private int csCount;

    private int parseRegisterValue(String data, SensorReading reading) {
        return parseDataWord(data, reading, 0);
    }

    /**
     * Reply word layout: CRC in bits 0..7, a 20-bit value in bits 8..27, status in bits 33..36.
     * shift drops low bits of the value first, so with 4 only bits 12..27 remain.
     */
    private static int parseDataWord(String data, SensorReading reading, int shift) {
        long l = Long.parseLong(data.substring(2),16);
        int crc8 = (int) (l & 0xffl);
        int result = (int)((l >> 8) & 0xfffffl);
        if (shift > 0)
        {
            result >>= shift;
        }
        result = ChecksumUtil.unwrapIndex(result, 0x7ffff);

        // status
        if ((l & 0x1e00000000l) != 0l) {
            // Status bits are decoded only when one of bits 33..36 is set. The low two select one
            // range flag (1 acc, 2 mixed, 3 gyro), the third sets extendedFlag, and any set bit
            // gives the reading status 1.
            int status = (int)((l >> 33l) & 0xfl);
            int flags = (status & 0x3);
            reading.status = 1;

            if (flags == 1) {
                reading.decoder.accRangeFlag = true;
            } else if (flags == 2) {
                reading.decoder.mixedRangeFlag = true;
            } else if (flags == 3) {
                reading.decoder.gyroRangeFlag = true;
            }
            if ((status & 0x4) != 0) {
                reading.decoder.extendedFlag = true;
            }
        }
        // crc8 ignores the received low byte, so comparing its result with that byte checks the
        // word; a mismatch sets status 1 and crcError, but the value is still returned.
        if (crc8 != crc8(l)) {
            reading.status = 1;
            reading.decoder.crcError = true;
        }
        return result;
    }

    /**
     * 
     * @param asciiHex
     * @param timeStamp
     * @return buffered device data
     */
    @Override
    public final SensorReading parse(String asciiHex, long timeStamp) {

        // Reply fields: data[0] is the time, data[1] the reply to the first queued read, data[2]
        // onward the values in queue order, then one field per pin.
        final SensorReading reading = new SensorReading(asciiHex);
        final StringBuilder outputData = new StringBuilder();

        String[] data = asciiHex.split("\\,");

        reading.timeStamp = accumulateTime(data[0]);

        // The csCount register words occupy data[1..csCount], so the pins start right after them;
        // with csCount 4 and two pins they are data[5] and data[6].
        int p = 1 + csCount;
        // misc pins
        reading.rawDataLines = new String[typeCodes.size()];
        for (int i = 0; i < typeCodes.size(); i++) {
            // substring(2) drops the 0x prefix.
            reading.rawDataLines[i] = data[p + i].substring(2);
        }

        String sT = null;
        if (extended) {
            // Temperature comes from data[1], decoded with a 4-bit shift and read as hundredths:
            // an unwrapped value of 2534 gives 25.34.
            if (csCount > 0) {
                // decode temp
                int result = parseDataWord(data[1], reading, 4);
                // The four hex characters at positions 5..8 are kept raw for the output stream.
                sT = data[1].substring(5,9);
                reading.accelTemperature = result / 100.0;
            }
            reading.temperatureUnit = "\u00b0C";
        }

        // The status is cleared after the temperature word is decoded, so only the axis and
        // setting words below can leave it nonzero.
        reading.ready = false;
        reading.filterEnabled = false;
        // reset status
        reading.status = 0;
        reading.batteryLevel = null;

        Double[] ra = new Double[6];
        Double[] rg = new Double[6];

        int cs = 0;

        outputData.append(reading.timeStamp);
        try {

            // Values are consumed from data[2] onward, gyro axes 5 down to 0, matching
            // collectSequenceOps, and a chip select other than cs1 throws. Example: raw 1000 with
            // a sensitivity of 50 gives 20.0.
            for (int i = 5; i >= 0; i--) {
                if (gyroAxisEnabled[i]) {
                    if (gyroCsbs[i].equals("cs1")) {
                        String word = data[2 + cs++];
                        int result = parseRegisterValue(word, reading);
                        rg[i] = result / (double) gyroSensitivities[rangeIndices.gyroIndex];
                        outputData.append(separator);
                        outputData.append(word.substring(2));
                    } else {
                        throw new IllegalArgumentException("Unsupported cs: " + gyroCsbs[i]);
                    }
                }
            }
            if (compensation) {
                for (int i = 5; i >= 0; i--) {
                    if (accAxisEnabled[i]) {
                        if (accCsbs[i].equals("cs1")) {
                            String word = data[2 + cs++];
                            int result = parseRegisterValue(word, reading);
                            ra[i] = (double) result / (double) accSensitivities[rangeIndices.accIndex];
                            // The accelerometer value is also divided by standard gravity: raw
                            // 9807 with sensitivity 1000 gives 9.807, then about 1.0000.
                            ra[i] /= 9.80665;
                            outputData.append(separator);
                            outputData.append(word.substring(2));
                        } else {
                            throw new IllegalArgumentException("Unsupported cs: " + accCsbs[i]);
                        }
                    }
                }
            }
            // Without compensation the acc words are read all the same (collectSequenceOps), so
            // they are passed over to keep the setting words that follow in place.
            for (int i = 5; i >= 0 && !compensation; i--) {
                if (accAxisEnabled[i]) {
                    cs++;
                }
            }
        } catch (NumberFormatException ex) {
            // The offending line is printed before the exception is rethrown to the caller.
            System.err.println("NumberFormatException with data = " + asciiHex);
            throw(ex);
        }

        if (extended) {
            outputData.append(separator).append(sT);
        }

        if (reading.rawDataLines != null) {
            for (int i = 0; i < reading.rawDataLines.length; i++) {
                outputData.append(separator).append(reading.rawDataLines[i]);
            }
        }
            
        // Setting words follow the axis words, and each setting must use cs1 or no chip select.
        // String characters 8..11 of a word hold its bits 8..23, and these join the device name.
        if (hasSecondary) {
            StringBuilder sbName = new StringBuilder();
            for (int i = 0; i < entries.size(); i++) {
                Setting se = entries.get(i);
                String value = se.getValue();
                if (value != null && !value.equals("cs1")) {
                    throw new IllegalArgumentException("Unsupported cs: " + value);
                }
                String word = data[2 + cs++];
                if (i != 0) {
                    sbName.append(separator);
                }
                sbName.append(word.substring(8, 12));

                outputData.append(separator);
                outputData.append(word.substring(2));

            }
            reading.deviceName = sbName.toString();
        } 

        reading.rawDataStream = outputData.toString();

        // Slots 0..2 become the X, Y and Z fields, and slots 3..5 go into the Min and Max fields
        // as listed. Disabled axes stay null, so writeRecord skips them.
        reading.gyroX = rg[0];
        reading.gyroXUnfiltered = rg[0];
        reading.gyroY = rg[1];
        reading.gyroYUnfiltered = rg[1];
        reading.gyroZ = rg[2];
        reading.gyroZUnfiltered = rg[2];
        reading.gyroXMin = rg[3];
        reading.gyroYMin = rg[4];
        reading.gyroZMin = rg[5];

        reading.accelX = ra[0];
        reading.accelXUnfiltered = ra[0];
        reading.accelY = ra[1];
        reading.accelYUnfiltered = ra[1];
        reading.accelZ = ra[2];
        reading.accelZUnfiltered = ra[2];
        reading.accelXMin = ra[3];
        reading.accelXMax = ra[4];
        reading.accelYMin = ra[5];

        // Any status left nonzero by a flagged or CRC-failed word marks the reading ready.
        if (reading.status != 0) {
            reading.ready = true;
        }
        if (reading.batteryLevel != null) {
            reading.filterEnabled = true;
        }
        return reading;
    }

}
