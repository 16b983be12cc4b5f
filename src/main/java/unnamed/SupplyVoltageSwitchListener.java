/*
 * Mirrors the checkbox into the supply voltage setting. Selecting it stops measurement, turns VDD
 * reading on and saves "true", and deselecting it does the same with false.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.logging.Level;

final class SupplyVoltageSwitchListener implements ItemListener {
   private DemoSetupPanel panel;

   SupplyVoltageSwitchListener(DemoSetupPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void itemStateChanged(ItemEvent event) {
      // 1 is ItemEvent.SELECTED. Measurement is stopped before the flag changes, and no restart
      // happens inside this listener.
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
