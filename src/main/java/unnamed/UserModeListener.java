/*
 * On a selection change in its combo box, it stops measurement, writes the selected index to
 * demo.user.mode and restarts measurement.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JComboBox;

final class UserModeListener
  implements ActionListener
{
  private JComboBox combo;
  private DemoSetupPanel panel;
  
  UserModeListener(DemoSetupPanel paramPanel, JComboBox paramJComboBox)
  {
    this.panel = paramPanel;
    this.combo = paramJComboBox;
  }
  
  public final void actionPerformed(ActionEvent paramActionEvent)
  {
    if (paramActionEvent.getActionCommand().equals("comboBoxChanged")) {
      ViewController.logger.log(Level.INFO, "Selecting mode");
      this.panel.device.stopMeasurement();
      // With no selection, getSelectedIndex returns -1, so "-1" would be stored.
      this.panel.device.setDemoProperty("demo.user.mode", String.valueOf(this.combo.getSelectedIndex()));
      this.panel.device.restartMeasurement();
    }
  }
}
