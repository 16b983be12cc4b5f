/*
 * Stores the averaging sample count chosen in the given combo box, one of "1" to "5", as text in
 * the demo.fft.avg.sample.count property.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

final class SampleCountListener implements ActionListener {

	private FftPanel owner;
	private JComboBox box;
	
	SampleCountListener(FftPanel panel, JComboBox box) {
		owner = panel;
		this.box = box;
	}
	
	@Override
	public final void actionPerformed(ActionEvent event) {
		owner.device.setDemoProperty("demo.fft.avg.sample.count", (String) box.getSelectedItem());
	}
}
