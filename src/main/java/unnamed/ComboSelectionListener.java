package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

/**
 * This class refills the address combo box with the items of the selected member
 * @see RegisterSetupPanel
 */
final class ComboSelectionListener implements ActionListener {
	private RegisterSetupPanel panel;

	ComboSelectionListener(RegisterSetupPanel panel) {
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent event) {
		// readAction is detached while the address items are rebuilt, so removing and adding items
		// does not fire it. It is reattached afterwards.
		this.panel.addressCombo.removeActionListener(this.panel.readAction);
		this.panel.addressCombo.removeAllItems();
		Option memberEnumeration = (Option) this.panel.memberCombo.getSelectedItem();
		for (Iterator iterator = memberEnumeration.items.iterator(); iterator.hasNext();)
			this.panel.addressCombo.addItem(iterator.next());

		this.panel.addressCombo.addActionListener(this.panel.readAction);
	}
}
