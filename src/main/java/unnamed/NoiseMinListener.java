/*
 * Checks the noise minimum combo box on each "comboBoxChanged" event. Values that are not numbers,
 * or that lie outside ZERO..MAX_SAMPLES, bring a warning and restore the stored noiseMin. A valid
 * value must be below the maximum box's current value; it is then saved in app.noiseMin and the
 * "demo.fft.noise.min" property. Otherwise the box reverts with a warning.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NoiseMinListener implements ActionListener {
	//checks input in the noise min combo box

	private FftPanel app;//parent

	NoiseMinListener(FftPanel parent) {
		this.app = parent;
	}

	public final void actionPerformed(ActionEvent event) {
		if (event.getActionCommand().equals("comboBoxChanged")) {
			boolean error = false;
			int val, noiseMin, noiseMax;

			try {
				val = Integer.parseInt((String)app.minBox.getSelectedItem());
				// The range check includes both ends, ZERO and MAX_SAMPLES.
				if (val < app.ZERO || val > app.MAX_SAMPLES) {
					error = true;
					app.context.showWarning(app.bundle.getString("Error_text"), app.bundle.getString("Error_noise_value_out_of_range"));
				}
			} catch (NumberFormatException nfe) {
				error = true;
				app.context.showWarning(app.bundle.getString("Error_text"), app.bundle.getString("Error_noise_value_not_numeric"));
			}

			if (!error) {
				noiseMin = Integer.parseInt((String)app.minBox.getSelectedItem());
				// The maximum box is parsed without a check, so it must hold an integer.
				noiseMax = Integer.parseInt((String)app.maxBox.getSelectedItem());
				// Equal values fail: a minimum of 5 with a maximum of 5 reverts the box.
				if(noiseMin < noiseMax) {
					app.noiseMin = Integer.parseInt((String)app.minBox.getSelectedItem());
					app.device.setDemoProperty("demo.fft.noise.min", (String)app.minBox.getSelectedItem());
				} else {
					app.minBox.setSelectedItem(String.valueOf(app.noiseMin));
					app.context.showWarning(app.bundle.getString("Error_text"), app.bundle.getString("Error_fft_min_noise_too_small"));
				}
			} else {
				app.minBox.setSelectedItem(String.valueOf(app.noiseMin));
			}
		}
	}
}
