/*
 * Restarts the device with a new accelerometer range whenever this combo box changes. It stores
 * the selected index as text under the demo property, then re-initializes the device and reapplies
 * the mode shown in the panel's mode box.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

final class AccRangeSelectionListener implements ActionListener{
	
	private JComboBox rangeBox;
	private DemoSetupPanel panel; 
	
	AccRangeSelectionListener(DemoSetupPanel x, JComboBox y) {
		rangeBox = y;
		panel = x; // Outer class
	}
	
	/**
	 * This writes the same "demo.acc.range" key as SingleAsicAccRangeListener.
	 */
	public final void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("comboBoxChanged")) {
			String index = String.valueOf(rangeBox.getSelectedIndex());
	    	panel.device.stopMeasurement();
	    	// The index read here, after stopMeasurement, is the one stored; with no selection it
	    	// is -1.
	    	index = String.valueOf(rangeBox.getSelectedIndex());
	    	panel.device.setDemoProperty("demo.acc.range",
	    			String.valueOf(index));
	    	panel.device.initialize();
	    	String selectedItem = (String) panel.modeBox.getSelectedItem();
			panel.device.applyOperationMode(selectedItem);
		}
    }
}
