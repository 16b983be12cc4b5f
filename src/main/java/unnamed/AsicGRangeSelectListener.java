/*
 * Restarts data collection with a new g range: the combo box's selected position is stored on the
 * device between the stop and restart calls.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JComboBox;

final class AsicGRangeSelectListener implements ActionListener
{
  private DemoSetupPanel panel;
  private JComboBox combo;
  
  AsicGRangeSelectListener(DemoSetupPanel paramPanel, JComboBox paramJComboBox)
  {
    this.panel = paramPanel;
    this.combo = paramJComboBox;
  }
  
  public final void actionPerformed(ActionEvent paramActionEvent)
  {
    // Filters on the combo box's own selection-change command, so other actions fired by it do
    // nothing.
    if (paramActionEvent.getActionCommand().equals("comboBoxChanged")) {
      ViewController.logger.log(Level.INFO, "Restarting data collection after ASIC g range changed");
      this.panel.device.stopMeasurement();
      this.panel.device.setDemoProperty("demo.asic.g.range", String.valueOf(this.combo.getSelectedIndex()));
      this.panel.device.restartMeasurement();
    }
  }
}
