/*
 * Runs on the event queue after AccRangeListener selects the manual range entry and sets paused.
 * It shows a RangeInputDialog seeded with the stored manual bounds and the current data extent. On
 * confirm it stores the chosen bounds, relabels the manual entry and reconfigures the chart. On
 * cancel it restores the previous selection. paused is cleared last, so the combo events raised by
 * these edits are ignored by the listener.
 */
package unnamed;

import java.awt.Color;

final class AccManualRangeTask implements Runnable {
   private AccRangeListener owner;

   AccManualRangeTask(AccRangeListener listener) {
      this.owner = listener;
   }

   public final void run() {
      String title = this.owner.owner.bundle.getString("Enter_chart_range_text");
      String message = this.owner.owner.bundle.getString("Specify_min_max_for_range_text");

      double min = Double.parseDouble(this.owner.owner.device.getDemoProperty("demo.acc.chart.manual.range.min"));
      double max = Double.parseDouble(this.owner.owner.device.getDemoProperty("demo.acc.chart.manual.range.max"));
      // The extent covers all traces, starting from traces[0], so the panel must have at least one
      // trace.
      double tracesMax = this.owner.owner.traces[0].getMaxY();
      double tracesMin = this.owner.owner.traces[0].getMinY();

      for(int i = 1; i < this.owner.owner.traces.length; ++i) {
         double tmax;
         if ((tmax = this.owner.owner.traces[i].getMaxY()) > tracesMax) {
            tracesMax = tmax;
         }

         double tmin;
         if ((tmin = this.owner.owner.traces[i].getMinY()) < tracesMin) {
            tracesMin = tmin;
         }
      }

      // The dialog's bounds are fixed at -99.9 to 99.9. The current min and max of the data are
      // passed for reference.
      RangeInputDialog rid = new RangeInputDialog(this.owner.owner.context, this.owner.owner.bundle, ViewController.icon, title, message, -99.9, 99.9, min, max, this.owner.owner.decimalCount, tracesMin, tracesMax);
      rid.setBackground(Color.WHITE);
      String rangeStr;
      if ((rangeStr = rid.showDialog()) != null) {
         String[] value_minmax;
         // The result is split on ":" into min and max. A trailing ".0" is dropped so whole
         // numbers are stored cleanly; for example "2.0" becomes "2".
         if ((value_minmax = rangeStr.split(":"))[0].endsWith(".0")) {
            value_minmax[0] = value_minmax[0].replace(".0", "");
         }

         if (value_minmax[1].endsWith(".0")) {
            value_minmax[1] = value_minmax[1].replace(".0", "");
         }

         this.owner.owner.device.setDemoProperty("demo.acc.chart.manual.range.min", value_minmax[0]);
         this.owner.owner.device.setDemoProperty("demo.acc.chart.manual.range.max", value_minmax[1]);
         // The entry is removed and re-added with the new label, which puts it last.
         // manualRangeIndex must therefore be the last index for the reselect to hit it.
         this.owner.owner.rangeCombo.removeItemAt(this.owner.owner.manualRangeIndex);
         rangeStr = "Manual(" + value_minmax[0] + " g .. " + value_minmax[1] + " g)";
         this.owner.owner.rangeCombo.addItem(rangeStr);
         this.owner.owner.rangeCombo.validate();
         this.owner.owner.rangeCombo.setSelectedIndex(this.owner.owner.manualRangeIndex);
         // The manual range now counts as the last applied choice, so a later cancel keeps it
         // selected.
         this.owner.owner.lastRangeIndex = this.owner.owner.rangeIndex;
         this.owner.owner.configureChart(this.owner.owner.chart);
         this.owner.owner.device.setDemoProperty("demo.acc.chart.range", String.valueOf(this.owner.owner.rangeIndex));
      } else if (this.owner.owner.lastRangeIndex != this.owner.owner.manualRangeIndex) {
         this.owner.owner.rangeCombo.setSelectedIndex(this.owner.owner.lastRangeIndex);
         this.owner.owner.rangeIndex = this.owner.owner.lastRangeIndex;
      }

      this.owner.owner.paused = false;
   }
}
