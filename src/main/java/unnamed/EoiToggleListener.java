/*
 * Restarts the device whenever the EOI checkbox toggles. It writes "true" when the box is selected
 * and "false" otherwise, then re-initializes the device and reapplies the mode selected in the
 * panel's mode box.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class EoiToggleListener implements ItemListener{
	
	private DemoSetupPanel panel;
	
	EoiToggleListener(DemoSetupPanel c) {
		panel = c; // Outer class
	}
	
	public final void itemStateChanged(ItemEvent e) { 
		panel.device.stopMeasurement();
    	if (e.getStateChange() == ItemEvent.SELECTED) {
    		panel.device.setDemoProperty("demo.set.eoi", "true");
    	} else {
    		panel.device.setDemoProperty("demo.set.eoi", "false");
    	}
    	panel.device.initialize();
    	panel.device.applyOperationMode((String) panel.modeBox.getSelectedItem());
    }
}
