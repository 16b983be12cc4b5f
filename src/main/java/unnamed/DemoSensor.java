package unnamed;

import java.io.IOException;

/**
 * The class DemoSensor is a wrapper for an accelerometer and gyroscope demo system.
 * It processes the raw data provided by the system.
 */
public final class DemoSensor extends DemoBaseSystem {	
					
	private AbstractImuSensor system;
	
	/** 
	 * Constructor
	 * 
	 * @param ui user interface callbacks
	 * @param recovery recovery flag passed to the base class
	 */
	public DemoSensor(final DemoCallbacks ui, final boolean recovery) throws IOException {		
		super(ui, recovery);
	}	

	/**
	 * Sets the probe object for the sensor system that is demonstrated. 
	 * @param sensor reference to sensor system implementation.
	 */
	@Override
	public final void setSensorDevice(final ProbeBase sensor) {				
		// The cast throws ClassCastException for any ProbeBase that is not an AbstractImuSensor.
		this.system = (AbstractImuSensor)sensor;	
	}	
	/**
	 * Formats the header for text based output formats (such as .txt or .csv format).
	 */
	@Override
	protected final String formatHeaderLine(final boolean raw, final String downSamplingType) {
		
		String lineSeparator = System.getProperty("line.separator");		
		
		StringBuilder builder = new StringBuilder();			

		writeFileHeader(builder);	
        builder.append("% " + lineSeparator);
		writeUnitInfo(raw, builder);
        builder.append("% " + lineSeparator);
		writeAcquisitionInfo(builder, downSamplingType);		
		builder.append("% " + lineSeparator);
		if (raw == true) {
        	builder.append("% Streaming raw data (HEX) received from the SPI bus." + lineSeparator);
    		builder.append("% Acceleration and temperature data values are in 2's complement format." + lineSeparator);
    	} else {
    		builder.append("% Accelerometer average sample count: " + channelCount + lineSeparator);
    		builder.append("% Gyroscope average sample count: " + outputIndex + lineSeparator);		
        	if (rawOutput == true) builder.append("% NOTE: Offset nulled values!" + lineSeparator);    
    	}	
		builder.append("% ----------------------------------------------" + lineSeparator);
		// The column layout must match what processMeasurement fills. accResultant adds the
		// resultant column.
		builder.append(system.formatHeader(raw, accResultant));		
		return builder.toString();
	}
	
	/**
	 * Gets the op modes for the sensor demo
	 */
	@Override
	public final String[] getMeasurementModes() {
		String[] modes = {"Measurement mode", "Power down mode", "Sleep mode"};
		return modes;
	}

	/**
	 * Attaches the USB interface of an eval board to the serial interface of the system
	 * controlled by the EVB. This object is used when executing macro commands.
	 * @param sensor reference to the sensor system.
	 */
	@Override
	public final void attachSensorDevice(final ProbeBase sensor) {
		this.system = (AbstractImuSensor)sensor;						
		// The monitor is set before the board is initialized.
		demoBoard.setSensor(system); 
		demoBoard.initialize("250K", false, true);	
	}	
		
