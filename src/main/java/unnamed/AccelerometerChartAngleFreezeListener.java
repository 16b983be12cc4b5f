package unnamed;

import info.monitorenter.gui.chart.Chart2D;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Freezes or resumes updates for both charts. Which way it goes depends on the current label of
 * the pressed button.
 */
final class AccelerometerChartAngleFreezeListener implements ActionListener {
    /** The panel whose chart updates are frozen or resumed */
    private AccelerometerChartPanel panel;

    AccelerometerChartAngleFreezeListener(AccelerometerChartPanel panel) {
        this.panel = panel;
    }

    /**
     * Toggle the frozen state of the panel.
     *
     * If already frozen, then unfreeze the panel updates
     * <b>and</b> perform a zoomall on the angle chart.
     *
     * If not already frozen then freeze the panel updates, and highlight
     * points on the chart
     *
     * {@inheritDoc}
     */
	@Override
	public final void actionPerformed(final ActionEvent event) {
        final String command = event.getActionCommand();
        // if button pressed is "Freeze chart", then disable updates
        if (command.equals(this.panel.bundle.getString("Freeze_chart_button_text"))) {
            // Both freeze buttons are relabelled together, so either one can later unfreeze the
            // charts.
            this.panel.angleFreezeButton.setText(this.panel.bundle.getString("Update_chart_button_text"));
            this.panel.angleFreezeButton.setToolTipText(this.panel.bundle.getString("Update_chart_button_tooltip_text"));
            this.panel.accFreezeButton.setText(this.panel.bundle.getString("Update_chart_button_text"));
            this.panel.accFreezeButton.setToolTipText(this.panel.bundle.getString("Update_chart_button_tooltip_text"));
            // The flag is flipped rather than set, so it stays consistent only while the labels
            // and the flag change together.
            this.panel.zoomDisabled = !this.panel.zoomDisabled;
            // allow tooltips to show on data points
            this.panel.angleChart.setToolTipType(Chart2D.ToolTipType.VALUE_SNAP_TO_TRACEPOINTS);
            this.panel.angleChart.enablePointHighlighting(true);
        } else if (command.equals(this.panel.bundle.getString("Update_chart_button_text"))) {
            this.panel.angleFreezeButton.setText(this.panel.bundle.getString("Freeze_chart_button_text"));
            this.panel.angleFreezeButton.setToolTipText(this.panel.bundle.getString("Freeze_chart_button_tooltip_text"));
            this.panel.accFreezeButton.setText(this.panel.bundle.getString("Freeze_chart_button_text"));
            this.panel.accFreezeButton.setToolTipText(this.panel.bundle.getString("Freeze_chart_button_tooltip_text"));
            this.panel.zoomDisabled = !this.panel.zoomDisabled;
            this.panel.angleChart.enablePointHighlighting(false);
            this.panel.angleChart.setToolTipType(Chart2D.ToolTipType.NONE);
            this.panel.angleChart.setToolTipText(this.panel.bundle.getString("Chart_tool_tip_text"));
            // After unfreezing, the angle chart is rescaled to all data. Commands that match
            // neither text are ignored.
            this.panel.angleChart.zoomAll();
            this.panel.configureChart(this.panel.angleChart);
        }
    }
}
