package unnamed;

import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.traces.Trace2DLtd;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.SortedSet;

import javax.swing.JOptionPane;

/**
 * Applies the combo's point count to every acceleration trace and stores it as the last valid
 * value.
 */
final class AccPointsCountListener
	implements ActionListener
{
	private AccelerationGyroChartPanel panel;
	
	
	/* Constructor */
	
	AccPointsCountListener(AccelerationGyroChartPanel panel) {
		this.panel = panel;
	}
	
	
	/* Instance method */
	
	@Override
	public final void actionPerformed(final ActionEvent evt)
	{
		int numPoints = 0;
		boolean invalidValue = false;
		try {
			// Bounds are the first and last sampleIntervals entries, so the array must be
			// non-empty and ascending.
			numPoints = Integer.parseInt((String)panel.accPointsCombo.getSelectedItem());
			if (numPoints < panel.sampleIntervals[0] || numPoints > panel.sampleIntervals[panel.sampleIntervals.length - 1]) {
				invalidValue = true;
				String title = panel.bundle.getString("Error_text");
				String message = panel.bundle.getString("Error_points_value_out_of_range") + panel.sampleIntervals[0];
				message += ".." + panel.sampleIntervals[panel.sampleIntervals.length - 1];
				JOptionPane.showMessageDialog(panel.context, message, title, JOptionPane.ERROR_MESSAGE);
			}
		} catch (NumberFormatException exc) {
			// A null selection ends here too, since parseInt rejects null.
			invalidValue = true;
			String title = panel.bundle.getString("Error_text");
			String message = panel.bundle.getString("Error_points_value_not_numeric") + 
					 	 		  panel.sampleIntervals[0] + ".." + panel.sampleIntervals[panel.sampleIntervals.length - 1];
			JOptionPane.showMessageDialog(panel.context, message, title, JOptionPane.ERROR_MESSAGE);
		}
		// Falls back to the stored value, which must parse as an integer; it is what gets stored
		// again below.
		if (invalidValue) {
			// Restore latest valid value.
			numPoints = Integer.valueOf(panel.device.getDemoProperty("demo.acc.chart.points"));
			/* Select the stored value by index, or show it as
			 * free text when it is not one of the presets.
			 */
			boolean setFound = false;
			for (int i=0; i<panel.sampleIntervals.length; i++) {
				if (panel.sampleIntervals[i] == numPoints) {
					setFound = true;
					panel.accPointsCombo.setSelectedIndex(i);
				}
			}				
			if (!setFound) {
				panel.accPointsCombo.setSelectedIndex(-1);
				panel.accPointsCombo.setSelectedItem(String.valueOf(numPoints));
			}
		}
		// Modify the point count at all the chart traces.
		SortedSet<ITrace2D> traces = panel.accChart.getTraces();
	    // Clear the freeze flag while the traces are resized.
	    boolean wasDisabled = panel.zoomDisabled;
		panel.zoomDisabled = false;
		// Every trace on the chart must be a Trace2DLtd, or the cast fails.
		for (ITrace2D trace : traces) {
			Trace2DLtd limeTrace = (Trace2DLtd) trace;
			// Limit the number of points kept in the trace.
			limeTrace.setMaxSize(numPoints);
		}
		// Restore situation before change.
		panel.zoomDisabled = wasDisabled;
		// Store the currently applied point count.
		panel.device.setDemoProperty("demo.acc.chart.points", String.valueOf(numPoints));
	}
}
