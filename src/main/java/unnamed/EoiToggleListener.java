package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class EoiToggleListener implements ItemListener{
	
	private DemoSettingsPanel2 panel;
	
	EoiToggleListener(DemoSettingsPanel2 c) {
		panel = c; // Outer class
	}
	
	public final void itemStateChanged(ItemEvent e) { 
		// Both selecting and deselecting write the flag and reapply the current mode, so either
		// direction applies the new setting.
		panel.callbacks.beginUpdate();
    	if (e.getStateChange() == ItemEvent.SELECTED) {
    		panel.callbacks.storeFlag("demo.set.eoi", "true");
    	} else {
    		panel.callbacks.storeFlag("demo.set.eoi", "false");
    	}
    	panel.callbacks.endUpdate();
    	panel.callbacks.applySelection((String) panel.modeBox.getSelectedItem());
    }
}
