/*
 * Clears the FFT chart zoom and reconfigures the chart, but does nothing while freezing has set
 * zoomDisabled.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FftZoomResetListener implements ActionListener {

	FftZoomResetListener(FftPanel parent) {
		this.app = parent;
	}

	private FftPanel app;//parent

	public final void actionPerformed(ActionEvent event) {
		if (!app.zoomDisabled) {
			app.chart.zoomAll();
			app.configureChart(app.chart);
		}
	}
}
