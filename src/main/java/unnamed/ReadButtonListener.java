/*
 * Reads the selected register from the device and shows the result. The register editor attaches
 * this listener to the read button and also to the register combo, so choosing a register reads it
 * at once. A running measurement stream is paused for the transfer and resumed on every exit path.
 * The listener first updates the address label, width label and tooltips from the chosen setting.
 * It then sends a read frame, copies the device's command log into the text area, and spreads the
 * returned words over the bit displays and the hex and decimal fields.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ReadButtonListener implements ActionListener
{
	private RegisterEditor owner;
	ReadButtonListener(final RegisterEditor the_owner) {
		owner = the_owner;
	}

	public final void actionPerformed(final ActionEvent paramActionEvent)
	{
		final RegisterEditor editor = owner;

		boolean streaming = editor.device.isStreaming();
		if (streaming == true)
			editor.device.stopMeasurement();

		final Option target = (Option) editor.targetCombo.getSelectedItem();
		final Setting swordAddr = (Setting) editor.memoryCombo.getSelectedItem();
		// The combo is empty, or emptied during a refill. The stream is resumed before leaving so
		// the paused state does not leak out.
		if (swordAddr == null) {
			if (streaming == true)
				editor.device.restartMeasurement();
			return;
		}

		// The address index becomes lowercase hex and is padded to two digits below. For example,
		// 5 becomes "05" and 0x1a stays "1a". The label shows it uppercased, such as "0x05".
		final String dataAddressHex = Integer.toHexString(swordAddr.index);
		final String width = String.valueOf(swordAddr.position);
		editor.selectedWidth = Integer.parseInt(width);
																								
		final String dataAddressNormalized = 
				dataAddressHex.length() < 2 ? "0" + dataAddressHex : dataAddressHex;
		editor.selectedAddressLabel.setText(
				"0x" + dataAddressNormalized.toUpperCase());
		editor.selectedWidthLabel.setText(width);
		
		if (swordAddr != null) {
			editor.writeDataPanel.setToolTipText("<html><p width=\"500\">" + 
					swordAddr.key + "</p></html>");
			editor.readDataPanel.setToolTipText("<html><p width=\"500\">" + 
					swordAddr.key + "</p></html>");
		}
		

		long[] bits = null;
		// Multi-ASIC boards also need the chosen target memory to route the frame. Other devices
		// take only the address.
		if (editor.device instanceof AbstractMultiAsicDemoSystem) {
			final AbstractMultiAsicDemoSystem board = (AbstractMultiAsicDemoSystem) editor.device;
			bits = board.spiFrameTransfer(false, target, dataAddressNormalized, 
					null);
		} else {
			bits = editor.device.transferSpiFrame(false, dataAddressNormalized, null);
		}

		editor.commandArea.setText(editor.device.getCommandLog());

		// A null result is treated as a failed transfer. The error names the setting, and the
		// stream is resumed before returning.
		if (bits == null) {
			editor.messageSink.setValue(editor.bundle.getString("Error_text"),
					editor.bundle.getString("Error_failed_to_read_register") + swordAddr);
			if(streaming == true)
				editor.device.restartMeasurement();
			return;
		}
		
		long value = 0;
		try {
			// After the loop, value holds the last display's word, and the hex and decimal fields
			// show that word. For example, with 4 displays, display 3 maps to words[3]. With no
			// displays, value stays 0.
			for (int index = 0; index < editor.bitValueDisplays.length; ++index) {
				value = editor.displayedWord(bits, index);
				editor.bitValueDisplays[index].setBits(value);
			}
			editor.readHexLabel.setText("0x" + Long.toHexString(value).toUpperCase());
			editor.writeHexField.setText("0x" + Long.toHexString(value).toUpperCase());
			editor.readDecLabel.setText(String.valueOf(value));
			editor.writeDecField.setText(String.valueOf(value));
		} catch(NumberFormatException exp) {
			ViewController.logger.severe(exp.getMessage());
		}
		// Reached after a successful read, including when a parse error was only logged.
		if (streaming == true)
			editor.device.restartMeasurement();
	}

}
