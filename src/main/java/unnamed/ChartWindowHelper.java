package unnamed;

/**
 * Empty view tied to a sensor chart panel
 *
 */
final class ChartWindowHelper extends BaseView {

	/**
	 * Empty; the chart panel argument is not used.
	 */
	ChartWindowHelper(SensorChartPanel chartWindow) { }
}
