package unnamed;

import java.io.IOException;

/**
 * The implementation of a demo system.
 */
public final class DemoSensorController extends DemoBaseSystem {

	/** The sensor device. */
	private TriAxisSensor device;

	/**
	 * Creates the demo system with the specified parameters.
	 * 
	 * @param callbacks
	 *            the user interface callbacks
	 * @param auto
	 *            auto-detect sensor type
	 * @throws IOException
	 *             if the demo system cannot be created
	 */
	public DemoSensorController( final DemoCallbacks callbacks, final boolean auto ) throws IOException {
		super(callbacks,auto);
	}

	/** {@inheritDoc} */
	@Override
	public final void setSensorDevice( final ProbeBase probe ) {
		// Any probe that is not a TriAxisSensor throws ClassCastException here.
		this.device = (TriAxisSensor)probe;
	}

	/** {@inheritDoc} */
	@Override
	public final String[] getMeasurementModes() {
		// The external compensation mode is offered only when the device reports itself valid.
		if (this.device.hasExternalCompensation()) {
			return new String[]{"Measurement mode","External compensation enabled"};
		} else {
			return new String[]{"Measurement mode"};
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void attachSensorDevice( final ProbeBase sensor ) {
		// set device
		this.device = (TriAxisSensor)sensor;
		// set sensor
		this.demoBoard.setSensor(this.device);
		// initialize board
		this.demoBoard.initialize("250K",false,true);
	}

	/** {@inheritDoc} */
	@Override
	public final void initialize() {

		this.demoBoard.resetDevice();
		this.demoBoard.resetDevice();
		this.logger.info("Setting summary registers");
		// max filter selection for autodetection
		this.setComboSummaryRegister();
		for( int i= 0; i< 3; i++) {
			// Chip selects CS1 to CS3 match the sensors that readRegister maps from labels (A) to
			// (C).
			final String dir = "CS"+String.valueOf(i+1);
			// read SPI identification register first
			final String id = this.demoBoard.sendMacro("readComboId","1D",dir);
			this.logger.info("ComboID: "+id);
			DemoBaseSystem.logErrorResult(id,"initializeSensor(): Failed to create macro");
			if (this.autoDetect) {
				// build the product code offset from the identification register
				try {
					final String msb = id.substring(5,6)+"00";
					final String lsb = id.substring(6,8);
					// The digit at index 5 is shifted left by 5 bits and ORed, not added, into the
					// two-digit low byte, so it overlaps bits 5 to 7 of that byte. For example,
					// "1" and "23" give 0x100 >> 3 = 0x20, and 0x20 | 0x23 = 0x23 = 35. A response
					// shorter than 8 characters or holding non-hex text lands in the catch below,
					// and then no model is set for that sensor.
					final int offset = (Integer.parseInt(msb,16) >> 3) | Integer.parseInt(lsb,16);
					final String model = this.device.findProductCode(offset,null,this.demoPath);
					this.device.setModel(model);
					// invalid part number
					if (model == null) {
						this.ui.showWarningKey("system.warning.autodetect.failed","");
					}
				} catch (final Exception e) {
					this.logger.severe(e.getMessage());
					this.ui.showWarningKey("system.warning.autodetect.failed","");
				}
			} else {
				// use product code from the demo profile
				this.device.setModel(this.demoConfig.sensorType);
			}
			this.logger.info("Sensor type: "+this.device.getModel());

			final String mode = this.demoBoard.sendMacro("readMode","17",dir);
			this.logger.info("Mode: "+mode);
			DemoBaseSystem.logErrorResult(mode,"initializeSensor(): Failed to create macro");
			// check mode bit 0x10 (first sensor only)
			final String value = mode.substring(4,8);
			// Only the first sensor's mode register can turn off ACC updates. The other sensors'
			// modes are read and logged only.
			if ((i == 0) && ((Integer.parseInt(value,16) & 0x10) > 0)) {
				// disable ACC data updates
				this.demoProperties.setProperty("demo.update.acc",String.valueOf(false));
			}

			// ASIC version
			final String icId = this.demoBoard.sendMacro("readICID","1E",dir);
			this.logger.info("IC identification: "+icId);
			try {
				// Only the low 5 bits count as the revision. For example, "0123" gives 0x123 &
				// 0x1F = 3, shown as "0x3". Any parse failure sets the label to "Error" instead.
				final int rev = Integer.parseInt(icId.substring(4, 8),16) & 0x1F;
				this.device.setRevision("0x"+Integer.toHexString(rev));
				this.logger.info("ASIC revision: "+this.device.getRevisionText());
			} catch (final Exception e) {
				this.logger.severe(e.getMessage());
				this.device.setRevision("Error");
			}
		}
		final String serNum = this.readSerialNumbers();
		this.logger.info("Sensor serial numbers: "+serNum);
		this.device.setSerial(serNum);
		this.device.loadConfig(this.demoPath);
	}

	/** {@inheritDoc} */
	@Override
	protected final String formatHeaderLine( final boolean raw, final String data ) {
		final String newLine = System.getProperty("line.separator");
		final StringBuilder buffer = new StringBuilder();
		this.writeFileHeader(buffer);
		buffer.append("% "+newLine);
		// serial number
		this.writeUnitInfo(raw,buffer);
		buffer.append("% "+newLine);
		// acquisition time
		this.writeAcquisitionInfo(buffer,data);

		// OUT filter selection
		final int filterValue = Integer.parseInt(this.getDemoProperty("demo.filter"));
		final String[] freq = DemoSensorController.getFilterFrequencies();
		// The value of "demo.filter" indexes the array from getFilterFrequencies, so it must be 0 or 1.
		// Any other value throws ArrayIndexOutOfBoundsException while the header is built.
		buffer.append("% Output filter selection: "+freq[filterValue]+" Hz"+newLine);

		// inter-sample data format
		buffer.append("% "+newLine);
		if (raw) {
			buffer.append("% Streaming raw data (HEX) received from the SPI bus."+newLine);
			buffer.append("% Acceleration and temperature data values are in 2's complement format."+newLine);
		} else {
			// calculated sample data
			buffer.append("% Accelerometer average sample count: "+this.channelCount+newLine);
			buffer.append("% Gyroscope average sample count: "+this.outputIndex+newLine);
			if (this.rawOutput) {
				buffer.append("% NOTE: Offset nulled values!"+newLine);
			}
		}
		buffer.append("% ----------------------------------------------"+newLine);

		// format sensor specific header
		buffer.append(this.device.formatHeader(raw,this.accResultant));

		return buffer.toString();
	}

	/**
	 * Creates an array of frequency values corresponding to the options of the output data filter.
	 * 
	 * @return the frequency values
	 */
	public static String[] getFilterFrequencies() {
		// Array positions match the filter selection values stored in "demo.filter".
		return new String[]{"10","60"};
	}

	/** {@inheritDoc} */
	@Override
	public final SensorReading processMeasurement( final SensorReading reading ) {

		// update the sample buffer
		for( int i= 0; i< 6; i++) {
			double value = 0;
			// gyroscope
			if ((i == 0) && (reading.gyroX != null)) {
				value = reading.gyroX;
			} else if ((i == 1) && (reading.gyroY != null)) {
				value = reading.gyroY;
			} else if ((i == 2) && (reading.gyroZ != null)) {
				value = reading.gyroZ;
			} else if ((i == 3) && (reading.accelX != null)) {
				value = reading.accelX;
			} else if ((i == 4) && (reading.accelY != null)) {
				value = reading.accelY;
			} else if ((i == 5) && (reading.accelZ != null)) {
				value = reading.accelZ;
			} else {
				// A missing axis value pushes no sample and feeds no filter. The shared indexes
				// below still advance.
				continue;
			}
			// apply offset correction
			if (this.rawOutput) {
				// Offsets are captured further down, after this reading has already been pushed. A
				// newly captured offset therefore applies from the next reading on.
				value -= this.channelOffsets[i];
			}
			// update sample buffers
			double range = this.channelCount;
			int index = this.startIndex;
			// Gyroscope channels 0 to 2 use outputIndex as their window length with endIndex.
			// Acceleration channels 3 to 5 use channelCount with startIndex.
			if (i < 3) {
				range = this.outputIndex;
				index = this.endIndex;
			}
			this.pushSample(value,i,index,range);
			if (this.stdevEnabled) {
				this.updateStdev(value,i,this.extraOutput);
			}
		}

		// update channels 6 to 8
		if (this.ioReady) {
			// Channels 6 to 8 are filled only while ioReady is set, which happens only in the
			// external compensation mode. They share sampleIndex and dataRate with the temperature
			// channel 9.
			this.pushSample(reading.packetCount.intValue(),6,this.sampleIndex,this.dataRate);
			this.pushSample(reading.errorCount.intValue(),7,this.sampleIndex,this.dataRate);
			this.pushSample(reading.sequenceNumber.intValue(),8,this.sampleIndex,this.dataRate);
			// update stationary sensor Y channel
			final double[] yvalues = new double[3];
			yvalues[0] = this.channelAverages[6];
			yvalues[1] = this.channelAverages[7];
			yvalues[2] = this.channelAverages[8];
			this.device.setYValues(yvalues);
		}
		if (reading.gyroTemperature != null) {
			this.pushSample(reading.gyroTemperature.doubleValue(),9,this.sampleIndex,this.dataRate);
			reading.gyroTemperature = Double.valueOf(this.channelAverages[9]);
		}

		// calculate static offset
		if (this.rawOutputPending) {
			for( int i= 0; i< 6; i++) {
				// update values and clear counter
				if ((i == 0) && (reading.gyroXUnfiltered != null)) {
					// An axis missing from this reading keeps its previous offset. The pending
					// flag is cleared either way, so the capture happens only once.
					this.channelOffsets[i] = reading.gyroXUnfiltered.doubleValue();
				} else if ((i == 1) && (reading.gyroYUnfiltered != null)) {
					this.channelOffsets[i] = reading.gyroYUnfiltered.doubleValue();
				} else if ((i == 2) && (reading.gyroZUnfiltered != null)) {
					this.channelOffsets[i] = reading.gyroZUnfiltered.doubleValue();
				} else if ((i == 3) && (reading.accelXUnfiltered != null)) {
					this.channelOffsets[i] = reading.accelXUnfiltered.doubleValue();
				} else if ((i == 4) && (reading.accelYUnfiltered != null)) {
					this.channelOffsets[i] = reading.accelYUnfiltered.doubleValue();
				} else if ((i == 5) && (reading.accelZUnfiltered != null)) {
					this.channelOffsets[i] = reading.accelZUnfiltered.doubleValue();
				}
			}
			// switch to raw mode
			this.rawOutputPending = false;
		}
		// update output values (gyroscope)
		if (this.device.isGyroAxisEnabled(0)) {
			// Output fields are replaced with running averages only for enabled axes. Disabled
			// axes keep the values they came in with, which may be null.
			reading.gyroX = Double.valueOf(this.channelAverages[0]);
			if (this.stdevEnabled) {
				reading.gyroXOffset = this.channelValues[0];
			}
		}
		if (this.device.isGyroAxisEnabled(1)) {
			reading.gyroY = Double.valueOf(this.channelAverages[1]);
			if (this.stdevEnabled) {
				reading.gyroYOffset = this.channelValues[1];
			}
		}
		if (this.device.isGyroAxisEnabled(2)) {
			reading.gyroZ = Double.valueOf(this.channelAverages[2]);
			if (this.stdevEnabled) {
				reading.gyroZOffset = this.channelValues[2];
			}
		}
		// update acceleration data
		if (this.device.hasAccel()) {
			if (this.device.isAccAxisEnabled(0)) {
				reading.accelX = Double.valueOf(this.channelAverages[3]);
				if (this.stdevEnabled) {
					reading.accelXOffset = this.channelValues[3];
				}
			}
			if (this.device.isAccAxisEnabled(1)) {
				reading.accelY = Double.valueOf(this.channelAverages[4]);
				if (this.stdevEnabled) {
					reading.accelYOffset = this.channelValues[4];
				}
			}
			if (this.device.isAccAxisEnabled(2)) {
				reading.accelZ = Double.valueOf(this.channelAverages[5]);
				if (this.stdevEnabled) {
					reading.accelZOffset = this.channelValues[5];
				}
			}
		}
		// The resultant is computed from the averaged acceleration channels. For example, 3, 4 and
		// 12 give 13.
		if ((this.device.getAccAxisCount() > 2) && (this.accResultant)) {
			reading.resultantAccel = Double.valueOf(Math.sqrt(Math.pow(this.channelAverages[3],2)+
					Math.pow(this.channelAverages[4],2)+
					Math.pow(this.channelAverages[5],2)));
		}
		// update indexes
		this.startIndex++;
		if (this.startIndex >= this.channelCount) {
			this.startIndex = 0;
		}
		this.endIndex++;
		if (this.endIndex >= this.outputIndex) {
			this.endIndex = 0;
		}
		this.writeIndex++;
		if (this.writeIndex >= DemoSensorController.this.windowSize) {
			this.writeIndex = 0;
		}
		this.sampleIndex++;
		if (this.sampleIndex >= this.dataRate) {
			this.sampleIndex = 0;
		}
		return reading;
	}

	/**
	 * Opens the locks and reads the bank values of all three sensors.
	 */
	private void openLocks2() {

		// check if already closed
		if (this.closing) {
			return;
		}

		final double[][] values = new double[3][9];
		for( int i= 0; i< 3; i++) {
			// get sensor side ID
			String label = "(A)";
			if (i == 1) {
				label = "(B)";
			} else if (i == 2) {
				label = "(C)";
			}
			// select primary bank (page 0)
			String resp = this.selectBank(i,0);
			DemoBaseSystem.logErrorResult(resp,"openLocks(): Failed to select bank");
			// delete macros and buffer caches from memory
			resp = this.demoBoard.deleteMacros();
			DemoBaseSystem.logErrorResult(resp,"openLocks(): Failed to delete macros");

			// sensor address
			String dir = this.device.addressX;
			if (i == 1) {
				dir = this.device.addressY;
			} else if (i == 2) {
				dir = this.device.addressZ;
			}
			// The three writes go to register 17 as a single macro sequence, and their order 0002,
			// 0001, 0004 is kept when they are merged below.
			final Command[] ares = this.device.buildWriteRegisterMacros("17","0002",dir);
			final Command[] bres = this.device.buildWriteRegisterMacros("17","0001",dir);
			final Command[] cres = this.device.buildWriteRegisterMacros("17","0004",dir);
			final Command[] macros = new Command[ares.length+bres.length+cres.length];
			int pos = 0;
			for( int j= 0; j< ares.length; j++) {
				macros[pos++] = ares[j];
			}
			for( int j= 0; j< bres.length; j++) {
				macros[pos++] = bres[j];
			}
			for( int j= 0; j< cres.length; j++) {
				macros[pos++] = cres[j];
			}
			resp = this.demoBoard.createMacro("open_locks",macros);
			DemoBaseSystem.logErrorResult(resp,"openLocks(): Failed to create macros");
			resp = this.demoBoard.executeMacros();
			DemoBaseSystem.logErrorResult(resp,"openLocks(): Failed to execute macros");

			// select bank 5
			this.selectBank(i,5);
			String sres = this.readRegister(label,"13");
			int value = Integer.parseInt(sres,16) & 0x1FF;
			values[i][0] = ChecksumUtil.parseHexUnwrap(Integer.toHexString(value),0xFF);
			sres = this.readRegister(label,"14");
			value = Integer.parseInt(sres,16) & 0xFF;
			values[i][1] = ChecksumUtil.parseHexUnwrap(Integer.toHexString(value),0x7F);
			// clear summary bits
			this.writeRegister(label,"13","0");
			this.writeRegister(label,"14","0");

			// select bank 6
			this.selectBank(i,6);
			sres = this.readRegister(label,"0C");
			value = Integer.parseInt(sres,16) & 0x1FF;
			values[i][2] = ChecksumUtil.parseHexUnwrap(Integer.toHexString(value),0xFF);
			sres = this.readRegister(label,"0D");
			value = Integer.parseInt(sres,16) & 0xFF;
			values[i][3] = ChecksumUtil.parseHexUnwrap(Integer.toHexString(value),0x7F);
			sres = this.readRegister(label,"12");
			value = Integer.parseInt(sres,16) & 0x1FF;
			values[i][4] = ChecksumUtil.parseHexUnwrap(Integer.toHexString(value),0xFF);
			sres = this.readRegister(label,"13");
			value = Integer.parseInt(sres,16) & 0xFF;
			values[i][5] = ChecksumUtil.parseHexUnwrap(Integer.toHexString(value),0x7F);
			// clear summary bits
			this.writeRegister(label,"0C","0");
			this.writeRegister(label,"0D","0");
			this.writeRegister(label,"12","0");
			this.writeRegister(label,"13","0");

			// select bank 4
			this.selectBank(i,4);
			sres = this.readRegister(label,"09");
			value = Integer.parseInt(sres,16) & 0x1FF;
			values[i][6] = ChecksumUtil.parseHexUnwrap(Integer.toHexString(value),0xFF);
			// Bits 9 to 14 of the same register form a second field. For example, 0x7E00 >> 9 =
			// 0x3F.
			value = Integer.parseInt(sres,16) >> 9;
			value &= 0x3F;
			values[i][7] = ChecksumUtil.parseHexUnwrap(Integer.toHexString(value),0x1F);
			sres = this.readRegister(label,"0A");
			value = Integer.parseInt(sres,16) & 0xF;
			values[i][8] = ChecksumUtil.parseHexUnwrap(Integer.toHexString(value),0x07);
			// clear summary bits
			this.writeRegister(label,"09","0");
			// This clears only the low nibble and writes back the upper 12 bits. For example,
			// "1A37" is written back as "1a30". toHexString gives lowercase hex with no leading
			// zeros, so "0005" is written as "0".
			value = Integer.parseInt(sres,16) & 0xFFF0;
			this.writeRegister(label,"0A",Integer.toHexString(value));

			// return to bank 0
			this.selectBank(i,0);
		}

		// update output
		this.device.setXValues(values);
	}

	/** {@inheritDoc} */
	@Override
	public final String readRegister( final String label, final String address ) {

		// "(B)" maps to CS2 and "(C)" to CS3. Any other label, including "(A)", maps to CS1.
		String label2 = "CS1";
		if (label.contains("(B)")) {
			label2 = "CS2";
		} else if (label.contains("(C)")) {
			label2 = "CS3";
		}
		// read the register
		final String ret = this.demoBoard.sendMacro("readReg",address,label2);
		// Only characters 4 to 7 of the response are returned. A response shorter than 8
		// characters throws.
		return ret.substring(4,8);
	}

	/** {@inheritDoc} */
	@Override
	public final String[] getOperationModes() {
		// This demo system always throws here; callers must use getMeasurementModes instead.
		throw new IllegalArgumentException("Not supported for this demo system");
	}

	/** {@inheritDoc} */
	@Override
	public final String readStatusRegisters(final boolean log ) {

		String data = "";
		for( int i= 0; i< 3; i++) {
			// get sensor ID
			final String label = "CS"+String.valueOf(i+1);
			// delete macros and buffer caches from memory
			String res = this.demoBoard.deleteMacros();
			DemoBaseSystem.logErrorResult(res,"readStatusRegisters(): Failed to delete macros");
			// read status summary register
			res = this.demoBoard.sendMacro("readStatSum","1F",label);
			DemoBaseSystem.logErrorResult(res,"readStatusRegisters(): Failed to create macro");
			this.logger.info("Status summary: "+res);
			data += res.trim();
			// read rate status one register
			res = this.demoBoard.sendMacro("readRateStat1","09",label);
			DemoBaseSystem.logErrorResult(res,"readStatusRegisters(): Failed to create macro");
			this.logger.info("RATE status 1: "+res);
			data += res.trim();
			// read rate status two register
			res = this.demoBoard.sendMacro("readRateStat2","0A",label);
			DemoBaseSystem.logErrorResult(res,"readStatusRegisters(): Failed to create macro");
			this.logger.info("RATE status 2: "+res);
			data += res.trim();
			// read acceleration status one register
			res = this.demoBoard.sendMacro("readAccStat1","0F",label);
			DemoBaseSystem.logErrorResult(res,"readStatusRegisters(): Failed to create macro");
			this.logger.info("ACC status 1: "+res);
			data += res.trim();
			// read common status register
			res = this.demoBoard.sendMacro("readCommonStat","1B",label);
			DemoBaseSystem.logErrorResult(res,"readStatusRegisters(): Failed to create macro");
			this.logger.info("Common status: "+res);
			data += res.trim();
			// add additional registers
			if (!log) {
				// read temperature register
				res = this.demoBoard.sendMacro("readTemp","07",label);
				DemoBaseSystem.logErrorResult(res,"readStatusRegisters(): Failed to create macro");
				this.logger.info("Temperature: "+res);
				data += res.trim();
				// read combo id register
				res = this.demoBoard.sendMacro("readComboId","1D",label);
				DemoBaseSystem.logErrorResult(res,"readStatusRegisters(): Failed to create macro");
				this.logger.info("Combo ID: "+res);
				data += res.trim();
				// read IC ID register
				res = this.demoBoard.sendMacro("readICId","1E",label);
				DemoBaseSystem.logErrorResult(res,"readStatusRegisters(): Failed to create macro");
				this.logger.info("IC ID: "+res);
				data += res.trim();
			}
		}
		// delete macros and buffer caches from memory
		final String res = this.demoBoard.deleteMacros();
		DemoBaseSystem.logErrorResult(res,"readStatusRegisters(): Failed to delete macros");
		return data;
	}

	/**
	 * Reads the serial number for all three sensor interfaces (T_ID0 and T_ID1).
	 * 
	 * @return the serial numbers
	 */
	private String readSerialNumbers() {

		String serNum = "";
		for( int i= 0; i< 3; i++) {
			// clear caches from memory
			final String label = "CS"+String.valueOf(i+1);
			String clear = this.demoBoard.deleteMacros();
			DemoBaseSystem.logErrorResult(clear,"readSerialNumber(): Failed to delete macros");
			// read T_ID0
			String sn = this.demoBoard.sendMacro("read_T_ID0","18",label);
			DemoBaseSystem.logErrorResult(sn,"readSerialNumber(): Failed to create macro");
			this.logger.info("T_ID0: "+sn);
			final String id0 = sn;
			clear = this.demoBoard.deleteMacros();
			DemoBaseSystem.logErrorResult(clear,"readSerialNumber(): Failed to delete macros");
			// read T_ID1
			sn = this.demoBoard.sendMacro("read_T_ID1","19",label);
			DemoBaseSystem.logErrorResult(sn,"readSerialNumber(): Failed to create macro");
			this.logger.info("T_ID1: "+sn);
			final String id1 = sn;
			clear = this.demoBoard.deleteMacros();
			DemoBaseSystem.logErrorResult(clear,"readSerialNumber(): Failed to delete macros");
			String id = "Failed to read serial number";
			// One short response from any sensor ends the whole read and returns only the error
			// text, dropping serials already built for earlier sensors.
			if ((id1.length() < 11) || (id0.length() < 11)) {
				this.logger.severe(id);
				return id;
			}
			// T_ID1 supplies the high four hex digits and T_ID0 the low four. For example, "00BC"
			// and "614E" give 0x00BC614E = 12345678, which is padded to "0012345678". The value is
			// parsed as a long, so a leading digit of 8 or above stays positive, and the largest
			// result, 4294967295, already has ten digits.
			id = id1.substring(4, 8)+id0.substring(4, 8);

			// convert to decimal value
			try {
				long sn10 = Long.parseLong(id,16);
				id = String.valueOf(sn10);
				// pad to get the ten digit format
				if (id.length() == 8) {
					id = "00"+id;
				} else if (id.length() == 9) {
					id = "0"+id;
				}
			} catch (final NumberFormatException e) {
				this.logger.severe(e.getMessage());
			}
			// If "demo.ser.id" is not set, string concatenation appends the text "null".
			serNum += id+this.demoProperties.getProperty("demo.ser.id");
			if (i < 2) {
				serNum += ", ";
			}
		}
		return serNum;
	}

	/**
	 * Configures the specified filter coefficient for all axes on all sensors.
	 * 
	 * @return true if the filter coefficient setup is correct
	 */
	public final boolean setComboSummaryRegister() {

		boolean valid = true;
		// delete macros and buffer caches from memory
		String resp = this.demoBoard.deleteMacros();
		DemoBaseSystem.logErrorResult(resp,"setComboSummaryRegister(): Failed to delete macros");
		// This round trip always yields "1f", the hex form of 31, which is used as the register
		// address for both the write and the read back.
		String bin = Integer.toBinaryString(31);
		// get hex equivalent
		int ivalue = Integer.parseInt(bin,2);
		bin = Integer.toHexString(ivalue);

		// select filter coefficient (LPF)
		final int coeff = Integer.parseInt(this.demoProperties.getProperty("demo.filter"));
		// The register holds the selection plus one. For example, "demo.filter" = 0 writes "1000"
		// and expects 1 back. The read back is masked to 2 bits, so a stored selection of 3 or
		// more can never match.
		String coeff2 = String.valueOf(coeff+1);
		for( int i= 0; i< 3; i++) {
			// sensor chip select
			final String dir = "CS"+String.valueOf(i+1);
			resp = this.demoBoard.sendMacroWithArgs("setFilt",bin,coeff2+"000",dir);
			DemoBaseSystem.logErrorResult(resp,"setComboSummaryRegister(): Failed to create macro");
			// wait for the updates to complete
			DemoBaseSystem.sleepMs(5);
			// read filter coefficient register
			String res = this.demoBoard.sendMacro("setFilt",bin,dir);
			res = res.substring(4,5);
			ivalue = Integer.parseInt(res,16) & 3;
			res = String.valueOf(ivalue);
			// A mismatch on one sensor marks the result invalid, but the remaining sensors are
			// still configured.
			if (!res.equals(coeff2)) {
				valid = false;
			}
			// delete macros and buffer caches from memory
			resp = this.demoBoard.deleteMacros();
			DemoBaseSystem.logErrorResult(resp,"setComboSummaryRegister(): Failed to delete macros");
		}
		return valid;
	}

	/** {@inheritDoc} */
	@Override
	public final void onBoardSelected( final EvaluationBoard board ) {}

	/**
	 * Selects the specified bank on the sensor.
	 * 
	 * @param ref
	 *            X, Y, or Z sensor reference
	 * @param bank
	 *            the bank number to set
	 * @return the command response
	 */
	private String selectBank( final int ref, final int bank ) {

		// delete macros and buffer caches from memory
		String res = this.demoBoard.deleteMacros();
		DemoBaseSystem.logErrorResult(res,"selectBank(): Failed to delete macros");
		// set bank
		String dir = this.device.addressX;
		if (ref == 1) {
			dir = this.device.addressY;
		} else if (ref == 2) {
			dir = this.device.addressZ;
		}
		final Command[] macros = this.device.buildWriteRegisterMacros("08",String.valueOf(bank),dir);
		res = this.demoBoard.createMacro("bank_sel",macros);
		DemoBaseSystem.logErrorResult(res,"selectBank(): Failed to create macros");
		// execute commands
		res = this.demoBoard.executeMacros();
		DemoBaseSystem.logErrorResult(res,"selectBank(): Failed to execute macros");
		return res;
	}

	/** {@inheritDoc} */
	@Override
	public final void setOperationMode( final String mode ) {

		this.logger.info("Setting operation mode: "+mode);

		// The label must be compared before it is replaced below. Only a switch from external
		// compensation back to measurement mode triggers the reset and reconfiguration.
		if (this.device.getLabel().equals("External compensation enabled") && (mode.equals("Measurement mode"))) {
			// reset the sensor to unlock open bits
			this.demoBoard.resetDevice();
			DemoBaseSystem.sleepMs(50);
			// set the MAX filter in order to ensure the correct sampling rate
			this.setComboSummaryRegister();
			DemoBaseSystem.sleepMs(10);
			// read status registers to clear the summary bits
			this.readStatusRegisters(false);
			// read status registers to clear the summary bits
			this.readStatusRegisters(false);
			// clear the closing flag
			this.closing = false;
		}
		this.device.setLabel(mode);

		// mode register address
		final String reg = Integer.toHexString(23);
		String args = "0000";
		if (mode.equals("Measurement mode")) {
			this.closing = false;
			// ioReady gates channels 6 to 8 in processMeasurement and also drives the locked
			// indicator below. A mode other than the two known ones leaves both flags unchanged.
			this.ioReady = false;
		} else if (mode.equals("External compensation enabled")) {
			// open the locks and read the bank values
			this.openLocks2();
			this.closing = true;
			this.ioReady = true;
		}
		// change indicator color if necessary
		this.device.setLocked(this.ioReady);

		// send command to set data output mode
		for( int i= 0; i< 3; i++) {
			final String label = "CS"+String.valueOf(i+1);
			final String res = this.demoBoard.sendMacroWithArgs("setMode",reg,args,label);
			if (res != null) {
				DemoBaseSystem.logErrorResult(res,"setMeasurementMode(): Failed to set operating mode");
			}
		}
		this.started = true;
	}

	/** {@inheritDoc} */
	@Override
	public final String writeRegister( final String label, final String address, final String value ) {

		// Uses the same label to chip select mapping as readRegister.
		String label2 = "CS1";
		if (label.contains("(B)")) {
			label2 = "CS2";
		} else if (label.contains("(C)")) {
			label2 = "CS3";
		}
		// write the register
		return this.demoBoard.sendMacroWithArgs("writeReg",address,value,label2);
	}
}
