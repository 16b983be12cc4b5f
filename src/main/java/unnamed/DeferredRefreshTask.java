package unnamed;

import fi.murata.ds.demos.MFIDemo;

/**
 * Runnable that performs the deferred update on the event dispatch thread.
 */
final class DeferredRefreshTask implements Runnable {

	private DeferredRefreshListener owner;

	DeferredRefreshTask(DeferredRefreshListener listener) {
		this.owner = listener;
	}

	@Override
	public final void run() {
		// Posted via invokeLater, so this runs on the event dispatch thread.
		MFIDemo.updateBoardList(owner.demo);
	}

}
