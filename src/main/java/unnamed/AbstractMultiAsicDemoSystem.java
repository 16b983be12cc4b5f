package unnamed;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Demo system (abstract baseclass) for the platforms whose registers are reached through a chip
 * select per ASIC ("memory"), with 32 bit SPI frames: header byte (address shifted left by two,
 * 0x80 for a write), 16 bit data and a checksum byte. A register read returns two reply words
 * "0xHHDDDDCC,0xHHDDDDCC,"; the value is the data field of the second word.
 */
public abstract class AbstractMultiAsicDemoSystem extends DemoBaseSystem {

    /** Filter register: 3 bit fields, see setGyroFilter, setFilters and setFilterConfig. */
    private static final int FILTER_REGISTER = 0x16;
    /** Writing 0001 here resets the ASIC of one chip select. */
    private static final int RESET_REGISTER = 0x18;
    /** Mode register, see setModeRegister. The lock keys are also written here. */
    private static final int MODE_REGISTER = 0x19;
    /** Component ID; in bank 2 the NVM control register. */
    private static final int COMPONENT_ID_REGISTER = 0x1B;
    /** IC ID; in bank 2 the NVM data register. */
    private static final int IC_ID_REGISTER = 0x1C;
    /** Traceability words T_ID0 and T_ID1. */
    private static final int T_ID0_REGISTER = 0x1D;
    private static final int T_ID1_REGISTER = 0x1E;
    /** Bank select register. */
    private static final int BANK_REGISTER = 0x1F;

    /** Mode word bit that ends the initialization (EOI). */
    private static final int EOI_BIT = 0x8000;

    /**
     * The "demo.dis.*" flags in the order of their mode word bits, starting at bit 5.
     */
    private static final String[] DISABLE_KEYS = { "demo.dis.sensor", "demo.dis.gyro1", "demo.dis.gyro2",
        "demo.dis.gyro3", "demo.dis.acc", "demo.dis.acct", "demo.dis.cst_acc", "demo.dis.cst_gyro_x",
        "demo.dis.cst_gyro_y", "demo.dis.cst_gyro_z" };

    /**
     * Traceability text of the ASIC(s), shown in the about view.
     */
    protected String defaultText;

    /**
     * Last mode word written per chip select, so that setEoi keeps the mode.
     */
    private final Map<String, Integer> modeWords = new HashMap<String, Integer>();

    /**
     * Creates an instance of AbstractMultiAsicDemoSystem. Should be created by sub classes only.
     * @param callbacks Callback interface of demo system client.
     * @param errorLog passed on to the base class
     * @throws IOException from the base class constructor
     */
    public AbstractMultiAsicDemoSystem(DemoCallbacks callbacks, boolean errorLog) throws IOException {
        super(callbacks, errorLog);
    }

    /**
     * Returns the traceability text read by readAsicId.
     *
     * @return the ASIC ID text, or null before initialization
     */
    public String getTraceabilityText() {
        return defaultText;
    }

    /**
     * Labels of the SPI frame counter modes, indexed by "demo.spi.frame.counter.mode".
     *
     * @return the frame counter mode labels
     */
    public String[] getSpiFrameModes() {
        return new String[] {"Off", "On"};
    }

    /**
     * Labels of the SPI interfaces, indexed by "demo.spi.interface": index 0 sends each 32 bit
     * frame in one transfer, index 1 splits it into two 16 bit transfers.
     *
     * @return the SPI interface labels
     */
    public static String[] getInterfaceNames() {
        return new String[] {"32 bit", "16 bit"};
    }

    /**
     * Reads the component ID register and cross-references that with the known sensor models
     * @param product_id not used
     * @return the sensor type
     */
    public final String autodetectSensorType(boolean product_id) {

        writeBoardOutputs();

        String productID = demoBoard.sendMacro("readComboId", Integer.toHexString(COMPONENT_ID_REGISTER), "cs1");
        logErrorResult(productID, "autodetectSensorType(): Failed to create macro");
        int pid;
        try {
            pid = registerValue(productID);
        } catch (RuntimeException e) {
            logger.severe(e.getMessage());
            // An unreadable reply still goes to the lookup, with this fixed code.
            pid = -1414812757; // 0xABABABAB
        }
        String sensorType = sensor.findProductCode(pid, null, demoPath); // find sensor

        logger.info("Autodetected sensor type: " + sensorType + " (" + productID + ")");

        clearBoardOutputs();

        return sensorType;
    }

