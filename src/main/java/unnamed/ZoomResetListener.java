package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener implementation for resetting zoom level. On invocation the chart is zoomed out fully and the y-axis
 * range settings are applied again.
 */
final class ZoomResetListener implements ActionListener {

	private AccelerationChartPanel panel;

	/**
	 * Associates the listener to a panel.
	 * 
	 * @param panel
	 *            where this listener is assigned to.
	 */
	ZoomResetListener(AccelerationChartPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// Does nothing while zoomDisabled is true.
		if (this.panel.zoomDisabled) {
			return;
		}

		this.panel.chart.zoomAll();
		// reapply the y-axis range settings
		this.panel.configureChart(this.panel.chart);
	}
}
