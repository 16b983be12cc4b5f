/*
 * Drives a board that carries two sensor ASICs on chip selects "cs2" (labelled UNO) and "cs1"
 * (labelled DUE). initialize must run after a device is set and before processMeasurement, because
 * it fills both calibration matrices. It powers the board, reads IDs and serials, and decodes nine
 * bank-5 registers on cs1 into those matrices. It then writes mode registers and filter settings
 * from demo properties. processMeasurement corrects accelerometer and gyroscope triplets with the
 * matrices before base processing, and formatHeaderLine writes the header using the same filter
 * options that getItems lists.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class FilterSettings extends AbstractMultiAsicDemoSystem implements ListSource 
{
    /**
     * Set by setSensorDevice or attachSensorDevice; initialize and formatHeaderLine dereference it
     * without a null check.
     */
    private DualSensorFormat device;

    /**
     * Built in initialize and applied to gyroscope triplets in processMeasurement; until
     * initialize runs it is null, so a full gyroscope triplet would throw NullPointerException.
     */
    private CalibrationMatrix calibrationA;
    /**
     * Built in initialize and applied to accelerometer triplets; the same null rule holds as for
     * calibrationA.
     */
    private CalibrationMatrix calibrationB;
    
    public FilterSettings(final DemoCallbacks connectionSettings, final boolean useSpiDevice) throws IOException
    {
        super(connectionSettings, useSpiDevice);
    }

    @Override
    public final void setSensorDevice(final ProbeBase device) 
    {
        // The cast throws ClassCastException if the probe is not a DualSensorFormat.
        this.device = (DualSensorFormat)device;
    }

    @Override
    public final void attachSensorDevice(final ProbeBase device) 
    {
        this.device = (DualSensorFormat)device;
        // The board gets the sensor before it is initialized with "250K", so initialization sees
        // the new device.
        demoBoard.setSensor(this.device);
        demoBoard.initialize("250K", false, true);
    }

    @Override
    public final void initialize()
    {
        // Set the output file name.
        device.loadConfig(demoPath);

        // Outputs are cleared and the default voltage set to 3300, with 50 ms pauses between board
        // commands.
        demoBoard.clearOutputs();
        sleepMs(50);
        
        demoBoard.setDefaultVoltage(1, 3300);
        sleepMs(50);
        
        // Enable sensor modules.
        openLocks(1, "cs2");
        // Module 1 pairs with "cs2" and module 2 with "cs1", the same pairing used for the ASIC
        // IDs below.
        openLocks(2, "cs1");

        // Read ASIC identifiers.
        String asicId1 = readAsicId(1, "cs2");
        String asicId2 = readAsicId(2, "cs1");
        // The DUE ID, read on cs1, is listed first, for example "DUE: <id2>\nUNO: <id1>".
        defaultText = new StringBuilder().append("DUE: ").append(asicId2).append("\nUNO: ").append(asicId1).toString();

        // Read serial numbers.
        String serialText = readSerialNumber("cs2");
        logger.info(new StringBuilder().append("UNO serial number: ").append(serialText).toString());
        String dueSerialText = readSerialNumber("cs1");
        logger.info(new StringBuilder().append("DUE serial number: ").append(dueSerialText).toString());

        // Set the UNO serial number in the sensor device.
        device.setSerial(serialText);
	
        // Read calibration matrix registers.
        selectBank(5, "cs1");
            
        // Bank 5 must be selected on cs1 before these reads. The nine addresses (11, 19 to 24, 27,
        // 28) each return a 16-bit value that holds two calibration terms.
        int matrixValue1 = readRegister5(11, "cs1");
        int matrixValue2 = readRegister5(19, "cs1");
        int matrixValue3 = readRegister5(20, "cs1");
        int matrixValue4 = readRegister5(21, "cs1");
        int matrixValue5 = readRegister5(22, "cs1");
        int matrixValue6 = readRegister5(23, "cs1");
        int matrixValue7 = readRegister5(24, "cs1");
        int matrixValue8 = readRegister5(27, "cs1");
        int matrixValue9 = readRegister5(28, "cs1");
            
        // Each term is a signed byte scaled by 1/4096: the low byte comes from (byte)value and the
        // high byte from (byte)(value >> 8). Diagonal terms add 1.0. For example, 0x10FE gives low
        // byte 0xFE = -2, so factor1 = 1 - 2/4096 ≈ 0.99951, and high byte 0x10 = 16, so factor2 =
        // 16/4096 = 0.00390625.
        double factor1 = (1.0 + (byte) matrixValue1 / 4096.0);
        double factor2 = ((byte) ( matrixValue1 >> 8)) / 4096.0;
        double factor3 = (byte) matrixValue2 / 4096.0;
        double factor4 = ((byte) ( matrixValue2 >> 8)) / 4096.0;
        double factor5 = (1.0 + ((byte) matrixValue3) / 4096.0);
        double factor6 = ((byte) (matrixValue3 >> 8)) / 4096.0;
        double factor7 = (byte) matrixValue4 / 4096.0;
        double factor8 = ((byte) (matrixValue4 >> 8)) / 4096.0;
        double factor9 = (1.0 + ((byte) matrixValue5 / 4096.0));

        // The second matrix starts at the high byte of register 22. Its 1.0 offsets fall on
        // factor10, factor14 and factor18, the first, fifth and ninth constructor arguments, just
        // as factor1, factor5 and factor9 are for the first matrix.
        double factor10 = 1.0 + (byte) (matrixValue5 >> 8) / 4096.0;
        double factor11 = (byte) matrixValue6 / 4096.0;
        double factor12 = (byte) (matrixValue6 >> 8) / 4096.0;
        double factor13 = (byte) matrixValue7 / 4096.0;
        double factor14 = 1.0 + (byte) (matrixValue7 >> 8) / 4096.0;
        double factor15 = (byte) matrixValue8 / 4096.0;
        double factor16 = (byte) (matrixValue8 >> 8) / 4096.0;
        double factor17 = (byte) matrixValue9 / 4096.0;
        double factor18 = 1.0 + (byte) (matrixValue9 >> 8) / 4096.0;
        
            
        // calibrationA corrects gyroscope values and calibrationB corrects accelerometer values in
        // processMeasurement.
        calibrationA = new CalibrationMatrix( factor1, factor2, factor3,
                factor4, factor5, factor6,
                factor7, factor8, factor9);
            
        calibrationB = new CalibrationMatrix( factor10, factor11, factor12,
                factor13, factor14, factor15,
                factor16, factor17, factor18);
            
        // The matrices go to standard output, not to the logger.
        System.out.println(calibrationA);
        System.out.println(calibrationB);
        
        // The board is power-cycled again through clearOutputs and the 3300 default voltage before
        // the mode registers are written.
        demoBoard.clearOutputs();
        sleepMs(50);
        demoBoard.setDefaultVoltage(1, 3300);
        sleepMs(50);
        
        
        // set DUE
        setModeRegister("cs1", "", 2);
        
        // set UNO
        setModeRegister("cs2", "", 1);
        
        // A 70 ms pause follows the mode writes on both chip selects, before any filter is set.
        sleepMs(70);
        
        // set UNO filter cutoffs
        String filter1XKey = "demo.gyro2.x.filter";
        String filter10Key = "demo.gyro.x.filter"; 
        
        // Only the X filter keys go to the UNO on cs2; the Y and Z keys go to the DUE below.
        setFilters("cs2", "", filter10Key, filter1XKey);
        
        // The DUE gets a hard reset and a 25 ms pause, and its mode register is written again
        // before its filter configuration.
        hardReset("cs1");
        sleepMs(25);
        
        setModeRegister("cs1", "", 2);
        
        sleepMs(1);
        
        // set DUE filter cutoffs
        String filter2YKey = "demo.gyro2.y.filter"; 
        String filter2ZKey = "demo.gyro2.z.filter"; 
        String filter1YKey = "demo.gyro.y.filter"; 
        String filter1ZKey = "demo.gyro.z.filter"; 
        
        // Arguments run Z then Y, each with the demo.gyro key before the demo.gyro2 key.
        setFilterConfig("cs1", "", filter1ZKey, filter1YKey, filter2ZKey, filter2YKey);
        
        // The wait is 25 * 21 = 525 ms.
        sleepMs(25 * 21);
        
        // Boolean.valueOf returns true only for "true" in any letter case, so a missing or other
        // value skips the EOI step on both chip selects.
        if (Boolean.valueOf(demoProperties.getProperty("demo.set.eoi"))) 
        {
            setEoi("cs2");
            setEoi("cs1");
        }
    }

    @Override
    protected final String formatHeaderLine(final boolean spiMode, final String label) 
    {
        // Every header line ends with the platform line separator and starts with "% ".
        String nl = System.getProperty("line.separator");
        
        StringBuilder devBuilder = new StringBuilder();
        writeFileHeader(devBuilder);
        
        devBuilder.append(new StringBuilder().append("% ").append(nl).toString());
        writeUnitInfo(spiMode, devBuilder);
        
        devBuilder.append(new StringBuilder().append("% ").append(nl).toString());
        writeAcquisitionInfo(devBuilder, label);
	
        // Write filter settings.
        for (Object item : getItems()) 
        {
            // Each filter option's property must hold a decimal integer; otherwise
            // Integer.parseInt throws NumberFormatException. getOptionName turns that stored value
            // into the text written to the header.
            FilterOption filterOption = (FilterOption) item;
            String value = getDemoProperty(filterOption.key);
            int bitValue = Integer.parseInt(value);
            devBuilder.append(new StringBuilder().append("% ").append(filterOption.label).append(": ").append(filterOption.getOptionName(bitValue)).append(nl).toString());
        }
	
        devBuilder.append(new StringBuilder().append("% ").append(nl).toString());
        // SPI mode notes raw hex streaming. Otherwise the header gives the accelerometer average
        // count from channelCount and the gyroscope count from outputIndex.
        if (spiMode) 
        {
            devBuilder.append(new StringBuilder().append("% Streaming raw data (HEX) received from the SPI bus.").append(nl).toString());
            devBuilder.append(new StringBuilder().append("% Acceleration and temperature data values are in 2's complement format.").append(nl).toString());
        } 
        else 
        {
            devBuilder.append(new StringBuilder().append("% Accelerometer average sample count: ").append(channelCount).append(nl).toString());
            devBuilder.append(new StringBuilder().append("% Gyroscope average sample count: ").append(outputIndex).append(nl).toString());
          
            if (rawOutput) 
            {
                devBuilder.append(new StringBuilder().append("% NOTE: Offset nulled values!").append(nl).toString());
            }
        }
	
        devBuilder.append(new StringBuilder().append("% ----------------------------------------------").append(nl).toString());
        // The device's own header, which depends on the SPI flag and accResultant, comes last
        // after the separator.
        devBuilder.append(device.formatHeader(spiMode, accResultant));
	
        return devBuilder.toString();
    }

    @Override
    public final SensorReading processMeasurement(SensorReading m) 
    {
        // Apply the calibration matrices when all values are present.
        if (m.accelX != null && m.accelY != null && m.accelZ != null) 
        {
            // A triplet is corrected only when all three axes are non-null; a partial triplet
            // passes through unchanged. Accelerometer values use calibrationB.
            double[] acc = calibrationB.apply(m.accelX, m.accelY, m.accelZ); 

            // assign new calibrated values to the readings
            m.accelX  = acc[0];
            m.accelY = acc[1];
            m.accelZ = acc[2];
        }

        // must have valid values
        if (m.gyroX != null && m.gyroY != null && m.gyroZ != null) 
        {
            // Gyroscope values use calibrationA, under the same all-three-present rule.
            double[] gyro = calibrationA.apply(m.gyroX, m.gyroY, m.gyroZ);

            // assign new calibrated values to the readings
            m.gyroX  = gyro[0];
            m.gyroY = gyro[1];
            m.gyroZ = gyro[2];
        }
        
        // Base processing receives the already corrected values.
        m = super.processMeasurement(m);
        
        return m;
    }
    
    private int readRegister5(final int address, final String cs)
    {
        // The command name carries the address in lower-case hex, for example address 27 becomes
        // "ReadRegister_1b".
        String string2 = demoBoard.sendHexCommand(new StringBuilder().append("ReadRegister_").append(Integer.toHexString(address)).toString(), address, cs);
        // The register value is the hex field at characters 15..18 of the reply.
        int value = Integer.parseInt(string2.substring(15, 19), 16);
        // The four hex digits give 0..65535. A reply shorter than 19 characters makes substring
        // throw StringIndexOutOfBoundsException.
        return value;
    }

    /**
     * Reads the status registers.
     */
    @Override
    public final String readStatusRegisters(final boolean summary) 
    {
        String data = "";
        int i = 0;
        for (;;)
        {
            if (i >= 2) 
            {
                String status = demoBoard.deleteMacros();
                logErrorResult(status, "readStatusRegisters(): Failed to delete macros");
                return data;
            }
		
            // Pass i = 0 reads "CS1" and pass i = 1 reads "CS2", in upper case unlike the
            // chip-select names in initialize. Macros are deleted before each pass and once more
            // before returning.
            String cs = new StringBuilder().append("CS").append(String.valueOf(i + 1)).toString();
            String status = demoBoard.deleteMacros();
            logErrorResult(status, "readStatusRegisters(): Failed to delete macros");
		
            // default summary
            String register = Integer.toHexString(14);
            status = demoBoard.sendMacro("readStatSum", register, cs);
		
            logErrorResult(status, "readStatusRegisters(): Failed to create macro");
            logger.info(new StringBuilder().append("Status summary: ").append(status).toString());
            data = new StringBuilder().append(data).append(status.trim()).toString();
		
            register = Integer.toHexString(16);
            status = demoBoard.sendMacro("readRateStat1", register, cs);
		
            logErrorResult(status, "readStatusRegisters(): Failed to create macro");
            logger.info(new StringBuilder().append("RATE status 1: ").append(status).toString());
            data = new StringBuilder().append(data).append(status.trim()).toString();
		
            register = Integer.toHexString(17);
            status = demoBoard.sendMacro("readRateStat2", register, cs);
		
            logErrorResult(status, "readStatusRegisters(): Failed to create macro");
            logger.info(new StringBuilder().append("RATE status 2: ").append(status).toString());
            data = new StringBuilder().append(data).append(status.trim()).toString();
		
            register = Integer.toHexString(18);
            status = demoBoard.sendMacro("readAccStat1", register, cs);
		
            logErrorResult(status, "readStatusRegisters(): Failed to create macro");
            logger.info(new StringBuilder().append("ACC status 1: ").append(status).toString());
            data = new StringBuilder().append(data).append(status.trim()).toString();
		
            register = Integer.toHexString(20);
            status = demoBoard.sendMacro("readCommonStat1", register, cs);
		
            logErrorResult(status, "readStatusRegisters(): Failed to create macro");
            logger.info(new StringBuilder().append("Common status 1: ").append(status).toString());
            data = new StringBuilder().append(data).append(status.trim()).toString();
		
            register = Integer.toHexString(21);
            status = demoBoard.sendMacro("readCommonStat2", register, cs);
		
            logErrorResult(status, "readStatusRegisters(): Failed to create macro");
            logger.info(new StringBuilder().append("Common status 2: ").append(status).toString());
            data = new StringBuilder().append(data).append(status.trim()).toString();
		
            // Temperature (0x07) and the two ID registers (0x1b, 0x1c) are read only when summary
            // is false.
            if (!summary) 
            {
                register = Integer.toHexString(7);
                status = demoBoard.sendMacro("readTemp", register, cs);
			 
                logErrorResult(status, "readStatusRegisters(): Failed to create macro");
                logger.info(new StringBuilder().append("Temperature: ").append(status).toString());
                data = new StringBuilder().append(data).append(status.trim()).toString();
			
                register = Integer.toHexString(27);
                status = demoBoard.sendMacro("readComboId", register, cs);
			
                logErrorResult(status, "readStatusRegisters(): Failed to create macro");
                logger.info(new StringBuilder().append("C_ID: ").append(status).toString());
                data = new StringBuilder().append(data).append(status.trim()).toString();
			
                register = Integer.toHexString(28);
                status = demoBoard.sendMacro("readICId", register, cs);
			
                logErrorResult(status, "readStatusRegisters(): Failed to create macro");
                logger.info(new StringBuilder().append("IC ID: ").append(status).toString());
                data = new StringBuilder().append(data).append(status.trim()).toString();
            }
		
            ++i;
        }

    }
    
    @Override
    public final List getItems() 
    {
        List options;
        (options = new ArrayList()).add(new FilterOption("Gyroscope output filter (X)", "demo.gyro.x.filter", new String[] { "13 Hz", "20 Hz", "46 Hz", "300 Hz"}, new int[] { 0, 1, 2, 4 }));
        // A new list is built on each call. All four options share the same labels, which map to
        // the values 0, 1, 2 and 4, with no 3.
        options.add(new FilterOption("Gyroscope output filter (Y)", "demo.gyro.y.filter", new String[] { "13 Hz", "20 Hz", "46 Hz", "300 Hz"}, new int[] { 0, 1, 2, 4 }));
        options.add(new FilterOption("Gyroscope output filter (Z)", "demo.gyro.z.filter", new String[] { "13 Hz", "20 Hz", "46 Hz", "300 Hz"}, new int[] { 0, 1, 2, 4 }));
        options.add(new FilterOption("Accelerometer output filter", "demo.acc.filter", new String[] { "13 Hz", "20 Hz", "46 Hz", "300 Hz"}, new int[] { 0, 1, 2, 4 }));
        
        return options;
    }
}