    /**
     * Returns the measurement modes of the attached sensor.
     *
     * @return array of measurement modes
     */
    @Override
    public final String[] getMeasurementModes() {
        return this.sensor.getHeaders();
    }

    /**
     * Applies the SPI interface setting to the new sensor before the board is initialized.
     */
    @Override
    public final void onBoardSelected(EvaluationBoard newBoard) {
        applySpiInterface();
    }

    /**
     * Not supported; always throws.
     * @param command not used
     * @param response not used
     * @return never returns
     */
    @Override
    public final String readRegister(String command, String response) {
        throw new UnsupportedOperationException("readRegister(String, String) not supported. Use readRegister(Memory, String).");
    }

    /**
     * Not supported; always throws.
     * @param command not used
     * @param response not used
     * @param arg not used
     * @return never returns
     */
    @Override
    public final String writeRegister(String command, String response, String arg) {
        throw new UnsupportedOperationException("writeRegister(String, String, String) not supported. Use writeRegister(Memory, String, String).");
    }

    /**
     * Not supported; always throws.
     */
    @Override
    public final String[] getOperationModes() {
        throw new UnsupportedOperationException("readRegister(String[], String[]) not supported. Use readRegisters(Memory[], String[]).");
    }

    /**
     * Not supported; always throws.
     *
     * @param isBuffered not used
     * @param command not used
     * @param response not used
     * @return never returns
     */
    @Override
    public final long[] transferSpiFrame(boolean isBuffered, String command, String response) {
        throw new UnsupportedOperationException("spiFrameTransfer(boolean, String, String, String) not supported. Use spiFrameTransfer(boolean, Memory, String, String).");
    }

    /**
     * Set sensor operation mode
     * @param mode measurement mode from list
     */
    @Override
    public final void setOperationMode(String mode) {

        // Set operation mode string
        logger.info("Setting operation mode: " + mode);
        sensor.setLabel(mode);
        sensor.loadConfig(demoPath);
        started = true;
    }

    /**
     * Process sensor data; perform moving average calculation. Subclasses may correct the values
     * first and then call this.
     * @param m measurement
     * @return results object
     */
    @Override
    public SensorReading processMeasurement(SensorReading m) {
        return averageImuChannels(m, (AbstractImuSensor) this.sensor);
    }

    // ----------------------------------------------------------------------------------------------
    // Register access by memory (the option's value is its chip select)
    // ----------------------------------------------------------------------------------------------

    /**
     * Reads a register using the chip select of the given option.
     *
     * @return the register value as four hex digits
     */
    public final String readRegister(Option memory, String address) {
        String response = demoBoard.sendMacro("readReg", address, memory.value);
        // The data field of the second reply word, characters 15 to 18
        return response.substring(15, 19);
    }

    /**
     * Writes a register using the chip select of the given option.
     *
     * @return null on success, otherwise the error text
     */
    public final String writeRegister(Option memory, String address, String data) {
        return demoBoard.sendMacroWithArgs("writeReg", address, data, memory.value);
    }

    /**
     * Reads several registers, each through the chip select of its option.
     *
     * @return one value per address, in the given order
     */
    public final String[] readRegisters(Option[] memories, String[] addresses) {
        String[] values = new String[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            values[i] = readRegister(memories[i], addresses[i]);
        }
        return values;
    }

    /**
     * Transfers raw SPI frames. A write sends the given 32 bit frame once and returns it and its
     * reply, followed by two zeros. A read sends the read frame of the address twice and returns
     * frame and reply of each transfer.
     *
     * @return the words sent and received, or null if the board reported an error
     */
    public final long[] spiFrameTransfer(boolean write, Option memory, String address, String data) {
        String cs = memory.value;
        long[] words = new long[4];
        String frame;
        Command[] macro;
        if (write) {
            frame = data.startsWith("0x") ? data : "0x" + data;
            macro = new Command[] { new ScriptCommand(0x20, frame, 0, "0xFFFFFFFF", cs), new ProtocolCommand("HEX", 0, 32) };
        } else {
            int header = Integer.parseInt(address, 16) << 2;
            frame = String.format("0x%02x0000%02x", header, ChecksumUtil.crc8(header << 24));
            macro = new Command[] { new ScriptCommand(0x20, frame, 0, "0xFFFFFFFF", cs), new ProtocolCommand("HEX", 0, 32),
                new ScriptCommand(0x20, frame, 0, "0xFFFFFFFF", cs), new ProtocolCommand("HEX", 0, 32) };
        }
        String response = demoBoard.createAndRunMacro(write ? "raw_write" : "raw_read", macro);
        if (response == null || response.startsWith("Failed")) {
            logger.severe("spiFrameTransfer(): " + response);
            return null;
        }
        String[] replies = response.split(",");
        long sent = Long.parseLong(frame.substring(2), 16);
        words[0] = sent;
        words[1] = Long.parseLong(replies[0].trim().substring(2), 16);
        if (!write) {
            words[2] = sent;
            words[3] = Long.parseLong(replies[1].trim().substring(2), 16);
        }
        return words;
    }

