/*
 * Handles acceleration range combo selections on the dual chart panel: a preset reconfigures the
 * acceleration chart and stores its index, while the manual entry sets paused and queues the range
 * dialog task.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class DualChartAccRangeListener
	implements ActionListener
{
	final AccelerationGyroChartPanel panel;
	
	
	/* Constructor */
	
	DualChartAccRangeListener(AccelerationGyroChartPanel panel) {
		this.panel = panel;
	}
	
	
	/* Instance method */

	@Override
	public final void actionPerformed(final ActionEvent evt)
	{
		// The paused flag is shared with the gyro range combo, so both ignore events until the
		// dialog task clears it.
		if (panel.paused) {
			return;
		}
		panel.accRangeIndex = panel.accRangeCombo.getSelectedIndex();
		if (panel.accRangeIndex == panel.accManualRangeIndex) {
			panel.paused = true;
			SwingUtilities.invokeLater(new DualChartAccRangeDialogTask(this));
		}
		else {
			// Replaces the last entry with plain "Manual", dropping the range text the dialog task
			// adds.
			panel.accRangeCombo.removeItemAt(panel.accManualRangeIndex);
			panel.accRangeCombo.addItem("Manual");
			panel.accRangeCombo.validate();
			panel.configureChart(panel.accChart);
			
			panel.device.setDemoProperty("demo.acc.chart.range", String.valueOf(panel.accRangeCombo.getSelectedIndex()));
		}
	}
}
