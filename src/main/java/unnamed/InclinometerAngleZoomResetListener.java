package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class InclinometerAngleZoomResetListener implements ActionListener {
	private InclinometerChartPanel panel;

	
	InclinometerAngleZoomResetListener(InclinometerChartPanel panel) {
		this.panel = panel;
	}

	
	@Override
	public final void actionPerformed(ActionEvent e) {
		// Ignored while zooming is disabled, i.e. while the chart updates live.
		if (panel.zoomDisabled) {
			return;
		}
		panel.secondaryChart.zoomAll();
		panel.configureChart(panel.secondaryChart);
	}
}
