package unnamed;

final class AccessBridge extends BaseView {
	private AccessBridge(SensorChartPanel4 demo) {
	}

	/**
	 * The byte argument is ignored; it only gives this constructor its own signature.
	 */
	AccessBridge(SensorChartPanel4 panel, byte marker) {
		this(panel);
	}
}
