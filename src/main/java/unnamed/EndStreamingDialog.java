/*
 * Builds a modal dialog with two large buttons, one to end streaming and one to fire a manual
 * trigger, and blocks its caller until one of them closes it. The end button's listener only
 * disposes the dialog. The manual button's listener stores the device's trigger result in result
 * and disposes the dialog only when that result is non-null. The caller reads result after
 * setVisible returns.
 */
package unnamed;

import java.awt.Font;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.ParallelGroup;
import javax.swing.GroupLayout.SequentialGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public final class EndStreamingDialog extends JDialog {

	private JButton endButton;
	private JButton manualButton;
	/**
	 * Set only by the manual trigger listener; it stays null when the dialog is closed with the
	 * end button.
	 */
	String result;
	final DemoSetupPanel panel;
	
	public EndStreamingDialog(DemoSetupPanel c) {
		super(c.context, c.bundle.getString("End_data_streaming_btn"), true);
		panel = c;
		setTitle(panel.bundle.getString("End_data_streaming_btn"));
		setIconImage(ViewController.icon);
		
		Font font = new Font("serif", Font.PLAIN, 22);
		
		endButton = new JButton(panel.bundle.getString("End_data_streaming_btn"));
		endButton.setFont(font);
		manualButton = new JButton(panel.bundle.getString("Manual_data_streaming_trigger_btn"));
		manualButton.setFont(font);
		JPanel buttonPanel = new JPanel();
		SequentialGroup horGroup; 
		SequentialGroup vertGroup;
		ParallelGroup leftColumn;
		ParallelGroup middleColumn;
		ParallelGroup baseline;
		
		GroupLayout layout = new GroupLayout(buttonPanel);
		buttonPanel.setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
		// Horizontally the layout has two center-aligned columns with a fixed 15-pixel gap between
		// them; vertically it has one row aligned on the button text baselines.
		horGroup = layout.createSequentialGroup();
		leftColumn = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
		leftColumn.addComponent(endButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		horGroup.addGroup(leftColumn);
		horGroup.addGap(15);
		middleColumn = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
		middleColumn.addComponent(manualButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		horGroup.addGroup(middleColumn);
		layout.setHorizontalGroup(horGroup);
		vertGroup = layout.createSequentialGroup();
		baseline = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		baseline.addComponent(endButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		baseline.addComponent(manualButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		vertGroup.addGroup(baseline);
		layout.setVerticalGroup(vertGroup);
		
		add(buttonPanel);
		// The window's close control does nothing, so only the two buttons can close the dialog.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setResizable(false);
		pack();
		setLocationRelativeTo(panel.context);
		
		endButton.addActionListener(new EndButtonListener(this, panel));
		manualButton.addActionListener(new ManualTriggerListener(this, panel));
		
		endButton.requestFocus();
	}

}