	/** 
	 * Initializes the sensor.
	 */
	@Override
	public final void initialize() {
		
		demoBoard.resetDevice();		
		
		// Reset system
		demoBoard.resetDevice();
		
		// cs is assigned inside the readCTRL call on line 96. The revision and product id reads
		// reuse it, so all of them go to cs2.
		String cs;		
		
		// Set bit 3 of the control register on chip select cs2		
		String def = demoBoard.sendMacro("readCTRL", Integer.toHexString(1), (cs = "cs2"));		
		try {
			// This drops a two-char prefix and the last char of the reply. For example, "0x0a,"
			// gives 10, and 10 | 8 is 18, written as "12". A reply shorter than three chars, or
			// not hex, is only logged, and the control register is then not written.
			int ctrlVal = Integer.parseInt(def.substring(2, def.length()-1), 16);    	
			String action = Integer.toHexString(ctrlVal | 1 << 3);    	    		    
			demoBoard.sendMacroWithArgs("writeCTRL", Integer.toHexString(1), action, cs);
			  
	    	// Wait before reading the control register back	    		
			sleepMs(20);
			demoBoard.sendMacro("readCTRL", Integer.toHexString(1), cs);    		
		} catch (NumberFormatException e) {
			logger.severe(e.getMessage());    	
		} catch (IndexOutOfBoundsException  e) {
			logger.severe(e.getMessage());    	
		}
		
    	// Check revision id number
		def = demoBoard.sendMacro("readREVID",  Integer.toHexString(0), cs); 
		system.setRevision(def);
		logger.info("ASIC revision: " + system.getRevisionText());
			
		// Check expected product id number		
		def = demoBoard.sendMacro("readProdID", Integer.toHexString(39), cs); 		
		
		if (autoDetect == true) {
			
			// Try to determine the product id number automatically
			try {
				int value = Integer.parseInt(def.substring(2, def.length()-1), 16);    
				
				AbstractImuSensor probe = (AbstractImuSensor)system;
				String name = probe.findProductCode(value, null, demoPath);				
				system.setModel(name);
				
				// setSensorType has already received the null name by this point. The warning does
				// not stop initialization.
				if (name == null) {
					ui.showWarningKey("system.warning.autodetect.failed","");					
				}
			} catch (Exception e) {
				logger.severe(e.getMessage());
				ui.showWarningKey("system.warning.autodetect.failed","");
			} 			
		} else {
			// Use the one given in configuration
			String type = demoConfig.sensorType;
			system.setModel(type);
		}
		logger.info("Sensor type (" + def +"): " + system.getModel());
		
		// Print unique serial number
		String value = readSerialNumber();
		logger.info("Sensor serial number: " + value);
		system.setSerial(value);
		system.loadConfig(demoPath);
	}
	
