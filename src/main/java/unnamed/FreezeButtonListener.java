/*
 * Switches both chart panes between frozen and live display, choosing the direction from the
 * clicked button's action command, which carries the localized Freeze or Update text. Freezing
 * relabels both buttons to Update and turns on point-snapping tool tips and highlighting on the
 * angle chart. Updating reverses this, zooms out fully and reapplies the chart configuration.
 */
package unnamed;

import info.monitorenter.gui.chart.Chart2D.ToolTipType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener for the freeze/update chart buttons
 *
 */
final class FreezeButtonListener implements ActionListener {

	/** Needed for delegating actions to the main (outer) chart window object */
	private SensorChartPanel chartWindow;

	/**
	 * Create button listener, delegate to outer class
	 *
	 * @param chartWindow Host
	 */
	FreezeButtonListener(SensorChartPanel chartWindow) { 
		this.chartWindow = chartWindow; 
	}

	/**
	 * Toggles the charts between frozen and updating.
	 *
	 * @param actionEvent Action parameters
	 */
	@Override
	final public void actionPerformed(ActionEvent actionEvent) {
		String command;
		if ((command = actionEvent.getActionCommand()).equals(chartWindow.bundle.getString("Freeze_chart_button_text"))) {
			chartWindow.angleFreezeButton.setText(chartWindow.bundle.getString("Update_chart_button_text"));
			chartWindow.angleFreezeButton.setToolTipText(chartWindow.bundle.getString("Update_chart_button_tooltip_text"));
			chartWindow.accFreezeButton.setText(chartWindow.bundle.getString("Update_chart_button_text"));
			chartWindow.accFreezeButton.setToolTipText(chartWindow.bundle.getString("Update_chart_button_tooltip_text"));
			// zoomDisabled is flipped rather than set, so it stays in step only while freeze and
			// update alternate.
			chartWindow.zoomDisabled = !chartWindow.zoomDisabled;
			chartWindow.angleChart.setToolTipType(ToolTipType.VALUE_SNAP_TO_TRACEPOINTS);
			chartWindow.angleChart.enablePointHighlighting(true);
			return;
		}

		// A command matching neither text leaves everything unchanged.
		if (command.equals(chartWindow.bundle.getString("Update_chart_button_text"))) {
			chartWindow.angleFreezeButton.setText(chartWindow.bundle.getString("Freeze_chart_button_text"));
			chartWindow.angleFreezeButton.setToolTipText(chartWindow.bundle.getString("Freeze_chart_button_tooltip_text"));
			chartWindow.accFreezeButton.setText(chartWindow.bundle.getString("Freeze_chart_button_text"));
			chartWindow.accFreezeButton.setToolTipText(chartWindow.bundle.getString("Freeze_chart_button_tooltip_text"));
			chartWindow.zoomDisabled = !chartWindow.zoomDisabled;
			chartWindow.angleChart.enablePointHighlighting(false);
			chartWindow.angleChart.setToolTipType(ToolTipType.NONE);
			chartWindow.angleChart.setToolTipText(chartWindow.bundle.getString("Chart_tool_tip_text"));
			// zoomAll drops any zoom applied while frozen, then configureChart reconfigures the
			// chart as the range listener also does.
			chartWindow.angleChart.zoomAll();
			chartWindow.configureChart(chartWindow.angleChart);
		}
	}
}
