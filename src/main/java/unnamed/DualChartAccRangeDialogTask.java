package unnamed;

import java.awt.Color;

/**
 * Opens the manual range dialog and applies the entered range
 * to the acceleration chart.
 */

final class DualChartAccRangeDialogTask
	implements Runnable
{
	private DualChartAccRangeListener listener;

	
	/* Constructor */
	
	DualChartAccRangeDialogTask(DualChartAccRangeListener listener) {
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
		// Get min/max values of the data in the added traces.
		double dataMax = -Double.MAX_VALUE;
		double dataMin = Double.MAX_VALUE;
		// Only added traces count; if none is added, dataMin stays Double.MAX_VALUE and dataMax
		// stays -Double.MAX_VALUE.
		for (int i=0; i<listener.panel.accTraces.length; i++) {
			if (listener.panel.accTraceAdded[i]) {
				double max = 0;
				if ((max = listener.panel.accTraces[i].getMaxY()) > dataMax) {
					dataMax = max;
				}
				double min = 0;
				if ((min = listener.panel.accTraces[i].getMinY()) < dataMin) {
					dataMin = min;
				}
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
			listener.panel.accRangeCombo.removeItemAt(listener.panel.accManualRangeIndex);
			// Add latest entry.
			String entry = "Manual(" + minMax[0] + " g .. " + minMax[1] + " g)";
			listener.panel.accRangeCombo.addItem(entry);
			listener.panel.accRangeCombo.validate();
			// Any combo event fired here reaches the listener while paused is still true, so it
			// returns at once.
			listener.panel.accRangeCombo.setSelectedIndex(listener.panel.accManualRangeIndex);
			listener.panel.accAppliedRange = listener.panel.accRangeIndex;
			
			listener.panel.configureChart(listener.panel.accChart);
			
			listener.panel.device.setDemoProperty("demo.acc.chart.range", String.valueOf(listener.panel.accRangeIndex));
		}
		else if (listener.panel.accAppliedRange != listener.panel.accManualRangeIndex) {
			// On cancel the last applied preset is reselected; if that was the manual entry, the
			// selection stays.
			listener.panel.accRangeCombo.setSelectedIndex(listener.panel.accAppliedRange);
			listener.panel.accRangeIndex = listener.panel.accAppliedRange;
		}
		// Cleared last, after every combo change above.
		listener.panel.paused = false;
	}
}
