package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * Sets the chart and axes properties according to the selection of the user.
 */
final class RangeSelectListener implements ActionListener {

	/** The associated chart panel. */
	final AccelerometerChartPanel panel;

	/**
	 * @param chartPanel the associated chart panel
	 */
	RangeSelectListener(AccelerometerChartPanel chartPanel) {
		super();

		panel = chartPanel;
	}

	/**
	 * Sets the chart and axes properties according to the selection of the user.
	 *
	 * @param event the event to handle
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {

		// Set before the manual-range task is posted; events arriving while it is true are
		// ignored.
		if (panel.paused) {
			return;
		}

		// get what is currently selected
		panel.accRangeIndex = panel.accRangeCombo.getSelectedIndex();

		// rewrite entry
		if (panel.accRangeIndex == panel.accManualIndex) {
			panel.paused = true;
			SwingUtilities.invokeLater(new AccelRangeTask(this));
			return;
		}

		// remove custom setting if changed
		panel.accRangeCombo.removeItemAt(panel.accManualIndex);
		panel.accRangeCombo.addItem("Manual");

		// apply new range
		panel.accRangeCombo.validate();
		// The value stored on the board is the combo index, not the range itself.
		panel.configureChart(panel.accChart);

		// set new range on board
		panel.device.setDemoProperty("demo.acc.chart.range", String.valueOf(panel.accRangeCombo.getSelectedIndex()));
	}
}
