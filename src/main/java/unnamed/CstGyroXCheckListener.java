/*
 * Copies a checkbox state into "demo.dis.cst_gyro_x". It stops measurement first, stores "true" or
 * "false", and then reinitializes the device and reapplies the mode box selection.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class CstGyroXCheckListener implements ItemListener {
	
	private DemoSetupPanel owner;
	
	CstGyroXCheckListener(DemoSetupPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void itemStateChanged(ItemEvent e) {
		//Clear errors
		this.owner.device.stopMeasurement();
		
		if (e.getStateChange() == ItemEvent.SELECTED) {
			this.owner.device.setDemoProperty("demo.dis.cst_gyro_x", "true");
		} else {
			this.owner.device.setDemoProperty("demo.dis.cst_gyro_x", "false");
		}
		// Runs for both check and uncheck, so every toggle reinitializes the device.
		this.owner.device.initialize();
		this.owner.device.applyOperationMode((String) this.owner.modeBox.getSelectedItem());
	}
}
