/*
 * Runs an accelerometer demo through a demo board's macro commands. attachSensorDevice (or
 * setSensorDevice) stores the sensor in sensor2, and every other method reads that field, so one
 * of them must run first. initialize resets the part, writes and reads back the control register,
 * then reads the revision, model and serial number before loading the sensor config.
 * readSerialNumber picks its unlock register from the revision text, so it only works after the
 * revision is set. processMeasurement feeds each reading into the averaging buffers and ring
 * indices inherited from DemoBaseSystem and writes the averages back into the reading.
 */
package unnamed;

import java.io.IOException;

public final class Sca3000Demo extends DemoBaseSystem {
	/**
	 * Private attribute that holds the reference to the sensor device.
	 */
	private AbstractImuSensor sensor2;

	/**
	 * Constructs a <code>Sca3000Demo</code> object.
	 * 
	 * @param aCallbacks
	 *            DemoCallback to the swing entity
	 * @param toRun
	 *            boolean for either Demo or Eval
	 * @throws java.io.IOException
	 */
	public Sca3000Demo(final DemoCallbacks aCallbacks, boolean toRun)
			throws IOException {
		super(aCallbacks, toRun);
	}

	@Override
	public final void setSensorDevice(ProbeBase aDevice) {
		// Only stores the reference; unlike attachSensorDevice it does not hand the sensor to the
		// board or initialize the board. A device that is not an AbstractImuSensor fails the cast
		// with a ClassCastException.
		this.sensor2 = (AbstractImuSensor) aDevice;
	}

	@Override
	protected final String formatHeaderLine(boolean forDevice,
			final String driverName) {
		// Every header line ends with the platform line separator, and a lone "% " line separates
		// each metadata block.
		String eol = System.getProperty("line.separator");
		StringBuilder sb = new StringBuilder();

		writeFileHeader(sb);
		sb.append("% " + eol);
		writeUnitInfo(forDevice, sb);
		sb.append("% " + eol);
		writeAcquisitionInfo(sb, driverName);
		sb.append("% " + eol);

		if (forDevice) {
			sb
					.append("% Streaming raw data (HEX) received from the SPI bus."
							+ eol);
			sb
					.append("% Acceleration and temperature register values are in 2's complement format."
							+ eol);
			// A sensor with a single acceleration axis gets an extra note about where its raw
			// output comes from.
			if (sensor2.getAccAxisCount() == 1) {
				sb
						.append("% NOTE: Raw output for SCA8x0 products is read from the x-axis register!"
								+ eol);
			}
		} else {
			// channelCount is also the averaging window length: processMeasurement pushes each
			// axis sample into that many slots.
			sb
					.append("% Accelerometer average sample count: "
							+ this.channelCount + eol);
			// rawOutput is the same flag that makes processMeasurement subtract channelOffsets
			// from each axis.
			if (rawOutput) {
				sb.append("% NOTE: Offset nulled values!" + eol);
			}
		}

		sb
				.append("% ----------------------------------------------"
						+ eol);
		// accResultant is passed so the column header matches whether processMeasurement fills in
		// resultantAccel.
		sb.append(sensor2.formatHeader(forDevice, accResultant));

		return sb.toString();
	}

	@Override
	public final String[] getMeasurementModes() {
		// A ProbeDriver sensor is offered no "Sleep mode", which is the only mode besides power
		// down that setOperationMode maps to its own code.
		if (!(sensor2 instanceof ProbeDriver)) {
			String[] measurementModes = { "Measurement mode", "Power down mode",
					"Sleep mode" };
			return measurementModes;
		} else {
			String[] measurementModes = { "Measurement mode", "Power down mode" };
			return measurementModes;
		}
	}

	@Override
	public final void attachSensorDevice(ProbeBase aDevice) {
		sensor2 = (AbstractImuSensor) aDevice;
		demoBoard.setSensor(sensor2);

		demoBoard.initialize("250K", false, true);
	}

