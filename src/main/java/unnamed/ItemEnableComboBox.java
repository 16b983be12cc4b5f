/*
 * Refuses selection of items flagged in the disabled array and renders items through a
 * HighlightListRenderer.
 */
package unnamed;

import javax.swing.JComboBox;
import javax.swing.ListCellRenderer;

final class ItemEnableComboBox extends JComboBox {
	
	private HighlightListRenderer renderer;
	public int pendingIndex;
	private boolean[] disabled;
	
	public ItemEnableComboBox(DemoSetupPanel c, String[] items) {
		super(items);
		// Every item starts enabled, since a new boolean array is all false.
		disabled = new boolean[items.length];
		pendingIndex = 0;
		renderer = new HighlightListRenderer(items);
		setRenderer(renderer);
	}
	
	public final HighlightListRenderer getItemRenderer() {
		return renderer;
	}
	
	public final void setSelectedIndex(int anIndex) {
		// anIndex must lie within the item count given to the constructor, because the array is
		// sized once from those items.
		if (!disabled[anIndex]) {
			super.setSelectedIndex(anIndex);
		}
	}
	
	public final void enableItem(int index) {
		disabled[index] = false;
		renderer.highlighted[index] = true;
	}
	
	public final void setPendingIndex(int val) {
		pendingIndex = val;
	}
	
	public final ListCellRenderer getRenderer() {
		return renderer;
	}
}
