/*
 * Saves the data source box's selected index as a demo property. Index 0 is the bundle's none
 * entry, and 1 to 4 are x, y, z and differential.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DataSourceListener implements ActionListener {

	private FftPanel owner;
	
	DataSourceListener(FftPanel panel) {
		owner = panel;
	}
	
	@Override
	public final void actionPerformed(ActionEvent event) {
		owner.device.setDemoProperty("demo.fft.chart.data.source", String.valueOf(owner.dataSourceBox.getSelectedIndex()));
	}
}
