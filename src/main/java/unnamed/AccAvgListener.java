package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AccAvgListener implements ActionListener {
   private DemoSetupPanel panel;

   AccAvgListener(DemoSetupPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      // Shares accAverageBox with the inc and pa listeners. Only the register key differs.
      this.panel.onAverageChanged(event, this.panel.accAverageBox, "demo.acc.avg.samples");
   }
}