	@Override
	public final void initialize() {
		// Reset the device twice
		demoBoard.resetDevice();
		demoBoard.resetDevice();

		// Write 0x08 to the control register and read it back
		String ctrl = Integer.toHexString(0x01);
		String sense1 = "cs1";
		// A parse or index failure in the write and read-back is only logged; initialization goes
		// on to the revision and product reads.
		try {
			String tstEn = Integer.toHexString(0x08);

			demoBoard.sendMacroWithArgs("writeCTRL", ctrl, tstEn, sense1);

			// Leaves 20 ms between the control register write and its read-back.
			sleepMs(20);

			demoBoard.sendMacro("readCTRL", ctrl, sense1);

		} catch (NumberFormatException ex) {
			logger.severe(ex.getMessage());
		} catch (IndexOutOfBoundsException ex) {
			logger.severe(ex.getMessage());
		}

		// Read ASIC revision
		String revIDAddr = Integer.toHexString(0x00);
		String revId = demoBoard.sendMacro("readREVID", revIDAddr, sense1);
		// Must be set before readSerialNumber, which branches on getRevisionText.
		sensor2.setRevision(revId);
		logger.info("ASIC revision: " + sensor2.getRevisionText());

		String productAddr = Integer.toHexString(0x27);
		String prodID = demoBoard.sendMacro("readProdID", productAddr, sense1);
		// Auto-detect the sensor type from the product ID, or take it from
		// the demo descriptor
		if (autoDetect) {
			String autoID = "";
			try {
				// Drops the first two characters and the last one of the response, so a reply of
				// "0x12," gives "12", which parses as 18.
				autoID = prodID.substring(2, prodID.length() - 1);
				int intID = Integer.parseInt(autoID, 16);
				String label = sensor2.findProductCode(intID, null, demoPath);
				sensor2.setModel(label);
				// setModel has already been called by this point, so when no product matches, the
				// model is null and a warning is shown.
				if ((label == null)) {
					ui.showWarningKey("system.warning.autodetect.failed", "");
				}
			} catch (NumberFormatException ex) {
				logger.severe(ex.getMessage());
				ui.showWarningKey("system.warning.autodetect.failed", "");
			}
		} else {
			// With auto-detection off, the model comes from the demo descriptor instead of the
			// device.
			sensor2.setModel(demoConfig.sensorType);
		}

		logger.info("Sensor type (" + prodID + "): " + sensor2.getModel());

		// Read serial number
		String sn = this.readSerialNumber();
		logger.info("Sensor serial number: " + sn);
		sensor2.setSerial(sn);

		sensor2.loadConfig(demoPath);
	}

