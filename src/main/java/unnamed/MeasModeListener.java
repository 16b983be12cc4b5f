/*
 * Handles a change of measurement mode: logs it, stops measurement, saves the chosen index and
 * applies the mode by name, then updates which panel components are enabled.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

final class MeasModeListener implements ActionListener {
   private DemoSetupPanel panel;

   MeasModeListener(DemoSetupPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      ViewController.logger.log(Level.INFO, "Restarting data collection after measurement mode was changed to " + (String)this.panel.modeBox.getSelectedItem());
      // Measurement stops before the mode is stored and applied. This listener does not restart
      // measurement itself.
      this.panel.device.stopMeasurement();
      this.panel.device.setDemoProperty("demo.meas.mode.index", String.valueOf(this.panel.modeBox.getSelectedIndex()));
      this.panel.device.applyOperationMode((String)this.panel.modeBox.getSelectedItem());
      DemoSetupPanel.enableModeComponents(this.panel);
      if (this.panel.device instanceof AbstractDemoSystem) {
         // Only AbstractDemoSystem devices get their first range box rebuilt to match the new
         // mode.
         this.panel.rangeBoxes[0] = this.panel.createRangeBox();
      }

   }
}
