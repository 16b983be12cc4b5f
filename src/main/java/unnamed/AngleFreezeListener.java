/*
 * Toggles the sensor panel between live and frozen display, based on the clicked button's
 * localized label. Both freeze buttons, accFreezeButton and angleFreezeButton, are relabeled
 * together so their text stays in step, and the shared zoomDisabled flag is inverted. Only
 * accChart has its tooltips and highlighting changed. When resuming, accChart is zoomed fully out
 * and configureChart is reapplied to it.
 */
package unnamed;

import info.monitorenter.gui.chart.Chart2D.ToolTipType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AngleFreezeListener implements ActionListener {
   private SensorChartPanel owner;

   AngleFreezeListener(SensorChartPanel panel) {
      this.owner = panel;
   }

   public final void actionPerformed(ActionEvent ev) {
      String txt = ev.getActionCommand();
      // The action command must match one of the two bundle labels. Any other text leaves
      // everything unchanged.
      if (txt.equals(this.owner.bundle.getString("Freeze_chart_button_text"))) {
         this.owner.accFreezeButton.setText(this.owner.bundle.getString("Update_chart_button_text"));
         this.owner.accFreezeButton.setToolTipText(this.owner.bundle.getString("Update_chart_button_tooltip_text"));
         this.owner.angleFreezeButton.setText(this.owner.bundle.getString("Update_chart_button_text"));
         this.owner.angleFreezeButton.setToolTipText(this.owner.bundle.getString("Update_chart_button_tooltip_text"));
         // The flag is inverted, not assigned, so it stays consistent with the labels only while
         // presses alternate.
         this.owner.zoomDisabled = !this.owner.zoomDisabled;
         this.owner.accChart.setToolTipType(ToolTipType.VALUE_SNAP_TO_TRACEPOINTS);
         this.owner.accChart.enablePointHighlighting(true);
      } else if (txt.equals(this.owner.bundle.getString("Update_chart_button_text"))) {
         this.owner.accFreezeButton.setText(this.owner.bundle.getString("Freeze_chart_button_text"));
         this.owner.accFreezeButton.setToolTipText(this.owner.bundle.getString("Freeze_chart_button_tooltip_text"));
         this.owner.angleFreezeButton.setText(this.owner.bundle.getString("Freeze_chart_button_text"));
         this.owner.angleFreezeButton.setToolTipText(this.owner.bundle.getString("Freeze_chart_button_tooltip_text"));
         this.owner.zoomDisabled = !this.owner.zoomDisabled;
         this.owner.accChart.enablePointHighlighting(false);
         this.owner.accChart.setToolTipType(ToolTipType.NONE);
         this.owner.accChart.setToolTipText(this.owner.bundle.getString("Chart_tool_tip_text"));
         // The full zoom is done first, so the configured range then overrides it.
         this.owner.accChart.zoomAll();
         this.owner.configureChart(this.owner.accChart);
      }

   }
}
