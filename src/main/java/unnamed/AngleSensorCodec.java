/*
 * Builds command sequences for a three-axis angle sensor's register reads, register writes and
 * measurements, and decodes its comma-separated hex replies into readings. When paused is set,
 * each access is one 32-bit script frame; otherwise each is two 16-bit halves between
 * OutputCommand(count, 0) and OutputCommand(count, 1). Pin reads and a closing "K" step follow.
 * parse expects the three axis words in the order the measurement sequences request them.
 * checkConfig loads type, scales, offsets and calibration words from a properties file; setLabel
 * copies those scales into the AngleCalculator it picks, so new scales take effect only when
 * setLabel runs after checkConfig.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

public class AngleSensorCodec extends AbstractImuSensor {
	/**
	 * Starts as an ASIN calculator with no axis flags or sensitivities; setLabel replaces it once
	 * a known label arrives.
	 */
	private AngleCalculator angleCalculator;
	/**
	 * Integer copies of gyroScales, taken by setLabel and handed to the calculator.
	 */
	private int[] intSensitivities;
	/**
	 * Per-axis counts subtracted from each decoded value before angles are computed, but not from
	 * the scaled accel values.
	 */
	private int[] angleOffsets;
	/**
	 * Set from TYPE in checkConfig; the value 1 makes parse read the three axis words in reverse
	 * order.
	 */
	public int sensorType;
	/**
	 * Thirty-two words parsed as binary from the property keys "20" through "3F".
	 */
	public int[] calibrationBits;
	@Override
	public boolean isEnabled() {
		return false;
	}
	@Override
	public int getDeviceTypeCode() {
		return 0;
	}
	/**
	 * The constructor's buildMeasurementMacros call discards its result but sets extended and runs
	 * computeDataLength on the sequence.
	 */
	public AngleSensorCodec(int sampleRateHz) {
		super("K");
		model = null;
		count = sampleRateHz;
		gyroScales = new double[] {1.0d, 1.0d, 1.0d};
		angleOffsets = new int[3];
		intSensitivities = new int[3];
		buildMeasurementMacros(3, 0, false);
		angleCalculator = new AngleCalculator(AngleFormula.ASIN, null, 1, null);
		// setLabel matches these three strings exactly to choose a formula.
		headers = new String[] {"asin(x_in)", "atan2(x_in/y_in)", "atan2(x_in/sqrt(y_in^2 + z_in^2))"};

	}
	@Override
	public String formatHeader(boolean velocity, boolean forUnused) {
		String newline = System.getProperty("line.separator");
		String axes = "";
		String vel = "";
		// Columns go Z, Y, X to match the order in which writeRecord writes the accel and angle
		// values.
		if (accAxisEnabled[2]) {
			axes += separator + "Z";
			if (!velocity) vel += separator + "angleZ";
		}
		if (accAxisEnabled[1]) {
			axes += separator + "Y";
			if (!velocity) vel += separator + "angleY";
		}
		if (accAxisEnabled[0]) {
			axes += separator + "X";
			if (!velocity) vel += separator + "angleX";
		}
		String type = "";
		// The Resultant column appears only when forUnused is true and velocity is false.
		if (forUnused && !velocity) {
			type = separator + "Resultant";
		}
		String prot = "";
		Iterator<Integer> it = typeCodes.iterator();
		while (it.hasNext()) {
			int p = it.next().intValue();
			prot += separator + "PIN(" + PinCommand.getPinName(p) + ")";
		}
		String sec = "";
		int i;
		// With secondary entries, each setting title becomes a column with its spaces removed;
		// otherwise a StatusOK column matches the 1/0 flag that writeRecord writes.
		if (hasSecondary) {
			for (i = 0; i < entries.size(); i++) {
				String line = ((Setting)entries.get(i)).title;
				sec += separator + line.trim().replaceAll(" ", "");
			}
		} else if (!velocity) {
			sec = separator + "StatusOK";
		} 
		String header = "% Timestamp" + axes + type + vel + prot + sec + newline;
		return header;
	}
	@Override
	public Command[] buildMeasurementMacros(int format, int scale, boolean fastMode) {
		Command[] cmd;
		extended = fastMode;
		// Capacity fits exactly when started is set: non-paused is 1 + 19 commands + 2 per pin + 2
		// = 22 + 2n, and paused is 1 + 7 + 2n + 2. When started is false, the last slot is left
		// null.
		if (!paused) {
			cmd = new Command[20 + (typeCodes.size() << 1) + 2];
		} else {
			cmd = new Command[8 + (typeCodes.size() << 1) + 2];
		}
		int i = 0;
		if (started) {
			cmd[i++] = new ProtocolCommand(null, false);
		}
		if (paused) {
			// Three HEX reads follow, one per axis word that parse decodes.
			cmd[i++] = new ScriptCommand(32, "0x20000000", 0, "0", false);
			cmd[i++] = new ScriptCommand(32, "0x60000000", 0, "0xFFFFFFFF", false);
			cmd[i++] = new ProtocolCommand("HEX", 0, 32);

			cmd[i++] = new ScriptCommand(32, "0xA0000000", 0, "0xFFFFFFFF", false);
			cmd[i++] = new ProtocolCommand("HEX", 0, 32);

			cmd[i++] = new ScriptCommand(32, "0xA0000000", 0, "0xFFFFFFFF", false);
			cmd[i++] = new ProtocolCommand("HEX", 0, 32);

		} else {
			// Each 32-bit frame is sent as two 16-bit halves, bracketed by the count-0 and count-1
			// output commands.
			cmd[i++] = new OutputCommand(count, 0);
			cmd[i++] = new ScriptCommand(16, "0x2000", 0, "0", true);
			cmd[i++] = new ScriptCommand(16, "0x0000", 0, "0", true);
			cmd[i++] = new OutputCommand(count, 1);

			cmd[i++] = new OutputCommand(count, 0);
			cmd[i++] = new ScriptCommand(16, "0x6000", 0, "0xFFFF", true);
			cmd[i++] = new ScriptCommand(16, "0x0000", 0, "0xFFFF", true);
			cmd[i++] = new OutputCommand(count, 1);
			cmd[i++] = new ProtocolCommand("HEX", 0, 32);

			cmd[i++] = new OutputCommand(count, 0);
			cmd[i++] = new ScriptCommand(16, "0xA000", 0, "0xFFFF", true);
			cmd[i++] = new ScriptCommand(16, "0x0000", 0, "0xFFFF", true);
			cmd[i++] = new OutputCommand(count, 1);
			cmd[i++] = new ProtocolCommand("HEX", 0, 32);

			cmd[i++] = new OutputCommand(count, 0);
			cmd[i++] = new ScriptCommand(16, "0xA000", 0, "0xFFFF", true);
			cmd[i++] = new ScriptCommand(16, "0x0000", 0, "0xFFFF", true);
			cmd[i++] = new OutputCommand(count, 1);
			cmd[i++] = new ProtocolCommand("HEX", 0, 32);
		}
		Iterator<Integer> it = typeCodes.iterator();
		while (it.hasNext()) {
			int p = it.next().intValue();
			cmd[i++] = new PinCommand(p);
			cmd[i++] = new ProtocolCommand("HEX", 0, 8);
		}
		cmd[i++] = new ProtocolCommand("K");
		// When done is set, format and scale are packed into one number, e.g. format 3 and scale 0
		// give 3000.
		if (!done) {
			cmd[i] = new ScriptCommand(format, scale);
		} else {
			cmd[i] = new ScriptCommand((1000 * format + scale));
		}

		this.computeDataLength(cmd);

		return cmd;
	}
	@Override
	public Command[] buildStatusMeasurementMacros(int scale, int sampleRate, boolean isEnabled){
		// Sized for started being set: 1 + 7 fixed + 3 per setting + 2 per pin + 2.
		Command[] cmd2 = new Command[8 + (entries.size() * 3) + (typeCodes.size() << 1) + 2];
		int m = 0;
		extended = isEnabled;

		// m starts at 1 when slot 0 is taken by the leading protocol command.
		if (started) m += 1;

		if (started) {
			cmd2[0] = new ProtocolCommand(null, false);
		}

		cmd2[m++] = new ScriptCommand(32, "0x20000000", 0, "0", false);
		cmd2[m++] = new ScriptCommand(32, "0x60000000", 0, "0xFFFFFFFF", false);
		cmd2[m++] = new ProtocolCommand("HEX", 0, 32);

		cmd2[m++] = new ScriptCommand(32, "0xA0000000", 0, "0xFFFFFFFF", false);
		cmd2[m++] = new ProtocolCommand("HEX", 0, 32);

		cmd2[m++] = new ScriptCommand(32, "0xA0000000", 0, "0xFFFFFFFF", false);
		cmd2[m++] = new ProtocolCommand("HEX", 0, 32);

		for (int i = 0; i < entries.size(); i++) {
			int settingIndex = 0;
			try {
				Setting setting = (Setting)entries.get(i);
				// Non-negative indexes come back unchanged. A negative one prints as eight hex
				// digits beyond int range and throws, leaving settingIndex at 0.
				settingIndex = Integer.parseInt(Integer.toHexString(setting.index), 16);
			} catch (NumberFormatException ignored) {
			}
			// Example: index 5 gives 5 << 18 = 0x140000, sent as "0x0140000".
			String address = "0" + Integer.toHexString(settingIndex << 18);
			cmd2[(m++)] = new ScriptCommand(32, "0x" + address, 0, "0", false);
			cmd2[(m++)] = new ScriptCommand(32, "0x" + address, 0, "0xFFFFFFFF", false);
			cmd2[(m++)] = new ProtocolCommand("HEX", 0, 32);
		}

		Iterator<Integer> it = typeCodes.iterator();
		while (it.hasNext()) {
			int p = ((Integer)it.next()).intValue();
			cmd2[(m++)] = new PinCommand(p);
			cmd2[(m++)] = new ProtocolCommand("HEX", 0, 8);
		}
		cmd2[(m++)] = new ProtocolCommand("K");
		if (!done) {
			cmd2[m] = new ScriptCommand(scale, sampleRate);
		} else {
			cmd2[m] = new ScriptCommand(1000 * scale + sampleRate);
		}
		computeDataLength(cmd2);

		return cmd2;
	}
	@Override
	public Command[] buildReadRegisterMacros(String address, String oneshot) {
		int addr = 0;
		try {
			// An address that is not valid hex is logged and null is returned, so callers must
			// handle null.
			addr = Integer.parseInt(address, 16);
		} catch (NumberFormatException e) {
			log.severe("Invalid register address: " + e.getMessage());
			return null;
		}
		// Example: "1F" gives 31 << 18 = 0x7C0000, padded to "007C0000".
		int hexAddr = addr << 18;
		String hexStr = Integer.toHexString(hexAddr);
		for (; hexStr.length() < 8; hexStr = "0" + hexStr);

		Command[] ret;
		if (paused) {
			ret = new Command[3];
			ret[0] = new ScriptCommand(32, "0x" + hexStr, 0, "0", false);
			ret[1] = new ScriptCommand(32, "0x" + hexStr, 0, "0xFFFFFFFF", false);
			ret[2] = new ProtocolCommand("HEX", 0, 32);
		} else {
			// These first four digits are the upper 16 bits. The lower half is sent as 0x0000,
			// which holds because the shift by 18 clears bits 0..17.
			String hexLow = hexStr.substring(0, 4);
			ret = new Command[9];
			ret[0] = new OutputCommand(count, 0);
			ret[1] = new ScriptCommand(16, "0x" + hexLow, 0, "0", true);
			ret[2] = new ScriptCommand(16, "0x0000", 0, "0", true);
			ret[3] = new OutputCommand(count, 1);

			ret[4] = new OutputCommand(count, 0);
			ret[5] = new ScriptCommand(16, "0x" + hexLow, 0, "0xFFFF", true);
			ret[6] = new ScriptCommand(16, "0x0000", 0, "0xFFFF", true);
			ret[7] = new OutputCommand(count, 1);
			ret[8] = new ProtocolCommand("HEX", 0, 32);
		}
		return ret;
	}
	/**
	 * Callers receive an exception rather than a sequence.
	 */
	@Override
	public Command[] buildMacrosFromArray(String[] oneshot, String polarity) {
		throw new IllegalArgumentException("Not implemented for this sensor type");
	}
	@Override
	public Command[] buildResetMacros() {
		return null;
	}
	@Override
	public int getMinVoltageMv() {
		return 3300;
	}
	@Override
	public int getMaxVoltageMv() {
		return 3300;
	}
	@Override
	public Command[] buildWriteRegisterMacros(String address, String value, String tag) {
		int addr = 0;
		int data = 0;
		try {
			addr = Integer.parseInt(address, 16);
			// Both fields are hex; a bad value in either is logged and null is returned.
			data = Integer.parseInt(value, 16);
		} catch (NumberFormatException e) {
			log.severe("Invalid register address or data: " + e.getMessage());
			return null;
		}
		int hexAddr = addr << 18;
		// bit 30 marks a write access
		int writeVal = hexAddr | 1073741824;

		// Data values up to 0xFF stay in bits 10..17, below the address. Example: address 3, data
		// 0xAB gives 0xC0000 | 0x40000000 | 0x2AC00 = 0x400EAC00.
		writeVal |= data << 10;
		// Bit 30 always gives eight hex digits, so the 4/4 split below stays in range; the example
		// splits into "400e" and "ac00".
		String hexStr = Integer.toHexString(writeVal);

		if (!paused) {
			String hexLow = hexStr.substring(0, 4);
			String hexHigh = hexStr.substring(4);
			return new Command[] { 
					new OutputCommand(count, 0), 
					new ScriptCommand(16, 
							"0x" + hexLow, 0, "0xFFFF", true), 
					new ScriptCommand(16, "0x" + hexHigh, 0, "0xFFFF", true), 
					new OutputCommand(count, 1), 
					new ProtocolCommand("HEX", 0, 32) };
		}
		return new Command[] { 
				new ScriptCommand(32, "0x" + hexStr, 0, "0xFFFFFFFF", false), 
				new ProtocolCommand("HEX", 0, 32) };
	}
	/**
	 * Builds a numeric key from four register bytes. Example {0x60, 0x05, 0x01, 0x00}: bit 5 of
	 * byte 0 gives 256, plus 5 is "261"; bits 6..7 give 1 + 13 = "14"; the ten-bit size 256 halved
	 * is 128. The result is "2611400128".
	 */
	public static String formatRegisterKey(int[] bytes) {
		// Bit 5 of bytes[0] becomes bit 8, so refBase ranges from 0 to 511 and pads to three
		// digits.
		int refBase = (bytes[0] << 3 & 256) + (bytes[1] & 0xFF);
		String result = String.valueOf(refBase);
		while (result.length() < 3) {
			result = "0" + result;
		}
		int wordSize = ((bytes[0] >> 6 & 0x3) + 13);
		result = result + wordSize;

		int size = ((bytes[2] & 0x3) << 8) + (bytes[3] & 0xFF);
		size >>= 1;
		// Size is not padded, so the key length varies with it.
		result = result + "00" + size;

		return result;
	}

	@Override
	public SensorReading parse(String reading, long rawTimestamp) {
		SensorReading r = new SensorReading(reading);
		StringBuilder caraw = new StringBuilder();
		// Fields are hex words, each with a two-character prefix that substring(2) strips.
		String[] scratch = reading.split("\\,");

		String[] axes = null;
		String[] desc = null;
		int i = 0;
		// i counts the fields consumed: 4 when a timestamp field leads, 3 when the timestamp comes
		// from rawTimestamp. Secondary and pin fields are read from there on.
		if (started) {
			i++; r.timeStamp = accumulateTime(scratch[0]);
			i++; scratch[0] = scratch[1].substring(2);
			i++; scratch[1] = scratch[2].substring(2);
			i++; scratch[2] = scratch[3].substring(2);
		} else {
			r.timeStamp = accumulateTime("0x" + Integer.toHexString((int)rawTimestamp));
			i++; 
			scratch[0] = scratch[0].substring(2);
			i++; 
			scratch[1] = scratch[1].substring(2);
			i++; 
			scratch[2] = scratch[2].substring(2);
		}

		if (hasSecondary) {
			desc = new String[entries.size()];
			r.deviceName = "";
			for (int k = 0; k < entries.size(); k++) {
				desc[k] = scratch[(i++)].substring(2);
				r.deviceName = r.deviceName + desc[k] + separator;
			}
		}

		r.rawDataLines = new String[typeCodes.size()];
		for (int j = 0; j < typeCodes.size(); j++) {
			r.rawDataLines[j] = scratch[(i++)].substring(2);
		}

		// sensor type 1 delivers the axes in reverse order
		axes = new String[3];
		if (sensorType == 1) {
			axes[2] = scratch[0];
			axes[1] = scratch[1];
			axes[0] = scratch[2];
		} else {
			axes[0] = scratch[0]; 
			axes[1] = scratch[1];
			axes[2] = scratch[2];
		}

		// Raw stream order: timestamp, Z, Y, X, pin values, then secondary values.
		caraw.append(r.timeStamp);
		caraw.append(separator);
		caraw.append(axes[2]);
		caraw.append(separator);
		caraw.append(axes[1]);
		caraw.append(separator);
		caraw.append(axes[0]);
		if (r.rawDataLines != null) {
			for (int m = 0; m < r.rawDataLines.length; m++) {
				caraw.append(separator);
				caraw.append(r.rawDataLines[m]);
			}
		}
		if (hasSecondary) {
			for (int m = 0; m < desc.length; m++) {
				caraw.append(separator);
				caraw.append(desc[m]);
			}
		}

		r.rawDataStream = caraw.toString();

		long strtNumber = 0L;
		String address = null;
		double[] raw = new double[3];
		int[] sensitivities = new int[3];

		r.status = Integer.valueOf(0);
		r.batteryLevel = null;

		for (int j = 0; j < 3; j++) {
			// Keeps bits 0..29. Bits 0..24 carry the reading, bits 26..29 the status flags, and
			// bit 25 is not read. Long.parseLong accepts eight-digit words above 7FFFFFFF.
			strtNumber = Long.parseLong(axes[j], 16) & 0x3FFFFFFF;

			// The low 25 bits are kept as hex for the value conversion below.
			address = Integer.toHexString((int) (strtNumber & 0x1FFFFFF));

			// Shifting by 26 leaves bits 26..29 as a value from 0 to 15; bits 0 to 2 each add a
			// flag when set.
			int errorBits = (int)strtNumber >> 26;
			int tmp = errorBits & 0x1;
			if (tmp == 1) {
				r.status = Integer.valueOf(r.status.intValue() | 0x1);
				r.decoder.statusBit0 = true;
			}
			errorBits >>= 1;

			tmp = errorBits & 0x1;
			if (tmp == 1) {
				r.status = Integer.valueOf(r.status.intValue() | 0x2);
				r.decoder.statusBit1 = true;
			}
			errorBits >>= 1;

			tmp = errorBits & 0x1;
			if (tmp == 1) {
				r.status = Integer.valueOf(r.status.intValue() | 0x4);
				r.decoder.statusBit2 = true;
			}
			errorBits >>= 1;

			// this bit is expected to be set; its absence is flagged
			tmp = errorBits & 0x1;
			if (tmp != 1) {
				r.status = Integer.valueOf(r.status.intValue() | 0x8);
				r.decoder.statusBit3 = true;
			}
			// Example: word 0x20000100 leaves errorBits 8, so only the expected bit is set and
			// status stays 0.
			errorBits >>= 1;

			tmp = (int) ChecksumUtil.parseHexLongUnwrap(address, 16777215L);
			tmp >>= accLsbShift;

			double value = gyroScales[j];
			// With enabled set, raw values are left unscaled.
			if (enabled) value = 1.0;
			// Example: tmp 200, offset 50, scale 4 gives sensitivity 150 for the angle math and a
			// raw value of 50.0.
			sensitivities[j] = (tmp - angleOffsets[j]);
			raw[j] = (tmp / value);
		}

		PhaseAngles phaseangles = angleCalculator.calculate(sensitivities[0], sensitivities[1], sensitivities[2]);

		if (accAxisEnabled[0]) {
			r.angleX = phaseangles.angleA;
			r.accelX = raw[0];
			r.accelXUnfiltered = raw[0];
		}
		if (accAxisEnabled[1]) {
			r.angleY = phaseangles.angleB;
			r.accelY = raw[1];
			r.accelYUnfiltered = raw[1];
		}
		if (accAxisEnabled[2]) {
			// The Z-axis angle is stored in angleXMax, which writeRecord writes in the angleZ
			// position.
			r.angleXMax = phaseangles.angleC;
			r.accelZ = raw[2];
			r.accelZUnfiltered = raw[2];
		}

		return r;
	}


	@Override
	public boolean checkConfig(String path) {
		boolean e = true;

		Properties prop = new Properties();
		InputStream input = null;

		// A null path, a missing file or a read failure all return true without changing any
		// setting.
		if (path == null) {
			return true;
		}
		try
		{
			input = new FileInputStream(path);

			prop.load(input);
		} catch (FileNotFoundException fnfe) {
			log.severe(fnfe.getMessage());
			return true;
		} catch (IOException ioe) {
			log.severe(ioe.getMessage());
			try {
				input.close();
			} catch (IOException ignored) {
			}
			return true;
		}
		try
		{
			// Missing keys default to type 1, scale 1 and offset 0.
			sensorType = Integer.parseInt(prop.getProperty("TYPE", "1"));

			gyroScales[0] = Double.parseDouble(prop.getProperty("X_SENS", "1"));
			gyroScales[1] = Double.parseDouble(prop.getProperty("Y_SENS", "1"));
			gyroScales[2] = Double.parseDouble(prop.getProperty("Z_SENS", "1"));

			angleOffsets[0] = Integer.parseInt(prop.getProperty("X_ANGLE_OFFSET", "0"));
			angleOffsets[1] = Integer.parseInt(prop.getProperty("Y_ANGLE_OFFSET", "0"));
			angleOffsets[2] = Integer.parseInt(prop.getProperty("Z_ANGLE_OFFSET", "0"));

			calibrationBits = new int[32];
			for (int i = 32; i <= 63; i++) {
				String tmp = prop.getProperty(Integer.toHexString(i).toUpperCase());

				// A missing key yields null, which Integer.parseInt rejects with a
				// NumberFormatException. A parse error stops loading partway, keeps the fields
				// already set and returns true.
				calibrationBits[i - 32] = Integer.parseInt(tmp, 2);
			}

			// false is returned only when every value parsed.
			e = false;
		} catch (NumberFormatException nfe) {
			log.severe(nfe.getMessage());
		}
		try
		{
			input.close();
		} catch (IOException ioe) {
			log.severe(ioe.getMessage());
		}

		return e;
	}

	@Override
	public void setRevision(String value) {
		revision = value;
	}

	@Override
	public void setLabel(String value) {
		label = value;

		// Scales are truncated toward zero, e.g. 2.7 becomes 2.
		intSensitivities[0] = ((int)gyroScales[0]);
		intSensitivities[1] = ((int)gyroScales[1]);
		intSensitivities[2] = ((int)gyroScales[2]);
		// A label outside the three headers leaves the current calculator in place.
		if (label.equals("asin(x_in)")) {
			angleCalculator = new AngleCalculator(AngleFormula.ASIN, accAxisEnabled, 16, intSensitivities);
		} else if (label.equals("atan2(x_in/y_in)")) {
			angleCalculator = new AngleCalculator(AngleFormula.ATAN2, accAxisEnabled, 16, intSensitivities);
		} else if (label.equals("atan2(x_in/sqrt(y_in^2 + z_in^2))")) {
			angleCalculator = new AngleCalculator(AngleFormula.ATAN2_SQRT, accAxisEnabled, 16, intSensitivities);
		}
	}

	@Override
	public void writeRecord(BufferedWriter bufferedWriter, SensorReading reading, String minus)
			throws IOException {
		// A null field writes nothing, not an empty cell, so later values move left.
		if (reading.timeStamp != null) {
			bufferedWriter.write(reading.timeStamp + separator);
		}
		if (reading.accelZ != null) {
			bufferedWriter.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', minus, reading.accelZ.doubleValue(),
					java.math.RoundingMode.HALF_UP) + separator);
		}
		if (reading.accelY != null) {
			bufferedWriter.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', minus, reading.accelY.doubleValue(),
					java.math.RoundingMode.HALF_UP) + separator);
		}
		if (reading.accelX != null) {
			bufferedWriter.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', minus, reading.accelX.doubleValue(),
					java.math.RoundingMode.HALF_UP) + separator);
		}
		if (reading.resultantAccel != null) {
			bufferedWriter.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', minus, reading.resultantAccel.doubleValue(),
					java.math.RoundingMode.HALF_UP) + separator);
		}
		if (reading.angleXMax != null) {
			bufferedWriter.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', minus, reading.angleXMax.doubleValue(),
					java.math.RoundingMode.HALF_UP) + separator);
		}
		if (reading.angleY != null) {
			bufferedWriter.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', minus, reading.angleY.doubleValue(),
					java.math.RoundingMode.HALF_UP) + separator);
		}
		if (reading.angleX != null) {
			bufferedWriter.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', minus, reading.angleX.doubleValue(),
					java.math.RoundingMode.HALF_UP) + separator);
		}
		if (reading.rawDataLines != null) {
			for (int i = 0; i < reading.rawDataLines.length; i++) {
				bufferedWriter.write(reading.rawDataLines[i] + separator);
			}
		}
		if (hasSecondary) {
			bufferedWriter.write(reading.deviceName);
		}
		else if (reading.status != null) {
			// Status 0, meaning no flags were set in parse, is written as "1".
			if (reading.status.intValue() == 0) {
				bufferedWriter.write("1");
			} else {
				bufferedWriter.write("0");
			}
		}
	}
}
