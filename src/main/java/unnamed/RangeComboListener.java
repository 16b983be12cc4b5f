/*
 * Handles range combo selections unless paused is set. Choosing the manual entry sets paused and
 * defers the range dialog with invokeLater; any other entry resets the manual item to its plain
 * label, applies the range and stores the selected index.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class RangeComboListener implements ActionListener {

   /**
    * Package-visible so the dialog task can reach the panel through this listener.
    */
   final PressureAltitudeChartPanel owner;

   RangeComboListener(PressureAltitudeChartPanel chartPanel) {
      this.owner = chartPanel;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      // Also drops the events fired by the dialog task's own combo changes, so rangeIndex is not
      // overwritten while the dialog is pending.
      if (this.owner.paused) {
         return;
      }
      this.owner.rangeIndex = this.owner.rangeCombo.getSelectedIndex();
      // Manual range entry:
      if (this.owner.rangeIndex == this.owner.manualRangeIndex) {
         // ignore combo events until the dialog has been handled:
         this.owner.paused = true;
         // invokeLater lets this combo event finish before the dialog task runs.
         SwingUtilities.invokeLater(new PressureChartRangeDialogTask(this));
      }
      else {
         // Removing and re-adding the last item drops any stored bounds from its label while
         // keeping it at manualRangeIndex.
         this.owner.rangeCombo.removeItemAt(this.owner.manualRangeIndex);
         this.owner.rangeCombo.addItem("Manual");
         this.owner.rangeCombo.validate();
         this.owner.configureChart(this.owner.chart);
         this.owner.device.setDemoProperty("demo.pa.chart.range", String.valueOf(this.owner.rangeCombo.getSelectedIndex()));
      }
   }
}