    // ----------------------------------------------------------------------------------------------
    // Initialize methods
    // ----------------------------------------------------------------------------------------------

    /**
     * Returns the serial number as a string, built from the T_ID0 and T_ID1 registers.
     *
     * @param cs Chip select selector
     * @return the serial number, or an error text if the IDs could not be read
     */
    public final String readSerialNumber(String cs) {
        String response = demoBoard.sendMacro("read_T_ID0", Integer.toHexString(T_ID0_REGISTER), cs);
        logErrorResult(response, "readSerialNumber(): Failed to create macro");
        logger.info("T_ID0: " + response);
        String[] words0 = response.split(",");

        response = demoBoard.sendMacro("read_T_ID1", Integer.toHexString(T_ID1_REGISTER), cs);
        logErrorResult(response, "readSerialNumber(): Failed to create macro");
        logger.info("T_ID1: " + response);
        String[] words1 = response.split(",");

        String serialNumber;
        // Both reply words need at least ten characters; the data fields are joined with T_ID1
        // as the high half and shown in decimal, padded to ten digits.
        if (words0.length > 1 && words1.length > 1 && words0[1].length() >= 10 && words1[1].length() >= 10) {
            serialNumber = words1[1].substring(4, 8) + words0[1].substring(4, 8);
            try {
                serialNumber = String.format("%010d", Long.parseLong(serialNumber, 16));
            } catch (NumberFormatException e) {
                logger.severe(e.getMessage());
            }
            serialNumber = serialNumber + demoProperties.getProperty("demo.ser.id");
        } else {
            serialNumber = "Failed to read serial number";
            logger.severe(serialNumber);
        }
        return serialNumber;
    }

    /**
     * Reads the IC ID register: its low five bits are the ASIC revision (max), the bits above
     * them the ASIC version (min) that openLocks and readAsicId take.
     *
     * @param cs Chip select selector
     * @return the ASIC version in min and the revision in max; both -1 if the read failed
     */
    public final IntRange readIcId(String cs) {
        applySpiInterface();
        IntRange result = new IntRange();
        result.min = -1;
        result.max = -1;
        String response = demoBoard.sendMacro("readICId", Integer.toHexString(IC_ID_REGISTER), cs);
        logger.info("IC ID (" + cs + "): " + response);
        try {
            int value = registerValue(response);
            result.min = value >> 5;
            result.max = value & 0x1F;
        } catch (RuntimeException e) {
            logger.severe("readIcId(): " + e.getMessage());
        }
        return result;
    }

    /**
     * Opens the test mode locks: selects bank 0 and writes the three lock keys to the mode
     * register, then checks that the low three bits of the mode register are set.
     *
     * @param version ASIC version (see readIcId)
     * @param cs Chip select selector
     */
    public final void openLocks(int version, String cs) {
        applySpiInterface();
        logErrorResult(selectBank(0, cs), "openLocks(): Failed to select bank");
        String register = Integer.toHexString(MODE_REGISTER);
        Command[] first = sensor.buildWriteRegisterMacros(register, "0010", cs);
        Command[] second = sensor.buildWriteRegisterMacros(register, "0008", cs);
        Command[] third = sensor.buildWriteRegisterMacros(register, "0020", cs);
        Command[] locks = new Command[first.length + second.length + third.length];
        System.arraycopy(first, 0, locks, 0, first.length);
        System.arraycopy(second, 0, locks, first.length, second.length);
        System.arraycopy(third, 0, locks, first.length + second.length, third.length);

        demoBoard.deleteMacros();
        logErrorResult(demoBoard.createMacro("open_locks", locks), "openLocks(): Failed to create macros");
        logErrorResult(demoBoard.executeMacros(), "openLocks(): Failed to execute macros");

        String response = demoBoard.sendMacro("readMODE", register, cs);
        try {
            if ((registerValue(response) & 0x07) != 0x07) {
                logger.log(Level.SEVERE, "Failed to enable test mode (ASIC version " + version + ", " + cs + ")");
            }
        } catch (RuntimeException e) {
            logger.severe("openLocks(): " + e.getMessage());
        }
    }

