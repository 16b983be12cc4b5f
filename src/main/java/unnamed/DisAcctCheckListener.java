/*
 * Copies a checkbox state into "demo.dis.acct". It stops measurement, writes "true" or "false",
 * then reinitializes the device and reapplies the mode box selection.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class DisAcctCheckListener implements ItemListener {
	
	private DemoSetupPanel owner;
	
	DisAcctCheckListener(DemoSetupPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void itemStateChanged(ItemEvent e) {
		//Clear errors
		this.owner.device.stopMeasurement();
		
		// A deselect writes "false"; only SELECTED writes "true".
		if (e.getStateChange() == ItemEvent.SELECTED) {
			this.owner.device.setDemoProperty("demo.dis.acct", "true");
		} else {
			this.owner.device.setDemoProperty("demo.dis.acct", "false");
		}
		this.owner.device.initialize();
		this.owner.device.applyOperationMode((String) this.owner.modeBox.getSelectedItem());
	}
}
