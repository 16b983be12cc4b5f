package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener for the Update button.
 */
final class UpdateActionListener implements ActionListener {

  private RegisterPanel registerPanel;

  /**
   * Constructs a new UpdateActionListener.
   * 
   * @param source
   */
  UpdateActionListener(RegisterPanel source) {
    registerPanel = source;
  }

  /**
   * Delegates to the panel's readRegister; this listener keeps no state.
   */
  public final void actionPerformed(ActionEvent e) {
    RegisterPanel.readRegister(registerPanel);
  }

}
