/*
 * Copies a checkbox state into "demo.dis.acc". It stops measurement, writes "true" or "false",
 * then reinitializes the device and reapplies the selected mode.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class DisAccCheckListener implements ItemListener {
	
	private DemoSetupPanel owner;
	
	DisAccCheckListener(DemoSetupPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void itemStateChanged(ItemEvent e) {
		//Clear errors
		this.owner.device.stopMeasurement();
		
		// A deselect writes "false"; only SELECTED writes "true".
		if (e.getStateChange() == ItemEvent.SELECTED) {
			this.owner.device.setDemoProperty("demo.dis.acc", "true");
		} else {
			this.owner.device.setDemoProperty("demo.dis.acc", "false");
		}
		this.owner.device.initialize();
		this.owner.device.applyOperationMode((String) this.owner.modeBox.getSelectedItem());
	}
}
