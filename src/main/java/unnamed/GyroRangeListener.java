/*
 * Applies a new gyroscope range when its combo box fires. With the board open, it stops
 * measurement, stores the selected index under "demo.gyro.asic.range" and reapplies the mode in
 * the panel's mode box. A closed board only queues GyroRangeErrorTask.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

final class GyroRangeListener implements ActionListener {
	
	/**
	 * Package-visible so GyroRangeErrorTask can read the panel's bundle and context.
	 */
	final DemoSetupPanel owner;
	private JComboBox rangeBox;
	
	GyroRangeListener(DemoSetupPanel owner, JComboBox rangebox) {
		this.owner = owner;
		this.rangeBox = rangebox;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		
		// A closed board stops and writes nothing, so the stored range stays unchanged.
		if (!this.owner.device.getBoard().isOpen()) {
			final Runnable errorHandler = new GyroRangeErrorTask(this);
					
			SwingUtilities.invokeLater(errorHandler);
		} else {
		
			ViewController.logger.log(Level.INFO, "Restarting data collection after gyroscope " +
								"range change");
		
			//Clear errors
			this.owner.device.stopMeasurement();
		
			//Set gyroscope range register
			this.owner.device.setDemoProperty("demo.gyro.asic.range", String.valueOf(this.rangeBox.getSelectedIndex()));
						
			//Change calibration file
			this.owner.device.applyOperationMode((String) this.owner.modeBox.getSelectedItem());
		}
	}

}
