package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * This is the base class for probe devices.
 */
public abstract class ProbeBase implements SensorDevice, ReadingParser {

	/** A serial number. */
	private String serial;

	/** The probe model. */
	protected String model;

	/** The product code. */
	protected final String code;

	/** A human-friendly device name. */
	protected String label;

	protected String revision;

	protected int index;

	protected int count;

	protected boolean enabled;

	protected int scale;

	/** The timeout duration. */
	protected double timeout;

	protected double scaleFactor;

	/** Divisor applied to the raw readings. */
	protected double divisor;

	protected boolean verify;

	/** A flag that determines whether the device should expect extra data. */
	protected boolean hasSecondary;

	protected boolean extended;

	/** The token that delineates data fields. */
	protected String separator;

	/** A flag that signals data acquisition in progress. */
	protected boolean started;

	/** A flag that signals the completion of data acquisition. */
	protected boolean done;

	/** A flag that signals the pause state. */
	protected boolean paused;

	/** The data header. */
	protected String[] headers;

	/** The option pages. */
	private List pages;

	/** A list of option entries. */
	protected ArrayList<Setting> entries;

	protected boolean locked;

	private int pageIndex;

	protected boolean valid;

	protected double[][] xValues;

	protected double[] yValues;

	protected static final Logger log = Logger
			.getLogger(ProbeBase.class.getName());

	private int dataLength;

	private List pageItems;

	private boolean resetPending;

	private double total;

	private long lastValue;

	protected List<Integer> typeCodes;

	/**
	 * The constructor.
	 * 
	 * @param code
	 *            the product code that corresponds to this probe
	 */
	public ProbeBase(String code) {
		// Defaults are tab-separated fields, a 5000 timeout and a scale of 1.
		this.separator = "\t";
		pageIndex = 0;
		enabled = false;
		dataLength = 0;
		scale = 1;
		verify = true;
		timeout = 5000.0;
		this.code = code;
		typeCodes = new ArrayList();
		valid = false;
		xValues = null;
	}

	/**
	 * Sums the expected reply length in characters from the command texts. Null slots in the array
	 * are skipped.
	 */
	protected final void computeDataLength(Command[] commands) {
		String task = "";
		dataLength = 0;
		for (Command cmd : commands) {
			if (cmd != null) {
				task += cmd.getText();
			}
		}

		String[] jobs = task.split(";");
		String[] fields;
		for (int i = 0; i < jobs.length; ++i) {
			task = jobs[i];
			// SENDSTR must be tested before SEND, because SEND is its prefix.
			if (task.startsWith("SENDSTR")) {
				fields = task.split("\\,");
				// Adds the length of the sent string plus two.
				dataLength += (fields[1].length() + 2);
			} else if (task.startsWith("SEND")) {
				task = task.substring(task.lastIndexOf(',') + 1);
				try {
					// The last comma-separated number is a bit count. It adds one hex digit per
					// four bits plus three, so 32 bits give 11 and 8 bits give 5. An unparsable
					// count is logged and adds nothing.
					int size = Integer.parseInt(task);
					size = (size / 4) + 3;
					dataLength += size;
				} catch (NumberFormatException e) {
					log.severe(e.getMessage());
				}
			} else if (task.startsWith("TIMESTAMP")) {
				dataLength += 11;
			}
		}
	}

	public boolean isEnabled() {
		return false;
	}

	/**
	 * Initializes accumulated time.
	 */
	@Override
	public final void reset() {
		// The reset is deferred. The next accumulateTime call takes its sample as the new baseline
		// and restarts the total at zero.
		resetPending = true;
	}

	/**
	 * Returns the product code associated with this probe.
	 * 
	 * @return the product code associated with this probe
	 */
	public final String getCode() {
		return code;
	}

	public static String getUnitName() {
		return "degrees Celsius";
	}

	/**
	 * Returns the scale.
	 * 
	 * @return the scale
	 */
	public final int getScale() {
		return scale;
	}

	/**
	 * Returns the length of the product code prefix.
	 * 
	 * @return the length of the product code prefix
	 */
	public final int getPrefixLength() {
		// Two characters beyond the code itself. getPayloadLength subtracts the same amount.
		return code.length() + 2;
	}

	/**
	 * Returns the time accumulated so far.
	 * 
	 * @return the accumulated time with six decimals
	 */
	public final String getFormattedTotal() {
		return ChecksumUtil.formatDecimal("0.000000", total);
	}

	public final String getRevisionOrEmpty() {
		if (revision == null) {
			return "";
		}
		return revision;
	}

	public final String getSeparator() {
		return separator;
	}

	public final ArrayList<Setting> getEntries() {
		return entries;
	}

	public final String getLabel() {
		return label;
	}

	public final String[] getHeaders() {
		return headers;
	}

	public final int getDataLength() {
		return dataLength;
	}

	public final int getPayloadLength() {
		return dataLength - (code.length() + 2);
	}

	public final List getMemories() {
		return pages;
	}

	public final String getRevisionText() {
		if (revision == null) {
			return "";
		} else {
			return "Rev: " + revision;
		}

	}

