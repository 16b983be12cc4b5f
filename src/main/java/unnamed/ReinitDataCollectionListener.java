/*
 * Restarts data collection from scratch by logging, stopping measurement and then reinitializing
 * the device with the mode name selected in modeBox.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

final class ReinitDataCollectionListener implements ActionListener {
   private DemoSetupPanel panel;

   ReinitDataCollectionListener(DemoSetupPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      ViewController.logger.log(Level.INFO, "Reinitializing data collection");
      // Measurement is stopped first, so reinitialize never runs while data is still being
      // collected.
      this.panel.device.stopMeasurement();
      this.panel.device.reinitialize((String)this.panel.modeBox.getSelectedItem());
   }
}
