package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ChartZoomListener2 implements ActionListener {
	private SensorChartPanel4 panel;

	
	ChartZoomListener2(SensorChartPanel4 panel) {
		this.panel = panel;
	}

	
	@Override
	public final void actionPerformed(ActionEvent e) {
		// Ignored while zooming is disabled, i.e. while the chart updates live.
		if (panel.zoomDisabled) {
			return;
		}
		panel.primaryChart.zoomAll();
		panel.configureChart(panel.primaryChart);
	}
}
