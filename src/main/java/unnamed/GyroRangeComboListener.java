/*
 * Handles gyro range combo selections on the dual chart panel: a preset reconfigures the gyro
 * chart and stores its index under the gyro range property, while the manual entry sets paused and
 * queues a ManualRangeTask.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class GyroRangeComboListener
	implements ActionListener
{
	final AccelerationGyroChartPanel panel;
	
	
	/* Constructor */
	
	GyroRangeComboListener(AccelerationGyroChartPanel panel) {
		this.panel = panel;
	}
	
	
	/* Instance method */

	@Override
	public final void actionPerformed(final ActionEvent evt)
	{
		if (panel.paused) {
			return;
		}
		panel.gyroRangeIndex = panel.gyroRangeCombo.getSelectedIndex();
		if (panel.gyroRangeIndex == panel.gyroManualRangeIndex) {
			panel.paused = true;
			SwingUtilities.invokeLater(new ManualRangeTask(this));
		}
		else {
			// Restores the last entry to plain "Manual", dropping any text set there earlier; this
			// relies on the manual entry being last, since addItem appends.
			panel.gyroRangeCombo.removeItemAt(panel.gyroManualRangeIndex);
			panel.gyroRangeCombo.addItem("Manual");
			panel.gyroRangeCombo.validate();
			panel.configureChart(panel.gyroChart);
			
			panel.device.setDemoProperty("demo.gyro.chart.range", String.valueOf(panel.gyroRangeCombo.getSelectedIndex()));
		}
	}
}
