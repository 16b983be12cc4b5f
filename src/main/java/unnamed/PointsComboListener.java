package unnamed;

import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.traces.Trace2DLtd;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.SortedSet;

import javax.swing.JOptionPane;

/**
 * ActionListener implementation for handling points combobox value changes and validation. When a change is made, all
 * traces (= data sets) are updated to the new maximum points value and the value is stored in the settings.
 */
final class PointsComboListener implements ActionListener {

	/**
	 * Panel whose combo, chart, settings and zoomDisabled flag this listener reads and writes.
	 */
	private AccelerationChartPanel panel;

	/**
	 * Associates the listener to a panel.
	 * 
	 * @param panel
	 *            where this listener is assigned to.
	 */
	PointsComboListener(AccelerationChartPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// Stays 0 only when parsing fails. The error branch below then replaces it.
		int value = 0;
		boolean error = false;
		try {
			// The combo holds strings, including typed text. No selection yields null, which
			// parseInt rejects with NumberFormatException.
			value = Integer.parseInt((String) this.panel.pointsCombo.getSelectedItem());
			// Accepts the first through last sampleIntervals entries, both inclusive. This assumes
			// the array is sorted ascending.
			if (value < this.panel.sampleIntervals[0] || value > this.panel.sampleIntervals[this.panel.sampleIntervals.length - 1]) {
				error = true;
				String errorText = this.panel.bundle.getString("Error_text");
				String message = this.panel.bundle.getString("Error_points_value_out_of_range") +
						this.panel.sampleIntervals[0] + ".." + this.panel.sampleIntervals[this.panel.sampleIntervals.length - 1];
				JOptionPane.showMessageDialog(this.panel.context, message, errorText, JOptionPane.ERROR_MESSAGE);
			}
		} catch (NumberFormatException nfe) {
			error = true;

			String errorText = this.panel.bundle.getString("Error_text");
			String message = this.panel.bundle.getString("Error_points_value_not_numeric") +
					this.panel.sampleIntervals[0] + ".." + this.panel.sampleIntervals[this.panel.sampleIntervals.length - 1];

			JOptionPane.showMessageDialog(this.panel.context, message, errorText, JOptionPane.ERROR_MESSAGE);
		}

		if (error) {
			// Reset combobox values to last valid/setting value
			value = Integer.valueOf(this.panel.device.getDemoProperty("demo.acc.chart.points"));
			boolean pointsComboValueFound = false;
			for (int i = 0; i < this.panel.sampleIntervals.length; i++) {
				if (this.panel.sampleIntervals[i] == value) {
					pointsComboValueFound = true;
					this.panel.pointsCombo.setSelectedIndex(i);
				}
			}

			if (!pointsComboValueFound) {
				this.panel.pointsCombo.setSelectedIndex(-1);
				this.panel.pointsCombo.setSelectedItem(String.valueOf(value));
			}
		}

		// Runs after the error branch as well, so traces are always resized to a valid value.
		SortedSet<ITrace2D> traces = this.panel.chart.getTraces();
		boolean zoomDisabled = this.panel.zoomDisabled;
		// While false, addDataListener queues no readings, so none are added during the resize.
		// The previous value is put back afterwards.
		this.panel.zoomDisabled = false;
		for (ITrace2D trace : traces) {
			((Trace2DLtd) trace).setMaxSize(value);
		}
		this.panel.zoomDisabled = zoomDisabled;

		// Saved only after the traces are resized. After an error this writes back the restored
		// value.
		this.panel.device.setDemoProperty("demo.acc.chart.points", String.valueOf(value));
	}
}
