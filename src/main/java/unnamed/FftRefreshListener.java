/*
 * Refreshes the FFT view while its content panel is showing: it updates the result type first and
 * then processes pending data.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FftRefreshListener implements ActionListener {

	FftRefreshListener(FftPanel parent) {
		this.app = parent;
	}

	private FftPanel app;//parent

	public final void actionPerformed(ActionEvent event) {
		if (app.contentPanel.isShowing()) {
			app.updateResultType();
			app.processPendingData();
		}
	}
}
