/*
 * Drives an SCC2X00 sensor through a demo board by sending named macros. Register reads return a
 * four-character slice of the board reply, writes go through "writeReg", and bank switches write
 * register 08 first. initialize resets the device, programs the summary register with the filter
 * choice, then fills the sensor model with type, revision and serial number. processMeasurement
 * pushes each reading's gyro, accelerometer, packet counter and temperature values through
 * pushSample, writes the averages back into the reading and advances four ring indices. Switching
 * to external compensation first captures and zeroes the trim registers; switching back resets and
 * reprograms the device.
 */
package unnamed;

import java.io.IOException;

public class DemoSystem extends DemoBaseSystem {

    public DemoSystem(final DemoCallbacks connectionSettings, final boolean headless) throws IOException {
        super(connectionSettings, headless);
    }

    /**
     * Set by setSensorDevice or attachSensorDevice, one of which must run before any other method,
     * since nearly all of them dereference it. Passing a ProbeBase that is not a
     * SensorModelSCC2X00 throws ClassCastException in the cast.
     */
    protected SensorModelSCC2X00 sensorModel;
    
    @Override
    public final void setSensorDevice(ProbeBase sensorModel) {
        this.sensorModel = (SensorModelSCC2X00) sensorModel;
    }

    @Override
    public final String[] getMeasurementModes() {
        // These labels are the exact strings setOperationMode compares against, so they must stay
        // in step with it.
        if (sensorModel.hasExternalCompensation()) {
            return new String[]{"Normal output data", "External compensation enabled"};
        }
        return new String[]{"Normal output data"};
    }

    @Override
    public final void attachSensorDevice(ProbeBase sensorModel) {
        this.sensorModel = (SensorModelSCC2X00) sensorModel;
        // The sensor is handed to the board before the board is initialized.
        demoBoard.setSensor(this.sensorModel);
        demoBoard.initialize("250K", false, true);
    }

    @Override
    public final void initialize() {
        // Reset, a 50 ms wait, then the summary register (0x1F) is programmed with the filter
        // selection before any ID register is read. The boolean result of setComboSummaryRegister
        // is not checked here.
        demoBoard.resetDevice();
        sleepMs(50);
        logger.info("Setting summary register");
        setComboSummaryRegister();

        String summary;
        // Register 0x1D (29) is read as the combo ID, and its value feeds autodetection below.
        logger.info("ComboID: " + (summary = readRegister("Bank 0", Integer.toHexString(29))));
        logErrorResult(summary, "initializeSensor(): Failed to create macro");

        if (autoDetect) {
            try {
                // The first hex digit of the summary is not used; prefix is the second digit
                // followed by "00", and suffix is the third and fourth digits.
                String prefix = summary.substring(1, 2) + "00";
                String suffix = summary.substring(2, 4);
                // Shift binds tighter than OR, so this is (prefix >> 3) | suffix. For example,
                // summary "0A3F" gives 0xA00 >> 3 = 0x140, and 0x140 | 0x3F = 0x17F (383). A
                // summary shorter than 4 characters throws here; the catch below logs it, raises
                // the autodetect warning and leaves the model unset.
                int id = Integer.parseInt(prefix, 16) >> 3 | Integer.parseInt(suffix, 16);
                // setModel runs even when the lookup returns null. In that case the warning is
                // shown and initialization continues with the remaining reads.
                String productCode = sensorModel.findProductCode(id, null, demoPath);
                sensorModel.setModel(productCode);
                if (productCode == null) {
                    ui.showWarningKey("system.warning.autodetect.failed", "");
                }
            } catch (Exception ex) {
                logger.severe(ex.getMessage());
                ui.showWarningKey("system.warning.autodetect.failed", "");
            }

        } else {
            final DemoDescriptor model_config;
            String productCode;
            // Without autodetection the sensor type comes straight from demoConfig.
            productCode = (model_config = demoConfig).sensorType;
            sensorModel.setModel(productCode);
        }

        logger.info("Sensor type: " + sensorModel.getModel());
        String operationModeRegist;
        logger.info("Mode: " + (operationModeRegist = readRegister("Bank 0", Integer.toHexString(23))));
        logErrorResult(operationModeRegist, "initializeSensor(): Failed to create macro");
        // Bit 4 of mode register 0x17 raises the gyro-only warning, e.g. "0010" parses to 16, and
        // 16 & 0x10 = 16 > 0. This parse is not inside a try, so a non-hex value throws out of
        // initialize.
        if ((Integer.parseInt(operationModeRegist, 16) & 0x10) > 0) {
            ui.showWarningKey("Warning_gyro_only_selected", "");
        }

        String icRevision;
        logger.info("IC identification: " + (icRevision = readRegister("Bank 0", Integer.toHexString(30))));

        int icIdentification;
        try {
            icIdentification = Integer.parseInt(icRevision, 16);
            // Only the low five bits are kept, e.g. "00A3" = 163, and 163 & 31 = 3, stored as
            // "0x3". If the parse fails, the revision text is set to "Error" instead.
            icIdentification &= 31;
            sensorModel.setRevision("0x" + Integer.toHexString(icIdentification));
            logger.info("ASIC revision: " + sensorModel.getRevisionText());
        } catch (Exception ex) {
            logger.severe(ex.getMessage());
            sensorModel.setRevision("Error");
        }

        String serialNumber = readSerialNumber();
        logger.info("Sensor serial number: " + serialNumber);
        sensorModel.setSerial(serialNumber);

        // The config is loaded last, after model, revision and serial are set on the sensor model.
        sensorModel.loadConfig(demoPath);
    }

