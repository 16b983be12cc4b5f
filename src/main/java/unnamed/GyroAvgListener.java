/*
 * Passes gyro averaging changes to the panel's shared onAverageChanged handler, with
 * gyroAverageBox and the demo.gyro.avg.samples key.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class GyroAvgListener implements ActionListener {
   private DemoSetupPanel panel;

   GyroAvgListener(DemoSetupPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.panel.onAverageChanged(event, this.panel.gyroAverageBox, "demo.gyro.avg.samples");
   }
}