	/**
	 * Processes a single sensor measurement. The data received from the device is averaged
	 * over the configured sample counts.
	 * @param reading the measured accelerometer x y z values as well as gyro x y z values.		
	 * @return the same reading holding the processed values.
	 */
	@Override
	public final SensorReading processMeasurement(final SensorReading reading) {
		
		// Process the values relative to the average sample size.
		// Channel 0 holds the gyro value, channels 1 to 3 the accelerometer axes.
		for (int i = 0; i < 4; i++) {
			
			double curVal;
			
			// Channel 0 takes only the first non-null gyro axis, checked in the order X, Y, Z.
			// Only one gyro value is averaged per reading.
			if (i == 0 && reading.gyroX != null) {
				curVal = reading.gyroX;
			} else if (i == 0 && reading.gyroY != null) {
				curVal = reading.gyroY;
			} else if (i == 0 && reading.gyroZ != null) {					
				curVal = reading.gyroZ;
			} else if (i == 1 && reading.accelX != null) {
				curVal = reading.accelX;
			} else if (i == 2 && reading.accelY != null) {
				curVal = reading.accelY; 
			} else if (i == 3 && reading.accelZ != null) {
				curVal = reading.accelZ;
			} else {
				continue;
			}					
			// The offsets come from the block at line 216, which runs after the samples are
			// pushed. The first reading that captures offsets is therefore not nulled itself.
			if (rawOutput) {
				// Apply null adjustments				
				curVal = curVal - channelOffsets[i];				
				
			} 
			// Get buffer size
			double bufferSize = this.channelCount;
			// Accelerometer channels 1 to 3 share startIndex and channelCount. The gyro uses
			// endIndex and outputIndex. Both counts appear in the header at lines 52 and 53.
			int bufferIndex = this.startIndex;
			if (i == 0) {
				bufferSize = this.outputIndex;
				bufferIndex = this.endIndex;
			}
			
			// Add to trend samples		
			pushSample(curVal, i, bufferIndex, bufferSize);			
			
			// Add to sliding window samples
			if (stdevEnabled) {
				updateStdev(curVal, i, extraOutput);
			}
		}
		
		// Temperature channels
		if (reading.accelTemperature != null) { 			
	
			// Add to trend data
			pushSample(reading.accelTemperature, 9, sampleIndex, dataRate);
			// The received temperature is replaced by the trend average of channel 9. The gyro
			// temperature uses channel 8.
			reading.accelTemperature = channelAverages[9];
		} 
		if (reading.gyroTemperature != null) { 
            
			// Add to trend data
			pushSample(reading.gyroTemperature, 8, sampleIndex, dataRate);	
        	reading.gyroTemperature = channelAverages[8];
        } 
		
        // Compute offsets for raw data				
		if (rawOutputPending == true) {
			
			// Convert the sampled unfiltered channel values to null offsets		
            for (int i = 0; i < 4; i++) {
            	
                // This uses the same gyro priority as line 164. A channel whose unfiltered value
                // is null keeps its previous offset.
                if (i == 0 && reading.gyroXUnfiltered != null) {
    				channelOffsets[i] = reading.gyroXUnfiltered;
                } else if (i == 0 && reading.gyroYUnfiltered != null) {
    				channelOffsets[i] = reading.gyroYUnfiltered;
                } else if (i == 0 && reading.gyroZUnfiltered != null) {
    				channelOffsets[i] = reading.gyroZUnfiltered;
                } else if (i == 1 && reading.accelXUnfiltered != null) {
    				channelOffsets[i] = reading.accelXUnfiltered;
                } else if (i == 2 && reading.accelYUnfiltered != null) {           
                	channelOffsets[i] = reading.accelYUnfiltered;
                } else if (i == 3 && reading.accelZUnfiltered != null) {           
                	channelOffsets[i] = reading.accelZUnfiltered;         
                }
            }
            // Offsets are captured once per request.
            rawOutputPending = false;
		}
		
		// Compensation modes	    		    		
        if (this.system.hasCompensation()) {
        	// Without compensation the accelerometer fields keep their values as received, even
        	// though their averages were still updated.
        	if (system.isAccAxisEnabled(0)) {
    			reading.accelX = channelAverages[1];	    
    			if (stdevEnabled) reading.accelXOffset = channelValues[1]; 
	    	}
    		if (system.isAccAxisEnabled(1)) {
    			reading.accelY = channelAverages[2];
    			if (stdevEnabled) reading.accelYOffset = channelValues[2]; 
    		}
    		if (system.isAccAxisEnabled(2)) {
    			reading.accelZ = channelAverages[3];
    			if (stdevEnabled) reading.accelZOffset = channelValues[3]; 
    		}            
        }   
        // Every enabled gyro axis gets the same channel 0 average.
        if (system.isGyroAxisEnabled(0)) {
            reading.gyroX = channelAverages[0];
            if (stdevEnabled) reading.gyroXOffset = channelValues[0]; 
        }
        if (system.isGyroAxisEnabled(1)) {
            reading.gyroY = channelAverages[0];
            if (stdevEnabled) reading.gyroYOffset = channelValues[0]; 
        }
        if (system.isGyroAxisEnabled(2)) {
            reading.gyroZ = channelAverages[0];
            if (stdevEnabled) reading.gyroZOffset = channelValues[0]; 
        }       
        // This uses the averages even when no compensation is applied. For example, averages 3, 4
        // and 0 give a resultant of 5.
        if (system.getAccAxisCount() > 2 && accResultant) {
        	reading.resultantAccel = Math.sqrt(Math.pow(channelAverages[1], 2) + 
        			Math.pow(channelAverages[2], 2) + 
        			Math.pow(channelAverages[3], 2));
        }        
		
		// Increase index values
        startIndex++;
		// Every index advances once per call, even when a channel was missing from this reading.
		if (startIndex >= (channelCount)) startIndex = 0;	
		endIndex++;
		if (endIndex >= (outputIndex)) endIndex = 0;		
		writeIndex++;
		if (writeIndex >= windowSize) writeIndex = 0;			
		sampleIndex++;
		if (sampleIndex >= dataRate) sampleIndex = 0;
	    
		// Return averaged data
		return reading;
    }
    
