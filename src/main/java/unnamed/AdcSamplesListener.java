/*
 * Applies a new ADC sample count from the combo box. The selected text is parsed as an integer and
 * set as the sensor's scale, saved under demo.adc.samples, and then measurement restarts.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AdcSamplesListener implements ActionListener {
   private DemoSetupPanel panel;

   AdcSamplesListener(DemoSetupPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      // The sensor must be an AbstractIncSensor or the cast throws ClassCastException, and a
      // non-numeric item throws NumberFormatException before anything is saved.
      AbstractIncSensor sensor;
      (sensor = (AbstractIncSensor)this.panel.device.getSensorDevice()).setScale(Integer.parseInt((String)this.panel.adcSampleBox.getSelectedItem()));
      this.panel.device.setDemoProperty("demo.adc.samples", (String)this.panel.adcSampleBox.getSelectedItem());
      this.panel.device.restartMeasurement();
   }
}
