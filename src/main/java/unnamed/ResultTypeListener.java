package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Stores the chosen result type, 0 for amplitude or 1 for PSD, as a setting.
 */
final class ResultTypeListener implements ActionListener {

	private FftPanel owner;
	
	ResultTypeListener(FftPanel panel) {
		owner = panel;
	}
	
	@Override
	public final void actionPerformed(ActionEvent event) {
		owner.device.setDemoProperty("demo.fft.chart.data.type", String.valueOf(owner.resultTypeBox.getSelectedIndex()));
		// The demo takes the type when its FFT is reset; the spectrum restarts in the new type.
		owner.device.resetFft();
	}
}
