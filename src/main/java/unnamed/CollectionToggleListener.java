/*
 * Turns accelerometer reading on or off on the panel's device and keeps the resultant checkbox
 * usable only while reading is on.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class CollectionToggleListener implements ItemListener {
   private DemoSetupPanel panel;

   CollectionToggleListener(DemoSetupPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void itemStateChanged(ItemEvent event) {
      // The flip follows the device's current flag rather than the event's state. Switching off
      // also clears and disables the resultant box, which may be null on panels without one.
      if (!this.panel.device.isReadAccelerometer()) {
         this.panel.device.setReadAccelerometer(true);
         if (this.panel.resultantBox != null) {
            this.panel.resultantBox.setEnabled(true);
         }
      } else {
         this.panel.device.setReadAccelerometer(false);
         if (this.panel.resultantBox != null) {
            this.panel.resultantBox.setSelected(false);
            this.panel.resultantBox.setEnabled(false);
         }
      }

   }
}
