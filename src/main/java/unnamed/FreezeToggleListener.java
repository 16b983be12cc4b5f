package unnamed;

import info.monitorenter.gui.chart.Chart2D.ToolTipType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Toggles the chart view between frozen and updating. The buttons are adapted to the new state.
 */
final class FreezeToggleListener implements ActionListener {

	/** The associated chart panel. */
	private AccelerometerChartPanel panel;

	/**
	 * @param chartPanel the associated chart panel
	 */
	FreezeToggleListener(AccelerometerChartPanel chartPanel) {
		super();

		panel = chartPanel;
	}

	/**
	 * Toggles the update mode of the charts depending on the action command.
	 *
	 * @param event the event to handle
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {

		// The state is taken from the button text, so the command must equal a localized bundle
		// string; any other command does nothing.
		String actionCmd = event.getActionCommand();

		// let's freeze everything
		if (actionCmd.equals(panel.bundle.getString("Freeze_chart_button_text"))) {

			// Both buttons get the same text, so either one toggles the shared state next time.
			panel.accFreezeButton.setText(panel.bundle.getString("Update_chart_button_text"));
			panel.accFreezeButton.setToolTipText(panel.bundle.getString("Update_chart_button_tooltip_text"));

			panel.angleFreezeButton.setText(panel.bundle.getString("Update_chart_button_text"));
			panel.angleFreezeButton.setToolTipText(panel.bundle.getString("Update_chart_button_tooltip_text"));

			// Toggled rather than assigned, so the flag stays right only while it agrees with the
			// button text.
			panel.zoomDisabled = !panel.zoomDisabled;
			panel.accChart.setToolTipType(ToolTipType.VALUE_SNAP_TO_TRACEPOINTS);
			panel.accChart.enablePointHighlighting(true);
		}

		// let's update things
		else if (actionCmd.equals(panel.bundle.getString("Update_chart_button_text"))) {

			panel.accFreezeButton.setText(panel.bundle.getString("Freeze_chart_button_text"));
			panel.accFreezeButton.setToolTipText(panel.bundle.getString("Freeze_chart_button_tooltip_text"));

			panel.angleFreezeButton.setText(panel.bundle.getString("Freeze_chart_button_text"));
			panel.angleFreezeButton.setToolTipText(panel.bundle.getString("Freeze_chart_button_tooltip_text"));

			panel.zoomDisabled = !panel.zoomDisabled;
			panel.accChart.enablePointHighlighting(false);
			panel.accChart.setToolTipType(ToolTipType.NONE);
			panel.accChart.setToolTipText(panel.bundle.getString("Chart_tool_tip_text"));
			// Leaving the frozen state resets the zoom, as ZoomAllListener does.
			panel.accChart.zoomAll();
			panel.configureChart(panel.accChart);
		}
	}

}
