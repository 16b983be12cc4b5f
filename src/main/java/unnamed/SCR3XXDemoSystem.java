package unnamed;

import java.io.IOException;
import java.util.logging.Level;

public final class SCR3XXDemoSystem extends DemoBaseSystem {

    private Sensor device;

    /**
     * Constructs a new demo sensor object.
     * 
     * @param connectionSettings
     *            input connection settings object
     * @param fileWriterEnabled
     *            true to enable file writer, false to disable
     * @throws IOException
     *             propagated from the superclass constructor
     */
    public SCR3XXDemoSystem(DemoCallbacks connectionSettings, boolean fileWriterEnabled) throws IOException {
        super(connectionSettings, fileWriterEnabled);
    }

    /**
     * Set the sensor device object.
     * 
     * @param sensor
     *            instance of sensor device to set
     */
    @Override
    public final void setSensorDevice(ProbeBase sensor) {
        // Throws ClassCastException unless the probe is a Sensor.
        this.device = (Sensor) sensor;
    }

    /**
     * Attach the sensor device to the evaluation board's monitor and
     * initialize the board.
     * 
     * @param sensor
     *            instance of sensor device to attach
     */
    @Override
    public final void attachSensorDevice(ProbeBase sensor) {
        device = (Sensor) sensor;
        // The monitor must be set before the board is initialized with it.
        demoBoard.setSensor(device);
        demoBoard.initialize("250K", false, true);
    }

    /**
     * Initialize the demo sensor. The specific device object controls the
     * settings that are used.
     */
    @Override
    public final void initialize() {
        String nrst = null;
        // Single-channel boards pass "CS" as the third macro argument. Multi-channel boards pass
        // null.
        if (!multiChannel) {
            nrst = "CS";
        }
        demoBoard.clearOutputs();
        sleepMs(50);
        demoBoard.setDefaultVoltage(1, 3300);
        sleepMs(50);
        // Reads the ASIC ID and then resets the board outputs again. So the mode read below runs
        // on a freshly reset board.
        readAsicId();

        // Read Mode Register
        String macroID = Integer.toHexString(0x19);
        String macroResponse = demoBoard.sendMacro("readMode", macroID, nrst);
        logger.info("Mode: " + macroResponse);
        logErrorResult(macroResponse, "initializeSensor(): Failed to create macro");

        // Throws if the property is missing or not an integer. Zero selects 10 Hz and any other
        // value selects 60 Hz.
        int filterRegValue = Integer.parseInt(demoProperties.getProperty("demo.filter"));
        if (filterRegValue == 0) {
            setFilter(10);
        } else {
            setFilter(60);
        }

        // Component version
        macroID = Integer.toHexString(0x1B);
        macroResponse = demoBoard.sendMacro("readComboId", macroID, nrst);
        logger.info("C_ID: " + macroResponse);
        logErrorResult(macroResponse, "initializeSensor(): Failed to create macro");

        try {
            // The component version is the four characters at positions 15 to 18 of the reply. A
            // shorter or null reply throws, and the error is only logged, so initialization goes
            // on.
            String value = macroResponse.substring(15, 19);
            logger.info("Component version: " + value);
        } catch (Exception ex) {
            logger.severe(ex.getMessage());
        }

        String sensorType = demoConfig.sensorType;
        device.setModel(sensorType);
        logger.info("Sensor type: " + device.getModel());

        // ASIC revision
        macroID = Integer.toHexString(0x1C);
        macroResponse = demoBoard.sendMacro("readICID", macroID, nrst);
        logger.info("IC_ID: " + macroResponse);
        try {
            // Only the low five bits of the IC ID word are kept. For example, a field of "00A3"
            // gives 0xA3 & 0x1F = 0x03, and the label becomes "0x3". Any parse failure sets the
            // label to "Error" instead.
            String data = macroResponse.substring(15, 19);
            int value = Integer.parseInt(data, 16);
            value = value & 0x01F;
            device.setRevision("0x" + Integer.toHexString(value));
            logger.info("ASIC revision: " + device.getRevisionText());
        } catch (Exception ex) {
            logger.severe(ex.getMessage());
            device.setRevision("Error");
        }

        // Read the sensor serial number
        String serialNumber = readSerialNumber();
        logger.info("Sensor serial number: " + serialNumber);
        device.setSerial(serialNumber);
        device.loadConfig(demoPath);

    }

