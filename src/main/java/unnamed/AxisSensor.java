/*
 * Builds command sequences that read three axis registers and, optionally, two temperature
 * registers, and parses the resulting comma-separated serial lines into SensorReading values.
 * buildMeasureCommands stores the extended flag in the shared field, and formatHeader and parse
 * read that field later. So the measurement macros must be built with the same extended setting
 * before lines are parsed or headers written, or the temperature fields will not line up.
 * angleMode chooses between angle and acceleration conversion, column labels and printed fields.
 * checkConfig loads the sensitivities and offsets that parse applies when enabled is false.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.Properties;

/**
 * Three-axis sensor reporting Z, Y and X values, either as acceleration or as angles.
 */
public final class AxisSensor extends AbstractImuSensor {
	
	/**
	 * The constructor sets this to 1. It is the first argument of the PinCommand that opens each
	 * measurement sequence.
	 */
	private int sampleRate;
	 
	/**
	 * Fixed at 3 by the constructor, then passed to every PinCommand that sits between writing a
	 * register address and the following read or drop transfer.
	 */
	private int quadrantIndex;
	
	/**
	 * The constructor calls buildMeasureCommands and throws away the returned array; the call is
	 * kept only because it sets extended to false.
	 */
	public AxisSensor(final int count, final int sampleRate, final int rate) {
		super("ZYX");
		model = null;
		this.count = count;
		this.sampleRate = 1;
		quadrantIndex = 3;
		// With sensitivities of 1 and offsets of 0, the correction (v - offset) / sens in parse
		// leaves values unchanged until checkConfig loads a file, e.g. (0.25 - 0) / 1 = 0.25.
		gyroScales = new double[] {1, 1, 1};
		accScales = new double[] {0, 0, 0};
		trimAdc = 16;
		buildMeasureCommands(3, false);
		angleMode = false;
	}
	
	/**
	 * rowCount times colCount becomes the first argument of the ProtocolCommand at the start of
	 * each half of the long layout; both fields are 0 unless set from outside.
	 */
	public int rowCount;
	public int colCount;
	
	@Override
	public int getDeviceTypeCode() {
		return 0;
	}
	
	/**
	 * checkConfig replaces this with TRIMADC read as a binary string, so "10000" gives the default
	 * 16.
	 */
	public int trimAdc;

	/**
	 * Switches the header labels, which reading fields writeRecord prints, and the scaling parse
	 * applies to the axis values.
	 */
	public boolean angleMode;
	
