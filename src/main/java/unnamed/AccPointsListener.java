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
final class AccPointsListener implements ActionListener {

	/** The associated chart panel. */
	private AccelerometerChartPanel panel;

	/**
	 * @param chartPanel the panel of the associated chart
	 */
	AccPointsListener(AccelerometerChartPanel chartPanel) {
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
			// A null selection makes parseInt throw NumberFormatException, which is handled like
			// non-numeric text.
			newPoints = Integer.parseInt((String) panel.accPointsCombo.getSelectedItem());

			// The range check treats pointsOptions as sorted ascending and non-empty: the first
			// entry is the minimum, the last the maximum.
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

			// fall back to the stored points value
			newPoints = Integer.valueOf(panel.device.getDemoProperty("demo.acc.chart.points"));

			// look for hard coded option
			boolean selected = false;
			// Setting the selection fires this listener again with the stored value before the
			// current call returns.
			for (int i = 0; i < panel.sampleIntervals.length; ++i) {
				if (panel.sampleIntervals[i] == newPoints) {
					selected = true;
					panel.accPointsCombo.setSelectedIndex(i);
				}
			}

			// manual set
			if (!selected) {
				// A stored value not among the presets clears the index and is put back as edited
				// text.
				panel.accPointsCombo.setSelectedIndex(-1);
				panel.accPointsCombo.setSelectedItem(String.valueOf(newPoints));
			}

		}

		// update trace max size
		@SuppressWarnings("unchecked")
		SortedSet<ITrace2D> traces = (SortedSet<ITrace2D>) panel.accChart.getTraces();
		// frozen is cleared while resizing and restored afterwards; every trace must be a
		// Trace2DLtd or the cast fails.
		boolean freezed = panel.zoomDisabled;
		panel.zoomDisabled = false;
		for (ITrace2D trace : traces) {
			((Trace2DLtd) trace).setMaxSize(newPoints);
		}
		panel.zoomDisabled = freezed;

		// store in board
		panel.device.setDemoProperty("demo.acc.chart.points", String.valueOf(newPoints));
	}
}
