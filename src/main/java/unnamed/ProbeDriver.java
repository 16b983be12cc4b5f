/*
 * Builds the command sequence that polls a probe over chip-select "cs1" and decodes each reply
 * line into a SensorReading. buildStatusMeasurementMacros sizes its array from typeCodes, stores
 * the temperature choice in extended and records the expected reply size through
 * computeDataLength. parse then depends on extended, hasSecondary, started and typeCodes to find
 * each field in the comma-separated line, so those must match the commands that produced it.
 * Timestamps come from the inherited accumulateTime, so start and reset change what parse reports.
 */
package unnamed;

import java.util.List;

public final class ProbeDriver extends AbstractSensor {

	public ProbeDriver(int code) {
		super(code);
		buildPollCommands(3, false);
	}

	@Override
	public final Command[] buildStatusMeasurementMacros(int high, int low, boolean value) {
		Command[] commands;
		int j;

		// 17 slots cover the fixed commands including the optional temperature trio; when value is
		// false the last three stay null, which computeDataLength skips.
		j = 17 + (typeCodes.size() << 1);
		commands = new Command[j];
		// parse reads this flag to decide whether a temperature field follows the three axis
		// fields.
		this.extended = value;
		j = 0;
		commands[j++] = new ProtocolCommand(null, false);
		commands[j++] = new ScriptCommand(8, "0x15", 8, "0xFFFF", "cs1");
		commands[j++] = new ScriptCommand(8, "0x10", 8, "0xFFFF", "cs1");
		commands[j++] = new ProtocolCommand("HEX", 0, 32);

		commands[j++] = new ScriptCommand(8, "0x1C", 8, "0xFFFF", "cs1");
		commands[j++] = new ScriptCommand(8, "0x19", 8, "0xFFFF", "cs1");
		commands[j++] = new ProtocolCommand("HEX", 0, 32);

		commands[j++] = new ScriptCommand(8, "0x25", 8, "0xFFFF", "cs1");
		commands[j++] = new ScriptCommand(8, "0x20", 8, "0xFFFF", "cs1");
		commands[j++] = new ProtocolCommand("HEX", 0, 32);

		if (value) {
			commands[j++] = new ScriptCommand(8, "0x4C", 8, "0xFF", "cs1");
			commands[j++] = new ScriptCommand(8, "0x49", 8, "0xFF", "cs1");
			commands[j++] = new ProtocolCommand("HEX", 0, 16);
		}

		commands[j++] = new ScriptCommand(8, "0x08", 8, "0xFFFF", "cs1");
		commands[j++] = new ProtocolCommand("HEX", 0, 16);

		// Each type code adds a pin command and an 8-bit read, one reply field per code, which
		// parse collects into rawDataLines in the same order.
		for (Integer k : (List<Integer>) typeCodes) {
			commands[j++] = new PinCommand(k);
			commands[j++] = new ProtocolCommand("HEX", 0, 8);
		}

		commands[j++] = new ProtocolCommand(code);
		// The last slot is filled without incrementing j; high 2 and low 500 give 2500.
		commands[j] = new ScriptCommand(high * 1000 + low);
		// Must run after the array is complete, because it sums the expected reply length from
		// every command's text.
		computeDataLength(commands);
		return commands;
	}