	/**
	 * Reads a register of the sensor. 
	 * @param execCommand the target sensor ("Accelerometer" selects cs2, anything else cs1)
	 * @param chipSelect the register address.
	 */
	@Override
	public final String readRegister(final String execCommand, final String chipSelect) {
		String cs = "cs1";
		// The match is exact and case-sensitive. A null execCommand throws NullPointerException.
		if (execCommand.equals("Accelerometer")) cs = "cs2";
		return demoBoard.sendMacro("readReg", chipSelect, cs);		
	}
	/**
	 * Writes a register of the sensor. 
	 * @param execCommand the target sensor ("Accelerometer" selects cs2, anything else cs1)
	 * @param chipSelect the register address.
	 * @param argument the argument to send.
	 */
	@Override
	public final String writeRegister(final String execCommand, final String chipSelect, final String argument) {
		String cs = "cs1";
		if (execCommand.equals("Accelerometer")) cs = "cs2";		
		return demoBoard.sendMacroWithArgs("writeReg", chipSelect, argument, cs);		
	}
	/**
	 * Gets the operation modes of the associated sensor.
	 * @return an array of operation modes.
	 */
	@Override
	public final String[] getOperationModes() {		
		// This always throws, so callers must not rely on operation modes here.
		throw new IllegalArgumentException("Not supported for this demo system");
    }
	/**
	 * Does nothing for this demo system.
	 * @param eval the evaluation board.
	 */
	@Override
	public final void onBoardSelected(final EvaluationBoard eval) {

	}
	
	/**
	 * Sets the operation mode of the sensor.
	 * @param mode the operation mode name.
	 */
	@Override
	public final void setOperationMode(final String mode) {
		logger.info("Setting operation mode: " + mode);
		system.setLabel(mode);
		
		String controlRegister = Integer.toHexString(1);
		String cs = "cs2";
		// Any mode other than the two named ones writes 00 and marks the demo as started.
		String action = "00";
		if (mode.equals("Power down mode")) {
			action = "20";
		} else if (mode.equals("Sleep mode")) {
			action = "10";
		} else {
			started = true;
		}
		String buffer = demoBoard.sendMacroWithArgs("setCtrl", controlRegister, action, cs);
		// A null reply skips the error log.
		if (buffer != null) {
			logErrorResult(buffer, "setMeasurementMode(): Failed to set operating mode");
		}
	}
	
