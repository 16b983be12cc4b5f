/*
 * Freezes or resumes both the acceleration and gyro charts of the dual panel together, choosing
 * the branch by matching the action command to the localized freeze or update text. Both buttons
 * are relabelled so they stay in step whichever one was pressed, and the single zoomDisabled flag,
 * which the zoom reset listeners check, is flipped once for the pair. Freezing enables
 * value-snapping tooltips and point highlighting; updating disables them, restores the plain
 * tooltip, resets each chart's zoom and reapplies its configuration.
 */
package unnamed;

import info.monitorenter.gui.chart.Chart2D;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DualChartFreezeListener
	implements ActionListener
{
	private AccelerationGyroChartPanel panel;
	
	
	/* Constructor */
	
	DualChartFreezeListener(AccelerationGyroChartPanel panel) {
		this.panel = panel;
	}
	
	
	/* Instance method */

	@Override
	public final void actionPerformed(final ActionEvent evt)
	{
		String command = evt.getActionCommand();
		// A command matching neither text leaves both charts unchanged.
		if (command.equals(panel.bundle.getString("Freeze_chart_button_text"))) {
			// Both buttons get the update label, so a later press on either one takes the update
			// branch.
			panel.accFreezeButton.setText(panel.bundle.getString("Update_chart_button_text"));
			panel.accFreezeButton.setToolTipText(panel.bundle.getString("Update_chart_button_tooltip_text"));
			
			panel.gyroFreezeButton.setText(panel.bundle.getString("Update_chart_button_text"));
			panel.gyroFreezeButton.setToolTipText(panel.bundle.getString("Update_chart_button_tooltip_text"));
			// Toggle the freeze state.
			panel.zoomDisabled = !panel.zoomDisabled;
			// Enable point highlighting on the charts.
			panel.accChart.setToolTipType(Chart2D.ToolTipType.VALUE_SNAP_TO_TRACEPOINTS);
			panel.accChart.enablePointHighlighting(true);
	
			panel.gyroChart.setToolTipType(Chart2D.ToolTipType.VALUE_SNAP_TO_TRACEPOINTS);
			panel.gyroChart.enablePointHighlighting(true);
		}
		else if (command.equals(panel.bundle.getString("Update_chart_button_text"))) {
			panel.accFreezeButton.setText(panel.bundle.getString("Freeze_chart_button_text"));
			panel.accFreezeButton.setToolTipText(panel.bundle.getString("Freeze_chart_button_tooltip_text"));
			
			panel.gyroFreezeButton.setText(panel.bundle.getString("Freeze_chart_button_text"));
			panel.gyroFreezeButton.setToolTipText(panel.bundle.getString("Freeze_chart_button_tooltip_text"));
			// Toggle the freeze state.
			panel.zoomDisabled = !panel.zoomDisabled;
			// Disable point highlighting on the charts.
			panel.accChart.enablePointHighlighting(false);
			panel.accChart.setToolTipType(Chart2D.ToolTipType.NONE);
			panel.accChart.setToolTipText(panel.bundle.getString("Chart_tool_tip_text"));
			// Restore chart zoom/area range.
			panel.accChart.zoomAll();
			// Reapplies the panel settings after the zoom reset; the gyro chart below follows the
			// same steps.
			panel.configureChart(panel.accChart);
			
			panel.gyroChart.enablePointHighlighting(false);
			panel.gyroChart.setToolTipType(Chart2D.ToolTipType.NONE);
			panel.gyroChart.setToolTipText(panel.bundle.getString("Chart_tool_tip_text"));
			// Restore chart zoom/area range.
			panel.gyroChart.zoomAll();
			panel.configureChart(panel.gyroChart);
		}
	}
}
