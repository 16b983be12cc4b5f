/*
 * Reacts to the acceleration chart's range combo and ignores events while paused. Picking the
 * manual entry sets paused and queues ChartRangeDialogTask, which clears the flag. Any other entry
 * resets the manual label to "Manual", reconfigures the primary chart and stores the selected
 * index in demo.inc.chart.range.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class InclinometerAccRangeListener implements ActionListener {
	final InclinometerChartPanel demo;

	
	InclinometerAccRangeListener(InclinometerChartPanel panel) {
		this.demo = panel;
	}

	
	@Override
	public final void actionPerformed(ActionEvent e) { 
		if (demo.paused) {
			return;
		}
		demo.rangeIndex1 = demo.rangeCombo1.getSelectedIndex();
		if (demo.rangeIndex1 == demo.manualRangeIndex1) {
			demo.paused = true;
			SwingUtilities.invokeLater(new ChartRangeDialogTask(this));
			return;
		} else {
			demo.rangeCombo1.removeItemAt(demo.manualRangeIndex1);
			demo.rangeCombo1.addItem("Manual");
			demo.rangeCombo1.validate();
			demo.configureChart(demo.primaryChart);
			demo.device.setDemoProperty("demo.inc.chart.range",
					String.valueOf(demo.rangeCombo1.getSelectedIndex()));
			return;
		}
	}
}
