/*
 * Drives an evaluation board that holds a gyroscope on chip select cs1 and an accelerometer on
 * cs2, sending named board macros to reset, identify, read, write and configure them. A device
 * must first be supplied by attachSensorDevice or setSensorDevice. setOperationMode and
 * formatHeaderLine also require that device to be a RegisterSensor. setOperationMode writes
 * settings taken from demo properties and records the indexes on the sensor; formatHeaderLine
 * later looks those indexes up in RegisterSensor tables. processMeasurement feeds channels into
 * the inherited averaging buffers, writes the averages back and advances the buffer indexes.
 */
package unnamed;

import java.io.IOException;

/**
 * Functionality used by evaluation boards with a gyroscope and an
 * accelerometer device.
 */
public final class SensorDemo extends DemoBaseSystem {
    /**
     * The sensor.
     */
    private AbstractImuSensor device;

    /**
     * Default constructor. 
     * 
     * @param callback    access to high level demo GUI functions
     * @param enableGui   true if a GUI will be used with this demo instance
     * 
     * @throws IOException  if the base demo cannot be set up
     */
    public SensorDemo (DemoCallbacks callback,  boolean enableGui) 
        throws IOException
    {        
        super (callback, enableGui);
    } // default constructor

    @Override
    public final void setSensorDevice (ProbeBase dev) {
        // Stores the device without touching the board. The cast throws ClassCastException for any
        // ProbeBase that is not an AbstractImuSensor.
        this.device = (AbstractImuSensor)dev;
    }
    
    @Override
    public final String[] getMeasurementModes() {
    	// These two strings are the profiles that setOperationMode recognises.
    	return new String[] {"Filtered data", "Unfiltered data" };
    }

    /**
     * Attaches the device being processed to the evaluation board and
     * initializes the board connection.
     */
    @Override
    public final void attachSensorDevice (ProbeBase dev) {
        this.device = (AbstractImuSensor)dev;
        // Gives the board the same device before the board connection is initialised.
        demoBoard.setSensor (this.device);
        demoBoard.initialize ("250K", false,  true);
    } // attachSensorDevice()


    /**
     * Resets the device and logs the accelerometer and gyroscope IDs.
     */
    @Override
    public final void initialize () {
        this.device.setModel (this.demoConfig.sensorType);

        demoBoard.resetDevice ();
        // Waits 50 ms after the reset before reading the IDs. The accelerometer ID is read on cs2
        // and the gyroscope ID on cs1.
        sleepMs (50);
        String res = demoBoard.sendMacro ("readAccID", "00", "cs2");
        logger.info ("Accelerometer ID: " + res);
        res = demoBoard.sendMacro ("readGyroID", "00", "cs1");
        logger.info ("Gyroscope ID: " + res);
        // The device configuration is loaded from demoPath last, after both ID reads.
        this.device.loadConfig(demoPath);
    }


    /**
     * Status reading is not supported by this demo system.
     * 
     * @param stopping true if the application is shutting down
     * @return Always null.
     */
    @Override
    public final String readStatusRegisters(boolean stopping) {
    	return null;
    }