	// Helpers
	private String readSerialNumber() { // Reads the unique serial number
		
		String result;
		
		try {
		
			String buffer = demoBoard.deleteMacros();
			logErrorResult(buffer, "readSerialNumber(): Failed to delete macros");
			
			String val0;
			String val1;
			String val2;
			String val3;
			String val4;
			String val5;
			
			// Revisions containing "0x23" unlock through register 16 with three writes. All other
			// revisions use register 1E with four writes, starting from 00.
			if (system.getRevisionText().contains("0x23")) {
				
				// Unlock access to the serial number registers	
				buffer = demoBoard.sendMacroWithArgs("unlock", "16", "06", "cs2");
				logErrorResult(buffer, "readSerialNumber(): Failed to write register");
				
				buffer = demoBoard.sendMacroWithArgs("unlock", "16", "0D", "cs2");
				logErrorResult(buffer, "readSerialNumber(): Failed to write register");
				
				buffer = demoBoard.sendMacroWithArgs("unlock", "16", "0F", "cs2");
				logErrorResult(buffer, "readSerialNumber(): Failed to write register");
				
				// Get serial number
				val0 = demoBoard.sendMacro("ser", "2A", "cs2");
				logErrorResult(val0, "readSerialNumber(): Failed to read register");
				
				val1 = demoBoard.sendMacro("ser", "2B", "cs2");
				logErrorResult(val1, "readSerialNumber(): Failed to read register");
				
				val2 = demoBoard.sendMacro("ser", "2C", "cs2");
				logErrorResult(val2, "readSerialNumber(): Failed to read register");
				
				val3 = demoBoard.sendMacro("ser", "2D", "cs2");
				logErrorResult(val3, "readSerialNumber(): Failed to read register");
				
				val4 = demoBoard.sendMacro("ser", "2E", "cs2");
				logErrorResult(val4, "readSerialNumber(): Failed to read register");
				
				val5 = demoBoard.sendMacro("ser", "2F", "cs2");
				logErrorResult(val5, "readSerialNumber(): Failed to read register");
			} else {
				
				// Unlock access to the serial number registers
				buffer = demoBoard.sendMacroWithArgs("unlock", "1E", "00", "cs2");
				logErrorResult(buffer, "readSerialNumber(): Failed to write register");
				
				buffer = demoBoard.sendMacroWithArgs("unlock", "1E", "06", "cs2");
				logErrorResult(buffer, "readSerialNumber(): Failed to write register");
				
				buffer = demoBoard.sendMacroWithArgs("unlock", "1E", "0D", "cs2");
				logErrorResult(buffer, "readSerialNumber(): Failed to write register");
				
				buffer = demoBoard.sendMacroWithArgs("unlock", "1E", "0F", "cs2");
				logErrorResult(buffer, "readSerialNumber(): Failed to write register");
				
				// Get serial number
				val0 = demoBoard.sendMacro("ser", "2A", "cs2");
				logErrorResult(val0, "readSerialNumber(): Failed to read register");
				
				val1 = demoBoard.sendMacro("ser", "2B", "cs2");
				logErrorResult(val1, "readSerialNumber(): Failed to read register");
				
				val2 = demoBoard.sendMacro("ser", "2C", "cs2");
				logErrorResult(val2, "readSerialNumber(): Failed to read register");
				
				val3 = demoBoard.sendMacro("ser", "2D", "cs2");
				logErrorResult(val3, "readSerialNumber(): Failed to read register");
				
				val4 = demoBoard.sendMacro("ser", "2E", "cs2");
				logErrorResult(val4, "readSerialNumber(): Failed to read register");
				
				val5 = demoBoard.sendMacro("ser", "2F", "cs2");
				logErrorResult(val5, "readSerialNumber(): Failed to read register");
			}
			
			// Compute serial number
			long first = Long.parseLong(val3.substring(2, 4) + val2.substring(2, 4) + val1.substring(2, 4) + val0.substring(2, 4), 16);
			
			Character postFix1 = (char)(Integer.parseInt(val4.substring(2, 4), 16));			
			String domain = String.valueOf(first);
			
			// Pad to nine digits
			if (domain.length() == 7) {
				domain = "00" + domain;
			} else if (domain.length() == 8) {
				domain = "0" + domain;
			}
			
			String postFix2;
			
			// This needs an exact match, trailing comma included. Any other reply text takes the
			// else branch, which appends the val4 byte as a character followed by val5 in
			// upper-case hex.
			if (val4.equals("0x2e,")) {
				
				// Decimal point format
				postFix2 = "." + (Integer.parseInt(val5.substring(2, 4), 16));
			} else {
				postFix2 = Character.toString(postFix1) + val5.substring(2, 4).toUpperCase();
			}
			result = domain + postFix2;
		} catch (Exception e) {
			// On any parse or substring failure the result is null. Line 467 then appends the text
			// "null" to the prefix.
			result = null;
		}
		
		// Turn off access
		if (system.getRevisionText().contains("0x23")) {
			String buffer = demoBoard.sendMacroWithArgs("unlock", "16", "00", "cs2");
			logErrorResult(buffer, "readSerialNumber(): Failed to write register");
		} else {
			String buffer = demoBoard.sendMacroWithArgs("unlock", "1E", "00", "cs2");
			logErrorResult(buffer, "readSerialNumber(): Failed to write register");
		}
		return demoProperties.getProperty("demo.ser.id") + result;
	}
	
