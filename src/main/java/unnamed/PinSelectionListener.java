/*
 * Applies the pin choice from readPinBox and rejects choices that some demo systems do not accept.
 * It records the last accepted index in readPinBox.pendingIndex so a rejected choice can be
 * reverted.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

final class PinSelectionListener implements ActionListener
{
  private DemoSetupPanel panel;
  
  PinSelectionListener(DemoSetupPanel paramPanel)
  {
    this.panel = paramPanel;
  }
  
  public final void actionPerformed(ActionEvent paramActionEvent)
  {
    if (paramActionEvent.getActionCommand().equals("comboBoxChanged")) {
      int i = this.panel.readPinBox.getSelectedIndex();
      if (((this.panel.device instanceof TwoAxisDemoSystem)) || ((this.panel.device instanceof TiltDemoSystem)) || ((this.panel.device instanceof OneAxisDemoSystem))) {
        // These systems only support a few pin selections; revert to the previous one otherwise
        if ((i != 0) && (i != 2) && (i != 3) && (i != 8)) {
          this.panel.readPinBox.setSelectedIndex(this.panel.readPinBox.pendingIndex);
          return;
        }
      }
      // Updated only after the check passes, so a rejected index never becomes the revert target.
      this.panel.readPinBox.pendingIndex = i;
      ViewController.logger.log(Level.INFO, "Restarting data collection after PIN number changed");
      this.panel.device.stopMeasurement();
      this.panel.device.setDemoProperty("demo.read.pins", String.valueOf(i));
      this.panel.device.restartMeasurement();
    }
  }
}
