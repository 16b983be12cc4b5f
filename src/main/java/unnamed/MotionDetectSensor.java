package unnamed;

import java.io.IOException;

public final class MotionDetectSensor extends DemoBaseSystem {
	///////////////////////////////////////////////////////////////////////
	////////////////// Fields /////////////////////////////
	///////////////////////////////////////////////////////////////////////
	
	/**
	 * The attached sensor.
	 */
	private AbstractImuSensor probe;
	public int controlValue;
	
	private int thresholdV1;
	private int thresholdV2;
	private int thresholdV3;
	
	///////////////////////////////////////////////////////////////////////
	////////////////// Public methods /////////////////////////
	///////////////////////////////////////////////////////////////////////
	
	/**
	 * Instantiates a new Motion detect demo.
	 * 
	 * @param callbacks the callbacks
	 * @param loadSettings the flag passed on to the base demo
	 * @throws IOException thrown if errors occur while instantiating the demo 
	 */
	public MotionDetectSensor(DemoCallbacks callbacks, boolean loadSettings) throws IOException {
		super(callbacks, loadSettings);
	}
	
	///////////////////////////////////////////////////////////////////////
	////////////////// Overridden methods /////////////////////
	///////////////////////////////////////////////////////////////////////
	
	@Override
	public final void setSensorDevice(ProbeBase sensor) {
		// A sensor that is not an AbstractImuSensor causes a ClassCastException.
		probe = (AbstractImuSensor) sensor;
	}

	/**
	 * Creates a file header for the motion detect configuration.
	 *
	 * @param streamRaw A flag to indicate whether the data to be logged is raw.
	 * @param comment A user-entered comment.
	 * @return The file header as string.  
	 */
	@Override
	protected final String formatHeaderLine(boolean streamRaw, String comment) {
		// The platform line separator is used, so headers differ between operating systems.
		final String cr = System.getProperty("line.separator");
		final StringBuilder sb = new StringBuilder();
		
		/* Write header */
		writeFileHeader(sb);
		
		/* Data column titles will be prefixed with a comment sign */
		sb.append("% " + cr);
		
		/* write information on hardware, software, and data acquisition */
		writeUnitInfo(streamRaw, sb);
		sb.append("% " + cr);
		writeAcquisitionInfo(sb, comment);
		sb.append("% " + cr);
		
		/* For raw or averaged data, add some more information */
		if (streamRaw) {
			sb.append("% Streaming raw data (HEX) received from the SPI / I2C bus." + cr);
			sb.append("% Acceleration data values are in 2's complement format." + cr);
		} else {
	    	sb.append("% Accelerometer average sample count: " + channelCount + cr);
	    	if (rawOutput) {
				sb.append("% NOTE: Offset nulled values!" + cr);
	    	}
		}
		
		/* Append header with comment sign '%' */
		sb.append("% ----------------------------------------------" + cr);
		sb.append(probe.formatHeader(streamRaw, accResultant));
		
		return sb.toString();
	}

	/**
	 * Gets the control value.
	 *
	 * @return the control value
	 */
	public final int getControlValue() {
		return controlValue;
	}

	/**
	 * Gets the threshold value.
	 *
	 * @param axis the axis
	 * @return the threshold
	 */
	public final int getThreshold(int axis) {
	        // An unknown axis is logged and yields 0xFF rather than a stored threshold.
	        int value = 0xFF; 
	        switch (axis) {
	            case 0: 
	                value = thresholdV1; 
	                break;
	            case 1: 
	                value = thresholdV2; 
	                break;
	            case 2: 
	                value = thresholdV3; 
	                break;
	            default:
	                logger.severe("Setting threshold value for unknown axis");
	                break;
	        }
	    return value;
	}

	@Override
	public final String[] getMeasurementModes() {
		return probe.getHeaders();
	}

	@Override
	public final void attachSensorDevice(ProbeBase sensor) {
		probe = (AbstractImuSensor) sensor;
		
		/* Assign the sensor as monitor of the board */
		demoBoard.setSensor(probe);
		
		/* Measurements for this demo run at 250K */
		demoBoard.initialize("250K", false, true);
	}

