/*
 * Keeps the decimal field in step with the hex field. On each key release, text that starts with
 * "0x" and has 1 to 29 further characters is parsed in base 16 and written out in decimal. All
 * other text is left alone.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class WriteHexFieldListener implements KeyListener 
{
	private RegisterEditor owner;

	WriteHexFieldListener(final RegisterEditor the_owner) {
		owner = the_owner;
	}
	public final void keyTyped(final KeyEvent e) {}
	public final void keyPressed(final KeyEvent e) {}
	public final void keyReleased(final KeyEvent e) 
	{
		final String hexDigits = owner.writeHexField.getText();
		if (hexDigits.startsWith("0x")) {
			// For example, "0x1F" becomes 31. An uppercase "0X" prefix fails the check above, and
			// a bare "0x" fails this one.
			if (hexDigits.length() > 2 && hexDigits.length() < 32) {
				try {
					long data = Long.parseLong(
							hexDigits.substring(2), 16);
					owner.writeDecField.setText(String.valueOf(data));
				} catch(NumberFormatException exp) {
					ViewController.logger.severe(exp.getMessage());
				}
			}
		}
	}
}
