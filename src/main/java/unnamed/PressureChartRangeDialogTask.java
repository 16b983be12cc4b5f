/*
 * Runs the manual Y-range dialog after RangeComboListener has set paused, seeding it with the
 * stored manual bounds and the lowest and highest Y values across all traces. On confirmation it
 * stores the new bounds, rebuilds the manual combo item with them, selects it and applies the
 * range; on cancel it reverts to the previous range unless that was already manual. paused is
 * cleared last, so every combo event fired by these changes is ignored by RangeComboListener.
 */
package unnamed;

import java.awt.Color;

final class PressureChartRangeDialogTask implements Runnable {

   private RangeComboListener owner;

   PressureChartRangeDialogTask(RangeComboListener listener) {
      this.owner = listener;
   }

   @Override
   public final void run() {
      // request for user input manual range:
      String title = this.owner.owner.bundle.getString("Enter_chart_range_text");
      String message = this.owner.owner.bundle.getString("Specify_min_max_for_range_text");
      double startMin = Double.parseDouble(this.owner.owner.device.getDemoProperty("demo.pa.chart.manual.range.min"));
      double startMax = Double.parseDouble(this.owner.owner.device.getDemoProperty("demo.pa.chart.manual.range.max"));

      // Min and max span both traces, even though they are drawn against different Y axes.
      double currMax = this.owner.owner.traces[0].getMaxY();
      double currMin = this.owner.owner.traces[0].getMinY();
      for (int i=1; i<this.owner.owner.traces.length; i++) {
         double max = this.owner.owner.traces[i].getMaxY();
         if (max > currMax) {
            currMax = max;
         }
         double min = this.owner.owner.traces[i].getMinY();
         if (min < currMin) {
            currMin = min;
         }
      }

      RangeInputDialog dlg = new RangeInputDialog(this.owner.owner.context,
              this.owner.owner.bundle,
              ViewController.icon,
              title,
              message,
              -99.9, // sensible limits here!
              99.9,
              startMin,
              startMax,
              this.owner.owner.decimalCount,
              currMin,
              currMax);
      dlg.setBackground(Color.WHITE);
      String result = dlg.showDialog();
      String[] range = null;
      // A null result is handled as a cancel; otherwise the text is split on ":" into min and max.
      if (result != null) {
         range = result.split(":");
         // E.g. "3.0" becomes "3" in both the stored property and the combo label.
         if (range[0].endsWith(".0")) {
            range[0] = range[0].replace(".0", "");
         }
         if (range[1].endsWith(".0")) {
            range[1] = range[1].replace(".0", "");
         }
         this.owner.owner.device.setDemoProperty("demo.pa.chart.manual.range.min", range[0]);
         this.owner.owner.device.setDemoProperty("demo.pa.chart.manual.range.max", range[1]);

         // The manual item is last, so adding the rebuilt item puts it back at manualRangeIndex.
         this.owner.owner.rangeCombo.removeItemAt(this.owner.owner.manualRangeIndex);
         String item = "Manual(" + range[0] + " g .. " + range[1] + " g)";
         this.owner.owner.rangeCombo.addItem(item);
         this.owner.owner.rangeCombo.validate();
         // This fires RangeComboListener, which returns at once because paused is still true.
         this.owner.owner.rangeCombo.setSelectedIndex(this.owner.owner.manualRangeIndex);
         // rangeIndex already holds manualRangeIndex, set by RangeComboListener before it
         // scheduled this task.
         this.owner.owner.previousRangeIndex = this.owner.owner.rangeIndex;
         this.owner.owner.configureChart(this.owner.owner.chart);
         this.owner.owner.device.setDemoProperty("demo.pa.chart.range", String.valueOf(this.owner.owner.rangeIndex));
      }
      else if (this.owner.owner.previousRangeIndex != this.owner.owner.manualRangeIndex) {
         // only reset to the previous range if it was not the manual one
         this.owner.owner.rangeCombo.setSelectedIndex(this.owner.owner.previousRangeIndex);
         // rangeIndex is reverted too, since RangeComboListener set it to the manual index; if the
         // previous range was manual, both stay on manual and the axis keeps its last manual
         // bounds.
         this.owner.owner.rangeIndex = this.owner.owner.previousRangeIndex;
      }
      // Cleared only after all combo changes above, which re-enables RangeComboListener and lets
      // addSample queue readings again.
      this.owner.owner.paused = false;
   }
}
