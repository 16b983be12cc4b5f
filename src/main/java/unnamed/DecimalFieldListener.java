/*
 * On each key release, parses the decimal field, limits the value to the register width, and
 * copies it into the hex field and the 16 bit cells.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * KeyListener for the DEC input field.
 */
final class DecimalFieldListener implements KeyListener {

  private RegisterPanel registerPanel;

  /**
   * Constructs a new DecimalFieldListener.
   * 
   * @param source
   */
  DecimalFieldListener(RegisterPanel source) {
    registerPanel = source;
  }

  public final void keyPressed(KeyEvent e) {
    // Do nothing
  }

  public final void keyReleased(KeyEvent e) {
    // Update bits
    String text = registerPanel.decInField.getText();

    // Text must be shorter than this: up to 3 digits for 8 bits, or 5 digits for 16 bits. Longer
    // or empty text is ignored.
    int length = 4;
    if (registerPanel.width == 16) {
      length = 6;
    }

    if (!text.equals("") && text.length() < length) {
      try {
        int value = Integer.parseInt(text);
        // For example, a width of 8 gives 255 and a width of 16 gives 65535.
        int maxValue = (int) (Math.pow(2, (double)registerPanel.width) - 1);
        // A negative or too-large value shows an error and replaces the field text with the
        // maximum.
        if (value < 0 || value > maxValue) {
          registerPanel.demo.setValue(registerPanel.bundle.getString("Error_text"),
              registerPanel.bundle.getString("Register_setup_data_error") + registerPanel.width + ")");
          registerPanel.decInField.setText(String.valueOf(maxValue));
          value = maxValue;
        }
        registerPanel.hexInField.setText("0x" + Integer.toHexString(value).toUpperCase());

        // Update bit fields
        for (int i=0; i < 16; i++) {
          // Bits are filled from the lowest bit up; for example, 5 turns on cells 0 and 2.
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
        // Text that is not a number is only logged, and the other fields keep their values.
        ViewController.logger.severe(nfe.getMessage());
      }
    }
  }

  public final void keyTyped(KeyEvent e) {
    // Do nothing
  }

}
