/*
 * Switches the FFT chart between frozen and live modes, choosing the mode from the button's
 * current label. Freezing flips zoomDisabled and turns on tooltips that snap to trace points.
 * Updating reverses those steps, clears the zoom and reconfigures the chart so that new data is
 * drawn. The action command is compared with localized bundle strings, so the button's command
 * must match that text.
 */
package unnamed;

import info.monitorenter.gui.chart.Chart2D.ToolTipType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

final class FftFreezeListener implements ActionListener {

	FftFreezeListener(FftPanel parent) {
		this.app = parent;
	}

	private FftPanel app;//parent

	public final void actionPerformed(ActionEvent event) {
		String cmd = event.getActionCommand();
		JButton fb = (JButton)event.getSource();
		if (cmd.equals(app.bundle.getString("Freeze_chart_button_text"))) {
			fb.setText(app.bundle.getString("Update_chart_button_text"));
			fb.setToolTipText(app.bundle.getString("Update_chart_button_tooltip_text"));
			// zoomDisabled is toggled rather than set, so it stays in step with the mode only
			// while the two branches alternate.
			app.zoomDisabled = !app.zoomDisabled;
			app.chart.setToolTipType(ToolTipType.VALUE_SNAP_TO_TRACEPOINTS);
			app.chart.enablePointHighlighting(true);
		} else if (cmd.equals(app.bundle.getString("Update_chart_button_text"))) {//revert back
			fb.setText(app.bundle.getString("Freeze_chart_button_text"));
			fb.setToolTipText(app.bundle.getString("Freeze_chart_button_tooltip_text"));
			app.zoomDisabled = !app.zoomDisabled;
			app.chart.enablePointHighlighting(false);
			app.chart.setToolTipType(ToolTipType.NONE);
			app.chart.setToolTipText(app.bundle.getString("Chart_tool_tip_text"));
			//now update for new data again
			app.chart.zoomAll();
			app.configureChart(app.chart);
		}
	}
}
