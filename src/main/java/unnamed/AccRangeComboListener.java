/*
 * Handles range combo selections on an acceleration chart panel: a preset reconfigures the chart
 * and stores its index, while the manual entry sets paused and defers the range dialog to the
 * event queue.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class AccRangeComboListener
	implements ActionListener
{
	final AccelerationChartPanel panel;
	
	
	/* Constructor */
	
	AccRangeComboListener(AccelerationChartPanel panel) {
		this.panel = panel;
	}
	
	
	/* Instance method */
	
	@Override
	public final void actionPerformed(final ActionEvent evt)
	{
		// Ignores events fired while the dialog task edits the combo.
		if (panel.paused) {
			return;
		}
		panel.rangeIndex = panel.rangeCombo.getSelectedIndex();
		if (panel.rangeIndex == panel.manualRangeIndex) {
			panel.paused = true;
			SwingUtilities.invokeLater(new AccRangeDialogTask(this));
		}
		else {
			// Swaps in a plain "Manual" entry, dropping the range text the dialog task writes
			// there; this assumes manualRangeIndex is the last index, since addItem appends.
			panel.rangeCombo.removeItemAt(panel.manualRangeIndex);
			panel.rangeCombo.addItem("Manual");
			panel.rangeCombo.validate();
			panel.configureChart(panel.chart);
			
			panel.device.setDemoProperty("demo.acc.chart.range", String.valueOf(panel.rangeCombo.getSelectedIndex()));
		}
	}
}
