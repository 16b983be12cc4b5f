package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Resets the zoom of the acceleration chart.
 */
final class ZoomAllListener implements ActionListener {

	/** The associated chart panel. */
	private AccelerometerChartPanel panel;

	/**
	 * @param chartPanel the associated chart panel
	 */
	ZoomAllListener(AccelerometerChartPanel chartPanel) {
		super();

		panel = chartPanel;
	}

	/**
	 * Resets the zoom on the chart. Ignored while zooming is disabled, i.e. while the charts update.
	 *
	 * @param event the event to handle
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		// Live charts cannot be zoomed; only a frozen chart has a zoom to reset.
		if (panel.zoomDisabled) {
			return;
		}

		// Only the acceleration chart is reset; configureChart runs after zoomAll.
		panel.accChart.zoomAll();
		panel.configureChart(panel.accChart);
	}

}
