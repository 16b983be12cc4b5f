/*
 * Changes the sampling frequency from one combo box and, with measurement paused, refreshes a
 * second combo box from the device's bandwidth options, keeping the position the user had chosen
 * there.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JComboBox;

final class AsicSamplingFreqAltListener
  implements ActionListener
{
  private JComboBox samplingFreqCombo;
  private JComboBox targetCombo;
  private DemoSetupPanel panel;
  
  AsicSamplingFreqAltListener(DemoSetupPanel paramPanel, JComboBox paramJComboBox1, JComboBox paramJComboBox2)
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
      // Remembered before removeAllItems clears the list; for example, if entry 2 was chosen,
      // entry 2 of the new list is selected afterwards.
      int i = this.targetCombo.getSelectedIndex();
      this.targetCombo.removeAllItems();
      // Cast to AccelRangeSettings, so this listener only fits devices of that type.
      String[] arrayOfString = ((AccelRangeSettings)this.panel.device).getBandwidthOptions();
      for (int j = 0; j < arrayOfString.length; j++) {
        this.targetCombo.addItem(arrayOfString[j]);
      }
      this.targetCombo.setSelectedIndex(i);
      this.panel.device.restartMeasurement();
    }
  }
}
