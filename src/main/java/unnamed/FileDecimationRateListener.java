/*
 * Checks the decimation combo box choice before storing it as "demo.decimation.rate". An integer
 * of 2 or more, or the literal "None", is stored. A smaller integer, or any other non-numeric
 * text, puts the previously stored rate back into the box and shows a localized error dialog. The
 * device is neither stopped nor reinitialized here.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JOptionPane;

final class FileDecimationRateListener implements ActionListener {
	
	private DemoSetupPanel owner;
	
	FileDecimationRateListener(DemoSetupPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		
		// Only "comboBoxChanged" events are handled; other commands such as "comboBoxEdited" are
		// ignored.
		if (e.getActionCommand().equals("comboBoxChanged")) {
		
			ViewController.logger.log(Level.INFO, "Chaning decimation rate for saved data samples");
				
			int rateNumber = 0;
			
			//Store new choice (String)
			String newDecimationrate = (String) this.owner.decimationBox.getSelectedItem();
						
			//Save old rate to revert to on invalid input
			String oldDecimationRate = this.owner.device.getDemoProperty("demo.decimation.rate");
					
			// Example: "1" parses but is rejected as out of range, "4" is stored, and "None" fails
			// to parse and goes to the catch branch.
			try {
				rateNumber = Integer.parseInt(newDecimationrate);
					
				//If user selected value is less than 2, we revert to older decimation rate
				if (rateNumber < 2) {
					// Selecting the old value fires this listener again with "comboBoxChanged", so
					// the restored value passes through the same checks.
					this.owner.decimationBox.setSelectedItem(oldDecimationRate);
					String errorTitle = this.owner.bundle.getString("Error_text");
					String errorMessage = this.owner.bundle.getString("Error_decimation_value_out_of_range");
					JOptionPane.showMessageDialog(this.owner.context, errorMessage, errorTitle, JOptionPane.ERROR_MESSAGE);
				} else {
					this.owner.device.setDemoProperty("demo.decimation.rate", newDecimationrate);
				}
						
			} catch (NumberFormatException excpt) {
				// "None" is the only non-numeric text accepted; it is stored verbatim, while text
				// like "abc" is reverted with the not-numeric error.
				if (!newDecimationrate.equals("None")) {
					this.owner.decimationBox.setSelectedItem(oldDecimationRate);						
					String errorTitle = this.owner.bundle.getString("Error_text");
					String errorMessage = this.owner.bundle.getString("Error_decimation_value_not_numeric");
					JOptionPane.showMessageDialog(this.owner.context, errorMessage, errorTitle, JOptionPane.ERROR_MESSAGE);
				} else {
					this.owner.device.setDemoProperty("demo.decimation.rate", newDecimationrate);
				}
					
			}	
		}
	}
	
}
