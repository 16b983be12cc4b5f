/*
 * Writes a new decimation rate to the device as a demo property and rebuilds the bandwidth list of
 * another combo box from the device, stopping measurement first and restarting it last.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JComboBox;

final class AsicDecimationListener
  implements ActionListener
{
  private JComboBox decimationCombo;
  private JComboBox targetCombo;
  private DemoSetupPanel panel;
  
  AsicDecimationListener(DemoSetupPanel paramPanel, JComboBox paramJComboBox1, JComboBox paramJComboBox2)
  {
    this.panel = paramPanel;
    this.decimationCombo = paramJComboBox1;
    this.targetCombo = paramJComboBox2;
  }
  
  public final void actionPerformed(ActionEvent paramActionEvent)
  {
    if (paramActionEvent.getActionCommand().equals("comboBoxChanged")) {
      ViewController.logger.log(Level.INFO, "Restarting data collection after ASIC decimation rate changed");
      this.panel.device.stopMeasurement();
      this.panel.device.setDemoProperty("demo.asic.dec.rate", String.valueOf(this.decimationCombo.getSelectedIndex()));
      // Refill the dependent combo box while keeping its selected position
      int i = this.targetCombo.getSelectedIndex();
      this.targetCombo.removeAllItems();
      // Requires the device to be a RangeSensorDemo; the options are read after the new rate
      // property is set.
      String[] arrayOfString = ((RangeSensorDemo)this.panel.device).getBandwidthOptions();
      for (int j = 0; j < arrayOfString.length; j++) {
        this.targetCombo.addItem(arrayOfString[j]);
      }
      // An index past the end of the refilled list makes setSelectedIndex throw
      // IllegalArgumentException; -1 clears the selection.
      this.targetCombo.setSelectedIndex(i);
      this.panel.device.restartMeasurement();
    }
  }
}
