/*
 * Applies a new ADC sample count for two-axis setups. It calls setScale on the sensor device
 * without a cast, saves the value under demo.adc.samples and restarts measurement.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TwoAxisAdcSamplesListener implements ActionListener {
   private DemoSetupPanel panel;

   TwoAxisAdcSamplesListener(DemoSetupPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      // A non-numeric combo item throws NumberFormatException here, before the property is saved
      // or measurement restarts.
      this.panel.device.getSensorDevice().setScale(Integer.parseInt((String)this.panel.adcSampleBox.getSelectedItem()));
      this.panel.device.setDemoProperty("demo.adc.samples", (String)this.panel.adcSampleBox.getSelectedItem());
      this.panel.device.restartMeasurement();
   }
}
