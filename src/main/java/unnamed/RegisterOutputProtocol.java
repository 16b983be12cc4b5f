/*
 * Turns register reads and writes into command sequences, and turns the comma separated response
 * lines back into sensor readings. Each register access is a 32 bit frame: a header byte holding
 * the register address shifted left by two (with 0x80 set for writes), 16 data bits, and a
 * checksum byte from ChecksumUtil.crc8. The single-register builders send that frame as one 32 bit
 * transfer while paused, and as two 16 bit transfers otherwise. parseConfig must run first because
 * it fills the per-axis chip select and register tables. buildMacroList then orders the reads on
 * each chip select and stores how many words each yields, and parse relies on those counts to find
 * every word in a response line.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Base protocol for sensors read through 32 bit SPI register frames, with the
 * gyroscope and accelerometer channels spread over two chip selects (cs1 and
 * cs2).
 */
public abstract class RegisterOutputProtocol extends AbstractImuSensor {
    /** Chip select of each accelerometer / gyroscope channel. */
    protected String accChannelIds[], gyroChannelIds[];
    /** Register address of each accelerometer / gyroscope channel. */
    private int accRegisters[], gyroRegisters[];
    /** Multipliers applied to the sensitivity when the range flag is set. */
    private int gyroRangeMultiplier, accRangeMultiplier;
    /** Set from the "enable.cst.option" configuration property. */
    public boolean enableCstOption;
    private int frameStatus = 0;
    /** Last 32 bit register frame built for a long SPI transfer. */
    public String lastRegisterWord = null;
    /** When set, the secondary (second chip select) channels are not listed in the header. */
    public boolean combineSecondary = false;
    /**
     * Returned by getGyroSpec and getAccSpec respectively, and shown in the two temperature column
     * titles of formatHeader.
     */
    private String asicName1, asicName2;
    /**
     * Start as empty arrays, so callers get an empty array rather than null when "gyro.ranges" or
     * "acc.ranges" is absent.
     */
    public String[] gyroRanges = new String[0],
            accRanges = new String[0];
    /**
     * parse scales words read on cs1 with these flags and words read on cs2 with secondaryScaling.
     */
    public ScaleFlags primaryScaling = new ScaleFlags(
            this);
    public ScaleFlags secondaryScaling = new ScaleFlags(
            this);
    /** Number of register words read on cs1 / cs2. */
    private int accWordCount;
    /**
     * gyroWordCount counts the words on cs2, and accWordCount the words on cs1. buildMacroList
     * sets both from the macro lists, and parse needs them to locate each chip select's words, so
     * parse is only valid after buildMacroList has run for the same configuration.
     */
    private int gyroWordCount;

    /**
     * Constructor.
     *
     * @param name a {@link String} object.
     */
    public RegisterOutputProtocol(String name) {
        super(name);
        System.currentTimeMillis();
        System.currentTimeMillis();
        // Default operation mode list; parseConfig replaces it when "operation.modes" is present.
        headers = new String[] { "Normal output data" };
    }

    @Override
    public final int getDeviceTypeCode() {
        return 0x0002;
    }

    /**
     * Checksum byte of a register frame.
     *
     * @param frame a int
     * @return a int
     */
    private int encodeAddress(int frame) {
        // Callers pass the frame with its low byte still zero, which is the byte this result fills
        // in the sent word.
        return ChecksumUtil.crc8(frame);
    }

    /** {@inheritDoc} */
    @Override
    public final Command[] buildWriteRegisterMacros(String register, String value, String chipSelect) {
        Command macros[] = null;
        int addressValue;
        try {
            // The address is hex, so "1A" gives 26; a bad address logs and returns null instead of
            // throwing.
            addressValue = Integer.parseInt(register, 16);
        } catch (NumberFormatException ex) {
            log.severe("Invalid register address: " + ex.getMessage());
            return null;
        }
        // Address 26 gives 26 << 2 = 104, OR 0x80 = 232, so hiData is "e8". Addresses up to 0x3F
        // keep the header within one byte.
        int header = addressValue << 2 | 0x80;
        String hiData = Integer.toHexString(header);
        if (hiData.length() == 1)
            hiData = '0' + hiData;
        // Short values are left-padded to four hex digits so the data field spans 16 bits. A
        // longer value is not trimmed, and a non-hex value makes parseInt below throw
        // NumberFormatException out of this method.
        while (value.length() < 4)
            value = "0" + value;
        // The frame is header << 24 | data << 8 with a zero low byte. For "1A" and "12" that is
        // 0xE8001200 (negative as an int), and its checksum becomes the last two hex digits.
        String data = Integer.toHexString(encodeAddress(header << 24 | Integer.parseInt(value, 16) << 8));
        if (data.length() == 1)
            data = '0' + data;
        // While paused, the whole frame goes out as one 32 bit transfer and is remembered in
        // lastRegisterWord. For the example above it reads "0xe80012" followed by the checksum
        // digits.
        if (paused) {
            lastRegisterWord = "0x" + hiData + value + data;
            macros = new Command[1];
            macros[0] = new ScriptCommand((int) 0x20, lastRegisterWord, 0, (String) "0xFFFFFFFF", chipSelect);
        } else {
            macros = new Command[4];
            // A null or "cs1" chip select uses the inherited count, and any other value uses
            // index; the same rule appears in buildReadRegisterMacros.
            int c = (chipSelect == null || chipSelect.equals("cs1")) ? count
                    : index;
            macros[0] = new OutputCommand(c, 0);
            // The two 16 bit halves are the header plus the high data byte, then the low data byte
            // plus the checksum, sent between OutputCommand(c, 0) and OutputCommand(c, 1).
            macros[1] = new ScriptCommand((int) 0x10, "0x" + hiData + value.substring(0, 2), 0,
                    "0xFFFF", true);
            macros[2] = new ScriptCommand((int) 0x10, "0x" + value.substring(2) + data, 0,
                    "0xFFFF", true);
            macros[3] = new OutputCommand(c, 1);
        }
        return macros;
    }

