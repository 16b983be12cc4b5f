/*
 * Fires a manual trigger and stores the device's answer in the dialog's result, closing the dialog
 * only when that answer is non-null.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ManualTriggerListener implements ActionListener {
	
	private EndStreamingDialog dialog;
	
	ManualTriggerListener(EndStreamingDialog x, DemoSetupPanel c) {
		dialog = x; // Outer class
	}
	
	public final void actionPerformed(ActionEvent e) {
		dialog.result = dialog.panel.device.triggerManual();
		if (dialog.result != null) {
			dialog.dispose();
		}
	}
	
}
