/*
 * Runs the manual-range dialog for the angle chart after InclinometerAngleRangeListener queues it.
 * The dialog is seeded with the stored manual min and max, plus the lowest and highest Y found
 * across all angle traces. If the user accepts, the task stores the new bounds, relabels the
 * manual combo entry and reconfigures the secondary chart. If the user cancels, it restores the
 * previously applied selection. In both cases it clears the paused flag that the listener set.
 */
package unnamed;

import java.awt.Color;

final class AngleRangeDialogTask implements Runnable {
	private InclinometerAngleRangeListener listener;

	
	AngleRangeDialogTask(InclinometerAngleRangeListener listener) {
		this.listener = listener;
	}

	
	@Override
	public final void run() {
		String s = listener.demo.bundle.getString("Enter_chart_range_text");
		String s1 = listener.demo.bundle.getString("Specify_min_max_for_range_text");
		double d = Double.parseDouble(listener.demo.device.getDemoProperty("demo.inc.angle.chart.manual.range.min"));
		double d1 = Double.parseDouble(listener.demo.device.getDemoProperty("demo.inc.angle.chart.manual.range.max"));
		// Starts from trace 0 and widens the extents to cover every trace, so traces2 must hold at
		// least one trace.
		double d2 = listener.demo.traces2[0].getMaxY();
		double d3 = listener.demo.traces2[0].getMinY();
		for (int i = 1; i < listener.demo.traces2.length; i++) {
			double d4;
			if ((d4 = listener.demo.traces2[i].getMaxY()) > d2) {
				d2 = d4;
			}
			double d5;
			if ((d5 = listener.demo.traces2[i].getMinY()) < d3) {
				d3 = d5;
			}
		}
		RangeInputDialog dialog;
		(dialog = new RangeInputDialog(listener.demo.context, listener.demo.bundle,
				ViewController.icon, s, s1, -99.9D, 99.9D, d, d1, listener.demo.decimalCount, d3, d2))
				.setBackground(Color.WHITE);
		String s4;
		if ((s4 = dialog.showDialog()) != null) {
			String parts[];
			// The dialog answer has the form "min:max". A trailing ".0" is dropped, so "2.0:30.5"
			// is stored as min "2" and max "30.5".
			if ((parts = s4.split(":"))[0].endsWith(".0")) {
				parts[0] = parts[0].replace(".0", "");
			}
			if (parts[1].endsWith(".0")) {
				parts[1] = parts[1].replace(".0", "");
			}
			listener.demo.device.setDemoProperty("demo.inc.angle.chart.manual.range.min", parts[0]);
			listener.demo.device.setDemoProperty("demo.inc.angle.chart.manual.range.max", parts[1]);
			// addItem appends, so the relabelled entry is selected again at manualRangeIndex2 only
			// when that index is the last in the combo.
			listener.demo.rangeCombo2.removeItemAt(listener.demo.manualRangeIndex2);
			String s5 = "Manual(" + parts[0] + " \u00b0" + " .. " + parts[1] + " \u00b0" + ")";
			listener.demo.rangeCombo2.addItem(s5);
			listener.demo.rangeCombo2.validate();
			listener.demo.rangeCombo2.setSelectedIndex(listener.demo.manualRangeIndex2);
			// The listener already set rangeIndex2 to the manual index, so this records manual as
			// the applied range.
			listener.demo.appliedRange2 = listener.demo.rangeIndex2;
			listener.demo.configureChart(listener.demo.secondaryChart);
			listener.demo.device.setDemoProperty("demo.inc.angle.chart.range",
					String.valueOf(listener.demo.rangeIndex2));
		} else if (listener.demo.appliedRange2 != listener.demo.manualRangeIndex2) {
			// On cancel, the combo snaps back to the last applied range, unless that range was
			// itself manual, in which case the manual selection stays.
			listener.demo.rangeCombo2.setSelectedIndex(listener.demo.appliedRange2);
			listener.demo.rangeIndex2 = listener.demo.appliedRange2;
		}
		// This is cleared only after the combo changes above, so the selection events they fire
		// are ignored by the range listener instead of reopening the dialog.
		listener.demo.paused = false;
	}
}