    /** {@inheritDoc} */
    @Override
    public final int getMinVoltageMv() {
        // Minimum and maximum both return 3300, so the supported supply is a single value.
        return 3300;
    }

    /** {@inheritDoc} */
    @Override
    public final int getMaxVoltageMv() {
        return 3300;
    }

    /** {@inheritDoc} */
    @Override
    public final Command[] buildReadRegisterMacros(String data, String st) {
        Command macros[];
        int addressValue;
        try {
            addressValue = Integer.parseInt(data, 16);
        } catch (NumberFormatException ex) {
            log.severe("Invalid register address: " + ex.getMessage());
            return null;
        }
        // Read frames leave bit 0x80 clear and carry zero data, so the word is header, "0000",
        // checksum.
        String hiData = Integer.toHexString(addressValue << 2);
        if (hiData.length() == 1)
            hiData = '0' + hiData;
        String loData = Integer.toHexString(encodeAddress(
                addressValue << 2 << 24));
        if (loData.length() == 1)
            loData = '0' + loData;
        // The paused path sends the frame and reads 32 bits, then repeats the same pair, which
        // gives four commands. Without st, the ScriptCommand overload without a chip select is
        // used.
        if (paused) {
            macros = new Command[4];
            lastRegisterWord = "0x" + hiData + "0000" + loData;
            macros[0] = (st == null)
                    ? new ScriptCommand((int) 0x20, lastRegisterWord, 0,
                            (String) "0xFFFFFFFF")
                    : new ScriptCommand((int) 0x20, lastRegisterWord, 0,
                            (String) "0xFFFFFFFF", st);
            macros[1] = new ProtocolCommand("HEX", 0, 32);
            macros[2] = (st == null)
                    ? new ScriptCommand((int) 0x20, lastRegisterWord, 0,
                            (String) "0xFFFFFFFF")
                    : new ScriptCommand((int) 0x20, lastRegisterWord, 0,
                            (String) "0xFFFFFFFF", st);
            macros[3] = new ProtocolCommand("HEX", 0, 32);
        } else {
            // The unpaused path repeats the same five-step sequence twice: OutputCommand(c, 0),
            // two 16 bit halves, OutputCommand(c, 1), then a 32 bit HEX read.
            macros = new Command[10];
            int c = (st == null || st.equals("cs1")) ? count
                    : index;
            macros[0] = new OutputCommand(c, 0);
            macros[1] = new ScriptCommand((int) 0x10, "0x" + hiData + "00", 0,
                    "0xFFFF", true);
            macros[2] = new ScriptCommand((int) 0x10, "0x00" + loData, 0,
                    "0xFFFF", true);
            macros[3] = new OutputCommand(c, 1);
            macros[4] = new ProtocolCommand("HEX", 0, 32);
            macros[5] = new OutputCommand(c, 0);
            macros[6] = new ScriptCommand((int) 0x10, "0x" + hiData + "00", 0,
                    "0xFFFF", true);
            macros[7] = new ScriptCommand((int) 0x10, "0x00" + loData, 0,
                    "0xFFFF", true);
            macros[8] = new OutputCommand(c, 1);
            macros[9] = new ProtocolCommand("HEX", 0, 32);
        }
        return macros;
    }

