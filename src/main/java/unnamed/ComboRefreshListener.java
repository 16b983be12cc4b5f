/*
 * Refills the address combo box with the setting titles of every group whose label equals the
 * selected target.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

/**
 * Listener for refreshing the contents of the address list.
 */
final class ComboRefreshListener implements ActionListener {

  private RegisterPanel registerPanel;
  private List groups;

  /**
   * Constructs a new ComboRefreshListener.
   * 
   */
  ComboRefreshListener(RegisterPanel source, List source2) {
    registerPanel = source;
    groups = source2;
  }

  public final void actionPerformed(ActionEvent e) {
    // readListener is detached while the items are replaced, so that clearing and adding items
    // does not start register reads.
    registerPanel.addressCombo.removeActionListener(registerPanel.readListener);
    registerPanel.addressCombo.removeAllItems();
    String target = (String) registerPanel.targetCombo.getSelectedItem();
    
    for (Iterator git = groups.iterator(); git.hasNext();) {
      Option group = (Option) git.next();
      // Every group with a matching label adds its items, so duplicate labels give combined lists.
      if (group.label.equals(target)) {
        for (Iterator it = group.items.iterator(); it.hasNext();) {
          Setting item = (Setting) it.next();
          registerPanel.addressCombo.addItem(item.title);
        } // End for.
      }
    } // End for.
    registerPanel.addressCombo.addActionListener(registerPanel.readListener);
  } // End actionPerformed().
  
}
