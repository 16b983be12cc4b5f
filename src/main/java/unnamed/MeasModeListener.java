package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

final class MeasModeListener implements ActionListener {
   private DemoSettingsPanel2 panel;

   MeasModeListener(DemoSettingsPanel2 panel) {
      this.panel = panel;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      ViewController.logger.log(Level.INFO, "Restarting data collection after measurement mode was changed to " + (String)this.panel.measModeBox.getSelectedItem());
      this.panel.demo.clearErrors();
      // The stored setting is the selected index. The calibration file below uses the item text.
      this.panel.demo.setRegisterValue("demo.meas.mode.index", String.valueOf(this.panel.measModeBox.getSelectedIndex()));
      this.panel.demo.setCalibrationFile((String)this.panel.measModeBox.getSelectedItem());
      this.panel.reapplySettings();
      // Only this system type gets a new first range box after the settings are reapplied.
      if (this.panel.demo instanceof AbstractDemoSystem) {
         this.panel.rangeBoxes[0] = this.panel.createRangeBox();
      }

   }
}