    /**
     * Builds the read macros for several registers; only supported with long
     * SPI transfers.
     *
     * @param reg an array of {@link String} objects
     * @param data a {@link String} object
     * @return a {@link Command} object
     */
    @Override
    public final Command[] buildMacrosFromArray(String[] reg, String data) {
        Command macros[];
        // Null and empty arrays are rejected with exceptions, while a bad hex entry logs and
        // returns null.
        if (reg == null)
            throw new IllegalArgumentException("reg = null");
        if (reg.length == 0)
            throw new IllegalArgumentException("reg.len = 0");
        int[] number = new int[reg.length];
        String hex[] = new String[reg.length];
        // The array is sized for a frame plus read per register, plus one extra frame and read
        // after the last one. For example, 3 registers fill 8 slots: 6 in the loop and 2 in the
        // final branch.
        macros = new Command[(reg.length << 1) + 2];
        int d = 0;
        for (int i = 0; i < number.length; i++) {
            try {
                number[i] = Integer.parseInt(reg[i], 16);
            } catch (NumberFormatException ex) {
                log.severe("Invalid register address: " + ex.getMessage());
                return null;
            }
            hex[i] = Integer.toHexString(number[i] << 2);
            if (hex[i].length() == 1)
                hex[i] = '0' + hex[i];
            String Data = Integer.toHexString(encodeAddress((number[i] << 2) << 24));
            if (Data.length() == 1)
                Data = '0' + Data;
            // Only the paused path is supported; when not paused, the first iteration throws, so
            // nothing is returned partly built.
            if (paused) {
                lastRegisterWord = "0x" + hex[i] + "0000" + Data;
                macros[d++] = (data == null)
                        ? new ScriptCommand((int) 0x20, lastRegisterWord, 0,
                                (String) "0xFFFFFFFF")
                        : new ScriptCommand((int) 0x20, lastRegisterWord, 0,
                                (String) "0xFFFFFFFF", data);
                macros[d++] = new ProtocolCommand("HEX", 0, 32);
                // On the last register its frame is sent a second time with another read, filling
                // the final two slots. lastRegisterWord is left holding the frame of the last
                // register.
                if (i == number.length - 1) {
                    macros[d++] = (data == null)
                            ? new ScriptCommand((int) 0x20, lastRegisterWord, 0,
                                    (String) "0xFFFFFFFF")
                            : new ScriptCommand((int) 0x20, lastRegisterWord, 0,
                                    (String) "0xFFFFFFFF", data);
                    macros[d] = new ProtocolCommand("HEX", 0, 32);
                    break;
                }
            } else {
                throw new IllegalArgumentException(
                        "longSpiSupportEnabled = false, not supported for this method");
            }
        }
        return macros;
    }

    /**
     * {@inheritDoc}
     *
     * Builds the column header line.
     */
    @Override
    public final String formatHeader(boolean defaultEncoding, boolean ip) {
        StringBuilder sb;
        // The line ends with the platform line separator rather than a fixed "\n".
        String nativeEol = System.getProperty("line.separator");
        sb = new StringBuilder("% Timestamp");
        // Gyroscope columns run from axis index 5 down to 0, and indices 3 to 5 are the secondary
        // columns with the suffix 2. writeRecord writes its values in the same descending order.
        if (gyroAxisEnabled[5] && !combineSecondary) {
            sb.append(separator).append("RATE_Z2");
        }
        if (gyroAxisEnabled[4] && !combineSecondary) {
            sb.append(separator).append("RATE_Y2");
        }
        if (gyroAxisEnabled[3] && !combineSecondary) {
            sb.append(separator).append("RATE_X2");
        }
        if (gyroAxisEnabled[2]) {
            sb.append(separator).append("RATE_Z");
        }
        if (gyroAxisEnabled[1]) {
            sb.append(separator).append("RATE_Y");
        }
        if (gyroAxisEnabled[0]) {
            sb.append(separator).append("RATE_X");
        }
        // Accelerometer columns appear only with compensation on, because parse fills acceleration
        // values only in that case.
        if (compensation) {
            if (accAxisEnabled[5] && !combineSecondary) {
                sb.append(separator).append("ACC_Z2");
            }
            if (accAxisEnabled[4] && !combineSecondary) {
                sb.append(separator).append("ACC_Y2");
            }
            if (accAxisEnabled[3] && !combineSecondary) {
                sb.append(separator).append("ACC_X2");
            }
            if (accAxisEnabled[2]) {
                sb.append(separator).append("ACC_Z");
            }
            if (accAxisEnabled[1]) {
                sb.append(separator).append("ACC_Y");
            }
            if (accAxisEnabled[0]) {
                sb.append(separator).append("ACC_X");
            }
        }
        // A header with gyro axes 0 to 2 enabled, no compensation, extended, pins or settings, and
        // defaultEncoding false comes out as "% Timestamp", RATE_Z, RATE_Y, RATE_X, StatusOK
        // joined by the separator.
        if (ip && !defaultEncoding) {
            sb.append(separator).append("Resultant");
        }
        // extended is set by buildMacroList, so the temperature columns follow the most recent
        // macro build.
        if (extended) {
            sb.append(separator).append("Temperature(").append(getGyroSpec()).append(")")
                    .append(separator).append("Temperature(").append(getAccSpec())
                    .append(")");
        }
        // One column per configured pin, titled with PinCommand.getPinName, matching the
        // rawDataLines that writeRecord writes.
        for (Integer channel : (List<Integer>) typeCodes) {
            sb.append(separator).append("PIN(")
                    .append(PinCommand.getPinName(
                            channel.intValue()))
                    .append(")");
        }
        // With hasSecondary, each setting title becomes a column with every space removed, so
        // "Mode Reg" becomes "ModeReg". These columns replace the StatusOK column.
        if (hasSecondary) {
            for (int i = 0; i < entries.size(); i++) {
                Setting s = (Setting) entries.get(i);
                String name = s.title;
                name = name.trim();
                name = name.replaceAll(" ", "");
                sb.append(separator).append(name);
            }
        } else if (!defaultEncoding) {
            sb.append(separator).append("StatusOK");
        }
        sb.append(nativeEol);
        return sb.toString();
    }