    @Override
    protected final String formatHeaderLine(boolean isRawMode, String nullTestMode) {
        // Every line ends with the platform line separator, and section lines start with "%".
        final String lineSep = System.getProperty("line.separator");
        final StringBuilder ret = new StringBuilder();

        writeFileHeader(ret);
        ret.append("% " + lineSep);
        writeUnitInfo(isRawMode, ret);
        ret.append("% " + lineSep);
        writeAcquisitionInfo(ret, nullTestMode);

        final String filterInput = getDemoProperty("demo.filter");
        // demo.filter is an index into getFilterFrequencies: "0" gives 10 Hz and "1" gives 60 Hz.
        // Any other number throws ArrayIndexOutOfBoundsException, and a non-numeric or missing
        // value throws NumberFormatException.
        final int filterIndex = Integer.parseInt(filterInput);
        final String[] frequencies = getFilterFrequencies();
        ret.append("% Output filter selection: " + frequencies[filterIndex] + " Hz" + lineSep);
        ret.append("% " + lineSep);

        if (isRawMode) {
            ret.append("% Streaming raw data (HEX) received from the SPI bus." + lineSep);
            ret.append("% Acceleration and temperature data values are in 2's complement format." + lineSep);
        } else {
            // channelCount and outputIndex are the accelerometer and gyro window lengths that
            // processMeasurement passes to pushSample and uses to wrap startIndex and endIndex.
            ret.append("% Accelerometer average sample count: " + super.channelCount + lineSep);
            ret.append("% Gyroscope average sample count: " + super.outputIndex + lineSep);
            // With rawOutput set, processMeasurement subtracts channelOffsets from each sample,
            // hence the offset-nulled note.
            if (super.rawOutput) ret.append("% NOTE: Offset nulled values!" + lineSep);
        }
        ret.append("% ----------------------------------------------" + lineSep);

        // The sensor model appends its own column header last.
        ret.append(sensorModel.formatHeader(isRawMode, super.accResultant));
        return ret.toString();
    }