    /**
     * Reads the ASIC identification (lot, wafer and chip coordinates) from the non-volatile
     * memory of bank 2; the locks must be open. Bank 0 is selected again afterwards.
     *
     * @param version ASIC version (see readIcId)
     * @param cs Chip select selector
     * @return the ASIC ID line, or an empty string if reading failed
     */
    public final String readAsicId(int version, String cs) {
        StringBuilder builder = new StringBuilder();
        logErrorResult(selectBank(2, cs), "readAsicId(): Failed to select bank");
        try {
            int lotWafer0 = readNvmValue(0x7C, cs);
            int lotWafer1 = readNvmValue(0x7D, cs);
            int chipXy = readNvmValue(0x7E, cs);

            // LOT_WAFER_1: PAQ flag in bits 15-14, two six bit lot digits in bits 13-8 and 7-2,
            // the top bits of the wafer lot digit in bits 1-0.
            String paqCode = ((lotWafer1 >> 14) & 0x03) == 0 ? "Q" : "*";
            String lot1 = toDigit((lotWafer1 >> 8) & 0x3F);
            String lot2 = toDigit((lotWafer1 >> 2) & 0x3F);
            // LOT_WAFER_0: rest of the wafer lot digit in bits 15-12, X in bits 11-5, Y in 4-0.
            String waferLot = toDigit(((lotWafer1 & 0x03) << 4) | ((lotWafer0 >> 12) & 0x0F));
            String x = String.valueOf((lotWafer0 >> 5) & 0x7F);
            String y = String.format("%02d", lotWafer0 & 0x1F);

            builder.append("ASIC ID: ").append(paqCode).append(lot1).append(lot2).append(waferLot)
                    .append(x).append("-").append(y).append(" ASIC [X],[Y]: ")
                    .append(chipXy & 0xFF).append(",").append((chipXy >> 8) & 0xFF);
            logger.info(builder.toString() + " (ASIC version " + version + ", " + cs + ")");
        } catch (RuntimeException e) {
            logger.severe("readAsicId(): " + e.getMessage());
        }
        logErrorResult(selectBank(0, cs), "readAsicId(): Failed to select bank");
        return builder.toString();
    }

    /**
     * Writes the mode register of one ASIC. Bits 0-1 hold the mode, bit 2 the SPI frame counter
     * mode, bits 3 and 4 the gyro and accelerometer range indexes, bits 5-14 the "demo.dis.*"
     * flags in the order of DISABLE_KEYS and bit 15 EOI (see setEoi). Also applies the SPI
     * interface setting.
     *
     * @param cs Chip select selector
     * @param suffix "" or ".2", appended to the per ASIC keys
     * @param mode the output mode
     */
    public final void setModeRegister(String cs, String suffix, int mode) {
        applySpiInterface();
        int word = mode & 0x03;
        word |= (Integer.parseInt(demoProperties.getProperty("demo.spi.frame.counter.mode", "0")) & 0x01) << 2;
        word |= (Integer.parseInt(demoProperties.getProperty("demo.gyro.range" + suffix, "0")) & 0x01) << 3;
        word |= (Integer.parseInt(demoProperties.getProperty("demo.acc.range" + suffix, "0")) & 0x01) << 4;
        for (int i = 0; i < DISABLE_KEYS.length; i++) {
            if (Boolean.valueOf(demoProperties.getProperty(DISABLE_KEYS[i] + suffix, "false")).booleanValue()) {
                word |= 1 << (5 + i);
            }
        }
        writeModeWord(cs, word);
    }

    /**
     * Sets EOI in the mode register, keeping the mode last written by setModeRegister.
     *
     * @param cs Chip select selector
     */
    public final void setEoi(String cs) {
        Integer word = modeWords.get(cs);
        writeModeWord(cs, (word == null ? 0 : word.intValue()) | EOI_BIT);
    }

