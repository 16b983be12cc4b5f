/*
 * Builds a Swing tool for reading and writing single registers in a sensor device's memories, and
 * runs the device access behind it. The constructor assembles every widget with GroupLayout:
 * memory and address selectors, a colour legend, a data-out panel and a data-in panel with 16 LED
 * rows each, and a command log. It then wraps them in the sub panel that getView returns. The two
 * static methods do the device work. readSelectedRegister labels the bit rows from the selected
 * register's fields, marks expected bits in red, reads the value and mirrors it into both the
 * output and input widgets. writeSelectedRegister packs the input LEDs into a hex string, writes
 * it and can read it back to compare. Both pause streaming around the access and copy the device's
 * command log into the text area. registerWidth, set by a read, limits the bit loops in both
 * methods.
 */
package unnamed;

import fi.murata.ds.demos.MFIDemo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * The register setup tool
 */
@SuppressWarnings("serial")
public final class RegisterSetupPanel extends ViewController {
	
	// private interface elements
	private RegisterSubPanel master;
	

	/**
	 * Used by the static read and write methods to show error and warning dialogs.
	 */
	protected MFIDemo messenger;
	/**
	 * Holds the Option objects returned by device.getMemories(), in that order. Its selected item
	 * is the memory passed to every register read and write.
	 */
	JComboBox memberCombo;
	/**
	 * Starts empty here. Read and write cast its selected item to Setting and return early when
	 * nothing is selected.
	 */
	JComboBox addressCombo;
	/**
	 * Set by readSelectedRegister to "0x" followed by at least two uppercase hex digits of the
	 * register index.
	 */
	JLabel selectedAddressLabel;
	JLabel selectedWidthLabel;
	/**
	 * Both data panels get the selected register's description as a tooltip on each read. The
	 * register panel links their sizes in both axes.
	 */
	JPanel dataInPanel;
	JPanel dataOutPanel;
	

	/**
	 * Index i holds bit i, so inputBits[0] is the least significant bit. writeSelectedRegister
	 * packs the on state of all 16 LEDs into the value it writes, and a successful read sets them
	 * to the value read.
	 */
	LedIndicator[] inputBits;
	JLabel[] inputBitLabels;
	/**
	 * Shows the last value read or read back. readSelectedRegister resets their colours on each
	 * read and then recolours bits that have an expected value.
	 */
	LedIndicator[] outputBits;
	JLabel[] outputBitLabels;
	/**
	 * Both start as "0" and keep the previous value until a read or a verify read-back replaces
	 * them.
	 */
	JLabel outputHexLabel;
	JLabel outputDecLabel;
	/**
	 * Filled with the read value in hex ("0x..") and decimal after each successful read.
	 */
	JTextField inputHexField;
	JTextField inputDecField;

	/**
	 * One listener instance, shared by the Read button and the address combo.
	 */
	ActionListener readAction; /* reads the selected register */
	/**
	 * Taken from register.position on each read. It caps how many low bits are updated from a
	 * value read, and during verify it picks 4 or 5 hex digits for the warning text. As an int
	 * field it is 0 before the first read, so the verify bit loop then updates no LED.
	 */
	int registerWidth;
	/**
	 * Replaced with device.getCommandLog() after every read and every write attempt.
	 */
	JTextArea commandArea;
	/**
	 * When ticked, writeSelectedRegister reads the register back and compares the result with the
	 * value written.
	 */
	JCheckBox verifyCheckBox;
	/**
	 * The device model string. readSelectedRegister uses it as the key for register.getValueFor to
	 * find the expected bit pattern.
	 */
	String memoryName;


