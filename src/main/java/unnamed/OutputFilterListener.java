/*
 * Sets the fusion sensor's filter frequency from the chosen combo item, stores it as the
 * demo.filter property and calls FusionDemoSensor.computeFftSize before restarting measurement.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JComboBox;

final class OutputFilterListener
  implements ActionListener
{
  private JComboBox combo;
  private DemoSetupPanel panel;
  
  OutputFilterListener(DemoSetupPanel paramPanel, JComboBox paramJComboBox)
  {
    this.panel = paramPanel;
    this.combo = paramJComboBox;
  }
  
  public final void actionPerformed(ActionEvent paramActionEvent)
  {
    if (paramActionEvent.getActionCommand().equals("comboBoxChanged")) {
      ViewController.logger.log(Level.INFO, "Restarting data collection after output filter changed");
      ((FusionDemoSensor)this.panel.device).filterFrequency = Integer.valueOf((String)this.combo.getSelectedItem()).intValue();
      // The frequency is parsed before this stop, so non-numeric text throws before measurement is
      // stopped.
      this.panel.device.stopMeasurement();
      this.panel.device.setDemoProperty("demo.filter", (String)this.combo.getSelectedItem());
      // computeFftSize is static and runs after the new frequency is on the sensor and the
      // property is written.
      FusionDemoSensor.computeFftSize();
      this.panel.device.restartMeasurement();
    }
  }
}