    /**
     * Format the header line.
     * 
     * @param spiOutput
     *            true for SPI output data
     * @param serialNumber
     *            serial number of the sensor
     * @return header line
     */
    @Override
    protected final String formatHeaderLine(boolean spiOutput, String serialNumber) {

        String newline = System.getProperty("line.separator");
        StringBuilder builder = new StringBuilder();

        // The header order is file header, unit info, acquisition info, filter, output format, and
        // then the device column header.
        writeFileHeader(builder);
        builder.append("% ");
        builder.append(newline);
        writeUnitInfo(spiOutput, builder);

        builder.append("% ");
        builder.append(newline);
        writeAcquisitionInfo(builder, serialNumber);

        // Output filter information
        int value = Integer.parseInt(getDemoProperty("demo.filter"));
        // The filter value is used as an index here, so it must be 0 or 1. Any other value throws
        // ArrayIndexOutOfBoundsException.
        String[] fcutoffs = { "10", "60" };
        builder.append("% Output filter selection: ").append(fcutoffs[value]).append(" Hz").append(newline);
        builder.append("% ").append(newline);

        if (spiOutput) {
            builder.append("% Streaming raw data (HEX) received from the SPI bus.").append(newline);
            builder.append("% Acceleration and temperature data values are in 2's complement format.")
                    .append(newline);
        } else {
            // Averaging counts are written only for non-SPI output. The offset note appears only
            // when offsets are being subtracted.
            builder.append("% Accelerometer average sample count: ").append(channelCount).append(newline);
            builder.append("% Gyroscope average sample count: ").append(outputIndex).append(newline);
            if (rawOutput) {
                builder.append("% NOTE: Offset nulled values!").append(newline);
            }
        }
        builder.append("% ----------------------------------------------").append(newline);

        builder.append(device.formatHeader(spiOutput, accResultant));
        return builder.toString();
    }

    /**
     * Get a list of all supported measurement modes.
     * 
     * @return list of measurement modes
     */
    @Override
    public final String[] getMeasurementModes() {
        return device.getHeaders();
    }

