package unnamed;

/**
 * View belonging to a {@link PressureAltitudeChartPanel}; it adds no content of its own.
 * @see BaseView
 */
final class MonitorSubPanel extends BaseView {

	private MonitorSubPanel(PressureAltitudeChartPanel chartPanel) {
	}

	/**
	 * Both constructors ignore the panel and the byte argument.
	 */
	MonitorSubPanel(PressureAltitudeChartPanel chartPanel, byte chartPanel2) {
		this(chartPanel);
	}

}
