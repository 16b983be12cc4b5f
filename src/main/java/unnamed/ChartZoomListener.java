package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ChartZoomListener implements ActionListener {
   private SensorChartPanel owner;

   ChartZoomListener(SensorChartPanel panel) {
      this.owner = panel;
   }

   /**
    * Ignored while live (zoom disabled); otherwise zooms angleChart out and reapplies its chart setup.
    */
   public final void actionPerformed(ActionEvent ev) {
      if (!this.owner.zoomDisabled) {
         this.owner.angleChart.zoomAll();
         this.owner.configureChart(this.owner.angleChart);
      }
   }
}
