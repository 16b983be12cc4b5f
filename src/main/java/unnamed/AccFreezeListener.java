/*
 * Toggles the accelerometer chart between live and frozen display, choosing the direction by the
 * clicked button's current localized label. The handler swaps the label and tooltip and flips the
 * panel's zoomDisabled flag. Freezing enables tooltips that snap to trace points and turns on
 * point highlighting. Resuming turns both off, zooms fully out and reapplies configureChart.
 */
package unnamed;

import info.monitorenter.gui.chart.Chart2D.ToolTipType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

final class AccFreezeListener implements ActionListener {
   private AccelerometerPanel owner;

   AccFreezeListener(AccelerometerPanel panel) {
      this.owner = panel;
   }

   public final void actionPerformed(ActionEvent ev) {
      String txt = ev.getActionCommand();
      JButton b = (JButton)ev.getSource();
      // The action command must equal one of the two bundle labels. Anything else is ignored.
      if (txt.equals(this.owner.bundle.getString("Freeze_chart_button_text"))) {
         b.setText(this.owner.bundle.getString("Update_chart_button_text"));
         b.setToolTipText(this.owner.bundle.getString("Update_chart_button_tooltip_text"));
         // The flag is inverted rather than set, so it matches the button only while every press
         // alternates between the two labels.
         this.owner.zoomDisabled = !this.owner.zoomDisabled;
         this.owner.chart.setToolTipType(ToolTipType.VALUE_SNAP_TO_TRACEPOINTS);
         this.owner.chart.enablePointHighlighting(true);
      } else if (txt.equals(this.owner.bundle.getString("Update_chart_button_text"))) {
         b.setText(this.owner.bundle.getString("Freeze_chart_button_text"));
         b.setToolTipText(this.owner.bundle.getString("Freeze_chart_button_tooltip_text"));
         this.owner.zoomDisabled = !this.owner.zoomDisabled;
         this.owner.chart.enablePointHighlighting(false);
         this.owner.chart.setToolTipType(ToolTipType.NONE);
         this.owner.chart.setToolTipText(this.owner.bundle.getString("Chart_tool_tip_text"));
         // zoomAll runs before configureChart, so the configured range is applied on top of the
         // full view.
         this.owner.chart.zoomAll();
         this.owner.configureChart(this.owner.chart);
      }

   }
}
