/*
 * Each action event queues a DeferredRefreshTask on the Swing event queue, which then refreshes
 * the board list of the stored window.
 */
package unnamed;

import fi.murata.ds.demos.MFIDemo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

public final class DeferredRefreshListener implements ActionListener {

	final MFIDemo demo;

	public DeferredRefreshListener(MFIDemo demo) {

		this.demo = demo;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		SwingUtilities.invokeLater(new DeferredRefreshTask(this));
	}

}