    /** {@inheritDoc} */
    @Override
    public String getGyroSpec() {
        return asicName1;
    }

    /** {@inheritDoc} */
    @Override
    public String getAccSpec() {
        return asicName2;
    }

    /** {@inheritDoc} */
    @Override
    public final void writeRecord(BufferedWriter target, SensorReading name, String item) throws IOException {
        // Each value column is written only when its field is non-null, so the columns written
        // follow which fields parse filled in.
        target.write(name.timeStamp);
        // Axis values use the pattern passed as item, in the same argument slot that the
        // temperatures fill with "#0.00", with the US locale, '.' as the decimal separator and
        // half-up rounding.
        if (name.gyroZMin != null && !combineSecondary) {
            target.write(separator + ChecksumUtil.formatDecimalLocale(Locale.US, '.',
                    item, name.gyroZMin, RoundingMode.HALF_UP));
        }
        if (name.gyroYMin != null && !combineSecondary) {
            target.write(separator + ChecksumUtil.formatDecimalLocale(Locale.US, '.',
                    item, name.gyroYMin, RoundingMode.HALF_UP));
        }
        if (name.gyroXMin != null && !combineSecondary) {
            target.write(separator + ChecksumUtil.formatDecimalLocale(Locale.US, '.',
                    item, name.gyroXMin, RoundingMode.HALF_UP));
        }
        if (name.gyroZ != null) {
            target.write(separator + ChecksumUtil.formatDecimalLocale(Locale.US, '.',
                    item, name.gyroZ, RoundingMode.HALF_UP));
        }
        if (name.gyroY != null) {
            target.write(separator + ChecksumUtil.formatDecimalLocale(Locale.US, '.',
                    item, name.gyroY, RoundingMode.HALF_UP));
        }
        if (name.gyroX != null) {
            target.write(separator + ChecksumUtil.formatDecimalLocale(Locale.US, '.',
                    item, name.gyroX, RoundingMode.HALF_UP));
        }
        // accelYMin, accelXMax and accelXMin hold accelerometer indices 5, 4 and 3, which the
        // header lists as ACC_Z2, ACC_Y2 and ACC_X2.
        if (name.accelYMin != null && !combineSecondary) {
            target.write(separator + ChecksumUtil.formatDecimalLocale(Locale.US, '.',
                    item, name.accelYMin, RoundingMode.HALF_UP));
        }
        if (name.accelXMax != null && !combineSecondary) {
            target.write(separator + ChecksumUtil.formatDecimalLocale(Locale.US, '.',
                    item, name.accelXMax, RoundingMode.HALF_UP));
        }
        if (name.accelXMin != null && !combineSecondary) {
            target.write(separator + ChecksumUtil.formatDecimalLocale(Locale.US, '.',
                    item, name.accelXMin, RoundingMode.HALF_UP));
        }
        if (name.accelZ != null) {
            target.write(separator + ChecksumUtil.formatDecimalLocale(Locale.US, '.',
                    item, name.accelZ, RoundingMode.HALF_UP));
        }
        if (name.accelY != null) {

            target.write(separator + ChecksumUtil.formatDecimalLocale(Locale.US, '.',
                    item, name.accelY, RoundingMode.HALF_UP));
        }
        if (name.accelX != null) {
            target.write(separator + ChecksumUtil.formatDecimalLocale(Locale.US, '.',
                    item, name.accelX, RoundingMode.HALF_UP));
        }
        if (name.resultantAccel != null) {
            target.write(separator + ChecksumUtil.formatDecimalLocale(Locale.US, '.',
                    item, name.resultantAccel, RoundingMode.HALF_UP));
        }
        // Temperatures always use two decimals, for example 25.0 is written as "25.00".
        if (name.accelTemperature != null) {
            target.write(separator + ChecksumUtil.formatDecimalLocale(Locale.US, '.',
                    "#0.00", name.accelTemperature,
                    RoundingMode.HALF_UP));
        }
        if (name.gyroTemperature != null) {
            target.write(separator + ChecksumUtil.formatDecimalLocale(Locale.US, '.',
                    "#0.00", name.gyroTemperature,
                    RoundingMode.HALF_UP));
        }
        if (name.rawDataLines != null) {
            for (int i = 0; i < name.rawDataLines.length; i++) {
                target.write(separator + name.rawDataLines[i]);
            }
        }
        // With settings present, the joined setting fields built by parse are written. Otherwise
        // status 0 is written as "1" and any other status as "0".
        if (hasSecondary) {
            target.write(separator + name.deviceName);
        } else {
            if (name.status != null) {
                if (name.status.intValue() == 0) {
                    target.write(separator + "1");
                } else {
                    target.write(separator + "0");
                }
            }
        }
    }