    @Override
    public final String openLocks() {
        String firmwareVersion;
        logErrorResult(selectBank(0), "openLocks(): Failed to select bank");
        logErrorResult(demoBoard.deleteMacros(), "openLocks(): Failed to delete macros");

        Command[] firstLock = sensorModel.buildWriteRegisterMacros("17", "0002", "");
        Command[] secondLock = sensorModel.buildWriteRegisterMacros("17", "0001", "");
        Command[] thirdLock = sensorModel.buildWriteRegisterMacros("17", "0004", "");

        // Concatenate the three unlock sequences into one macro
        Command[] locks = new Command[firstLock.length + secondLock.length + thirdLock.length];
        // index runs across all three arrays, so the writes keep the order 0002, 0001, 0004.
        int index = 0;
        for (int step = 0; step < firstLock.length; step++) {
            locks[index++] = firstLock[step];
        }
        for (int step = 0; step < secondLock.length; step++) {
            locks[index++] = secondLock[step];
        }
        for (int step = 0; step < thirdLock.length; step++) {
            locks[index++] = thirdLock[step];
        }

        logErrorResult(demoBoard.createMacro("open_locks", locks), "openLocks(): Failed to create macros");
        logErrorResult(firmwareVersion = demoBoard.executeMacros(), "openLocks(): Failed to execute macros");
        return firmwareVersion;
    }

    @Override
    public SensorReading processMeasurement(SensorReading reading) {
        // Slot 0 takes the first non-null gyro axis in the order X, Y, Z, so only one gyro value
        // is pushed per reading. A slot whose value is null gets no sample this time.
        for (int i = 0; i < 4; i++) {
            double sensorValue;
            if (i == 0 && reading.gyroX != null) {
                sensorValue = reading.gyroX;
            } else if (i == 0 && reading.gyroY != null) {
                sensorValue = reading.gyroY;
            } else if (i == 0 && reading.gyroZ != null) {
                sensorValue = reading.gyroZ;
            } else if (i == 1 && reading.accelX != null) {
                sensorValue = reading.accelX;
            } else if (i == 2 && reading.accelY != null) {
                sensorValue = reading.accelY;
            } else if (i == 3 && reading.accelZ != null) {
                sensorValue = reading.accelZ;
            } else
                continue;

            // Subtracts the offset captured the last time rawOutputPending was handled.
            if (rawOutput) sensorValue -= channelOffsets[i];
            
            int offset = 0;
            // Gyro samples use endIndex with outputIndex, and accelerometer samples use startIndex
            // with channelCount. These are the same limits at which those indices wrap below.
            double stdFlags = channelCount;
            if (i == 0) {
                offset = endIndex;
                stdFlags = outputIndex;
            } else {
                offset = startIndex;
            }

            pushSample(sensorValue, i, offset, stdFlags);
            if (stdevEnabled)
                updateStdev(sensorValue, i, extraOutput);
        }

        // The packet counter and temperature share sampleIndex and dataRate. The averaged counter
        // is passed to the model as its Y value.
        pushSample(reading.packetCount.intValue(), 8, sampleIndex, dataRate);
        sensorModel.setYValues(new double[] {channelAverages[8]});

        if (reading.gyroTemperature != null) {
            pushSample(reading.gyroTemperature, 9, sampleIndex, dataRate);
            // The reading's temperature is replaced by its running average.
            reading.gyroTemperature = channelAverages[9];
        }

        // When a capture is pending, this reading's unfiltered values become the offsets. They are
        // stored after this reading's samples were pushed, so they are subtracted from the next
        // reading on. Slot 0 again takes the first non-null unfiltered gyro axis.
        if (rawOutputPending) {
            for (int j = 0; j < 4; ++j) {
                if (j == 0 && reading.gyroXUnfiltered != null) {
                    channelOffsets[j] = reading.gyroXUnfiltered;
                } else if (j == 0 && reading.gyroYUnfiltered != null) {
                    channelOffsets[j] = reading.gyroYUnfiltered;
                } else if (j == 0 && reading.gyroZUnfiltered != null) {
                    channelOffsets[j] = reading.gyroZUnfiltered;
                } else if (j == 1 && reading.accelXUnfiltered != null) {
                    channelOffsets[j] = reading.accelXUnfiltered;
                } else if (j == 2 && reading.accelYUnfiltered != null) {
                    channelOffsets[j] = reading.accelYUnfiltered;
                } else if (j == 3 && reading.accelZUnfiltered != null) {
                    channelOffsets[j] = reading.accelZUnfiltered;
                }
            }

            rawOutputPending = false;
        }

        // Each enabled gyro axis receives the slot 0 average and, with stdevEnabled, the slot 0
        // channelValues entry.
        if (sensorModel.isGyroAxisEnabled(0)) {
            reading.gyroX = channelAverages[0];
            if (stdevEnabled) {
                reading.gyroXOffset = channelValues[0];
            }
        }

        if (sensorModel.isGyroAxisEnabled(1)) {
            reading.gyroY = channelAverages[0];
            if (stdevEnabled) {
                reading.gyroYOffset = channelValues[0];
            }
        }

        if (sensorModel.isGyroAxisEnabled(2)) {
            reading.gyroZ = channelAverages[0];
            if (stdevEnabled) {
                reading.gyroZOffset = channelValues[0];
            }
        }

        // Accelerometer averages replace the reading's values only when the model reports
        // compensation. Otherwise the reading keeps the values it came with.
        if (sensorModel.hasCompensation()) {
            if (sensorModel.isAccAxisEnabled(0)) {
                reading.accelX = channelAverages[1];
                if (stdevEnabled) {
                    reading.accelXOffset = channelValues[1];
                }
            }

            if (sensorModel.isAccAxisEnabled(1)) {
                reading.accelY = channelAverages[2];
                if (stdevEnabled) {
                    reading.accelYOffset = channelValues[2];
                }
            }

            if (sensorModel.isAccAxisEnabled(2)) {
                reading.accelZ = channelAverages[3];
                if (stdevEnabled) {
                    reading.accelZOffset = channelValues[3];
                }
            }

        }

        // The norm of slots 1 to 3 is computed whether or not compensation is on, e.g. averages 3,
        // 4 and 0 give 5.
        if (sensorModel.getAccAxisCount() > 2 && accResultant) {
            reading.resultantAccel = Math.sqrt(Math.pow(channelAverages[1], 2) + Math.pow(channelAverages[2], 2) + Math.pow(channelAverages[3], 2));
        }

        // Each index advances once per reading and wraps to 0 at its limit, e.g. with channelCount
        // 4, startIndex cycles 0, 1, 2, 3, 0.
        ++startIndex;
            if (startIndex >= channelCount) {
                startIndex = 0;
            }

        ++endIndex;
            if (endIndex >= outputIndex) {
                endIndex = 0;
            }

        ++writeIndex;
            if (writeIndex >= windowSize) {
                writeIndex = 0;
            }

        ++sampleIndex;
            if (sampleIndex >= dataRate) {
                sampleIndex = 0;
            }
        return reading;
    }

