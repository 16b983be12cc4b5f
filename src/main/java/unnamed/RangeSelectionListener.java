package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * Listener for the chart range combo box. Selecting the manual range opens a
 * dialog for entering the range.
 */
final class RangeSelectionListener implements ActionListener {

	final GyroInclinometerChartPanel owner;

	RangeSelectionListener(final GyroInclinometerChartPanel sensorChartPanel) {
		this.owner = sensorChartPanel;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		// paused is set while the manual range dialog is pending. Selection changes made by the
		// dialog task fire this listener too, and this check makes them ignored.
		if (this.owner.paused) {
			return;
		}
		owner.rangeIndex = owner.rangeCombo.getSelectedIndex();

		if (owner.rangeIndex == owner.manualRangeIndex) {
			owner.paused = true;
			// Deferred so the dialog opens after the combo event has finished.
			SwingUtilities.invokeLater(new GyroInclinometerRangeDialogTask(this));
		} else {
			// Change chart range settings
			owner.rangeCombo.removeItemAt(owner.manualRangeIndex);
			// Reset the label of the manual entry
			owner.rangeCombo.addItem("Manual");
			owner.rangeCombo.validate();
			owner.applyRange(owner.chart);
			owner.device.setDemoProperty("demo.acc.chart.range",
					String.valueOf(owner.rangeCombo.getSelectedIndex()));
		}
	}
}
