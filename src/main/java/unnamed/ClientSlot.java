package unnamed;

import java.util.Vector;

/**
 * Holds a registered handler together with two lists belonging to it.
 */
final class ClientSlot {

	/**
	 * The registered handler for the slot.
	 */
    public Option handler;
    
    /**
     * First list kept for the handler.
     */
    public Vector queue = new Vector();
    
    /**
     * Second list kept for the handler.
     */
    public Vector history = new Vector();

    /**
     * Constructor.
     * 
     * @param demoSystem the demo application's model (not stored)
     * @param opt the registered handler
     */
    public ClientSlot (AbstractMultiAsicDemoSystem demoSystem, Option opt) {
        this.handler = opt;
    }
} // ClientSlot