	/**
	 * Chooses the long layout only when label equals "Positive feedback", otherwise the short one.
	 * The long layout fills fewer than its 200 slots, so trailing entries stay null.
	 */
	private Command[] buildMeasureCommands(int requestedCount, boolean extended) {
		this.extended = extended;
		Command[] macros = null;
		int mcc = 0;
		// Checking label for null first means a missing label picks the short layout and does not
		// throw.
		if (label != null && label.equals("Positive feedback")) {
			macros = new Command[200];
			// First half of the long layout: a read of the three 32-bit axis values, each followed
			// by a HEX output, then the optional temperature reads and the register writes.
			macros[mcc++] = new ProtocolCommand(rowCount*colCount, 0);
			macros[mcc++] = new PinCommand(sampleRate, 1);
			macros[mcc++] = new ProtocolCommand(null, false);
			
			// Each transfer is bracketed by OutputCommand(count, 0) before and
			// OutputCommand(count, 1) after; the same bracketing is kept in every sequence here.
			macros[mcc++] = new OutputCommand(count, 0);
			macros[mcc++] = new ScriptCommand(8, "0x6C", 0, "0x00", true);
			macros[mcc++] = new ScriptCommand(32, "0x00000000", 0, "0xFFFFFFFF", true);
			macros[mcc++] = new ProtocolCommand("HEX", 0, 32);
			macros[mcc++] = new ScriptCommand(0, "0", 32, "0xFFFFFFFF", true);
			macros[mcc++] = new ProtocolCommand("HEX", 0, 32);
			macros[mcc++] = new ScriptCommand(0, "0", 32, "0xFFFFFFFF", true);
			macros[mcc++] = new ProtocolCommand("HEX", 0, 32);
			macros[mcc++] = new OutputCommand(count, 1);
			// The two 8-bit outputs added here become fields 4 and 5 in parse, which treats the
			// second as the high byte of the temperature.
			if (extended) { // extended mode also reads temperature
				macros[mcc++] = new OutputCommand(count, 0);
				macros[mcc++] = new ScriptCommand(16, "0x2631", 0, "0", true);
				macros[mcc++] = new OutputCommand(count, 1);
				macros[mcc++] = new PinCommand(quadrantIndex, 1);
				macros[mcc++] = new OutputCommand(count, 0);
				macros[mcc++] = new ScriptCommand(16, "0x2800", 0, "0xFF", true);
				macros[mcc++] = new OutputCommand(count, 1);
				macros[mcc++] = new ProtocolCommand("HEX", 0, 8);
				
				macros[mcc++] = new OutputCommand(count, 0);
				macros[mcc++] = new ScriptCommand(16, "0x2632", 0, "0", true);
				macros[mcc++] = new OutputCommand(count, 1);
				macros[mcc++] = new PinCommand(quadrantIndex, 1);
				macros[mcc++] = new OutputCommand(count, 0);
				macros[mcc++] = new ScriptCommand(16, "0x2800", 0, "0xFF", true);
				macros[mcc++] = new OutputCommand(count, 1);
				macros[mcc++] = new ProtocolCommand("HEX", 0, 8);
			}

			
			macros[mcc++] = new ProtocolCommand("ZYX");
			macros[mcc++] = new ProtocolCommand();
			// At this point only the first half is in the array; the second half below is appended
			// after computeDataLength has run.
			computeDataLength(macros);
			
			// Three register writes follow (45, 48 and 4B, data 40). Each matches exactly what
			// buildWriteRegisterMacros("45", "40") and so on would build: address "0x2245", data
			// "0x2A40", PinCommand, then "0x2800".
			macros[mcc++] = new OutputCommand(count, 0);
			macros[mcc++] = new ScriptCommand(16, "0x2245", 0, "0", true);
			macros[mcc++] = new OutputCommand(count, 1);
			
			macros[mcc++] = new OutputCommand(count, 0);
			macros[mcc++] = new ScriptCommand(16, "0x2A40", 0, "0", true);
			macros[mcc++] = new OutputCommand(count, 1);
			
			macros[mcc++] = new PinCommand(quadrantIndex, 1);
			macros[mcc++] = new OutputCommand(count, 0);
			macros[mcc++] = new ScriptCommand(16, "0x2800", 0, "0", true);
			macros[mcc++] = new OutputCommand(count, 1);
			
			macros[mcc++] = new OutputCommand(count, 0);
			macros[mcc++] = new ScriptCommand(16, "0x2248", 0, "0", true);
			macros[mcc++] = new OutputCommand(count, 1);
			
			macros[mcc++] = new OutputCommand(count, 0);
			macros[mcc++] = new ScriptCommand(16, "0x2A40", 0, "0", true);
			macros[mcc++] = new OutputCommand(count, 1);
			
			macros[mcc++] = new PinCommand(quadrantIndex, 1);
			macros[mcc++] = new OutputCommand(count, 0);
			macros[mcc++] = new ScriptCommand(16, "0x2800", 0, "0", true);
			macros[mcc++] = new OutputCommand(count, 1);
			
			macros[mcc++] = new OutputCommand(count, 0);
			macros[mcc++] = new ScriptCommand(16, "0x224B", 0, "0", true);
			macros[mcc++] = new OutputCommand(count, 1);
			
			macros[mcc++] = new OutputCommand(count, 0);
			macros[mcc++] = new ScriptCommand(16, "0x2A40", 0, "0", true);
			macros[mcc++] = new OutputCommand(count, 1);
			
			macros[mcc++] = new PinCommand(quadrantIndex, 1);
			macros[mcc++] = new OutputCommand(count, 0);
			macros[mcc++] = new ScriptCommand(16, "0x2800", 0, "0", true);
			macros[mcc++] = new OutputCommand(count, 1);
			
			// Second half repeats the axis read and optional temperature reads, then writes the
			// same three registers with data 00 instead of 40.
			macros[mcc++] = new ProtocolCommand(rowCount*colCount, 0);
			macros[mcc++] = new PinCommand(sampleRate, 1);
			macros[mcc++] = new ProtocolCommand(null, false);
			macros[mcc++] = new OutputCommand(count, 0);
			macros[mcc++] = new ScriptCommand(8, "0x6C", 0, "0x00", true);
			macros[mcc++] = new ScriptCommand(32, "0x00000000", 0, "0xFFFFFFFF", true);
			macros[mcc++] = new ProtocolCommand("HEX", 0, 32);
			macros[mcc++] = new ScriptCommand(0, "0", 32, "0xFFFFFFFF", true);
			macros[mcc++] = new ProtocolCommand("HEX", 0, 32);
			macros[mcc++] = new ScriptCommand(0, "0", 32, "0xFFFFFFFF", true);
			macros[mcc++] = new ProtocolCommand("HEX", 0, 32);
			macros[mcc++] = new OutputCommand(count, 1);
			if (extended) { // extended mode also reads temperature
				macros[mcc++] = new OutputCommand(count, 0);
				macros[mcc++] = new ScriptCommand(16, "0x2631", 0, "0", true);
				macros[mcc++] = new OutputCommand(count, 1);
				macros[mcc++] = new PinCommand(quadrantIndex, 1);
				macros[mcc++] = new OutputCommand(count, 0);
				macros[mcc++] = new ScriptCommand(16, "0x2800", 0, "0xFF", true);
				macros[mcc++] = new OutputCommand(count, 1);
				macros[mcc++] = new ProtocolCommand("HEX", 0, 8);
				
				macros[mcc++] = new OutputCommand(count, 0);
				macros[mcc++] = new ScriptCommand(16, "0x2632", 0, "0", true);
				macros[mcc++] = new OutputCommand(count, 1);
				macros[mcc++] = new PinCommand(quadrantIndex, 1);
				macros[mcc++] = new OutputCommand(count, 0);
				macros[mcc++] = new ScriptCommand(16, "0x2800", 0, "0xFF", true);
				macros[mcc++] = new OutputCommand(count, 1);
				macros[mcc++] = new ProtocolCommand("HEX", 0, 8);
			}

			
			macros[mcc++] = new ProtocolCommand("ZYX");
			macros[mcc++] = new ProtocolCommand();
			
			macros[mcc++] = new OutputCommand(count, 0);
			macros[mcc++] = new ScriptCommand(16, "0x2245", 0, "0", true);
			macros[mcc++] = new OutputCommand(count, 1);
			
			macros[mcc++] = new OutputCommand(count, 0);
			macros[mcc++] = new ScriptCommand(16, "0x2A00", 0, "0", true);
			macros[mcc++] = new OutputCommand(count, 1);
			
			macros[mcc++] = new PinCommand(quadrantIndex, 1);
			macros[mcc++] = new OutputCommand(count, 0);
			macros[mcc++] = new ScriptCommand(16, "0x2800", 0, "0", true);
			macros[mcc++] = new OutputCommand(count, 1);
			
			macros[mcc++] = new OutputCommand(count, 0);
			macros[mcc++] = new ScriptCommand(16, "0x2248", 0, "0", true);
			macros[mcc++] = new OutputCommand(count, 1);
			
			macros[mcc++] = new OutputCommand(count, 0);
			macros[mcc++] = new ScriptCommand(16, "0x2A00", 0, "0", true);
			macros[mcc++] = new OutputCommand(count, 1);
			
			macros[mcc++] = new PinCommand(quadrantIndex, 1);
			macros[mcc++] = new OutputCommand(count, 0);
			macros[mcc++] = new ScriptCommand(16, "0x2800", 0, "0", true);
			macros[mcc++] = new OutputCommand(count, 1);
			
			macros[mcc++] = new OutputCommand(count, 0);
			macros[mcc++] = new ScriptCommand(16, "0x224B", 0, "0", true);
			macros[mcc++] = new OutputCommand(count, 1);
			
			macros[mcc++] = new OutputCommand(count, 0);
			macros[mcc++] = new ScriptCommand(16, "0x2A00", 0, "0", true);
			macros[mcc++] = new OutputCommand(count, 1);
			
			macros[mcc++] = new PinCommand(quadrantIndex, 1);
			macros[mcc++] = new OutputCommand(count, 0);
			macros[mcc++] = new ScriptCommand(16, "0x2800", 0, "0", true);
			macros[mcc++] = new OutputCommand(count, 1);
		}
		
		else {
			// The short layout fills all 28 slots exactly, so adding a command here requires
			// enlarging the array. Its temperature reads are present whatever extended is; parse
			// and formatHeader still decide by extended.
			macros = new Command[28];

			macros[mcc++] = new PinCommand(sampleRate, 1);
			
			macros[mcc++] = new ProtocolCommand(null, false);
	
			macros[mcc++] = new OutputCommand(count, 0);
			macros[mcc++] = new ScriptCommand(8, "0x6C", 0, "0x00", true);
			macros[mcc++] = new ScriptCommand(32, "0x00000000", 0, "0xFFFFFFFF", true);
			macros[mcc++] = new ProtocolCommand("HEX", 0, 32);
			macros[mcc++] = new ScriptCommand(0, "0", 32, "0xFFFFFFFF", true);
			macros[mcc++] = new ProtocolCommand("HEX", 0, 32);
			macros[mcc++] = new ScriptCommand(0, "0", 32, "0xFFFFFFFF", true);
			macros[mcc++] = new ProtocolCommand("HEX", 0, 32);
			macros[mcc++] = new OutputCommand(count, 1);
	
			
			// Identical to the output of buildReadRegisterMacros("31"); the next block matches
			// buildReadRegisterMacros("32").
			macros[mcc++] = new OutputCommand(count, 0);
			macros[mcc++] = new ScriptCommand(16, "0x2631", 0, "0", true);
			macros[mcc++] = new OutputCommand(count, 1);
			macros[mcc++] = new PinCommand(quadrantIndex, 1);
			macros[mcc++] = new OutputCommand(count, 0);
			macros[mcc++] = new ScriptCommand(16, "0x2800", 0, "0xFF", true);
			macros[mcc++] = new OutputCommand(count, 1);
			macros[mcc++] = new ProtocolCommand("HEX", 0, 8);
			
			macros[mcc++] = new OutputCommand(count, 0);
			macros[mcc++] = new ScriptCommand(16, "0x2632", 0, "0", true);
			macros[mcc++] = new OutputCommand(count, 1);
			macros[mcc++] = new PinCommand(quadrantIndex, 1);
			macros[mcc++] = new OutputCommand(count, 0);
			macros[mcc++] = new ScriptCommand(16, "0x2800", 0, "0xFF", true);
			macros[mcc++] = new OutputCommand(count, 1);
			macros[mcc++] = new ProtocolCommand("HEX", 0, 8);
	
			macros[mcc++] = new ProtocolCommand("ZYX");
		
			computeDataLength(macros);
			
		}

		return macros;
	}
	
