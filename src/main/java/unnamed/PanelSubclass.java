package unnamed;

/**
 * The private constructor ignores its argument, so it cannot be instantiated from outside this
 * class.
 */
final class PanelSubclass extends BaseView
{
	private PanelSubclass(GyroChartPanel panel) {
	}
}