	@Override
	public final void initialize() {
        String currentMode = demoConfig.sensorType;
        
        /* Apply sensor type for this configuration */
        probe.setModel(currentMode);
        
        // The sensor type is applied before the reset, and the status flush comes after it, so
        // stale flags from before the reset are cleared.
        probe.loadConfig(demoPath);
        
		logger.info("Sensor reset");
		demoBoard.resetDevice();
        
        /* Clear the status registers */
        logger.info("Flushing status registers");
        readStatusRegisters(true);
        
		/* Check silicon revision */
        String regAddress = Integer.toHexString(0);
        String probeRevision = demoBoard.sendMacro("readREVID", regAddress, null);
        logger.info("ASIC revision: " + probeRevision);
        probe.setRevision(probeRevision);
        /* Set thresholds saved in properties */
        controlValue = Integer.parseInt(demoProperties.getProperty("demo.md.ctrl.value"));
		thresholdV1 = Integer.parseInt(demoProperties.getProperty("demo.md.th.v1"));
		thresholdV2 = Integer.parseInt(demoProperties.getProperty("demo.md.th.v2"));
		thresholdV3 = Integer.parseInt(demoProperties.getProperty("demo.md.th.v3"));
	}

	@Override
	public final SensorReading processMeasurement(SensorReading data) {
		/* Check if motion detection mode, or normal acceleration measurement mode */
		if (probe.getLabel().equals("Motion detect (MD) mode")) {
			/* Abort if already identified */
			if (!stopRequested) {
				/* Axis indicator */
				String m = "Axis:";
				logger.info(m + data.rawDataStream);
				try {
			        /* Remove '0x' indicator and store in temporary buffer */
			        String regex = "\\,";
			        String[] preBuf = data.rawDataStream.split(regex);
			        // The first comma-separated field carries a two-character prefix that is
			        // dropped before parsing. Parsing is decimal, and any failure lands in the
			        // catch below.
			        preBuf[0] = preBuf[0].substring(2);
			        int indicator = Integer.parseInt(preBuf[0]); 
			        // Only the low three bits name axes: bit 2 is V1, bit 1 is V2, bit 0 is V3.
			        // For example, an indicator of 5 (binary 101) reports " V1 V3".
			        int axis = indicator & 0x07;
			        if ((axis & 0x04) == 0x04) {
			            m += " V1";
			        }                    
			        if ((axis & 0x02) == 0x02) {
			            m += " V2";
			        }                    
			        if ((axis & 0x01) == 0x01) {
			            m += " V3";
			        }                    
			        /* Inform user */
			        ui.showInformation(m, "Motion detected");                    
			        
			        /* Stop monitoring until user restarts acquisition */
					stopRequested = true;
				} catch (Exception e) {
					// stopRequested stays false here, so the next motion-detect reading is parsed
					// again.
					logger.severe(e.getMessage());
				}
			}
			// In motion-detect mode the reading is returned unchanged and skips averaging, offsets
			// and index advance.
			return data;
		}
		for (int i = 0; i < 3; i++) {
			// A missing axis value counts as 0 before any offset is subtracted.
			double value = 0;
			if (i == 0 && data.accelX != null) {
				value = data.accelX.doubleValue();
			}
			else if (i == 1 && data.accelY != null) {
				value = data.accelY.doubleValue();	
			}
			else if (i == 2 && data.accelZ != null) {
				value = data.accelZ.doubleValue();
			}
			/* Subtract raw offset */
			if (rawOutput) {
				value -= channelOffsets[i];
			}
			
			/* Maintain a data window of raw samples per channel */
			pushSample(value, i, startIndex, channelCount);

			/* If standard deviation calculation is enabled */
			if (stdevEnabled) {
				updateStdev(value, i, extraOutput);
			}
		}
		/* Capture the current values as channel offsets */
		if (rawOutputPending) {
			// Offsets are captured after this sample has been processed, so they first apply to
			// the next sample. An axis with no unfiltered value keeps its old offset.
			for (int i = 0; i < 3; i++) {
				if (i == 0 && data.accelXUnfiltered != null) {
					channelOffsets[i] = data.accelXUnfiltered.doubleValue();	
				}
				else if (i == 1 && data.accelYUnfiltered != null) {
					channelOffsets[i] = data.accelYUnfiltered.doubleValue();	
				}
				else if (i == 2 && data.accelZUnfiltered != null) {
					channelOffsets[i] = data.accelZUnfiltered.doubleValue();
				}
			}
			// Cleared so the offset is captured only once per request.
			rawOutputPending = false;
		}
		if (probe.isAccAxisEnabled(0)) {
			// An axis is replaced by its window average only when probe.hasGyro reports it.
			// Otherwise the incoming value is kept.
			data.accelX = channelAverages[0];
			if (stdevEnabled) {
				data.accelXOffset = channelValues[0];
			}
		}

		if (probe.isAccAxisEnabled(1)) {
			data.accelY = channelAverages[1];
			if (stdevEnabled) {
				data.accelYOffset = channelValues[1];
			}
		}
		if (probe.isAccAxisEnabled(2)) {
			data.accelZ = channelAverages[2];
			if (stdevEnabled) {
				data.accelZOffset = channelValues[2];
			}
		}
		
		/* Calculate resultant acceleration if required */
		if (probe.getAccAxisCount() > 2 && accResultant) {
			/* Yes, we're considering only acceleration but not rotation */
			data.resultantAccel = Math.sqrt(
					Math.pow(channelAverages[0], 2) +
					Math.pow(channelAverages[1], 2) +
					Math.pow(channelAverages[2], 2));
		}

		/* Advance the window index and wrap around */
		startIndex++;
		// startIndex cycles through 0 to channelCount-1, and writeIndex below cycles through 0 to
		// windowSize-1.
		if (startIndex >= channelCount) {
			startIndex = 0;
		}

		/* Advance the write index and wrap around */
		writeIndex++;
		if (writeIndex >= windowSize) {
			writeIndex = 0;
		}
		return data;
	}

