/*
 * Empty BaseView subclass whose constructor takes an owner panel but keeps nothing from it.
 */
package unnamed;

@SuppressWarnings("serial")
final class ChartPanelHolder extends BaseView {
	ChartPanelHolder(GyroInclinometerChartPanel owner) {
	}
}
