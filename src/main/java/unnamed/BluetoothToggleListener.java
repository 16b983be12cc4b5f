/*
 * Each state change of the checkbox is stored as "true" or "false" under the demo.use.bt setting
 * of the window's demo system.
 */
package unnamed;

import fi.murata.ds.demos.MFIDemo;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

/**
 * Listener for the Bluetooth checkbox
 */
public final class BluetoothToggleListener implements ItemListener {

	private MFIDemo demo;

	/**
	 * @param demo the main application window
	 */
	public BluetoothToggleListener(MFIDemo demo) {
		this.demo = demo;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void itemStateChanged(ItemEvent e) {
		// The cast requires that this listener is registered only on a JCheckBox; any other source
		// throws ClassCastException.
		JCheckBox box = (JCheckBox) e.getSource();
		boolean selected = box.isSelected();
		if (selected) {
			MFIDemo.getDemoSystemOf(demo).setSetting("demo.use.bt", "true");
		} else {
			MFIDemo.getDemoSystemOf(demo).setSetting("demo.use.bt", "false");
		}
	}

}
