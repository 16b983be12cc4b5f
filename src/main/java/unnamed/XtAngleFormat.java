/*
 * Builds the command sequence that reads an XT sensor either over SPI or as two single-ended ADC
 * channels, then turns each comma-separated reply line into a SensorReading and writes it out.
 * buildMeasurementMacros and parse both branch on the inherited flags started, verify, extended
 * and done and on typeCodes, so the fields of a reply line come in the order the commands were
 * added. buildMeasurementMacros also copies extendedData into extended, which formatHeader and
 * parse read afterwards. The active label picks the SPI or ADC path in every method.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.math.RoundingMode;
import java.util.Locale;

public final class XtAngleFormat extends AbstractIncSensor {
	/**
	 * With spi false the ADC mode is the only label offered. labelNumber is kept in count.
	 */
	public XtAngleFormat(int labelNumber, boolean spi) {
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
		return 3;
	}

	/**
	 * The CSV header names the two raw fields of the active label; the other form names both
	 * outputs and both angles. Both forms then add VDD, Temperature when extended, and one PIN
	 * column per type code. angleXenabled is not read.
	 */
	@Override
	public String formatHeader(boolean isCsv, boolean angleXenabled) {
		String h = System.getProperty("line.separator");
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
			return new StringBuilder().append("% Timestamp").append(separator).append("OUT2")
					.append(separator).append("OUT1").append(separator).append("ANGLE_OUT2")
					.append(separator).append("ANGLE_OUT1").append(extraHeaders).append(pinHeaders)
					.append(h).toString();
		}
	}

	@Override
	public Command[] buildMeasurementMacros(int samplePeriod, int sampleRate, boolean extendedData) {
		// At most 14 commands plus two per pin are added: one resume, six SPI, two verify, three
		// extended, two per pin, the XT command and the final rate. At least one trailing slot
		// therefore stays null.
		Command[] cmds = new Command[15 + (typeCodes.size() << 1)];
		int cmdIndex = 0;

		// parse and formatHeader read extended later, so this call must come before parsing the
		// lines of a new run.
		extended = extendedData;
		if (started) {
			cmds[cmdIndex++] = new ProtocolCommand(null, false);
		}
		if (label.equals("SPI")) {
			// Reads addresses 16 and 17 in turn, each answered by a 16-bit hex field; parse reads
			// these as hex1 and hex2.
			cmds[cmdIndex++] = new ProtocolCommand(0);
			cmds[cmdIndex++] = new ScriptCommand(8, "0x" + Integer.toHexString(16), 11,
					"0x7FF", "cs1");
			cmds[cmdIndex++] = new ProtocolCommand("HEX", 0, 16);
			cmds[cmdIndex++] = new ProtocolCommand(0);
			cmds[cmdIndex++] = new ScriptCommand(8, "0x" + Integer.toHexString(17), 11,
					"0x7FF", "cs1");
			cmds[cmdIndex++] = new ProtocolCommand("HEX", 0, 16);
		} else if (label.equals("ADC (Single ended)")) {
			// ADC mode reads the board's read and write channels in microvolts with the current
			// scale. Each read is answered by a 32-bit hex field.
			cmds[cmdIndex++] = new ScriptCommand(BoardRegistry.getReadIndex().intValue(),
					"uV", scale, 0, "MEAN");
			cmds[cmdIndex++] = new ProtocolCommand("HEX", 0, 32);
			cmds[cmdIndex++] = new ScriptCommand(BoardRegistry.getWriteIndex().intValue(),
					"uV", scale, 0, "MEAN");
			cmds[cmdIndex++] = new ProtocolCommand("HEX", 0, 32);
		}
		// Adds the supply reading that parse stores in timeout.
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

		for (Integer pinCode : typeCodes) {
			cmds[cmdIndex++] = new PinCommand(pinCode.intValue());
			cmds[cmdIndex++] = new ProtocolCommand("HEX", 0, 8);
		}

		cmds[cmdIndex++] = new ProtocolCommand("XT");
		// With done set, period and rate are packed into one value: period 2 and rate 50 give
		// 2050. In SPI mode without verify, a zero period raises a rate below 200 to 200.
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
	 * No register, array or reset macros exist for this sensor; these methods return null.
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
	 * The field order must match buildMeasurementMacros. Each field after the timestamp loses its first
	 * two characters, and missing fields throw ArrayIndexOutOfBoundsException.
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
			// Without a device timestamp, the time is built from the sample number in hex, so
			// sample 26 gives "0x1a".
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
			// timeout is a field, so when verify is off supplyVoltage repeats the value kept from
			// an earlier line, including the clamp applied below.
			reading.supplyVoltage = timeout;

			String temperature = "-";
			if (extended) {
				temperature = values[index++].substring(2);
				try {
					// The decoded value is divided by 32, so 800 gives 25.00 °C. A bad field is
					// logged and leaves accelTemperature unset.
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

			// rawDataStream keeps the fields as received: timestamp, both raw values, supply,
			// temperature when extended, then the pins.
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

			// Clamping timeout to at least 1 keeps the gain finite. With timeout 5000 the gain is
			// 1.
			if (timeout < 1.0D) {
				timeout = 1.0D;
			}
			double gain = 5000.0D / timeout;
			if (gain == 0.0D) {
				gain = 1.0D;
			}
			if (label.equals("SPI")) {
				try {
					// SPI values are centred on 1024, so "4FF" is 1279 and gives 255 before the
					// division by divisor.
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
				// Values are divided by 1000 and offset by half the supply. With timeout 5000, a
				// decoded 2,500,000 gives 2500 and an output of 0.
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
	 * Each value is written only when non-null, in the order Z, Y, X, angle units, supply,
	 * temperature, pins. Units and supply end with a tab and the rest with separator. The axes use
	 * pattern ff, supply one decimal and temperature two.
	 */
	@Override
	public void writeRecord(BufferedWriter out, SensorReading reading, String ff)
			throws IOException {
		if (reading.timeStamp != null) {
			out.write(reading.timeStamp + separator);
		}

		if (reading.accelZ != null) {
			out.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', ff,
					reading.accelZ, RoundingMode.HALF_UP)
					+ separator);
		}
		if (reading.accelY != null) {
			out.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', ff,
					reading.accelY, RoundingMode.HALF_UP)
					+ separator);
		}
		if (reading.accelX != null) {
			out.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', ff,
					reading.accelX, RoundingMode.HALF_UP)
					+ separator);
		}
		if (reading.angleUnit != null) {
			out.write(reading.angleUnit + "\t");
		}
		if (reading.angleXUnit != null) {
			out.write(reading.angleXUnit + "\t");
		}
		if (reading.supplyVoltage != null) {
			out.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.',"0.0",
					reading.supplyVoltage, RoundingMode.HALF_UP) + "\t");
		}

		if (reading.accelTemperature != null) {
			out.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.',"#0.00",
					reading.accelTemperature, RoundingMode.HALF_UP)  + separator);
		}
		if (reading.rawDataLines != null)
			for (int i = 0; i < reading.rawDataLines.length; i++)
				out.write(reading.rawDataLines[i] + separator);
	}
}
