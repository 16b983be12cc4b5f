package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PaAvgListener implements ActionListener {
   private DemoSetupPanel panel;

   PaAvgListener(DemoSetupPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      // Shares accAverageBox with the acc and inc listeners. Only the register key differs.
      this.panel.onAverageChanged(event, this.panel.accAverageBox, "demo.pa.avg.samples");
   }
}