    /**
     * Index 0 is 10 Hz and index 1 is 60 Hz. formatHeaderLine indexes this array with demo.filter,
     * and setComboSummaryRegister writes that index plus one.
     */
    public static String[] getFilterFrequencies() {
        return new String[]{"10", "60"};
    }

    protected final void captureTrimValues() {
        // setOperationMode sets closing right after this call, so a second switch to external
        // compensation does not capture again until closing is cleared.
        if (closing) return;

        // Row 0 holds nine trim values. The slots are filled from bank 5 (0, 1), bank 6 (2 to 5)
        // and bank 4 (6 to 8), and each source register is zeroed after it is read.
        double[][] calibrationValues = new double[1][9];
        openLocks();

        // Read the trim registers of each bank, then clear them
        selectBank(5);
        // Each field is masked to its width and passed with a limit to parseHexUnwrap: 9-bit
        // fields (& 511) use 255, and 8-bit fields (& 255) use 127.
        calibrationValues[0][0] = ChecksumUtil.parseHexUnwrap(
            Integer.toHexString(Integer.parseInt(readRegister("", "13"), 16) & 511), 255);
        calibrationValues[0][1] = ChecksumUtil.parseHexUnwrap(
            Integer.toHexString(Integer.parseInt(readRegister("", "14"), 16) & 255), 127);
        writeRegister("", "13", "0");
        writeRegister("", "14", "0");

        selectBank(6);
        calibrationValues[0][2] = ChecksumUtil.parseHexUnwrap(
            Integer.toHexString(Integer.parseInt(readRegister("", "0C"), 16) & 511), 255);
        calibrationValues[0][3] = ChecksumUtil.parseHexUnwrap(
            Integer.toHexString(Integer.parseInt(readRegister("", "0D"), 16) & 255), 127);
        calibrationValues[0][4] = ChecksumUtil.parseHexUnwrap(
            Integer.toHexString(Integer.parseInt(readRegister("", "12"), 16) & 511), 255);
        calibrationValues[0][5] = ChecksumUtil.parseHexUnwrap(
            Integer.toHexString(Integer.parseInt(readRegister("", "13"), 16) & 255), 127);
        writeRegister("", "0C", "0");
        writeRegister("", "0D", "0");
        writeRegister("", "12", "0");
        writeRegister("", "13", "0");

        selectBank(4);
        String trimRegister = readRegister("", "09");
        calibrationValues[0][6] = ChecksumUtil.parseHexUnwrap(
            Integer.toHexString(Integer.parseInt(trimRegister, 16) & 511), 255);
        // Register 09 packs bits 0 to 8 and bits 9 to 14, e.g. 0x1A05 & 511 = 0x005, and (0x1A05
        // >> 9) & 63 = 13.
        calibrationValues[0][7] = ChecksumUtil.parseHexUnwrap(Integer.toHexString((Integer.parseInt(trimRegister, 16) >> 9) & 63), 31);
        int controlRegister = Integer.parseInt(readRegister("", "0A"), 16);
        calibrationValues[0][8] = ChecksumUtil.parseHexUnwrap(Integer.toHexString(controlRegister & 15), 7);

        writeRegister("", "09", "0");
        // Only the low four bits of 0A are cleared, and the rest is written back as read, e.g.
        // 0x12A7 is written as "12a0".
        writeRegister("", "0A", Integer.toHexString(controlRegister & 0xfff0));
        sensorModel.setXValues(calibrationValues);
        // Returns to bank 0, because later readRegister reads never select a bank themselves.
        selectBank(0);
    }

