/*
 * Copies a checkbox state into "demo.set.eoi" plus the constructor's suffix. It stops measurement
 * first, then reinitializes the device and reapplies the selected mode, so one class can drive
 * several keys.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class EoiItemListener implements ItemListener {
	
	/**
	 * Appended as given, so the suffix "_2" gives the key "demo.set.eoi_2".
	 */
	private String suffix;
	private DemoSetupPanel owner;
	
	EoiItemListener(DemoSetupPanel owner, String suffix) {
		this.owner = owner;
		this.suffix = suffix;
	}
	
	@Override
	public final void itemStateChanged(ItemEvent e) {
		//Clear errors
		this.owner.device.stopMeasurement();
		
		if (e.getStateChange() == ItemEvent.SELECTED) {
			this.owner.device.setDemoProperty("demo.set.eoi" + suffix, "true");
		} else {
			this.owner.device.setDemoProperty("demo.set.eoi" + suffix, "false");
		}
		this.owner.device.initialize();
		this.owner.device.applyOperationMode((String) this.owner.modeBox.getSelectedItem());
	}
}