	@Override
	public Command[] buildMeasurementMacros(int count, int pause, boolean extended) {
		// Rebuilds the sequence on every call, which also updates extended for later parse and
		// formatHeader calls; pause is not passed on.
		Command[] macros = buildMeasureCommands(count, extended);
	    return macros;
	}

	@Override
	public Command[] buildStatusMeasurementMacros(int count, int pause, boolean extended) {
		// Status macros are the same sequence as measurement macros.
		Command[] macros = buildMeasureCommands(count, extended);
		return macros;
	}

	/**
	 * Accepts a hex address with or without "0x" and returns null for non-hex text or values
	 * outside 0..FF, so callers must handle null. For example, "0x5" becomes "05", giving the
	 * commands "0x2605", PinCommand, "0x2800" with mask "0xFF", and an 8-bit HEX output.
	 */
	@Override
	public Command[] buildReadRegisterMacros(String regAddress, String pause) {
		if (regAddress.startsWith("0x")) {
			regAddress = regAddress.substring(2);
		}
		Command[] dataMacro = null;
		
		try {
			int addr = Integer.parseInt(regAddress, 16);
			if (addr > 0xFF || addr < 0) return null;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		}
		String prefix = "26";
		String bits = "28";

		if (regAddress.length() == 1) { // adjust register address to 2 digits
			regAddress = "0" + regAddress;
		}
		dataMacro = new Command[8];
		dataMacro[0] = new OutputCommand(count, 0);
		dataMacro[1] = new ScriptCommand(16, "0x"+prefix+regAddress, 0, "0", true);
		dataMacro[2] = new OutputCommand(count, 1);
		dataMacro[3] = new PinCommand(quadrantIndex, 1);
		dataMacro[4] = new OutputCommand(count, 0);
		dataMacro[5] = new ScriptCommand(16, "0x"+bits+"00", 0, "0xFF", true);
		dataMacro[6] = new OutputCommand(count, 1);
		dataMacro[7] = new ProtocolCommand("HEX", 0, 8);
		return dataMacro;
	}

