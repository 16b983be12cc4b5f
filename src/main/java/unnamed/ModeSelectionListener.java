/*
 * Sends the mode picked in a combo box to the device as demo.user.mode, stopping measurement
 * before and restarting it after.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JComboBox;

final class ModeSelectionListener
  implements ActionListener
{
  private JComboBox combo;
  private DemoSetupPanel panel;
  
  ModeSelectionListener(DemoSetupPanel paramPanel, JComboBox paramJComboBox)
  {
    this.panel = paramPanel;
    this.combo = paramJComboBox;
  }
  
  public final void actionPerformed(ActionEvent paramActionEvent)
  {
    if (paramActionEvent.getActionCommand().equals("comboBoxChanged")) {
      ViewController.logger.log(Level.INFO, "Selecting mode");
      this.panel.device.stopMeasurement();
      // The selected index is stored as decimal text, such as "1" for the second mode.
      this.panel.device.setDemoProperty("demo.user.mode", String.valueOf(this.combo.getSelectedIndex()));
      this.panel.device.restartMeasurement();
    }
  }
}
