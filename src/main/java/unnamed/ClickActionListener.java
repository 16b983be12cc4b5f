package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener for the Click button.
 */
final class ClickActionListener implements ActionListener {

  private RegisterPanel registerPanel;

  /**
   * Constructs a new ClickActionListener.
   * 
   * @param source
   */
  ClickActionListener(RegisterPanel source) {
    registerPanel = source;
  }

  /**
   * Delegates to the panel's writeRegister; this listener keeps no state.
   */
  public final void actionPerformed(ActionEvent e) {
    RegisterPanel.writeRegister(registerPanel);
  }

}
