package unnamed;

/**
 * Empty base view subclass bound to an acceleration chart panel.
 */

final class ChartPanelAccess
	extends BaseView
{
	/* Prevents instantiation at package level. */
	private ChartPanelAccess(AccelerationChartPanel panel) {
		// The panel argument is neither stored nor used.
		;
	}

	/* The byte only selects this package-level constructor. */
	ChartPanelAccess(AccelerationChartPanel panel, byte unused) {
		this(panel);
	}
}
