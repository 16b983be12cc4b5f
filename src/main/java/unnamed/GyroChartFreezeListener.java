/*
 * Toggles a chart between a frozen inspection mode and live updating when its button is clicked,
 * based on the button's current localized text. Each branch swaps the button text and tooltip to
 * the other state, flips the panel's zoomDisabled flag, and turns tooltip snapping and point
 * highlighting on or off.
 */
package unnamed;

import info.monitorenter.gui.chart.Chart2D.ToolTipType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

final class GyroChartFreezeListener implements ActionListener
{

	private GyroChartPanel panel;  

  	GyroChartFreezeListener(GyroChartPanel panel1) {
		this.panel = panel1;			
	}
    
    /** 
     * Freeze the chart or resume updating it.
     * 
     * <p>Toggle the frozen state of the chart and switch the button text.</p>
     * 
     * @param ae The ActionEvent containing the command string.
     */
	public final void actionPerformed(ActionEvent ae) 
	{
		String command = ae.getActionCommand();
		JButton labelButton = (JButton)ae.getSource();
		// The command matches the button text, so each click sets up the other branch for the next
		// click; a command matching neither string does nothing.
		if (command.equals(panel.bundle.getString("Freeze_chart_button_text"))) 
		{	
			labelButton.setText(panel.bundle.getString("Update_chart_button_text"));
			labelButton.setToolTipText(panel.bundle.getString("Update_chart_button_tooltip_text"));
			// Stop events.				
			panel.zoomDisabled = !panel.zoomDisabled;				
			panel.chart.setToolTipType(ToolTipType.VALUE_SNAP_TO_TRACEPOINTS);
			panel.chart.enablePointHighlighting(true);
		}
		else if (command.equals(panel.bundle.getString("Update_chart_button_text"))) 
		{	
			labelButton.setText(panel.bundle.getString("Freeze_chart_button_text"));
			labelButton.setToolTipText(panel.bundle.getString("Freeze_chart_button_tooltip_text"));
			panel.zoomDisabled = !panel.zoomDisabled;	
			panel.chart.enablePointHighlighting(false);
			panel.chart.setToolTipType(ToolTipType.NONE);
			panel.chart.setToolTipText(panel.bundle.getString("Chart_tool_tip_text"));
			// Leaving the frozen state zooms back out to all the data before the panel's chart
			// configuration is applied again.
			panel.chart.zoomAll();
			panel.configureChart(panel.chart);	
		}
	}
  
}
