/*
 * Validates the point count chosen in accPointsCombo and applies it to accChart. Input that does
 * not parse, or falls outside the first and last sampleIntervals entries, shows an error dialog.
 * In that case the count reverts to the stored "demo.acc.chart.points" property, which is
 * reselected in the combo. The resulting count is set as the maximum size of every accChart trace
 * and saved back to that property.
 */
package unnamed;

import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.traces.Trace2DLtd;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.SortedSet;

import javax.swing.JOptionPane;

final class ChartPointsListener implements ActionListener {
   private SensorChartPanel owner;

   ChartPointsListener(SensorChartPanel panel) {
      this.owner = panel;
   }

   public final void actionPerformed(ActionEvent ev) {
      boolean revert = false;
      int maxPoints = 0;

      try {
         maxPoints = Integer.parseInt((String)this.owner.accPointsCombo.getSelectedItem());
         // The range check uses the ends of sampleIntervals, so the array must be ascending. With
         // entries from 100 to 2000, an input of 50 or 5000 fails.
         if (maxPoints < this.owner.sampleIntervals[0] || maxPoints > this.owner.sampleIntervals[this.owner.sampleIntervals.length - 1]) {
            revert = true;
            String message = this.owner.bundle.getString("Error_text");
            String detailed = this.owner.bundle.getString("Error_points_value_out_of_range") + this.owner.sampleIntervals[0] + ".." + this.owner.sampleIntervals[this.owner.sampleIntervals.length - 1];
            JOptionPane.showMessageDialog(this.owner.context, detailed, message, 0);
         }
      } catch (NumberFormatException e) {
         // A null or non-integer selection is caught here and reported with the same allowed
         // range.
         revert = true;
         String message = this.owner.bundle.getString("Error_text");
         String detailed = this.owner.bundle.getString("Error_points_value_not_numeric") + this.owner.sampleIntervals[0] + ".." + this.owner.sampleIntervals[this.owner.sampleIntervals.length - 1];
         JOptionPane.showMessageDialog(this.owner.context, detailed, message, 0);
      }

      int i;
      if (revert) {
         // restore the last stored value
         maxPoints = Integer.valueOf(this.owner.device.getDemoProperty("demo.acc.chart.points"));
         boolean matchFound = false;

         // With no break, the last index matching the stored count wins. If no entry matches, the
         // selection is cleared and the number is set directly as the item.
         for(i = 0; i < this.owner.sampleIntervals.length; ++i) {
            if (this.owner.sampleIntervals[i] == maxPoints) {
               matchFound = true;
               this.owner.accPointsCombo.setSelectedIndex(i);
            }
         }

         if (!matchFound) {
            this.owner.accPointsCombo.setSelectedIndex(-1);
            this.owner.accPointsCombo.setSelectedItem(String.valueOf(maxPoints));
         }
      }

      SortedSet traces = this.owner.accChart.getTraces();
      // zoomDisabled is false only while the traces are resized, which preserves the frozen state.
      // Each accChart trace must be a Trace2DLtd for the cast.
      boolean saveFreeze = this.owner.zoomDisabled;
      this.owner.zoomDisabled = false;

      for (ITrace2D trace : (SortedSet<ITrace2D>) traces) {
         ((Trace2DLtd)trace).setMaxSize(maxPoints);
      }

      this.owner.zoomDisabled = saveFreeze;
      // The property is written even after a revert, so it always reflects the applied size.
      this.owner.device.setDemoProperty("demo.acc.chart.points", String.valueOf(maxPoints));
   }
}