	public final String getModel() {
		return model;
	}

	/**
	 * Looks up the product code whose entry in product_codes.properties
	 * matches the given values. When a path is given, the file in that
	 * directory is read first and then the one in its "other" subdirectory;
	 * without a path, the bundled resource is used.
	 * 
	 * @param pan
	 *            the primary value to match
	 * @param var
	 *            the secondary value to match, if the entry has one
	 * @param path
	 *            the directory holding the properties file, or
	 *            <code>null</code>
	 * @return the matching product code, or <code>null</code> if none matches
	 *         or in case of error
	 */
	public final String findProductCode(int pan, Integer var, String path) {
		String key;
		InputStream inputStream = null;
		Properties props = new Properties();
		key = null;

		// The same Properties object is loaded on both passes, so the second pass searches the
		// entries of both files, with the later file winning on duplicate keys. With no path, the
		// bundled resource is read on both passes.
		String[] dirs = { "", "other" + File.separator };
		for (int i = 0; i < 2; ++i) {
			// A missing file on either pass ends the search with null.
			try {
				if (path == null) {
					inputStream = getClass().getResourceAsStream(
							"product_codes.properties");
				} else {
					inputStream = new FileInputStream(path + File.separator
							+ dirs[i] + "product_codes.properties");
				}
				if (inputStream == null)
					throw new FileNotFoundException("product_codes.properties");
				props.load(inputStream);
			} catch (FileNotFoundException e) {
				log.severe(e.getMessage());
				return null;
			} catch (IOException e) {
				log.severe(e.getMessage());
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException ex) {
						log.severe(ex.getMessage());
					}
				}
				return null;
			}

			for (Map.Entry<Object, Object> p : props.entrySet()) {
				String list = p.getValue().toString();
				// Each value is a comma-separated list of "first:second" or "first" items. A 0x
				// prefix marks hex, and anything else is read as binary, so "0x1F:101" means 31
				// and 5.
				String[] values = list.split(",");
				for (String value : values) {
					try {
						Integer val[] = new Integer[2];
						String[] code = value.split(":");
						for (int j = 0; j < 2; ++j) {
							if (code.length > j && code[j] != null
									&& code[j].length() != 0) {
								if (code[j].startsWith("0x")) {
									val[j] = Integer
											.parseInt(code[j].substring(2), 16);
								} else {
									val[j] = Integer.parseInt(code[j], 2);
								}
							} else {
								val[j] = null;
							}
						}

						// An item with a second part matches only if both parts match. Without a
						// second part, the first part alone decides.
						if (val[1] != null) {
							if (val[0] == pan && val[1].equals(var)) {
								key = (String) p.getKey();
								// This break ends only the scan of the current entry's list.
								break;
							}
						} else if (val[0] == pan) {
							key = (String) p.getKey();
							break;
						}
					} catch (NumberFormatException e) {
						log.severe(e.getMessage());
					}
				}
			}

			try {
				inputStream.close();
			} catch (IOException e) {
				log.severe(e.getMessage());
			}

