/*
 * Sends a changed g range from its combo box to the device as the demo.asic.g.range property,
 * bracketed by stopping and restarting measurement.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JComboBox;

final class AsicGRangeListener
  implements ActionListener
{
  private DemoSetupPanel panel;
  private JComboBox combo;
  
  AsicGRangeListener(DemoSetupPanel paramPanel, JComboBox paramJComboBox)
  {
    this.panel = paramPanel;
    this.combo = paramJComboBox;
  }
  
  public final void actionPerformed(ActionEvent paramActionEvent)
  {
    if (paramActionEvent.getActionCommand().equals("comboBoxChanged")) {
      ViewController.logger.log(Level.INFO, "Restarting data collection after ASIC g range changed");
      this.panel.device.stopMeasurement();
      // The value sent is the selected index as text, such as "0" for the first entry, or "-1" if
      // nothing is selected.
      this.panel.device.setDemoProperty("demo.asic.g.range", String.valueOf(this.combo.getSelectedIndex()));
      this.panel.device.restartMeasurement();
    }
  }
}