    @Override
    public final String readRegister(String bank, String address) {
        String response;

        // The address goes to the "readReg" macro as given; most callers pass Integer.toHexString
        // output such as "1d" for 29.
        logErrorResult(response = demoBoard.sendMacro("readReg", address, ""),
                "readRegister(): Failed to create macro to read register " +
                address + " in " + bank);

        // Keeps the four characters at offsets 15 to 18 of the board reply as the register value,
        // so every caller gets a 4-digit hex string. A shorter reply throws
        // StringIndexOutOfBoundsException. The bank argument only appears in the error text; the
        // register is read from whichever bank selectBank last selected.
        return response.substring(15, 19);
    }

    @Override
    public final String[] getOperationModes() {
        // This system offers its modes through getMeasurementModes; this method throws on every
        // call.
        throw new IllegalArgumentException("Not supported for this demo system");
    }

    @Override
    public final String readStatusRegisters(boolean f) {
        String status1, temperature, combo, revision;
        logErrorResult(demoBoard.deleteMacros(), "readStatusRegisters(): Failed to delete macros");
        logErrorResult(status1 = readRegister("Bank 0", Integer.toHexString(31)), "readStatusRegisters(): Failed to create macro");
        logger.info("Status summary: " + status1);
        status1 = status1.trim();

        String rateX;
        logErrorResult(rateX = readRegister("Bank 0", Integer.toHexString(9)), "readStatusRegisters(): Failed to create macro");
        logger.info("RATE status 1: " + rateX);
        status1 = status1 + rateX.trim();

        logErrorResult(rateX = readRegister("Bank 0", Integer.toHexString(10)), "readStatusRegisters(): Failed to create macro");
        logger.info("RATE status 2: " + rateX);
        status1 = status1 + rateX.trim();

        logErrorResult(rateX = readRegister("Bank 0", Integer.toHexString(15)), "readStatusRegisters(): Failed to create macro");
        logger.info("ACC status 1: " + rateX);
        status1 = status1 + rateX.trim();

        logErrorResult(rateX = readRegister("Bank 0", Integer.toHexString(27)), "readStatusRegisters(): Failed to create macro");
        logger.info("Common status: " + rateX);
        status1 = status1 + rateX.trim();

        if (!f) {
            logErrorResult(temperature = readRegister("Bank 0", Integer.toHexString(7)), "readStatusRegisters(): Failed to create macro");
            logger.info("Temperature: " + temperature);
            status1 = status1 + temperature.trim();

            logErrorResult(combo = readRegister("Bank 0", Integer.toHexString(29)), "readStatusRegisters(): Failed to create macro");
            logger.info("Combo ID: " + combo);
            status1 = status1 + combo.trim();

            logErrorResult(revision = readRegister("Bank 0", Integer.toHexString(30)), "readStatusRegisters(): Failed to create macro");
            logger.info("IC ID: " + revision);
            status1 = status1 + revision.trim();
        }

        logErrorResult(demoBoard.deleteMacros(), "readStatusRegisters(): Failed to delete macros");
        return status1;
    }

