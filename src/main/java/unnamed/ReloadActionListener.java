package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This class triggers a reload of the register editor
 * @see RegisterSetupPanel
 */
final class ReloadActionListener implements ActionListener 
{
	private RegisterSetupPanel panel;

	ReloadActionListener(RegisterSetupPanel panel) {
		this.panel = panel;
	}

	/**
	 * Delegates to the panel's static readSelectedRegister method with the panel given at construction.
	 */
	public final void actionPerformed(ActionEvent event) {
		RegisterSetupPanel.readSelectedRegister(this.panel);
	}
}
