package unnamed;

import java.io.IOException;

/**
 * Demo system (abstract baseclass).
 */
public abstract class AbstractDemoSystem extends DemoBaseSystem {

    
    /**
     * Creates an instance of AbstractDemoSystem. Should be created by sub classes only.
     * @param callbacks Callback interface of demo system client.
     * @param errorLog passed on to the base class
     * @throws IOException from the base class constructor
     */
    public AbstractDemoSystem(DemoCallbacks callbacks, boolean errorLog) throws IOException {
        super(callbacks, errorLog);
    }

    /**
     * Returns the serial number as a string, built from the three T_ID registers.
     *
     * @return the serial number, or an error text if the IDs could not be read
     * @param cs Chip select selector
     */
    public final String readSerialNumber(String cs) {
        
        // Returned unchanged when any of the three IDs is shorter than ten characters.
        String serialNumber = "Failed to read serial number";
        
        // Each response is split on commas and field 1 is kept, so a response without a comma
        // throws ArrayIndexOutOfBoundsException at the split.
        String result0 = demoBoard.sendHexCommand("read_T_ID1", 0x3D, cs);
        logErrorResult(result0, "readSerialNumber(): Failed to create macro");
        logger.info("T_ID0: " + result0);
        
        String serialNumber0 = result0.split(",")[1];
         
        String result1 = demoBoard.sendHexCommand("read_T_ID2", 0x3E, cs);
        logErrorResult(result1, "readSerialNumber(): Failed to create macro");
        logger.info("T_ID1: " + result1);
        
        String serialNumber1 = result1.split(",")[1];
         
        String result2 = demoBoard.sendHexCommand("read_T_ID3", 0x3F, cs);
        logErrorResult(result2, "readSerialNumber(): Failed to create macro");
        logger.info("T_ID3: " + result2);
        
        String serialNumber2 = result2.split(",")[1];
        
        // Check that all IDs were read OK
        if (serialNumber0.length() >= 10 && 
                serialNumber2.length() >= 10 && 
                serialNumber1.length() >= 10) {
            
            // From here a parse failure leaves this empty, so the caller gets "" rather than the
            // error text.
            serialNumber = "";
            try {
                // Characters 8 to 11 of each ID are read as four hex digits, so each value is 0 to
                // 65535.
                int tid0 = Integer.parseInt(serialNumber0.substring(8, 12), 16);
                // Only the low hex digit of this ID goes into the result.
                int gray1 = tid0 & 0xF;
                // tid1 comes from the third read and tid2 from the second.
                int tid1 = Integer.parseInt(serialNumber2.substring(8, 12), 16);
                int tid2 = Integer.parseInt(serialNumber1.substring(8, 12), 16);
                // Example: tid2 165, gray1 0x5 and tid1 0x12AB give "00165" + "5" + "12AB",
                // followed by the demo.ser.id property. A missing property is formatted as "null".
                // Because tid2 is at most 65535, %05d always yields exactly five digits.
                serialNumber = (String.format("%05d%01X%04X%s", tid2, gray1, tid1, demoProperties.getProperty("demo.ser.id")));
            } catch (NumberFormatException nfe) {
                // report that getting the serial number failed 
                logger.severe(nfe.getMessage());
            }
            
            // %X already gives uppercase hex, so this only changes the property suffix.
            return serialNumber.toUpperCase();
        } else {
            logger.severe(serialNumber);
        }
        
        return serialNumber;
    }

    /**
     * Reads the product ID register and cross-references that with the known sensor models
     * @param product_id not used
     * @return the sensor type
     */
    public final String readSensorType(boolean product_id) {

        writeBoardOutputs();
        
            // The register number is written in decimal and converted below, so 60 is sent as
            // "3c".
            String register = "60"; // register for product ID
            String cs="cs1"; //selecting chip 1
            String productID = readRegisterValue(Integer.toHexString(Integer.parseInt(register)), cs);
            int pid;
            try {
                // switch base & cut prefix
                String id = productID;
                // The value is accepted with or without a leading "0x".
                if (productID.startsWith("0x")) {
                    id = productID.substring(2);
                }
                pid = Integer.parseInt(id, 16);
            } catch (NumberFormatException nfe) {
                logger.severe(nfe.getMessage());
                // A value that cannot be parsed still goes to the lookup, with this fixed code,
                // instead of throwing.
                pid = -1414812757; // 0xABABABAB
            }
            String sensorType = sensor.findProductCode(pid, null, demoPath); // find sensor
            
        logger.info("Autodetected sensor type: " + sensorType + " (" + productID + ")");

        clearBoardOutputs();
        
        return sensorType;
    }

