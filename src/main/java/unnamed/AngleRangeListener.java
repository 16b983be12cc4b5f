/*
 * Handles selections in the sensor panel's accRangeCombo. The manual entry sets paused and queues
 * AngleManualRangeTask to show the range dialog. Any other entry resets the manual item to
 * "Manual", reconfigures accChart and stores the selected index under "demo.acc.chart.range".
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class AngleRangeListener implements ActionListener {
   final SensorChartPanel owner;

   AngleRangeListener(SensorChartPanel panel) {
      this.owner = panel;
   }

   public final void actionPerformed(ActionEvent ev) {
      // While paused, combo events raised by the task's own edits are ignored.
      if (!this.owner.paused) {
         this.owner.accRangeIndex = this.owner.accRangeCombo.getSelectedIndex();
         if (this.owner.accRangeIndex == this.owner.accManualIndex) {
            this.owner.paused = true;
            SwingUtilities.invokeLater(new AngleManualRangeTask(this));
         } else {
            // The manual item is removed and appended again, so it must be the last entry.
            this.owner.accRangeCombo.removeItemAt(this.owner.accManualIndex);
            this.owner.accRangeCombo.addItem("Manual");
            this.owner.accRangeCombo.validate();
            this.owner.configureChart(this.owner.accChart);
            this.owner.device.setDemoProperty("demo.acc.chart.range", String.valueOf(this.owner.accRangeCombo.getSelectedIndex()));
         }

      }
   }
}