    /**
     * Read the ASIC identification (lot, wafer and chip coordinates) from the
     * non-volatile memory and reset the board outputs afterwards.
     * 
     * @return the ASIC ID line, or an empty string if reading failed
     */
    private String readAsicId() {
        StringBuilder builder = new StringBuilder();
        openLocks();
        selectBank(0x02);

        try {
            Integer value0 = readNvmValue(0x7C);
            // Each print unboxes the value, so a failed NVM read throws here and the rest of the
            // block is skipped in favour of the catch.
            System.out.println("LOT_WAFER_0: 0x" + Integer.toHexString(value0));

            Integer value1 = readNvmValue(0x7D);
            System.out.println("LOT_WAFER_1: 0x" + Integer.toHexString(value1));

            // Chip coordinates on the wafer: X in the low byte, Y in the next byte
            Integer value2 = readNvmValue(0x7E);
            System.out.println("CHIP_XY: 0x" + Integer.toHexString(value2));

            String paqCode = "*";
            String lotType1 = "*";
            String lotType2 = "*";
            String waferLot = "*";
            String xCoord = "**";
            String yCoord = "**";
            int temp = 0;

            if (value1 != null) {
                // Bits 15-14 of LOT_WAFER_1 are the PAQ flag. Bits 13-8 and 7-2 are two six-bit
                // lot digits. Bits 1-0 become the top two bits of the wafer-lot digit.
                temp = (value1 >> 14) & 0x03;
                if (temp == 0) {
                    // PAQ code
                    paqCode = "Q";
                }

                // WEEKLY_LOT
                temp = (value1 >> 8) & 0x3F;
                lotType1 = toHexDigit(temp);
                temp = (value1 >> 2) & 0x3F;
                lotType2 = toHexDigit(temp);

                temp = (value1 & 0x03) << 4;
            }

            if (value0 != null) {
                // The wafer-lot digit combines those two bits with bits 15-12 of LOT_WAFER_0. Bits
                // 11-5 are X and bits 4-0 are Y. For example, 0x2345 gives top nibble 2, X = 26
                // and Y = "05".
                temp = temp | ((value0 >> 12) & 0x0F);
                waferLot = toHexDigit(temp);
                temp = (value0 >> 5) & 0x7F;
                xCoord = String.valueOf(temp);
                temp = value0 & 0x1F;
                yCoord = String.format("%02d", temp);
            }
            builder.append("ASIC ID: ").append(paqCode).append(lotType1).append(lotType2).append(waferLot)
                    .append(xCoord).append("-").append(yCoord).append(" ASIC [X],[Y]: ")
                    .append(value2 & 0xFF).append(",").append((value2 >> 8) & 0xFF);
            logger.info("ASIC ID: " + paqCode + lotType1 + lotType2 + waferLot + xCoord + "-" + yCoord
                    + " ASIC [X],[Y]: " + (value2 & 0xFF) + "," + ((value2 >> 8) & 0xFF));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The reset and settle delays run on every path, including after a caught exception. This
        // leaves outputs cleared and voltage at the default before the caller continues.
        demoBoard.clearOutputs();
        sleepMs(50);
        demoBoard.setDefaultVoltage(1, 3300);
        sleepMs(50);
        return builder.toString();
    }

    /**
     * Gets the alphanumeric character corresponding to the input number.
     * 
     * @param value
     *            the value
     * @return the character, as a string
     */
    private static String toHexDigit(int value) {
        // Digits 0-9, then uppercase letters from 'A' upward
        if (value <= 9) {
            // Values 0-9 map to '0'-'9' and 10-35 map to 'A'-'Z'. The six-bit inputs of 36 to 63
            // map to the characters after 'Z'.
            value += '0';
        } else {
            value += 'A' - 0x0A;
        }
        return Character.toString((char) value);
    }

    /**
     * Read a value from the sensor's non-volatile memory.
     * 
     * @param regIndex
     *            the register index
     * @return the numeric value, or null if an error occurred
     */
    private Integer readNvmValue(int regIndex) {
        // Read NVM parameter at regIndex
        int eepromAddr;
        int eepromCtrl;
        Integer regValue = null;
        // Control word is the index shifted left by five, ORed with 0x10 and 0x03. For example,
        // index 0x7C gives 0xF80 | 0x13 = 0xF93.
        eepromAddr = regIndex << 5;
        eepromCtrl = eepromAddr | 0x10;
        eepromCtrl = eepromCtrl | 0x03;

        String hexValue;
        hexValue = demoBoard.sendMacroWithArgs("nvmCTRL", "1B", Integer.toHexString(eepromCtrl), "");
        // A null reply means the control write was accepted, and only then is the data register
        // read. Any other reply leaves the result null.
        if (hexValue == null) {
            hexValue = demoBoard.sendMacro("nvmDATA", "1C", "");
            // Characters 15 to 18 of the data reply are parsed as a 16-bit hex word. A short or
            // non-hex reply throws to the caller.
            regValue = Integer.parseInt(hexValue.substring(15, 19), 16);
        }
        return regValue;
    }

    /**
     * Opens the test-mode locks and reads back the mode register.
     * 
     * @return the mode register response
     */
    @Override
    public final String openLocks() {
        String response;
        response = selectBank(0x00);
        logErrorResult(response, "openLocks(): Failed to select bank");
        response = demoBoard.deleteMacros();
        logErrorResult(response, "openLocks(): Failed to delete macros");
        Command[] script = new Command[9];
        script[0] = new ScriptCommand(0x20, "0xe40010aa", 0, "0xFFFFFFFF", false);
        script[1] = new ScriptCommand(0x32, 0);
        script[2] = new ScriptCommand(0x20, "0x640000a7", 0, "0xFFFFFFFF", false);
        script[3] = new ScriptCommand(0x20, "0xe400088f", 0, "0xFFFFFFFF", false);
        script[4] = new ScriptCommand(0x32, 0);
        script[5] = new ScriptCommand(0x20, "0x640000a7", 0, "0xFFFFFFFF", false);
        script[6] = new ScriptCommand(0x20, "0xe40020e0", 0, "0xFFFFFFFF", false);
        script[7] = new ScriptCommand(0x32, 0);
        script[8] = new ScriptCommand(0x20, "0x640000a7", 0, "0xFFFFFFFF", false);
        response = demoBoard.createMacro("open_locks", script);
        logErrorResult(response, "openLocks(): Failed to create macros");
        response = demoBoard.executeMacros();
        logErrorResult(response, "openLocks(): Failed to execute macros");
        response = demoBoard.sendMacro("readMODE", "19", "");
        logErrorResult(response, "openLocks(): Failed to read mode");
        // Throws if the mode reply is shorter than 19 characters.
        String value = response.substring(15, 19);
        int data = Integer.parseInt(value, 16);
        // The low three bits of the mode register must all be set. Otherwise the failure is only
        // logged, and the response is still returned.
        if ((data & 0x07) != 0x07) {
            logger.log(Level.SEVERE, "Failed to enable test mode");
        }
        return response;
    }

    /**
     * Process a sensor measurement.
     * 
     * @param rawValues
     *            input raw values
     * @return processed sensor measurement
     */
    @Override
    public final SensorReading processMeasurement(SensorReading rawValues) {
        double rawValue;
        for (int id = 0; id < 6; id++) {
            if (id == 0 && rawValues.gyroX != null) {
                rawValue = rawValues.gyroX.doubleValue();
            } else if (id == 1 && rawValues.gyroY != null) {
                rawValue = rawValues.gyroY.doubleValue();
            } else if (id == 2 && rawValues.gyroZ != null) {
                rawValue = rawValues.gyroZ.doubleValue();
            } else if (id == 3 && rawValues.accelX != null) {
                rawValue = rawValues.accelX.doubleValue();
            } else if (id == 4 && rawValues.accelY != null) {
                rawValue = rawValues.accelY.doubleValue();
            } else if (id == 5 && rawValues.accelZ != null) {
                rawValue = rawValues.accelZ.doubleValue();
            } else {
                // Channels with a null reading are skipped and pushed into no buffer.
                continue;
            }

            // If recording offset values, subtract the offset
            if (rawOutput) {
                rawValue -= channelOffsets[id];
            }

            // Add measurement to a buffer to compute the average
            double capacity = channelCount;
            int readIndex = this.startIndex;
            // Gyro channels 0-2 average over outputIndex samples at endIndex. Accelerometer
            // channels 3-5 use channelCount and startIndex, matching the counts written in the
            // header.
            if (id < 3) {
                capacity = outputIndex;
                readIndex = endIndex;
            }
            pushSample(rawValue, id, readIndex, capacity);
            if (stdevEnabled) {
                // Calculate standard deviation
                updateStdev(rawValue, id, extraOutput);
            }
        }

        // Add packet count to a buffer
        int id = 8;
        // packetCount must not be null. Packet count and temperature use buffer slots 8 and 9 with
        // dataRate as capacity.
        pushSample(rawValues.packetCount.intValue(), id, sampleIndex, dataRate);
        // Update y-axis values
        this.device.setYValues(new double[] { channelAverages[id] });

        // Add temperature
        if (rawValues.gyroTemperature != null) {
            id = 9;
            pushSample(rawValues.gyroTemperature.doubleValue(), id, sampleIndex, dataRate);
            rawValues.gyroTemperature = channelAverages[id];
        }

        // Capture the offset values of each channel
        if (rawOutputPending) {
            for (int index = 0; index < 6; index++) {
                if (index == 0 && rawValues.gyroXUnfiltered != null) {
                    channelOffsets[index] = rawValues.gyroXUnfiltered.doubleValue();
                } else if (index == 1 && rawValues.gyroYUnfiltered != null) {
                    channelOffsets[index] = rawValues.gyroYUnfiltered.doubleValue();
                } else if (index == 2 && rawValues.gyroZUnfiltered != null) {
                    channelOffsets[index] = rawValues.gyroZUnfiltered.doubleValue();
                } else if (index == 3 && rawValues.accelXUnfiltered != null) {
                    channelOffsets[index] = rawValues.accelXUnfiltered.doubleValue();
                } else if (index == 4 && rawValues.accelYUnfiltered != null) {
                    channelOffsets[index] = rawValues.accelYUnfiltered.doubleValue();
                } else if (index == 5 && rawValues.accelZUnfiltered != null) {
                    channelOffsets[index] = rawValues.accelZUnfiltered.doubleValue();
                }
            }
            rawOutputPending = false;
        }

        // Enabled gyro fields and received accelerometer fields are replaced by their averages.
        if (rawValues.accelX != null) {
            rawValues.accelX = channelAverages[3];
        }
        if (rawValues.accelY != null) {
            rawValues.accelY = channelAverages[4];
        }
        if (rawValues.accelZ != null) {
            rawValues.accelZ = channelAverages[5];
        }

        if (device.isGyroAxisEnabled(0)) {
            rawValues.gyroX = channelAverages[0];
            if (stdevEnabled) {
                rawValues.gyroXOffset = channelValues[0];
            }
        }

        if (device.isGyroAxisEnabled(1)) {
            rawValues.gyroY = channelAverages[1];
            if (stdevEnabled) {
                rawValues.gyroYOffset = channelValues[1];
            }
        }

        if (device.isGyroAxisEnabled(2)) {
            rawValues.gyroZ = channelAverages[2];
            if (stdevEnabled) {
                rawValues.gyroZOffset = channelValues[2];
            }
        }

        // Advance the circular buffer indices
        this.startIndex++;
        if (this.startIndex >= channelCount) {
            this.startIndex = 0;
        }

        endIndex++;
        if (endIndex >= outputIndex) {
            endIndex = 0;
        }

        writeIndex++;
        if (writeIndex >= windowSize) {
            writeIndex = 0;
        }

        sampleIndex++;
        if (sampleIndex >= dataRate) {
            sampleIndex = 0;
        }

        return rawValues;
    }

    /**
     * Read one register.
     * 
     * @param requestId
     *            unused
     * @param strVal3
     *            register address to read
     * @return register value as a hex string
     */
    @Override
    public final String readRegister(String requestId, String strVal3) {
        String nrst = "";
        String response = demoBoard.sendMacro("readReg", strVal3, nrst);
        // Returns characters 15 to 18 of the reply. A null or shorter reply throws.
        String value = response.substring(15, 19);
        return value;
    }

    /**
     * Operation modes are not supported by this demo system.
     * 
     * @return never returns normally
     */
    @Override
    public final String[] getOperationModes() {
        // This method always throws, so callers must not request operation modes from this demo.
        throw new IllegalArgumentException("Not supported for this demo system");
    }

    /**
     * Read status registers.
     * 
     * @param singleRegister
     *            if true read 6 registers, otherwise read 9 registers
     * @return sensor status as a string
     */
    @Override
    public final String readStatusRegisters(boolean singleRegister) {
        String nrst = null;
        if (!multiChannel) {
            nrst = "CS";
        }
        String response = demoBoard.deleteMacros();
        logErrorResult(response, "readStatusRegisters(): Failed to delete macros");
        StringBuilder builder = new StringBuilder();
        // Replies are appended trimmed with no separator. The buffer is cleared before the first
        // read and after the last.
        String macroID = Integer.toHexString(0x0E);
        response = demoBoard.sendMacro("readStatSum", macroID, nrst);
        logErrorResult(response, "readStatusRegisters(): Failed to create macro");
        logger.info("Status summary: " + response);
        builder.append(response.trim());

        macroID = Integer.toHexString(0x10);
        response = demoBoard.sendMacro("readRateStat1", macroID, nrst);
        logErrorResult(response, "readStatusRegisters(): Failed to create macro");
        logger.info("RATE status 1: " + response);
        builder.append(response.trim());

        macroID = Integer.toHexString(0x11);
        response = demoBoard.sendMacro("readRateStat2", macroID, nrst);
        logErrorResult(response, "readStatusRegisters(): Failed to create macro");
        logger.info("RATE status 2: " + response);
        builder.append(response.trim());

        macroID = Integer.toHexString(0x12);
        response = demoBoard.sendMacro("readAccStat1", macroID, nrst);
        logErrorResult(response, "readStatusRegisters(): Failed to create macro");
        logger.info("ACC status 1: " + response);
        builder.append(response.trim());

        macroID = Integer.toHexString(0x14);
        response = demoBoard.sendMacro("readCommonStat1", macroID, nrst);
        logErrorResult(response, "readStatusRegisters(): Failed to create macro");
        logger.info("Common status 1: " + response);
        builder.append(response.trim());

        macroID = Integer.toHexString(0x15);
        response = demoBoard.sendMacro("readCommonStat2", macroID, nrst);
        logErrorResult(response, "readStatusRegisters(): Failed to create macro");
        logger.info("Common status 2: " + response);
        builder.append(response.trim());

        // The extra three reads (temperature, C_ID and IC ID) happen only when singleRegister is
        // false.
        if (!singleRegister) {
            macroID = Integer.toHexString(0x07);
            response = demoBoard.sendMacro("readTemp", macroID, nrst);
            logErrorResult(response, "readStatusRegisters(): Failed to create macro");
            logger.info("Temperature: " + response);
            builder.append(response.trim());

            macroID = Integer.toHexString(0x1B);
            response = demoBoard.sendMacro("readComboId", macroID, nrst);
            logErrorResult(response, "readStatusRegisters(): Failed to create macro");
            logger.info("C_ID: " + response);
            builder.append(response.trim());

            macroID = Integer.toHexString(0x1C);
            response = demoBoard.sendMacro("readICId", macroID, nrst);
            logErrorResult(response, "readStatusRegisters(): Failed to create macro");
            logger.info("IC ID: " + response);
            builder.append(response.trim());
        }

        response = demoBoard.deleteMacros();
        logErrorResult(response, "readStatusRegisters(): Failed to delete macros");
        return builder.toString();
    }

    /**
     * Read the sensor serial number.
     * 
     * @return sensor serial number
     */
    private String readSerialNumber() {
        String nrst = null;
        if (!multiChannel) {
            nrst = "CS";
        }
        String response = demoBoard.deleteMacros();
        logErrorResult(response, "readSerialNumber(): Failed to delete macros");
        String value0;
        String value1;
        String hexValue;

        String macroID;
        macroID = Integer.toHexString(0x1D);
        response = demoBoard.sendMacro("read_T_ID0", macroID, nrst);
        logErrorResult(response, "readSerialNumber(): Failed to create macro");
        logger.info("T_ID0: " + response);
        // The value is the second comma-separated field of the reply. A reply without a comma
        // throws here.
        hexValue = response.split(",")[1];
        value0 = hexValue;

        response = demoBoard.deleteMacros();
        logErrorResult(response, "readSerialNumber(): Failed to delete macros");

        macroID = Integer.toHexString(0x1E);
        response = demoBoard.sendMacro("read_T_ID1", macroID, nrst);
        logErrorResult(response, "readSerialNumber(): Failed to create macro");
        logger.info("T_ID1: " + response);
        hexValue = response.split(",")[1];
        value1 = hexValue;

        response = demoBoard.deleteMacros();
        logErrorResult(response, "readSerialNumber(): Failed to delete macros");
        String serialNumber;
        // Both fields need at least ten characters. Characters 4 to 7 of each are joined with
        // T_ID1 first as the high half.
        if (value1.length() >= 10 && value0.length() >= 10) {
            value0 = value0.substring(4, 8);
            value1 = value1.substring(4, 8);
            serialNumber = value1 + value0;
            try {
                // Example: "00BC" + "614E" is 0x00BC614E = 12345678, padded to "0012345678". Eight
                // hex digits never exceed ten decimal digits. Results shorter than eight digits
                // are not padded. On a parse error the joined hex text is kept.
                long value = Long.parseLong(serialNumber, 16);
                serialNumber = String.valueOf(value);
                if (serialNumber.length() == 8) {
                    serialNumber = "00" + serialNumber;
                } else if (serialNumber.length() == 9) {
                    serialNumber = "0" + serialNumber;
                }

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
     * Performs actions required when a board is selected.
     * 
     * @param board
     *            the selected evaluation board
     */
    @Override
    public final void onBoardSelected(EvaluationBoard board) {
        // Empty implementation
    }

    /**
     * Command for selecting register bank.
     * 
     * @param nBank
     *            register map bank
     * @return the response string from the evaluation board
     */
    private String selectBank(int nBank) {
        String response = demoBoard.deleteMacros();
        logErrorResult(response, "selectBank(): Failed to delete macros");

        // Bank number is written to register 0x1F as a decimal string. For example, bank 0x02 is
        // sent as "2".
        response = demoBoard.createMacro("bank_sel", device.buildWriteRegisterMacros(Integer.toHexString(0x1F), String.valueOf(nBank), ""));
        logErrorResult(response, "selectBank(): Failed to create macros");
        response = demoBoard.executeMacros();
        logErrorResult(response, "selectBank(): Failed to execute macros");
        return response;
    }

    /**
     * Select the output filter.
     * 
     * @param fCutoff
     *            selected filter cutoff (10 Hz or 60 Hz). If not 10 Hz, then 60 Hz is selected.
     * @return true if the evaluation board accepted the command
     */
    private boolean setFilter(int fCutoff) {
        // Register value 7 unless 10 Hz is requested
        String strVal2 = Integer.toHexString(0x07);
        // Only exactly 10 writes register value 0x00. Any other cutoff writes 0x07.
        if (fCutoff == 10) {
            strVal2 = Integer.toHexString(0x00);
        }
        String response = demoBoard.sendMacroWithArgs("setFilter", "16", strVal2, "");
        // The board signals acceptance with a null reply.
        return response == null;
    }

    /**
     * Sets the operation mode.
     * 
     * @param strMode
     *            operation mode to set
     */
    @Override
    public final void setOperationMode(String strMode) {
        logger.info("Setting operation mode: " + strMode);
        device.setLabel(strMode);
        // Marks the demo as started after the device mode is set.
        started = true;
    }

    /**
     * Transfer one SPI frame. If writing, return the written value and the raw response, followed by 2 additional zeros.
     * 
     * @param doWrite
     *            true if running a write, false if running a read
     * @param regAddress
     *            register address to read from, if reading
     * @param value
     *            raw data word to write, if writing
     * @return data register value
     */
    @Override
    public final long[] transferSpiFrame(boolean doWrite, String regAddress, String value) {
        String nrst = "CS1";
        long[] data = new long[4];
        String response;
        String[] segments;
        if (doWrite) {

            // Make sure the value is formatted properly
            if (!value.startsWith("0x")) {
                value = "0x" + value;
            }

            response = demoBoard.createAndRunMacro("raw_write",
                    new Command[] { new ScriptCommand(0x20, value, 0, "0xFFFFFFFF", nrst), new ProtocolCommand("HEX", 0, 32) });
            // When the reply is null, all four entries stay zero.
            if (response != null) {
                segments = response.split(",");
                // Return the written value and the raw response, followed by dummy 0s
                data[0] = Long.valueOf(value.substring(2), 16);
                // data[1] is the first reply field without its first two characters.
                data[1] = Long.valueOf(segments[0].substring(2), 16);
                data[2] = 0x0L;
                data[3] = 0x0L;
            }
        } else {
            // Read the register
            response = demoBoard.sendMacro("readReg", regAddress, nrst);

            if (response != null) {
                segments = response.split(",");
                // Return only the raw data values
                data[0] = Long.valueOf(device.registerValue.substring(2, 10), 16);

                data[1] = Long.valueOf(segments[0].substring(2, 10), 16);
                data[2] = Long.valueOf(device.registerValue.substring(2, 10), 16);
                data[3] = Long.valueOf(segments[1].substring(2, 10), 16);
            }
        }
        return data;
    }

    /**
     * Writes a register.
     * 
     * @param id
     *            unused
     * @param reg1
     *            address to write
     * @param value
     *            data value to write
     * @return the response string from the evaluation board
     */
    @Override
    public final String writeRegister(String id, String reg1, String value) {
        String response = demoBoard.sendMacroWithArgs("writeReg", reg1, value, "");
        return response;
    }
}
