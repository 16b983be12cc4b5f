/*
 * Handles a disconnect request for the demo window. On success it re-enables the connection
 * controls, disables the disconnect button and queues a DemoStarter on the event thread; on
 * failure it shows a localized error dialog.
 */
package unnamed;

import fi.murata.ds.demos.MFIDemo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public final class DisconnectListener implements ActionListener{
	
	final MFIDemo demo;
	
	public DisconnectListener(MFIDemo d) {
		demo = d; // Outer class
	}
	
	public final void actionPerformed(ActionEvent e) {
		if (MFIDemo.getDemoSystemOf(demo).disconnect()) {
			MFIDemo.getConnectButtonOf(demo).setEnabled(true);
			MFIDemo.getConnectionSelectorOf(demo).setEnabled(true);
			MFIDemo.getBoardTypeOf(demo).setEnabled(true);
			MFIDemo.getBoardListOf(demo).setEnabled(true);
			MFIDemo.getDisconnectButtonOf(demo).setEnabled(false);
			MFIDemo.getRescanButtonOf(demo).setEnabled(true);
			SwingUtilities.invokeLater(new DemoStarter(this));
		} else {
			JOptionPane.showMessageDialog(
					demo.getContentPane(),
					MFIDemo.getBundleOf(demo).getString("DemoSetupDialog_failed_to_disconnect_error"),
					MFIDemo.getBundleOf(demo).getString("Error_text"),
					JOptionPane.ERROR_MESSAGE);
		}
		// Runs after either outcome, so the start-demo state is checked again.
		MFIDemo.canStartDemo(demo);
	}
}
