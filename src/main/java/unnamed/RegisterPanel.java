/*
 * Builds a Swing panel for picking a target memory and a register from the device's memory list,
 * showing that register's address and width, and reading or writing its 16 bits through LED cells
 * and hex and decimal fields. The constructor assembles the DATA IN, DATA OUT, register setup,
 * legend and command areas with GroupLayout and wraps them in the view that getView returns.
 * readRegister and writeRegister are static and take the panel as an argument; both pause device
 * streaming, turn the selected register title into a hex address through lookupHexValue, show the
 * device command log, and restart streaming on each return path. readRegister stores the register
 * width in the width field, and writeRegister's read-back uses that field, so a read of the
 * selected register must come first for the read-back to fill the right number of LEDs.
 */
package unnamed;

import fi.murata.ds.demos.MFIDemo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Group;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * GUI panel for reading and writing sensor registers.
 *
 */
public final class RegisterPanel extends ViewController {
    
    /**
     * Container handed out by getView; it is created at the end of the constructor and holds the
     * main panel in a vertical BoxLayout.
     */
    private HiddenConstructorHolder view;

    
    /** Reference to the demo application. */
    protected MFIDemo demo;

    /** Combo box for selecting the target memory. */
    JComboBox targetCombo;
    
    /** Combo box for selecting the register address. */
    JComboBox addressCombo;
    
    /** Contains the currently selected target memory address. */
    JLabel selectedAddressLabel;
    
    /** Contains the width of the currently selected register. */
    JLabel widthLabel;
    
    /** DATA IN panel for I/O-operations. */
    JPanel dataInPanel;
    
    /** DATA OUT panel for I/O-operations. */
    JPanel dataOutPanel;
    
    /** Collection of LED cells available at the DATA IN panel. */
    LedIndicator[] inputBits;
    
    /** Collection of text fields available at the DATA IN panel. */
    JLabel[] inputBitLabels;
    
    /** Collection of LED cells available at the DATA OUT panel. */
    LedIndicator[] outputBits;
    
    /** Collection of text fields available at the DATA OUT panel. */
    JLabel[] outputBitLabels;
    
    /** HEX-field for DATA OUT register data fields. */
    JLabel hexOutLabel;
    
    /** DEC-field for DATA OUT register data fields. */
    JLabel decOutLabel;
    
    /** HEX-field for DATA IN register data fields. */
    JTextField hexInField;
    
    /** DEC-field for DATA IN register data fields. */
    JTextField decInField;
    
    /** Listener for the "Read" buttons. */
    ActionListener readListener;
    
    /** The width of the current address field. */
    int width;

