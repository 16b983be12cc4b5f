package unnamed;

import javax.swing.JOptionPane;

/**
 * Queued by AccAsicRangeListener through invokeLater. Shows the localized "not connected" error over
 * the panel's parent.
 */
final class AccRangeErrorTask implements Runnable {
	private AccAsicRangeListener owner;
	
	AccRangeErrorTask(AccAsicRangeListener owner) {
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