	@Override
	public final SensorReading parse(String line, long value) {
		SensorReading reading;
		StringBuilder builder;
		String[] fields;
		double[] values;
		int index, axis, flags;
		String[] payloads;
		String temperatureRaw, timeHex;
		String secondary;
		reading = new SensorReading(line);
		builder = new StringBuilder();
		fields = line.split("\\,");
		temperatureRaw = null;
		secondary = null;
		index = 0;

		// When started, field 0 is a hex time counter and fields 1 to 3 are shifted down so the
		// axis loop reads indices 0 to 2 in both branches; index ends at 4, or 5 with temperature.
		if (started) {
			index++;
			reading.timeStamp = accumulateTime(fields[0]);
			index++;
			fields[0] = fields[1];
			index++;
			fields[1] = fields[2];
			index++;
			fields[2] = fields[3];
			if (extended) {
				index++;
				temperatureRaw = fields[4].substring(2);
			}
			if (hasSecondary) {
				secondary = fields[index++].substring(2);
				reading.deviceName = secondary.substring(2, 4) + separator;
			}
			reading.rawDataLines = new String[typeCodes.size()];
			for (int offset = 0; offset < typeCodes.size(); ++offset) {
				reading.rawDataLines[offset] = fields[index++].substring(2);
			}
		} else {
			// The 0x prefix is added because accumulateTime drops the first two characters before
			// parsing hex.
			timeHex = "0x" + Integer.toHexString((int) value);
			reading.timeStamp = accumulateTime(timeHex);
			index = 3;
			if (extended) {
				index++;
				temperatureRaw = fields[3].substring(2);
			}
			reading.rawDataLines = new String[typeCodes.size()];
			for (int offset = 0; offset < typeCodes.size(); ++offset) {
				reading.rawDataLines[offset] = fields[index++].substring(2);
			}
		}

		payloads = new String[3];
		reading.status = 0;
		reading.ready = false;
		reading.filterEnabled = false;
		try {
			// Each field holds two status bytes, each followed by its data byte(s).
			for (axis = 0; axis < 3; ++axis) {
				// For "0x02AB06CD" the flag bytes are 02 and 06 and the payload becomes "ABCD".
				payloads[axis] = fields[axis].substring(4, 6);
				payloads[axis] += fields[axis].substring(8);
				String result = fields[axis].substring(2, 4);
				boolean parityBit = false;
				try {
					// Bit 0 feeds the parity check, a clear bit 1 or a set bit 2 marks a framing
					// error, and bits 5 and 6 mark overflow and underflow, each ORed into status
					// with the same value.
					flags = Integer.parseInt(result, 16);
					if ((flags & 1) == 1) {
						parityBit = true;
					}
					if (!((flags & 2) == 2)) {
						reading.decoder.framingError = true;
						reading.status = reading.status | 2;
					}
					if ((flags & 4) == 4) {
						reading.decoder.framingError = true;
						reading.status = reading.status | 4;
					}
					if ((flags & 32) == 32) {
						reading.decoder.overflow = true;
						reading.status = reading.status | 32;
					}
					if ((flags & 64) == 64) {
						reading.decoder.underflow = true;
						reading.status = reading.status | 64;
					}
					String result2 = fields[axis].substring(4, 6);
					int data = Integer.parseInt(result2, 16);
					boolean failed = ChecksumUtil.checkParity(
							(parityBit ? 1 : 0), data, 8, false);
					if (failed) {
						reading.decoder.accelParityError = true;
						reading.status = reading.status | 1;
					}
				} catch (NumberFormatException e) {
					log.severe(e.getMessage());
					// A bad hex byte replaces status with -2 here or -3 below, discarding flags
					// already set.
					reading.status = -2;
				}
				String flagsText = fields[axis].substring(6, 8);
				parityBit = false;
				try {
					flags = Integer.parseInt(flagsText, 16);
					if ((flags & 1) == 1) {
						parityBit = true;
					}
					if (!((flags & 2) == 2)) {
						reading.decoder.framingError = true;
						reading.status = reading.status | 2;
					}
					if ((flags & 4) == 4) {
						reading.decoder.framingError = true;
						reading.status = reading.status | 4;
					}
					if ((flags & 32) == 32) {
						reading.decoder.overflow = true;
						reading.status = reading.status | 32;
					}
					if ((flags & 64) == 64) {
						reading.decoder.underflow = true;
						reading.status = reading.status | 64;
					}
					String result2 = fields[axis].substring(8);
					int data = Integer.parseInt(result2, 16);
					boolean failed = ChecksumUtil.checkParity(
							(parityBit ? 1 : 0), data, 8, false);
					if (failed) {
						reading.decoder.accelParityError = true;
						reading.status = reading.status | 1;
					}
				} catch (NumberFormatException e) {
					log.severe(e.getMessage());
					reading.status = -3;
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			log.severe(e.getMessage());
			return null;
		} catch (IndexOutOfBoundsException e) {
			log.severe(e.getMessage());
			return null;
		}

		// ready is set only when some status bit or an error code was recorded.
		if (!(reading.status == 0)) {
			reading.ready = true;
		}

		if (extended) {
			// A parsed value of 784 gives 784 >> 4 = 49, 49 / 3.1 ≈ 15.81, so 60.81.
			int raw = ChecksumUtil.parseHexUnwrap(temperatureRaw, 32767);
			double tcScale = 3.1;
			reading.accelTemperature = 45 + ((raw >> 4) / tcScale);
			reading.temperatureUnit = "°C";
		}

		// Only the first axis payload goes into the raw stream, followed by temperature, pin
		// fields and the secondary field.
		builder.append(reading.timeStamp);
		builder.append(separator);
		builder.append(payloads[0]);
		if (extended) {
			builder.append(separator);
			builder.append(temperatureRaw);
		}

		if (reading.rawDataLines != null) {
			for (int k = 0; k < reading.rawDataLines.length; ++k) {
				builder.append(separator);
				builder.append(reading.rawDataLines[k]);
			}
		}

		if (hasSecondary) {
			builder.append(separator);
			builder.append(secondary);
		}

		reading.rawDataStream = builder.toString();
		values = new double[3];
		for (axis = 0; axis < 3; axis++) {
			int a;
			double b;
			// With a parsed 800, a shift of 4 and divisor 2 the value is 25.0; when enabled is set
			// the divisor is ignored.
			a = ChecksumUtil.parseHexUnwrap(payloads[axis], 32767);
			a >>= accLsbShift;
			b = divisor;
			if (enabled) {
				b = 1.0;
			}
			values[axis] = a / b;
		}

		// Axes not flagged keep whatever values SensorReading starts with.
		if (accAxisEnabled[0]) {
			reading.accelX = values[0];
			reading.accelXUnfiltered = values[0];
		}

		if (accAxisEnabled[1]) {
			reading.accelY = values[1];
			reading.accelYUnfiltered = values[1];
		}

		if (accAxisEnabled[2]) {
			reading.accelZ = values[2];
			reading.accelZUnfiltered = values[2];
		}

		return reading;
	}

}
