/*
 * Completes a manual range choice for the angle chart, queued by AngleRangeSelectListener with
 * invokeLater after it sets the panel's paused flag. It seeds a range dialog with the stored
 * manual limits and the extremes across all angle traces. A confirmed range is persisted, shown in
 * the manual combo entry and applied through configureChart. A cancel restores the last applied
 * range, and the task always clears paused at the end.
 */
package unnamed;

import java.awt.Color;

final class AngleRangeTask implements Runnable {

    /** The range select listener that started this task */
    private AngleRangeSelectListener owner;

    AngleRangeTask(AngleRangeSelectListener listener) {
        this.owner = listener;
    }
    /**
     * Shows the manual range dialog for the angle chart and applies
     * the entered range, or restores the previous selection if the dialog
     * was cancelled.
     */
	@Override
	public final void run() {
        final String title = this.owner.panel.bundle.getString("Enter_chart_range_text");
        final String text = this.owner.panel.bundle.getString("Specify_min_max_for_range_text");

        // The stored limits must be numeric strings; Double.parseDouble throws on null or
        // non-numeric text before any dialog appears.
        final double initMin = Double.parseDouble(this.owner.panel.device.getDemoProperty("demo.angle.chart.manual.range.min"));
        final double initMax = Double.parseDouble(this.owner.panel.device.getDemoProperty("demo.angle.chart.manual.range.max"));

        // Find the overall min/max of the current trace data
        double angleYMax = this.owner.panel.angleTraces[0].getMaxY();
        // Trace 0 seeds both extremes, so angleTraces must not be empty.
        double angleYMin = this.owner.panel.angleTraces[0].getMinY();
        for (int index = 1; index < this.owner.panel.angleTraces.length; index++) {
            final double traceMax = this.owner.panel.angleTraces[index].getMaxY();
            if (traceMax > angleYMax) angleYMax = traceMax;
            final double traceMin = this.owner.panel.angleTraces[index].getMinY();
            if (traceMin < angleYMin) angleYMin = traceMin;
        }

        // Entered limits are bounded to -99.9 .. 99.9, while the data extremes are passed
        // separately alongside the initial values and decimalCount.
        final RangeInputDialog rangeDialog = new RangeInputDialog(this.owner.panel.context, this.owner.panel.bundle,
                            ViewController.icon, title, text, -99.9, 99.9, initMin, initMax, this.owner.panel.decimalCount,
                            angleYMin, angleYMax);
        rangeDialog.setBackground(Color.WHITE);
        final String rangeString = rangeDialog.showDialog();
        if (rangeString != null) {
            // have values - lets act on them
            final String[] values = rangeString.split(":");
            // Whole numbers lose their ".0" suffix, so "-5.0" becomes "-5".
            if (values[0].endsWith(".0")) values[0] = values[0].replace(".0", "");
            if (values[1].endsWith(".0")) values[1] = values[1].replace(".0", "");
            // store this manual range
            this.owner.panel.device.setDemoProperty("demo.angle.chart.manual.range.min", values[0]);
            this.owner.panel.device.setDemoProperty("demo.angle.chart.manual.range.max", values[1]);
            this.owner.panel.angleRangeCombo.removeItemAt(this.owner.panel.angleManualIndex);
            // Produces a label such as "Manual(-5 ° .. 5 °)" with a degree sign after each limit.
            final String range = "Manual(" + values[0] + " \u00b0" + " .. " + values[1] + " \u00b0" + ")";
            this.owner.panel.angleRangeCombo.addItem(range);
            this.owner.panel.angleRangeCombo.validate();
            // Selecting an index fires the combo's action listener, which returns at once because
            // paused is still true, so no second dialog is queued.
            this.owner.panel.angleRangeCombo.setSelectedIndex(this.owner.panel.angleManualIndex);
            // The listener set angleRangeIndex to the manual index before queuing this task, so
            // the manual range becomes the applied one here.
            this.owner.panel.angleRangeApplied = this.owner.panel.angleRangeIndex;
            this.owner.panel.configureChart(this.owner.panel.angleChart);
            this.owner.panel.device.setDemoProperty("demo.angle.chart.range", String.valueOf(this.owner.panel.angleRangeIndex));
        } else {
            // Cancelling while manual was already applied leaves the selection on manual;
            // otherwise both the combo and angleRangeIndex go back to angleRangeApplied.
            if (this.owner.panel.angleRangeApplied != this.owner.panel.angleManualIndex) {
                this.owner.panel.angleRangeCombo.setSelectedIndex(this.owner.panel.angleRangeApplied);
                this.owner.panel.angleRangeIndex = this.owner.panel.angleRangeApplied;
            }
        }
        // Only after this do combo selections reach the listener's normal handling again.
        this.owner.panel.paused = false;
    }
}
