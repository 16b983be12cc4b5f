/*
 * Writes the hex field's text to the selected register when the write button is pressed. A running
 * measurement stream is paused around the transfer. After the transfer, the device's command log
 * is shown. A null result produces an error message, and otherwise the returned words are spread
 * over the bit displays with displayedWord. Unlike a read, a write leaves the address, width, hex
 * and decimal labels unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class WriteButtonListener implements ActionListener
{
	private RegisterEditor owner;
	WriteButtonListener(final RegisterEditor the_owner) {
		owner = the_owner;
	}
	public final void actionPerformed(final ActionEvent paramActionEvent)
	{
		final RegisterEditor editor = owner;

		// While streaming, the measurement is stopped first and restarted before each return below.
		boolean streaming = editor.device.isStreaming();
		if(streaming == true)
			editor.device.stopMeasurement();

		final Option target = (Option) editor.targetCombo.getSelectedItem();
		final Setting swordAddr = (Setting) editor.memoryCombo.getSelectedItem();
		if (swordAddr == null) {
			if (streaming == true)
				editor.device.restartMeasurement();
			return;
		}

		// The address is sent as plain hex without padding, so index 5 goes out as "5", where a
		// read sends "05".
		final String dataAddress = Integer.toHexString(swordAddr.index);
		// The text is passed exactly as typed, including its "0x" prefix.
		final String dataToWrite = editor.writeHexField.getText();

		long[] data = null;
		// Multi-ASIC boards also receive the chosen target memory. Other devices take only the
		// address and the data.
		if (editor.device instanceof AbstractMultiAsicDemoSystem) {
			final AbstractMultiAsicDemoSystem board = (AbstractMultiAsicDemoSystem) editor.device;
			data = board.spiFrameTransfer(true, 
					target, dataAddress, dataToWrite);
		} else {
			data = editor.device.transferSpiFrame(true, dataAddress, dataToWrite);
		}

		editor.commandArea.setText(editor.device.getCommandLog());

		if (data == null) {
			editor.messageSink.setValue(editor.bundle.getString("Error_text"),
					editor.bundle.getString("Register_setup_write_error"));
			if(streaming == true)
				editor.device.restartMeasurement();
			return;
		}

		// The displays show the words returned by the write transfer, in the same request and
		// response order as a read.
		try {
			for (int index = 0; index < editor.bitValueDisplays.length; ++index) {
				long value = editor.displayedWord(data, index);
				editor.bitValueDisplays[index].setBits(value);
			}
		} catch(NumberFormatException exp) {
			ViewController.logger.severe(exp.getMessage());
		}
			if(streaming == true)
				editor.device.restartMeasurement();
	}
}
