/*
 * Applies the point count chosen or typed in the acceleration chart's points combo. A value that
 * is not numeric or lies outside the sampleIntervals bounds triggers an error dialog. The listener
 * then falls back to the stored demo.inc.chart.points value, reselecting its entry or placing it
 * as free text. The resulting count becomes the maximum size of every trace in the primary chart
 * and is written back to the property.
 */
package unnamed;

import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.traces.Trace2DLtd;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.SortedSet;

import javax.swing.JOptionPane;

final class InclinometerAccPointsListener implements ActionListener {
	private InclinometerChartPanel panel;

	
	InclinometerAccPointsListener(InclinometerChartPanel panel) {
		this.panel = panel;
	}

	
	@Override
	public final void actionPerformed(ActionEvent e) {
		int i = 0;
		int j = 0;
		try {
			i = Integer.parseInt((String) panel.pointsCombo1.getSelectedItem());
			// The first and last entries of sampleIntervals are taken as the accepted bounds. If
			// they were 100 and 5000, then 50 or 6000 would be rejected.
			if ((i < panel.sampleIntervals[0]) || (i > panel.sampleIntervals[panel.sampleIntervals.length - 1])) {
				j = 1;
				String s = panel.bundle.getString("Error_text");
				String s1 = panel.bundle.getString("Error_points_value_out_of_range") +
						panel.sampleIntervals[0] + ".." +
						panel.sampleIntervals[panel.sampleIntervals.length - 1];
				// Message type 0 is JOptionPane.ERROR_MESSAGE.
				JOptionPane.showMessageDialog(panel.context, s1, s, 0);
			}
		} catch (NumberFormatException ex) {
			j = 1;
			String s = panel.bundle.getString("Error_text");
			String s2 = panel.bundle.getString("Error_points_value_not_numeric") +
					panel.sampleIntervals[0] + ".." +
					panel.sampleIntervals[panel.sampleIntervals.length - 1];
			JOptionPane.showMessageDialog(panel.context, s2, s, 0);
		}
		if (j != 0) {
			// j is reused here, first as the error flag and then as a "found in list" flag. The
			// stored property must parse as an integer.
			i = Integer.valueOf(panel.device.getDemoProperty("demo.inc.chart.points"));
			j = 0;
			for (int l = 0; l < panel.sampleIntervals.length; l++) {
				if (panel.sampleIntervals[l] == i) {
					j = 1;
					panel.pointsCombo1.setSelectedIndex(l);
				}
			}
			if (j == 0) {
				// A value not in the list is shown by clearing the index and setting the text as
				// the selected item.
				panel.pointsCombo1.setSelectedIndex(-1);
				panel.pointsCombo1.setSelectedItem(String.valueOf(i));
			}
		}
		SortedSet traces = panel.primaryChart.getTraces();
		// The flag is saved and restored around the resize, so the frozen or live state is
		// unchanged afterwards.
		boolean flag = panel.zoomDisabled;
		panel.zoomDisabled = false;
		// Every trace in the chart must be a Trace2DLtd for this cast to succeed.
		for (ITrace2D t2d : (SortedSet<ITrace2D>) traces) {
			((Trace2DLtd)t2d).setMaxSize(i);
		}
		panel.zoomDisabled = flag;
		panel.device.setDemoProperty("demo.inc.chart.points", String.valueOf(i));
	}
}
