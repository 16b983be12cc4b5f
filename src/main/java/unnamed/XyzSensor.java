/*
 * A three-axis gyro probe built on AbstractImuSensor. buildMeasurementMacros issues three pairs of
 * register writes, each followed by a 32-bit read, plus the pin reads. parse turns each resulting
 * comma-separated line into a timestamped reading: it takes the status bits and raw digits out of
 * three hex fields, scales them by the configured gyro sensitivity and fills the enabled axes. The
 * register read and write macros encode a hex address into a single command word on cs1.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Iterator;

public final class XyzSensor extends AbstractImuSensor {

	public XyzSensor(int axisCount) {
		super("XYZ");
		// A null model makes loadConfig load "default.properties".
		model = null;
		// count keeps the requested axis count, while parse always handles three axes.
		count = axisCount;
	}
	
	// =============================================================================================
	/* AbstractImuSensor overrides */

	@Override
	public final int getDeviceTypeCode() {
		return 1;
	}

	@Override
	public final String formatHeader(boolean bIsDualProbe, boolean bSixAxis) {
		return null;
	}

	@Override
	public final Command[] buildMeasurementMacros(int internalClockMode, int externalClockMode, boolean hasExternalClock) {
		Command[] commands;
		int index, i;
		int count;		

		count = 15 + typeCodes.size() * 2;
		commands = new Command[count];
		index = 0;
		
		// extended also decides whether axisColumns adds a Temperature column.
		extended = hasExternalClock;		
		
		if (started)
			commands[index++] = new ProtocolCommand(null, false);
		
		commands[index++] = new ScriptCommand(16, "0x3400", 0, "0xFFFF", "cs1");

		commands[index++] = new ScriptCommand(16, "0x3000", 0, "0xFFFF", "cs1");

		// Each pair of 16-bit writes on cs1 is followed by a 32-bit hex read; the three reads give
		// the three fields that parse expects.
		commands[index++] = new ProtocolCommand("HEX", 0, 32);

		commands[index++] = new ScriptCommand(16, "0x3C00", 0, "0xFFFF", "cs1");
		commands[index++] = new ScriptCommand(16, "0x3800", 0, "0xFFFF", "cs1");
		commands[index++] = new ProtocolCommand("HEX", 0, 32);

		commands[index++] = new ScriptCommand(16, "0x4400", 0, "0xFFFF", "cs1");
		commands[index++] = new ScriptCommand(16, "0x4000", 0, "0xFFFF", "cs1");
		commands[index++] = new ProtocolCommand("HEX", 0, 32);

		for (Iterator<Integer> it = typeCodes.iterator(); it.hasNext();) {
			i = it.next();
			commands[index++] = new PinCommand(i);
			commands[index++] = new ProtocolCommand("HEX", 0, 8);
		}
		
		commands[index++] = new ProtocolCommand("XYZ");
		// The last command takes the slot at index without advancing it. With done set, the two
		// clock modes are packed as internal * 1000 + external, so 2 and 5 give 2005.
		if (!done)
			commands[index] = new ScriptCommand(internalClockMode, externalClockMode);
		else
			commands[index] = new ScriptCommand(internalClockMode * 1000 + externalClockMode);

		computeDataLength(commands);

		return commands;
	}
	
	@Override
	public final Command[] buildStatusMeasurementMacros(int internalClockMode, int externalClockMode, boolean hasExternalClock) {
		return buildMeasurementMacros(internalClockMode, externalClockMode, hasExternalClock);
	}	

	@Override
	public final Command[] buildResetMacros() {
		// Writes data 00 to register 00, which buildWriteRegisterMacros encodes as the word
		// 0x0200.
		return buildWriteRegisterMacros("00", "00", "cs1");
	}

	@Override
	public final Command[] buildReadRegisterMacros(String address, String pin) {
		Command[] commands;
		int d, a, r;
		String asig;
				
		try {
			d = Integer.parseInt(address, 16);
		} catch (NumberFormatException e) {
			log.severe("Invalid register address: " + e.getMessage());
			return null;
		}
						
		// The address moves to bits 2 to 7, and anything above 0x3F is masked off: "0A" gives
		// 0x28, and "40" gives 0x00.
		a = d << 2;
		r = a & 0xFC; // Keep reg. address upper bits
		asig = Integer.toHexString(r);
		if (asig.length() == 1)
			asig = "0" + asig; 
		
		commands = new Command[2];
		commands[0] = new ScriptCommand(8, "0x" + asig, 8, "0xFF", "cs1");
		commands[1] = new ProtocolCommand("HEX", 0, 16);		

		return commands;
	}
			
	@Override
	public final Command[] buildMacrosFromArray(String[] labels, String pin) {
		throw new IllegalArgumentException("Not implemented for this sensor type");
	}

	@Override
	public final int getMinVoltageMv() {
		return 3300;
	}

	@Override
	public final int getMaxVoltageMv() {
		return 3300;
	}	
	
	@Override
	public final Command[] buildWriteRegisterMacros(String address, String data, String pin) {
		Command[] commands;		
		int d, a, r;
		String asig;
		String dataAsig;

		try {
			d = Integer.parseInt(address, 16);
		} catch (NumberFormatException e) {
			log.severe("Invalid register address: " + e.getMessage());
			return null;
		}
		
		a = d << 2;
		r = a & 0xFC; // Keep reg. address upper bits
		// Setting bit 1 is the only difference from the read encoding, so "0A" gives 0x2A here and
		// 0x28 for a read.
		r |= 2;
		asig = Integer.toHexString(r);
		// An optional 0x prefix is removed and a single digit is padded, so data "0x5" with
		// address "0A" gives the word 0x2A05; longer data is not shortened.
		if (data.startsWith("0x"))
			dataAsig = data.substring(2);
		else
			dataAsig = data;
		
		if (asig.length() == 1)
			asig = "0" + asig; 
		if (dataAsig.length() == 1)
			dataAsig = "0" + dataAsig;
		
		commands = new Command[1];
		commands[0] = new ScriptCommand(16, "0x" + asig + dataAsig, 0, "0xFFFF", "cs1");
		
		return commands;
	}
	
	@Override
	public final SensorReading parse(String line, long rawValue) {
		SensorReading reading;
		StringBuilder sb = new StringBuilder();
		int xyz;		
		double[] dxyz = new double[3];
		int axisCount = 3;
				
		reading = new SensorReading(line);
		String[] part = line.split("\\,");
		
		// With started set, the first field is the timestamp and the three data fields shift down,
		// so at least four fields are needed; otherwise the timestamp comes from rawValue as a hex
		// string.
		if (started) {
			if (part.length < 4) {
				log.severe("Too few fields: " + line);
				return null;
			}
			reading.timeStamp = accumulateTime(part[0]);
			part[0] = part[1];
			part[1] = part[2];
			part[2] = part[3];
		}
		else {
			reading.timeStamp = accumulateTime("0x" + Integer.toHexString((int)rawValue));
		}
		
		sb.append(reading.timeStamp);
		String[] rawXyz = new String[3];

		reading.status = 0;
		
		try {
			for (int i = 0; i < axisCount; ++i) {
				// Characters 0 and 1 are skipped, 2 and 3 hold the first status byte, 4 and 5
				// start the data, 6 and 7 hold a second status byte, and the data resumes at 8.
				// For example "0x08AB10CD" gives raw "ABCD" and sets bit 0x08 from "08" and bit
				// 0x10 from "10".
				rawXyz[i] = part[i].substring(4, 6) + part[i].substring(8);
				
				String fChkAsig = part[i].substring(2, 4);
				try {
					xyz = Integer.parseInt(fChkAsig, 16);
					// Status bits from both bytes of all three fields are ORed together into one
					// status.
					if ((xyz & 0x08) == 0x08) {
						reading.decoder.statusBit3 = true;
						reading.status |= 0x08;						
					}
					if ((xyz & 0x10) == 0x10) {
						reading.decoder.statusBit4 = true;
						reading.status |= 0x10;						
					}
					if ((xyz & 0x20) == 0x20) {
						reading.decoder.statusBit5 = true;
						reading.status |= 0x20;						
					}						
				}
				catch (NumberFormatException e) {
					log.severe(e.getMessage());
					// A status byte that fails to parse sets -2 (first byte) or -3 (second byte).
					// Later ORs of 0x08, 0x10 or 0x20 leave either negative code unchanged because
					// those bits are already set in it, but a later failure can replace it.
					reading.status = -2;
				}
				
				String mChkAsig = part[i].substring(6, 8);
				try {
					xyz = Integer.parseInt(mChkAsig, 16);
					if ((xyz & 0x08) == 0x08) {
						reading.decoder.statusBit3 = true;
						reading.status |= 0x08;
					}
					if ((xyz & 0x10) == 0x10) {
						reading.decoder.statusBit4 = true;											
						reading.status |= 0x10;						
					}
					if ((xyz & 0x20) == 0x20) {
						reading.decoder.statusBit5 = true;
						reading.status |= 0x20;						
					}
				}
				catch (NumberFormatException e) {
					log.severe(e.getMessage());
					reading.status = -3;
				}
			}			
						
		}
		catch (ArrayIndexOutOfBoundsException e) {
			log.severe(e.getMessage());			
			return null;
		}
		catch (IndexOutOfBoundsException e) {
			log.severe(e.getMessage());			
			return null;
		}

		
		sb.append(separator);
		// The raw stream lists the axes Z, Y, X after the timestamp, the same order as the rate
		// columns from axisColumns.
		sb.append(rawXyz[2]);
		sb.append(separator);
		sb.append(rawXyz[1]);
		sb.append(separator);
		sb.append(rawXyz[0]);

		reading.rawDataStream = sb.toString();

		for (int i = 0; i < axisCount; ++i) {
			xyz = ChecksumUtil.parseHexUnwrap(rawXyz[i], 32767);
			double sensitivity = gyroSensitivity[i];
			if (enabled)
				sensitivity = 1.0;
			// The unwrapped count is shifted right arithmetically before division; with enabled
			// set the sensitivity is 1, so only the shift applies. For example, 1000 with a shift
			// of 2 and a sensitivity of 10 gives 25.0.
			dxyz[i] = (double)(xyz >> gyroLsbShift) / sensitivity; 
		}

		if (gyroAxisEnabled[0]) {
			reading.gyroX = dxyz[0];			
			reading.gyroXUnfiltered = dxyz[0];
		}
		
		if (gyroAxisEnabled[1]) {
			reading.gyroY = dxyz[1];
			reading.gyroYUnfiltered = dxyz[1];
		}
		
		if (gyroAxisEnabled[2]) {
			reading.gyroZ = dxyz[2];
			reading.gyroZUnfiltered = dxyz[2];
		}


		return reading;
	}

	/**
	 * Left empty, so this sensor never changes the inherited revision.
	 */
	@Override
	public final void setRevision(String label2) {
	}

	@Override
	public final void writeRecord(BufferedWriter writer, SensorReading reading, String defFormat) throws IOException {
		throw new IOException("Not implemented");
	}	
}