    /**
     * Splits a comma separated line; commas inside quotes are kept.
     *
     * @param line a {@link String} object.
     * @return an array of {@link String} objects
     */
    private static String[] splitCsvLine(String line) {
        List<String> list = new ArrayList<String>();
        // Each double quote toggles the quoted state and is itself dropped. So a, "b,c" ,d splits
        // into "a", "b,c" and "d".
        boolean preQuoted = false;
        StringBuilder cur = new StringBuilder();
        for (char ch : line.toCharArray()) {
            switch (ch) {
            case '"':
                preQuoted = !preQuoted;
                break;
            case ',':
                if (preQuoted) {
                    cur.append(ch);
                } else {
                    list.add(cur.toString().trim());
                    cur = new StringBuilder();
                }
                break;
            default:
                cur.append(ch);
                break;
            }
        }
        // The last field is always added, so an empty line gives one empty string and a trailing
        // comma gives a trailing empty field.
        list.add(cur.toString().trim());
        return list.toArray(new String[list.size()]);
    }

    /** {@inheritDoc} */
    @Override
    protected void parseConfig(IniConfig config) {
        super.parseConfig(config);
        // Each table is read for 6 axes, with "cs1" as the default chip select and -1 as the
        // default register. Index i lines up with axis i of gyroAxisEnabled and accAxisEnabled.
        accChannelIds = parseStringArray(config.getProperty("acc.csb"),
                6, "cs1");
        gyroChannelIds = parseStringArray(config.getProperty("gyro.csb"),
                6, "cs1");
        accRegisters = parseIntArray(config.getProperty("acc.regs"), 6,
                -1);
        gyroRegisters = parseIntArray(config.getProperty("gyro.regs"), 6,
                -1);
        // Both multipliers default to 1. A non-integer value throws NumberFormatException out of
        // parseConfig.
        gyroRangeMultiplier = Integer
                .parseInt(config.getPropertyOrDefault("gyro.range.multiplier", "1"));
        accRangeMultiplier = Integer
                .parseInt(config.getPropertyOrDefault("acc.range.multiplier", "1"));
        // These lists are read only when the property exists, so the empty defaults and the
        // constructor's headers survive otherwise.
        if (config.hasProperty("acc.ranges")) {
            accRanges = splitCsvLine(
                    config.getObject("acc.ranges").toString());
        }
        if (config.hasProperty("gyro.ranges")) {
            gyroRanges = splitCsvLine(
                    config.getObject("gyro.ranges").toString());
        }
        if (config.hasProperty("operation.modes")) {
            headers = splitCsvLine(
                    config.getObject("operation.modes").toString());
        }
        // Only the exact lowercase string "true" turns these flags on; any other value, or no
        // value, leaves them false.
        enableCstOption = "true".equals(config.getProperty("enable.cst.option"));
        combineSecondary = "true".equals(config.getProperty("combine.secondary.channels"));
        asicName1 = config.getProperty("asic.name.1");
        asicName2 = config.getProperty("asic.name.2");
    }

    /**
     * Tells whether gyroscope axis 0..5 is left out of the configuration ("gyro.axis").
     *
     * @param axis the gyroscope axis index
     * @return true if the axis is not read
     */
    public final boolean isDisabled(int axis) {
        // An axis outside the bounds of gyroAxisEnabled throws ArrayIndexOutOfBoundsException.
        return !gyroAxisEnabled[axis];
    }

    /**
     * Tells whether the continuous self test of gyroscope axis 0..5 can be disabled, which the
     * configuration allows with "gyro.has_dis_cst" for the axes that are read.
     *
     * @param axis the gyroscope axis index
     * @return true if the CST of the axis can be disabled
     */
    public final boolean isCstDisabled(int axis) {
        // True only when the configuration allows it and the axis is enabled, so a disabled axis
        // always gives false.
        return gyroHasDisCst && gyroAxisEnabled[axis];
    }

    /**
     * Builds the 32 bit read frame of one register and its response.
     *
     * @param reg a int
     * @param csb a {@link String} object
     * @return a {@link List} object
     */
    private Collection buildRegisterReadMacros(int reg, String csb) {
        List<Command> macros = new ArrayList<Command>();
        // Builds the same paused read frame as buildReadRegisterMacros, but sends it only once,
        // without a repeat.
        String hiData = Integer.toHexString(reg << 2);
        if (hiData.length() == 1)
            hiData = '0' + hiData;
        String loData = Integer.toHexString(encodeAddress((reg << 2) << 24));
        if (loData.length() == 1)
            loData = '0' + loData;
        macros.add(new ScriptCommand((int) 0x20, "0x" + hiData + "0000" + loData, 0,
                (String) "0xFFFFFFFF", csb));
        // Each register yields exactly two commands, a frame and a 32 bit read, which is why
        // buildMacroList divides list sizes by two to count words.
        macros.add(new ProtocolCommand("HEX", 0, 32));
        return macros;
    }

