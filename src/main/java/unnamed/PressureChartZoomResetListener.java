/*
 * Restores the full chart view and the chosen Y range when zoom reset is pressed, but only while
 * frozen: while zoomDisabled is true the press is ignored.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PressureChartZoomResetListener implements ActionListener {

   private PressureAltitudeChartPanel owner;

   PressureChartZoomResetListener(PressureAltitudeChartPanel chartPanel) {
      this.owner = chartPanel;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      if (this.owner.zoomDisabled) {
         return;
      }
      this.owner.chart.zoomAll();
      this.owner.configureChart(this.owner.chart);
   }
}
