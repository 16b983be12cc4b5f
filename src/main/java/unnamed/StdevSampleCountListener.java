/*
 * Validates a new standard-deviation sample count from the combo box. Values from 5 to 20000 are
 * stored as the demo property, while out-of-range or non-numeric entries revert the box to the
 * stored value and show a localized error. Every path then passes the resulting count to
 * setStdevSampleCount.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

final class StdevSampleCountListener implements ActionListener{
	
	private JComboBox sampleCountBox;
	private DemoSetupPanel panel;
	
	StdevSampleCountListener(DemoSetupPanel c, JComboBox a) {
		panel = c; // Outer class
		sampleCountBox = a;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		
		if (e.getActionCommand().equals("comboBoxChanged")) {
			int newCount;
			// The stored property must parse as an int, or this line throws before any check runs.
			int count = Integer.parseInt(panel.device.getDemoProperty("demo.stdev.sample.count"));
			try {
				newCount = Integer.parseInt((String) sampleCountBox.getSelectedItem());
				// Examples: "100" is stored, "3" reverts with the range error, and "abc" reverts
				// with the not-numeric error.
				if (newCount >= 5 && newCount <= 20000) {
					panel.device.setDemoProperty("demo.stdev.sample.count", String.valueOf(newCount));
				} else {
					newCount = Integer.parseInt(panel.device.getDemoProperty("demo.stdev.sample.count"));
					sampleCountBox.setSelectedItem(panel.device.getDemoProperty("demo.stdev.sample.count"));
					String title = panel.bundle.getString("Error_text");
					String message = panel.bundle.getString("Error_stdev_value_out_of_range");
					JOptionPane.showMessageDialog(panel.context, message, title,  JOptionPane.ERROR_MESSAGE);
				}
			} catch (NumberFormatException e1) {
				newCount = Integer.parseInt(panel.device.getDemoProperty("demo.stdev.sample.count"));
				sampleCountBox.setSelectedItem(panel.device.getDemoProperty("demo.stdev.sample.count"));
				String title = panel.bundle.getString("Error_text");
				String message = panel.bundle.getString("Error_stdev_value_not_numeric");
				JOptionPane.showMessageDialog(panel.context, message, title,  JOptionPane.ERROR_MESSAGE);
			}
			panel.device.setStdevSampleCount(newCount);
		}
    }
}
