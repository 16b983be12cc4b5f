/*
 * Drives the XT sensor as an IMU: it issues SPI or single-ended ADC reads and decodes the reply
 * lines into SensorReading objects. The fields a line must hold are set by the commands that
 * buildMeasurementMacros adds, which depend on started, verify, done, typeCodes and extendedData.
 * That method also records extendedData in extended for formatHeader and parse. parseConfig fills
 * scaleFactor, which the ADC branch of parse divides by. The label picks between the two read
 * paths throughout.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.math.RoundingMode;
import java.util.Locale;

public final class XtSpiFormat extends AbstractImuSensor {
	/**
	 * Without SPI the ADC label is the only one offered. labelNumber goes into count.
	 */
	public XtSpiFormat(int labelNumber, boolean spi) {
		super("XT");
		if (spi) {
			headers = new String[] { "SPI", "ADC (Single ended)" };
		} else {
			headers = new String[] { "ADC (Single ended)" };
		}
		model = null;
		count = labelNumber;
	}

	@Override
	public int getDeviceTypeCode() {
		return 0;
	}

	/**
	 * The non-CSV header lists only the enabled acceleration axes, index 2 as Z, then Y, then X,
	 * the same order writeRecord writes them. The CSV header names the raw fields of the active
	 * label. isMetricUnit is not read.
	 */
	@Override
	public String formatHeader(boolean isCsv, boolean isMetricUnit) {
		String h = System.getProperty("line.separator");
		String axesHeaders = "";
		if (accAxisEnabled[2]) {
			axesHeaders = axesHeaders + separator + "Z";
		}
		if (accAxisEnabled[1]) {
			axesHeaders = axesHeaders + separator + "Y";
		}
		if (accAxisEnabled[0]) {
			axesHeaders = axesHeaders + separator + "X";
		}

		String extraHeaders = separator + "VDD";

		if (extended) {
			extraHeaders += separator + "Temperature";
		}
		String pinHeaders = "";
		for (Integer c : typeCodes) {
			pinHeaders = pinHeaders + separator + "PIN(" + PinCommand.getPinName(c) + ")";
		}
		if (isCsv) {
			if (getLabel().equals("SPI")) {
				return new StringBuilder().append("% Timestamp").append(separator).append("RDAX")
						.append(separator).append("RDAY").append(extraHeaders).append(pinHeaders)
						.append(h).toString();
			} else {
				return new StringBuilder().append("% Timestamp").append(separator).append("OUT1")
						.append(separator).append("OUT2").append(extraHeaders).append(pinHeaders)
						.append(h).toString();
			}
		} else {
			return new StringBuilder().append("% Timestamp").append(axesHeaders).append(extraHeaders)
					.append(pinHeaders).append(h).toString();
		}
	}

	@Override
	public Command[] buildMeasurementMacros(int samplePeriod, int sampleRate, boolean extendedData) {
		// The array holds 18 entries plus two per pin, but at most 14 plus two per pin are filled,
		// so at least four trailing entries stay null.
		Command[] cmds = new Command[18 + (typeCodes.size() << 1)];
		int cmdIndex = 0;

		// This must run before lines of the new run are parsed, because parse decides from
		// extended whether a temperature field is present.
		extended = extendedData;
		if (started) {
			cmds[cmdIndex++] = new ProtocolCommand(null, false);
		}
		// SPI reads address 16, then 17, each followed by a 16-bit hex reply that parse reads as
		// hex1 and hex2.
		if (label.equals("SPI")) {
			cmds[cmdIndex++] = new ProtocolCommand(0);
			cmds[cmdIndex++] = new ScriptCommand(8, "0x" + Integer.toHexString(16), 11,
					"0x7FF", "cs1");
			cmds[cmdIndex++] = new ProtocolCommand("HEX", 0, 16);
			cmds[cmdIndex++] = new ProtocolCommand(0);
			cmds[cmdIndex++] = new ScriptCommand(8, "0x" + Integer.toHexString(17), 11,
					"0x7FF", "cs1");
			cmds[cmdIndex++] = new ProtocolCommand("HEX", 0, 16);
		} else if (label.equals("ADC (Single ended)")) {
			// The read and write channels are sampled in microvolts at the current scale and
			// answered as 32-bit hex.
			cmds[cmdIndex++] = new ScriptCommand(BoardRegistry.getReadIndex().intValue(),
					"uV", scale, 0, "MEAN");
			cmds[cmdIndex++] = new ProtocolCommand("HEX", 0, 32);
			cmds[cmdIndex++] = new ScriptCommand(BoardRegistry.getWriteIndex().intValue(),
					"uV", scale, 0, "MEAN");
			cmds[cmdIndex++] = new ProtocolCommand("HEX", 0, 32);
		}
		// The supply reading added here is the field parse stores in timeout.
		if (verify) {
			cmds[cmdIndex++] = new ScriptCommand(
					BoardRegistry.getPrimaryIndex().intValue(), "uV", 1, 0, "MEAN");
			cmds[cmdIndex++] = new ProtocolCommand("HEX", 0, 32);
		}

		if (extendedData) {
			cmds[cmdIndex++] = new ScriptCommand("SETUP,MODE", "3");
			cmds[cmdIndex++] = new ScriptCommand(16, "0x0000", 0, "0xFFFF", "CS3");
			cmds[cmdIndex++] = new ProtocolCommand("HEX", 0, 16);
		}

		// Each type code adds a pin read and an 8-bit hex field, kept unconverted in rawDataLines.
		for (Integer pinCode : typeCodes) {
			cmds[cmdIndex++] = new PinCommand(pinCode.intValue());
			cmds[cmdIndex++] = new ProtocolCommand("HEX", 0, 8);
		}

		cmds[cmdIndex++] = new ProtocolCommand("XT");
		// Once done is set, the rate command takes a single packed value: period 3 and rate 20
		// give 3020. In SPI mode without verify and with a zero period, a rate of 100 is raised to
		// 200 first.
		if (!done) {
			cmds[cmdIndex] = new ScriptCommand(samplePeriod, sampleRate);
		} else {
			if (label.equals("SPI")) {
				if ((!verify) && (samplePeriod == 0) && (sampleRate < 200)) {
					sampleRate = 200;
				}
			}
			cmds[cmdIndex] = new ScriptCommand(samplePeriod * 1000 + sampleRate);
		}
		computeDataLength(cmds);
		return cmds;
	}

	@Override
	public Command[] buildStatusMeasurementMacros(int samplePeriod, int sampleRate, boolean extendedData) {
		return buildMeasurementMacros(samplePeriod, sampleRate, extendedData);
	}

	/**
	 * These macros are not built for this sensor; each method returns null.
	 */
	@Override
	public Command[] buildReadRegisterMacros(String registerName, String gain) {
		return null;
	}

	@Override
	public Command[] buildMacrosFromArray(String[] settings, String defaultLabel) {
		return null;
	}

	@Override
	public Command[] buildResetMacros() {
		return null;
	}

	@Override
	public int getMinVoltageMv() {
		return 5000;
	}

	@Override
	public int getMaxVoltageMv() {
		return 0;
	}

	@Override
	public Command[] buildWriteRegisterMacros(String registerName, String data, String gain) {
		return null;
	}

	/**
	 * Each field after the timestamp loses its first two characters. A line with fewer fields than
	 * buildMeasurementMacros produced throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	public SensorReading parse(String line, long sample) {
		SensorReading reading = new SensorReading(line);
		StringBuilder rstream = new StringBuilder();
		String[] values = line.split("\\,");
		if ((values != null) && (values.length != 0)) {
			String hex1 = null;
			String hex2 = null;
			int index = 0;
			// When the device sends no timestamp, the sample count formatted as hex is used
			// instead.
			if (started) {
				reading.timeStamp = accumulateTime(values[index++]);
			} else {
				reading.timeStamp = accumulateTime("0x" + Integer.toHexString((int) sample));
			}
			if (label.equals("SPI")) {
				hex1 = values[index++].substring(2);
				hex2 = values[index++].substring(2);
			} else if (label.equals("ADC (Single ended)")) {
				hex1 = values[index++].substring(2);
				hex2 = values[index++].substring(2);
			}
			if (verify) {
				timeout = parseScaled(values[index++].substring(2));
			}
			reading.supplyVoltage = timeout;

			// supplyVoltage takes the timeout field whether or not it was read from this line, so
			// without verify it carries an earlier value, clamped below to at least 1.
			String temperature = "-";
			if (extended) {
				temperature = values[index++].substring(2);
				try {
					// The decoded count is divided by 32, so 640 gives 20.00 °C. A parse error is
					// logged and the temperature stays unset.
					reading.accelTemperature = (double) ChecksumUtil.parseHexUnwrap(temperature, 8191);
					reading.accelTemperature /= 32.0D;
					reading.temperatureUnit = "°C";
				} catch (NumberFormatException e) {
					log.severe(e.getMessage());
				}
			}
			reading.rawDataLines = new String[typeCodes.size()];
			for (int i = 0; i < typeCodes.size(); i++) {
				reading.rawDataLines[i] = values[index++].substring(2);
			}

			// rawDataStream joins the timestamp, both raw values, the supply, the temperature when
			// extended, and the pin fields.
			rstream.append(reading.timeStamp);
			rstream.append(separator);
			rstream.append(hex1);
			rstream.append(separator);
			rstream.append(hex2);
			rstream.append(separator);
			rstream.append(reading.supplyVoltage);
			if (extended) {
				rstream.append(separator);
				rstream.append(temperature);
			}
			if (reading.rawDataLines != null) {
				for (int i = 0; i < reading.rawDataLines.length; i++) {
					rstream.append(separator);
					rstream.append(reading.rawDataLines[i]);
				}
			}
			reading.rawDataStream = rstream.toString();

			// Since timeout is at least 1, the gain 5000 / timeout is finite; with timeout 2500 it
			// is 2.
			if (timeout < 1.0D) {
				timeout = 1.0D;
			}
			double gain = 5000.0D / timeout;
			if (gain == 0.0D) {
				gain = 1.0D;
			}
			if (label.equals("SPI")) {
				try {
					// Raw SPI counts are offset by 1024: "400" is 1024 and gives 0, and "3FF"
					// gives -1.
					int adcValue1 = Integer.parseInt(hex1, 16) - 1024;
					int adcValue2 = Integer.parseInt(hex2, 16) - 1024;
					reading.accelX = (adcValue1 / divisor);
					reading.accelXUnfiltered = reading.accelX;
					reading.accelY = (adcValue2 / divisor);
					reading.accelYUnfiltered = reading.accelY;
				} catch (NumberFormatException e) {
					log.severe(e.getMessage());
				}
			} else if (label.equals("ADC (Single ended)")) {
				// Decoded values are divided by 1000, then half the supply is subtracted. With
				// timeout 5000 and a decoded 3,000,000 that is 3000 - 2500 = 500, multiplied by
				// the gain 1 and divided by scaleFactor.
				double voltage1 = ChecksumUtil.parseHexLongUnwrap(hex1, 2147483647L) / 1000.0D;
				double voltage2 = ChecksumUtil.parseHexLongUnwrap(hex2, 2147483647L) / 1000.0D;
				double opampOutput1 = voltage1 - timeout / 2.0D;
				double opampOutput2 = voltage2 - timeout / 2.0D;

				reading.accelX = (opampOutput1 * gain / scaleFactor);
				reading.accelXUnfiltered = reading.accelX;
				reading.accelY = (opampOutput2 * gain / scaleFactor);
				reading.accelYUnfiltered = reading.accelY;
			}
			return reading;
		}
		return reading;
	}

	/**
	 * This sensor keeps no revision; the label passed in is ignored.
	 */
	@Override
	public void setRevision(String label) {
	}

	/**
	 * The ADC mode divides by the analog sensitivity, which nothing else sets for this sensor. It
	 * is read under the key of the inclinometers, whose ADC inputs are read the same way. A
	 * missing or non-integer value is only logged, as there.
	 */
	@Override
	protected void parseConfig(IniConfig ini) {
		super.parseConfig(ini);
		try {
			scaleFactor = Integer.parseInt(ini.getProperty("inc.analog.sensitivity"));
		} catch (NumberFormatException e) {
			log.severe(e.getMessage());
		}
	}

	/**
	 * Fields are written only when non-null: Z, Y, X with pattern format, then supply with one
	 * decimal and a tab, temperature with two decimals, and each raw pin field. There are no
	 * angle-unit columns here.
	 */
	@Override
	public void writeRecord(BufferedWriter out, SensorReading record, String format)
			throws IOException {
		if (record.timeStamp != null) {
			out.write(record.timeStamp + separator);
		}

		if (record.accelZ != null) {
			out.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', format,
					record.accelZ.doubleValue(), RoundingMode.HALF_UP)
					+ separator);
		}

		if (record.accelY != null) {
			out.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', format,
					record.accelY.doubleValue(), RoundingMode.HALF_UP)
					+ separator);
		}

		if (record.accelX != null) {
			out.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', format,
					record.accelX.doubleValue(), RoundingMode.HALF_UP)
					+ separator);
		}

		if (record.supplyVoltage != null) {
			out.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.',"0.0",
					record.supplyVoltage.doubleValue(), RoundingMode.HALF_UP) + "\t");
		}

		if (record.accelTemperature != null) {
			out.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', "#0.00",
					record.accelTemperature.doubleValue(), RoundingMode.HALF_UP)
					+ separator);
		}

		if (record.rawDataLines != null)
			for (int i = 0; i < record.rawDataLines.length; i++)
				out.write(record.rawDataLines[i] + separator);
	}
}
