package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AngleZoomListener implements ActionListener {
   private SensorChartPanel owner;

   AngleZoomListener(SensorChartPanel panel) {
      this.owner = panel;
   }

   /**
    * Ignored while frozen; otherwise resets the zoom of accChart and reapplies its chart setup.
    */
   public final void actionPerformed(ActionEvent ev) {
      if (!this.owner.frozen) {
         this.owner.accChart.zoomAll();
         this.owner.configureChart(this.owner.accChart);
      }
   }
}
