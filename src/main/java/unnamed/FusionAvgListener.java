/*
 * Applies the ADC sample count picked in adcSampleBox: it sets the fusion sensor's averageCount,
 * then stores the same text as a property while measurement is stopped.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FusionAvgListener
  implements ActionListener
{
  private DemoSetupPanel panel;
  
  FusionAvgListener(DemoSetupPanel paramPanel)
  {
    this.panel = paramPanel;
  }
  
  public final void actionPerformed(ActionEvent paramActionEvent)
  {
    FusionDemoSensor localFusionDemoSensor = (FusionDemoSensor)this.panel.device;
    // Parsed before stopping, so non-numeric text throws NumberFormatException and leaves
    // measurement running.
    localFusionDemoSensor.averageCount = Integer.parseInt((String)this.panel.adcSampleBox.getSelectedItem());
    this.panel.device.stopMeasurement();
    this.panel.device.setDemoProperty("demo.adc.samples", (String)this.panel.adcSampleBox.getSelectedItem());
    this.panel.device.restartMeasurement();
  }
}
