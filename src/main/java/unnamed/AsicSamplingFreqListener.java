/*
 * Stores a new sampling frequency index on the device, then repopulates a dependent combo box with
 * the bandwidth options the device returns, all between stopping and restarting measurement.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JComboBox;

final class AsicSamplingFreqListener
  implements ActionListener
{
  private JComboBox samplingFreqCombo;
  private JComboBox targetCombo;
  private DemoSetupPanel panel;
  
  AsicSamplingFreqListener(DemoSetupPanel paramPanel, JComboBox paramJComboBox1, JComboBox paramJComboBox2)
  {
    this.panel = paramPanel;
    this.samplingFreqCombo = paramJComboBox1;
    this.targetCombo = paramJComboBox2;
  }
  
  public final void actionPerformed(ActionEvent paramActionEvent)
  {
    if (paramActionEvent.getActionCommand().equals("comboBoxChanged")) {
      ViewController.logger.log(Level.INFO, "Restarting data collection after ASIC sampling frequency changed");
      this.panel.device.stopMeasurement();
      this.panel.device.setDemoProperty("demo.asic.sampling.freq", String.valueOf(this.samplingFreqCombo.getSelectedIndex()));
      // The old index is kept so the refilled list shows the same position; the new list needs at
      // least index+1 entries, or setSelectedIndex throws.
      int i = this.targetCombo.getSelectedIndex();
      this.targetCombo.removeAllItems();
      // Options come from the device as a RangeSensorDemo and are read after the frequency
      // property was set.
      String[] arrayOfString = ((RangeSensorDemo)this.panel.device).getBandwidthOptions();
      for (int j = 0; j < arrayOfString.length; j++) {
        this.targetCombo.addItem(arrayOfString[j]);
      }
      this.targetCombo.setSelectedIndex(i);
      this.panel.device.restartMeasurement();
    }
  }
}
