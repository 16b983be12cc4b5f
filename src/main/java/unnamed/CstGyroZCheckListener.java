/*
 * Copies a checkbox state into "demo.dis.cst_gyro_z". It stops measurement first, stores "true" or
 * "false", and then reinitializes the device and reapplies the mode box selection.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class CstGyroZCheckListener implements ItemListener {
	
	private DemoSetupPanel owner;
	
	CstGyroZCheckListener(DemoSetupPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void itemStateChanged(ItemEvent e) {
		//Clear errors
		this.owner.device.stopMeasurement();
		
		if (e.getStateChange() == ItemEvent.SELECTED) {
			this.owner.device.setDemoProperty("demo.dis.cst_gyro_z", "true");
		} else {
			this.owner.device.setDemoProperty("demo.dis.cst_gyro_z", "false");
		}
		// Runs for both check and uncheck, so every toggle reinitializes the device.
		this.owner.device.initialize();
		this.owner.device.applyOperationMode((String) this.owner.modeBox.getSelectedItem());
	}
}