    private List getOutputReadMacrosForCs(String csb, boolean user) {
        List<Command> macros = new ArrayList<Command>();
        // The read order on one chip select is: enabled gyroscope axes 5 down to 0, then
        // accelerometer axes 5 down to 0, then settings. parse consumes the words in the same
        // order.
        for (int i = 5; i >= 0; i--) {
            if (gyroAxisEnabled[i] && csb.equals(gyroChannelIds[i])) {
                macros.addAll(buildRegisterReadMacros(
                        gyroRegisters[i], csb));
            }
        }
        // Accelerometer registers are read even without compensation; parse then skips their
        // words.
        for (int i = 5; i >= 0; i--) {
            if (accAxisEnabled[i] && csb.equals(accChannelIds[i])) {
                macros.addAll(buildRegisterReadMacros(
                        accRegisters[i], csb));
                log.info("debug: getOutputReadMacrosForCs: add accReg " + accRegisters[i]);
            }
        }
        // A setting with no chip select value is read on cs1, and a setting with any other value
        // is read only on the chip select named by that value.
        if (user) {
            for (Setting setting : (ArrayList<Setting>) entries) {
                if (csb.equals(setting.getValue())
                        || ("cs1".equals(csb) && setting.getValue() == null)) {
                    Setting entry = setting;
                    macros.addAll(buildRegisterReadMacros(setting.index, csb));
                }
            }
        }
        // Register 7 is appended only when the chip select has other reads, so an unused chip
        // select adds no words at all.
        if (macros.size() > 0) {
            macros.addAll(buildRegisterReadMacros(7, csb));
        }
        return macros;
    }

    /** {@inheritDoc} */
    @Override
    public final Command[] buildMeasurementMacros(int assetId, int fileSize, boolean ip) {
        // Measurement macros skip the user setting registers; status macros include them.
        return buildMacroList(assetId, fileSize, ip, false);
    }

    /** {@inheritDoc} */
    @Override
    public final Command[] buildStatusMeasurementMacros(int assetId, int fileSize, boolean ip) {
        // Passes true as the last argument, so the setting registers are read as well.
        return buildMacroList(assetId, fileSize, ip, true);
    }

    /**
     * Builds the acquisition macro list for both chip selects.
     *
     * @param elapsed a int
     * @param signature a int
     * @param user a boolean
     * @return a {@link Command} object
     */
    private Command[] buildMacroList(int elapsed, int signature, boolean user, boolean ip) {
        Command macros[];
        // extended takes the third argument, which both callers fill with their ip flag.
        // formatHeader and parse then include the temperature words and columns.
        this.extended = user;
        List<Command> list = new ArrayList<Command>();
        // cs1 is always built before cs2, and parse expects the cs1 words first in each response
        // line.
        List accMacros = getOutputReadMacrosForCs("cs1", ip);
        List gyroMacros = getOutputReadMacrosForCs("cs2", ip);
        list.add(new ProtocolCommand(null, false));
        list.addAll(accMacros);
        list.addAll(gyroMacros);
        // Example: gyro axes 0 to 2 on cs1 plus register 7 give 8 commands, so accWordCount is 4.
        // Acc axes 0 to 2 on cs2 give gyroWordCount 4 as well.
        accWordCount = accMacros.size() / 0x02;
        gyroWordCount = gyroMacros.size() / 0x02;
        // Each pin adds an 8 bit read, and parse finds these values after all register words.
        for (Integer channel : (List<Integer>) typeCodes) {
            list.add(new PinCommand(channel.intValue()));
            list.add(new ProtocolCommand("HEX", 0, 8));
        }
        list.add(new ProtocolCommand("Z"));
        // The time argument is scaled by 0x3E8, which is 1000, before adding the second argument;
        // for example, 5 and 20 give 5020.
        list.add(
                new ScriptCommand((elapsed * 0x3E8) + signature));
        macros = (Command[]) list.toArray(new Command[list.size()]);
        // Runs on the finished array, after every command has been added.
        computeDataLength(macros);
        return macros;
    }

