/*
 * Shows the manual-range dialog after the range combo chooses the manual entry, then applies or
 * rolls back the result. It reaches the chart panel through the listener's owner field and seeds
 * the dialog with the saved manual bounds and the current extent of all traces. On a result it
 * saves the new bounds, relabels the manual combo entry and reconfigures the Y axis. The panel's
 * paused flag is set while it runs, so its combo changes are ignored by RangeSelectionListener,
 * and it clears that flag at the end.
 */
package unnamed;

import java.awt.Color;

final class GyroInclinometerRangeDialogTask implements Runnable {

	private RangeSelectionListener owner;

	GyroInclinometerRangeDialogTask(final RangeSelectionListener rangeSelectionListener) {
		this.owner = rangeSelectionListener;
	}

	@Override
	public final void run() {

		String title = this.owner.owner.bundle
				.getString("Enter_chart_range_text");
		String caption = this.owner.owner.bundle
				.getString("Specify_min_max_for_range_text");
		double currentMin = Double.parseDouble(this.owner.owner.device
				.getDemoProperty("demo.acc.chart.manual.range.min"));
		double currentMax = Double.parseDouble(this.owner.owner.device
				.getDemoProperty("demo.acc.chart.manual.range.max"));

		// Extent over every trace, starting from trace 0 and widening with each later one.
		double max = this.owner.owner.traces[0].getMaxY();
		double min = this.owner.owner.traces[0].getMinY();
		for (int i = 1; i < this.owner.owner.traces.length; i++) {
			double max2 = this.owner.owner.traces[i].getMaxY();
			if (max2 > max) {
				max = max2;
			}
			double min2 = this.owner.owner.traces[i].getMinY();
			if (min2 < min) {
				min = min2;
			}
		}
		
		
		// Input is limited to -99.9..99.9; a null result takes the rollback branch below.
		RangeInputDialog dialog = new RangeInputDialog(this.owner.owner.context,
				this.owner.owner.bundle, ViewController.icon, title, caption, -99.9,
				99.9, currentMin, currentMax, this.owner.owner.decimalCount, min, max);
		dialog.setBackground(Color.WHITE);
		String result = dialog.showDialog();

		if (result != null) {
			// The result is read as "min:max" and a trailing ".0" is stripped before storing, e.g.
			// "-20.0:25.5" gives "-20" and "25.5".
			String[] parts = result.split(":");
			if (parts[0].endsWith(".0")) {
				parts[0] = parts[0].replace(".0", "");
			}
			if (parts[1].endsWith(".0")) {
				parts[1] = parts[1].replace(".0", "");
			}
			// Change chart range settings
			this.owner.owner.device.setDemoProperty(
					"demo.acc.chart.manual.range.min", parts[0]);
			this.owner.owner.device.setDemoProperty(
					"demo.acc.chart.manual.range.max", parts[1]);
			// Replace the manual entry with one showing the new range
			this.owner.owner.rangeCombo
					.removeItemAt(this.owner.owner.manualRangeIndex);
			String label = "Manual(" + parts[0] + " \u00B0" + " .. " + parts[1]
					+ " \u00B0" + ")";
			this.owner.owner.rangeCombo.addItem(label);
			this.owner.owner.rangeCombo.validate();
			this.owner.owner.rangeCombo
					.setSelectedIndex(this.owner.owner.manualRangeIndex);
			this.owner.owner.previousRangeIndex = this.owner.owner.rangeIndex;
			this.owner.owner.applyRange(this.owner.owner.chart);
			this.owner.owner.device.setDemoProperty("demo.acc.chart.range",
					String.valueOf(this.owner.owner.rangeIndex));
		} else {
			// The combo returns to the previous choice unless that was manual, in which case the
			// old manual range stays applied.
			if (this.owner.owner.previousRangeIndex != this.owner.owner.manualRangeIndex) {
				this.owner.owner.rangeCombo
						.setSelectedIndex(this.owner.owner.previousRangeIndex);
				this.owner.owner.rangeIndex = this.owner.owner.previousRangeIndex;
			}
		}

		this.owner.owner.paused = false;
	}
}
