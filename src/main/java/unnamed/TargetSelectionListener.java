/*
 * Refills the register combo with the selected target's settings. While it does this, the read
 * listener is detached, so removing and adding items, which changes the combo's selection, does
 * not trigger reads.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

final class TargetSelectionListener implements ActionListener 
{
	private RegisterEditor owner;
	TargetSelectionListener(final RegisterEditor the_owner) {
		owner = the_owner;
	}

	@Override
	public final void actionPerformed(final ActionEvent paramActionEvent) {
		// Detaching happens before removeAllItems, because emptying the combo already changes its
		// selection.
		owner.memoryCombo.removeActionListener(owner.readListener);
		owner.memoryCombo.removeAllItems();
		final Option currTarget = 
				(Option) owner.targetCombo.getSelectedItem();
		for (Iterator<Setting> k = currTarget.items.iterator(); k.hasNext();) {
			owner.memoryCombo.addItem(k.next());
		}
		owner.memoryCombo.addActionListener(owner.readListener);
	}

}
