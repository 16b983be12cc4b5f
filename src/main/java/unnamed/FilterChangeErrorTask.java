/*
 * Runnable that FilterChangeListener queues when the board is closed. It shows the localized "not
 * connected" error dialog over the panel's context, reaching the panel through the listener.
 */
package unnamed;

import javax.swing.JOptionPane;

final class FilterChangeErrorTask implements Runnable {
	private FilterChangeListener owner;
	
	FilterChangeErrorTask(FilterChangeListener owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		String errorTitle = this.owner.owner.bundle
				.getString("Error_text");
		String errorMessage = this.owner.owner.bundle
				.getString("Error_demoboard_not_connected");
		JOptionPane.showMessageDialog(this.owner.owner.context, errorMessage, errorTitle, JOptionPane.ERROR_MESSAGE);
	}
}