	@Override
	public final String readRegister(String registerName, String address) {
		String result = demoBoard.sendMacro("readReg", address, null);
		return result;
	}

	@Override
	public final String[] getOperationModes() {
		// This mode list is never available from this demo, and the method always throws.
		throw new IllegalArgumentException("Not supported for this demo system");
	}

	@Override
	public final String readStatusRegisters(boolean silent) {
		String status = "";
		
		/* Before proceeding, clear any previous macros from the board */
		String result = demoBoard.deleteMacros();
		// Old macros are cleared before the status reads.
		logErrorResult(result, "readStatusRegisters(): Failed to delete macros");
		
		/* Read the status register first */
		String regAddress = Integer.toHexString(2);
		String probeStatus = demoBoard.sendMacro("readStatus", regAddress, null);
		logger.info("Acc status: " + probeStatus);
		// The result joins the trimmed responses from register 0x2 and register 0x16, plus the
		// revision register 0x0 when silent is false.
		status += probeStatus.trim();
		
		/* Read the interrupt status register */
		regAddress = Integer.toHexString(22);
		probeStatus = demoBoard.sendMacro("readINT_STATUS", regAddress, null);
		logger.info("Acc int status: " + probeStatus);
		status += probeStatus.trim();
		if (!silent) {
			regAddress = Integer.toHexString(0);
			probeStatus = demoBoard.sendMacro("readRevID", regAddress, null);
			logger.info("Acc revid: " + probeStatus);
			status += probeStatus.trim();
		}
		return status;
	}

	@Override
	public final void onBoardSelected(EvaluationBoard board) {
		/* Nothing to do */
	}

