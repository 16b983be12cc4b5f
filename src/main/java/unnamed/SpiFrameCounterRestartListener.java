/*
 * Logs and restarts data collection when the SPI frame counter mode combo box changes. It stores
 * the selected index and reapplies the mode chosen in the panel's mode box;
 * SpiFrameCounterModeListener writes the same key the same way.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JComboBox;

final class SpiFrameCounterRestartListener implements ActionListener{
	
	private JComboBox frameCounterModeBox;
	private DemoSetupPanel panel;
	
	SpiFrameCounterRestartListener(DemoSetupPanel c, JComboBox a) {
		panel = c; // Outer class
		frameCounterModeBox = a;
	}
	
	public final void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("comboBoxChanged")) {
			ViewController.logger.log(Level.INFO, "Restarting data collection after SPI frame counter mode setting change");
			panel.device.stopMeasurement();
			// With no selection, -1 is stored.
			panel.device.setDemoProperty("demo.spi.frame.counter.mode", String.valueOf(frameCounterModeBox.getSelectedIndex()));
			panel.device.initialize();
			panel.device.applyOperationMode((String) panel.modeBox.getSelectedItem());
		}
    }
}