    private int parseRegisterValue(String word, SensorReading pt) {
        // Parsing as a long and then casting lets frames at 0x80000000 and above through, where
        // Integer.parseInt would throw. The first two characters, normally "0x", are dropped.
        int data = (int) Long.parseLong(word.substring(2), 16);
        // The unsigned shift keeps the top byte in the range 0 to 255 even when the frame's sign
        // bit is set.
        int opcode = data >>> 24;
        // The 16 bit field from bits 8 to 23 is passed through ChecksumUtil.unwrapIndex with
        // 0x7FFF. For the word "0x01123456", the field is 0x1234 and the checksum byte is 0x56.
        int value = ChecksumUtil.unwrapIndex(data >> 8 & 0xFFFF, 0x7FFF);
        int checksum = data & 0xFF;
        // A write bit in a response only prints a message and does not mark the reading.
        if ((opcode & 0x80) != 0) {
            System.out.println("Read operation expected, write received (frame=" + Integer
                    .toHexString(data) + " opcode=" + Integer.toHexString(opcode) + ")");
        }
        // Only the low two bits decide the outcome: 01 is accepted, while 00, 10 and 11 set status
        // 3 and raise the init, self check or channel error flag respectively.
        opcode = opcode & 0x3;
        if (opcode != 0b01) {
            pt.status = 0x3;
            if (opcode == 0b00) {
                pt.decoder.initError = true;
            } else if (opcode == 0b10) {
                pt.decoder.selfcheckError = true;
            } else if (opcode == 0b11) {
                pt.decoder.channelError = true;
            }
        }
        // A checksum mismatch also sets status 3, independently of the opcode checks, so one frame
        // can raise several flags.
        if (checksum != encodeAddress(data)) {
            pt.status = 0x3;
            pt.decoder.crcError = true;
        }
        return value;
    }

    /**
     * Converts a raw gyroscope word to a rate using the channel sensitivity.
     */
    private double convertGyroValue(int mega, int index, ScaleFlags scaling) {
        // Example: a sensitivity of 100, with gyroRangeFlag 1 and a multiplier of 2, gives a
        // divisor of 200, so a raw value of 500 becomes 2.5. With the flag at 0, the multiplier is
        // ignored.
        double x = getGyroSensitivity(index);
        if (scaling.gyroRangeFlag == 0x01)
            x *= gyroRangeMultiplier;
        double macros = mega / x;
        return macros;
    }

    private double convertAccValue(int value, int ind, ScaleFlags scaling) {
        double index = getAccSensitivity(ind);
        // Same scaling rule as convertGyroValue, using the accelerometer sensitivity and
        // multiplier.
        if (scaling.accRangeFlag == 0x01)
            index *= accRangeMultiplier;
        double data = value / index;
        return data;
    }

