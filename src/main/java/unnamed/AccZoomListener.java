package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AccZoomListener implements ActionListener {
   private AccelerometerPanel owner;

   AccZoomListener(AccelerometerPanel panel) {
      this.owner = panel;
   }

   /**
    * Ignored while live (zoom disabled); otherwise shows all data and reapplies the chart setup.
    */
   public final void actionPerformed(ActionEvent ev) {
      if (!this.owner.zoomDisabled) {
         this.owner.chart.zoomAll();
         this.owner.configureChart(this.owner.chart);
      }
   }
}
