/*
 * Restarts the device whenever the checkbox toggles, storing "true" or "false" under the
 * demo.dis.cst_gyro_y property. It then re-initializes the device and reapplies the mode selected
 * in the owner's mode box.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class GyroYCheckListener implements ItemListener{
	
	private DemoSetupPanel owner;
	
	GyroYCheckListener(DemoSetupPanel cp) {
		owner = cp; // Outer class
	}
	
	public final void itemStateChanged(ItemEvent e) {
		owner.device.stopMeasurement();
    	if (e.getStateChange() == ItemEvent.SELECTED) {
    		owner.device.setDemoProperty("demo.dis.cst_gyro_y", "true");
    	} else {
    		owner.device.setDemoProperty("demo.dis.cst_gyro_y", "false");
    	}
    	owner.device.initialize();
    	owner.device.applyOperationMode((String) owner.modeBox.getSelectedItem());
    }
}
