/*
 * Reacts to a selection in the accelerometer panel's range combo. Choosing the manual entry sets
 * paused and defers the range dialog to AccManualRangeTask on the event queue. Any other entry
 * resets the manual item to "Manual", reconfigures the chart and stores the selected index.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class AccRangeListener implements ActionListener {
   final AccelerometerPanel owner;

   AccRangeListener(AccelerometerPanel panel) {
      this.owner = panel;
   }

   public final void actionPerformed(ActionEvent ev) {
      // While paused, events fired by the task's own combo edits are ignored.
      if (!this.owner.paused) {
         this.owner.rangeIndex = this.owner.rangeCombo.getSelectedIndex();
         if (this.owner.rangeIndex == this.owner.manualRangeIndex) {
            this.owner.paused = true;
            SwingUtilities.invokeLater(new AccManualRangeTask(this));
         } else {
            // The manual item is removed and appended again, so it must be the last entry.
            this.owner.rangeCombo.removeItemAt(this.owner.manualRangeIndex);
            this.owner.rangeCombo.addItem("Manual");
            this.owner.rangeCombo.validate();
            this.owner.configureChart(this.owner.chart);
            this.owner.device.setDemoProperty("demo.acc.chart.range", String.valueOf(this.owner.rangeCombo.getSelectedIndex()));
         }

      }
   }
}
