package unnamed;

import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.traces.Trace2DLtd;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.SortedSet;

import javax.swing.JOptionPane;

/**
 * Listener to update the points of the chart.
 */
final class AnglePointsListener implements ActionListener {

	/** The associated chart panel. */
	private AccelerometerChartPanel panel;

	/**
	 * @param chartPanel the panel of the associated chart
	 */
	AnglePointsListener(AccelerometerChartPanel chartPanel) {
		super();

		panel = chartPanel;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {

		boolean manualSet = false;
		int newPoints = 0;

		try {
			// A null selection makes parseInt throw NumberFormatException, which takes the
			// non-numeric path.
			newPoints = Integer.parseInt((String) panel.anglePointsCombo.getSelectedItem());

			// pointsOptions must be non-empty and ascending, since its first and last entries
			// bound the valid range.
			if (newPoints < panel.sampleIntervals[0] || newPoints > panel.sampleIntervals[panel.sampleIntervals.length - 1]) {
				manualSet = true;
				String title = panel.bundle.getString("Error_text");
				String text = panel.bundle.getString("Error_points_value_out_of_range") + panel.sampleIntervals[0] + ".."
						+ panel.sampleIntervals[panel.sampleIntervals.length - 1];
				JOptionPane.showMessageDialog(panel.context, text, title, JOptionPane.ERROR_MESSAGE);
			}
		} catch (NumberFormatException exc) {
			manualSet = true;
			String title = panel.bundle.getString("Error_text");
			String text = panel.bundle.getString("Error_points_value_not_numeric") + panel.sampleIntervals[0] + ".."
					+ panel.sampleIntervals[panel.sampleIntervals.length - 1];
			JOptionPane.showMessageDialog(panel.context, text, title, JOptionPane.ERROR_MESSAGE);
		}

		// make sure the combo box holds what is set
		if (manualSet) {

			// read the stored angle chart points and set the combo
			newPoints = Integer.valueOf(panel.device.getDemoProperty("demo.angle.chart.points"));

			// look for hard coded option
			boolean selected = false;
			// Changing the combo selection fires this listener again with the stored value before
			// this call ends.
			for (int i = 0; i < panel.sampleIntervals.length; ++i) {
				if (panel.sampleIntervals[i] == newPoints) {
					selected = true;
					panel.anglePointsCombo.setSelectedIndex(i);
				}
			}

			// manual set
			if (!selected) {
				// Values that match no preset clear the index and are shown as edited text
				// instead.
				panel.anglePointsCombo.setSelectedIndex(-1);
				panel.anglePointsCombo.setSelectedItem(String.valueOf(newPoints));
			}

		}

		// update trace max size
		@SuppressWarnings("unchecked")
		SortedSet<ITrace2D> traces = (SortedSet<ITrace2D>) panel.angleChart.getTraces();
		// frozen is set false during resizing and then restored; all angle traces must be
		// Trace2DLtd for the cast.
		boolean freezed = panel.zoomDisabled;
		panel.zoomDisabled = false;
		for (ITrace2D trace : traces) {
			((Trace2DLtd) trace).setMaxSize(newPoints);
		}
		panel.zoomDisabled = freezed;

		// store in board
		panel.device.setDemoProperty("demo.angle.chart.points", String.valueOf(newPoints));
	}
}