    /**
     * Reads the ID register (the one readSensorType reads as product ID) and logs it.
     *
     * @param cs Chip select selector
     * @return the bits above the low five in min and the low five bits (revision) in max; both -1
     *         if the value could not be read
     */
    public final IntRange readIcId(String cs) {
        IntRange result = new IntRange();
        result.min = -1;
        result.max = -1;
        String icId = readRegisterValue(Integer.toHexString(0x3C), cs);
        logger.info("IC ID: " + icId);
        try {
            int value = Integer.parseInt(icId, 16);
            result.min = value >> 5;
            result.max = value & 0x1F;
        } catch (NumberFormatException nfe) {
            logger.severe(nfe.getMessage());
        }
        return result;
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
     * {@inheritDoc}
     */
    @Override
    public final void onBoardSelected(EvaluationBoard newBoard) {
        // do nothing
    }
    
    /**
     * Not supported; always throws.
     * @param command not used
     * @param response not used
     * @return never returns
     */
    @Override
    public final String readRegister(String command, String response) {
        throw new UnsupportedOperationException("readRegister(String, String) not supported. RiverDemoSystem must use readRegister(Memory, String).");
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
        throw new UnsupportedOperationException("writeRegister(String, String, String) not supported. UnoDueDemoSystem must use writeRegister(Memory, String, String).");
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
     * Not supported; always throws.
     */
    @Override
    public final String[] getOperationModes() {
        throw new UnsupportedOperationException("readRegister(String[], String[]) not supported. RiverDemoSystem must use readRegisters(Memory[], String[]).");
    }

    /**
     * Process sensor data; perform moving average calculation
     * @param m measurement
     * @return results object
     */
    @Override
    public final SensorReading processMeasurement(SensorReading m) {
        // This local cast shadows the field. A sensor that is not an AbstractSensorOutput throws
        // ClassCastException here.
        AbstractSensorOutput sensor = (AbstractSensorOutput) this.sensor; // cast to AbstractSensorOutput
        return averageImuChannels(m, sensor);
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
        throw new UnsupportedOperationException("spiFrameTransfer(boolean, String, String, String) not supported. RiverDemoSystem must use spiFrameTransfer(boolean, Memory, String, String).");
    }

    /**
     * Reads a register using the chip select of the given option.
     */
    public final String readRegister(Option cs, String command) {
        return readRegisterValue(command, cs.value);
    }

    private String readRegisterValue(String args, String cs) {
        // the register value is taken from a fixed position of the macro response
        String response = demoBoard.sendMacro("readReg", args, cs);
        // The value is the five characters at positions 22 to 26. A response shorter than 27
        // characters throws StringIndexOutOfBoundsException.
        return response.substring(22, 27);
    }

    /**
     * Writes a register using the chip select of the given option.
     */
    public final String writeRegister(Option cs, String command, String response) {
        String chipselect = cs.value;
        
        // Read from dummy register, then write command value to destination register
        demoBoard.sendMacro("dummyRead", command, chipselect);
        // The reply to the dummy read is discarded; only the writeReg reply is returned.
        return demoBoard.sendMacroWithArgs("writeReg", command, response, chipselect);
    }

    /**
     * Replaces the three bit field at the given shift with the given value.
     * The width argument is not used; the field is always three bits wide.
     */
    private static int setBitField(int value, int field, int shift, int width) {
        // Clears bits shift to shift+2 and ORs in the field. The field is not masked, so it must
        // be 0 to 7 or it sets bits outside its slot. Example: value 0, field 5, shift 6 gives
        // 0x140.
        return (value & ~(7 << shift)) | (field << shift);
    }

    /**
     * Writes filter and range settings from the demo properties to the sensor.
     *
     * @param cs Chip select selector
     */
    public final void applyFilterSettings(String cs) {
        
        // Empty, so keys are read without a suffix, for example "demo.acc.range".
        String deviceType = "";
        
        // Read data ranges
        int acc1pm = Integer.parseInt(demoProperties.getProperty("demo.acc.range" + deviceType, "0"));
        // Missing keys default to 0. A non-numeric value throws NumberFormatException before
        // anything is sent.
        int gyro1pm = Integer.parseInt(demoProperties.getProperty("demo.gyro.range" + deviceType, "0"));

        // Store range selection in the sensor
        AbstractSensorOutput sensor = (AbstractSensorOutput) this.sensor;
        // Only "cs1" is accepted. Any other value throws before the range indices are stored or
        // any command is sent.
        if ("cs1".equals(cs)) {
            sensor.rangeIndices.accIndex = acc1pm;
            sensor.rangeIndices.gyroIndex = gyro1pm;
        } else {
            throw new IllegalArgumentException("Unsupported cs: " + cs);
        }
        
        // Read filter values for Gyro and Acc from properties file 
        int accRatio = Integer.parseInt(demoProperties.getProperty("demo.acc.decimation_ratio" + deviceType, "0"));
        int gyroRatio = Integer.parseInt(demoProperties.getProperty("demo.gyro.decimation_ratio" + deviceType, "0"));
        int accFilter = Integer.parseInt(demoProperties.getProperty("demo.acc.filter", "0"));
        int gyroFilter = Integer.parseInt(demoProperties.getProperty("demo.gyro.filter" + deviceType, "0"));

        // filter value 6 is written as 7; the same filter is set in all three fields
        int value1 = 0x7;
        int value2 = 0x7;

        // Example: filter 2 gives 2<<6 | 2<<3 | 2 = 0x92. Filter 6 becomes 7 in all three fields,
        // giving 0x1FF.
        int gyroFilterSetting = AbstractDemoSystem.setBitField(0, (gyroFilter == 6 ? value1 : gyroFilter), 6, 3);

        gyroFilterSetting = AbstractDemoSystem.setBitField(gyroFilterSetting, (gyroFilter == 6 ? value1 : gyroFilter), 3, 3);
        gyroFilterSetting = AbstractDemoSystem.setBitField(gyroFilterSetting, (gyroFilter == 6 ? value1 : gyroFilter), 0, 3);

        demoBoard.sendHexCommandWithWidth("setFilter", 0x25, gyroFilterSetting, cs); // 0x25 (37) = gyro filter setting

        int accFilterSetting = AbstractDemoSystem.setBitField(0, (accFilter == 6 ? value2 : accFilter), 6, 3);

        accFilterSetting = AbstractDemoSystem.setBitField(accFilterSetting, (accFilter == 6 ? value2 : accFilter), 3, 3);
        accFilterSetting = AbstractDemoSystem.setBitField(accFilterSetting, (accFilter == 6 ? value2 : accFilter), 0, 3);

        demoBoard.sendHexCommandWithWidth("setFilter", 0x26, accFilterSetting, cs); // 0x26 (38) = acc filter setting

        // Registers 0x26 and 0x27 receive the same value.
        accFilterSetting = AbstractDemoSystem.setBitField(0, (accFilter == 6 ? value2 : accFilter), 6, 3);

        accFilterSetting = AbstractDemoSystem.setBitField(accFilterSetting, (accFilter == 6 ? value2 : accFilter), 3, 3);
        accFilterSetting = AbstractDemoSystem.setBitField(accFilterSetting, (accFilter == 6 ? value2 : accFilter), 0, 3);

        demoBoard.sendHexCommandWithWidth("setFilter", 0x27, accFilterSetting, cs); // 0x27 (39) = acc filter setting

        // decimation ratio in the low fields, range index + 1 at shifts 12 and 9
        int gyroRangeSetting = AbstractDemoSystem.setBitField(0, gyroRatio, 6, 3);
        gyroRangeSetting = AbstractDemoSystem.setBitField(gyroRangeSetting, gyroRatio, 3, 3);
        gyroRangeSetting = AbstractDemoSystem.setBitField(gyroRangeSetting, gyroRatio, 0, 3);
        // Example: ratio 1 and gyro range index 0 give 0x49 | 1<<12 | 1<<9 = 0x1249.
        gyroRangeSetting = AbstractDemoSystem.setBitField(gyroRangeSetting, (gyro1pm + 1), 12, 3);
        gyroRangeSetting = AbstractDemoSystem.setBitField(gyroRangeSetting, (gyro1pm + 1), 9, 3);

        demoBoard.sendHexCommandWithWidth("setRange", 0x28, gyroRangeSetting, cs); // 0x28 (40) = gyro range

        // Unlike the gyro, the accelerometer range index is written without adding 1.
        int accRangeSetting = AbstractDemoSystem.setBitField(0, acc1pm, 12, 3);
        accRangeSetting = AbstractDemoSystem.setBitField(accRangeSetting, acc1pm, 9, 3);
        accRangeSetting = AbstractDemoSystem.setBitField(accRangeSetting, accRatio, 6, 3);
        accRangeSetting = AbstractDemoSystem.setBitField(accRangeSetting, accRatio, 3, 3);
        accRangeSetting = AbstractDemoSystem.setBitField(accRangeSetting, accRatio, 0, 3);

        demoBoard.sendHexCommandWithWidth("setRange", 0x29, accRangeSetting, cs); // 0x29 (41) = accelerometer range

        // Register 0x2A carries only the range index in bits 0 to 2; all other bits are zero.
        accRangeSetting = AbstractDemoSystem.setBitField(0, acc1pm, 0, 3);
        demoBoard.sendHexCommandWithWidth("setRange", 0x2A, accRangeSetting, cs); // 0x2A (42)
    }

    

    /**
     * Sends the setEoi command.
     *
     * @param cs Chip select selector
     */
    public final void setEoi(String cs) {
        demoBoard.sendHexCommandWithWidth("setEoi", 0x35, 3, cs);

    }
    
}
