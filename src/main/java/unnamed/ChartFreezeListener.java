/*
 * Toggles the primary chart between live and frozen states, branching on which localized label the
 * pressed button currently carries. Freezing gives both freeze buttons the update label and turns
 * on snapping tooltips and point highlighting. Updating restores the freeze label, turns those
 * off, restores the plain tooltip, zooms out fully and reapplies the chart configuration.
 */
package unnamed;

import info.monitorenter.gui.chart.Chart2D;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ChartFreezeListener implements ActionListener {
	private InclinometerChartPanel panel;

	
	ChartFreezeListener(InclinometerChartPanel panel) {
		this.panel = panel;
	}

	
	@Override
	public final void actionPerformed(ActionEvent e) {
		String s;
		// The action command is compared with the localized texts, so it must equal the button's
		// current label.
		if ((s = e.getActionCommand()).equals(panel.bundle.getString("Freeze_chart_button_text"))) {
			panel.freezeButton1.setText(panel.bundle.getString("Update_chart_button_text"));
			panel.freezeButton1.setToolTipText(panel.bundle.getString("Update_chart_button_tooltip_text"));
			panel.freezeButton2.setText(panel.bundle.getString("Update_chart_button_text"));
			panel.freezeButton2.setToolTipText(panel.bundle.getString("Update_chart_button_tooltip_text"));
			// zoomDisabled is flipped, not assigned, so it mirrors the frozen state only while
			// freeze and update clicks alternate. The zoom-reset listeners read this flag.
			panel.zoomDisabled = !panel.zoomDisabled;
			panel.primaryChart.setToolTipType(Chart2D.ToolTipType.VALUE_SNAP_TO_TRACEPOINTS);
			panel.primaryChart.enablePointHighlighting(true);
		} else if (s.equals(panel.bundle.getString("Update_chart_button_text"))) {
			panel.freezeButton1.setText(panel.bundle.getString("Freeze_chart_button_text"));
			panel.freezeButton1.setToolTipText(panel.bundle.getString("Freeze_chart_button_tooltip_text"));
			panel.freezeButton2.setText(panel.bundle.getString("Freeze_chart_button_text"));
			panel.freezeButton2.setToolTipText(panel.bundle.getString("Freeze_chart_button_tooltip_text"));
			panel.zoomDisabled = !panel.zoomDisabled;
			panel.primaryChart.enablePointHighlighting(false);
			panel.primaryChart.setToolTipType(Chart2D.ToolTipType.NONE);
			panel.primaryChart.setToolTipText(panel.bundle.getString("Chart_tool_tip_text"));
			// zoomAll discards any zoom made while frozen, and only then is the configured range
			// reapplied.
			panel.primaryChart.zoomAll();
			panel.configureChart(panel.primaryChart);
		}
	}
}
