/*
 * Turns supply voltage (VDD) reading on or off to match the checkbox. Measurement is stopped, the
 * device flag is set and the choice is saved under demo.read.supply.voltage.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.logging.Level;

final class SupplyVoltageListener implements ItemListener {
   private DemoSetupPanel panel;

   SupplyVoltageListener(DemoSetupPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void itemStateChanged(ItemEvent event) {
      // State 1 is ItemEvent.SELECTED, and any other change counts as deselected. Neither branch
      // calls restartMeasurement in this listener.
      if (event.getStateChange() == 1) {
         ViewController.logger.log(Level.INFO, "Restarting data collection to read VDD values");
         this.panel.device.stopMeasurement();
         this.panel.device.setReadSupplyVoltage(true);
         this.panel.device.setDemoProperty("demo.read.supply.voltage", "true");
      } else {
         ViewController.logger.log(Level.INFO, "Restarting data collection to discard VDD values");
         this.panel.device.stopMeasurement();
         this.panel.device.setReadSupplyVoltage(false);
         this.panel.device.setDemoProperty("demo.read.supply.voltage", "false");
      }

   }
}
