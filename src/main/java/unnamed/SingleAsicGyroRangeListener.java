/*
 * Restarts the device with a new gyro range on each combo box change. It writes the selected index
 * under the same key GyroRangeChangeListener uses, then reapplies the mode chosen in the panel's
 * mode box.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

final class SingleAsicGyroRangeListener implements ActionListener{
	
	private JComboBox gyroRangeBox;
	private DemoSetupPanel panel; 
	
	SingleAsicGyroRangeListener(DemoSetupPanel c, JComboBox a) {
		gyroRangeBox = a;
		panel = c; // Outer class
	}
	
	public final void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("comboBoxChanged")) {
			panel.device.stopMeasurement();
	    	panel.device.setDemoProperty("demo.gyro.range", String.valueOf(gyroRangeBox.getSelectedIndex()));
	    	panel.device.initialize();
	    	panel.device.applyOperationMode((String) panel.modeBox.getSelectedItem());
		}
    }
}
