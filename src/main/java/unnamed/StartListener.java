/*
 * Validates the six range fields of a SpiTestPanel when Start is pressed and, only if all pass and
 * the board is a MemsBoard, swaps the buttons, stops measurement, deletes the board's macros and
 * starts a new NoiseRecorder thread. Every failure, including non-numeric text, is caught in one
 * place, printed and shown through the panel's display under "Error", and no later step runs.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StartListener implements ActionListener {

  private SpiTestPanel panel = null;
  StartListener(final SpiTestPanel panel) {
    this.panel = panel;
  }

  @Override
  public final void actionPerformed(final ActionEvent event) {
    try {

      // Values are stored on the panel as they are parsed, so a failure partway leaves the earlier
      // ones updated.
      panel.spiFirst = Integer.parseInt(panel.spiFirstField.getText());
      panel.spiLast = Integer.parseInt(panel.spiLastField.getText());
      panel.spiStep = Integer.parseInt(panel.spiStepField.getText());
      panel.odrFirst = Integer.parseInt(panel.odrFirstField.getText());
      panel.odrLast = Integer.parseInt(panel.odrLastField.getText());
      panel.odrStep = Integer.parseInt(panel.odrStepField.getText());
      
      if (panel.spiFirst < 2 || panel.spiFirst > 255) {
        throw new Exception("SPI bus clock divider must be between 2 .. 255");
      }
      if (panel.spiLast < 2 || panel.spiLast > 255) {
        throw new Exception("SPI bus clock divider must be between 2 .. 255");
      }
      // A non-positive step is reset to 1 in the field before failing, so pressing Start again
      // uses a valid step.
      if (panel.spiStep <= 0) {
        panel.spiStepField.setText("1");
        throw new Exception("SPI bus clock divider step must be greater than 1");
      }
      
      if (panel.odrFirst <= 0 || panel.odrFirst > 6000) {
        throw new Exception("ODR frequency must be between 1 .. 6000");
      }
      if (panel.odrLast <= 0 || panel.odrLast > 6000) {
        throw new Exception("ODR frequency must be between 1 .. 6000");
      }
      if (panel.odrStep <= 0) {
        panel.odrStepField.setText("1");
        throw new Exception("ODR frequency step must be greater than 1");
      }
      if (!(panel.device.getBoard() instanceof MemsBoard)) {
        throw new Exception("This test is only for the MEMS evalutaion kit.");
      }

      panel.startButton.setEnabled(false);
      panel.stopButton.setEnabled(true);
      
      panel.device.stopMeasurement();
      panel.device.getBoard().deleteMacros();
      // Cleared before the new thread starts, so it does not see the true value left by an earlier
      // Stop.
      panel.stopRequested = false;
      
      panel.testThread = new NoiseRecorder(panel);
      panel.testThread. start();
    } catch (Exception e) {
      e.printStackTrace();
      panel.display.setValue("Error", e.getLocalizedMessage());
    }
  }

}
