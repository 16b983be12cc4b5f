/*
 * Applies one FilterOption from a combo box when the board is open. It stops measurement, stores
 * the option value at the selected index under the option's key, reinitializes the device and
 * reapplies the selected mode. A closed board only queues FilterSettingErrorTask.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

final class FilterSettingListener implements ActionListener {
	
	/**
	 * Package-visible so FilterSettingErrorTask can read the panel's bundle and context.
	 */
	final DemoSetupPanel owner;
	/**
	 * Its values must follow the combo box's item order, because combo index 2 stores
	 * String.valueOf(values[2]) under key.
	 */
	private FilterOption setting;
	private JComboBox filterBox;
	
	FilterSettingListener(DemoSetupPanel owner, FilterOption setting, JComboBox filterBox) {
		this.owner = owner;
		this.setting = setting;
		this.filterBox = filterBox;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		
		if (!this.owner.device.getBoard().isOpen()) {
			final Runnable errorHandler = new FilterSettingErrorTask(this);
					
			SwingUtilities.invokeLater(errorHandler);
		} else {
			
			ViewController.logger.log(Level.INFO, "Restarting data collection after a filter setting change");
			
			//Clear errors
			this.owner.device.stopMeasurement();
		
			//Pass the setting's key and the value of the selected option
			this.owner.device.setDemoProperty(setting.key, 
					String.valueOf(setting.values[this.filterBox.getSelectedIndex()]) ); 
			// Unlike the range and bandwidth listeners, this one reinitializes the device before
			// reapplying the mode.
			this.owner.device.initialize();
			
			//Change calibration file
			this.owner.device.applyOperationMode((String) this.owner.modeBox.getSelectedItem());
		}
	}

}
