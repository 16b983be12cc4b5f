package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.logging.Level;

final class StatusRegisterListener implements ItemListener{
	
	private DemoSetupPanel panel;
	
	StatusRegisterListener(DemoSetupPanel c) {
		panel = c; // Outer class
	}
	
	public final void itemStateChanged(ItemEvent e) {
		// No flag is stored here. The checkbox state maps directly to setReadStatusRegisters(true) or
		// setReadStatusRegisters(false).
		if(e.getStateChange() == ItemEvent.SELECTED) {
			ViewController.logger.log(Level.INFO, "Restarting data collection to read status register values");
			panel.device.setReadStatusRegisters(true);
		} else{
			ViewController.logger.log(Level.INFO, "Restarting data collection to discard status register values");
			panel.device.setReadStatusRegisters(false);
		}
	}
}
