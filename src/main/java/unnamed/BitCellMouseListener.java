package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * MouseListener for the bit cells.
 */
final class BitCellMouseListener implements MouseListener {

  private RegisterPanel registerPanel;

  /**
   * Constructs a new BitCellMouseListener.
   * 
   * @param source
   */
  BitCellMouseListener(RegisterPanel source) {
    registerPanel = source;
  }

  public final void mouseClicked(MouseEvent e) {
    // Do nothing
  }

  /**
   * The press only toggles the LED; the fields are recomputed on release.
   */
  public final void mousePressed(MouseEvent e) {
    LedIndicator led = (LedIndicator) e.getSource();
    if (led.on) {
      led.setOn(false);
    }
    else {
      led.setOn(true);
    }
  }

  public final void mouseReleased(MouseEvent e) {
    // Calculate integer value from
    // bits and update decimal and hexadecimal
    // fields.
    // Bit 0 is at index 0, most significant bit
    // at index 15.
    int value = 0;
    // Starts at index 15 so that after 15 left shifts bit i lands at position i. Example: bits 0
    // and 3 on give 9, shown as "0x09".
    for (int i = 15; i >= 0; i--) {
      // Set current bit in LSB
      if (registerPanel.inputBits[i].on) {
        value = value | 0x01;
      }

      // All bits done, we are at LSB, do not
      // shift left.
      if (i != 0) {
        value = value << 1;
      }
    }

    // For width 8, any bit above 7 being on makes the value 255.
    if (registerPanel.width == 8 && value > 255) {
      value = 255;
    }
    else if (registerPanel.width == 16 && value > 65535) {
      value = 65535;
    }

    String num = Integer.toHexString(value);
    // Pads to at least two hex digits.
    if (num.length() < 2) {
      num = "0" + num;
    }
    registerPanel.hexInField.setText("0x" + num.toUpperCase());
    registerPanel.decInField.setText(String.valueOf(value));
  }

  public final void mouseEntered(MouseEvent e) {
    // Do nothing
  }

  public final void mouseExited(MouseEvent e) {
    // Do nothing
  }

}
