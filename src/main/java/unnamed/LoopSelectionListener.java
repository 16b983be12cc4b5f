/*
 * Saves the rate box selection, derives the loop delay from it for most boards, and restarts
 * measurement with both properties set.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

final class LoopSelectionListener implements ActionListener
{
  private DemoSetupPanel panel;
  
  LoopSelectionListener(DemoSetupPanel paramPanel)
  {
    this.panel = paramPanel;
  }
  
  public final void actionPerformed(ActionEvent paramActionEvent)
  {
    ViewController.logger.log(Level.INFO, "Restarting data collection after loop delay changed");
    this.panel.device.stopMeasurement();
    String str = (String)this.panel.rateBox.getSelectedItem();
    // demo.loop.selection always gets the raw selection, before any conversion.
    this.panel.device.setDemoProperty("demo.loop.selection", str);
    // These connections take the selection as is; others get a delay in microseconds
    if (!((this.panel.device.getBoard() instanceof Sca3000Board)) && (!(this.panel.device.getBoard() instanceof Scp1000UsbCard))) {
      int i = Integer.parseInt(str);
      // For example, a selection of "50" gives 20000 microseconds; on these boards a non-numeric
      // selection throws NumberFormatException here.
      str = String.valueOf((int)(1.0F / i * 1000000.0F + 0.5F));
      this.panel.device.setDataRate(i);
    }
    this.panel.device.setDemoProperty("demo.loop.delay", str);
    this.panel.device.restartMeasurement();
  }
}
