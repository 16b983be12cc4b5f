/*
 * Builds the register editor screen for a demo device. The screen has combos to pick a target
 * memory and one of its register settings, labels for the chosen address and width, a read panel
 * and a write panel with hex and decimal values, and a legend. When the device's SPI protocol is
 * "off-frame", it also has request and response bit displays, plus a log of the commands sent. The
 * constructor creates small listener objects that work directly on this editor's package fields.
 * Choosing a target refills the register combo, and choosing a register or pressing read runs a
 * read. Pressing write sends the hex field, and typing in either write field updates the other.
 * displayedWord maps each bit display to a word in the array returned by a transfer.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public final class RegisterEditor extends ViewController {

	public RegisterEditor(
			final BaseDemoFrame demoFrame, 
			final Color demoColor)
	{
		super(demoFrame);
		// Listeners report errors through this sink, which is the hosting frame itself.
		messageSink = demoFrame; 

		// The bundle is loaded only when none is present. Every label and tooltip below reads from
		// it, so it must be available by the time the first getString runs.
		if (bundle == null) {
			try {
				bundle = ChecksumUtil.loadBundle(
						"MFIDemo",
						"etc" + File.separator + "language" + File.separator,
						new Locale("en", "US"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The write panel has a hex field and a decimal field, each kept in step with the other by
		// a key listener, and a button that sends the hex field's text.
		writeDataPanel = new JPanel();
		TitledBorder writeDataPanelBorder = BorderFactory.createTitledBorder(
				bundle.getString("Datain_panel_text"));
		writeDataPanel.setBorder(writeDataPanelBorder);
		writeDataPanel.setBackground(demoColor);

		JLabel writeHexLabel = new JLabel("Hex:");
		writeHexField = new JTextField();
		writeHexField.addKeyListener(new WriteHexFieldListener(this));

		JLabel writeDecLabel = new JLabel("Dec:");
		writeDecField = new JTextField();
		writeDecField.addKeyListener(new WriteDecimalFieldListener(this));

		final JButton writeBtn = new JButton(
				bundle.getString("Register_setup_write_btn"));
		writeBtn.setToolTipText(
				bundle.getString("Register_setup_write_btn_tooltip"));
		writeBtn.addActionListener(new WriteButtonListener(this));

		final GroupLayout writeDataPanelLayout = new GroupLayout(
				writeDataPanel);
		writeDataPanel.setLayout(writeDataPanelLayout);

		writeDataPanelLayout.setAutoCreateGaps(false);
		writeDataPanelLayout.setAutoCreateContainerGaps(true);
		// Horizontally, the panel has a label column, a 10-pixel gap, a 90-wide field column, a
		// 20-pixel gap and a 150-wide button. The hex and decimal rows share the two columns.
		writeDataPanelLayout.setHorizontalGroup(
				writeDataPanelLayout.createSequentialGroup()
					.addGroup(writeDataPanelLayout
							.createParallelGroup(Alignment.LEADING)
							.addGroup(writeDataPanelLayout.createSequentialGroup()
									.addGroup(writeDataPanelLayout
											.createParallelGroup(Alignment.LEADING)
											.addComponent(writeHexLabel, 
													GroupLayout.PREFERRED_SIZE,
													GroupLayout.DEFAULT_SIZE,
													GroupLayout.PREFERRED_SIZE)
											.addComponent(writeDecLabel,
													GroupLayout.PREFERRED_SIZE,
													60,
													GroupLayout.PREFERRED_SIZE)
									)
									.addGap(10, 10, 10)
									.addGroup(writeDataPanelLayout
											.createParallelGroup(Alignment.LEADING)
											.addComponent(writeHexField,
													GroupLayout.PREFERRED_SIZE,
													90,
													GroupLayout.PREFERRED_SIZE)
											.addComponent(writeDecField,
													GroupLayout.PREFERRED_SIZE,
													90,
													GroupLayout.PREFERRED_SIZE)
									)
									.addGap(20)
									.addGroup(writeDataPanelLayout
											.createParallelGroup(Alignment.LEADING)
											.addComponent(writeBtn,
													GroupLayout.PREFERRED_SIZE,
													150,
													GroupLayout.PREFERRED_SIZE)
									)
							)
					));
		// Vertically, the button sits on the hex row, and the decimal row is stacked below it.
		writeDataPanelLayout.setVerticalGroup(
				writeDataPanelLayout.createSequentialGroup()
					.addGroup(writeDataPanelLayout
							.createParallelGroup(Alignment.LEADING)
							.addComponent(writeHexLabel,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE)
							.addComponent(writeHexField,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE)
							.addComponent(writeBtn,
									GroupLayout.PREFERRED_SIZE,
									GroupLayout.DEFAULT_SIZE,
									GroupLayout.PREFERRED_SIZE)
					)
					.addGroup(writeDataPanelLayout
							.createParallelGroup(Alignment.LEADING)
							.addComponent(writeDecLabel,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE)
							.addComponent(writeDecField,
									GroupLayout.PREFERRED_SIZE,
									20,
									GroupLayout.PREFERRED_SIZE)
					));

		// The read panel mirrors the write panel, but its values are plain labels that start at
		// "0" and are overwritten after each read.
		readDataPanel = new JPanel();
		final TitledBorder readDataPanelBorder = BorderFactory.createTitledBorder(
				bundle.getString("Dataout_panel_text"));
		readDataPanel.setBorder(readDataPanelBorder);
		readDataPanel.setBackground(demoColor);

		final JLabel readHexLabelText = new JLabel("Hex:");
		readHexLabel = new JLabel("0");

		final JLabel readDecLabelText = new JLabel("Dec:");
		readDecLabel = new JLabel("0");

		// The listener is kept in a field because TargetSelectionListener must detach it and
		// reattach it around each refill of the register combo.
		readListener = new ReadButtonListener(this);
		final JButton readBtn = new JButton(
				bundle.getString("Register_setup_read_btn"));
		readBtn.setToolTipText(
				bundle.getString("Register_setup_read_btn_tooltip"));
		readBtn.addActionListener(readListener);

		final GroupLayout readDataPanelLayout = new GroupLayout(readDataPanel);
		readDataPanel.setLayout(readDataPanelLayout);

		readDataPanelLayout.setAutoCreateGaps(false);
		readDataPanelLayout.setAutoCreateContainerGaps(true);
		// The layout uses the same columns as the write panel, with 30-wide captions, 90-wide
		// values and a 150-wide button.
		readDataPanelLayout.setHorizontalGroup(
				readDataPanelLayout.createSequentialGroup()
						.addGroup(readDataPanelLayout
								.createParallelGroup(Alignment.LEADING)
								.addGroup(readDataPanelLayout.createSequentialGroup()
										.addGroup(readDataPanelLayout
												.createParallelGroup(Alignment.LEADING)
												.addComponent(readHexLabelText, 
														GroupLayout.PREFERRED_SIZE,
														30,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(readDecLabelText,
														GroupLayout.PREFERRED_SIZE,
														30,
														GroupLayout.PREFERRED_SIZE)
										)
										.addGap(10)
										.addGroup(readDataPanelLayout
												.createParallelGroup(Alignment.LEADING)
												.addComponent(readHexLabel,
														GroupLayout.PREFERRED_SIZE,
														90,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(readDecLabel,
														GroupLayout.PREFERRED_SIZE,
														90,
														GroupLayout.PREFERRED_SIZE)
										)
										.addGap(20)
										.addGroup(readDataPanelLayout
												.createParallelGroup(Alignment.LEADING)
												.addComponent(readBtn,
														GroupLayout.PREFERRED_SIZE,
														150,
														GroupLayout.PREFERRED_SIZE)
										)
								)
						)
		);
		// Rows here are 30 high, against 20 in the write panel. linkSize below still gives both
		// panels one common height.
		readDataPanelLayout.setVerticalGroup(
				readDataPanelLayout.createSequentialGroup()
						.addGroup(readDataPanelLayout
								.createParallelGroup(Alignment.LEADING)
								.addComponent(readHexLabelText,
										GroupLayout.PREFERRED_SIZE,
										30,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(readHexLabel, 
										GroupLayout.PREFERRED_SIZE,
										30,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(readBtn,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
						)
						.addGroup(readDataPanelLayout
								.createParallelGroup(Alignment.LEADING)
								.addComponent(readDecLabelText,
										GroupLayout.PREFERRED_SIZE,
										30,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(readDecLabel,
										GroupLayout.PREFERRED_SIZE,
										30,
										GroupLayout.PREFERRED_SIZE)
						)
		);

		final JLabel targetLabel = new JLabel(
				bundle.getString("Register_setup_target_mem_text"));
		targetLabel.setToolTipText(
				bundle.getString("Register_setup_target_mem_text_tooltip"));
		// Each target Option carries its register settings in items. Those settings, not the
		// targets, fill the register combo.
		final List<Option> targetList = device.getMemories();
		targetCombo = new JComboBox(targetList.toArray(new Option[targetList.size()]));
		targetCombo.setToolTipText(
				bundle.getString("Register_setup_target_mem_text_tooltip"));
		targetCombo.addActionListener(new TargetSelectionListener(this));

		final JLabel memoryLabel = new JLabel(
				bundle.getString("Register_setup_mem_addr_text"));
		memoryLabel.setToolTipText(
				bundle.getString("Register_setup_mem_addr_text_tooltip"));
		// The register combo starts empty. It is filled only when a target is selected, including
		// the selection made at the end of this constructor.
		memoryCombo = new JComboBox();
		memoryCombo.setToolTipText(
				bundle.getString("Register_setup_mem_addr_text_tooltip"));
		memoryCombo.setEditable(false);
		// Choosing a register triggers a read through the same listener as the read button.
		memoryCombo.addActionListener(readListener);

		final JLabel selectedAddressText = new JLabel(
				bundle.getString("Register_setup_target_address"));
		selectedAddressText.setToolTipText(
				bundle.getString("Register_setup_selected_addr_text"));
		selectedAddressLabel = new JLabel();
		selectedAddressLabel.setToolTipText(
				bundle.getString("Register_setup_selected_addr_text"));

		final JLabel widthText = new JLabel(
				bundle.getString("Register_setup_target_width"));
		widthText.setToolTipText(
				bundle.getString("Register_setup_selected_addr_width_text"));
		selectedWidthLabel = new JLabel();
		selectedWidthLabel.setToolTipText(
				bundle.getString("Register_setup_selected_addr_width_text"));

		// Both panes are filled only when the protocol is "off-frame"; otherwise they are hidden.
		JPanel reqPane = null;
		JPanel resPane = null;

		// The SPI settings decide below whether bit displays are built at all.
		SpiInterface spiConfig = device.getSpiInterface();

		
		if (spiConfig.protocol.equals("off-frame")) {
			reqPane = new JPanel();
			reqPane.setBackground(demoColor);
			reqPane.setBorder(BorderFactory.createTitledBorder("Request"));
			reqPane.setLayout(new BoxLayout(reqPane, BoxLayout.Y_AXIS));
			resPane = new JPanel();
			resPane.setBackground(demoColor);
			resPane.setBorder(BorderFactory.createTitledBorder("Response"));
			resPane.setLayout(new BoxLayout(resPane, BoxLayout.Y_AXIS));

			// Only frames whose visibility is exactly "yes" count. Each visible frame needs two
			// displays, one for its request word and one for its response word. For example, 3
			// frames with 2 visible give 4 displays.
			int frameCounter = 0;
			for (Frame frame : spiConfig.frames) {
				if (frame.visibility.equals("yes"))
					frameCounter++;
			}
			bitValueDisplays = new BitTracePanel[frameCounter*2];

			// Every display is built with the same arguments, so all of them share one size and
			// color scheme.
			for (int i = 0; i < bitValueDisplays.length; i++)
				bitValueDisplays[i] = new BitTracePanel(25, 25, 32, 0, 
						Color.LIGHT_GRAY, Color.BLACK);

			// first half of the displays shows the request frames, second half the response frames
			int counter = 0;
			int counter2 = 0;
			// Visible frames are taken in list order until half the displays are placed. Frames
			// not marked visible "yes" are skipped.
			for (Frame frame : spiConfig.frames) {
				// Stopping at half fills displays 0 to half-1. With 4 displays, these are displays
				// 0 and 1.
				if (counter == bitValueDisplays.length/2) {
					break;
				}
				if (!frame.visibility.equals("yes"))
					continue;
				JPanel requestFrame = new JPanel();
				requestFrame.setLayout(new BoxLayout(requestFrame, BoxLayout.Y_AXIS));
				requestFrame.setBackground(demoColor);
				requestFrame.setBorder(BorderFactory.createTitledBorder(
						frame.frameId));
				requestFrame.setToolTipText(frame.description);
				requestFrame.add(bitValueDisplays[counter]);
				// Under each bit display, a FieldRangePanel is built from the frame's bits with
				// matching 25 and 32 size arguments.
				requestFrame.add(new FieldRangePanel(25, 25, 32, Color.WHITE, frame.bits));
				reqPane.add(requestFrame);
				++counter;
			}
			// The second pass walks the same visible frames in the same order, so response pane
			// entry k belongs to the same frame as request pane entry k. Its limit, length minus
			// length/2, equals half because length is always even.
			for (Frame frame : spiConfig.frames) {
				if (counter2 == bitValueDisplays.length - bitValueDisplays.length/2) {
					break;
				}
				if (!frame.visibility.equals("yes"))
					continue;
				JPanel responseFrame = new JPanel();
				responseFrame.setLayout(new BoxLayout(responseFrame, BoxLayout.Y_AXIS));
				responseFrame.setBackground(demoColor);
				responseFrame.setBorder(BorderFactory.createTitledBorder(
						frame.frameId));
				responseFrame.setToolTipText(frame.description);
				// Response displays are taken from the upper half. For example, with 4 displays,
				// counter2 values 0 and 1 use displays 2 and 3.
				responseFrame.add(bitValueDisplays[counter2+bitValueDisplays.length/2]);
				responseFrame.add(new FieldRangePanel(25, 25, 32, Color.WHITE, frame.bits));
				resPane.add(responseFrame);
				++counter2;
			}
		} else {
			// These panes are empty and hidden but still created, so the layout below can add them
			// without null checks.
			reqPane = new JPanel();
			resPane = new JPanel();
			reqPane.setVisible(false);
			resPane.setVisible(false);
		}

		// The command area is overwritten with the device's command log after every read or write.
		commandArea = new JTextArea();

		commandArea.setFont(new Font("SansSerif", Font.PLAIN, 14));
		commandArea.setToolTipText(bundle.getString("Register_setup_cmd_tooltip"));
		commandArea.setLineWrap(true);
		commandArea.setWrapStyleWord(false);
		
		JScrollPane commandScrollPane = new JScrollPane(commandArea);
		commandScrollPane.setBackground(demoColor);
		commandScrollPane.setBorder(BorderFactory.createTitledBorder(
				bundle.getString("Register_setup_cmd_border_title")));
		commandScrollPane.setPreferredSize(new Dimension(450,75));

		// These are plain local aliases of the bundle and the color, used for the legend panel.
		final ResourceBundle bun = bundle;
		final Color demoColorCopy = demoColor;


		// The legend explains the display states with three LEDs and captions: bit set, bit clear
		// and bit failure.
		final JPanel statusPanelCopy = new JPanel();
		statusPanelCopy.setBorder(BorderFactory.createTitledBorder(
				bun.getString("Status_panel_legend_text")));
		statusPanelCopy.setBackground(demoColorCopy);

		final LedIndicator bitHighLed = new LedIndicator(0, 0, 
				15, 15, true, false, null, 1, 0);
		final JLabel bitHighLabel = new JLabel(
				bun.getString("Status_panel_legend_bit1_text"));
		final LedIndicator bitLowLed = new LedIndicator(0, 0, 
				15, 15, false, false, null, 1, 0);
		final JLabel bitLowLabel = new JLabel(
				bun.getString("Status_panel_legend_bit0_text"));
		final LedIndicator bitFailLed = new LedIndicator(0, 0, 
				15, 15, false, false, null, 1, 0);
		// The failure LED is built the same way as the clear-bit LED. Only its off color differs,
		// being red.
		bitFailLed.offColor = Color.RED;
		final JLabel bitFailLabel = new JLabel(
				bun.getString("Status_panel_legend_bit_fail_text"));

		GroupLayout statusPanelLayout = new GroupLayout(statusPanelCopy);
		statusPanelCopy.setLayout(statusPanelLayout);
		statusPanelLayout.setAutoCreateGaps(true);
		statusPanelLayout.setAutoCreateContainerGaps(true);
		// The LEDs form one column and their captions another, and each LED shares a row with its
		// caption.
		statusPanelLayout.setHorizontalGroup(
				statusPanelLayout.createSequentialGroup()
				.addGroup(statusPanelLayout
						.createParallelGroup(Alignment.LEADING)
						.addComponent(bitHighLed, 
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addComponent(bitLowLed, 
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addComponent(bitFailLed, 
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						)
				.addGroup(statusPanelLayout
						.createParallelGroup(Alignment.LEADING)
						.addComponent(bitHighLabel, 
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addComponent(bitLowLabel, 
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addComponent(bitFailLabel, 
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						)
		);
		statusPanelLayout.setVerticalGroup(
				statusPanelLayout.createSequentialGroup()
				.addGroup(statusPanelLayout
						.createParallelGroup(Alignment.LEADING)
						.addComponent(bitHighLed,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addComponent(bitHighLabel,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						)
				.addGroup(statusPanelLayout
						.createParallelGroup(Alignment.LEADING)
						.addComponent(bitLowLed,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addComponent(bitLowLabel,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						)
				.addGroup(statusPanelLayout
						.createParallelGroup(Alignment.LEADING)
						.addComponent(bitFailLed,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addComponent(bitFailLabel,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						)
		);

		final JPanel viewportPanel = new JPanel();
		viewportPanel.setBackground(demoColorCopy);

		final GroupLayout viewportPanelLayout = new GroupLayout(viewportPanel);
		viewportPanel.setLayout(viewportPanelLayout);
		viewportPanelLayout.setAutoCreateGaps(false);
		viewportPanelLayout.setAutoCreateContainerGaps(true);
		// The top row holds a caption column 180 wide, a column of combos and value labels, a
		// 20-pixel gap, and the legend 450 wide. Below it, the read and write panels sit side by
		// side, 450 each. The request pane, response pane and command log follow, each 900 wide.
		viewportPanelLayout.setHorizontalGroup(
				viewportPanelLayout.createSequentialGroup()
						.addGroup(viewportPanelLayout
								.createParallelGroup(Alignment.LEADING)
								.addGroup(viewportPanelLayout
										.createSequentialGroup()
										.addGroup(viewportPanelLayout
												.createParallelGroup(Alignment.LEADING)
												.addComponent(targetLabel,
														GroupLayout.PREFERRED_SIZE,
														180,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(memoryLabel,
														GroupLayout.PREFERRED_SIZE,
														180,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(selectedAddressText,
														GroupLayout.PREFERRED_SIZE,
														180,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(widthText,
														GroupLayout.PREFERRED_SIZE,
														180,
														GroupLayout.PREFERRED_SIZE)
										)
										.addGroup(viewportPanelLayout
												.createParallelGroup(Alignment.LEADING)
												.addComponent(targetCombo,
														GroupLayout.PREFERRED_SIZE,
														180,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(memoryCombo,
														GroupLayout.PREFERRED_SIZE,
														250,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(selectedAddressLabel,
														GroupLayout.PREFERRED_SIZE,
														180,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(selectedWidthLabel,
														GroupLayout.PREFERRED_SIZE,
														180,
														GroupLayout.PREFERRED_SIZE)
										)
										.addGap(20)
										.addGroup(viewportPanelLayout
												.createParallelGroup(Alignment.LEADING)
												.addComponent(statusPanelCopy,
														GroupLayout.PREFERRED_SIZE,
														450,
														GroupLayout.PREFERRED_SIZE)
										)
								)
								.addGap(5)
								.addGroup(viewportPanelLayout
										.createSequentialGroup()
										.addGroup(viewportPanelLayout
												.createParallelGroup(Alignment.LEADING)
												.addComponent(readDataPanel,
														GroupLayout.PREFERRED_SIZE,
														450,
														GroupLayout.PREFERRED_SIZE)
										)
										.addGap(5)
										.addGroup(viewportPanelLayout
												.createParallelGroup(Alignment.LEADING)
												.addComponent(writeDataPanel,
														GroupLayout.PREFERRED_SIZE,
														450,
														GroupLayout.PREFERRED_SIZE)
										)
								)
								.addComponent(reqPane,
										GroupLayout.PREFERRED_SIZE,
										900,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(resPane,
										GroupLayout.PREFERRED_SIZE,
										900,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(commandScrollPane,
										GroupLayout.PREFERRED_SIZE,
										900,
										GroupLayout.PREFERRED_SIZE)
						)
		);
		// Vertically, the caption and combo rows are stacked with gaps of 5, 5, 15 and 5 pixels
		// next to the legend. Then come the read and write panels, the request pane, the response
		// pane and the command log, each separated by a 5-pixel gap.
		viewportPanelLayout.setVerticalGroup(viewportPanelLayout.createSequentialGroup()
				.addGroup(viewportPanelLayout
						.createParallelGroup(Alignment.LEADING)
						.addGroup(viewportPanelLayout.createSequentialGroup()
								.addGroup(viewportPanelLayout
										.createParallelGroup(Alignment.LEADING)
										.addComponent(targetLabel,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(targetCombo,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
								)
								.addGap(5)
								.addGroup(viewportPanelLayout
										.createParallelGroup(Alignment.LEADING)
										.addComponent(memoryLabel,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(memoryCombo,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
								)
								.addGap(15)
								.addGroup(viewportPanelLayout
										.createParallelGroup(Alignment.LEADING)
										.addComponent(selectedAddressText,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(selectedAddressLabel,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
								)
								.addGap(5)
								.addGroup(viewportPanelLayout
										.createParallelGroup(Alignment.LEADING)
										.addComponent(widthText,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(selectedWidthLabel,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
								)
						)
						.addComponent(statusPanelCopy,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
				)
				.addGap(5)
				.addGroup(viewportPanelLayout
						.createParallelGroup(Alignment.LEADING)
						.addComponent(readDataPanel,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addComponent(writeDataPanel,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
				)
				.addGap(5)
				.addGroup(viewportPanelLayout
						.createParallelGroup(Alignment.LEADING)
						.addComponent(reqPane,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
				)
				.addGap(5)
				.addGroup(viewportPanelLayout
						.createParallelGroup(Alignment.LEADING)
						.addComponent(resPane,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
				)
				.addGap(5)
				.addGroup(viewportPanelLayout
						.createParallelGroup(Alignment.LEADING)
						.addComponent(commandScrollPane,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
				)
		);
		// The two combos get one common width, so the 180-wide target combo lines up with the
		// 250-wide register combo.
		viewportPanelLayout.linkSize(SwingConstants.HORIZONTAL, 
				new Component[] { targetCombo, memoryCombo });
		// The read and write panels are linked in both directions, so they always match in width
		// and in height.
		viewportPanelLayout.linkSize(SwingConstants.HORIZONTAL, 
				new Component[] { writeDataPanel, readDataPanel });
		viewportPanelLayout.linkSize(SwingConstants.VERTICAL, 
				new Component[] { writeDataPanel, readDataPanel });

		// The content panel wraps the whole layout in a vertical box and is the component that
		// getView hands out.
		contentPanel = new ContentPanel(this);
		contentPanel.setBackground(demoColor);
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		contentPanel.add(viewportPanel);
		// The device must list at least one target, because selecting index 0 of an empty combo
		// throws. The action event from this selection runs TargetSelectionListener, which fills
		// the register combo for the first target.
		targetCombo.setSelectedIndex(0);
	}

	/**
	 * This returns the panel built in the constructor, so the same instance is returned on every
	 * call.
	 */
	@Override
	public final BaseView getView() {
		return contentPanel;
	}
	/**
	 * Applying or releasing a remote does nothing here. Reads and writes go straight to the
	 * device.
	 */
	@Override
	public final void apply(final SensorRemote remote) {
	}
	@Override
	public final void release(final SensorRemote remote) {}

	/**
	 * The word a bit display shows. The demo gives request and response words in turns (request
	 * 1, response 1, request 2, ...); the first half of the displays shows the requests.
	 */
	final long displayedWord(final long[] words, final int display) {
		// The words array must hold at least as many entries as there are displays. For example,
		// with 4 displays, half is 2, so displays 0, 1, 2 and 3 read words[0], words[2], words[1]
		// and words[3].
		final int half = bitValueDisplays.length / 2;
		return words[display < half ? 2 * display : 2 * (display - half) + 1];
	}

	/**
	 * This is created once in the constructor and returned by getView.
	 */
	private ContentPanel contentPanel;
	/**
	 * Errors are shown through this sink, given a title and a message text.
	 */
	protected DemoCallbacks messageSink;

	/**
	 * The target combo holds the Option entries from device.getMemories().
	 */
	JComboBox targetCombo;
	/**
	 * The register combo holds Setting entries from the selected target. Its index is used as the
	 * address and its position as the width.
	 */
	JComboBox memoryCombo;
	JLabel selectedAddressLabel;
	JLabel selectedWidthLabel;
	JPanel writeDataPanel;
	JPanel readDataPanel;
	JLabel readHexLabel;
	JLabel readDecLabel;
	JTextField writeHexField;
	JTextField writeDecField;
	/**
	 * This is shared by the read button and the register combo. TargetSelectionListener removes it
	 * and re-adds it by this reference.
	 */
	ActionListener readListener;
	/**
	 * This is assigned only when the SPI protocol is "off-frame". Request displays come first,
	 * then response displays, with two per visible frame.
	 */
	BitTracePanel[] bitValueDisplays;
	/**
	 * The read listener sets this from the chosen setting's position. The decimal field listener
	 * quotes it in its range error.
	 */
	int selectedWidth;
	/**
	 * This shows the device's command log as text after each transfer.
	 */
	JTextArea commandArea;
}
