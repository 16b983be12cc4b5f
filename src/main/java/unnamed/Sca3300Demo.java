package unnamed;

import java.io.IOException;

/**
 * Drives the sensor through demo board macros, averaging the three gyro axes and the gyro
 * temperature.
 */
public final class Sca3300Demo extends DemoBaseSystem {
	/**
	 * Private attribute that holds the reference to the sensor device.
	 */
	private AbstractImuSensor sensor3;

	/**
	 * Constructs a <code>Sca3300Demo</code> object.
	 * 
	 * @param aCallbacks
	 *            DemoCallback to the swing entity
	 * @param toRun
	 *            boolean for either Demo or Eval
	 * @throws java.io.IOException
	 */
	public Sca3300Demo(final DemoCallbacks aCallbacks, boolean toRun)
			throws IOException {
		super(aCallbacks, toRun);
	}

	@Override
	public final void setSensorDevice(ProbeBase aDevice) {
		this.sensor3 = (AbstractImuSensor) aDevice;
	}

	@Override
	protected final String formatHeaderLine(boolean forDevice,
			final String driverName) {
		// This demo produces no header; the data file starts with the first record.
		return "";
	}

	@Override
	public final String[] getMeasurementModes() {
		// setOperationMode maps these names. "Measurement mode (30 Hz)" uses the default control
		// value 17.
		String[] measurementModes = { "Measurement mode (20 Hz)",
				"Measurement mode (30 Hz)", "Standby mode", "Power down mode" };
		return measurementModes;
	}

	@Override
	public final void attachSensorDevice(ProbeBase aDevice) {
		sensor3 = (AbstractImuSensor) aDevice;
		demoBoard.setSensor(sensor3);

		demoBoard.initialize("250K", false, true);
	}

	@Override
	public final void initialize() {
		// Fill part information
		sensor3.setModel(demoConfig.sensorType);
		logger.info("Sensor type: " + demoConfig.sensorType);

		// Reset the device twice
		demoBoard.resetDevice();
		// Waits 50 ms after each reset before the next access.
		sleepMs(50);

		demoBoard.resetDevice();
		sleepMs(50);

		// Read control register
		String out = demoBoard.sendMacro("CTRL", "02", null);
		logger.info("CTRL: " + out);

		// Write 0x1E to the control register
		demoBoard.sendMacroWithArgs("setCtrl", "02", "1E", "cs1");

		// Read control register
		out = demoBoard.sendMacro("CTRL", "02", null);
		logger.info("CTRL: " + out);

		// Read I2C address
		out = demoBoard.sendMacro("I2CCTRL", "22", null);
		logger.info("I2C address: " + out);

		// Read who-am-i
		out = demoBoard.sendMacro("whoAmI", "00", null);
		logger.info("Who AM I: " + out);

		// Read revision ID
		out = demoBoard.sendMacro("revID", "01", null);
		logger.info("revID: " + out);

		// Read status
		out = demoBoard.sendMacro("status", "03", null);
		logger.info("Status: " + out);
		out = demoBoard.sendMacro("status", "03", null);
		logger.info("Status: " + out);

		// Read PDR
		out = demoBoard.sendMacro("pdr", "26", null);
		logger.info("PDR: " + out);

		sensor3.loadConfig(demoPath);
	}