    /**
     * Writes the default filters of one ASIC: the gyro normal and second output filters and the
     * accelerometer normal and LGS output filters, in 3 bit fields from bit 0 upward.
     *
     * @param cs Chip select selector
     * @param suffix "" or ".2", appended to the filter keys
     */
    public final void setGyroFilter(String cs, String suffix) {
        writeFilters(cs, suffix, new String[] {"demo.gyro.filter", "demo.gyro2.filter", "demo.acc.filter", "demo.lgs.filter"});
    }

    /**
     * Writes the normal and second output filter of a one axis gyro, in 3 bit fields at bits 0
     * and 3.
     *
     * @param cs Chip select selector
     * @param suffix appended to the keys
     * @param key1 key of the normal output filter
     * @param key2 key of the second output filter
     */
    public final void setFilters(String cs, String suffix, String key1, String key2) {
        writeFilters(cs, suffix, new String[] {key1, key2});
    }

    /**
     * Writes the filters of a two axis gyro with accelerometer: the four gyro filter keys in 3 bit
     * fields at bits 0, 3, 6 and 9, and "demo.acc.filter" at bit 12.
     *
     * @param cs Chip select selector
     * @param suffix appended to the keys
     */
    public final void setFilterConfig(String cs, String suffix, String key1, String key2, String key3, String key4) {
        writeFilters(cs, suffix, new String[] {key1, key2, key3, key4, "demo.acc.filter"});
    }

    /**
     * Selects the register bank of one ASIC.
     *
     * @param bank the bank number
     * @param cs Chip select selector
     * @return null on success, otherwise the error text
     */
    public final String selectBank(int bank, String cs) {
        return demoBoard.sendMacroWithArgs("bank_sel", Integer.toHexString(BANK_REGISTER), Integer.toHexString(bank), cs);
    }

    /**
     * Resets the ASIC of one chip select.
     *
     * @param cs Chip select selector
     */
    public final void hardReset(String cs) {
        logErrorResult(demoBoard.sendMacroWithArgs("reset", Integer.toHexString(RESET_REGISTER), "0001", cs), "hardReset(): Failed to reset " + cs);
        modeWords.remove(cs);
    }

    private void writeModeWord(String cs, int word) {
        String response = demoBoard.sendHexCommandWithWidth("setMode", MODE_REGISTER, word, cs);
        logErrorResult(response, "setModeRegister(): Failed to set mode");
        logger.info("Mode (" + cs + "): 0x" + Integer.toHexString(word));
        modeWords.put(cs, Integer.valueOf(word));
    }

    private void writeFilters(String cs, String suffix, String[] keys) {
        int word = 0;
        for (int i = 0; i < keys.length; i++) {
            word |= (Integer.parseInt(demoProperties.getProperty(keys[i] + suffix, "0")) & 0x07) << (3 * i);
        }
        String response = demoBoard.sendHexCommandWithWidth("setFilter", FILTER_REGISTER, word, cs);
        logErrorResult(response, "setFilter(): Failed to set filter");
    }

    /**
     * Reads one NVM word: the control word (index shifted left by five, with 0x13) goes to the
     * NVM control register, the value is read from the NVM data register.
     */
    private int readNvmValue(int index, String cs) {
        String response = demoBoard.sendMacroWithArgs("nvmCTRL", Integer.toHexString(COMPONENT_ID_REGISTER),
                Integer.toHexString((index << 5) | 0x13), cs);
        if (response != null) {
            throw new IllegalStateException(response);
        }
        return registerValue(demoBoard.sendMacro("nvmDATA", Integer.toHexString(IC_ID_REGISTER), cs));
    }

    /**
     * Digits 0-9, then letters from 'A' upward.
     */
    private static String toDigit(int value) {
        return Character.toString((char) (value <= 9 ? '0' + value : 'A' + value - 10));
    }

    /**
     * The data field of the second reply word of a register read.
     */
    private static int registerValue(String response) {
        return Integer.parseInt(response.substring(15, 19), 16);
    }

    /**
     * "demo.spi.interface" 0 sends whole 32 bit frames, 1 two 16 bit transfers per frame.
     */
    private void applySpiInterface() {
        if (sensor != null) {
            sensor.setPaused(Integer.parseInt(demoProperties.getProperty("demo.spi.interface", "0")) == 0);
        }
    }
}
