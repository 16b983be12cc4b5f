package unnamed;

/**
 * The private constructor ignores its argument; other classes use the byte constructor.
 */
final class PanelSubclass extends BaseView
{
	private PanelSubclass(GyroChartPanel panel) {
	}

	/**
	 * The byte only selects this package-level constructor.
	 */
	PanelSubclass(GyroChartPanel panel, byte unused) {
		this(panel);
	}
}
