/*
 * Handles a change of the angle chart's range combo box, ignoring it while the panel is paused.
 * Picking the entry at angleManualIndex pauses the panel and defers a RangeApplyTask. Any other
 * entry reconfigures the angle chart and stores the index as a demo property.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class AccAngleChartAngleRangeListener implements ActionListener {

	final SensorChartPanel chartWindow;

	AccAngleChartAngleRangeListener(SensorChartPanel chartWindow) { 
		this.chartWindow = chartWindow; 
	}

	@Override
	final public void actionPerformed(ActionEvent actionEvent) {
		
		if (chartWindow.paused) {
			return;
		}
		chartWindow.angleRangeIndex = chartWindow.angleRangeCombo.getSelectedIndex();
		if (chartWindow.angleRangeIndex == chartWindow.angleManualIndex) {
			chartWindow.paused = true;
			SwingUtilities.invokeLater(new RangeApplyTask(this));
		} else {
			// Resets the manual entry's text to plain Manual, re-adding it at the end of the list.
			chartWindow.angleRangeCombo.removeItemAt(chartWindow.angleManualIndex);                     
			chartWindow.angleRangeCombo.addItem("Manual");
			chartWindow.angleRangeCombo.validate();
			chartWindow.configureChart(chartWindow.angleChart);
			chartWindow.device.setDemoProperty("demo.angle.chart.range", String.valueOf(chartWindow.angleRangeCombo.getSelectedIndex()));
		}
	}
}
