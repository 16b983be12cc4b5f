/*
 * Runs the manual range dialog on the EDT after ChartRangeListener has set paused. It reads the
 * stored manual bounds, finds the y extent across all traces and shows a dialog limited to
 * -999..999. When the user confirms, it saves the bounds, rebuilds the manual entry's label,
 * selects that entry, reconfigures the chart and stores the range index. When the user cancels, it
 * restores the last confirmed choice unless that choice was manual. paused is cleared at the end
 * in both cases.
 */
package unnamed;

import java.awt.Color;

final class FftRangeDialogTask implements Runnable {

	private ChartRangeListener owner;//parent

	FftRangeDialogTask(ChartRangeListener parent){
		this.owner = parent;
	}

	public final void run() {
		double min, max, ymax, ymin;

		String header = owner.app.bundle.getString("Enter_chart_range_text");
		String msg = owner.app.bundle.getString("Specify_min_max_for_range_text");
		// Both stored bounds must be numeric strings, because parseDouble throws otherwise.
		min = Double.parseDouble(owner.app.device.getDemoProperty("demo.fft.chart.manual.range.min"));
		max = Double.parseDouble(owner.app.device.getDemoProperty("demo.fft.chart.manual.range.max"));

		// traces[0] seeds the extremes, so traces must hold at least one element; for example,
		// maxima of 3 and 7 give ymax 7.
		ymax= owner.app.traces[0].getMaxY();//autoscale available data set
		ymin = owner.app.traces[0].getMinY();
		for (int i = 1; i < owner.app.traces.length; i++) {
			double traceMax = owner.app.traces[i].getMaxY();
			if (traceMax > ymax)
				ymax = traceMax;
			double traceMin = owner.app.traces[i].getMinY();
			if (traceMin < ymin)
				ymin = traceMin;
		}

		//creates new dialog on auto-scaled range
		RangeInputDialog manualRangeDialog = new RangeInputDialog(owner.app.context, owner.app.bundle, ViewController.icon, header, msg, -999.0, 999.0,
				min, max, owner.app.decimalCount, ymin, ymax);
		manualRangeDialog.setBackground(Color.WHITE);

		//shows the modal input dialog, returns the input as "min:max"
		String result = manualRangeDialog.showDialog();

		if(result != null) {
			// The dialog returns "min:max"; for example, "-60.0:10.5" splits into "-60.0" and
			// "10.5".
			String[] inputRange = result.split(":");

			//remove back the trailing .0 from manual ranges
			if(inputRange[0].endsWith(".0"))
				inputRange[0] = inputRange[0].replace(".0", "");
			if(inputRange[1].endsWith(".0"))
				inputRange[1] = inputRange[1].replace(".0", "");

			owner.app.device.setDemoProperty("demo.fft.chart.manual.range.min", inputRange[0]);
			owner.app.device.setDemoProperty("demo.fft.chart.manual.range.max", inputRange[1]);

			//sets the range view to this range: min .. max  {dB}
			owner.app.rangeBox.removeItemAt(owner.app.manualRangeIndex);
			// The label reads, for example, "Manual(-60 dB .. 10.5 dB)".
			String manRange = new StringBuilder("Manual").append("(").append(inputRange[0])
					.append(" dB .. ").append(inputRange[1])
					.append(" dB)").toString();
			owner.app.rangeBox.addItem(manRange);//replaces old manual range selection item
			owner.app.rangeBox.validate();
			owner.app.rangeBox.setSelectedIndex(owner.app.manualRangeIndex);
			// selectedRangeIndex keeps the last confirmed choice so that a later cancel can fall
			// back to it.
			owner.app.selectedRangeIndex = owner.app.rangeIndex;
			owner.app.configureChart(owner.app.chart);
			owner.app.device.setDemoProperty("demo.fft.chart.range", String.valueOf(owner.app.rangeIndex));

		} else if(owner.app.selectedRangeIndex != owner.app.manualRangeIndex){
			owner.app.rangeBox.setSelectedIndex(owner.app.selectedRangeIndex);
			owner.app.rangeIndex = owner.app.selectedRangeIndex;
		}
		//done with this task
		owner.app.paused = false;

	}
}
