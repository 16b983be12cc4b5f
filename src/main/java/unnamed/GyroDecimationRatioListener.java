/*
 * Restarts the device with a new gyro decimation ratio whenever this combo box selection changes.
 * It stores the selected index as text under the demo property, re-initializes the device and
 * reapplies the mode chosen in the panel's mode box.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

final class GyroDecimationRatioListener implements ActionListener{
	
	private JComboBox gyroDecimationBox;
	private DemoSetupPanel panel; 
	
	GyroDecimationRatioListener(DemoSetupPanel c, JComboBox a) {
		gyroDecimationBox = a;
		panel = c; // Outer class
	}
	
	public final void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("comboBoxChanged")) {
			panel.device.stopMeasurement();
	    	panel.device.setDemoProperty("demo.gyro.decimation_ratio", String.valueOf(gyroDecimationBox.getSelectedIndex()));
	    	panel.device.initialize();
	    	panel.device.applyOperationMode((String) panel.modeBox.getSelectedItem());
		}
    }
}