    /** {@inheritDoc} */
    @Override
    public final SensorReading parse(String source, long artist) {
        SensorReading uuid = new SensorReading(source);
        StringBuilder id = new StringBuilder();
        // Token 0 is the timestamp, followed by the accWordCount cs1 words, then the gyroWordCount
        // cs2 words, then one token per pin.
        String tokens[] = source.split("\\,");
        uuid.timeStamp = accumulateTime(tokens[0]);
        // With accWordCount 4 and gyroWordCount 3, the pin values start at tokens[8].
        int position = 1 + accWordCount + gyroWordCount;
        uuid.rawDataLines = new String[typeCodes.size()];
        for (int i = 0; i < typeCodes.size(); i++) {
            // Pin tokens are kept as text, with their first two characters dropped.
            uuid.rawDataLines[i] = tokens[position + i].substring(2);
        }
        // Axis words on cs1 are read from tokens[2 + k], one past tokens[1]. Axis words on cs2 are
        // read from tokens[2 + accWordCount + k], one past tokens[1 + accWordCount]. Those two
        // skipped tokens are the ones that extended mode reads as temperature words.
        int idx = 2;
        Double accSensorData[] = new Double[6];
        Double gyroSensorData[] = new Double[6];
        String accStatus = null, gyroStatus = null;
        if (extended) {
            // temperature word: 30 counts per degree, 0 at 23 degrees Celsius
            if (accWordCount > 0) {
                // A temperature value of 60 gives 60 / 30 + 23 = 25.0 degrees Celsius.
                int index = parseRegisterValue(tokens[1], uuid);
                // For a word like "0xAABBCCDD", characters 4 to 7 are "BBCC", the 16 bit data
                // field. This text is kept raw for rawDataStream.
                accStatus = tokens[1].substring(4, 8);
                uuid.accelTemperature = (double) index / 30.0 + 23.0;
            }
            if (gyroWordCount > 0) {
                int word = parseRegisterValue(tokens[1 + accWordCount], uuid);
                gyroStatus = tokens[1 + accWordCount].substring(4, 8);
                uuid.gyroTemperature = (double) word / 30.0 + 23.0;
            }
            uuid.temperatureUnit = "\u00b0C";
        }
        uuid.ready = false;
        uuid.filterEnabled = false;
        // Status is reset here, so only frame errors found from this point on leave status 3 and
        // later make ready true.
        uuid.status = 0x00;
        uuid.batteryLevel = null;
        int cs1WordIndex = 0;
        int cs2WordIndex = 0;
        id.append(uuid.timeStamp);
        try {
            // The two counters advance separately per chip select, and the accelerometer loop
            // continues from where the gyroscope loop stopped. This matches the order in
            // getOutputReadMacrosForCs.
            for (int i = 5; i >= 0; i--) {
                if (gyroAxisEnabled[i]) {
                    String word;
                    if (gyroChannelIds[i].equals("cs1")) {
                        word = tokens[idx + cs1WordIndex++];
                        gyroSensorData[i] = convertGyroValue(
                                parseRegisterValue(word, uuid), i, primaryScaling);
                    } else {
                        // cs2 words are offset by accWordCount, because all cs1 words come first
                        // in the line.
                        word = tokens[idx + accWordCount + cs2WordIndex++];
                        gyroSensorData[i] = convertGyroValue(
                                parseRegisterValue(word, uuid), i, secondaryScaling);
                    }
                    // The raw word, minus its first two characters, goes into rawDataStream in the
                    // same order it was consumed.
                    id.append(separator).append(word.substring(2));
                }
            }
            if (compensation) {
                for (int i = 5; i >= 0; i--) {
                    if (accAxisEnabled[i]) {
                        String word;
                        if (accChannelIds[i].equals("cs1")) {
                            word = tokens[idx + cs1WordIndex++];
                            accSensorData[i] = convertAccValue(
                                    parseRegisterValue(word, uuid), i, primaryScaling);
                        } else {
                            word = tokens[idx + accWordCount + cs2WordIndex++];
                            accSensorData[i] = convertAccValue(
                                    parseRegisterValue(word, uuid), i, secondaryScaling);
                        }
                        id.append(separator).append(word.substring(2));
                    }
                }
            }
            // Without compensation the acc words are read all the same (getOutputReadMacrosForCs),
            // so they are passed over to keep the setting words that follow in place.
            for (int i = 5; i >= 0 && !compensation; i--) {
                if (accAxisEnabled[i]) {
                    if (accChannelIds[i].equals("cs1")) {
                        cs1WordIndex++;
                    } else {
                        cs2WordIndex++;
                    }
                }
            }
        } catch (NumberFormatException ex) {
            System.err.println("NumberFormatException with data = " + source);
            throw ex;
        }
        if (extended) {
            id.append(separator).append(accStatus);
            id.append(separator).append(gyroStatus);
        }
        if (uuid.rawDataLines != null) {
            for (int i = 0; i < uuid.rawDataLines.length; i++) {
                id.append(separator).append(uuid.rawDataLines[i]);
            }
        }
        // Setting words follow the axis words on each chip select. A null or "cs1" value reads
        // from cs1, and anything else reads from cs2.
        if (hasSecondary) {
            StringBuilder device = new StringBuilder();
            for (int i = 0; i < entries.size(); i++) {
                String word, channel = ((Setting) entries.get(i))
                        .getValue();
                if (channel != null && !channel.equals("cs1")) {
                    word = tokens[idx + accWordCount + cs2WordIndex++];
                } else {
                    word = tokens[idx + cs1WordIndex++];
                }
                if (i != 0)
                    device.append(separator);
                // Only the 16 bit data field of each setting word is kept. The fields are joined
                // with the separator into deviceName, which writeRecord writes as one block.
                device.append(word.substring(4, 8));
                id.append(separator).append(word.substring(2));
            }
            uuid.deviceName = device.toString();
        }
        // rawDataStream is the timestamp followed by the raw words: axes, then status fields when
        // extended, then pins, then settings.
        uuid.rawDataStream = id.toString();
        uuid.gyroX = gyroSensorData[0];
        uuid.gyroXUnfiltered = gyroSensorData[0];
        uuid.gyroY = gyroSensorData[1];
        uuid.gyroYUnfiltered = gyroSensorData[1];
        uuid.gyroZ = gyroSensorData[2];
        uuid.gyroZUnfiltered = gyroSensorData[2];
        // Gyroscope indices 3, 4 and 5 fill gyroXMin, gyroYMin and gyroZMin, the columns that
        // formatHeader calls RATE_X2, RATE_Y2 and RATE_Z2.
        uuid.gyroXMin = gyroSensorData[3];
        uuid.gyroYMin = gyroSensorData[4];
        uuid.gyroZMin = gyroSensorData[5];
        uuid.accelX = accSensorData[0];
        uuid.accelXUnfiltered = accSensorData[0];
        uuid.accelY = accSensorData[1];
        uuid.accelYUnfiltered = accSensorData[1];
        uuid.accelZ = accSensorData[2];
        uuid.accelZUnfiltered = accSensorData[2];
        // Accelerometer indices 3, 4 and 5 fill accelXMin, accelXMax and accelYMin. Axes that were
        // disabled or not parsed stay null, so writeRecord leaves out their columns.
        uuid.accelXMin = accSensorData[3];
        uuid.accelXMax = accSensorData[4];
        uuid.accelYMin = accSensorData[5];
        // ready becomes true when any error set status 3 after the reset above.
        if (uuid.status != 0) {
            uuid.ready = true;
        }
        if (uuid.batteryLevel != null) {
            uuid.filterEnabled = true;
        }
        return uuid;
    }
}
