/*
 * Validates a points-per-trace value chosen or typed in the chart panel's editable combo and
 * applies it to every trace in the chart. A non-numeric or out-of-range entry shows an error
 * dialog and falls back to the saved demo property, reselecting it in the combo. The resulting
 * count becomes each trace's maximum size and is saved back as the demo property.
 */
package unnamed;

import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.traces.Trace2DLtd;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.SortedSet;

import javax.swing.JOptionPane;

final class PointsCountListener implements ActionListener {
	private GyroInclinometerChartPanel owner;
	
	PointsCountListener(final GyroInclinometerChartPanel sensorChartPanel) {
		this.owner = sensorChartPanel;
	}
	
	@Override
	public final void actionPerformed(final ActionEvent e) {
		int selected = 0;
		boolean failed = false;
		
		try {
			// A null selection also ends in NumberFormatException; the bounds are the first and
			// last sampleIntervals entries, so that array must be in ascending order.
			selected = Integer.parseInt((String) this.owner.pointsCombo.getSelectedItem());
			if (selected < this.owner.sampleIntervals[0] ||
					selected > this.owner.sampleIntervals[this.owner.sampleIntervals.length -1]) {
				failed = true;
				String errorTitle = this.owner.bundle.getString("Error_text");
				String errorMsg = this.owner.bundle.getString("Error_points_value_out_of_range") + this.owner.sampleIntervals[0] +".." + this.owner.sampleIntervals[this.owner.sampleIntervals.length -1];
				JOptionPane.showMessageDialog(this.owner.context, errorMsg, errorTitle, JOptionPane.ERROR_MESSAGE);						
			}
		} catch (NumberFormatException e1) {
			failed = true;
			String errorTitle = this.owner.bundle.getString("Error_text");
			String errorMsg = this.owner.bundle.getString("Error_points_value_not_numeric") + this.owner.sampleIntervals[0] +".." + this.owner.sampleIntervals[this.owner.sampleIntervals.length -1];
			JOptionPane.showMessageDialog(this.owner.context, errorMsg, errorTitle, JOptionPane.ERROR_MESSAGE);		
		}
		
		if (failed) {
			// Invalid input, restore the saved setting to both chart and GUI
			boolean foundIt = false;
			// The saved value is used as is, without the range check applied to typed input.
			selected = Integer.valueOf(this.owner.device.getDemoProperty("demo.acc.chart.points"));
			for (int index = 0; index < this.owner.sampleIntervals.length; index++) { 
				int value = this.owner.sampleIntervals[index];
				if (value == selected) {
					foundIt = true;
					this.owner.pointsCombo.setSelectedIndex(index);
				}
			}
			if (foundIt == false) {
				// Value is not one of the presets, show it as typed text
				this.owner.pointsCombo.setSelectedIndex(-1);
				this.owner.pointsCombo.setSelectedItem(String.valueOf(selected));
			}
		}
		
		SortedSet<ITrace2D> traces2 = this.owner.chart.getTraces();
		// zoomDisabled is cleared during the resize so addSample drops readings meanwhile, then
		// restored to its earlier value.
		boolean zoomCopy = this.owner.zoomDisabled;
		this.owner.zoomDisabled = false;
		// Set and save setting.
		for (ITrace2D trace : traces2) { 
			ITrace2D t = trace;  
			((Trace2DLtd)t).setMaxSize(selected);
		}
		this.owner.zoomDisabled = zoomCopy;
		this.owner.device.setDemoProperty("demo.acc.chart.points", String.valueOf(selected));		
	}
}
