/*
 * Builds command sequences for a three-axis rate sensor and decodes its comma-separated response
 * lines into SensorReading objects. Every frame is 32 bits: an address byte (register number
 * shifted left by two, plus 0x80 for writes), two data bytes, and a CRC-8 byte from toSignedWord.
 * The measurement builders store isAdis in the shared extended flag, which formatHeader and parse
 * later read, so macros should be built before the header is formatted or lines are parsed.
 * formatHeader, parse and writeRecord share one column order: timestamp, Z, Y, X, temperature,
 * pins, then entries or status.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.math.RoundingMode;
import java.util.Locale;

public final class Sensor extends AbstractImuSensor {
    /* ==================== 状态 ==================== */
    public String registerValue = null;
    private int lastIndex = 0;

    /* ==================== 构造 ==================== */
    public Sensor(final int index) {
        super("Z");
        model = null;
        // The unpaused register macros pass count to every OutputCommand they build.
        this.count = index;
        headers = new String[] {"Normal output data"};
    }

    /* ==================== 基本信息 ==================== */
    @Override
    public final int getDeviceTypeCode() { return 2; }

    /**
     * Axis columns go Z, Y, X, matching the order parse writes rate words into rawDataStream and
     * writeRecord writes gyro values. The line ends with the platform line separator.
     */
    @Override
    public final String formatHeader(final boolean isAdis, final boolean nonPaged) {
        final String newLine = System.getProperty("line.separator");
        String header = "";
        StringBuilder stringBuilder = new StringBuilder(64).append("% Timestamp");
        if (gyroAxisEnabled[2]) { stringBuilder.append(separator).append("RATE_Z"); }
        if (gyroAxisEnabled[1]) { stringBuilder.append(separator).append("RATE_Y"); }
        if (gyroAxisEnabled[0]) { stringBuilder.append(separator).append("RATE_X"); }
        String tempLabel = "";
        if (extended) { tempLabel = separator + "Temperature"; }
        String pinLabel = "";
        for (Integer p : typeCodes) {
            pinLabel += separator + "PIN(" + PinCommand.getPinName(p) + ")";
        }
        String entryLabel = "";
        if (hasSecondary) {
            for (int i = 0; i < entries.size(); i++) {
                // Titles are trimmed and inner spaces removed, so a title such as " Diag Word "
                // becomes the single token "DiagWord".
                final String title = entries.get(i).title.trim().replaceAll(" ", "");
                entryLabel += separator + title;
            }
        } else {
            if (!isAdis) {
                // This column lines up with the "1"/"0" flag that writeRecord prints when there
                // are no secondary entries.
                entryLabel = separator + "StatusOK";
            }
        }
        header = stringBuilder
                .append(tempLabel)
                .append(pinLabel)
                .append(entryLabel)
                .append(newLine)
                .toString();
        return header;
    }

    /* ==================== 构造配置/读取宏 ==================== */
    @Override
    public final Command[] buildMeasurementMacros(final int height, final int pins, final boolean isAdis) {
        // Stored in a field rather than used locally because parse and formatHeader read it later.
        extended = isAdis;

        // The register order here and the field order parse reads (temperature word first, then
        // three rate words) have to be changed together.
        final int[] registers = new int[] {1, 2, 3, 7};

        // One leading command, two per register (4 × 2), two per pin, the "Z" command and the
        // final script give 11 + 2p; for example, 3 pins give 17 slots.
        final Command[] command = new Command[11 + (this.typeCodes.size() << 1)];
        int pinCount = 0;
        command[pinCount++] = new ProtocolCommand(null, false);

        // 每个寄存器一条 32 位命令
        for (final int i : registers) {
            // For example, register 1 becomes 4, which is padded to "04", and register 7 becomes
            // 28, which is "1c". Two digits hold only while the shifted address stays below 0x100.
            final int address = i << 2;
            String addressHex = Integer.toHexString(address);
            if ((addressHex).length() == 1)
                addressHex = "0" + addressHex;

            // The CRC input has the address in the top byte and zeros elsewhere, matching the
            // "0000" data bytes and the trailing CRC byte of the frame.
            final int checksum = toSignedWord(address << 24);
            String checksumHex = Integer.toHexString(checksum);
            if ((checksumHex).length() == 1)
                checksumHex = "0" + checksumHex;

            command[pinCount++] = new ScriptCommand(32, "0x" + addressHex + "0000" + checksumHex, 0, "0xFFFFFFFF");
            command[pinCount++] = new ProtocolCommand("HEX", 0, 32);
        }

        for (final Integer pin : this.typeCodes) {
            command[pinCount++] = new PinCommand(pin);
            command[pinCount++] = new ProtocolCommand("HEX", 0, 8);
        }

        command[pinCount++] = new ProtocolCommand("Z");
        // Packs both values into one integer; for example, height 5 and pins 20 give 5020.
        command[pinCount] = new ScriptCommand((height * 1000) + pins);
        // pinCount ends on the last slot, so every entry is filled before computeDataLength sees
        // the array.
        computeDataLength(command);
        return command;
    }

    @Override
    public final Command[] buildStatusMeasurementMacros(final int height, final int pins, final boolean isAdis) {
        extended = isAdis;
        int index = 0;

        // Three rate registers, then one slot per entry index, then register 7 last.
        final int[] registers = new int[4 + entries.size()];

        // 先放基础三项，再追加页面项
        registers[index++] = 1;
        registers[index++] = 2;
        registers[index++] = 3;

        for (int i = 0; i < entries.size(); i++) {
            registers[index++] = this.entries.get(i).index;
        }
        registers[index] = 7;

        // Two commands per register, plus the leading, "Z" and final commands, plus two per pin;
        // for example, 2 entries give 6 registers, so 15 + 2p slots.
        final Command[] commands = new Command[(registers.length << 1) + 3 + (this.typeCodes.size() << 1)];
        index = 0;
        commands[index++] = new ProtocolCommand(null, false);

        for (int i = 0, count = registers.length; i < count; ++i) {
            final int address = registers[i] << 2;
            String addressHex = Integer.toHexString(address);
            if (addressHex.length() == 1) {
                addressHex = "0" + addressHex;
            }
            final int checksum = toSignedWord(address << 24);
            String checksumHex = Integer.toHexString(checksum);
            if (checksumHex.length() == 1) {
                checksumHex = "0" + checksumHex;
            }
            commands[index++] = new ScriptCommand(32, "0x" + addressHex + "0000" + checksumHex, 0, "0xFFFFFFFF");
            commands[index++] = new ProtocolCommand("HEX", 0, 32);
        }

        for (final Integer pin : this.typeCodes) {
            commands[index++] = new PinCommand(pin);
            commands[index++] = new ProtocolCommand("HEX", 0, 8);
        }

        commands[index++] = new ProtocolCommand("Z");
        commands[index] = new ScriptCommand((height * 1000) + pins);
        computeDataLength(commands);
        return commands;
    }

    /* ==================== 读单寄存器 ==================== */
    @Override
    public final Command[] buildReadRegisterMacros(final String addrHex, final String valueHex) {
        int addr = 0;
        try {
            // A non-hex address is logged and the method returns null, so callers must handle a
            // null array.
            addr = Integer.parseInt(addrHex, 16);
        } catch (final NumberFormatException ex) {
            log.severe("Invalid register address: " + ex.getMessage());
            return null;
        }

        final int regAddress = addr << 2;
        String regHex = Integer.toHexString(regAddress);
        if (regHex.length() == 1)
            regHex = "0" + regHex;

        final int crc = toSignedWord(regAddress << 24);
        String crcHex = Integer.toHexString(crc);
        if (crcHex.length() == 1)
            crcHex = "0" + crcHex;

        // In paused mode the whole frame goes out as one 32-bit script, sent twice, each time
        // followed by a 32-bit HEX read; registerValue keeps the frame text.
        if (paused) {
            final Command[] command = new Command[4];
            registerValue = "0x" + regHex + "0000" + crcHex;
            command[0] = new ScriptCommand(32, registerValue, 0, "0xFFFFFFFF", false);
            command[1] = new ProtocolCommand("HEX", 0, 32);
            command[2] = new ScriptCommand(32, registerValue, 0, "0xFFFFFFFF", false);
            command[3] = new ProtocolCommand("HEX", 0, 32);
            return command;
        }

        // Unpaused, the same frame is split into 16-bit halves, for register 7 "0x1c00" and "0x00"
        // plus the CRC. Each half pair sits between OutputCommand(count, 0) and (count, 1) and is
        // followed by a 32-bit HEX read, and the whole transfer is repeated twice.
        final Command[] commands = new Command[10];
        commands[0] = new OutputCommand(count, 0);
        commands[1] = new ScriptCommand(16, "0x" + regHex + "00", 0, "0xFFFF", true);
        commands[2] = new ScriptCommand(16, "0x00" + crcHex, 0, "0xFFFF", true);
        commands[3] = new OutputCommand(count, 1);
        commands[4] = new ProtocolCommand("HEX", 0, 32);
        commands[5] = new OutputCommand(count, 0);
        commands[6] = new ScriptCommand(16, "0x" + regHex + "00", 0, "0xFFFF", true);
        commands[7] = new ScriptCommand(16, "0x00" + crcHex, 0, "0xFFFF", true);
        commands[8] = new OutputCommand(count, 1);
        commands[9] = new ProtocolCommand("HEX", 0, 32);

        return commands;
    }

    @Override
    public final Command[] buildMacrosFromArray(final String[] values, final String page) {
        // Callers reaching this get an unchecked exception, not null.
        throw new IllegalArgumentException("Not implemented for this sensor type");
    }

    @Override
    public final Command[] buildResetMacros() {
        // Integer.toHexString(24) is "18", so reset writes 0x0001 to register 0x18 through the
        // normal write path, and the paused flag applies.
        return buildWriteRegisterMacros(Integer.toHexString(24), "0001", null);
    }

    /* ==================== 电压范围 ==================== */
    @Override
    public final int getMinVoltageMv() { return 3300; }
    /**
     * Minimum and maximum are equal, so the only accepted supply level is 3300 mV.
     */
    @Override
    public final int getMaxVoltageMv() { return 3300; }

    /* ==================== 写单寄存器 ==================== */
    @Override
    public final Command[] buildWriteRegisterMacros(final String addrHex, final String dataHex, final String pageIgnored) {
        final int addr;
        try {
            addr = Integer.parseInt(addrHex, 16);
        } catch (final NumberFormatException ex) {
            log.severe("Invalid register address: " + ex.getMessage());
            return null;
        }
        // For the reset write, 0x18 shifts to 0x60, and setting 0x80 gives the address byte "e0".
        final int regAddress = addr << 2;
        String addressHex = Integer.toHexString(regAddress | 0x80); // Formatting as hex string, prepend "0" if length is 1
        if (addressHex.length() == 1)
            addressHex = "0" + addressHex;

        // Short data is left-padded, so "1" becomes "0001"; strings longer than four digits are
        // not trimmed.
        String data = dataHex;
        while (data.length() < 4)
            data = "0" + data;

        // The CRC covers the address byte and both data bytes with the low byte zero, the same
        // layout parse checks; reset hashes 0xE0000100. Non-hex dataHex throws a
        // NumberFormatException that is not caught here.
        final int crc = toSignedWord((regAddress | 0x80) << 24 | (Integer.parseInt(data, 16) << 8));
        String crcHex = Integer.toHexString(crc);
        if (crcHex.length() == 1)
            crcHex = "0" + crcHex;

        // Paused writes send one 32-bit frame with no read command after it.
        if (paused) {
            registerValue = "0x" + addressHex + data + crcHex;
            final ScriptCommand cmd = new ScriptCommand(32, registerValue, 0, "0xFFFFFFFF", false);
            final Command[] arr = {cmd};
            return arr;
        } else {
            // The frame is split at the data midpoint: for reset, the high word is "0xe000" and
            // the low word is "0x01" plus the CRC.
            final OutputCommand outputStart = new OutputCommand(count, 0);
            final ScriptCommand highWord = new ScriptCommand(16, "0x" + addressHex + data.substring(0, 2), 0, "0xFFFF", true);
            final ScriptCommand lowWord = new ScriptCommand(16, "0x" + data.substring(2) + crcHex, 0, "0xFFFF", true);
            final OutputCommand outputEnd = new OutputCommand(count, 1);
            final Command[] arr = {outputStart, highWord, lowWord, outputEnd};
            return arr;
        }
    }

    /* ==================== 行解析 ==================== */
    @Override
    public final SensorReading parse(final String raw, final long sensorTime) {
        // Fields carry a "0x" prefix. When started, the timestamp comes first; otherwise it comes
        // from sensorTime and entry words are not read. Next come the temperature word, three rate
        // words (X, Y, Z), entry words and one word per pin. Too few or too short fields throw
        // index exceptions that are not caught here.
        final SensorReading sensorReading = new SensorReading(raw);

        int fieldIndex = 0;
        final StringBuilder builder = new StringBuilder();
        final String[] fields = raw.split("\\,");
        String tempHex;
        String[] entryValues = null;

        if (started) {
            // 第一个字段是起始时间
            sensorReading.timeStamp = accumulateTime(fields[fieldIndex++]);
            // 第二个字段是温度
            tempHex = fields[fieldIndex++].substring(4, 8);

            // 后续 3 个通路
            fields[0] = fields[fieldIndex++].substring(2);
            // Reusing slots 0 to 2 works because each was already read when overwritten:
            // fieldIndex has moved past slot 0 and slot 1 before they are written, and slot 2 is
            // overwritten with the field after it.
            fields[1] = fields[fieldIndex++].substring(2);
            fields[2] = fields[fieldIndex++].substring(2);

            // 下一个是 entry 的原始字段
            if (hasSecondary) {
                // Each entry word loses its prefix; deviceName joins characters 2 to 6 with
                // separator and no trailing one, so "0a1234c7" contributes "1234".
                entryValues = new String[this.entries.size()];
                sensorReading.deviceName = "";
                for (int i = 0, count = entryValues.length; i < count; ++i) {
                    entryValues[i] = fields[fieldIndex++].substring(2);
                    sensorReading.deviceName += entryValues[i].substring(2, 6);
                    if (i < count - 1) {
                        sensorReading.deviceName += separator;
                    }
                }
            }

            // Pin words are kept as hex text without the prefix.
            sensorReading.rawDataLines = new String[this.typeCodes.size()];
            for (int i = 0, count = this.typeCodes.size(); i < count; ++i) {
                sensorReading.rawDataLines[i] = fields[fieldIndex++].substring(2);
            }
        } else {
            // 无 header：时间戳取自参数，第一个字段是温度
            final String hex = Integer.toHexString((int) sensorTime);
            // The cast keeps only the low 32 bits; the prefix gives accumulateTime the same form
            // as a started-mode field, so 1000 becomes "0x3e8".
            sensorReading.timeStamp = accumulateTime("0x" + hex);
            // temperature
            tempHex = fields[fieldIndex++].substring(4, 8);

            // 三通路
            fields[0] = fields[fieldIndex++].substring(2);
            // Here fieldIndex is 1, 2 and 3 while slots 0, 1 and 2 are written, so each slot is
            // read before it is replaced.
            fields[1] = fields[fieldIndex++].substring(2);
            fields[2] = fields[fieldIndex++].substring(2);

            // pins
            sensorReading.rawDataLines = new String[this.typeCodes.size()];
            for (int i = 0, count = this.typeCodes.size(); i < count; ++i) {
                sensorReading.rawDataLines[i] = fields[fieldIndex++].substring(2);
            }
        }

        final String[] hexArray = new String[] {fields[0], fields[1], fields[2]};
        // tempHex holds the two bytes after the first byte of the temperature word: "0x1c12ab5e"
        // gives "12ab".
        final int tempCode = ChecksumUtil.parseHexUnwrap(tempHex, 32767);
        sensorReading.packetCount = tempCode; // store tempCode
        if (this.extended) {
            // For example, a code of 60 gives 25.0 °C and a code of 0 gives 23.0 °C.
            sensorReading.gyroTemperature = 23.0 + (tempCode / 30.0);
            sensorReading.temperatureUnit = "°C";
        }

        // rawDataStream follows the header columns but has no status column.
        builder.append(sensorReading.timeStamp);

        if (gyroAxisEnabled[2]) { builder.append(separator).append(hexArray[2]); }
        if (gyroAxisEnabled[1]) { builder.append(separator).append(hexArray[1]); }
        if (gyroAxisEnabled[0]) { builder.append(separator).append(hexArray[0]); }

        if (this.extended) {
            builder.append(separator);
            builder.append(tempHex);
        }

        if (sensorReading.rawDataLines != null) {
            for (int i = 0, count = sensorReading.rawDataLines.length; i < count; ++i) {
                builder.append(separator);
                builder.append(sensorReading.rawDataLines[i]);
            }
        }

        if (entryValues != null) {
            for (int i = 0, count = entryValues.length; i < count; ++i) {
                builder.append(separator);
                builder.append(entryValues[i]);
            }
        }

        sensorReading.rawDataStream = builder.toString();

        final double[] sensorValues = new double[3];
        // status stays 0 only if all three axes pass both the status-bit and CRC checks;
        // writeRecord prints that as "1".
        sensorReading.ready = false;
        sensorReading.filterEnabled = false;
        sensorReading.status = 0;
        sensorReading.batteryLevel = null;

        for (int axis = 0; axis < 3; ++axis) {
            // An 8-digit word such as "011234c7" splits into status "01", value "1234" and CRC
            // "c7".
            final String statusHex = hexArray[axis].substring(0, 2);
            final String valueHex = hexArray[axis].substring(2, 6);
            final String crcHex = hexArray[axis].substring(6);
            final int statusByte = ChecksumUtil.parseHexUnwrap(statusHex, 32767);
            final int statusBits;
            // The low two status bits must be 01: byte 0x05 passes, while 0x06 (bits 10) sets
            // selfcheckError. Flags from different axes accumulate.
            if ((statusBits = statusByte & 3) != 1) {
                sensorReading.filterEnabled = true;
                sensorReading.status = 3;
                if (statusBits == 0) {
                    sensorReading.decoder.initError = true;
                } else if (statusBits == 2) {
                    sensorReading.decoder.selfcheckError = true;
                } else if (statusBits == 3) {
                    sensorReading.decoder.channelError = true;
                }
            }

            final int crcRead = ChecksumUtil.parseHexUnwrap(crcHex, 32767);
            // The checksum is computed over the word with its checksum byte cleared and compared
            // with the trailing byte.
            final int crcCalc = toSignedWord((int) (Long.parseLong(hexArray[axis], 16) & 0xFFFFFF00L));
            // Long.parseLong lets a word whose first byte is 0x80 or higher parse without
            // overflow. On a mismatch the value is still decoded and stored.
            if (crcRead != crcCalc) {
                sensorReading.status = 3;
                sensorReading.decoder.crcError = true;
            }

            final int rawValue = ChecksumUtil.parseHexUnwrap(valueHex, 32767);
            // For example, a raw value of 1000 shifted by 2 becomes 250; the shift is arithmetic,
            // so the sign is kept.
            final int shifted = rawValue >> gyroLsbShift;
            final double sensitivity;
            if (axis < 3) {
                sensitivity = gyroSensitivity[axis];
            } else {
                sensitivity = this.divisor;
            }
            // With enabled set, values stay in shifted counts; otherwise 250 with a sensitivity of
            // 12.5 gives 20.0.
            sensorValues[axis] = shifted / (enabled ? 1.0 : sensitivity);
        }

        // Only enabled axes are assigned, and the filtered and unfiltered fields get the same
        // value.
        if (gyroAxisEnabled[0]) { sensorReading.gyroX = sensorValues[0]; sensorReading.gyroXUnfiltered = sensorValues[0]; }
        if (gyroAxisEnabled[1]) { sensorReading.gyroY = sensorValues[1]; sensorReading.gyroYUnfiltered = sensorValues[1]; }
        if (gyroAxisEnabled[2]) { sensorReading.gyroZ = sensorValues[2]; sensorReading.gyroZUnfiltered = sensorValues[2]; }

        return sensorReading;
    }

    @Override
    public final void setRevision(final String revision) { this.revision = revision; }

    /* ==================== 校验/写出 ==================== */
    private int toSignedWord(final int value) {
        // Every outgoing frame and the parse check take the CRC from this one call, with the
        // checksum byte zeroed in the input, so both sides stay consistent.
        return ChecksumUtil.crc8(value);
    }

    @Override
    public final void writeRecord(final BufferedWriter writer, final SensorReading reading, final String pattern) throws IOException {
        // Writes one record with no line terminator. Each value is written only when non-null and
        // is followed by separator, so the column count follows which fields are set.
        if (reading.timeStamp != null) {
            writer.write(String.valueOf(reading.timeStamp) + separator);
        }

        if (reading.gyroZ != null) {
            // Numbers use US locale, a '.' decimal point, the caller's pattern and HALF_UP
            // rounding.
            writer.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', pattern, reading.gyroZ, RoundingMode.HALF_UP) + separator);
        }

        if (reading.gyroY != null) {
            writer.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', pattern, reading.gyroY, RoundingMode.HALF_UP) + separator);
        }

        if (reading.gyroX != null) {
            writer.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', pattern, reading.gyroX, RoundingMode.HALF_UP) + separator);
        }

        if (reading.accelZ != null) {
            writer.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', pattern, reading.accelZ, RoundingMode.HALF_UP) + separator);
        }

        if (reading.accelY != null) {
            writer.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', pattern, reading.accelY, RoundingMode.HALF_UP) + separator);
        }

        if (reading.accelX != null) {
            writer.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', pattern, reading.accelX, RoundingMode.HALF_UP) + separator);
        }

        if (reading.resultantAccel != null) {
            writer.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', pattern, reading.resultantAccel, RoundingMode.HALF_UP) + separator);
        }

        if (reading.gyroTemperature != null) {
            // Temperature ignores pattern and always gets two decimals, so 25.0 becomes "25.00".
            writer.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', "#0.00", reading.gyroTemperature, RoundingMode.HALF_UP) + separator);
        }

        if (reading.rawDataLines != null) {
            for (int i = 0, count = reading.rawDataLines.length; i < count; ++i) {
                writer.write(String.valueOf(reading.rawDataLines[i]) + separator);
            }
        }

        if (hasSecondary) {
            // deviceName is the last column, so it gets no trailing separator, and String.valueOf
            // writes "null" for a null name.
            writer.write(String.valueOf(reading.deviceName));
        } else if (reading.status != null) {
            // A status of 0 prints "1", the OK value, and any other status prints "0".
            if (reading.status == 0) {
                writer.write("1");
            } else {
                writer.write("0");
            }
        }
    }
}
