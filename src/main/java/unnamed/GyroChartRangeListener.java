package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class GyroChartRangeListener implements ActionListener
{
	final GyroChartPanel	panel;
	
	GyroChartRangeListener(GyroChartPanel	panel) {
		this.panel = panel;	
	}

    /**
     * Set the chart range for sample events.
     * 
     * <p>Dynamically apply a new value to the chart's range value axis.</p>
     * 
     * @param ae The range selection event.
     */
	public final void actionPerformed( ActionEvent ae)
	{	
		// This guard stops re-entry while the manual dialog is pending, because setting the
		// selection from the dialog task fires this listener again.
		if (this.panel.paused) return;

		this.panel.rangeIndex = this.panel.rangeBox.getSelectedIndex();
		if (this.panel.rangeIndex == this.panel.manualRangeIndex)
		{	
			this.panel.paused = true;
			SwingUtilities.invokeLater(new ManualRangeDialogTask(this));
		}	
		else
		{
			// The manual entry is removed and re-added as plain "Manual", which drops any previous
			// bounds text.
			this.panel.rangeBox.removeItemAt(this.panel.manualRangeIndex);
			this.panel.rangeBox.addItem("Manual");
			// It stays last in the list.
			this.panel.rangeBox.validate();
			this.panel.configureChart(this.panel.chart);
            this.panel.device.setDemoProperty("demo.gyro.chart.range", String.valueOf(
            	this.panel.rangeBox.getSelectedIndex()));
	    }
	}
}
