/*
 * Toggles the device's accelerometer resultant flag from its current value, ignoring the event's
 * state, so the checkbox and the flag stay in step only if they start out matching.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class FlagToggleListener implements ItemListener {
   private DemoSetupPanel panel;

   FlagToggleListener(DemoSetupPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void itemStateChanged(ItemEvent event) {
      if (!this.panel.device.isAccResultant()) {
         this.panel.device.setAccResultant(true);
      } else {
         this.panel.device.setAccResultant(false);
      }

   }
}