	@Override
	public Command[] buildMacrosFromArray(String[] dataArray, String pause) {
		// Every call throws, so array-based macros cannot be used with this sensor.
		throw new IllegalArgumentException("Not implemented for this sensor type");
	}

	/**
	 * Minimum and maximum both return 3300, a single fixed supply voltage.
	 */
	@Override
	public int getMinVoltageMv() {
		return 3300;
	}

	@Override
	public int getMaxVoltageMv() {
		return 3300;
	}

	/**
	 * Same address rules as buildReadRegisterMacros. The data byte loses any "0x", is padded to
	 * two digits, or is cut to its first two digits, e.g. "0x1234" becomes "12". There is no HEX
	 * output, so nothing is read back.
	 */
	@Override
	public Command[] buildWriteRegisterMacros(String regAddress, String dataByte, String pause) {
		if (regAddress.startsWith("0x")) {
			regAddress = regAddress.substring(2);
		}
		Command[] dataMacro = null;
		
		try {
			int addr = Integer.parseInt(regAddress, 16);
			if (addr > 0xFF || addr < 0) return null;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		}		
		String prefix = "22";
		String bits = "2A";
		String drop = "28";

		if (regAddress.length() == 1) { // adjust register address to 2 digits
			regAddress = "0" + regAddress;
		}
		if (dataByte.startsWith("0x")) {
			dataByte = dataByte.substring(2);
		}
		if (dataByte.length() == 1) { // adjust data byte to 2 digits
			dataByte = "0" + dataByte;
		}
		else if (dataByte.length() > 2){
			dataByte = dataByte.substring(0, 2);
		}
		dataMacro = new Command[10];
		dataMacro[0] = new OutputCommand(count, 0);
		dataMacro[1] = new ScriptCommand(16, "0x"+prefix+regAddress, 0, "0", true);
		dataMacro[2] = new OutputCommand(count, 1);

		dataMacro[3] = new OutputCommand(count, 0);
		dataMacro[4] = new ScriptCommand(16, "0x"+bits+dataByte, 0, "0", true);
		dataMacro[5] = new OutputCommand(count, 1);
		dataMacro[6] = new PinCommand(quadrantIndex, 1);
		dataMacro[7] = new OutputCommand(count, 0);
		dataMacro[8] = new ScriptCommand(16, "0x"+drop+"00", 0, "0xFF", true);
		dataMacro[9] = new OutputCommand(count, 1);

		return dataMacro;
	}
	
