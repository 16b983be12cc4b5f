/*
 * Switches the chart between live and frozen when the freeze button is pressed, telling the two
 * states apart by the button's current localized label. Freezing flips zoomDisabled, which stops
 * addSample from queuing readings and lets zoom reset act, and turns on point highlighting with
 * snapping value tooltips. Resuming flips the flag back, turns those off, and restores the full
 * view and the chosen Y range.
 */
package unnamed;

import info.monitorenter.gui.chart.Chart2D;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

final class PressureChartFreezeListener implements ActionListener {

   private PressureAltitudeChartPanel owner;

   PressureChartFreezeListener(PressureAltitudeChartPanel panel) {
      this.owner = panel;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      String action = e.getActionCommand();

      // react on selection:
      JButton button = (JButton)e.getSource();
      // The action command is the button text unless one was set, so the label picks the branch;
      // both branches toggle zoomDisabled rather than set it, so flag and label must stay in step.
      if (action.equals(this.owner.bundle.getString("Freeze_chart_button_text"))) {
         button.setText(this.owner.bundle.getString("Update_chart_button_text"));
         button.setToolTipText(this.owner.bundle.getString("Update_chart_button_tooltip_text"));
         this.owner.zoomDisabled = !this.owner.zoomDisabled;
         this.owner.chart.setToolTipType( Chart2D.ToolTipType.VALUE_SNAP_TO_TRACEPOINTS );
         this.owner.chart.enablePointHighlighting( true );
      }
      else if (action.equals(this.owner.bundle.getString("Update_chart_button_text"))) {
         button.setText(this.owner.bundle.getString("Freeze_chart_button_text"));
         button.setToolTipText(this.owner.bundle.getString("Freeze_chart_button_tooltip_text"));
         this.owner.zoomDisabled = !this.owner.zoomDisabled;
         this.owner.chart.enablePointHighlighting( false );
         this.owner.chart.setToolTipType( Chart2D.ToolTipType.NONE );
         this.owner.chart.setToolTipText(this.owner.bundle.getString("Chart_tool_tip_text"));

         // dynamic zoom reset:
         this.owner.chart.zoomAll();
         this.owner.configureChart(this.owner.chart);
      }
   }
}
