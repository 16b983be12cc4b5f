package unnamed;

/**
 * Empty view tied to a sensor chart panel
 *
 */
final class ChartWindowHelper extends BaseView {

	/**
	 * Private and empty, so no instance is created outside this class.
	 */
	private ChartWindowHelper(SensorChartPanel chartWindow) { }
}
