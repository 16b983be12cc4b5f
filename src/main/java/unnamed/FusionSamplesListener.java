/*
 * Reads the number in fusionBox into the fusion sensor's fusionDynamics and saves it as the
 * demo.fusion.samples property, stopping and restarting measurement around the save.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FusionSamplesListener
  implements ActionListener
{
  private DemoSetupPanel panel;
  
  FusionSamplesListener(DemoSetupPanel paramPanel)
  {
    this.panel = paramPanel;
  }
  
  public final void actionPerformed(ActionEvent paramActionEvent)
  {
    // There is no action command filter, so any action event from the box reapplies the value.
    FusionDemoSensor localFusionDemoSensor = (FusionDemoSensor)this.panel.device;
    localFusionDemoSensor.fusionDynamics = Integer.parseInt((String)this.panel.fusionBox.getSelectedItem());
    this.panel.device.stopMeasurement();
    this.panel.device.setDemoProperty("demo.fusion.samples", (String)this.panel.fusionBox.getSelectedItem());
    this.panel.device.restartMeasurement();
  }
}
