/*
 * Handles Stop by re-enabling Start, setting stopRequested, interrupting and joining a live
 * testThread, then restarting measurement.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StopListener implements ActionListener {
  private SpiTestPanel panel = null;
  StopListener(final SpiTestPanel panel) {
    this.panel = panel;
  }
  
  @Override
  public final void actionPerformed(final ActionEvent event) {
    panel.startButton.setEnabled(true);
    panel.stopButton.setEnabled(false);
    panel.stopRequested = true;
    if (panel.testThread != null) {
      if (panel.testThread.isAlive()) {
        panel.testThread.interrupt();
        try {
          // Blocks this event thread until the test thread finishes.
          panel.testThread.join();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        panel.testThread = null;
      }
      panel.device.restartMeasurement();
    }
  }

}
