package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A mouse listener for LED indicators. Changes the LED state to opposite when the LED gets clicked with the mouse.
 */
final class ToggleClickListener extends MouseAdapter
{
	/** The owner LED. */
	private LedIndicator owner;
	
	/**
	 * Instantiates a new ToggleClickListener.
	 * 
	 * @param in the owner LedIndicator
	 */
	ToggleClickListener( LedIndicator in )
	{
		owner = in;
	}
	
	/**
	 * Changes the LED state to opposite of what it currently is and
	 * repaints it.
	 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
	 * 
	 * @param e the mouse event
	 */
	@Override
	public final void mouseClicked( MouseEvent e )
	{ 
		// Each click inverts the state. A double click delivers two mouseClicked events, so the
		// LED ends where it started.
		owner.on = !owner.on;
		owner.repaint();
	}
}