    /**
     * @param sample parsed demo data to process
     * @return The modified data to save to instance variables
     */
    @Override
    public final SensorReading
            processMeasurement (SensorReading sample) {
        // Channels 0-2 are gyro X, Y and Z, and 3-5 are accel X, Y and Z; the same numbers index
        // channelOffsets, channelAverages and channelValues. A channel absent from this reading is
        // skipped entirely: nothing is pushed and its statistics are not updated.
        for (int i = 0; i < 6; i++) {
            double value;

            if ((5 == i) && sample.accelZ != null) {
                value = sample.accelZ;
            } else if ((4 == i) && sample.accelY != null) {
                value = sample.accelY;
            } else if ((3 == i) && sample.accelX != null) {
                value = sample.accelX;
            } else if ((2 == i) && sample.gyroZ != null) {
                value = sample.gyroZ;
            } else if ((1 == i) && sample.gyroY != null) {
                value = sample.gyroY;
            } else if ((0 == i) && sample.gyroX != null) {
                value = sample.gyroX;
            } else {
                continue; // Channel missing in this sample
            }

            // In offset-nulled mode, the stored offset for the channel is subtracted before the
            // value is pushed.
            if (rawOutput) {
                value -= channelOffsets[i];
            }

            double avgLength;
            int cyclic;
            // Gyro channels use endIndex as the cyclic position with outputIndex as the length.
            // Accelerometer channels use startIndex with channelCount.
            if (i < 3) {
                avgLength = outputIndex;
                cyclic = endIndex;
            } else {
                avgLength = channelCount;
                cyclic = startIndex;
            }
            pushSample(value, i, cyclic, avgLength);
            if (stdevEnabled)
                updateStdev (value, i, extraOutput);
        }

        // Temperatures use slot 9 for the accelerometer and slot 8 for the gyro, with sampleIndex
        // and dataRate. Each is replaced right away by the average read back from its slot.
        if (sample.accelTemperature != null) {
            pushSample (sample.accelTemperature, 9,
                sampleIndex, dataRate);
            sample.accelTemperature = channelAverages[9];
        }

        if (sample.gyroTemperature != null) {
            pushSample (sample.gyroTemperature, 8,
                sampleIndex, dataRate);
            sample.gyroTemperature = channelAverages[8];
        }

        // Captures this reading's unfiltered values as offsets, once. This reading was already
        // pushed with the old offsets; subtraction with the new ones starts from the next reading.
        // If an unfiltered value is absent, that channel keeps its old offset.
        if (rawOutputPending) {
            for (int i = 0; i < 6; i++) {
                if (i == 5 && sample.accelZUnfiltered != null) {
                    channelOffsets[i] = sample.accelZUnfiltered;
                } else if (i == 4 && sample.accelYUnfiltered != null) {
                    channelOffsets[i] = sample.accelYUnfiltered;
                } else if (i == 3 && sample.accelXUnfiltered != null) {
                    channelOffsets[i] = sample.accelXUnfiltered;
                } else if (i == 2 && sample.gyroZUnfiltered != null) {
                    channelOffsets[i] = sample.gyroZUnfiltered;
                } else if (i == 1 && sample.gyroYUnfiltered != null) {
                    channelOffsets[i] = sample.gyroYUnfiltered;
                } else if (i == 0 && sample.gyroXUnfiltered != null) {
                    channelOffsets[i] = sample.gyroXUnfiltered;
                }
            }
            rawOutputPending = false;
        }

        // Substitute in the average/filtered values
        if (device.hasCompensation()) {
        	// Accelerometer values are replaced by averages only when the device has compensation
        	// and the axis is enabled. Otherwise the reading keeps its incoming value.
        	if (device.isAccAxisEnabled (0)) {
                sample.accelX = channelAverages[3];
                if (stdevEnabled) sample.accelXOffset = channelValues[3];
        	}
        	if (device.isAccAxisEnabled (1)) {
                sample.accelY = channelAverages[4];
                if (stdevEnabled) sample.accelYOffset = channelValues[4];
        	}
        	if (device.isAccAxisEnabled (2)) {
                sample.accelZ = channelAverages[5];
                if (stdevEnabled) sample.accelZOffset = channelValues[5];
        	}
        }

        // Gyro values are replaced for every enabled axis, whether or not the device has
        // compensation. With stdevEnabled, the offset fields receive channelValues from the same
        // slot.
        if (device.isGyroAxisEnabled(0)) {
            sample.gyroX = channelAverages[0];
            if (stdevEnabled)
            	sample.gyroXOffset = channelValues[0];
        }
        if (device.isGyroAxisEnabled(1)) {
        	sample.gyroY = channelAverages[1];
            if (stdevEnabled)
            	sample.gyroYOffset = channelValues[1];
        }
        if (device.isGyroAxisEnabled(2)) {
        	sample.gyroZ = channelAverages[2];
            if (stdevEnabled)
            	sample.gyroZOffset = channelValues[2];
        }

        // Magnitude of the averaged accelerometer vector; for example, averages of 0.6, 0 and 0.8
        // give 1.0. It needs more than two accelerometer axes and accResultant set.
        if (device.getAccAxisCount() > 2 && accResultant) {
            sample.resultantAccel =
                    Math.sqrt(Math.pow (channelAverages[3], 2) +
                    Math.pow (channelAverages[4], 2) +
                    Math.pow (channelAverages[5], 2));
        }

        // All four cyclic indexes advance once per call, even when channels were missing, and each
        // wraps to 0 at its limit. With channelCount 3, startIndex runs 0, 1, 2, 0.
        startIndex++;
        if (startIndex >= channelCount)
            startIndex = 0;

        endIndex++;
        if (endIndex >= outputIndex)
            endIndex = 0;

        writeIndex++;
        if (writeIndex >= windowSize)
            writeIndex = 0;

        sampleIndex++;
        if (sampleIndex >= dataRate)
            sampleIndex = 0;

        return sample;
    }  // processMeasurement()

