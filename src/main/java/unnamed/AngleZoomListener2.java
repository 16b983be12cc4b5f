package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AngleZoomListener2 implements ActionListener {
	private SensorChartPanel4 panel;

	
	AngleZoomListener2(SensorChartPanel4 panel) {
		this.panel = panel;
	}

	
	@Override
	public final void actionPerformed(ActionEvent e) {
		// Ignored while paused, so a frozen chart keeps the view being inspected.
		if (panel.paused) {
			return;
		}
		panel.secondaryChart.zoomAll();
		panel.configureChart(panel.secondaryChart);
	}
}
