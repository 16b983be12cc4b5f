/*
 * Applies a new wait pin state choice by stopping measurement, saving the selected index under
 * demo.wait.pin.state and restarting measurement.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

final class PinWaitStateListener implements ActionListener {
   private DemoSetupPanel panel;

   PinWaitStateListener(DemoSetupPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      // Only the comboBoxChanged command triggers the restart, so other actions from the box have
      // no effect.
      if (event.getActionCommand().equals("comboBoxChanged")) {
         ViewController.logger.log(Level.INFO, "Restarting data collection after PINWAIT state changed");
         this.panel.device.stopMeasurement();
         this.panel.device.setDemoProperty("demo.wait.pin.state", String.valueOf(this.panel.waitPinStateBox.getSelectedIndex()));
         this.panel.device.restartMeasurement();
      }

   }
}