	@Override
	public final SensorReading processMeasurement(SensorReading aResult) {

		// Handle gyroscope
		for (int i = 0; i < 3; i++) {
			double val = 0.0;
			if (i == 0 && aResult.gyroX != null) {
				val = aResult.gyroX;
			} else if (i == 1 && aResult.gyroY != null) {
				val = aResult.gyroY;
			} else if (i == 2 && aResult.gyroZ != null) {
				// A missing axis is not skipped; 0.0 is pushed, less the offset in raw mode.
				val = aResult.gyroZ;
			}

			// The zeroing sample is pushed uncorrected.
			if (rawOutput && !this.rawOutputPending) {
				val -= this.channelOffsets[i];
			}
			pushSample(val, i, endIndex, this.outputIndex);

			// Buffer measurement values for the statistics
			if (this.stdevEnabled) {
				updateStdev(val, i, this.extraOutput);
			}
		}

		// Handle temperature
		if (aResult.gyroTemperature != null) {
			pushSample(aResult.gyroTemperature.doubleValue(),
					9, sampleIndex, this.dataRate);

			// Update result
			aResult.gyroTemperature = this.channelAverages[9];
		}

		// Initialize raw offset values
		if (rawOutputPending) {
			// This must run before the result fields are overwritten with averages below, so the
			// offsets come from the raw gyro readings.
			for (int i = 0; i < 3; i++) {
				if (i == 0 && aResult.gyroX != null) {
					this.channelOffsets[i] = aResult.gyroX;
				} else if (i == 1 && aResult.gyroY != null) {
					this.channelOffsets[i] = aResult.gyroY;
				} else if (i == 2 && aResult.gyroZ != null) {
					this.channelOffsets[i] = aResult.gyroZ;
				}
			}
			this.rawOutputPending = false;
		}

		// Update the result object
		if (sensor3.isGyroAxisEnabled(0)) {
			aResult.gyroX = this.channelAverages[0];
			if (this.stdevEnabled) {
				aResult.gyroXOffset = this.channelValues[0];
			}
		}

		if (sensor3.isGyroAxisEnabled(1)) {
			aResult.gyroY = this.channelAverages[1];
			if (this.stdevEnabled) {
				aResult.gyroYOffset = this.channelValues[1];
			}
		}

		if (sensor3.isGyroAxisEnabled(2)) {
			aResult.gyroZ = this.channelAverages[2];
			if (this.stdevEnabled) {
				aResult.gyroZOffset = this.channelValues[2];
			}
		}

		// Each ring index wraps at its own length.
		endIndex++;
		if (endIndex >= this.outputIndex) {
			endIndex = 0;
		}

		writeIndex++;
		if (writeIndex >= this.windowSize) {
			writeIndex = 0;
		}

		sampleIndex++;
		if (sampleIndex >= this.dataRate) {
			sampleIndex = 0;
		}

		return aResult;
	}

	@Override
	public final String readRegister(String aCommand, String aReg) {
		return demoBoard.sendMacro("readReg", aReg, null);
	}

	@Override
	public final String writeRegister(String aCommand, String aReg,
			String aValue) {
		return demoBoard.sendMacroWithArgs("writeReg", aReg, aValue, null);
	}

	@Override
	public final String[] getOperationModes() {
		throw new IllegalArgumentException("Not supported for this demo system");
	}

	/**
	 * Self-test is not implemented for this demo.
	 * 
	 * @param isInternalTest
	 *            boolean as either Internal or external test
	 * @return always <code>null</code>
	 */
	@Override
	public final String readStatusRegisters(boolean isInternalTest) {
		return null;
	}

	@Override
	public final void onBoardSelected(final EvaluationBoard aBoard) {
		return;
	}

	@Override
	public final void setOperationMode(final String aMode) {
		logger.info("Setting operation mode: " + aMode);
		sensor3.setLabel(aMode);
		// Used for "Measurement mode (30 Hz)" and for any name not matched below.
		String out = "17";
		String ctrl = "02";

		// Unlike power-down handling elsewhere, started is set for every mode here.
		started = true;

		// Assemble the control register command
		if (aMode.equals("Measurement mode (20 Hz)")) {
			out = "15";// 0x15 - 0b00010101
		} else if (aMode.equals("Standby mode")) {
			out = "13";// 0x13 - 0b00010011
		} else if (aMode.equals("Power down mode")) {
			out = "10";// 0x10 - 0b00010000
		}

		String result = demoBoard.sendMacroWithArgs("setCtrl", ctrl, out, "cs1");
		if (result != null) {
			logErrorResult(result,
					"setMeasurementMode(): Failed to set operating mode");
		}
	}
}
