/*
 * Hides the streaming-progress dialog and cancels the save worker with interruption when the
 * option pane's value changes while the dialog is visible.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

final class OptionPaneValueListener implements PropertyChangeListener {
	
	private JDialog dialog;
	private JOptionPane optionPane;
	private StreamFileSaveWorker worker;
	
	OptionPaneValueListener(StreamFileSaveWorker x, JDialog d, JOptionPane opt) {
		worker = x; // Outer class
		dialog = d;
		optionPane = opt;
	}
	
	public final void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();
		if (dialog.isVisible() 
                && e.getSource() == optionPane
                // Always cancels worker when any button pressed. Could
                // operate differently depending on getValue()
                && prop.equals(JOptionPane.VALUE_PROPERTY)) {
			// Hiding the dialog first makes the visibility test fail for any later value events.
			// cancel(true) interrupts the worker's sleep, so its polling loop exits.
			dialog.setVisible(false);
			worker.cancel(true);
		}
	}
}
