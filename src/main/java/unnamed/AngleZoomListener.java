package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AngleZoomListener implements ActionListener {
   private SensorChartPanel owner;

   AngleZoomListener(SensorChartPanel panel) {
      this.owner = panel;
   }

   /**
    * Ignored while live (zoom disabled); otherwise zooms accChart out and reapplies its chart setup.
    */
   public final void actionPerformed(ActionEvent ev) {
      if (!this.owner.zoomDisabled) {
         this.owner.accChart.zoomAll();
         this.owner.configureChart(this.owner.accChart);
      }
   }
}
