/*
 * Closes the end-streaming dialog when its end button is pressed, leaving the dialog's result
 * field untouched.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EndButtonListener implements ActionListener {
	
	private EndStreamingDialog dialog;
	
	EndButtonListener(EndStreamingDialog x, DemoSetupPanel c) {
		dialog = x; // Outer class
	}
	
	public final void actionPerformed(ActionEvent e) {
		dialog.dispose();
	}
	
}
