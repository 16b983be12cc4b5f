/*
 * Turns a rate chosen in a combo box into a loop delay: the rate goes to setDataRate and the
 * derived delay to a demo property, with measurement stopped meanwhile.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JComboBox;

final class LoopDelayListener
  implements ActionListener
{
  private JComboBox combo;
  private DemoSetupPanel panel;
  
  LoopDelayListener(DemoSetupPanel paramPanel, JComboBox paramJComboBox)
  {
    this.panel = paramPanel;
    this.combo = paramJComboBox;
  }
  
  public final void actionPerformed(ActionEvent paramActionEvent)
  {
    if (paramActionEvent.getActionCommand().equals("comboBoxChanged")) {
      ViewController.logger.log(Level.INFO, "Restarting data collection after loop delay changed");
      this.panel.device.stopMeasurement();
      String str = (String)this.combo.getSelectedItem();
      int i = Integer.parseInt(str);
      // Selected rate converted to a rounded delay in microseconds
      str = String.valueOf((int)(1.0F / i * 1000000.0F + 0.5F));
      this.panel.device.setDataRate(i);
      this.panel.device.setDemoProperty("demo.loop.delay", str);
      this.panel.device.restartMeasurement();
    }
  }
}
