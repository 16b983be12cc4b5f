package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ExtraCheckListener implements ItemListener {
	
	private DemoSetupPanel owner;
	
	ExtraCheckListener(DemoSetupPanel owner) {
		this.owner = owner;
	}

	/**
	 * The checkbox state goes into setStdevEnabled' first argument; the second is always true. Errors are
	 * not cleared.
	 */
	@Override
	public final void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			this.owner.device.setStdevEnabled(true, true);
		} else {
			this.owner.device.setStdevEnabled(false, true);
		}
	}
}
