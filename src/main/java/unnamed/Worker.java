package unnamed;

/**
 * A worker that runs in cycles and can be started and interrupted.
 * 
 */
public interface Worker {
	/**
	 * Implements the behaviour of an individual operation cycle.
	 */
	void runCycle();

	/**
	 * Starts the worker.
	 */
	void start();

	/**
	 * Stops the worker.
	 */
	void interrupt();
}
