/*
 * Applies a new accelerometer bandwidth when its combo box fires. With the board open, it stops
 * measurement, stores the selected index under "demo.acc.asic.bw" and reapplies the mode in the
 * panel's mode box. A closed board only queues AccBandwidthErrorTask.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

final class AccBandwidthListener implements ActionListener {
	
	/**
	 * Package-visible so AccBandwidthErrorTask can read the panel's bundle and context.
	 */
	final DemoSetupPanel owner;
	private JComboBox bandwidthBox;
	
	AccBandwidthListener(DemoSetupPanel owner, JComboBox bandwidthbox) {
		this.owner = owner;
		this.bandwidthBox = bandwidthbox;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		
		if (!this.owner.device.getBoard().isOpen()) {
			final Runnable errorHandler = new AccBandwidthErrorTask(this);
					
			SwingUtilities.invokeLater(errorHandler);
		} else {
		
			ViewController.logger.log(Level.INFO, "Restarting data collection after " +
								"accelerometer bandwidth change");
						
			//Clear errors
			this.owner.device.stopMeasurement();

			//Set accelerometer bandwidth register
			this.owner.device.setDemoProperty("demo.acc.asic.bw", String.valueOf(this.bandwidthBox.getSelectedIndex()));
						
			//Change calibration file
			this.owner.device.applyOperationMode((String) this.owner.modeBox.getSelectedItem());

		}
	}

}