			// A match in the first file skips the second.
			if (key != null) {
				break;
			}
		}

		return key;
	}

	/**
	 * Returns the product codes listed in the product_codes.properties file
	 * of the given directory.
	 * 
	 * @param path
	 *            the directory holding the properties file
	 * @return the product codes in ascending order, or <code>null</code> in
	 *         case of error
	 */
	@SuppressWarnings("unchecked")
	public static String[] listProductCodes(String path) {
		List ids;
		InputStream inputStream = null;
		Properties props = new Properties();

		try {
			if (path == null) {
				log.severe("Path cannot be null");
				return null;
			}
			inputStream = new FileInputStream(path + File.separator
					+ "product_codes.properties");
			props.load(inputStream);
		} catch (FileNotFoundException e) {
			log.severe(e.getMessage());
			return null;
		} catch (IOException e) {
			log.severe(e.getMessage());
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ex) {
					log.severe(ex.getMessage());
				}
			}
			return null;
		}

		ids = new ArrayList();
		for (Object o : props.entrySet()) {
			Map.Entry<Object, Object> p = (Map.Entry<Object, Object>) o;
			ids.add((String) p.getKey());
		}

		try {
			inputStream.close();
		} catch (IOException e) {
			log.severe(e.getMessage());
		}

		// Keys are sorted as strings, so "10" comes before "9".
		Collections.sort(ids);
		String[] result = new String[ids.size()];
		for (int i = 0; i < result.length; ++i) {
			result[i] = (String) ids.get(i);
		}
		return result;
	}

	/**
	 * Returns the serial number.
	 * 
	 * @return the serial number
	 */
	public final String getSerial() {
		return serial;
	}

	/**
	 * Returns the current SPI interface.
	 * 
	 * @return the current SPI interface
	 */
	public final SpiInterface getSpiInterface() {
		// pageIndex is 0 after setSpiInterfaces with a list and -1 without one. In the second case
		// this returns null.
		if (pageItems != null) {
			return (SpiInterface) pageItems.get(pageIndex);
		} else {
			return null;
		}
	}

	public final boolean isDone() {
		return done;
	}

	public final boolean hasExternalCompensation() {
		return valid;
	}

	/**
	 * Converts the given field to a value divided by 1000, rounded to one
	 * decimal.
	 * 
	 * @param s
	 *            the field to convert
	 * @return the result
	 */
	protected static double parseScaled(String s)
	{
		double value;
		DecimalFormatSymbols symbols;
		DecimalFormat formatter;

		value = ChecksumUtil.parseHexLongUnwrap(s, Integer.MAX_VALUE);
		// US symbols make the formatter write '.', which Double.valueOf needs under any default
		// locale. For example, 12345 becomes 12.345, formatted as "12.3", and 500 gives ".5",
		// which still reads as 0.5.
		symbols = new DecimalFormatSymbols(Locale.US);
		symbols.setDecimalSeparator('.');
		formatter = new DecimalFormat("###.0", symbols);
		value = Double.valueOf(formatter.format(value / 1000));
		return value;
	}

	protected final String accumulateTime(String string) {
		long tcCurrent;
		String tcTotal;

		try {
			// The first two characters are skipped as a prefix. Any failure returns "error" and
			// leaves the baseline and total unchanged.
			tcCurrent = Long.parseLong(string.substring(2), 16);
		} catch (Exception e) {
			e.printStackTrace();
			return "error";
		}

		if (resetPending) {
			resetPending = false;
			lastValue = tcCurrent;
			total = 0.0;
			return "0.000000";
		}

		double tc;
		// A smaller value is taken as a counter wrap at Integer.MAX_VALUE: last 2147483000 and
		// current 500 give 1147.
		if (tcCurrent < lastValue) {
			tc = Integer.MAX_VALUE - lastValue + tcCurrent;
		} else {
			tc = tcCurrent - lastValue;
		}

		// Each step adds its count divided by one million, so 1500000 adds 1.5.
		total += (tc / 1000000);
		lastValue = tcCurrent;
		tcTotal = ChecksumUtil.formatDecimal("0.000000", total);
		return tcTotal;
	}

	public final void setScale(int tcScale) {
		scale = tcScale;
	}

	public final void setYValues(double[] values) {
		yValues = values;
	}

	public final void setXValues(double[][] values) {
		xValues = values;
	}

	public final void setPaused(boolean flag) {
		paused = flag;
	}

	public final void enable(boolean flag) {
		enabled = flag;
	}

	/**
	 * A null array only clears the list. The order kept here sets the order of the per-code
	 * commands and reply fields.
	 */
	public final void setReadPins(int[] codes) {
		typeCodes.clear();
		if (codes != null) {
			for (Integer c : codes) {
				typeCodes.add(c);
			}
		}
	}

	/**
	 * Closes a parameter file's stream, if one was opened, and logs a failure to close it.
	 */
	protected final void closeStream(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				log.severe(e.getMessage());
			}
		}
	}

	public final void setReadStatusRegisters(boolean flag) {
		hasSecondary = flag;
	}

	public final void setReadTemperature(boolean flag) {
		extended = flag;
	}

	public final void setReadSupplyVoltage(boolean flag) {
		verify = flag;
	}

	/**
	 * Sets the memories and collects the settings that have a default
	 * value as entries.
	 * 
	 * @param list
	 *            the memories
	 */
	public final void setMemories(List list) {
		pages = list;
		entries = new ArrayList();
		for (Option option : (List<Option>) pages) {
			for (Setting setting : (ArrayList<Setting>) option.items) {
				String value = setting.getDefaultValue();
				if (value != null) {
					entries.add(setting);
				}
			}
		}
	}

	/**
	 * Sets the device label.
	 * 
	 * @param name
	 *            the name
	 */
	public void setLabel(String name) {
		label = name;
	}

	/**
	 * Sets the probe model.
	 * 
	 * @param name
	 *            the name
	 */
	public void setModel(String name) {
		if (name == null) {
			// A null name is stored as "Unknown".
			model = "Unknown";
		} else {
			model = name;
		}
	}

	/**
	 * Sets the serial number.
	 * 
	 * @param string
	 *            the serial number
	 */
	public final void setSerial(String string) {
		serial = string;
	}

	/**
	 * Sets the SPI interfaces and selects the first one.
	 * 
	 * @param list
	 *            the SPI interfaces
	 */
	public final void setSpiInterfaces(List list) {
		pageItems = list;
		if (pageItems == null) {
			// -1 marks that no page items are set.
			pageIndex = -1;
		} else {
			pageIndex = 0;
		}
	}

	public final void setLocked(boolean flag) {
		locked = flag;
	}

	/**
	 * Signals the start of data acquisition.
	 */
	public final void start() {
		// The next sample is measured from zero unless reset() is pending.
		started = true;
		total = 0.0;
		lastValue = 0;
	}

	/**
	 * Signals the end of data acquisition.
	 */
	public final void markDone() {
		done = true;
	}

	/**
	 * Sets the supply voltage.
	 * 
	 * @param voltage
	 *            the supply voltage
	 */
	public final void setSupplyVoltage(int voltage) {
		timeout = voltage;
	}

}
