/*
 * Resets the dual panel's acceleration chart to show all data and reapplies the panel's settings
 * to it, unless zoomDisabled is set.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AccZoomResetListener
	implements ActionListener
{
	private AccelerationGyroChartPanel panel;
	
	
	/* Constructor */
	
	AccZoomResetListener(AccelerationGyroChartPanel panel) {
		this.panel = panel;
	}
	
	
	/* Instance method */

	@Override
	public final void actionPerformed(final ActionEvent evt)
	{
		// Skip while zoom is disabled.
		if (panel.zoomDisabled) {
			return;
		}
		panel.accChart.zoomAll();
		panel.configureChart(panel.accChart);
	}
}
