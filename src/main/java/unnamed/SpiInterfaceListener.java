/*
 * Logs and restarts data collection when the SPI interface combo box changes. It stores the
 * selected index and reapplies the mode chosen in the panel's mode box;
 * SpiInterfaceRestartListener writes the same key the same way.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JComboBox;

final class SpiInterfaceListener implements ActionListener{
	
	private JComboBox interfaceBox;
	private DemoSetupPanel panel;
	
	SpiInterfaceListener(DemoSetupPanel c, JComboBox a) {
		panel = c; // Outer class
		interfaceBox = a;
	}
	
	public final void actionPerformed(ActionEvent e) {
		// Only selection changes pass this test; edit events are ignored.
		if (e.getActionCommand().equals("comboBoxChanged")) {
			ViewController.logger.log(Level.INFO, "Restarting data collection after SPI interface setting change");
			panel.device.stopMeasurement();
			panel.device.setDemoProperty("demo.spi.interface", String.valueOf(interfaceBox.getSelectedIndex()));
			panel.device.initialize();
			panel.device.applyOperationMode((String) panel.modeBox.getSelectedItem());
		}
    }
}
