/*
 * Applies a new filter selection with the board open. It stops measurement, stores the selected
 * index under "demo.filter", has the device write its combo summary register and reapplies the
 * selected mode. A false result from the register write logs a severe message and shows a
 * localized error, but the mode is still reapplied afterwards. A closed board only queues
 * FilterChangeErrorTask.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

final class FilterChangeListener implements ActionListener {
	
	/**
	 * Package-visible so FilterChangeErrorTask can read the panel's bundle and context.
	 */
	final DemoSetupPanel owner;
	private JComboBox filterBox;
	
	FilterChangeListener(DemoSetupPanel owner, JComboBox filterbox) {
		this.owner = owner;
		this.filterBox = filterbox;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		
		if (!this.owner.device.getBoard().isOpen()) {
			final Runnable errorHandler = new FilterChangeErrorTask(this);
			
			SwingUtilities.invokeLater(errorHandler);
		} else {
		
			// Holds the register write's result; it starts false and is always replaced by one of
			// the three branches.
			boolean flushDataReturnVal = false;
		
			ViewController.logger.log(Level.INFO, "Restarting data collection after " +
							"filter setting change");
						
			//Clear errors
			this.owner.device.stopMeasurement();
		
			//Set filter register
			this.owner.device.setDemoProperty("demo.filter", String.valueOf(this.filterBox.getSelectedIndex()));
						
			// The register write depends on the concrete device class; a device that is neither
			// DemoSystem nor DemoSensorController is cast to DemoAsicSystem.
			if (this.owner.device instanceof DemoSystem) {
				flushDataReturnVal = ((DemoSystem) this.owner.device).setComboSummaryRegister();
			} else if (this.owner.device instanceof DemoSensorController) {
				flushDataReturnVal = ((DemoSensorController) this.owner.device).setComboSummaryRegister();
			} else {
				flushDataReturnVal = ((DemoAsicSystem) this.owner.device).setComboSummaryRegister();
			}
		
			// The filter index has already been stored at this point, so a failed write leaves the
			// property changed.
			if (!flushDataReturnVal) {
				ViewController.logger.log(Level.SEVERE, "Failed to set filter setting!");
				String errorTitle = this.owner.bundle
						.getString("Error_text");
				String errorMessage = this.owner.bundle
						.getString("Error_failed_to_change_filter");
				JOptionPane.showMessageDialog(this.owner.context, errorMessage, errorTitle, JOptionPane.ERROR_MESSAGE);
			}
		
			//Change calibration file
			this.owner.device.applyOperationMode((String) this.owner.modeBox.getSelectedItem());
		}
	}

}