    /**
     * Reads 0x18 and 0x19 and places the 0x19 value first. The eight hex digits are parsed and
     * turned into a decimal number, then demo.ser.id is appended. On a parse failure the hex text
     * is kept as it is.
     */
    private String readSerialNumber() {
        String tenIdHigh, tenIdLow;
        logErrorResult(demoBoard.deleteMacros(), "readSerialNumber(): Failed to delete macros");
        logErrorResult(tenIdHigh = readRegister("Bank 0", Integer.toHexString(24)), "readSerialNumber(): Failed to create macro");
        logger.info("T_ID0: " + tenIdHigh);

        logErrorResult(demoBoard.deleteMacros(), "readSerialNumber(): Failed to delete macros");
        logErrorResult(tenIdLow = readRegister("Bank 0", Integer.toHexString(25)), "readSerialNumber(): Failed to create macro");
        logger.info("T_ID1: " + tenIdLow);

        logErrorResult(demoBoard.deleteMacros(), "readSerialNumber(): Failed to delete macros");

        if (tenIdLow.length() >= 4 && tenIdHigh.length() >= 4) {
            String combined = tenIdLow + tenIdHigh;

            try {
                long parsed = Long.parseLong(combined, 16);
                combined = String.valueOf(parsed);

                // Only 8- and 9-digit results are padded to 10, e.g. "0001"+"E240" = 0x1E240 =
                // 123456, which stays six digits.
                if (combined.length() == 8) {
                    combined = "00" + combined;
                } else if (combined.length() == 9) {
                    combined = "0" + combined;
                }
            } catch (NumberFormatException e) {
                logger.severe(e.getMessage());
            }

            return combined + demoProperties.getProperty("demo.ser.id");
        } else {
            String fail = "Failed to read serial number";
            logger.severe(fail);
            return fail;
        }
    }

    public final boolean setComboSummaryRegister() {
        // Writes demo.filter + 1 followed by "000" to 1F, waits 5 ms, reads it back and compares
        // the low two bits of its first digit, e.g. filter "1" writes "2000", and a read of "2..."
        // gives 2 & 3 = 2, which matches and returns true.
        boolean success = true;
        String comboMask = null; 
        // "CS" is passed to the macro only when multiChannel is false; otherwise null is passed.
        if (!multiChannel) {
            comboMask = "CS"; 
        }

        logErrorResult(demoBoard.deleteMacros(), "setComboSummaryRegister(): Failed to delete macros");

        String register = Integer.toHexString(31);
        String filterInput = demoProperties.getProperty("demo.filter");
        int filterIndex = Integer.parseInt(filterInput) + 1;
        String filterSetting = String.valueOf(filterIndex);

        logErrorResult(demoBoard.sendMacroWithArgs("setFilt", register, filterSetting + "000", comboMask),
            "setComboSummaryRegister(): Failed to create macro");

        sleepMs(5);
        String summary = readRegister("Bank 0", register);
        String filterHex = summary.substring(0, 1);

        int appliedIndex = Integer.parseInt(filterHex, 16) & 3;
        String appliedSetting = String.valueOf(appliedIndex);

        if (!appliedSetting.equals(filterSetting)) {
            success = false;
        }

        logErrorResult(demoBoard.deleteMacros(), "setComboSummaryRegister(): Failed to delete macros");
        return success;
    }

    @Override
    public final void onBoardSelected(final EvaluationBoard evaluationBoard) {}