	/**
	 * Constructor
	 * 
	 * @param messenger The demo application
	 * @param bgColor Background color for the panels
	 */
	public RegisterSetupPanel(MFIDemo messenger, Color bgColor) {
		// bundle, device and logger, used throughout without being declared here, come from
		// ViewController.
		super(messenger);
		this.messenger = messenger;
		
		/*
		 * Build the data-in panel
		 */
		dataInPanel = new JPanel();
		TitledBorder dataInPanelBorder = javax.swing.BorderFactory.createTitledBorder(bundle.getString("Datain_panel_text"));
		dataInPanel.setBorder(dataInPanelBorder);
		dataInPanel.setBackground(bgColor);
		
		// The input field labels
		JLabel datainHexLabel = new JLabel("Hex:");
		inputHexField = new JTextField();
		// Each field gets its own key listener built around this panel.
		inputHexField.addKeyListener(new HexInputKeyListener(this));
		JLabel datainDecLabel = new JLabel("Dec:");
		inputDecField = new JTextField();
		inputDecField.addKeyListener(new DecimalInputKeyListener(this));
		JButton writeButton = new JButton(bundle.getString("Register_setup_write_btn"));
		writeButton.setToolTipText(bundle.getString("Register_setup_write_btn_tooltip"));
		writeButton.addActionListener(new ClearActionListener(this));

		
		// The input bit labels
		inputBits = new LedIndicator[16];
		inputBitLabels = new JLabel[16];	
		// All 16 input rows are created whatever the width of the register. Unlike the output
		// LEDs, every input LED gets a mouse listener.
		for (int i = 15; i >= 0; i--) {
			inputBits[i] = new LedIndicator(0, 0, 15, 15, false, true, "Bit "+i, 1, 0);
			inputBitLabels[i] = new JLabel();
			inputBits[i].addMouseListener(new BitToggleMouseListener(this));
		}	
		
		verifyCheckBox = new JCheckBox(bundle.getString("Register_setup_verify_data_title"));
		verifyCheckBox.setBackground(bgColor);
		verifyCheckBox.setToolTipText(bundle.getString("Register_setup_verify_data_tooltip"));
		
		// The input bits panel
		JPanel inputBitsPanel = new JPanel();
		inputBitsPanel.setBackground(bgColor);
		GroupLayout inputBitsLayout = new GroupLayout(inputBitsPanel);
		inputBitsPanel.setLayout(inputBitsLayout);
		inputBitsLayout.setAutoCreateGaps(false);
		inputBitsLayout.setAutoCreateContainerGaps(true);

		/*
		 * Set the horizontal layout: first number columns, then indicator columns, then label column
		 */
		JLabel[] inputBitNumbers = new JLabel[16];
		// Horizontally the bit panel has three parallel columns separated by 5 px gaps: bit
		// numbers, LEDs, and name labels 200 px wide. Components are added from 15 down to 0, in
		// the same order used for the rows.
		GroupLayout.SequentialGroup hin = inputBitsLayout.createSequentialGroup();
		GroupLayout.ParallelGroup vin1 = inputBitsLayout.createParallelGroup();
		int k;
		for (k = 15; k >= 0; k--) {
			inputBitNumbers[k] = new JLabel(String.valueOf(k));
			vin1.addComponent(inputBitNumbers[k]);
		}
		hin.addGroup(vin1);
		hin.addGap(5);
		GroupLayout.ParallelGroup vin2 = inputBitsLayout.createParallelGroup();
		for (k = 15; k >= 0; k--) {
			vin2.addComponent(inputBits[k]);
		}
		hin.addGroup(vin2);
		hin.addGap(5);
		GroupLayout.ParallelGroup vin3 = inputBitsLayout.createParallelGroup();
		for (k = 15; k >= 0; k--) {
			vin3.addComponent(inputBitLabels[k], GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE);
		}
		hin.addGroup(vin3);
		inputBitsLayout.setHorizontalGroup(hin);

		/*
		 * Set the vertical layout: number, indicator and label in each row
		 */
		GroupLayout.SequentialGroup vin = inputBitsLayout.createSequentialGroup();
		// One baseline-aligned row per bit, from 15 down to 0 with 3 px gaps, so bit 15 sits at
		// the top and bit 0 at the bottom.
		for (k = 15; k >= 0; k--) {
			GroupLayout.ParallelGroup g = inputBitsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
			g.addComponent(inputBitNumbers[k]);
			g.addComponent(inputBits[k]);
			g.addComponent(inputBitLabels[k]);
			vin.addGroup(g);
			vin.addGap(3);
		}
		inputBitsLayout.setVerticalGroup(vin);
		
		// Arrange the data in panel
		GroupLayout dataInPanelLayout = new GroupLayout(dataInPanel);
		dataInPanel.setLayout(dataInPanelLayout);
		dataInPanelLayout.setAutoCreateGaps(false);
		dataInPanelLayout.setAutoCreateContainerGaps(true);
		// Rows from top to bottom: verify checkbox, then Hex label, field and write button
		// (120*5/4 = 150 px wide), then Dec label and field, then the 16-row bit panel spanning
		// the width.
		dataInPanelLayout.setHorizontalGroup(
				dataInPanelLayout.createSequentialGroup()
				.addGroup(dataInPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						// First input and write button column
						.addGroup(dataInPanelLayout.createSequentialGroup()
								.addGroup(dataInPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(verifyCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addComponent(datainHexLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addComponent(datainDecLabel, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
								.addGap(10, 10, 10)
								.addGroup(dataInPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(inputHexField, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
										.addComponent(inputDecField, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))
								.addGap(20)
								.addGroup(dataInPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(writeButton, GroupLayout.PREFERRED_SIZE, 120 * 5 / 4, GroupLayout.PREFERRED_SIZE))
								)
						.addComponent(inputBitsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						)
				);
		dataInPanelLayout.setVerticalGroup(
				dataInPanelLayout.createSequentialGroup()
				.addGroup(dataInPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(verifyCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addGroup(dataInPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(datainHexLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(inputHexField, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(writeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addGroup(dataInPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(datainDecLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(inputDecField, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				.addGroup(dataInPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(inputBitsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				);
		
		
		
		
		/*
		 * Build the data-out panel
		 */
		dataOutPanel = new JPanel();
		// This should have a border with a title
		TitledBorder dataOutPanelBorder = javax.swing.BorderFactory.createTitledBorder(bundle.getString("Dataout_panel_text"));
		dataOutPanel.setBorder(dataOutPanelBorder);
		dataOutPanel.setBackground(bgColor);
		
		// The output field labels
		JLabel dataoutHexLabel = new JLabel("Hex:");
		// Same structure as the data-in side, but the value labels are plain JLabels and there is
		// no checkbox.
		outputHexLabel = new JLabel("0");
		JLabel dataoutDecLabel = new JLabel("Dec:");
		outputDecLabel = new JLabel("0");

		// The output bit labels
		outputBits = new LedIndicator[16];
		outputBitLabels = new JLabel[16];	
		// Output LEDs get no mouse listener, so the user cannot toggle them.
		for (int i = 15; i >= 0; i--) {
			outputBits[i] = new LedIndicator(0, 0, 15, 15, false, true, "Bit "+i, 1, 0);
			outputBitLabels[i] = new JLabel();
		}	

		// The output bits panel
		JPanel outputBitsPanel = new JPanel();
		outputBitsPanel.setBackground(bgColor);
		GroupLayout outputBitsLayout = new GroupLayout(outputBitsPanel);
		outputBitsPanel.setLayout(outputBitsLayout);
		outputBitsLayout.setAutoCreateGaps(false);
		outputBitsLayout.setAutoCreateContainerGaps(true);

		/*
		 * Set the horizontal layout: first number columns, then indicator columns, then label column
		 */
		JLabel[] outputBitNumbers = new JLabel[16];
		GroupLayout.SequentialGroup ho = outputBitsLayout.createSequentialGroup();
		GroupLayout.ParallelGroup vo1 = outputBitsLayout.createParallelGroup();
		for (k = 15; k >= 0; k--) {
			outputBitNumbers[k] = new JLabel(String.valueOf(k));
			vo1.addComponent(outputBitNumbers[k]);
		}
		ho.addGroup(vo1);
		ho.addGap(5);
		GroupLayout.ParallelGroup vo2 = outputBitsLayout.createParallelGroup();
		for (k = 15; k >= 0; k--) {
			vo2.addComponent(outputBits[k]);
		}
		ho.addGroup(vo2);
		ho.addGap(5);
		GroupLayout.ParallelGroup vo3 = outputBitsLayout.createParallelGroup();
		for (k = 15; k >= 0; k--) {
			vo3.addComponent(outputBitLabels[k], GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE);
		}
		ho.addGroup(vo3);
		outputBitsLayout.setHorizontalGroup(ho);

		/*
		 * Set the vertical layout: number, indicator and label in each row
		 */
		GroupLayout.SequentialGroup vo = outputBitsLayout.createSequentialGroup();
		for (k = 15; k >= 0; k--) {
			GroupLayout.ParallelGroup g = outputBitsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
			g.addComponent(outputBitNumbers[k]);
			g.addComponent(outputBits[k]);
			g.addComponent(outputBitLabels[k]);
			vo.addGroup(g);
			vo.addGap(3);
		}
		outputBitsLayout.setVerticalGroup(vo);

		// Created once so the Read button and the address combo's selection events share the same
		// listener.
		readAction = new ReloadActionListener(this);
		JButton readButton = new JButton(bundle.getString("Register_setup_read_btn"));
		readButton.setToolTipText(bundle.getString("Register_setup_read_btn_tooltip"));
		readButton.addActionListener(readAction);

		// Arrange the data out panel
		GroupLayout dataOutPanelLayout = new GroupLayout(dataOutPanel);
		dataOutPanel.setLayout(dataOutPanelLayout);
		dataOutPanelLayout.setAutoCreateGaps(false);
		dataOutPanelLayout.setAutoCreateContainerGaps(true);
		dataOutPanelLayout.setHorizontalGroup(
				dataOutPanelLayout.createSequentialGroup()
				.addGroup(dataOutPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						// First output and read button column
						.addGroup(dataOutPanelLayout.createSequentialGroup()
								.addGroup(dataOutPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(dataoutHexLabel, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
										.addComponent(dataoutDecLabel, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
								.addGap(10)
								.addGroup(dataOutPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(outputHexLabel, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
										.addComponent(outputDecLabel, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
								.addGap(20)
								.addGroup(dataOutPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(readButton, GroupLayout.PREFERRED_SIZE, 120 * 5 / 4, GroupLayout.PREFERRED_SIZE))
								)
						.addComponent(outputBitsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						)
				);
		dataOutPanelLayout.setVerticalGroup(
				dataOutPanelLayout.createSequentialGroup()
				.addGroup(dataOutPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(dataoutHexLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(outputHexLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(readButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addGroup(dataOutPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(dataoutDecLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addComponent(outputDecLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
				.addGroup(dataOutPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(outputBitsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				);
		
		
		
		
		/*
		 * Finally, build up the main panel controls
		 */
		
		// Build the memory selectors
		JLabel memberLabel = new JLabel(bundle.getString("Register_setup_target_mem_text"));
		memberLabel.setToolTipText(bundle.getString("Register_setup_target_mem_text_tooltip"));
		// Read once at construction, so the expected-bit lookup always uses the model current at
		// that time.
		memoryName = messenger.getDevice().getSensorDevice().getModel();
		List<Option> options = device.getMemories();
		String[] memberNames = new String[options.size()];
		for (int i = 0; i < options.size(); i++) {
			memberNames[i] = options.get(i).label;
		}
		// The combo holds the Option objects themselves, so the selected item can be cast back to
		// Option in read and write.
		memberCombo = new JComboBox(options.toArray( new Option[options.size()]));
		memberCombo.setToolTipText(bundle.getString("Register_setup_target_mem_text_tooltip"));
		memberCombo.addActionListener(new ComboSelectionListener(this));
		
		JLabel addressLabel = new JLabel(bundle.getString("Register_setup_mem_addr_text"));
		addressLabel.setToolTipText(bundle.getString("Register_setup_mem_addr_text_tooltip"));
		addressCombo = new JComboBox();
		addressCombo.setToolTipText(bundle.getString("Register_setup_mem_addr_text_tooltip"));
		// Not editable, so the selection can only be an item from its list or null. Adding
		// readAction means every selection change fires the same listener as the Read button.
		addressCombo.setEditable(false);	
		addressCombo.addActionListener(readAction);
		
		JLabel selectedAddressTextLabel = new JLabel(bundle.getString("Register_setup_target_address"));
		selectedAddressTextLabel.setToolTipText(bundle.getString("Register_setup_selected_addr_text"));
		selectedAddressLabel = new JLabel(); 
		selectedAddressLabel.setToolTipText(bundle.getString("Register_setup_selected_addr_text"));
		
		JLabel selectedWidthTextLabel = new JLabel(bundle.getString("Register_setup_target_width"));
		selectedWidthTextLabel.setToolTipText(bundle.getString("Register_setup_selected_addr_width_text"));
		selectedWidthLabel = new JLabel();
		selectedWidthLabel.setToolTipText(bundle.getString("Register_setup_selected_addr_width_text"));
		
		// The command area
		commandArea = new JTextArea();
		commandArea.setFont(new Font("SansSerif", Font.PLAIN, 14));
		commandArea.setToolTipText(bundle.getString("Register_setup_cmd_tooltip"));
		commandArea.setLineWrap(true);
		commandArea.setWrapStyleWord(false);
		JScrollPane commandScroll = new JScrollPane(commandArea);
		commandScroll.setBackground(bgColor);
		commandScroll.setBorder(BorderFactory.createTitledBorder(bundle.getString("Register_setup_cmd_border_title")));
		// The 450 px preferred width is overridden horizontally by the 900 px given in the
		// register panel layout. The 75 px height still applies vertically.
		commandScroll.setPreferredSize(new Dimension(450, 75));
		

		// Make the status panel
		JPanel statusPanel = new JPanel();
		statusPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Status_panel_legend_text")));
		statusPanel.setBackground(bgColor);
		// Legend LEDs: lit, unlit, and unlit with a red off colour. These match the colours
		// readSelectedRegister gives output bits for normal and mismatching states.
		LedIndicator bit1Led = new LedIndicator(0, 0, 15, 15, true, false, null, 1, 0);
		JLabel bit1Label = new JLabel(bundle.getString("Status_panel_legend_bit1_text"));
		LedIndicator bit0Led = new LedIndicator(0, 0, 15, 15, false, false, null, 1, 0);
		JLabel bit0Label = new JLabel(bundle.getString("Status_panel_legend_bit0_text"));
		LedIndicator bitFailLed = new LedIndicator(0, 0, 15, 15, false, false, null, 1, 0);
		bitFailLed.offColor = Color.RED;
		JLabel bitFailLabel = new JLabel(bundle.getString("Status_panel_legend_bit_fail_text"));
		GroupLayout statusPanelLayout = new GroupLayout(statusPanel);
		statusPanel.setLayout(statusPanelLayout);
		statusPanelLayout.setAutoCreateGaps(true);
		statusPanelLayout.setAutoCreateContainerGaps(true);
		statusPanelLayout.setHorizontalGroup(
				statusPanelLayout.createSequentialGroup()
				.addGroup(statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(bit1Led, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(bit0Led, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(bitFailLed, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addGroup(statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(bit1Label, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(bit0Label, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(bitFailLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								);
		statusPanelLayout.setVerticalGroup(
				statusPanelLayout.createSequentialGroup()
				.addGroup(statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(bit1Led, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(bit1Label, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addGroup(statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(bit0Led, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(bit0Label, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addGroup(statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(bitFailLed, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addComponent(bitFailLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
										);

		// Build the register panel
		JPanel registerPanel = new JPanel();
		registerPanel.setBackground(bgColor);	
		GroupLayout registerPanelLayout = new GroupLayout(registerPanel);
		registerPanel.setLayout(registerPanelLayout);
		registerPanelLayout.setAutoCreateGaps(false);
		registerPanelLayout.setAutoCreateContainerGaps(true);
		// Top row: a 180 px label column, then the selector column (address combo 250 px, others
		// 180 px), a 20 px gap and the 450 px status panel. Below it sit data-out and data-in side
		// by side at 450 px each with a 5 px gap. The command log spans 900 px at the bottom.
		registerPanelLayout.setHorizontalGroup(
				registerPanelLayout.createSequentialGroup()
				.addGroup(registerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						// All the target information in the left column
						.addGroup(registerPanelLayout.createSequentialGroup()
								.addGroup(registerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(memberLabel, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
										.addComponent(addressLabel, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
										.addComponent(selectedAddressTextLabel, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
										.addComponent(selectedWidthTextLabel, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE))
										.addGroup(registerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(memberCombo, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
												.addComponent(addressCombo, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
												.addComponent(selectedAddressLabel, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
												.addComponent(selectedWidthLabel, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE))
												.addGap(20)
												.addGroup(registerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
														.addComponent(statusPanel, GroupLayout.PREFERRED_SIZE, 450, GroupLayout.PREFERRED_SIZE)))
								// below it the data-out
								.addGap(5)
								.addGroup(registerPanelLayout.createSequentialGroup()
										.addGroup(registerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(dataOutPanel, GroupLayout.PREFERRED_SIZE, 450, GroupLayout.PREFERRED_SIZE))
										// and next to it the data-in
										.addGap(5)
										.addGroup(registerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(dataInPanel, GroupLayout.PREFERRED_SIZE, 450, GroupLayout.PREFERRED_SIZE)))
						// and finally, the command region at the far bottom
						.addComponent(commandScroll, GroupLayout.PREFERRED_SIZE, 900, GroupLayout.PREFERRED_SIZE))
				);
		registerPanelLayout.setVerticalGroup(
				registerPanelLayout.createSequentialGroup()
				.addGroup(registerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						// All the target information in the left column
						.addGroup(registerPanelLayout.createSequentialGroup()
								// Memory options
								.addGroup(registerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(memberLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addComponent(memberCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addGap(5)
								// Memory selection
								.addGroup(registerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(addressLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addComponent(addressCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addGap(15)
								// Selected entry
								.addGroup(registerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(selectedAddressTextLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addComponent(selectedAddressLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addGap(5)
								.addGroup(registerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(selectedWidthTextLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addComponent(selectedWidthLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
						.addComponent(statusPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addGap(5)
						.addGroup(registerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(dataOutPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(dataInPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addGap(5)
								// and finally, the command region at the far bottom
								.addGroup(registerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(commandScroll, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
										);
		// linkSize gives both combos the larger preferred width, so memberCombo is widened from
		// 180 to the address combo's 250 px. The two data panels likewise take the larger of their
		// widths and heights.
		registerPanelLayout.linkSize(SwingConstants.HORIZONTAL, memberCombo, addressCombo);
		registerPanelLayout.linkSize(SwingConstants.HORIZONTAL, dataInPanel, dataOutPanel);
		registerPanelLayout.linkSize(SwingConstants.VERTICAL, dataInPanel, dataOutPanel);
		
		// Finish off the sub panel
		master = new RegisterSubPanel(this, (byte) 0);  // The register tool panel
		master.setBackground(bgColor);
		master.setLayout(new BoxLayout(master, BoxLayout.Y_AXIS));
		master.add(registerPanel);
		// Runs last, after every field is assigned, so the ComboSelectionListener sees a fully
		// built panel. JComboBox throws IllegalArgumentException for index 0 when the memory list
		// is empty.
		memberCombo.setSelectedIndex(0);
	}

	/**
	 * @return The main panel to display
	 */
	@Override
	public final BaseView getView() { 
		// Returns the same instance on every call.
		return master; 
	}

	/**
	 * Neither apply nor release touches the device. Register access happens only through the
	 * static methods below.
	 */
	@Override
	public final void apply(SensorRemote gaugeDevice) {
		// Nothing to apply
	}

	@Override
	public final void release(SensorRemote gaugeDevice) {
		// Nothing to release
	}

	/**
	 * Writes the input bits to the selected register and optionally reads the value back for verification
	 */
	static void writeSelectedRegister(RegisterSetupPanel panel) {
		// Streaming is paused for the register access and resumed afterwards
		boolean streaming = panel.device.isStreaming();
		if (streaming) {
			panel.device.stopMeasurement();
		}
		// The memory may be any Option from the combo. A null register is handled just below.
		Option memory = (Option) panel.memberCombo.getSelectedItem();
		Setting register = (Setting) panel.addressCombo.getSelectedItem();
		// With no address selected nothing is written, but streaming is still resumed.
		if (register == null) {
			if (streaming) {
				panel.device.restartMeasurement();
			}
			return;
		}
		// No leading zero is added here: index 5 gives "5", whereas readSelectedRegister sends
		// "05".
		String address = Integer.toHexString(register.index);
		
		// Collect the input bits, highest bit first
		int value = 0;
		// Walks from bit 15 down to 0. Each step ORs the current bit into position 0, then shifts
		// left except after bit 0, so bit i ends in position i. Example: with only bits 4 and 0
		// on, bit 4 sets 1, four shifts make 16, and bit 0 adds 1, giving 17 (0x11). All 16 LEDs
		// are packed whatever registerWidth is.
		for (int i = 15; i >= 0; i--) {
			if (panel.inputBits[i].on) {
				value |= 1;
			}
			if (i != 0) {
				value <<= 1;
			}
		}
		// The hex string is lowercase and padded only to two digits: 17 gives "11", 5 gives "05",
		// 0 gives "00", and 0x1234 stays "1234".
		String data = Integer.toHexString(value);
		if (data.length() < 2) {
			data = "0" + data;
		}
		
		String error;
		// The multi-ASIC type is tested first. Only the fallback passes memory.label instead of
		// the Option itself.
		if (panel.device instanceof AbstractMultiAsicDemoSystem) {
			error = ((AbstractMultiAsicDemoSystem) panel.device).writeRegister(memory, address, data);
		} else if (panel.device instanceof AbstractDemoSystem) {
			error = ((AbstractDemoSystem) panel.device).writeRegister(memory, address, data);
		} else {
			error = panel.device.writeRegister(memory.label, address, data);
		}
		// The log is refreshed before the error check, so a failed write's commands are still
		// shown.
		panel.commandArea.setText(panel.device.getCommandLog());
		// A non-null return means the write failed. Only the bundle's generic message is shown,
		// not the returned text.
		if (error != null) {
			panel.messenger.showError(panel.bundle.getString("Error_text"), panel.bundle.getString("Register_setup_write_error"));
			if (streaming) {
				panel.device.restartMeasurement();
			}
			return;
		}
		
		// After a successful write the read-back is optional. Its text is normalised the same way
		// readSelectedRegister normalises its result.
		if (panel.verifyCheckBox.isSelected()) {
			String readBack;
			if (panel.device instanceof AbstractMultiAsicDemoSystem) {
				readBack = ((AbstractMultiAsicDemoSystem) panel.device).readRegister(memory, address);
			} else if (panel.device instanceof AbstractDemoSystem) {
				readBack = ((AbstractDemoSystem) panel.device).readRegister(memory, address);
			} else {
				readBack = panel.device.readRegister(memory.label, address);
			}
			// A null read-back becomes "", which makes parseInt below throw and produces the
			// generic verify warning.
			if (readBack == null) {
				readBack = "";
			}
			// The hex label shows the read-back after the trailing comma is removed but before any
			// "0x" prefix is stripped, so "0x11," is shown as "0x11" and parsed as "11".
			if (readBack.endsWith(",")) {
				readBack = readBack.substring(0, readBack.length() - 1);
			}
			panel.outputHexLabel.setText(readBack);
			if (readBack.startsWith("0x")) {
				readBack = readBack.substring(2);
			}
			try {
				int readValue = Integer.parseInt(readBack, 16);
				int bits = readValue;
				panel.outputDecLabel.setText(String.valueOf(readValue));
				// Only the low min(registerWidth, 16) output LEDs are updated, from bit 0 upward.
				// Higher LEDs keep their previous state, and with registerWidth 0 none change.
				for (int i = 0; i < Math.min(panel.registerWidth, panel.outputBits.length); i++) {
					if ((bits & 1) == 1) {
						panel.outputBits[i].setOn(true);
					} else {
						panel.outputBits[i].setOn(false);
					}
					bits >>= 1;
				}
				// Re-parsing data gives back the packed value, so the comparison is between the
				// value written and the value read.
				int expectedValue = Integer.parseInt(data, 16);
				if (readValue != expectedValue) {
					String title = panel.bundle.getString("Warning_text");
					String message = "Data verify failed. ";
					// Example: expected 17 with a 16-bit width gives "17 / 0x0011", and a 20-bit
					// width gives "17 / 0x00011". A shorter string is padded, a longer one is
					// shown in full.
					if (panel.registerWidth <= 16) {
						message = message + "expectedValue: "
								+ String.format("%d / 0x%04x", expectedValue, expectedValue);
					} else {
						message = message + "expectedValue: "
								+ String.format("%d / 0x%05x", expectedValue, expectedValue);
					}
					if (panel.registerWidth <= 16) {
						message = message + ", readValue: "
								+ String.format("%d / 0x%04x", readValue, readValue);
					} else {
						message = message + ", readValue: "
								+ String.format("%d / 0x%05x", readValue, readValue);
					}
					panel.messenger.showWarning(title, message);
				}
			} catch (NumberFormatException e) {
				logger.severe(e.getMessage());
				e.printStackTrace();
				panel.messenger.showWarning(panel.bundle.getString("Warning_text"), "Data verify failed");
			}
		}
		if (streaming) {
			panel.device.restartMeasurement();
		}
	}

	/**
	 * Shows the description of the selected register and reads its current value
	 */
	static void readSelectedRegister(RegisterSetupPanel panel) {
		// Streaming is paused for the register access and resumed afterwards
		boolean streaming = panel.device.isStreaming();
		if (streaming) {
			panel.device.stopMeasurement();
		}
		Option memory = (Option) panel.memberCombo.getSelectedItem();
		Setting register = (Setting) panel.addressCombo.getSelectedItem();
		if (register == null) {
			if (streaming) {
				panel.device.restartMeasurement();
			}
			return;
		}
		// Example: index 10 gives "a", padded to "0a", shown as "0x0A". The padded lowercase form
		// is what is passed to readRegister.
		String address = Integer.toHexString(register.index);
		// registerWidth is set before the field parsing below, so it keeps the new width even if
		// that parsing fails.
		String width = String.valueOf(register.position);
		panel.registerWidth = Integer.parseInt(width);
		if (address.length() < 2) {
			address = "0" + address;
		}
		panel.selectedAddressLabel.setText("0x" + address.toUpperCase());
		panel.selectedWidthLabel.setText(width);
		
		// Reset all the bit descriptions and colors
		for (int i = 0; i < 16; i++) {
			panel.outputBits[i].setToolTipText("N/A");
			panel.outputBits[i].offColor = Color.BLACK;
			panel.outputBits[i].onColor = Color.GREEN;
			panel.outputBitLabels[i].setText("N/A");
			panel.inputBits[i].setToolTipText("N/A");
			panel.inputBitLabels[i].setText("N/A");
		}
		if (register != null) {
			try {
				// The HTML paragraph with width 500 makes Swing wrap the long description inside
				// the tooltip.
				panel.dataInPanel.setToolTipText("<html><p width=\"500\">" + register.key + "</p></html>");
				panel.dataOutPanel.setToolTipText("<html><p width=\"500\">" + register.key + "</p></html>");
				// Each field's address is either "high:low" or a single bit number. Fields named
				// "-" leave their bits at "N/A".
				for (AddressRange field : (ArrayList<AddressRange>) register.entries) {
					// A field covers either a single bit or a "high:low" range
					String[] range = field.address.split(":");
					if (range.length > 1) {
						int high = Integer.parseInt(range[0]);
						int low = Integer.parseInt(range[1]);
						// high counts down to low and each bit gets the suffix high - low.
						// Example: field F at "7:4" labels bit 7 F[3], bit 6 F[2], bit 5 F[1] and
						// bit 4 F[0], and gives all four the field's format as tooltip.
						for (; low <= high; high--) {
							if (!field.name.equals("-")) {
								panel.outputBits[high].setToolTipText(field.format);
								panel.inputBits[high].setToolTipText(field.format);
								panel.inputBitLabels[high].setText(field.name + "[" + (high - low) + "]");
								panel.outputBitLabels[high].setText(field.name + "[" + (high - low) + "]");
							}
						}
						continue;
					}
					// Single-bit form: address "3" labels bit 3 with the bare field name and the
					// format tooltip.
					if (!field.name.equals("-")) {
						panel.outputBits[Integer.parseInt(range[0])].setToolTipText(field.format);
						panel.inputBits[Integer.parseInt(range[0])].setToolTipText(field.format);
						panel.inputBitLabels[Integer.parseInt(range[0])].setText(field.name);
						panel.outputBitLabels[Integer.parseInt(range[0])].setText(field.name);
					}
				}
				// Mark the bits whose expected value would show as a failure
				String expectedBits = register.getValueFor(panel.memoryName);
				if (expectedBits != null) {
					int i = expectedBits.length() - 1;
					int bit = 0;
					while (i >= 0) {
						if (expectedBits.charAt(i) == '1') {
							panel.outputBits[bit].offColor = Color.RED;
						} else if (expectedBits.charAt(i) == '0') {
							panel.outputBits[bit].onColor = Color.RED;
						}
						i--;
						bit++;
					}
				}
			} catch (Exception e) {
				logger.severe(e.getLocalizedMessage());
				e.printStackTrace();
				panel.messenger.showError(panel.bundle.getString("Error_text"), panel.bundle.getString("Error_failed_to_read_register") + register);
				if (streaming) {
					panel.device.restartMeasurement();
				}
				return;
			}
		}
		
		String result;
		// The device dispatch follows the same order as the write path.
		if (panel.device instanceof AbstractMultiAsicDemoSystem) {
			result = ((AbstractMultiAsicDemoSystem) panel.device).readRegister(memory, address);
		} else if (panel.device instanceof AbstractDemoSystem) {
			result = ((AbstractDemoSystem) panel.device).readRegister(memory, address);
		} else {
			result = panel.device.readRegister(memory.label, address);
		}
		// The log is refreshed whether or not the read returned data.
		panel.commandArea.setText(panel.device.getCommandLog());
		// A null or empty result skips this block and reaches the error at the end.
		if (result != null && !result.equals("")) {
			// Example: "0x1a," loses the trailing comma and the prefix to become "1a", and both
			// hex widgets then show "0x1A".
			if (result.endsWith(",")) {
				result = result.substring(0, result.length() - 1);
			}
			if (result.startsWith("0x")) {
				result = result.substring(2);
			}
			panel.outputHexLabel.setText("0x" + result.toUpperCase());
			panel.inputHexField.setText("0x" + result.toUpperCase());
			try {
				// The decimal text is set in both widgets. All 16 LEDs are cleared first so bits
				// above the register width read as off. Then the low min(registerWidth, 16) bits
				// are copied into both input and output LEDs, so a following write starts from the
				// value just read. Example: 26 (0b11010) with width 8 lights bits 1, 3 and 4.
				int value = Integer.parseInt(result, 16);
				panel.outputDecLabel.setText(String.valueOf(value));
				panel.inputDecField.setText(String.valueOf(value));
				for (int i = 0; i < 16; i++) {
					panel.inputBits[i].setOn(false);
					panel.outputBits[i].setOn(false);
				}
				for (int i = 0; i < Math.min(panel.registerWidth, panel.inputBits.length); i++) {
					if ((value & 1) == 1) {
						panel.inputBits[i].setOn(true);
						panel.outputBits[i].setOn(true);
					} else {
						panel.inputBits[i].setOn(false);
						panel.outputBits[i].setOn(false);
					}
					value >>= 1;
				}
			} catch (NumberFormatException e) {
				logger.severe(e.getMessage());
				e.printStackTrace();
				panel.messenger.showError(panel.bundle.getString("Error_text"), panel.bundle.getString("Error_failed_to_read_register") + register);
			}
			if (streaming) {
				panel.device.restartMeasurement();
			}
			return;
		}
		// Reached only for a null or empty result.
		panel.messenger.showError(panel.bundle.getString("Error_text"), panel.bundle.getString("Error_failed_to_read_register") + register);
		if (streaming) {
			panel.device.restartMeasurement();
		}
	}

}
