package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A mouse listener for LED indicators. It turns the LED off.
 *
 */
final class OffClickListener extends MouseAdapter
{
	/** The owner LED. */
	private LedIndicator owner;
	
	/**
	 * Instantiates a new OffClickListener.
	 * 
	 * @param in the owner LedIndicator
	 */
	OffClickListener(LedIndicator in)
	{
		owner = in;
	}
	
	/**
	 * Turns the owner LED off when mouse clicks on it.
	 */
	@Override
	public final void mouseClicked(MouseEvent e)
	{
		// The field is set directly, so repaint is called explicitly. An LED that is already off
		// is repainted anyway.
		owner.on = false;
		owner.repaint();
	}
}