    /**
     * Deletes macros, then builds and runs a "bank_sel" macro writing the bank number as decimal
     * text to register 08. Returns the executeMacros reply. readRegister and writeRegister rely on
     * the bank chosen here.
     */
    private String selectBank(int i) {
        String result;
        logErrorResult(demoBoard.deleteMacros(), "selectBank(): Failed to delete macros");
        logErrorResult(demoBoard.createMacro("bank_sel", sensorModel.buildWriteRegisterMacros("08", String.valueOf(i), "")),
            "selectBank(): Failed to create macros");
        logErrorResult(result = demoBoard.executeMacros(), "selectBank(): Failed to execute macros");

        return result;
    }

    @Override
    public void setOperationMode(String operationMode) {
        logger.info("Setting operation mode: " + operationMode);

        // Going from external compensation back to normal output resets the device, reprograms 1F,
        // reads status twice and clears closing, so a later captureTrimValues runs again.
        if (sensorModel.getLabel().equals("External compensation enabled") && operationMode.equals("Normal output data")) {
            demoBoard.resetDevice();
            sleepMs(50);
            setComboSummaryRegister();
            sleepMs(10);
            readStatusRegisters(false);
            readStatusRegisters(false);
            closing = false;
        }

        String macroName = "setMode";
        sensorModel.setLabel(operationMode);
        String register = Integer.toHexString(23);
        boolean adaptiveMode = false;
        String dataLength = "Don't care";
        String operationModeBits = "0000";

        // Only the two known labels set started. Any other label is still stored and the mode
        // macro is still sent.
        if (operationMode.equals("Normal output data")) {
            started = true;
        } else if (operationMode.equals("External compensation enabled")) {
            // Trim capture must come before closing is set, because captureTrimValues returns at
            // once when closing is true.
            captureTrimValues();
            closing = true;
            adaptiveMode = true;
            started = true;
        }

        // The model is locked only in external compensation mode.
        sensorModel.setLocked(adaptiveMode);
        String operationStatus;
        // Register 0x17 gets "0000" in both modes, and the reply is checked only when it is not
        // null.
        if ((operationStatus = demoBoard.sendMacroWithArgs(macroName, register, operationModeBits, dataLength)) != null) {
            logErrorResult(operationStatus,
                "setMeasurementMode(): Failed to set operating mode");
        }
    }

    @Override
    public final long[] transferSpiFrame(boolean isWrite, final String readRegister, String writeValue) {
        String bank = "CS1";
        long[] ret = new long[4];
        String status;
        String[] parts;
        if (isWrite) {
            // With the prefix added, substring(2) below strips it from every value.
            if (!writeValue.startsWith("0x")) writeValue = "0x" + writeValue;
            if ((status = demoBoard.createAndRunMacro("raw_write", 
                    new Command[] {new ScriptCommand(32, writeValue, 0, "0xFFFFFFFF", bank), 
                    new ProtocolCommand("HEX", 0, 32)})) != null) {
                parts = status.split(",");
                ret[0] = Long.valueOf(writeValue.substring(2), 16);
                ret[1] = Long.valueOf(parts[0].substring(2), 16);
                ret[2] = 0;
                ret[3] = 0;
            }
        } else {
            if ((status = demoBoard.sendMacro("readReg", readRegister, bank)) != null) {
                parts = status.split(",");
                // Characters 2 to 9 give eight hex digits after the two-character prefix, parsed
                // as a long so 32-bit values stay positive.
                ret[0] = Long.valueOf(sensorModel.lastAddressCommand.substring(2,10), 16);
                ret[1] = Long.valueOf(parts[0].substring(2, 10), 16);
                ret[2] = Long.valueOf(sensorModel.lastAddressCommand.substring(2, 10), 16);
                ret[3] = Long.valueOf(parts[1].substring(2, 10), 16);
            }
        }
        return ret;
    }
    
    @Override
    public final String writeRegister(String reserve, String address, String value) {
        String ret;
        // The first argument is not used; the write goes to the bank last set by selectBank, and
        // the board reply is returned unchecked.
        ret = demoBoard.sendMacroWithArgs("writeReg", address, value, "");
        return ret;
    }
}
