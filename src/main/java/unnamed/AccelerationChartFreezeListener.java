/*
 * Toggles an acceleration chart between frozen and live by comparing the action command with the
 * localized button texts and relabelling the button that fired the event. Freezing flips
 * zoomDisabled and turns on value-snapping tooltips with point highlighting. Updating flips it
 * back, removes highlighting, restores the plain tooltip and resets the zoom.
 */
package unnamed;

import info.monitorenter.gui.chart.Chart2D;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

final class AccelerationChartFreezeListener
	implements ActionListener
{
	private AccelerationChartPanel panel;
	
	
	/* Constructor */
	
	AccelerationChartFreezeListener(AccelerationChartPanel panel) {
		this.panel = panel;
	}
	
	
	/* Instance method */

	@Override
	public final void actionPerformed(final ActionEvent evt)
	{
		String command = evt.getActionCommand();
		// The event source must be a JButton; the cast fails for any other component.
		JButton source = (JButton)evt.getSource();
		if (command.equals(panel.bundle.getString("Freeze_chart_button_text"))) {
			source.setText(panel.bundle.getString("Update_chart_button_text"));
			source.setToolTipText(panel.bundle.getString("Update_chart_button_tooltip_text"));
			// Toggle the freeze state.
			panel.zoomDisabled = !panel.zoomDisabled;
			// Enable point highlighting on the chart.
			panel.chart.setToolTipType(Chart2D.ToolTipType.VALUE_SNAP_TO_TRACEPOINTS);
			panel.chart.enablePointHighlighting(true);
		}
		else if (command.equals(panel.bundle.getString("Update_chart_button_text"))) {
			source.setText(panel.bundle.getString("Freeze_chart_button_text"));
			source.setToolTipText(panel.bundle.getString("Freeze_chart_button_tooltip_text"));
			// Toggle the freeze state.
			panel.zoomDisabled = !panel.zoomDisabled;
			// Disable point highlighting on the chart.
			panel.chart.enablePointHighlighting(false);
			panel.chart.setToolTipType(Chart2D.ToolTipType.NONE);
			panel.chart.setToolTipText(panel.bundle.getString("Chart_tool_tip_text"));
			// Restore chart zoom/area range.
			panel.chart.zoomAll();
			// Reapplies the panel's chart settings after zoomAll has reset the view.
			panel.configureChart(panel.chart);
		}
	}
}
