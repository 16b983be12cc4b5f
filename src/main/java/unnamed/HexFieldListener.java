package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * KeyListener for the HEX input field.
 */
final class HexFieldListener implements KeyListener {

  private RegisterPanel registerPanel;

  /**
   * Constructs a new HexFieldListener.
   * 
   * @param source
   */
  HexFieldListener(RegisterPanel source) {
    registerPanel = source;
  }

  public final void keyPressed(KeyEvent e) {
    // Do nothing
  }

  public final void keyReleased(KeyEvent e) {
    // Update bits
    String text = registerPanel.hexInField.getText();

    // Exclusive bound that includes the "0x" prefix: 5 allows up to 2 hex digits, 7 up to 4.
    int length = 5;
    if (registerPanel.width == 16) {
      length = 7;
    }

    // Hex value starts with '0x'
    if (text.startsWith("0x") && text.length() > 2 && text.length() < length) {
      String hex = text.substring(2);
      try {
        int value = Integer.parseInt(hex, 16);
        registerPanel.decInField.setText(String.valueOf(value));
        // Update bit fields
        for (int i=0; i < 16; i++) {
          if ((value & 0x01) == 1) {
            registerPanel.inputBits[i].setOn(true);
          }
          else {
            registerPanel.inputBits[i].setOn(false);
          }
          value = value >> 1;
        }
      }
      catch (NumberFormatException nfe) {
        ViewController.logger.severe(nfe.getMessage());
      }
    }
  }

  public final void keyTyped(KeyEvent e) {
    // Do nothing
  }

}