    /** Area for displaying the command text of the remote. */
    JTextArea commandArea;
	
    
    /**
     * Constructor fo the Register-panel class.
     * @param reference Reference to the demo application startup class.
     * @param c Background color of the panel.
     */
    @SuppressWarnings({"unchecked"})
    public RegisterPanel(final MFIDemo reference, final Color c) {
    	// bundle, device and logger are used in this class but not declared in it, so they come
    	// from ViewController; super must run first so that bundle is ready for the resource
    	// lookups below.
    	super(reference);
    	
    	// Kept so that the static read and write helpers can raise error and warning dialogs
    	// through panel.demo.
    	this.demo = reference;
		
		/****************************************/
		/*      INITIALIZE INPUT (DATA IN)      */
		/****************************************/
		
 		this.dataInPanel = new JPanel();
 		// Every user-visible caption and tooltip in the panel, except the Hex/Dec captions and the
 		// "Open locks" button texts, is looked up by key in the inherited resource bundle.
 		TitledBorder dataInFieldsBorder =
 			BorderFactory.createTitledBorder(this.bundle.getString("Datain_panel_text"));
		this.dataInPanel.setBorder(dataInFieldsBorder);
		this.dataInPanel.setBackground(c);
		
		//initialize input hex and dec fields
		final JLabel dataInHexLabel = new JLabel("Hex:");	
		this.hexInField = new JTextField();
		// The hex and decimal input fields each get a key listener built with this panel, so those
		// listeners can reach the panel's fields.
		this.hexInField.addKeyListener(new HexFieldListener(this));

		final JLabel dataInDecLabel = new JLabel("Dec:");
		this.decInField = new JTextField();
		this.decInField.addKeyListener(new DecimalFieldListener(this));
		
		//initialize write button
		final JButton updateButton = new JButton(this.bundle.getString("Register_setup_write_btn"));
		updateButton.setToolTipText( this.bundle.getString("Register_setup_write_btn_tooltip") );
		// The localized write button and the "Open locks" button each get their own listener
		// class, both built with this panel.
		updateButton.addActionListener( new ClickActionListener(this));
		
		final JButton writeButton = new JButton("Open locks");
		writeButton.setToolTipText("Execute write sequence to open locks");
		writeButton.addActionListener( new RefreshActionListener(this));
		
		//initialize I/O bit labels and LED indicators to dataIn and dataOut panels
		this.inputBits = new LedIndicator[16];
		this.inputBitLabels = new JLabel[16];
		// Index i always holds bit i, whatever the loop direction; the descending order only
		// matters in the layout loops below.
		for (int i = 15; i >= 0; --i) {
			this.inputBits[i] = new LedIndicator(
					0,0,15,15,
					false,true,"Bit " + i,
					1,
					0);
			this.inputBitLabels[i] = new JLabel("");
			// Only the DATA IN cells get a mouse listener; the DATA OUT cells created further down
			// have none, so only input bits react to clicks.
			this.inputBits[i].addMouseListener( new BitCellMouseListener(this));
		}
		
		//initialize main panels
		final JPanel inputBitsPanel = new JPanel();
		inputBitsPanel.setBackground(c);
		// GroupLayout needs every component in both a horizontal and a vertical group; a component
		// left out of either makes layout fail at run time.
		GroupLayout layout = new GroupLayout(inputBitsPanel);
		inputBitsPanel.setLayout(layout);
		layout.setAutoCreateGaps(false);
		layout.setAutoCreateContainerGaps(true);
		
		final JLabel bitTitles[] = new JLabel[16];
		// Horizontally the bit panel is three columns side by side: bit numbers, LED cells and
		// description labels, separated by 5-pixel gaps.
		Group horizontalGroup = layout.createSequentialGroup();
		
		Group group = layout.createParallelGroup();
		for (int i = 15; i >= 0; --i) {
			bitTitles[i] = new JLabel(String.valueOf(i));
			group.addComponent(bitTitles[i]);
		}
		horizontalGroup.addGroup(group);
		horizontalGroup.addGap(5);
		
		group = layout.createParallelGroup();
		for (int i = 15; i >= 0; --i) group.addComponent(this.inputBits[i]);
		horizontalGroup.addGroup(group);
		horizontalGroup.addGap(5);
		
		group = layout.createParallelGroup();
		// Description labels are fixed at 200 pixels wide, so long field names are cut off instead
		// of widening the panel.
		for (int i = 15; i >= 0; --i) group.addComponent(this.inputBitLabels[i],GroupLayout.PREFERRED_SIZE,200,GroupLayout.PREFERRED_SIZE);
		horizontalGroup.addGroup(group);
		
		layout.setHorizontalGroup(horizontalGroup);
		
		Group verticalGroup = layout.createSequentialGroup();
		// Vertically there is one baseline-aligned row per bit, added from 15 down to 0, so the
		// top row is bit 15 and the list reads most significant bit first, matching the order
		// writeRegister packs the bits in.
		for (int i = 15; i >= 0; --i) {
			group = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
			group.addComponent(bitTitles[i]);
			group.addComponent(this.inputBits[i]);
			group.addComponent(this.inputBitLabels[i]);
			verticalGroup.addGroup(group);
			verticalGroup.addGap(3);
		}
		
		layout.setVerticalGroup(verticalGroup);
		
		// The same layout variable is reused for the outer DATA IN panel, which nests
		// inputBitsPanel below the Hex/Dec rows.
		layout = new GroupLayout(this.dataInPanel);
		this.dataInPanel.setLayout(layout);
		layout.setAutoCreateGaps(false);
		layout.setAutoCreateContainerGaps(true);
		
		// Horizontally the panel shows the captions, then the 90-pixel input fields, then the two
		// 150-pixel buttons, with the bit panel spanning underneath from the leading edge.
		layout.setHorizontalGroup(
				layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                		.addGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    		.addComponent(dataInHexLabel,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
                            .addComponent(dataInDecLabel,GroupLayout.PREFERRED_SIZE,60,GroupLayout.PREFERRED_SIZE))
                            .addGap(10, 10, 10)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    		.addComponent(this.hexInField,GroupLayout.PREFERRED_SIZE,90,GroupLayout.PREFERRED_SIZE)
                            .addComponent(this.decInField,GroupLayout.PREFERRED_SIZE,90,GroupLayout.PREFERRED_SIZE))
                    .addGap(20)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    		.addComponent(updateButton,GroupLayout.PREFERRED_SIZE,150,GroupLayout.PREFERRED_SIZE)
                    		.addComponent(writeButton,GroupLayout.PREFERRED_SIZE,150,GroupLayout.PREFERRED_SIZE)
                    	)
                    )
                    .addComponent(inputBitsPanel,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
				));
		
		// Vertically the Hex row carries the write button and the Dec row carries the "Open locks"
		// button, each 20 pixels high, followed by the bit panel.
		layout.setVerticalGroup(
				layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                		.addComponent(dataInHexLabel,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
                		.addComponent(this.hexInField,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
                		.addComponent(updateButton,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
					)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                		.addComponent(dataInDecLabel,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
                		.addComponent(this.decInField,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
                		.addComponent(writeButton,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
					)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                		.addComponent(inputBitsPanel,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
					)
				);
		
		/****************************************/
		/*      INITIALIZE OUTPUT (DATA OUT)    */
		/****************************************/
		
		this.dataOutPanel = new JPanel();
		TitledBorder dataOutFieldsBorder =
			BorderFactory.createTitledBorder( this.bundle.getString("Dataout_panel_text") );
		this.dataOutPanel.setBorder(dataOutFieldsBorder);
		this.dataOutPanel.setBackground(c);
		
		//initialize output data hex and dec fields
		final JLabel dataOutHexLabel = new JLabel("Hex:");
		// The output hex and decimal values are plain labels that start at "0"; only the read
		// helpers change them.
		this.hexOutLabel = new JLabel("0");
		
		final JLabel dataOutDecLabel = new JLabel("Dec:");
		this.decOutLabel = new JLabel("0");
		
		this.outputBits = new LedIndicator[16];
		this.outputBitLabels = new JLabel[16];
		// The output cells use the same geometry as the input cells but get no mouse listener.
		for(int i = 15; i >= 0; --i) {
			this.outputBits[i] = new LedIndicator(
					0,0,15,15,false,
					true,"Bit " + i,
					1,
					0);
			this.outputBitLabels[i] = new JLabel("");
		}
		
		final JPanel outputBitsPanel = new JPanel();
		outputBitsPanel.setBackground(c);
		// The output bit panel mirrors the input one: three columns horizontally and one row per
		// bit vertically, top row bit 15.
		GroupLayout layout2 = new GroupLayout(outputBitsPanel);
		outputBitsPanel.setLayout(layout2);
		layout2.setAutoCreateGaps(false);
		layout2.setAutoCreateContainerGaps(true);
		
		final JLabel bitTitles2[] = new JLabel[16];
		Group horizontalGroup2 = layout2.createSequentialGroup();
		
		Group group2 = layout2.createParallelGroup();
		for(int i = 15; i >= 0; --i) {
			bitTitles2[i] = new JLabel( String.valueOf(i) );
			group2.addComponent(bitTitles2[i]);
		}
		horizontalGroup2.addGroup(group2);
		horizontalGroup2.addGap(5);
		
		Group group3 = layout2.createParallelGroup();
		for(int i = 15; i >= 0; --i) group3.addComponent( this.outputBits[i]);
		horizontalGroup2.addGroup(group3);
		horizontalGroup2.addGap(5);
		
		Group group4 = layout2.createParallelGroup();
		for(int i = 15; i >= 0; --i) group4.addComponent(this.outputBitLabels[i],GroupLayout.PREFERRED_SIZE,200,GroupLayout.PREFERRED_SIZE);
		horizontalGroup2.addGroup(group4);
		
		layout2.setHorizontalGroup(horizontalGroup2);
		
		Group verticalGroup2 = layout2.createSequentialGroup();
		for(int i = 15; i >= 0; --i) {
			Group group5 = layout2.createParallelGroup(GroupLayout.Alignment.BASELINE);
			group5.addComponent(bitTitles2[i]);
			group5.addComponent(this.outputBits[i]);
			group5.addComponent(this.outputBitLabels[i]);
			verticalGroup2.addGroup(group5);
			verticalGroup2.addGap(3);
		}
		
		layout2.setVerticalGroup(verticalGroup2);
		
		// One listener instance is shared by the Read button and by the address combo, so picking
		// a new register triggers the same action as pressing Read.
		this.readListener = new UpdateActionListener(this);
		JButton readActionButton = new JButton(this.bundle.getString("Register_setup_read_btn"));
		readActionButton.setToolTipText( this.bundle.getString("Register_setup_read_btn_tooltip") );
		readActionButton.addActionListener(this.readListener);
		
		layout = new GroupLayout(this.dataOutPanel);
		this.dataOutPanel.setLayout(layout);
		layout.setAutoCreateGaps(false);
		layout.setAutoCreateContainerGaps(true);
		
		// DATA OUT has a single button, so its third column holds only the read button, above the
		// output bit panel.
		layout.setHorizontalGroup(
				layout.createSequentialGroup()
                	.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                		.addGroup(layout.createSequentialGroup()
                				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(dataOutHexLabel,GroupLayout.PREFERRED_SIZE,60,GroupLayout.PREFERRED_SIZE)
                        .addComponent(dataOutDecLabel,GroupLayout.PREFERRED_SIZE,60,GroupLayout.PREFERRED_SIZE))
                .addGap(10)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(this.hexOutLabel,GroupLayout.PREFERRED_SIZE,60,GroupLayout.PREFERRED_SIZE)
                        .addComponent(this.decOutLabel,GroupLayout.PREFERRED_SIZE,60,GroupLayout.PREFERRED_SIZE))
                .addGap(20)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(readActionButton,GroupLayout.PREFERRED_SIZE,150,GroupLayout.PREFERRED_SIZE)
                        ))
                .addComponent(outputBitsPanel,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)));
		// The decimal row has no button beside it, unlike the DATA IN panel, so the two data
		// panels differ in natural height; linkSize below makes them equal.
		layout.setVerticalGroup(
				layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                		.addComponent(dataOutHexLabel,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
                		.addComponent(this.hexOutLabel,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
                		.addComponent(readActionButton,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
                )
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                		.addComponent(dataOutDecLabel,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE)
                		.addComponent(this.decOutLabel,GroupLayout.PREFERRED_SIZE,20,GroupLayout.PREFERRED_SIZE))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                		.addComponent(outputBitsPanel,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE))
				);
		
		
		/*******************************************/
		/*        REGISTER SETUP AND COMMAND PANEL */
		/*******************************************/
			
		//initialize and populate inner panel containing register setup information and command field
		final JLabel targetComboCaption = new JLabel(this.bundle.getString("Register_setup_target_mem_text"));
		targetComboCaption.setToolTipText( this.bundle.getString("Register_setup_target_mem_text_tooltip") );
		// getMemories returns a raw list whose elements are cast to Option; their labels fill the
		// combo in list order, so combo index i matches mem.get(i), and any element that is not an
		// Option throws ClassCastException.
		final List mem = this.device.getMemories();
		final String[] mems = new String[mem.size()];
		for (int i = 0; i < mem.size(); i++) {
			final Option currentMem = (Option) mem.get(i);
			mems[i] = currentMem.label;
		}
		this.targetCombo = new JComboBox<Object>(mems);
		this.targetCombo.setToolTipText( this.bundle.getString("Register_setup_target_mem_text_tooltip") );
		// The target combo's listener receives the memory list itself, not just the label strings.
		this.targetCombo.addActionListener(new ComboRefreshListener(this,mem));

		final JLabel addressComboCaption = new JLabel(this.bundle.getString("Register_setup_mem_addr_text"));
		addressComboCaption.setToolTipText( this.bundle.getString("Register_setup_mem_addr_text_tooltip") );
		this.addressCombo = new JComboBox<Object>();
		this.addressCombo.setToolTipText( this.bundle.getString("Register_setup_mem_addr_text_tooltip") );
		// The address combo is not editable, so its selected item is always one of the register
		// titles put into it, and that title is what lookupHexValue matches.
		this.addressCombo.setEditable( false );
		// Selecting an address fires the shared read listener.
		this.addressCombo.addActionListener(this.readListener);
		
		final JLabel addressComboCaptionTwo = new JLabel(this.bundle.getString("Register_setup_target_address"));
		addressComboCaptionTwo.setToolTipText( this.bundle.getString("Register_setup_selected_addr_text") );
		this.selectedAddressLabel = new JLabel();
		this.selectedAddressLabel.setToolTipText( this.bundle.getString("Register_setup_selected_addr_text") );
		
		final JLabel widthComboCaption = new JLabel(this.bundle.getString("Register_setup_target_width"));
		widthComboCaption.setToolTipText( this.bundle.getString("Register_setup_selected_addr_width_text") );
		this.widthLabel = new JLabel();
		this.widthLabel.setToolTipText( this.bundle.getString("Register_setup_selected_addr_width_text") );
	
		
		//initialize command text area
		final Font commandFont = new Font("SansSerif",Font.PLAIN,14);
		this.commandArea = new JTextArea();
		this.commandArea.setFont(commandFont);
		this.commandArea.setToolTipText( this.bundle.getString("Register_setup_cmd_tooltip") );
		// Line wrap is on but word wrapping is off, so lines break at any character and long
		// command logs without spaces still fit the 450-by-75 area.
		this.commandArea.setLineWrap(true);
		this.commandArea.setWrapStyleWord(false);
		final JScrollPane commandFieldHolder = new JScrollPane(this.commandArea);
		
		commandFieldHolder.setBackground(c);
		commandFieldHolder.setBorder(
				BorderFactory.createTitledBorder(
					this.bundle.getString("Register_setup_cmd_border_title")));
		commandFieldHolder.setPreferredSize(new Dimension(450,75));
	
	
		//initialize "status"-panel (the panel containing little LEDs)
		final JPanel statusPanel = new JPanel();
		statusPanel.setBorder(
				BorderFactory.createTitledBorder(
						this.bundle.getString("Status_panel_legend_text")));
		statusPanel.setBackground(c);
		// The legend LEDs take no mouse listener and no label text; the red one matches the colors
		// readRegister gives a bit whose expected value is 1 but which reads 0 (off, with a red
		// offColor).
		LedIndicator onLED = new LedIndicator(0,0,15,15,true,false,null,1,0);
		final JLabel onText = new JLabel(this.bundle.getString("Status_panel_legend_bit1_text"));
		LedIndicator offLED = new LedIndicator(0,0,15,15,false,false,null,1,0);
		final JLabel offText = new JLabel(this.bundle.getString("Status_panel_legend_bit0_text"));
		final LedIndicator errorLED = new LedIndicator(0,0,15,15,false,false,null,1,0);
		errorLED.offColor = Color.RED;
		final JLabel errorLEDText = new JLabel(this.bundle.getString("Status_panel_legend_bit_fail_text"));
		
		layout2 = new GroupLayout(statusPanel);
		statusPanel.setLayout(layout2);
		// Unlike the other panels, the legend lets GroupLayout insert default gaps between its
		// components.
		layout2.setAutoCreateGaps(true);
		layout2.setAutoCreateContainerGaps(true);
		
		layout2.setHorizontalGroup(
				layout2.createSequentialGroup()
                .addGroup(layout2.createParallelGroup(GroupLayout.Alignment.LEADING)
                		.addComponent(onLED,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
                        .addComponent(offLED,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
                        .addComponent(errorLED,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE))
                .addGroup(layout2.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(onText,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
                        .addComponent(offText,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
                        .addComponent(errorLEDText,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)));
		layout2.setVerticalGroup(
				layout2.createSequentialGroup()
                .addGroup(layout2.createParallelGroup(GroupLayout.Alignment.LEADING)
                		.addComponent(onLED,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
                        .addComponent(onText,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE))
                .addGroup(layout2.createParallelGroup(GroupLayout.Alignment.LEADING)
                		.addComponent(offLED,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
                        .addComponent(offText,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE))
                .addGroup(layout2.createParallelGroup(GroupLayout.Alignment.LEADING)
                		.addComponent(errorLED,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
                        .addComponent(errorLEDText,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)));

		
		//initialize main panel and attach all elements
		final JPanel mainPanel = new JPanel();
		mainPanel.setBackground(c);
		// The main layout has a top row (setup captions, combos and labels, then the legend), a
		// middle row (DATA OUT then DATA IN, each 450 wide) and the 900-wide command area at the
		// bottom.
		layout = new GroupLayout(mainPanel);
		mainPanel.setLayout(layout);
		layout.setAutoCreateGaps(false);
		layout.setAutoCreateContainerGaps(true);
		
		
		layout.setHorizontalGroup(
				layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                		.addGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    		.addComponent(targetComboCaption,GroupLayout.PREFERRED_SIZE,180,GroupLayout.PREFERRED_SIZE)
                            .addComponent(addressComboCaption,GroupLayout.PREFERRED_SIZE,180,GroupLayout.PREFERRED_SIZE)
                            .addComponent(addressComboCaptionTwo,GroupLayout.PREFERRED_SIZE,180,GroupLayout.PREFERRED_SIZE)
                            .addComponent(widthComboCaption,GroupLayout.PREFERRED_SIZE,180,GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    		.addComponent(this.targetCombo,GroupLayout.PREFERRED_SIZE,180,GroupLayout.PREFERRED_SIZE)
                            .addComponent(this.addressCombo,GroupLayout.PREFERRED_SIZE,250,GroupLayout.PREFERRED_SIZE)
                            .addComponent(this.selectedAddressLabel,GroupLayout.PREFERRED_SIZE,180,GroupLayout.PREFERRED_SIZE)
                            .addComponent(this.widthLabel,GroupLayout.PREFERRED_SIZE,180,GroupLayout.PREFERRED_SIZE))
                    .addGap(20)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(statusPanel,GroupLayout.PREFERRED_SIZE,450,GroupLayout.PREFERRED_SIZE)))
                    .addGap(5)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(this.dataOutPanel,GroupLayout.PREFERRED_SIZE,450,GroupLayout.PREFERRED_SIZE))
                    .addGap(5)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(this.dataInPanel,GroupLayout.PREFERRED_SIZE,450,GroupLayout.PREFERRED_SIZE)))
                    .addComponent(commandFieldHolder,GroupLayout.PREFERRED_SIZE,900,GroupLayout.PREFERRED_SIZE)));
		layout.setVerticalGroup(
				layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                		.addGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    		.addComponent(targetComboCaption,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
                            .addComponent(this.targetCombo,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE))
                    .addGap(5)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    		.addComponent(addressComboCaption,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
                            .addComponent(this.addressCombo,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE))
                    .addGap(15)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    		.addComponent(addressComboCaptionTwo,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
                            .addComponent(this.selectedAddressLabel,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE))
                    .addGap(5)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    		.addComponent(widthComboCaption,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
                            .addComponent(this.widthLabel,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)))
                    .addComponent(statusPanel,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE))
                    .addGap(5)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    		.addComponent(this.dataOutPanel,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
                            .addComponent(this.dataInPanel,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE))
                    .addGap(5)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    		.addComponent(commandFieldHolder,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)));
		// linkSize makes both combos equal in width and makes the two data panels equal in both
		// directions, so the shorter DATA OUT panel takes DATA IN's height.
		layout.linkSize(SwingConstants.HORIZONTAL,new Component[] {this.targetCombo,this.addressCombo});
		layout.linkSize(SwingConstants.HORIZONTAL,new Component[] {this.dataInPanel,this.dataOutPanel});
		layout.linkSize(SwingConstants.VERTICAL,new Component[] {this.dataInPanel,this.dataOutPanel});
		
		// The view is built last, after every field it might reach through this has been set.
		this.view = new HiddenConstructorHolder(this, (byte) 0);
		this.view.setBackground(c);
		this.view.setLayout( new BoxLayout(this.view, BoxLayout.Y_AXIS ));
		this.view.add(mainPanel);
		
		// Runs after every listener and field is in place, because the target combo's listener may
		// reach them; with an empty memory list index 0 is out of range and JComboBox throws
		// IllegalArgumentException.
		this.targetCombo.setSelectedIndex(0);
    }
    
    /**
     * Looks up the address of a register.
     * @param target Label of the target memory.
     * @param addr Title of the register.
     * @return The register address in hex, or null if not found.
     */
    @SuppressWarnings({"unchecked"})
    final String lookupHexValue(final String target, final String addr) {
    	
    	// Stays null when no memory has the given label or that memory has no register with the
    	// given title.
    	String result = null;
    	
    	// The break only leaves the inner loop, so every memory is scanned; if two memories share
    	// a label, the last matching register wins.
    	for (final Option t: (List<Option>) this.device.getMemories()) {
    		if (t.label.equals(target)) {
    			for (final Setting r: (ArrayList<Setting>) t.items) {
    				if (r.title.equals(addr)) {
    					// The index is returned as lowercase hex with no prefix and no padding,
    					// e.g. index 26 gives "1a"; writeRegister sends it as is, while
    					// readRegister pads it to two digits first.
    					result = Integer.toHexString(r.index);
    					break;
    				}
    			}
    		}
    	}
    	return result;
    }
	
    /**
     * Returns the container built in the constructor; it is the same instance on every call.
     */
    @Override
	public final BaseView getView() {
		return this.view;
	}
    
	/**
	 * Nothing is done when a remote is applied; register traffic goes through the inherited device
	 * in the static helpers.
	 */
	@Override
	public final void apply(final SensorRemote remote) {}
 	

	/**
	 * Releasing a remote likewise does nothing here.
	 */
	@Override
	public final void release(final SensorRemote remote) {}

	/**
	 * Writes the DATA IN bits to the selected register, reads the value
	 * back into the DATA OUT panel and verifies it.
	 * @param panel The register panel.
	 */
	static void writeRegister(final RegisterPanel panel) {
		// The streaming state is taken before any register access, so every return path below can
		// restart measurement only when it was running on entry.
		final boolean wasRunning = panel.device.isStreaming();
		if (wasRunning) {
			panel.device.stopMeasurement();
		}
		final String target = (String) panel.targetCombo.getSelectedItem();
		// The address is the unpadded hex from lookupHexValue, e.g. "5" rather than "05".
		final String address = panel.lookupHexValue(target, (String) panel.addressCombo.getSelectedItem());
		
		// pack the DATA IN bits, most significant bit first
		int value = 0;
		// All 16 input bits are packed, most significant first, whatever the register width: each
		// set bit ORs in a 1 and the value shifts left after every bit except bit 0; e.g. only
		// bits 15 and 0 on gives 0x8000 after fifteen shifts, then 0x8001.
		for (int bit = 15; bit >= 0; bit--) {
			if (panel.inputBits[bit].on) {
				value |= 1;
			}
			if (bit != 0) {
				value <<= 1;
			}
		}
		// The data is lowercase hex padded to at least two digits: 5 gives "05", while 0x8001
		// stays "8001".
		String data = Integer.toHexString(value);
		if (data.length() < 2) {
			data = "0" + data;
		}
		// A non-null result from the device write is treated as failure; nothing is read back
		// then.
		final String error = panel.device.writeRegister(target, address, data);
		// The command log is shown before the error check, so failed commands are visible in the
		// command area as well.
		panel.commandArea.setText(panel.device.getCommandLog());
		if (error != null) {
			panel.demo.showError(panel.bundle.getString("Error_text"), panel.bundle.getString("Register_setup_write_error"));
			if (wasRunning) {
				panel.device.restartMeasurement();
			}
			return;
		}
		// On a successful write the same register is read back so that the DATA OUT panel shows
		// what the device actually holds.
		String readBack = panel.device.readRegister(target, address);
		if (readBack == null) {
			panel.demo.showError(panel.bundle.getString("Error_text"), panel.bundle.getString("Error_failed_to_read_register") + panel.addressCombo.getSelectedItem());
			if (wasRunning) {
				panel.device.restartMeasurement();
			}
			return;
		}
		// A trailing comma in the reply is dropped, and hexOutLabel shows the reply before any
		// "0x" prefix is removed, so its text keeps whatever case and prefix the device sent.
		if (readBack.endsWith(",")) {
			readBack = readBack.substring(0, readBack.length() - 1);
		}
		panel.hexOutLabel.setText(readBack);
		if (readBack.startsWith("0x")) {
			readBack = readBack.substring(2);
		}
		try {
			// Only the lowest width bits are copied to the output LEDs, least significant first;
			// cells at or above width keep their old state, and if no read has set width yet (it
			// starts at 0), no cell changes.
			int parsed = Integer.parseInt(readBack, 16);
			final int readValue = parsed;
			panel.decOutLabel.setText(String.valueOf(parsed));
			for (int i = 0; i < panel.width; i++) {
				// E.g. width 8 and reply "a5" (165) switch on output bits 0, 2, 5 and 7 and switch
				// off bits 1, 3, 4 and 6.
				if ((parsed & 1) == 1) {
					panel.outputBits[i].setOn(true);
				} else {
					panel.outputBits[i].setOn(false);
				}
				parsed >>= 1;
			}
			// The comparison uses the full written value, bits above width included, so writing
			// 0x8001 to an 8-bit register that reads back 0x01 raises the warning.
			if (readValue != Integer.parseInt(data, 16)) {
				panel.demo.showWarning(panel.bundle.getString("Warning_text"), "Data verify failed");
			}
		} catch (final NumberFormatException e) {
			// An unparsable reply, or one above Integer.MAX_VALUE, is only logged: no dialog
			// appears, the LEDs stay as they were and the verify step is skipped.
			logger.severe(e.getMessage());
		}
		// Reached after both a successful verify and a logged parse failure.
		if (wasRunning) {
			panel.device.restartMeasurement();
		}
	}

	/**
	 * Reads the selected register and updates the address, width, bit
	 * descriptions, LED colors and both data panels.
	 * @param panel The register panel.
	 */
	@SuppressWarnings({"unchecked"})
	static void readRegister(final RegisterPanel panel) {
		// As in writeRegister, streaming is paused for the register access and restarted only if
		// it was running on entry.
		final boolean wasRunning = panel.device.isStreaming();
		if (wasRunning) {
			panel.device.stopMeasurement();
		}
		final String target = (String) panel.targetCombo.getSelectedItem();
		final String addressName = (String) panel.addressCombo.getSelectedItem();
		// The title must exist in the selected memory: the address is dereferenced below without a
		// null check.
		String address = panel.lookupHexValue(target, addressName);
		
		String widthText = null;
		// The width comes from the matching register's position field; with no match widthText
		// stays null and parseInt throws NumberFormatException, which this method does not catch.
		for (final Option t : (List<Option>) panel.device.getMemories()) {
			if (t.label.equals(target)) {
				for (final Setting r : (ArrayList<Setting>) t.items) {
					if (r.title.equals(addressName)) {
						widthText = String.valueOf(r.position);
						break;
					}
				}
			}
		}
		panel.width = Integer.parseInt(widthText);
		// The address is padded to two digits for both display and the device read, e.g. "a"
		// becomes "0a" and shows as "0x0A".
		if (address.length() < 2) {
			address = "0" + address;
		}
		panel.selectedAddressLabel.setText("0x" + address.toUpperCase());
		panel.widthLabel.setText(widthText);
		
		Setting entry = null;
		// A third scan finds the register entry itself for its bit field descriptions; it follows
		// the same matching rule as the two scans above.
		for (final Option t : (List<Option>) panel.device.getMemories()) {
			if (t.label.equals(target)) {
				for (final Setting r : (ArrayList<Setting>) t.items) {
					if (r.title.equals(addressName)) {
						entry = r;
						break;
					}
				}
			}
		}
		
		// reset bit descriptions and LED colors
		for (int i = 0; i < 16; i++) {
			panel.outputBits[i].setToolTipText("N/A");
			panel.outputBits[i].offColor = Color.BLACK;
			panel.outputBits[i].onColor = Color.GREEN;
			panel.outputBitLabels[i].setText("N/A");
			panel.inputBits[i].setToolTipText("N/A");
			panel.inputBitLabels[i].setText("N/A");
		}
		if (entry != null) {
			// The register description is wrapped in an HTML paragraph 500 pixels wide so a long
			// text wraps inside the tooltip.
			panel.dataInPanel.setToolTipText("<html><p width=\"500\">" + entry.key + "</p></html>");
			panel.dataOutPanel.setToolTipText("<html><p width=\"500\">" + entry.key + "</p></html>");
			for (final AddressRange field : (ArrayList<AddressRange>) entry.entries) {
				// A field address is either "high:low" or a single bit number, and every bit
				// number must be within 0 to 15 to index the cell arrays.
				final String[] range = field.address.split(":");
				if (range.length > 1) {
					// bit range given as "high:low"
					int high = Integer.parseInt(range[0]);
					final int low = Integer.parseInt(range[1]);
					// Walks from high down to low, labeling each bit with its offset in the field;
					// e.g. "7:4" named CFG gives bits 7 to 4 the labels CFG[3] to CFG[0].
					for (; low <= high; high--) {
						// Fields named "-" get no label or tooltip, so their bits keep "N/A".
						if (!field.name.equals("-")) {
							panel.outputBits[high].setToolTipText(field.format);
							panel.inputBits[high].setToolTipText(field.format);
							panel.inputBitLabels[high].setText(field.name + "[" + (high - low) + "]");
							panel.outputBitLabels[high].setText(field.name + "[" + (high - low) + "]");
						}
					}
					// Range fields are finished here, so the single-bit code below only handles
					// addresses without a colon.
					continue;
				}
				if (!field.name.equals("-")) {
					// A single-bit field is labeled with its plain name and no index.
					panel.outputBits[Integer.parseInt(range[0])].setToolTipText(field.format);
					panel.inputBits[Integer.parseInt(range[0])].setToolTipText(field.format);
					panel.inputBitLabels[Integer.parseInt(range[0])].setText(field.name);
					panel.outputBitLabels[Integer.parseInt(range[0])].setText(field.name);
				}
			}
			// mark bits whose value differs from the expected fixed value in red
			final String mask = entry.getDefaultValue();
			if (mask != null) {
				int pos = mask.length() - 1;
				int bit = 0;
				while (pos >= 0) {
					if (mask.charAt(pos) == '1') {
						panel.outputBits[bit].offColor = Color.RED;
					} else if (mask.charAt(pos) == '0') {
						panel.outputBits[bit].onColor = Color.RED;
					}
					pos--;
					bit++;
				}
			}
		}
		// The register is read only after labels and colors are set, and the command log is shown
		// whether or not the read succeeds.
		String value = panel.device.readRegister(target, address);
		panel.commandArea.setText(panel.device.getCommandLog());
		if (value != null && !value.equals("")) {
			// The reply is normalized to "0x" plus uppercase digits for both panels, e.g. "0x1f,"
			// becomes "0x1F" with decimal 31.
			if (value.endsWith(",")) {
				value = value.substring(0, value.length() - 1);
			}
			if (value.startsWith("0x")) {
				value = value.substring(2);
			}
			panel.hexOutLabel.setText("0x" + value.toUpperCase());
			panel.hexInField.setText("0x" + value.toUpperCase());
			try {
				int parsed = Integer.parseInt(value, 16);
				panel.decOutLabel.setText(String.valueOf(parsed));
				panel.decInField.setText(String.valueOf(parsed));
				// All 16 cells are cleared first, then the lowest width bits are set from the
				// value in both panels, so DATA IN mirrors the register and a following write
				// sends its current contents back unchanged.
				for (int i = 0; i < 16; i++) {
					panel.inputBits[i].setOn(false);
					panel.outputBits[i].setOn(false);
				}
				for (int i = 0; i < panel.width; i++) {
					if ((parsed & 1) == 1) {
						panel.inputBits[i].setOn(true);
						panel.outputBits[i].setOn(true);
					} else {
						panel.inputBits[i].setOn(false);
						panel.outputBits[i].setOn(false);
					}
					parsed >>= 1;
				}
			} catch (final NumberFormatException e) {
				// A parse failure is only logged, leaving the hex texts updated but the decimal
				// fields and LEDs from before.
				logger.severe(e.getMessage());
			}
			// On a non-empty reply this method ends here, so the error dialog below is only for a
			// null or empty reply.
			if (wasRunning) {
				panel.device.restartMeasurement();
			}
			return;
		}
		// The error message ends with the register title that was selected, not its address.
		panel.demo.showError(panel.bundle.getString("Error_text"), panel.bundle.getString("Error_failed_to_read_register") + addressName);
		if (wasRunning) {
			panel.device.restartMeasurement();
		}
	}

}
