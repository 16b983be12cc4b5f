/*
 * Parses the decimal field after each key release and, when the text is short enough, rewrites the
 * hex field and all sixteen bit indicators from it. A number outside 0 to 2^width-1 shows an error
 * and is replaced by that maximum, e.g. 300 in an 8-bit register becomes 255. Non-numeric text is
 * only logged.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * This class helps to check correctness of registers data fields values
 * @see RegisterSetupPanel
 */
final class DecimalInputKeyListener implements KeyListener {
	private RegisterSetupPanel panel;

	DecimalInputKeyListener(RegisterSetupPanel panel) {
		this.panel = panel;
	}

	public final void keyTyped(KeyEvent keyEvent) {}

	public final void keyReleased(KeyEvent keyEvent) {
		// Text is parsed only when shorter than this, so at most 3 digits for an 8-bit register or
		// 5 for 16-bit; longer text is ignored.
		int length = 4;
        if (panel.registerWidth == 16)
        	length = 6;
		  
        String input = this.panel.inputDecField.getText();
		if (!input.equals("") && input.length() < length) {
			try {
				int value = Integer.parseInt(input);
				int maxValue = (int) (Math.pow(2.0, panel.registerWidth) - 1.0);
				if (value < 0 || value > maxValue) {
					this.panel.messenger.showError(this.panel.bundle.getString("Error_text"), this.panel.bundle.getString("Register_setup_data_error") + this.panel.registerWidth + ")");
					this.panel.inputDecField.setText(String.valueOf(maxValue));
					value = maxValue;
				}
				this.panel.inputHexField.setText("0x" + Integer.toHexString(value).toUpperCase());
				// Bit i of the value sets inputBits[i]; for an 8-bit register the value is at most
				// 255, so the upper eight indicators are switched off.
				for (int i = 0; i < 16; i++) {
					if ((value & 1) == 1)
						this.panel.inputBits[i].setOn(true);
					else
						this.panel.inputBits[i].setOn(false);
					value = value >> 1;
				}
			}
			catch (NumberFormatException numberFormatException) {
				ViewController.logger.severe(numberFormatException.getMessage());
			}
		}
	}

	public final void keyPressed(KeyEvent keyEvent) {}
}
