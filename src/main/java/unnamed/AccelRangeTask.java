/*
 * Handles a manual range request for the acceleration chart. It opens a range dialog seeded with
 * the stored manual limits and the current data extremes. On confirm it stores the limits,
 * relabels the manual combo entry and reconfigures the acceleration chart; on cancel it returns
 * the combo to the last applied range. All state it reads and writes lives on the owner's panel,
 * and it ends by clearing the panel's paused flag.
 */
package unnamed;

import java.awt.Color;

final class AccelRangeTask implements Runnable {
    /** The range select listener that started this task */
    private RangeSelectListener owner;

    AccelRangeTask(RangeSelectListener listener) {
        this.owner = listener;
    }

    /**
     * Shows the manual range dialog for the acceleration chart and applies
     * the entered range, or restores the previous selection if the dialog
     * was cancelled.
     */
	@Override
	public final void run() {
        final String title = owner.panel.bundle.getString("Enter_chart_range_text");
        final String text = owner.panel.bundle.getString("Specify_min_max_for_range_text");

        // Both stored limits must parse as doubles; Double.parseDouble throws on a missing or
        // non-numeric property, and the dialog is then never shown.
        final double initMin = Double.parseDouble(owner.panel.device.getDemoProperty("demo.acc.chart.manual.range.min"));
        final double initMax = Double.parseDouble(owner.panel.device.getDemoProperty("demo.acc.chart.manual.range.max"));

        // Find the overall min/max of the current trace data
        double accYMax = owner.panel.accTraces[0].getMaxY();
        // Seeded from trace 0, so accTraces needs at least one entry; the loop then widens the
        // range over the remaining traces.
        double accYMin = owner.panel.accTraces[0].getMinY();
        for (int index = 1; index < owner.panel.accTraces.length; index++) {
            final double traceMax = owner.panel.accTraces[index].getMaxY();
            if (traceMax > accYMax) accYMax = traceMax;
            final double traceMin = owner.panel.accTraces[index].getMinY();
            if (traceMin < accYMin) accYMin = traceMin;
        }

        final RangeInputDialog rangeDialog = new RangeInputDialog(owner.panel.context, owner.panel.bundle,
                                ViewController.icon, title, text, -99.9, 99.9,
                                initMin, initMax, owner.panel.decimalCount, accYMin, accYMax);
        rangeDialog.setBackground(Color.WHITE);
        // A null result is treated as a cancelled dialog; any other result is expected as
        // "min:max" and split on the colon.
        final String rangeString = rangeDialog.showDialog();
        if (rangeString != null) {
            // have values - lets act on them
            String[] values = rangeString.split(":");
            // A trailing ".0" is dropped, so "2.0" is stored and shown as "2".
            if (values[0].endsWith(".0")) values[0] = values[0].replace(".0", "");
            if (values[1].endsWith(".0")) values[1] = values[1].replace(".0", "");
            // store this manual range
            owner.panel.device.setDemoProperty("demo.acc.chart.manual.range.min", values[0]);
            owner.panel.device.setDemoProperty("demo.acc.chart.manual.range.max", values[1]);
            // addItem appends, so the relabelled entry lands at accManualIndex only while that
            // index is the combo's last slot.
            owner.panel.accRangeCombo.removeItemAt(owner.panel.accManualIndex);
            String range = "Manual(" + values[0] + " g .. " + values[1] + " g)";
            owner.panel.accRangeCombo.addItem(range);
            owner.panel.accRangeCombo.validate();
            owner.panel.accRangeCombo.setSelectedIndex(owner.panel.accManualIndex);
            owner.panel.accRangeApplied = owner.panel.accRangeIndex;
            owner.panel.configureChart(owner.panel.accChart);
            owner.panel.device.setDemoProperty("demo.acc.chart.range", String.valueOf(owner.panel.accRangeIndex));
        } else {
            // If the manual range was already the applied one, cancelling keeps it selected;
            // otherwise the combo and the index both return to the previously applied range.
            if (owner.panel.accRangeApplied != owner.panel.accManualIndex) {
                owner.panel.accRangeCombo.setSelectedIndex(owner.panel.accRangeApplied);
                owner.panel.accRangeIndex = owner.panel.accRangeApplied;
            }
        }
        // paused stays set through the combo changes above and is cleared only once the dialog
        // outcome has been applied.
        owner.panel.paused = false;
    }
}
