package unnamed;

import fi.murata.ds.demos.MFIDemo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener class for the listener to select the last tab (view).
 */
public final class SelectLastTabListener implements ActionListener {

	/**
	 * Last index is tab count minus one; with no view tabs it is -1, which clears the selection.
	 */
	private MFIDemo demo;

	/**
	 * @param demo the main application window
	 */
	public SelectLastTabListener(MFIDemo demo) {
		this.demo = demo;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {

		// switch to the last tab
		MFIDemo.getTabbedPaneOf(demo).setSelectedIndex(MFIDemo.getTabbedPaneOf(demo).getTabCount() - 1);
	}

}
