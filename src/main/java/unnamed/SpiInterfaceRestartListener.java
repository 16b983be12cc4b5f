/*
 * Logs and restarts data collection when the SPI interface combo box changes. It stores the
 * selected index and reapplies the mode chosen in the panel's mode box; SpiInterfaceListener
 * writes the same key the same way.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JComboBox;

final class SpiInterfaceRestartListener implements ActionListener{
	
	private JComboBox interfaceBox;
	private DemoSetupPanel panel;
	
	SpiInterfaceRestartListener(DemoSetupPanel c, JComboBox a) {
		panel = c; // Outer class
		interfaceBox = a;
	}
	
	public final void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("comboBoxChanged")) {
			ViewController.logger.log(Level.INFO, "Restarting data collection after SPI interface setting change");
			panel.device.stopMeasurement();
			// With no selection, -1 is stored.
			panel.device.setDemoProperty("demo.spi.interface", String.valueOf(interfaceBox.getSelectedIndex()));
			panel.device.initialize();
			panel.device.applyOperationMode((String) panel.modeBox.getSelectedItem());
		}
    }
}
