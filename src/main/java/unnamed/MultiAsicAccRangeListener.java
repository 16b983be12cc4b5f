/*
 * Applies one accelerometer range chosen by combo index on "comboBoxChanged". It stops
 * measurement, stores the index under "demo.acc.range" plus the constructor's suffix,
 * reinitializes the device and reapplies the selected mode. It does not check whether the board is
 * open.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

final class MultiAsicAccRangeListener implements ActionListener {
	
	/**
	 * Appended as given, so the suffix "_2" with index 1 stores "1" under "demo.acc.range_2".
	 */
	private String suffix;
	private JComboBox rangeBox;
	private DemoSetupPanel owner;
	
	MultiAsicAccRangeListener(DemoSetupPanel owner, String suffix, JComboBox rangebox) {
		this.owner = owner;
		this.suffix = suffix;
		this.rangeBox = rangebox;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {

		if (e.getActionCommand().equals("comboBoxChanged")) {
		
		//Clear errors
		this.owner.device.stopMeasurement();
		
		//Set accelerometer range register
		this.owner.device.setDemoProperty("demo.acc.range"+ suffix, String.valueOf(this.rangeBox.getSelectedIndex()));
		
		this.owner.device.initialize(); 
		
		//Change calibration file
		this.owner.device.applyOperationMode((String) this.owner.modeBox.getSelectedItem());
		}
	}

}
