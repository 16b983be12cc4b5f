/*
 * Applies a new gyroscope bandwidth when its combo box fires. With the board open, it stops
 * measurement, stores the selected index under "demo.gyro.asic.bw" and reapplies the mode in the
 * panel's mode box. A closed board only queues GyroBandwidthErrorTask.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

final class GyroBandwidthListener implements ActionListener {
	
	/**
	 * Package-visible so GyroBandwidthErrorTask can read the panel's bundle and context.
	 */
	final DemoSetupPanel owner;
	private JComboBox bandwidthBox;
	
	GyroBandwidthListener(DemoSetupPanel owner, JComboBox bandwidthbox) {
		this.owner = owner;
		this.bandwidthBox = bandwidthbox;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		
		// A closed board stops and writes nothing, so the stored bandwidth stays unchanged.
		if (!this.owner.device.getBoard().isOpen()) {
			final Runnable errorHandler = new GyroBandwidthErrorTask(this);
					
			SwingUtilities.invokeLater(errorHandler);
		} else {
			
			ViewController.logger.log(Level.INFO, "Restarting data collection after gyroscope bandwidth " +
								"change");
			
			//Clear errors
			this.owner.device.stopMeasurement();
		
			//Set gyroscope bandwidth register
			this.owner.device.setDemoProperty("demo.gyro.asic.bw", String.valueOf(this.bandwidthBox.getSelectedIndex()));
						
			//Change calibration file
			this.owner.device.applyOperationMode((String) this.owner.modeBox.getSelectedItem());
		}
	}

}
