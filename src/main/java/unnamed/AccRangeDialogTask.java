package unnamed;

import java.awt.Color;

/**
 * Opens the manual range dialog and applies the entered range
 * to the chart.
 */

final class AccRangeDialogTask
	implements Runnable
{
	private AccRangeComboListener listener;

	
	/* Constructor */
	
	AccRangeDialogTask(AccRangeComboListener listener) {
		this.listener = listener;
	}

	
	/* Instance method */
	
	@Override
	public final void run()
	{
		// Both stored manual values must parse as doubles, or NumberFormatException ends the task
		// before paused is cleared.
		String title = listener.panel.bundle.getString("Enter_chart_range_text");
		String message = listener.panel.bundle.getString("Specify_min_max_for_range_text");
		// Get current manual values.
		double manualMin = Double.parseDouble(listener.panel.device.getDemoProperty("demo.acc.chart.manual.range.min"));
		double manualMax = Double.parseDouble(listener.panel.device.getDemoProperty("demo.acc.chart.manual.range.max"));
		// Get min/max values of the current chart data.
		double dataMax = listener.panel.traces[0].getMaxY();
		double dataMin = listener.panel.traces[0].getMinY();
		// Extremes start from traces[0], so at least one trace must exist; the loop covers the
		// rest.
		for (int i=1; i<listener.panel.traces.length; i++) {
			double max = 0;
			if ((max = listener.panel.traces[i].getMaxY()) > dataMax) {
				dataMax = max;
			}
			double min = 0;
			if ((min = listener.panel.traces[i].getMinY()) < dataMin) {
				dataMin = min;
			}
		}
		/*
		 * Create and initialize range dialog.
		 */
		RangeInputDialog dialog = new RangeInputDialog
			(listener.panel.context, listener.panel.bundle, ViewController.icon, title, message, -99.9d, 99.9d,
			 manualMin, manualMax, listener.panel.decimalCount, dataMin, dataMax);
		dialog.setBackground(Color.WHITE);
		// Show the dialog and read the entered range.
		String input = dialog.showDialog();
		if (input != null) {
			// Input is read as "min:max"; for example "-2.0:2.0" is stored as "-2" and "2" and
			// listed as "Manual(-2 g .. 2 g)".
			String[] minMax = input.split(":");
			// Drop a trailing ".0" from both minimum and maximum values.
			if (minMax[0].endsWith(".0")) {
				minMax[0] = minMax[0].replace(".0", "");
			}
			if (minMax[1].endsWith(".0")) {
				minMax[1] = minMax[1].replace(".0", "");
			}
			// Store min value.
			listener.panel.device.setDemoProperty("demo.acc.chart.manual.range.min", minMax[0]);
			// Store max value.
			listener.panel.device.setDemoProperty("demo.acc.chart.manual.range.max", minMax[1]);

			// Remove latest entry.
			listener.panel.rangeCombo.removeItemAt(listener.panel.manualRangeIndex);
			// Add latest entry.
			String entry = "Manual(" + minMax[0] + " g .. " + minMax[1] + " g)";
			listener.panel.rangeCombo.addItem(entry);
			listener.panel.rangeCombo.validate();
			// Any combo event fired here reaches the listener while paused is still true, so it
			// returns at once.
			listener.panel.rangeCombo.setSelectedIndex(listener.panel.manualRangeIndex);
			listener.panel.lastRangeIndex = listener.panel.rangeIndex;
			
			listener.panel.configureChart(listener.panel.chart);
			
			listener.panel.device.setDemoProperty("demo.acc.chart.range", String.valueOf(listener.panel.rangeIndex));
		}
		else if (listener.panel.lastRangeIndex != listener.panel.manualRangeIndex) {
			// On cancel the last applied preset is reselected; if that was the manual entry, the
			// selection stays.
			listener.panel.rangeCombo.setSelectedIndex(listener.panel.lastRangeIndex);
			listener.panel.rangeIndex = listener.panel.lastRangeIndex;
		}
		// Cleared last, after every combo change above.
		listener.panel.paused = false;
	}
}
