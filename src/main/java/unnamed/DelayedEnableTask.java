package unnamed;

import fi.murata.ds.demos.MFIDemo;

/**
 * Enables the demo's Start button unless {@link MFIDemo#openViewsOf} reports open views.
 * @see DemoStartListener
 */
/* package */ final class DelayedEnableTask implements Runnable {
	private DemoStartListener frame = null;
	
	DelayedEnableTask(DemoStartListener frame) {
		this.frame = frame;
	}
	
	/**
	 * Only ever enables the button. While views are open the button is left as it is.
	 */
	public final void run() {
		if (!MFIDemo.openViewsOf(this.frame.demo))
			MFIDemo.getStartButtonOf(this.frame.demo).setEnabled(true);
	}
}
