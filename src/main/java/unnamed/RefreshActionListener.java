/*
 * The Refresh button calls openLocks on the device, stopping an active measurement first and
 * restarting it afterwards.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener for the Refresh button.
 */
final class RefreshActionListener implements ActionListener {

  private RegisterPanel registerPanel;

  /**
   * Constructs a new RefreshActionListener.
   * 
   * @param source
   */
  RefreshActionListener(RegisterPanel source) {
    registerPanel = source;
  }

  public final void actionPerformed(ActionEvent e) {
    // The state is read before stopping, so only a measurement that was streaming is restarted.
    boolean active = registerPanel.device.isStreaming();
    if (active) {
      registerPanel.device.stopMeasurement();
    }

    registerPanel.device.openLocks();

    if (active) {
      registerPanel.device.restartMeasurement();
    }
  }

}
