package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

final class GyroRangeChangeListener implements ActionListener{
	
	private JComboBox gyroRangeBox;
	private DemoSetupPanel panel; 
	
	GyroRangeChangeListener(DemoSetupPanel c, JComboBox a) {
		gyroRangeBox = a;
		panel = c; // Outer class
	}
	
	public final void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("comboBoxChanged")) {
			panel.device.stopMeasurement();
	    	// This writes the same "demo.gyro.range" key as SingleAsicGyroRangeListener. The value is the
	    	// selected index, or -1 with no selection.
	    	panel.device.setDemoProperty("demo.gyro.range", String.valueOf(gyroRangeBox.getSelectedIndex()));
	    	panel.device.initialize();
	    	panel.device.applyOperationMode((String) panel.modeBox.getSelectedItem());
		}
    }
}
