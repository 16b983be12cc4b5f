package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SampleCountListener2 implements ActionListener {
   private DemoSettingsPanel2 panel;

   SampleCountListener2(DemoSettingsPanel2 panel) {
      this.panel = panel;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      // Items must be integer strings. The device is updated and the setting stored before the
      // reboot applies them.
      this.panel.device.getSensorDevice().setScale(Integer.parseInt((String)this.panel.adcSampleBox.getSelectedItem()));
      this.panel.device.setRegisterValue("demo.adc.samples", (String)this.panel.adcSampleBox.getSelectedItem());
      this.panel.device.reboot();
   }
}
