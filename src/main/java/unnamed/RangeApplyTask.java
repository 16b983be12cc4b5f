/*
 * Asks the user for manual angle chart bounds and applies or discards them, running on the Swing
 * event thread after AccAngleChartAngleRangeListener has paused the panel. The dialog is seeded
 * with the stored manual min and max, and with the lowest and highest values across all angle
 * traces. On confirmation the bounds are stored, the combo's manual entry shows them and the chart
 * is reconfigured. On cancel the previous selection is restored.
 */
package unnamed;

import java.awt.Color;

final class RangeApplyTask implements Runnable {

	private AccAngleChartAngleRangeListener rangeSelector;

	RangeApplyTask(AccAngleChartAngleRangeListener rangeSelector) { 
		this.rangeSelector = rangeSelector; 
	}

	@Override
	final public void run() {
		String title = rangeSelector.chartWindow.bundle.getString("Enter_chart_range_text");
		String instructions = rangeSelector.chartWindow.bundle.getString("Specify_min_max_for_range_text");
		double min = Double.parseDouble(rangeSelector.chartWindow.device.getDemoProperty("demo.angle.chart.manual.range.min"));
		double max = Double.parseDouble(rangeSelector.chartWindow.device.getDemoProperty("demo.angle.chart.manual.range.max"));
		double tMax;
		double tMin;
		// Starts from trace 0 and widens to the extremes of every other trace, e.g. traces
		// spanning -5..10 and -20..3 give -20 and 10.
		double maxLimit = tMax = rangeSelector.chartWindow.angleTraces[0].getMaxY();
		double minLimit = tMin = rangeSelector.chartWindow.angleTraces[0].getMinY();
		for (int r = 1; r < rangeSelector.chartWindow.angleTraces.length; r++) {
			if ((tMax = rangeSelector.chartWindow.angleTraces[r].getMaxY()) > maxLimit) {
				maxLimit = tMax;
			}
			if ((tMin = rangeSelector.chartWindow.angleTraces[r].getMinY()) < minLimit) {
				minLimit = tMin;
			}
		}

		RangeInputDialog rangeInputDialog = 	new RangeInputDialog(rangeSelector.chartWindow.context, rangeSelector.chartWindow.bundle, ViewController.icon, 
				title, instructions, -99.9, 99.9, min, max, rangeSelector.chartWindow.decimalCount,  minLimit, maxLimit);

		rangeInputDialog.setBackground(Color.WHITE);
		String rangePair;
		// A null result takes the cancel branch; otherwise the text is min and max joined by a
		// colon, split below.
		if ((rangePair = rangeInputDialog.showDialog()) != null) {
			String[] minMax = rangePair.split(":");
			// A trailing .0 is dropped so whole numbers are stored and shown as, e.g., 45 rather
			// than 45.0.
			if (minMax[0].endsWith(".0")) {
				minMax[0] = minMax[0].replace(".0", "");
			}
			if (minMax[1].endsWith(".0")) {
				minMax[1] = minMax[1].replace(".0", "");
			}
			rangeSelector.chartWindow.device.setDemoProperty("demo.angle.chart.manual.range.min", minMax[0]);
			rangeSelector.chartWindow.device.setDemoProperty("demo.angle.chart.manual.range.max", minMax[1]);
			rangeSelector.chartWindow.angleRangeCombo.removeItemAt(rangeSelector.chartWindow.angleManualIndex);
			String comboEntry = "Manual" + "(" + minMax[0] + " \u00B0" + " .. " + minMax[1] + " \u00B0" + ")";
			rangeSelector.chartWindow.angleRangeCombo.addItem(comboEntry);
			rangeSelector.chartWindow.angleRangeCombo.validate();
			// Selecting the entry fires the combo listener again, which returns early because
			// paused is still true.
			rangeSelector.chartWindow.angleRangeCombo.setSelectedIndex(rangeSelector.chartWindow.angleManualIndex);
			rangeSelector.chartWindow.angleRangeApplied =rangeSelector.chartWindow.angleRangeIndex;
			rangeSelector.chartWindow.configureChart(rangeSelector.chartWindow.angleChart);
			rangeSelector.chartWindow.device.setDemoProperty("demo.angle.chart.range", String.valueOf(rangeSelector.chartWindow.angleRangeIndex));
		} else {
			if (rangeSelector.chartWindow.angleRangeApplied != rangeSelector.chartWindow.angleManualIndex) {
				rangeSelector.chartWindow.angleRangeCombo.setSelectedIndex(rangeSelector.chartWindow.angleRangeApplied);
				rangeSelector.chartWindow.angleRangeIndex = rangeSelector.chartWindow.angleRangeApplied;
			}
		}
		
		// Cleared last so the combo changes above do not re-enter the listener.
		rangeSelector.chartWindow.paused = false;
	}
}
