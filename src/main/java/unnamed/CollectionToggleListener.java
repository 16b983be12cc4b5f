package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class CollectionToggleListener implements ItemListener {
   private DemoSettingsPanel2 panel;

   CollectionToggleListener(DemoSettingsPanel2 panel) {
      this.panel = panel;
   }

   @Override
   public final void itemStateChanged(ItemEvent event) {
      // Branches on the demo's sync state, not the event. The linked box is optional, and it is
      // unchecked and disabled while synchronized.
      if (!this.panel.demo.isSynchronized()) {
         this.panel.demo.setHighPass(true);
         if (this.panel.linkedCheckBox != null) {
            this.panel.linkedCheckBox.setEnabled(true);
         }
      } else {
         this.panel.demo.setHighPass(false);
         if (this.panel.linkedCheckBox != null) {
            this.panel.linkedCheckBox.setSelected(false);
            this.panel.linkedCheckBox.setEnabled(false);
         }
      }

   }
}
