/*
 * Keeps sixteen bit indicators in step with the hex and decimal fields. Pressing an indicator
 * flips it. Releasing rebuilds the number from all sixteen indicators and writes it to both
 * fields.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * This class toggles the bit indicators when pressed and updates the
 * hexadecimal and decimal fields from them when released.
 * @see RegisterSetupPanel
 */
final class BitToggleMouseListener implements MouseListener {
	private RegisterSetupPanel panel;

	BitToggleMouseListener(RegisterSetupPanel panel) {
		this.panel = panel;
	}

	public final void mouseReleased(MouseEvent mouseEvent) {
		int value = 0;
		LedIndicator led;
		
		// Walks from bit 15 down to 0, setting the low bit for each lit indicator and shifting
		// left after every step but the last, so inputBits[i] becomes bit i; only inputBits[15]
		// lit gives 0x8000.
		for (int i = 15; i >= 0; i--) {
			led = this.panel.inputBits[i];
			if (led.on) {
				value = value | 1;
			}
			if (i != 0) {
				value = value << 1;
			}
		}
		
		if (this.panel.registerWidth == 8 && value > 0xFF)    // max 0xFF
			value = 0xFF;
		else if (this.panel.registerWidth == 16 && value > 0xFFFF)  // max 0xFFFF
			value = 0xFFFF;

		// Pads single hex digits, so 5 shows as 0x05.
		String hex = Integer.toHexString(value);
		if (hex.length() < 2)
			hex = "0" + hex;
		this.panel.inputHexField.setText("0x" + hex.toUpperCase());
		this.panel.inputDecField.setText(String.valueOf(value));
	}

	public final void mouseExited(MouseEvent mouseEvent) {}

	public final void mouseEntered(MouseEvent mouseEvent) {}

	public final void mouseClicked(MouseEvent mouseEvent) {}

	public final void mousePressed(MouseEvent mouseEvent) {
		LedIndicator led = (LedIndicator) mouseEvent.getSource();
		if (led.on) {
			led.setOn(false);
		}
		else {
			led.setOn(true);
		}
	}
}
