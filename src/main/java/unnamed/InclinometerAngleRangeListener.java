/*
 * Reacts to the angle chart's range combo and ignores events while paused. Choosing the manual
 * entry sets paused and queues AngleRangeDialogTask, which clears the flag. Any other choice
 * resets the manual label to "Manual", reconfigures the secondary chart and stores the index in
 * demo.inc.angle.chart.range.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class InclinometerAngleRangeListener implements ActionListener {
	final InclinometerChartPanel demo;

	
	InclinometerAngleRangeListener(InclinometerChartPanel panel) {
		this.demo = panel;
	}

	
	@Override
	public final void actionPerformed(ActionEvent e) { 
		if (demo.paused) {
			return;
		}
		demo.rangeIndex2 = demo.rangeCombo2.getSelectedIndex();
		if (demo.rangeIndex2 == demo.manualRangeIndex2) {
			demo.paused = true;
			SwingUtilities.invokeLater(new AngleRangeDialogTask(this));
			return;
		} else {
			demo.rangeCombo2.removeItemAt(demo.manualRangeIndex2);
			demo.rangeCombo2.addItem("Manual");
			demo.rangeCombo2.validate();
			demo.configureChart(demo.secondaryChart);
			demo.device.setDemoProperty("demo.inc.angle.chart.range",
					String.valueOf(demo.rangeCombo2.getSelectedIndex()));
			return;
		}
	}
}
