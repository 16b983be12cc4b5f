package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class IncAvgListener implements ActionListener {
   private DemoSetupPanel panel;

   IncAvgListener(DemoSetupPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      // Shares accAverageBox with the acc and pa listeners. Only the register key differs.
      this.panel.onAverageChanged(event, this.panel.accAverageBox, "demo.inc.avg.samples");
   }
}
