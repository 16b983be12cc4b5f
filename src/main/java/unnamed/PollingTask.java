package unnamed;

import java.util.TimerTask;

/**
 * A timer task that lets its owning demo check the board connection.
 * 
 */
final class PollingTask extends TimerTask {
	/**
	 * Private attribute that stores the reference to the container.
	 */
	private DemoBaseSystem owner;

	/**
	 * Constructs a polling task for the specified demo.
	 * 
	 * @param aCallback
	 *            a callback to the hosting instance
	 */
	private PollingTask(final DemoBaseSystem aCallback) {
		super();
		this.owner = aCallback;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.TimerTask#run()
	 */
	@Override
	public final void run() {
		// Runs on the Timer's thread, not the caller's.
		this.owner.checkBoardConnection();
	}

	/**
	 * The marker argument is ignored; this only makes the private constructor reachable within the
	 * package.
	 */
	PollingTask(final DemoBaseSystem aCallback, byte marker) {
		this(aCallback);
	}
}
