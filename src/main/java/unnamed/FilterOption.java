package unnamed;

/**
 * One output-filter choice of a demo: a label, the demo.properties key that stores the choice and
 * the selectable option texts. Each option has a register value; the stored setting is that value,
 * not the option position.
 */
public final class FilterOption {
	public String label;
	public String key;
	/**
	 * The register value of each option, in option order.
	 */
	public int[] values;
	private String[] options;

	/**
	 * The register values are the option positions 0, 1, 2 and so on.
	 */
	public FilterOption(String label, String key, String[] options) {
		this(label, key, options, new int[options.length]);
		for (int i = 0; i < options.length; i++) {
			values[i] = i;
		}
	}

	public FilterOption(String label, String key, String[] options, int[] values) {
		this.label = label;
		this.key = key;
		this.options = options;
		this.values = values;
	}

	public final String getLabel() {
		return label;
	}

	public final String getKey() {
		return key;
	}

	public final String[] getOptions() {
		return options;
	}

	/**
	 * Returns the position of a register value in the option list, or -1 if no option has it.
	 */
	public final int getOptionIndex(int value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the option text of a register value. A value that no option has throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final String getOptionName(int value) {
		return options[getOptionIndex(value)];
	}
}