    /**
     * Read a register using the evaluation board's SPI bus.
     * 
     * @param device "Accelerometer" selects the accelerometer, anything else the gyroscope
     * @param commandVal register to read in HEX format
     * @return The response of the evaluation board.
     */
    @Override
    public final String readRegister (String device, String commandVal) {
        // Any other device name, including Accelerometer in a different letter case, selects the
        // gyroscope on cs1.
        String devNum = "cs1";
        if (device.equals ("Accelerometer"))
            devNum = "cs2";
        String value = demoBoard.sendMacro ("readReg", commandVal, devNum);
        return value;
    }

    /**
     * @return The label strings for the gyroscope range selection.
     */
    public static String[] getGyroRanges() {
        // This is the table that formatHeaderLine indexes with gyroRangeIndex for its gyroscope
        // range line.
        return RegisterSensor.bandwidths;
    }

    /**
     * @return The label strings for the gyroscope bandwidth selection.
     */
    public static String[] getGyroBandwidths() {
        // This is the table that formatHeaderLine indexes with sampleIndex for its gyroscope
        // bandwidth line.
        return RegisterSensor.codeValues;
    }

    /**
     * @return The label strings for the accelerometer bandwidth selection.
     */
    public static String[] getAccBandwidthLabels() {
        // This is the table that formatHeaderLine indexes with accBandwidthIndex for its
        // accelerometer bandwidth line.
        return RegisterSensor.rangeLabels;
    }

    /**
     * @return The label strings for the accelerometer range selection.
     */
    public static String[] getAccRangeLabels() {
        // This is the table that formatHeaderLine indexes with tempRangeIndex for its
        // accelerometer range line.
        return RegisterSensor.filterOrders;
    }

    /**
     * Builds the header written ahead of the saved data.
     * 
     * @param demoMode true if raw SPI data is streamed
     * @param decimateRate the decimation applied to saved output data
     * @return The header text.
     */
    @Override
    protected final String formatHeaderLine (boolean demoMode,
        String decimateRate) {        
        // Every line added here starts with % and ends with the platform line separator.
        final String newline = System.getProperty("line.separator");
        StringBuilder buf = new StringBuilder();
        writeFileHeader (buf);
        buf.append ("% " + newline);
        writeUnitInfo (demoMode, buf);
        buf.append ("% " + newline);
        // Requires a RegisterSensor. Each lookup uses an index field on the sensor, such as those
        // set by setOperationMode, and an index outside a table's bounds throws
        // ArrayIndexOutOfBoundsException.
        RegisterSensor sensor = (RegisterSensor)device;
        buf.append ("% Accelerometer range: " +
            RegisterSensor.filterOrders[sensor.tempRangeIndex] + " g" + newline);
        buf.append ("% Accelerometer resolution: " + 
            Double.toString (RegisterSensor.accelSensitivities[sensor.tempRangeIndex]) +
            " lsb/g" + newline);
        buf.append ("% Accelerometer bandwidth: " + 
            RegisterSensor.rangeLabels[sensor.accBandwidthIndex] + " Hz" + newline);
        buf.append ("% Gyroscope range: " +
            RegisterSensor.bandwidths[sensor.gyroRangeIndex] + " dps" + newline);
        buf.append ("% Gyroscope resolution: " + 
            Double.toString (RegisterSensor.tempSensitivities[sensor.gyroRangeIndex]) +
            " lsb/dps" + newline);
        buf.append ("% Gyroscope bandwidth: " + 
            RegisterSensor.codeValues[sensor.sampleIndex] + " Hz" + newline);
        buf.append ("% Decimate saved output data by: " + decimateRate + newline);
        buf.append ("% " + newline);
        // In raw streaming mode, the header points to the SPI frame format. Otherwise it gives the
        // averaging count and, in offset-nulled mode, a note saying so.
        if (demoMode) {
            buf.append ("% Streaming raw data (HEX) received from the SPI bus." +
            	newline);
            buf.append("% See specification for SPI frame format." + newline);
        } else {
            buf.append ("% Accelerometer average sample count: " +
                    this.channelCount + newline);
            if (rawOutput)
                buf.append("% NOTE: Offset nulled values!" + newline);
        }
        buf.append ("% ----------------------------------------------" +
            newline);
        // The device's own column header comes after the separator line.
        buf.append (device.formatHeader (demoMode, accResultant));
        return buf.toString();
    } // formatHeaderLine

