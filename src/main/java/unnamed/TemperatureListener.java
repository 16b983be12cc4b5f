/*
 * Sets the device's temperature reading flag from the checkbox state and logs the change.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.logging.Level;

final class TemperatureListener implements ItemListener {
   private DemoSetupPanel panel;

   TemperatureListener(DemoSetupPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void itemStateChanged(ItemEvent event) {
      if (event.getStateChange() == 1) {
         ViewController.logger.log(Level.INFO, "Restarting data collection to read temperature values");
         // Unlike the supply voltage listeners, this neither stops measurement nor saves a demo
         // property. It only sets the flag.
         this.panel.device.setReadTemperature(true);
      } else {
         ViewController.logger.log(Level.INFO, "Restarting data collection to discard temperature values");
         this.panel.device.setReadTemperature(false);
      }

   }
}