	@Override
	public final SensorReading processMeasurement(SensorReading aResult) {

		// Handle acceleration
		for (int i = 0; i < 3; i++) {
			double val = 0.0;
			if (i == 0 && aResult.accelX != null) {
				val = aResult.accelX;
			} else if (i == 1 && aResult.accelY != null) {
				val = aResult.accelY;
			} else if (i == 2 && aResult.accelZ != null) {
				val = aResult.accelZ;
			} else {
				continue;
			}

			if (rawOutput) {
				val -= this.channelOffsets[i];
			}
			// Writes the sample into slot startIndex of channel i's window of channelCount slots.
			pushSample(val, i, startIndex, this.channelCount);

			// Buffer measurement values for the statistics
			if (this.stdevEnabled) {
				updateStdev(val, i, this.extraOutput);
			}
		}

		// Handle temperature
		if (aResult.accelTemperature != null) {
			// Temperature uses channel 9 with its own index and a window of dataRate slots, and
			// the averaged value then replaces the raw temperature in the reading.
			pushSample(aResult.accelTemperature.doubleValue(),
					9, sampleIndex, this.dataRate);

			// Update result
			aResult.accelTemperature = this.channelAverages[9];
		}

		// Initialize raw offset values
		if (rawOutputPending) {
			// Takes the offsets from the unfiltered values of this reading, then clears the flag
			// so offsets are captured once per request.
			for (int i = 0; i < 3; i++) {
				if (i == 0 && aResult.accelXUnfiltered != null) {
					this.channelOffsets[i] = aResult.accelXUnfiltered;
				} else if (i == 1 && aResult.accelYUnfiltered != null) {
					this.channelOffsets[i] = aResult.accelYUnfiltered;
				} else if (i == 2 && aResult.accelZUnfiltered != null) {
					this.channelOffsets[i] = aResult.accelZUnfiltered;
				}
			}
			this.rawOutputPending = false;
		}

		// Update the result object
		if (sensor2.isAccAxisEnabled(0)) {
			aResult.accelX = this.channelAverages[0];
			if (this.stdevEnabled) {
				aResult.accelXOffset = this.channelValues[0];
			}
		}

		if (sensor2.isAccAxisEnabled(1)) {
			aResult.accelY = this.channelAverages[1];
			if (this.stdevEnabled) {
				aResult.accelYOffset = this.channelValues[1];
			}
		}

		if (sensor2.isAccAxisEnabled(2)) {
			aResult.accelZ = this.channelAverages[2];
			if (this.stdevEnabled) {
				aResult.accelZOffset = this.channelValues[2];
			}
		}

		// Resultant acceleration (only with more than two axes)
		if ((sensor2.getAccAxisCount() > 2) && this.accResultant) {
			// For example, averages of 0.6, 0.8 and 0.0 give a resultant of 1.0.
			aResult.resultantAccel = Math.sqrt(Math.pow(
					this.channelAverages[0], 2)
					+ Math.pow(this.channelAverages[1], 2)
					+ Math.pow(this.channelAverages[2], 2));
		}

		// The three ring indices advance independently and each wraps to 0 at its own limit; with
		// channelCount 4, startIndex runs 0, 1, 2, 3, 0.
		startIndex++;
		if (startIndex >= this.channelCount) {
			startIndex = 0;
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
		// aCommand is ignored; every read uses the same macro name.
		return demoBoard.sendMacro("readReg", aReg, null);
	}

	@Override
	public final String writeRegister(String aCommand, String aReg,
			String aValue) {
		return demoBoard.sendMacroWithArgs("writeReg", aReg, aValue, null);
	}

	@Override
	public final String[] getOperationModes() {
		// Throws instead of returning an empty array, so callers must not ask this demo for
		// operation modes.
		throw new IllegalArgumentException("Not supported for this demo system");
	}

	/**
	 * Reads the serial number of the sensor.
	 * 
	 * @return the serial number, or <code>null</code> if it could not be read
	 */
	private String readSerialNumber() {
		// The register strings start empty, so a read that never happens makes the substring calls
		// below throw, and the catch then returns null.
		String serNoStr = "";
		String hex0 = "";
		String hex1 = "";
		String hex2 = "";
		String hex3 = "";
		String hex4 = "";
		String hex5 = "";
		String result;

		try {
			// Delete macros
			result = demoBoard.deleteMacros();
			logErrorResult(result,
					"readSerialNumber(): Failed to delete macros");

			// Unlock and read the serial number registers; the unlock
			// register depends on the ASIC revision
			if (sensor2.getRevisionText().contains("0x23")) {
				result = demoBoard.sendMacroWithArgs("unlock", "16", "06",
						"cs1");
				logErrorResult(result,
						"readSerialNumber(): Failed to write register");

				result = demoBoard.sendMacroWithArgs("unlock", "16", "0D",
						"cs1");
				logErrorResult(result,
						"readSerialNumber(): Failed to write register");

				result = demoBoard.sendMacroWithArgs("unlock", "16", "0F",
						"cs1");
				logErrorResult(result,
						"readSerialNumber(): Failed to write register");

				hex0 = demoBoard.sendMacro("ser", "2A", "cs1");
				logErrorResult(hex0,
						"readSerialNumber(): Failed to read register");
				hex1 = demoBoard.sendMacro("ser", "2B", "cs1");
				logErrorResult(hex1,
						"readSerialNumber(): Failed to read register");
				hex2 = demoBoard.sendMacro("ser", "2C", "cs1");
				logErrorResult(hex2,
						"readSerialNumber(): Failed to read register");
				hex3 = demoBoard.sendMacro("ser", "2D", "cs1");
				logErrorResult(hex3,
						"readSerialNumber(): Failed to read register");
				hex4 = demoBoard.sendMacro("ser", "2E", "cs1");
				logErrorResult(hex4,
						"readSerialNumber(): Failed to read register");
				hex5 = demoBoard.sendMacro("ser", "2F", "cs1");
				logErrorResult(hex5,
						"readSerialNumber(): Failed to read register");
			} else {
				result = demoBoard.sendMacroWithArgs("unlock", "1E", "00",
						"cs1");
				logErrorResult(result,
						"readSerialNumber(): Failed to write register");

				result = demoBoard.sendMacroWithArgs("unlock", "1E", "06",
						"cs1");
				logErrorResult(result,
						"readSerialNumber(): Failed to write register");

				result = demoBoard.sendMacroWithArgs("unlock", "1E", "0D",
						"cs1");
				logErrorResult(result,
						"readSerialNumber(): Failed to write register");

				result = demoBoard.sendMacroWithArgs("unlock", "1E", "0F",
						"cs1");
				logErrorResult(result,
						"readSerialNumber(): Failed to write register");

				hex0 = demoBoard.sendMacro("ser", "2A", "cs1");
				logErrorResult(hex0,
						"readSerialNumber(): Failed to read register");
				hex1 = demoBoard.sendMacro("ser", "2B", "cs1");
				logErrorResult(hex1,
						"readSerialNumber(): Failed to read register");
				hex2 = demoBoard.sendMacro("ser", "2C", "cs1");
				logErrorResult(hex2,
						"readSerialNumber(): Failed to read register");
				hex3 = demoBoard.sendMacro("ser", "2D", "cs1");
				logErrorResult(hex3,
						"readSerialNumber(): Failed to read register");
				hex4 = demoBoard.sendMacro("ser", "2E", "cs1");
				logErrorResult(hex4,
						"readSerialNumber(): Failed to read register");
				hex5 = demoBoard.sendMacro("ser", "2F", "cs1");
				logErrorResult(hex5,
						"readSerialNumber(): Failed to read register");
			}

			// Do the conversion
			String hexSerNo = hex3.substring(2, 4) + hex2.substring(2, 4)
					+ hex1.substring(2, 4) + hex0.substring(2, 4);

			long serNoLong0 = Long.parseLong(hexSerNo, 16);
			serNoStr = String.valueOf(serNoLong0);

			char major = (char) Integer.parseInt(hex4.substring(2, 4), 16);

			// Pad with leading zeros to ten digits
			if (serNoStr.length() == 8) {
				serNoStr = "00" + serNoStr;
			} else if (serNoStr.length() == 9) {
				serNoStr = "0" + serNoStr;
			}

			// Append the suffix built from registers 0x2E and 0x2F
			String serNoLong1 = "";
			// When register 0x2E replies exactly "0x2e,", the suffix is "." plus the decimal value
			// of register 0x2F, so "0x07," gives ".7". Otherwise the 0x2E byte becomes a character
			// and is followed by the upper-case hex of 0x2F, so 0x41 and 0x0b give "A0B".
			if (hex4.equals("0x2e,")) {
				int serNoInt1 = Integer.parseInt(hex5.substring(2, 4), 16);
				serNoLong1 = String.valueOf(serNoInt1);
				serNoStr += "." + serNoLong1;
			} else {
				String minor = hex5.substring(2, 4).toUpperCase();
				serNoStr += Character.toString(major) + minor;
			}

		} catch (Exception e) {
			serNoStr = null;
		}

		// Write back a zero to the unlock register
		if (sensor2.getRevisionText().contains("0x23")) {
			result = demoBoard.sendMacroWithArgs("unlock", "16", "00", "cs1");
			logErrorResult(result,
					"readSerialNumber(): Failed to write register");
		} else {
			result = demoBoard.sendMacroWithArgs("unlock", "1E", "00", "cs1");
			logErrorResult(result,
					"readSerialNumber(): Failed to write register");
		}

		return serNoStr;
	}

	/**
	 * Test the on-product memory.
	 * 
	 * @param isInternalTest
	 *            boolean as either Internal or external test
	 * @return a <code>String</code> object containing the diagnostic
	 *         information
	 */
	@Override
	public final String readStatusRegisters(boolean isInternalTest) {
		// The result joins the trimmed replies in order: status, then interrupt status for a
		// non-ProbeDriver sensor, then revision, product ID and control register when
		// isInternalTest is false.
		String returnStr = "";
		Sca3000Demo caller = this;

		String result;
		result = caller.demoBoard.deleteMacros();
		logErrorResult(result,
				"executeMemorySelfTest(): Failed to delete macros");

		// Set default values
		String ctrlReg = Integer.toHexString(0x01);
		String sense = "cs1";
		String ctrlDef = Integer.toHexString(0x00);
		// Writes 0 to the control register first, then 0x04 to start the memory test.
		result = caller.demoBoard.sendMacroWithArgs("writeCTRL", ctrlReg,
				ctrlDef, sense);
		logErrorResult(result,
				"executeMemorySelfTest(): Failed to execute macro");

		// Run the memory test
		String ctrlVal = Integer.toHexString(0x04);

		logger.info("Executing memory self-test function...");
		result = caller.demoBoard.sendMacroWithArgs("writeCTRL", ctrlReg,
				ctrlVal, sense);
		logErrorResult(result,
				"executeMemorySelfTest(): Failed to execute macro");

		// Wait...
		sleepMs(1);

		// Skip the STS step if the control register cannot be parsed
		stsTest: if (!(sensor2 instanceof ProbeDriver)) {
			caller.demoBoard.deleteMacros();

			String ctrl = Integer.toHexString(0x01);
			String cs1 = "cs1";
			String ctrlContent = caller.demoBoard.sendMacro("readCTRL", ctrl,
					cs1);
			int ctrlContentVal = 0;
			try {
				ctrlContentVal = Integer.parseInt(ctrlContent.substring(2, 4),
						16);

			} catch (NumberFormatException ex) {
				logger.severe(ex.getMessage());
				break stsTest;
			} catch (IndexOutOfBoundsException ex) {
				logger.severe(ex.getMessage());
				break stsTest;
			}
			// The OR sets bit 0x02 and keeps the other bits, so 0x04 becomes 0x06, which
			// toHexString gives as "6".
			int stsVal = ctrlContentVal | 0x02;
			logger.info("Executing STS...");
			String stsReg = Integer.toHexString(stsVal);

			caller.demoBoard
					.sendMacroWithArgs("writeCTRL", ctrl, stsReg, cs1);
			sleepMs(20);
		}

		// Process the results

		// Acc status
		result = demoBoard.deleteMacros();
		logErrorResult(result,
				"readStatusRegisters(): Failed to delete macros");
		String statusAddr = Integer.toHexString(0x02);
		String accStatus = demoBoard
				.sendMacro("readStatus", statusAddr, "cs1");
		logger.info("Acc status: " + accStatus);
		returnStr += accStatus.trim();

		// Acc int status
		if (!(sensor2 instanceof ProbeDriver)) {
			String intAddr = Integer.toHexString(0x16);
			String intStatus = demoBoard.sendMacro("readINT_STATUS", intAddr,
					"cs1");
			logger.info("Acc int status: " + intStatus);
			returnStr += intStatus.trim();
		}

		if (!isInternalTest) {
			// Production verification info.
			String revIDAddr = Integer.toHexString(0x00);
			String revid = demoBoard.sendMacro("readRevID", revIDAddr, "cs1");
			logger.info("Acc revid: " + revid);
			returnStr += revid.trim();

			// Acc prod id
			String prodIDAddr = Integer.toHexString(0x27);
			String prodid = demoBoard
					.sendMacro("readProdID", prodIDAddr, "cs1");
			logger.info("Acc prodid: " + prodid);
			returnStr += prodid.trim();

			// Acc ctrl reg
			String ctrlRegAddr = Integer.toHexString(0x01);
			String ctrl = demoBoard.sendMacro("readCTRL", ctrlRegAddr, "cs1");
			logger.info("Acc ctrl: " + ctrl);
			returnStr += ctrl.trim();
		}

		return returnStr;
	}

	@Override
	public final void onBoardSelected(final EvaluationBoard aBoard) {
		// Board selection has no effect for this demo.
		return;
	}

	@Override
	public final void setOperationMode(final String aMode) {
		logger.info("Setting operation mode: " + aMode);
		sensor2.setLabel(aMode);
		// Control register address
		String ctrl = Integer.toHexString(0x01);

		// Any name other than the power down or sleep modes sends "00" and is the only case that
		// sets started.
		String mode = "00";
		if (aMode.equals("Power down mode")) {
			mode = "20";
		} else if (aMode.equals("Sleep mode")) {
			mode = "10";
		} else {
			started = true;
		}
		String result = demoBoard.sendMacroWithArgs("setCtrl", ctrl, mode,
				"cs1");
		// logErrorResult is only called on a non-null reply.
		if (result != null) {
			logErrorResult(result,
					"setMeasurementMode(): Failed to set operating mode");
		}

	}
}