    /**
     * Called when a demo board is selected; nothing to do for this demo system.
     */
    @Override
    public final void onBoardSelected (EvaluationBoard board) {
    }

    @Override
    public final String writeRegister (String device, String regName,
        String value) {
        // Chooses the chip select the same way as readRegister, and pauses 1 ms after every write.
        String devnum = "cs1";
        if (device.equals ("Accelerometer"))
            devnum = "cs2";
        String res = demoBoard.sendMacroWithArgs ("writeReg", regName, value, devnum);
        sleepMs (1);
        return res;
    }

    @Override
    public final String[] getOperationModes() {
    	// Throws instead of returning an empty list.
    	throw new IllegalArgumentException ("Not supported for this demo system");
    }

    @Override
    public final void setOperationMode (String profile) {
        logger.info ("Setting operation mode: " + profile);
        device.setLabel (profile);
        // Filtered data writes 00 and Unfiltered data writes 80 to register 13 on both chips. Any
        // other profile falls back to 00.
        String cfgVal = "00";
        if (profile.equals ("Filtered data"))
            cfgVal = "00";
        else if (profile.equals ("Unfiltered data"))
            cfgVal = "80";
        String res = demoBoard.sendMacroWithArgs ("setAccdHbw", "13",
            cfgVal, "cs2");
        // A non-null macro result is treated as an error and logged, but configuration continues
        // with the next register.
        if (res != null)
            logErrorResult (res, "setMeasurementMode(): Failed to set operating mode");
        sleepMs (1);
        res = demoBoard.sendMacroWithArgs ("setGyroHbw", "13", cfgVal,
            "cs1");
        if (res != null)
            logErrorResult (res, "setMeasurementMode(): Failed to set operating mode");
        sleepMs (1);
        // Each property must parse as a decimal integer, or parseInt throws and the remaining
        // writes and the started flag are skipped. The accelerometer range index is stored and
        // then converted through getResolutionBits before being written to register 0F.
        int value = Integer.parseInt(getDemoProperty ("demo.acc.asic.range"));
        RegisterSensor sensor = (RegisterSensor)device;
        sensor.tempRangeIndex = value;
        cfgVal = Integer.toHexString (RegisterSensor.getResolutionBits (value));
        res = demoBoard.sendMacroWithArgs ("setAccRange", "0F", cfgVal, "cs2");
        if (res != null)
            logErrorResult (res, "setMeasurementMode(): Failed to set accelerometer range");
        sleepMs (1);
        value = Integer.parseInt (getDemoProperty ("demo.gyro.asic.range"));
        sensor = (RegisterSensor)device;
        sensor.gyroRangeIndex = value;
        // The gyro range index is written unchanged, in lowercase hex with no leading zero; for
        // example, 12 is sent as c.
        cfgVal = Integer.toHexString (value);
        res = demoBoard.sendMacroWithArgs ("setGyroRange", "0F",
            cfgVal, "cs1");
        if (res != null)
            logErrorResult (res, "setMeasurementMode(): Failed to set gyroscope range");
        sleepMs (1);
        value = Integer.parseInt (getDemoProperty ("demo.acc.asic.bw"));
        sensor = (RegisterSensor)device;
        sensor.accBandwidthIndex = value;
        // Sets bit 0x08 together with the bandwidth index; for example, index 3 gives 0x0B, which
        // is sent as b.
        cfgVal = Integer.toHexString (0x08 | value);
        res = demoBoard.sendMacroWithArgs ("setAccHbw", "10", cfgVal, "cs2");
        if (res != null)
            logErrorResult (res, "setMeasurementMode(): Failed to set accelerometer bandwidth");
        sleepMs (1);
        value = Integer.parseInt (getDemoProperty ("demo.gyro.asic.bw"));
        sensor = (RegisterSensor)device;
        sensor.sampleIndex = value;
        // The gyro bandwidth index goes unchanged to register 10 on cs1, and it is also recorded
        // in sampleIndex, which formatHeaderLine uses for the gyro bandwidth label.
        cfgVal = Integer.toHexString (value);
        res = demoBoard.sendMacroWithArgs ("setGyroHbw", "10", cfgVal, "cs1");
        if (res != null)
            logErrorResult (res, "setMeasurementMode(): Failed to set gyroscope bandwidth");
        sleepMs (1);
        
        // Set only after every register write has been attempted.
        started = true;
    }

} // SensorDemo
