/*
 * Applies a new angle mode picked in a combo box: stops the device measurement, saves the
 * selection as a demo property and restarts it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JComboBox;

final class AsicAngleModeAltListener
  implements ActionListener
{
  private JComboBox combo;
  private DemoSetupPanel panel;
  
  AsicAngleModeAltListener(DemoSetupPanel paramPanel, JComboBox paramJComboBox)
  {
    this.panel = paramPanel;
    this.combo = paramJComboBox;
  }
  
  public final void actionPerformed(ActionEvent paramActionEvent)
  {
    if (paramActionEvent.getActionCommand().equals("comboBoxChanged")) {
      ViewController.logger.log(Level.INFO, "Restarting data collection after ASIC angle mode changed");
      this.panel.device.stopMeasurement();
      // Stores the zero-based position as text, so the third entry becomes "2" and the item order
      // defines each value.
      this.panel.device.setDemoProperty("demo.asic.angle.mode", String.valueOf(this.combo.getSelectedIndex()));
      this.panel.device.restartMeasurement();
    }
  }
}
