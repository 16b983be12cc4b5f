/*
 * Keeps the hex field in step with the decimal field. On each key release, text shorter than 32
 * characters is parsed as a long. Values outside 0 to 2^32-1 raise an error message and replace
 * the decimal text with the maximum. Every value that parses is then shown in the hex field.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class WriteDecimalFieldListener implements KeyListener {

	private RegisterEditor owner;

	WriteDecimalFieldListener (final RegisterEditor the_owner) {
		owner = the_owner;
	}
	public final void keyTyped(KeyEvent arg0) {}
	public final void keyPressed(KeyEvent arg0) {}
	public final void keyReleased(KeyEvent arg0) {
		final String data = owner.writeDecField.getText();
		// Empty text is skipped, as is text of 32 characters or more.
		if (!data.equals("") && data.length() < 32) {
			try {
				long word = Long.parseLong(data);
				// This is 4294967295. The double 2^32 - 1 is exact, so the cast loses nothing.
				long width = (long) (Math.pow(2.0, 32.0) - 1);
				// For example, "4294967296" or "-1" reports an error and sets the decimal field to
				// "4294967295".
				if (word < 0 || word > width) {
					owner.messageSink.setValue(
							owner.bundle.getString("Error_text"),
							owner.bundle.getString("Register_setup_data_error") + 
							owner.selectedWidth + ")");
					owner.writeDecField.setText(String.valueOf(width));
				}
				owner.writeHexField.setText("0x" + Long.toHexString(word).toUpperCase());
			} catch(NumberFormatException exp) {
				ViewController.logger.severe(exp.getMessage());
			}
		}
	}

}
