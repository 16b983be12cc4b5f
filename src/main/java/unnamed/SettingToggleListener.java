package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Copies a checkbox state into the boolean demo property named at construction. It stops
 * measurement first, writes "true" or "false", then reinitializes the device and reapplies the
 * mode box selection.
 */
final class SettingToggleListener implements ItemListener {
	
	/**
	 * The complete property key, used unchanged, unlike the suffix listeners that add a fixed
	 * prefix.
	 */
	private String key;
	private DemoSetupPanel owner;
	
	SettingToggleListener(DemoSetupPanel owner, String key) {
		this.owner = owner;
		this.key = key;
	}
	
	@Override
	public final void itemStateChanged(ItemEvent e) {
		//Clear errors
		this.owner.device.stopMeasurement();
		
		if (e.getStateChange() == ItemEvent.SELECTED) {
			this.owner.device.setDemoProperty(this.key, "true");
		} else {
			this.owner.device.setDemoProperty(this.key, "false");
		}
		this.owner.device.initialize();
		this.owner.device.applyOperationMode((String) this.owner.modeBox.getSelectedItem());
	}
}
