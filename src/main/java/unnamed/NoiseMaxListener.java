/*
 * Checks the noise maximum combo box on each "comboBoxChanged" event. A value that is not a
 * number, or that lies outside ZERO..MAX_SAMPLES, brings a warning and restores the stored
 * noiseMax. A valid value is accepted only if it is above the minimum box's value; it then goes
 * into app.noiseMax and the demo property. Otherwise the box is reverted and a warning is shown.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NoiseMaxListener implements ActionListener {
	//checks input in the noise max combo box

	private FftPanel app;//parent

	NoiseMaxListener(FftPanel parent) {
		this.app = parent;
	}

	public final void actionPerformed(ActionEvent event) {
		if (event.getActionCommand().equals("comboBoxChanged")) {
			boolean error = false;
			int val, noiseMin, noiseMax;

			try {
				val = Integer.parseInt((String)app.maxBox.getSelectedItem());
				// Both bounds are inclusive, so ZERO and MAX_SAMPLES themselves pass.
				if (val < app.ZERO || val > app.MAX_SAMPLES) {
					error = true;
					app.context.showWarning(app.bundle.getString("Error_text"), app.bundle.getString("Error_noise_value_out_of_range"));
				}
			} catch (NumberFormatException nfe) {
				error = true;
				app.context.showWarning(app.bundle.getString("Error_text"), app.bundle.getString("Error_noise_value_not_numeric"));
			}

			if (!error) {
				noiseMax = Integer.parseInt((String)app.maxBox.getSelectedItem());
				// The minimum box value is parsed without a check, so it is assumed to hold an
				// integer.
				noiseMin = Integer.parseInt((String)app.minBox.getSelectedItem());
				// The comparison is strict: a minimum of 10 with a maximum of 10 is rejected.
				if (noiseMax > noiseMin) {
					app.noiseMax = Integer.parseInt((String)app.maxBox.getSelectedItem());
					app.device.setDemoProperty("demo.fft.noise.max", (String)app.maxBox.getSelectedItem());
				} else {
					app.maxBox.setSelectedItem(String.valueOf(app.noiseMax));
					app.context.showWarning(app.bundle.getString("Error_text"), app.bundle.getString("Error_fft_min_noise_too_small"));
				}
			} else {
				app.maxBox.setSelectedItem(String.valueOf(app.noiseMax));
			}
		}
	}
}
