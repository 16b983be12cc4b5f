package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This class writes the selected register in Register editor
 * @see RegisterSetupPanel
 */
final class ClearActionListener implements ActionListener 
{
	private RegisterSetupPanel panel;

	ClearActionListener(RegisterSetupPanel panel) {
		this.panel = panel;
	}

	/**
	 * Delegates to the panel's static writeSelectedRegister method with the panel given at construction.
	 */
	public final void actionPerformed(ActionEvent event) {
		RegisterSetupPanel.writeSelectedRegister(this.panel);
	}
}
