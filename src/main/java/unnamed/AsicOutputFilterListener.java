/*
 * Passes the output filter chosen in a combo box to the device, which is stopped first and
 * restarted after the demo.asic.filter property is set.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JComboBox;

final class AsicOutputFilterListener
  implements ActionListener
{
  private JComboBox combo;
  private DemoSetupPanel panel;
  
  AsicOutputFilterListener(DemoSetupPanel paramPanel, JComboBox paramJComboBox)
  {
    this.panel = paramPanel;
    this.combo = paramJComboBox;
  }
  
  public final void actionPerformed(ActionEvent paramActionEvent)
  {
    if (paramActionEvent.getActionCommand().equals("comboBoxChanged")) {
      ViewController.logger.log(Level.INFO, "Restarting data collection after ASIC output filter changed");
      this.panel.device.stopMeasurement();
      // The property holds the position in the list, not the label, so "1" means the second entry.
      this.panel.device.setDemoProperty("demo.asic.filter", String.valueOf(this.combo.getSelectedIndex()));
      this.panel.device.restartMeasurement();
    }
  }
}
