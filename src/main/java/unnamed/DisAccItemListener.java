/*
 * Copies a checkbox state into a key built from "demo.dis.acc" plus the constructor's suffix. It
 * stops measurement first, then reinitializes the device and reapplies the selected mode, so one
 * class can serve several keys.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class DisAccItemListener implements ItemListener {
	
	/**
	 * Appended as given, so the suffix "_2" gives the key "demo.dis.acc_2".
	 */
	private String suffix;
	private DemoSetupPanel owner;
	
	DisAccItemListener(DemoSetupPanel owner, String suffix) {
		this.owner = owner;
		this.suffix = suffix;
	}
	
	@Override
	public final void itemStateChanged(ItemEvent e) {
		//Clear errors
		this.owner.device.stopMeasurement();

		if (e.getStateChange() == ItemEvent.SELECTED) {
			this.owner.device.setDemoProperty("demo.dis.acc" + suffix, "true");
		} else {
			this.owner.device.setDemoProperty("demo.dis.acc" + suffix, "false");
		}
		this.owner.device.initialize();
		this.owner.device.applyOperationMode((String) this.owner.modeBox.getSelectedItem());
	}
}
