/*
 * Restarts the device with a new accelerometer decimation ratio whenever this combo box selection
 * changes. It stores the selected index as text under the demo property, re-initializes the device
 * and reapplies the mode chosen in the panel's mode box.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

final class AccDecimationRatioListener implements ActionListener{
	
	private JComboBox accDecimationBox;
	private DemoSetupPanel panel; 
	
	AccDecimationRatioListener(DemoSetupPanel c, JComboBox a) {
		accDecimationBox = a;
		panel = c; // Outer class
	}
	
	public final void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("comboBoxChanged")) {
			panel.device.stopMeasurement();
	    	panel.device.setDemoProperty("demo.acc.decimation_ratio", String.valueOf(accDecimationBox.getSelectedIndex()));
	    	panel.device.initialize();
	    	panel.device.applyOperationMode((String) panel.modeBox.getSelectedItem());
		}
    }
}