	/**
	 * Labels are written Z, Y, X, so index 2 of accAxisEnabled is Z; every label is preceded by
	 * the separator. With a comma separator, all axes on, live resultant and no extended mode, the
	 * result is ",Z,Y,X,Resultant".
	 */
	@Override
	public String formatHeader(boolean fullText, boolean resultantDisplay) {
		String rawStream = "";
		if(angleMode){
			if (accAxisEnabled[2]) rawStream += separator + "angleZ";
			if (accAxisEnabled[1]) rawStream += separator + "angleY";
			if (accAxisEnabled[0]) rawStream += separator + "angleX";			
		}
		else {
			if (accAxisEnabled[2]) rawStream += separator + "Z";
			if (accAxisEnabled[1]) rawStream += separator + "Y";
			if (accAxisEnabled[0]) rawStream += separator + "X";
		}
		String resStream = "";
		// The Resultant column appears only in live display, not when fullText is set.
		if (resultantDisplay && !fullText) {
			resStream = separator + "Resultant"; //append live resultant header
		}
		String teleS = "";
		if (extended) {
			teleS = teleS + separator + "\tTemperature";
		}
		rawStream += resStream + teleS;
		return rawStream;
	}
	
	/**
	 * Writes each non-null value followed by the separator, so a null field drops its column
	 * rather than leaving it blank. Numbers use US format with '.' and HALF_UP rounding.
	 */
	@Override
	public void writeRecord(BufferedWriter bw, SensorReading sr, String numberFormat) throws IOException {
		if(sr.timeStamp!=null) bw.write(sr.timeStamp + separator);
		
		if(!angleMode){
			if(sr.accelZ != null){
				bw.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', numberFormat, sr.accelZ, RoundingMode.HALF_UP)
						+ separator);
			}
			if(sr.accelY != null){
				bw.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', numberFormat, sr.accelY, RoundingMode.HALF_UP)
						+ separator);
			}
			if(sr.accelX != null){
				bw.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', numberFormat, sr.accelX, RoundingMode.HALF_UP)
						+ separator);
			}
		}
		else {
			if(sr.angleXMax != null){
				bw.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', numberFormat, sr.angleXMax, RoundingMode.HALF_UP)
						+ separator);
			}
			if(sr.angleY != null){
				bw.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', numberFormat, sr.angleY, RoundingMode.HALF_UP)
						+ separator);
			}
			if(sr.angleX != null){
				bw.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', numberFormat, sr.angleX, RoundingMode.HALF_UP)
						+ separator);
			}
		}
		if (sr.resultantAccel != null) bw.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', numberFormat, sr.resultantAccel, RoundingMode.HALF_UP)+separator);
		// Temperature always uses two decimals, whatever numberFormat is.
		if (sr.accelTemperature != null) bw.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', "#0.00", sr.accelTemperature, RoundingMode.HALF_UP)+separator);
		
	}
	
	// Converts the raw 16-bit hex temperature value to degrees Celsius
	private static double openConfigStream(String highBits, String lowBits){
		// The high and low hex strings are joined and read as one number n, then turned into 3.3 *
		// (0.5 - n / 32767) * -543 + 382. For example, n = 0 gives -513.95. Text that will not
		// parse yields 0.
		double calc = 0;
		
		highBits = stripHexPrefix(highBits);
		lowBits = stripHexPrefix(lowBits);
		
		String fullBits = highBits + lowBits;
		try {
			calc = 3.3 * (0.5 - Integer.parseInt(fullBits, 16) / 32767.0) * -543.0 + 382.0;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return calc;
	}
	
	@Override
	public SensorReading parse(String serialString, long sampleRate) {
		final SensorReading sr = new SensorReading(serialString);
		StringBuilder rawStream = new StringBuilder();
		String[] bytes = serialString.split("\\,");

		sr.timeStamp = accumulateTime(bytes[0]);
		rawStream.append(sr.timeStamp);
		// bytes is reused: slots 0..2 now hold the Z, Y and X hex, which are then reversed into
		// accelBytes so index 0 is X and index 2 is Z, matching accAxisEnabled.
		bytes[0] = bytes[1].substring(2);
		bytes[1] = bytes[2].substring(2);
		bytes[2] = bytes[3].substring(2);
		if(extended){

			// Field 4 is passed as the low part and field 5 as the high part of the temperature.
			String secondIntStart = bytes[4].substring(2);
			sr.accelTemperature = openConfigStream(bytes[5].substring(2), secondIntStart);
			sr.temperatureUnit = "\u00B0C";
		}

		String[] accelBytes = new String[3];
		accelBytes[2] = bytes[0];
		accelBytes[1] = bytes[1];
		accelBytes[0] = bytes[2];
		rawStream.append(this.separator);
		rawStream.append(accelBytes[2]);
		rawStream.append(this.separator);
		rawStream.append(accelBytes[1]);
		rawStream.append(this.separator);
		rawStream.append(accelBytes[0]);

		if(extended){
			rawStream.append(this.separator);
			rawStream.append(sr.accelTemperature);
		}
		sr.rawDataStream = rawStream.toString();
        
		// Convert the raw hex values to angles or calibrated acceleration
		double[] accelVal = new double[3];
		
		if (angleMode){
			for (int i = 0; i < 3; i++) {
				// In angle mode a parsed value of 1048576 gives 1048576 / 4194304 * 360 = 90.
				accelVal[i] = ( (double)ChecksumUtil.parseHexLongUnwrap(accelBytes[i], Integer.MAX_VALUE) / 4194304d) * 360;
			}
			
		} else {
			for (int i = 0; i < 3; i++) {
				// Otherwise the value is divided by 2^31, so 1073741824 gives 0.5; the offset and
				// sensitivity correction applies only when enabled is false.
				accelVal[i] = (double)ChecksumUtil.parseHexLongUnwrap(accelBytes[i], Integer.MAX_VALUE) / 2147483648d;
				if (!this.enabled) accelVal[i] = (accelVal[i] - accScales[i]) / gyroScales[i];
			}
		}
		

		// Only enabled axes are stored, and each gets the same value as both filtered and
		// unfiltered reading.
		if (accAxisEnabled[0]) {
			sr.accelX = accelVal[0];
			sr.accelXUnfiltered = accelVal[0];
		}
		if (accAxisEnabled[1]) {
			sr.accelY = accelVal[1];
			sr.accelYUnfiltered = accelVal[1];
		}
		if (accAxisEnabled[2]) {
			sr.accelZ = accelVal[2];
			sr.accelZUnfiltered = accelVal[2];
		}
		return sr;
	}

	/**
	 * Returns true when loading failed and false on success. A null name, a missing file or a read
	 * error all return true.
	 */
	@Override
	public boolean checkConfig(String fname) {
		boolean failed = true;
		Properties configFile = new Properties();
		if (fname == null) return true;
		InputStream i = null;
		
		try {
		    i = new FileInputStream(fname);
		    configFile.load(i);
		} catch (FileNotFoundException e) {
			log.severe(e.getMessage());
			return true;
		} catch (IOException e) {
		    log.severe(e.getMessage());
		    try {
		        i.close();
		    } catch (IOException e2) {
		        log.severe(e2.getMessage());
		    }
			return true;
		}
		
		try {
			// A missing key makes getProperty return null, and parseDouble then throws
			// NullPointerException, which is caught below. Values assigned before the failing key
			// stay changed, e.g. a missing Z_OFFSET leaves new sensitivities and X/Y offsets in
			// place.
			gyroScales[0] = Double.parseDouble(configFile.getProperty("X_SENS"));
			gyroScales[1] = Double.parseDouble(configFile.getProperty("Y_SENS"));
			gyroScales[2] = Double.parseDouble(configFile.getProperty("Z_SENS"));
			
			accScales[0] = Double.parseDouble(configFile.getProperty("X_OFFSET"));
			accScales[1] = Double.parseDouble(configFile.getProperty("Y_OFFSET"));
			accScales[2] = Double.parseDouble(configFile.getProperty("Z_OFFSET"));
			
			trimAdc = Integer.parseInt(configFile.getProperty("TRIMADC"),2);
			failed = false;
			
		} catch (NumberFormatException e) {
			log.severe(e.getMessage());
		} catch (NullPointerException e) {
			log.severe(e.getMessage());
		}
		
		try {
		    i.close();
		} catch (IOException e) {
		    log.severe(e.getMessage());
		}
		return failed;
	}
	
	/**
	 * Removes a leading "0x" and one trailing comma, e.g. "0x1A," becomes "1A".
	 */
	private static String stripHexPrefix(String hex) {
		
		if (hex.startsWith("0x")) {
			try {
				hex = hex.substring(2);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				return e.getLocalizedMessage();
			}
		}
		if (hex.endsWith(",")) {
			try {
				hex = hex.substring(0, hex.length()-1);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				return e.getLocalizedMessage();
			}
		}
		return hex;
	}
	
	/**
	 * Values outside 1..26 pass through unchanged, e.g. 0 returns 0 and 27 returns 27.
	 */
	public static int toLetterCode(int arg0) {
		if (arg0 > 0 && arg0 < 27) {	// 1..26 map to 'A'..'Z'
			arg0 += 64;
		}
		return arg0;
	}

	/**
	 * Builds a write of data 01 to register 19: "0x2219", "0x2A01", PinCommand, then "0x2800".
	 */
	@Override
	public Command[] buildResetMacros() {
		return buildWriteRegisterMacros("19","1",null);
	}
	
}
