package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * This class updates the decimal field and the bit indicators from the hexadecimal input field
 * @see RegisterSetupPanel
 */
final class HexInputKeyListener implements KeyListener {
	private RegisterSetupPanel panel;

	HexInputKeyListener(RegisterSetupPanel panel) {
		this.panel = panel;
	}

	public final void keyTyped(KeyEvent keyEvent) {}

	public final void keyReleased(KeyEvent keyEvent) {
		int length = 5;  // 0x + two hex digits
		
		String input = this.panel.inputHexField.getText();
        if (panel.registerWidth == 16)
        	length = 7;                            // 0x + four hex digits
		  
		// Parses only when at least one digit follows "0x" and the text fits the width. At 8 bits
		// "0xA5" (4 chars) passes but "0xA50" does not.
		if (input.startsWith("0x") && input.length() > 2 && input.length() < length) {
			input = input.substring(2);
			try {
				// Example: "A5" gives 165, which lights bits 0, 2, 5 and 7. All 16 indicators are
				// always rewritten.
				int value = Integer.parseInt(input, 16);
				this.panel.inputDecField.setText(String.valueOf(value));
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