	/**
	 * Executes a digital self test that can be used to verify the integrity of 
	 * the sensor controller's memory and reads the status registers.
	 * @return the concatenated register read results
	 */
	@Override
	public final String readStatusRegisters(final boolean startup) {
	    String value = ""; 
	    String buffer = demoBoard.deleteMacros();
		logErrorResult(buffer, "executeMemorySelfTest(): Failed to delete macros");
	    
	    String controlRegister = Integer.toHexString(1);	    
		
	    // Clear the control register
	    buffer = demoBoard.sendMacroWithArgs("writeCTRL", controlRegister, "0", "cs2");
		logErrorResult(buffer, "executeMemorySelfTest(): Failed to execute macro");
		   
	    // Set bit 2 of the control register
	    String action = Integer.toHexString(1 << 2);
	    logger.info("Executing memory self-test function...");
	    buffer = demoBoard.sendMacroWithArgs("writeCTRL", controlRegister, action, "cs2");
		logErrorResult(buffer, "executeMemorySelfTest(): Failed to execute macro");
	    	    
	    // Wait some time before checking results
		sleepMs(1);
		
		// Read results
	    buffer = demoBoard.deleteMacros();
	    
	    String def = demoBoard.sendMacro("readCTRL", controlRegister, "cs2");    		
		try {
			// Here exactly two hex digits are taken, unlike the length-based cut in initialize.
			int ctrlVal = Integer.parseInt(def.substring(2, 4), 16);    	
			// ctrlVal | 2 keeps any bits read back, including bit 2 if the device still reports
			// it.
			action = Integer.toHexString(ctrlVal | 2);
			
			// Set bit 1 of the control register
			logger.info("Executing STS...");			
			demoBoard.sendMacroWithArgs("writeCTRL", controlRegister, action, "cs2");			
	    	    		    
	    	// Wait for a response		
			sleepMs(20);
			
		} catch (NumberFormatException e) {
			logger.severe(e.getMessage());    	
		} catch (IndexOutOfBoundsException  e) {
			logger.severe(e.getMessage());    	
		}
		
		// Clear old output
		buffer = demoBoard.deleteMacros();
		logErrorResult(buffer, "readStatusRegisters(): Failed to delete macros");
		
		// Read gyro status
		buffer = demoBoard.sendMacro("readGyroICID", Integer.toHexString(7), "cs1");
		logger.info("Gyro IC configuration: " + buffer);  
		value += buffer.trim();
		
		buffer = demoBoard.sendMacro("readGyroStatus", Integer.toHexString(8), "cs1");
		logger.info("Gyro status: " + buffer);
		value += buffer.trim();
		
		buffer = demoBoard.sendMacro("readStatus", Integer.toHexString(2), "cs2");
		logger.info("Acc status: " + buffer);  
		value += buffer.trim();

		buffer = demoBoard.sendMacro("readINT_STATUS", Integer.toHexString(22), "cs2");
		logger.info("Acc int status: " + buffer);  
		value += buffer.trim();

		// Startup checks read only the four status registers.
		if (startup == false) {
						
			buffer = demoBoard.sendMacro("readRevID", Integer.toHexString(0), "cs2");
			logger.info("Acc revid: " + buffer);
			value += buffer.trim();
					
			buffer = demoBoard.sendMacro("readGyroStatus", Integer.toHexString(10), "cs1");
			logger.info("Gyro temp: " + buffer);
			value += buffer.trim();
			
			// Read the accelerometer temperature registers
			String value0 = demoBoard.sendMacro("readAccTemp", Integer.toHexString(19), "cs2");
			try {
				// An empty reply is logged, and value0 is kept unchanged.
				value0 = value0.substring(0, value0.length()-1);
			} catch (IndexOutOfBoundsException e) {
				logger.severe(e.getMessage());    
			}
			String value1 = demoBoard.sendMacro("readAccTemp", Integer.toHexString(18), "cs2");
			// This drops the two-char prefix so that the two temperature replies join into one
			// value. It is outside any try, so the reply needs at least two chars.
			value1 = value1.substring(2);
			
			logger.info("Acc temp: " + value0 + value1);
			value += value0 + value1;

			buffer = demoBoard.sendMacro("readProdID", Integer.toHexString(39), "cs2");
			logger.info("Acc prodid: " + buffer);
			value += buffer.trim();
			
			buffer = demoBoard.sendMacro("readCTRL", Integer.toHexString(1), "cs2");
			logger.info("Acc ctrl: " + buffer);  
			value += buffer.trim();
		}
		return value;
	}
}
