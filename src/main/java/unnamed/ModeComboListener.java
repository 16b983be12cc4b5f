/*
 * Starts streaming based on the panel's fileBox index on "comboBoxChanged" events. Index 0 does
 * nothing, index 1 calls startStreaming(true), and any other index calls startStreaming(false).
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ModeComboListener implements ActionListener {
	
	private DemoSetupPanel owner;
	
	ModeComboListener(DemoSetupPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {

		int selectedIndex;
		if (e.getActionCommand().equals("comboBoxChanged")) {
					selectedIndex = this.owner.fileBox.getSelectedIndex();
					// An index of -1, meaning no selection, falls to the last branch and calls
					// startStreaming(false).
					if (selectedIndex == 0) { //Index 0: nothing to do
					} else if (selectedIndex == 1) {
						this.owner.startStreaming(true);
					} else {
						this.owner.startStreaming(false); 
					}
		}
	}

}
