/*
 * Copies a checkbox state into the boolean property "demo.dis.cst_acc". It stops measurement,
 * writes "true" or "false", then reinitializes the device and reapplies the selected mode.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class CstAccCheckListener implements ItemListener {
	
	private DemoSetupPanel owner;
	
	CstAccCheckListener(DemoSetupPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void itemStateChanged(ItemEvent e) {
		//Clear errors
		this.owner.device.stopMeasurement();
		
		// Any change other than SELECTED, meaning a deselect, writes "false".
		if (e.getStateChange() == ItemEvent.SELECTED) {
			this.owner.device.setDemoProperty("demo.dis.cst_acc", "true");
		} else {
			this.owner.device.setDemoProperty("demo.dis.cst_acc", "false");
		}
		this.owner.device.initialize();
		this.owner.device.applyOperationMode((String) this.owner.modeBox.getSelectedItem());
	}
}