	/**
	 * Sets the threshold value.
	 *
	 * @param axis The axis.
	 * @param value The value.
	 */
	public final void setThreshold(int axis, int value) {
        switch (axis) {
            case 0: 
            	thresholdV1 = value;
            	// The value is saved under the same keys that initialize reads back.
            	setDemoProperty("demo.md.th.v1", String.valueOf(thresholdV1));
				break;
            case 1: 
            	thresholdV2 = value;
            	setDemoProperty("demo.md.th.v2", String.valueOf(thresholdV2));
				break;
            case 2: 
            	thresholdV3 = value;
            	setDemoProperty("demo.md.th.v3", String.valueOf(thresholdV3));
				break;
            default:
				logger.severe("Setting threshold value for unknown axis");
				break;
        };
	}

	@Override
	public final void setOperationMode(String operationMode) {
		logger.info("Setting operation mode: " + operationMode);
		
		/* Apply the selected operation mode at sensor instance level */
		probe.setLabel(operationMode);
		
		started = true;

        /* Set operation mode accordingly */
        String regAddress = Integer.toHexString(20);
        // The mode register is 0x14 and defaults to 00. Motion detect writes 03 and wide band
        // writes 01.
        String regValue = "00";
		if (operationMode.equals("Motion detect (MD) mode")) {
			/* Switch platform to motion detection mode */
			stopMeasurement();
			regValue = "03";
			// Motion detect clears errors and turns measuring off. Every other mode turns
			// measuring on.
			measuring = false;
			started = true;
		}
		else {
			measuring = true;
			if (operationMode.equals("Wide band measurement mode")) {
				regValue = "01";
			}
		}
		String result = demoBoard.sendMacroWithArgs("setMode", regAddress, regValue, null);
		if (result != null) {
			logErrorResult(result, "setMeasurementMode(): Failed to set operating mode");
		}
	}

	/**
	 * Sets or releases sensor lock.
	 *
	 * @param enable the lock value
	 * @return The result string, or <code>null</code> on success
	 */
	private String setLock(boolean enable) {
		String result = null;
		if (enable) {
			/* Enable lock */
			logger.info("Locking sensor lock");
			// Locking writes only 00 to the same register.
			result = demoBoard.sendMacroWithArgs("writeReg", Integer.toHexString(30), "00", null);
		} else {
			/* Disable lock */
			logger.info("Unlocking sensor lock");
			// Unlocking writes 00, then 50, then A0 to register 0x1e. Each step runs only if the
			// previous one returned null, and the order is kept as is.
			result = demoBoard.sendMacroWithArgs("writeReg", Integer.toHexString(30), "00", null);
			if (result == null) {
				result = demoBoard.sendMacroWithArgs("writeReg", Integer.toHexString(30), "50", null);
			}
			if (result == null) {
				result = demoBoard.sendMacroWithArgs("writeReg", Integer.toHexString(30), "A0", null);
			}
		}
		return result;
	}

	/**
	 * Writes a register indirectly via the address and data registers.
	 *
	 * @param registerAddress the register address
	 * @param registerValue the register value
	 * @return The response.
	 */
	public final String writeRegisterIndirect(String registerAddress, String registerValue) {
		logger.info("Writing register indirectly: addr=" + registerAddress + " data=" + registerValue);
		
		/* Set unlock */
		String result = setLock(false);
		
		/* If all ok, proceed by writing to the address register */
		if (result == null) {
			// The address goes to register 0x18 before the data goes to 0x22. The lock is
			// re-applied only if unlock and both writes return null. Otherwise the first non-null
			// result is returned.
			result = demoBoard.sendMacroWithArgs("regSel", Integer.toHexString(24), registerAddress, null);
		}
		/* If all ok, proceed by writing to the data register */
		if (result == null) {
			result = demoBoard.sendMacroWithArgs("regData", Integer.toHexString(34), registerValue, null);
		}
		if (result == null) {
			return setLock(true);
		}
		else {
			return result;
		}
	}

	@Override
	public final String writeRegister(String registerName, String registerAddress, String registerValue) {
		/* Send our new register value */
		String result = demoBoard.sendMacroWithArgs("writeReg", registerAddress, registerValue, null);
		return result;
	}
}
