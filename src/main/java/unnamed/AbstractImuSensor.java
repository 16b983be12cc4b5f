/*
 * Base for inertial probes that combine gyro and accelerometer axes. loadConfig opens
 * default.properties and then the model's file (from the classpath, a directory, or its "other"
 * subdirectory) into one IniConfig, selects the section named by getLabel, and hands it to
 * parseConfig. parseConfig fills the sensitivities, LSB shifts, SPI frequency limits and per-axis
 * enable flags. Those fields then drive the capability checks, getSpiFrequency, and the shared
 * helpers that subclasses use to build header columns, fill readings, end polling macros and write
 * values. The gyro flags stay null until parseConfig runs, so the per-axis getters and helpers
 * expect loadConfig to have been called first.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public abstract class AbstractImuSensor extends ProbeBase {
	/**
	 * Per-axis gyro divisors from gyro.sensitivity; a single value is copied to all six slots, and
	 * a missing or non-numeric value becomes NaN.
	 */
	protected double[] gyroSensitivity;
	protected double[] accScales;
	protected double[] gyroScales;
	/**
	 * Right shift applied to raw gyro counts before division, read from gyro.lsb.shift.count with
	 * a default of 0.
	 */
	protected int gyroLsbShift;
	protected int accLsbShift;
	/**
	 * When true, accelerometer axes are added to header columns and readings; it is set only
	 * through setCompensation.
	 */
	protected boolean compensation;
	/** Set from the "gyro.has_dis_cst" configuration property. */
	protected boolean gyroHasDisCst;
	/**
	 * Enable flags indexed x, y, z, x2, y2, z2.
	 */
	protected boolean[] gyroAxisEnabled;
	/**
	 * Has three entries until parseConfig replaces it with a six-entry array.
	 */
	protected boolean[] accAxisEnabled = new boolean[3];
	/**
	 * Per-axis accelerometer divisors, or null when acc.sensitivity held a single value, which is
	 * then stored in divisor instead.
	 */
	private double[] accSensitivity;
	/**
	 * Counts every acc.axis token other than "-", so hasAccel and getAxisCount follow the
	 * configured list.
	 */
	protected int accAxisCount;
	public int gyroAxisCount;
	private String gyroAxis;
	private String accAxis;	
	/**
	 * Raw frequency strings such as "8M"; null when their keys are absent.
	 */
	private String gyroFreqMax;
	private String accFreqMax;
		
	public AbstractImuSensor(String model) {
		super(model);		
	}

	/**
	 * Drops a single trailing comma, so "B2," becomes "B2"; a null argument throws
	 * NullPointerException.
	 */
	public void setRevision(String label2) {
		if (label2.endsWith(","))
			label2 = label2.substring(0, label2.length() - 1);		
		revision = label2;
	}
	
	public final double getGyroSensitivity(int axis) {
		return gyroSensitivity[axis];
	}
	
	public final double getAccSensitivity(int axis) {
		// With a per-axis array, the axis index must fall within it; otherwise every axis shares
		// divisor, which is 0 when acc.sensitivity is absent.
		return accSensitivity != null? accSensitivity[axis] : divisor;
	}
	
	public final boolean isGyroAxisEnabled(int index) {
		return gyroAxisEnabled[index];
	}
	
	public final boolean isAccAxisEnabled(int index) {
		return accAxisEnabled[index];
	}
	
	public final int getAccAxisCount() {
		return accAxisCount;
	}
	
	/**
	 * hasGyro is true when gyro axes exist, so this means gyro axes but no accelerometer axes.
	 */
	public final boolean hasGyroOnly() {
		return hasGyro() && !hasAccel();
	}
	
	@Override
	public final String getSpiFrequency() {
		// The frequency strings lose their last character (a unit suffix) before parsing, e.g.
		// "8M" gives 8. The smaller nonzero value wins; on a tie gyroFreqMax wins. With neither
		// key set the frequency stays "1".
		String footer = "1";
		 
		if (accFreqMax != null || gyroFreqMax != null) {
			int n1 = 0;
			int n2 = 0;
			if (accFreqMax != null)
				n1 = Integer.parseInt(accFreqMax.substring(0, accFreqMax.length() - 1));
			if (gyroFreqMax != null)
				n2 = Integer.parseInt(gyroFreqMax.substring(0, gyroFreqMax.length() - 1));
			if (n1 != 0 && n2 == 0)
				footer = accFreqMax;
			else if (n1 == 0 && n2 != 0)
				footer = gyroFreqMax;
			else {
				// For example acc "8M" and gyro "10M" give 8 < 10, so "8M" is returned with its
				// suffix kept. Each set value must end in exactly one suffix character, because
				// "8" alone leaves an empty number and parseInt throws.
				if (n1 < n2)
					footer = accFreqMax;
				else if (n1 >= n2)
					footer = gyroFreqMax;
			}
		}
		
		return footer;
	}
		
	public final boolean hasCompensation() {
		return compensation;
	}
	
	// =============================================================================================
	/* ProbeBase overrides */
	
	@Override
	public final boolean hasAccel() {
		return accAxisCount > 0;
	}
	
	@Override
	public final boolean hasAccAndGyro() {
		// True only when both accelerometer axes and gyro axes (counted by hasGyro) are
		// configured.
		return hasAccel() && hasGyro();
	}
		
	@Override
	public final boolean hasGyro() {
		return gyroAxisCount > 0;
	}
	
	@Override
	public final boolean hasInclination() {
		return false;
	}
	
	@Override
	public final boolean hasPressure() {
		return false;
	}
	
	@Override
	public final int getAxisCount() {
		return accAxisCount + gyroAxisCount;
	}
	
	public boolean checkConfig(String path) {
		return false;
	}	
	
	@Override
	public SensorReading parse(String line, long rawValue) {
		return null;
	}
	
	/**
	 * Returns a stream for name.properties, or null. With a null path it reads a classpath
	 * resource relative to the runtime class's package, which yields null rather than an exception
	 * when the resource is absent. With a directory path, a missing file is retried under the
	 * "other" subdirectory; a failure there is swallowed and null is returned.
	 */
	private InputStream openConfigStream(String path, String name) {
		try {
			if (path == null) {
				return getClass().getResourceAsStream(name + ".properties");
			}
			else {				
				return new FileInputStream(path + File.separator + name + ".properties");
			}
		}
		catch (FileNotFoundException e) {
			log.severe(e.getMessage());
			File subdir = new File(path + File.separator + "other");
			if (subdir.exists() && subdir.isDirectory()) {
				try {
					return new FileInputStream(path + File.separator + "other" +  File.separator + name + ".properties");
				}
				catch (IOException e2) {
				}
			}			
		}
		
		return null;		
	}
	
	@Override
	public final boolean loadConfig(String path) {
		// A null model makes the second lookup read default.properties a second time.
		if (model == null)
			model = "default";

		IniConfig ini = new IniConfig();
		InputStream is = openConfigStream(path, "default");
		// The defaults are required, and their absence throws instead of returning a flag; the
		// model's file is optional.
		if (is == null)
			throw new IllegalArgumentException("No default properties found for path '" + path + "'");

		try {
			ini.load(is);		
			is.close();

			is = openConfigStream(path, model);
			if (is != null) {
				ini.load(is);
				is.close();
			}
		}
		catch (IOException e) {
			// A read error is logged, and parsing still proceeds with whatever was loaded so far.
			log.severe(e.getMessage());
			closeStream(is);
		}
	
		// Keys are read from the section named by the probe label; a null label uses the shared
		// IniConfig.emptyProperties.
		String section = getLabel();
		if (section == null) {
			ini.properties = IniConfig.emptyProperties;
		}		
		else {
			Properties properties = ini.sections.get(section);
			// A label with no section gets a new empty Properties stored in sections, so
			// parseConfig runs against an empty section rather than null.
			if (properties == null) {
				properties = new Properties();
				ini.sections.put(section, properties);
			}

			ini.properties = properties;		
		}
			
		parseConfig(ini);
		
		// Every path that completes returns false; a missing default file throws instead.
		return false;
	}
	
	public String getAccSpec() {
		return null;
	}
	
	public String getGyroSpec() {
		return null;
	}
	
	protected void parseConfig(IniConfig ini) {
		// Fresh six-entry arrays are allocated on each parse so flags from an earlier
		// configuration do not carry over, and the counts are reset below for the same reason.
		accAxisEnabled = new boolean[6];
		gyroAxisEnabled = new boolean[6];
		gyroFreqMax = ini.getProperty("gyro.spi.freq.max");
		accFreqMax = ini.getProperty("acc.spi.freq.max");
		// An absent key yields "", which splits into one empty item and so gives six NaN
		// sensitivities.
		gyroSensitivity = parseDoubleArray(ini.getPropertyOrDefault("gyro.sensitivity", ""), 6);		
		String s;		
		// A comma marks a per-axis list. A single number ("0" by default) is stored in divisor and
		// the array is cleared, so getAccSensitivity returns that number for every axis.
		if ((s = ini.getPropertyOrDefault("acc.sensitivity", "0")).contains(",")) {			
			accSensitivity = parseDoubleArray(s, 6);
		}
		else {
			divisor = Double.parseDouble(s);
			accSensitivity = null;
		}
		
		s = "";
		for (int i = 0; i < gyroSensitivity.length; ++i)
			s += gyroSensitivity[i] + ",";
		log.info("debug: parseAsicParameters: gyroSensitivity: " + s + ", digitalSensitivity: " + divisor);		
		gyroLsbShift = Integer.parseInt(ini.getPropertyOrDefault("gyro.lsb.shift.count", "0"));
		accLsbShift = Integer.parseInt(ini.getPropertyOrDefault("acc.lsb.shift.count", "0"));
		boolean bHasExternalCompensation = Boolean.parseBoolean(ini.getPropertyOrDefault("external.compensation", "false"));
		// The external.compensation flag is stored in the inherited valid field.
		valid = bHasExternalCompensation;
		boolean bHasAccDcs = Boolean.parseBoolean(ini.getPropertyOrDefault("acc.has_dis_cst", "false"));
		boolean bHasGyroDcs = Boolean.parseBoolean(ini.getPropertyOrDefault("gyro.has_dis_cst", "false"));
		gyroHasDisCst = bHasGyroDcs;
		
		gyroAxisCount = 0;
		accAxisCount = 0;
		gyroAxis = ini.getProperty("gyro.axis");

		// Tokens are split on bare commas without trimming, so "x, y" yields " y", which sets no
		// flag. Every token except "-" is counted, including unrecognized and repeated ones:
		// "x,-,z" sets flags 0 and 2 with a count of 2, while "x,x" counts 2 with one flag set.
		if (gyroAxis != null) {
			for (String s2 : gyroAxis.split(",")) {
				if (!s2.equals("-")) {
					if (s2.equals("x"))
						gyroAxisEnabled[0] = true;						
					else if (s2.equals("y"))
						gyroAxisEnabled[1] = true;
					else if (s2.equals("z"))
						gyroAxisEnabled[2] = true;
					else if (s2.equals("x2"))
						gyroAxisEnabled[3] = true;						
					else if (s2.equals("y2"))
						gyroAxisEnabled[4] = true;
					else if (s2.equals("z2"))
						gyroAxisEnabled[5] = true;
					gyroAxisCount++;
				}
			}
		}
		
		accAxis = ini.getProperty("acc.axis");
		// The same token rules as the gyro list apply here; acc.axis drives accAxisCount and
		// hasAccel.
		if (accAxis != null) {
			for (String s2 : accAxis.split(",")) {
				if (!s2.equals("-")) {
					if (s2.equals("x"))
						accAxisEnabled[0] = true;						
					else if (s2.equals("y"))
						accAxisEnabled[1] = true;
					else if (s2.equals("z"))
						accAxisEnabled[2] = true;
					else if (s2.equals("x2"))
						accAxisEnabled[3] = true;						
					else if (s2.equals("y2"))
						accAxisEnabled[4] = true;
					else if (s2.equals("z2"))
						accAxisEnabled[5] = true;
					accAxisCount++;					
				}
			}
		}
	}

	/**
	 * Splits on commas and removes the spaces around them. One item is copied into count slots,
	 * several items give one slot each regardless of count, and null or empty input gives count
	 * entries of -1. Any item that is not an integer becomes -1; for example "4" with count 3
	 * gives [4, 4, 4], and "1, x" gives [1, -1].
	 */
	protected static int[] parseIntArray(String s, int count, int defaultValue) {
		int[] values;
		if (s != null && s.length() > 0) {
			String[] items = s.split("\\s*,\\s*");
			
			if (items.length == 1) {
				values = new int[count];
				for (int i = 0; i < values.length; ++i) {
					try {
						values[i] = Integer.parseInt(items[0]);
					}
					catch (NumberFormatException e) {
						values[i] = -1;						 		
					}
				}
			}
			else {
				values = new int[items.length]; 
				for (int i = 0; i < values.length; ++i) {
					try {
						values[i] = Integer.parseInt(items[i]);
					}
					catch (NumberFormatException e) {
						values[i] = -1;						 
					}
				}
			}
		}
		else {			
			values = new int[count];
			for (int i = 0; i < count; ++i)
				values[i] = -1;			
		}
		
		return values;
	}
	
	/**
	 * One item, or null or empty input filled with defaultValue, produces exactly six slots;
	 * several items are returned as split, with the spaces around commas removed.
	 */
	protected static String[] parseStringArray(String s, int count, String defaultValue) {
		String[] values;
		if (s != null && s.length() > 0) {
			String[] items = s.split("\\s*,\\s*");
			
			if (items.length == 1) {
				values = new String[6];
				for (int i = 0; i < 6; ++i)
					values[i] = items[0];	
			}
			else {
				values = items; 
			}
		}
		else {			
			values = new String[6];
			for (int i = 0; i < 6; ++i)
				values[i] = defaultValue;			
		}
		
		return values;
	}
	
	/**
	 * One item is copied into six slots, and several items give one slot each; non-numeric items
	 * become NaN. A null string throws NullPointerException at the split, so callers pass a
	 * default.
	 */
	private static double[] parseDoubleArray(String s, int count) {
		String[] items;
		double[] values;
		
		items = s.split("\\s*,\\s*");
		if (items.length == 1) {
			values = new double[6];
			for (int i = 0; i < 6; ++i) {
				try {
					values[i] = Double.parseDouble(items[0]);
				}
				catch (NumberFormatException e) {
					values[i] = Double.NaN;
				}
			}
		}
		else {
			values = new double[items.length]; 
			for (int i = 0; i < values.length; ++i) {
				try {
					values[i] = Double.parseDouble(items[i]);
				}
				catch (NumberFormatException e) {
					values[i] = Double.NaN;
				}
			}				
		}
		
		return values;
	}
	
	public final void setCompensation(boolean f) {
		compensation = f;
	}
	
	/**
	 * The header columns of the enabled axes: rates Z, Y, X, with compensation accelerations Z, Y,
	 * X, then Resultant (not in raw mode) and Temperature when they are written.
	 */
	protected final List<String> axisColumns(boolean raw, boolean resultant) {
		List<String> columns = new ArrayList<String>();
		// Only indices 0 to 2 (x, y, z) produce columns, listed Z first since 'X' + 2 is 'Z'. For
		// example, gyro x and z enabled, no compensation, resultant true, raw false and extended
		// false give RATE_Z, RATE_X, Resultant.
		for (int i = 2; i >= 0; i--) {
			if (gyroAxisEnabled[i])
				columns.add("RATE_" + (char) ('X' + i));
		}
		if (compensation) {
			for (int i = 2; i >= 0; i--) {
				if (accAxisEnabled[i])
					columns.add("ACC_" + (char) ('X' + i));
			}
		}
		if (resultant && !raw)
			columns.add("Resultant");
		// extended is the inherited flag that XyzSensor sets from hasExternalClock when it builds
		// measurement macros.
		if (extended)
			columns.add("Temperature");
		return columns;
	}
	
	/**
	 * Puts the values of the enabled gyro axes and, with compensation, of the enabled accelerometer
	 * axes into the reading, filtered and unfiltered alike. Disabled axes stay null.
	 */
	protected final void setAxisValues(SensorReading reading, double gyroX, double gyroY, double gyroZ,
			double accX, double accY, double accZ) {
		// Only the first three enable flags are checked, so x2, y2 and z2 values never reach the
		// reading here.
		if (gyroAxisEnabled[0]) {
			reading.gyroX = gyroX;
			reading.gyroXUnfiltered = gyroX;
		}
		if (gyroAxisEnabled[1]) {
			reading.gyroY = gyroY;
			reading.gyroYUnfiltered = gyroY;
		}
		if (gyroAxisEnabled[2]) {
			reading.gyroZ = gyroZ;
			reading.gyroZUnfiltered = gyroZ;
		}
		if (compensation) {
			if (accAxisEnabled[0]) {
				reading.accelX = accX;
				reading.accelXUnfiltered = accX;
			}
			if (accAxisEnabled[1]) {
				reading.accelY = accY;
				reading.accelYUnfiltered = accY;
			}
			if (accAxisEnabled[2]) {
				reading.accelZ = accZ;
				reading.accelZUnfiltered = accZ;
			}
		}
	}
	
	/**
	 * Ends a polling macro: a read of each pin, the terminator code and the poll interval, then
	 * computes the data length of the whole macro.
	 */
	protected final Command[] endPollMacro(List<Command> list, int interval, int fraction) {
		// list is extended in place, so the caller's commands come first. Each type code adds a
		// pin selection and an 8-bit hex read, and the terminator code follows them.
		for (int pin : typeCodes) {
			list.add(new PinCommand(pin));
			list.add(new ProtocolCommand("HEX", 0, 8));
		}
		list.add(new ProtocolCommand(code));
		// With done set, interval and fraction are packed into one value (5 and 250 become 5250);
		// otherwise they are passed separately.
		if (!done) {
			list.add(new ScriptCommand(interval, fraction));
		} else {
			list.add(new ScriptCommand(interval * 1000 + fraction));
		}
		// computeDataLength runs on the finished array, so the length covers every command,
		// including the pin reads.
		Command[] macro = list.toArray(new Command[list.size()]);
		computeDataLength(macro);
		return macro;
	}
	
	/**
	 * Writes each value that is not null in the pattern, each followed by the separator.
	 */
	protected final void writeValues(BufferedWriter writer, String pattern, Double... values) throws IOException {
		for (Double value : values) {
			// Values use US formatting with '.' as the decimal point and half-up rounding whatever
			// the default locale is; a null value writes nothing, not even a separator.
			if (value != null)
				writer.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', pattern, value, RoundingMode.HALF_UP) + separator);
		}
	}
	
}
