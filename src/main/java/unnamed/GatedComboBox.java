/*
 * A combo box using a HighlightListRenderer that accepts only index 0 while the device streams to
 * file, and any index otherwise.
 */
package unnamed;

import javax.swing.JComboBox;
import javax.swing.ListCellRenderer;

final class GatedComboBox extends JComboBox{

	private HighlightListRenderer renderer;
	private DemoSetupPanel panel;
	
	public GatedComboBox(DemoSetupPanel c, String[] items) {
		super(items);
		panel = c; // Outer class
		renderer = new HighlightListRenderer(items);
		setRenderer(renderer);
	}
	
	public final void setSelectedIndex(int anIndex) {
		// Example: while streaming, setSelectedIndex(2) matches neither branch and changes
		// nothing.
		if (panel.device.isFileStreaming() && anIndex == 0) {
			super.setSelectedIndex(anIndex);
		} else if (!panel.device.isFileStreaming()) {
			super.setSelectedIndex(anIndex);
		}
	}
	
	public final ListCellRenderer getRenderer() {
		return renderer;
	}
	
}
