/*
 * Accepts or rejects a new IO wait pin from the combo box. An accepted pin stops measurement,
 * saves the index under demo.wait.pin and restarts measurement. On two-axis, tilt and one-axis
 * systems, other choices are undone by reselecting the last accepted index stored in pendingIndex.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

final class PinWaitListener implements ActionListener {
   private DemoSetupPanel panel;

   PinWaitListener(DemoSetupPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      // Other action commands are ignored, so only an actual selection change does anything.
      if (event.getActionCommand().equals("comboBoxChanged")) {
         int selectedIndex = this.panel.ioWaitPinBox.getSelectedIndex();
         // these systems only allow pins 0, 2, 3 and 8; otherwise the previous choice is restored
         if ((this.panel.device instanceof TwoAxisDemoSystem || this.panel.device instanceof TiltDemoSystem || this.panel.device instanceof OneAxisDemoSystem) && selectedIndex != 0 && selectedIndex != 2 && selectedIndex != 3 && selectedIndex != 8) {
            ItemEnableComboBox box;
            // pendingIndex holds the last accepted index, so the rejected choice is replaced and
            // nothing is stopped or saved.
            this.panel.ioWaitPinBox.setSelectedIndex((box = this.panel.ioWaitPinBox).pendingIndex);
         } else {
            ItemEnableComboBox box = this.panel.ioWaitPinBox;
            // Recording the accepted index gives the next rejected choice a value to revert to.
            box.pendingIndex = selectedIndex;
            ViewController.logger.log(Level.INFO, "Restarting data collection after PINWAIT number changed");
            this.panel.device.stopMeasurement();
            this.panel.device.setDemoProperty("demo.wait.pin", String.valueOf(selectedIndex));
            this.panel.device.restartMeasurement();
         }
      }

   }
}
