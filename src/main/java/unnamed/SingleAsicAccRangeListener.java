/*
 * Restarts the device with a new accelerometer range on each combo box change. It writes the
 * selected index under the same key AccRangeSelectionListener uses, then reapplies the mode chosen
 * in the panel's mode box.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

final class SingleAsicAccRangeListener implements ActionListener{
	
	private JComboBox rangeBox;
	private DemoSetupPanel panel; 
	
	SingleAsicAccRangeListener(DemoSetupPanel c, JComboBox a) {
		rangeBox = a;
		panel = c; // Outer class
	}
	
	public final void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("comboBoxChanged")) {
			panel.device.stopMeasurement();
	    	panel.device.setDemoProperty("demo.acc.range", String.valueOf(rangeBox.getSelectedIndex()));
	    	panel.device.initialize();
	    	panel.device.applyOperationMode((String) panel.modeBox.getSelectedItem());
		}
    }
}
