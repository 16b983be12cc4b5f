/*
 * Applies the angle chart's point count from its combo. A value that is non-numeric or outside the
 * first and last entries of sampleIntervals shows an error dialog. The count then falls back to
 * the stored demo.inc.angle.chart.points value, which is reselected in the list or set as free
 * text if it is not listed. Every secondary-chart trace is then capped at that many points, and
 * the value is saved back to the property.
 */
package unnamed;

import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.traces.Trace2DLtd;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.SortedSet;

import javax.swing.JOptionPane;

final class InclinometerAnglePointsListener implements ActionListener {
	private InclinometerChartPanel panel;

	
	InclinometerAnglePointsListener(InclinometerChartPanel panel) {
		this.panel = panel;
	}

	
	@Override
	public final void actionPerformed(ActionEvent e) {
		int i = 0;
		boolean flag = false;
		try {
			i = Integer.parseInt((String) panel.pointsCombo2.getSelectedItem());
			// If sampleIntervals ran from 100 to 5000, then 50 would fail here and fall back to
			// the stored count.
			if ((i < panel.sampleIntervals[0]) || (i > panel.sampleIntervals[panel.sampleIntervals.length - 1])) {
				flag = true;
				String s = panel.bundle.getString("Error_text");
				String s1 = panel.bundle.getString("Error_points_value_out_of_range") +
						panel.sampleIntervals[0] + ".." +
						panel.sampleIntervals[panel.sampleIntervals.length - 1];
				JOptionPane.showMessageDialog(panel.context, s1, s, 0);
			}
		} catch (NumberFormatException ex) {
			flag = true;
			String s = panel.bundle.getString("Error_text");
			String s2 = panel.bundle.getString("Error_points_value_not_numeric") +
					panel.sampleIntervals[0] + ".." +
					panel.sampleIntervals[panel.sampleIntervals.length - 1];
			// Message type 0 is JOptionPane.ERROR_MESSAGE.
			JOptionPane.showMessageDialog(panel.context, s2, s, 0);
		}
		if (flag) {
			// flag is reused below to record whether the stored value appears in sampleIntervals.
			// The property must hold an integer.
			i = Integer.valueOf(panel.device.getDemoProperty("demo.inc.angle.chart.points"));
			flag = false;
			for (int j = 0; j < panel.sampleIntervals.length; j++) {
				if (panel.sampleIntervals[j] == i) {
					flag = true;
					panel.pointsCombo2.setSelectedIndex(j);
				}
			}
			if (!flag) {
				// Selection is cleared before the value is set as the item, so an unlisted count
				// appears as free text.
				panel.pointsCombo2.setSelectedIndex(-1);
				panel.pointsCombo2.setSelectedItem(String.valueOf(i));
			}
		}
		SortedSet traces = panel.secondaryChart.getTraces();
		// zoomDisabled is saved, cleared for the resize, then restored, which leaves the frozen or
		// live state as it was.
		boolean flag1 = panel.zoomDisabled;
		panel.zoomDisabled = false;
		// Each trace must be a Trace2DLtd, since it is cast to that type to set the cap.
		for (ITrace2D t2d : (SortedSet<ITrace2D> ) traces) {
			((Trace2DLtd)t2d).setMaxSize(i);
		}
		panel.zoomDisabled = flag1;
		panel.device.setDemoProperty("demo.inc.angle.chart.points", String.valueOf(i));
	}
}
