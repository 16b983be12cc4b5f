/*
 * BaseView subclass whose constructors ignore their arguments and add nothing.
 */
package unnamed;

final class AccessBridge extends BaseView {
	private AccessBridge(InclinometerChartPanel demo) {
	}

	AccessBridge(InclinometerChartPanel panel, byte marker) {
		this(panel);
	}
}
