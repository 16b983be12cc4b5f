/*
 * Builds the settings view in one constructor pass and keeps as package-private fields the
 * controls that listeners and later calls need. For most controls the constructor reads the stored
 * demo property through device, often applies the effective value to the sensor, selects it, and
 * only then attaches a listener that is given this panel. Which optional panels exist depends on
 * the runtime type of the demo sensor, its board and its sensor device; they are stacked into a
 * left and a right column inside contentPanel, which getView returns. onAverageChanged serves the
 * averaging boxes, enableModeComponents switches componentGroups entries by mode, and
 * updateRangeBox refills the range box built by createRangeBox.
 */
package unnamed;

import fi.murata.ds.demos.MFIDemo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Settings view whose controls are chosen at construction from the runtime types of sensorRemote,
 * its connection and its device. Each control starts from the stored setting and writes changes
 * back through its listener.
 */
public final class DemoSetupPanel extends ViewController {
	/**
	 * Root container of the whole view. The constructor fills it last, adding the left column
	 * before the right one, and getView hands it out.
	 */
	private ControllerStub contentPanel;
	
	/**
	 * Stays null when getMeasurementModes returns null. It is package-private because
	 * enableModeComponents reads its selected item, and that item is also the key into
	 * componentGroups.
	 */
	JComboBox modeBox;
	/**
	 * Its selection is the effective status-register flag. That flag is forced to false for the
	 * suppressed device types even when the stored setting says true.
	 */
	private JCheckBox statusRegistersBox;
	/**
	 * Created for every device, even when its row is left out of the layout for
	 * MotionDetectSensor, RangeSensorDemo and AccelRangeSettings.
	 */
	private JCheckBox temperatureBox;
	/**
	 * Package-private so code outside the constructor can reach it. Unlike most boxes in this
	 * class, it takes no initial value from the stored settings.
	 */
	JCheckBox zeroOffsetBox;
	/**
	 * Holds loop delays for Sca3000Board and Scp1000UsbCard connections and data rates for every
	 * other board. The same LoopSelectionListener is attached in both cases.
	 */
	JComboBox rateBox;
	/**
	 * Editable, so the shown text can be a stored rate that is not one of its 13 items.
	 */
	JComboBox decimationBox;
	/**
	 * A GatedComboBox over the device's save modes. The constructor relies on its renderer being a
	 * HighlightListRenderer.
	 */
	JComboBox fileBox;
	/**
	 * Exists only when the sensor device reports hasAccAndGyro and the accelerometer panel is
	 * built. It stays null otherwise.
	 */
	private JCheckBox accelerometerReadBox;
	// sample average count of the accelerometer, inclinometer or pressure panel
	JComboBox accAverageBox;
	/**
	 * Stays null unless the accelerometer panel is built for a device with exactly three
	 * accelerometer axes.
	 */
	JCheckBox resultantBox;
	/**
	 * Stays null unless the gyro panel is built. onAverageChanged sends any box other than the
	 * current accAverageBox to the gyro count, so this box is handled through that else branch.
	 */
	JComboBox gyroAverageBox;
	
	/**
	 * Assigned in the accelerometer panel for TwoAxisDemoSystem and again in the inclinometer
	 * panel. When both panels are built, the field keeps the inclinometer's box.
	 */
	private JCheckBox vddBox;
	/**
	 * Present only on MemsBoard connections. Index 0 is "NONE", and index i names
	 * PinCommand.pinNames[i-1].
	 */
	ItemEnableComboBox ioWaitPinBox;
	/**
	 * Two fixed states, "LOW" at index 0 and "HIGH" at index 1, selected by the numeric
	 * "demo.wait.pin.state" setting.
	 */
	JComboBox waitPinStateBox;
	/**
	 * Built from the same twelve names as ioWaitPinBox, but it holds the stored "demo.read.pins"
	 * index and selects on its own.
	 */
	ItemEnableComboBox readPinBox;
	/**
	 * Reassigned by the TwoAxisDemoSystem accelerometer panel, the inclinometer panel and the
	 * FusionDemoSensor panel. Only the last assignment stays in the field, and in the fusion case
	 * the box holds averaging counts rather than ADC sample counts.
	 */
	JComboBox adcSampleBox;
	
	/**
	 * Assigned only when the accelerometer panel is built, and null otherwise. The other panels
	 * keep their GroupLayout only in the local layout variable.
	 */
	private GroupLayout accLayout;
	
	/**
	 * Shared choices for the averaging boxes, and without "1" for the decimation box. All are
	 * within onAverageChanged's limit of 6000.
	 */
	private String[] averageSampleValues = {"1", "5", "10", "20", "50", "100", "250", "500", "1000", "2000", "2300", "2600", "3000"};
	/**
	 * Raw map from a measurement-mode item to the list of JComponents enabled in that mode, read
	 * by enableModeComponents.
	 */
	Map componentGroups = new HashMap();

	/**
	 * Only slot 0 is ever filled, by createRangeBox. Slot 1 stays null.
	 */
	JComboBox[] rangeBoxes = new JComboBox[2];	
	/**
	 * Created only in the FusionDemoSensor branch, and null for every other device type.
	 */
	JComboBox fusionBox;
	/**
	 * The listener currently attached to rangeBoxes[0], kept so it can be detached before the box
	 * is refilled.
	 */
	private ActionListener rangeListener = null;

	/**
	 * Builds every control in one pass. Construction therefore fails with NumberFormatException
	 * when a required stored setting is missing or not numeric, or with IllegalArgumentException
	 * when a stored index falls outside its list. backgroundColor is applied to panels and check
	 * boxes but not to most combo boxes.
	 */
	public DemoSetupPanel(MFIDemo context, Color backgroundColor) {
		// Must run first. bundle, device, context and logger are not declared in this class, so
		// they are inherited from ViewController.
		super(context);
		
		// The general settings box. Its rows run, from top to bottom: mode, temperature, zero
		// offset, rate, file saving, decimation, standard deviation, sample count and status
		// registers, each optional row only when its flag allows it.
		JPanel generalPanel = new JPanel();
		generalPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("General_panel_title_text")));		
		generalPanel.setBackground(backgroundColor);
		
		// The label is created even when there are no modes. It is laid out only when there is
		// more than one mode.
		JLabel modeLabel = new JLabel(bundle.getString("Data_mode_text"));
		modeLabel.setToolTipText(bundle.getString("Data_mode_tooltip_text"));
		// getMeasurementModes is called again for every check below. It must give the same result
		// each time so that the mode row is added to both layout axes or to neither.
		if(device.getMeasurementModes() != null) {
			// The combo takes the mode array as is, so a combo index equals the position in that
			// array and the stored index selects it directly.
			modeBox = new JComboBox(device.getMeasurementModes());
			modeBox.setBackground(backgroundColor);
			modeBox.setToolTipText(bundle.getString("Data_mode_tooltip_text"));
			// Throws NumberFormatException if "demo.meas.mode.index" is missing or not numeric. An
			// index past the last mode is reset to 0 and persisted.
			int mode = Integer.parseInt(device.getDemoProperty("demo.meas.mode.index"));			
			// Example: with three modes the last index is 2, so a stored 5 is replaced by 0, which
			// is selected and written back as "0".
			if(mode>device.getMeasurementModes().length-1){
				mode=0;
				device.setDemoProperty("demo.meas.mode.index","0");
			}
			modeBox.setSelectedIndex(mode);
			modeBox.addActionListener(new MeasModeListener(this));
			// The device label is taken from the selected mode name at construction.
			device.getSensorDevice().setLabel((String)modeBox.getSelectedItem());
		}

		// The temperature controls are built for every device type. does_have_temperature decides
		// later whether they are laid out.
		JLabel temperatureLabel = new JLabel(bundle.getString("Read_temperature_text"));
		temperatureLabel.setToolTipText(bundle.getString("Read_temperature_tooltip_text"));
		temperatureBox = new JCheckBox();
		temperatureBox.setBackground(backgroundColor);
		temperatureBox.setToolTipText(bundle.getString("Read_temperature_tooltip_text"));
		// Boolean.parseBoolean returns false for null, so a missing setting leaves the box
		// unchecked.
		boolean temperatureCheck = Boolean.parseBoolean(device.getDemoProperty("demo.read.temperature"));
		temperatureBox.setSelected(temperatureCheck);
		// TemperatureListener is an ItemListener, so it is called on both selection and
		// deselection of the box.
		temperatureBox.addItemListener(new TemperatureListener(this));

		JLabel zeroOffsetLabel = new JLabel(bundle.getString("Zero_offset_texts"));
		zeroOffsetLabel.setToolTipText(bundle.getString("Zero_offset_tooltip_text"));
		zeroOffsetBox = new JCheckBox();
		zeroOffsetBox.setBackground(backgroundColor);
		zeroOffsetBox.setToolTipText(bundle.getString("Zero_offset_tooltip_text"));
		// OffsetZeroingListener is attached before any setSelected call. A programmatic change of
		// zeroOffsetBox would therefore reach it, and the constructor makes none.
		zeroOffsetBox.addItemListener(new OffsetZeroingListener(this));
		// Temperature compensation is always switched off at construction, and zeroOffsetBox
		// starts unchecked regardless of stored settings.
		device.setZeroOffset(false);

		// Default wording for the rate row. It is replaced for Sca3000Board, whose list holds loop
		// delays rather than rates.
		String rateLabelText = bundle.getString("Data_rate_text");		
		String rateTooltipText = bundle.getString("Data_rate_tooltip_text");
		if(device.getBoard() instanceof Sca3000Board){
			rateLabelText = bundle.getString("Loop_delay_text");		
			rateTooltipText = bundle.getString("Loop_delay_tooltip_text");
		}
			
		JLabel rateLabel = new JLabel(rateLabelText);
		rateLabel.setToolTipText(rateTooltipText);
		// Created for every device so that later branches can disable it, even when its row is
		// hidden from the layout.
		rateBox = new JComboBox();
		rateBox.setToolTipText(rateTooltipText);
		// Boards in this branch get a list of loop delays that grows upward from a minimum. All
		// other boards get a list of data rates that counts down.
		if((device.getBoard() instanceof Sca3000Board) || (device.getBoard() instanceof Scp1000UsbCard)){
			// Without Bluetooth, the list starts at 100 and a leading "0" item is added. With
			// Bluetooth, the minimum comes from the "demo.bt.delay.offset" property and "0" is
			// left out.
			int minLoopDelay=100;
			// Read through getSetting rather than getDemoProperty, unlike the other values in this
			// constructor. Boolean.parseBoolean treats a missing value as false, so a missing flag
			// takes the non-Bluetooth path.
			if(Boolean.parseBoolean(device.getSetting("demo.use.bt"))){
				// Throws NumberFormatException if the Bluetooth delay offset is missing or not
				// numeric. The parse of "demo.loop.delay" on the next test throws the same way.
				minLoopDelay = Integer.parseInt(device.getSetting("demo.bt.delay.offset"));			
				
				// The stored delay is raised to the Bluetooth minimum and persisted, so the
				// selection below can match a list item.
				if(Integer.parseInt(device.getDemoProperty("demo.loop.delay")) < minLoopDelay){
					// Example: with a minimum of 250, a stored delay of 50 is replaced by "250",
					// which is also the first list item in this case.
					device.setDemoProperty("demo.loop.delay",String.valueOf(minLoopDelay));
				}
				
			}else{
				// Without Bluetooth, "0" is the first item, ahead of 100.
				rateBox.addItem("0");
			}
						
			// Builds the delay list in steps of 100 up to the last value below 40100. A minimum of
			// 100 gives 100 to 40000 (400 items). A minimum of 250 gives 250, 350, and so on up to
			// 40050.
			for(int index=minLoopDelay; index < 40100; index += 100) {
				rateBox.addItem(String.valueOf(index));
			}				

			// The list is not editable, so a stored delay that is not on the 100 grid leaves the
			// first item selected.
			rateBox.setSelectedItem(device.getDemoProperty("demo.loop.delay"));
			// The rate index is fixed at 500 here rather than derived from the delay, as the other
			// branch does.
			device.setDataRate(500);
			
		}else{
			// Highest rate in the list. The loop below steps down from it by 100.
			int dataRates = 4000;
			// Tests the demo sensor held in device, not its board.
			if(device instanceof AsicDemoSensor){
				dataRates = 5000;
			}

			// The rate list counts down in steps of 100 and then adds six low fixed rates. 4000
			// gives 40 + 6 = 46 items, and AsicDemoSensor's 5000 gives 56.
			for(int index=dataRates; index > 0; index -= 100) {
				rateBox.addItem(String.valueOf(index));
			}
			// The fixed low rates follow 100, the last value of the stepped loop, so the whole
			// list stays in descending order.
			rateBox.addItem("75");
			rateBox.addItem("50");
			rateBox.addItem("25");
			rateBox.addItem("10");
			rateBox.addItem("5");
			rateBox.addItem("1");			

			// Throws NumberFormatException if "demo.loop.delay" is missing or not numeric.
			int loopDelay = Integer.parseInt(device.getDemoProperty("demo.loop.delay"));
			// Converts the stored loop delay to a rate, rounded half up: 1 / (delay / 1,000,000) +
			// 0.5, truncated. For example, 2500 gives 400 and 10000 gives 100. A stored delay of 0
			// makes the float division infinite, and the int cast then yields Integer.MAX_VALUE.
			int bestRateIndex = (int)(1.0f / (loopDelay / 1000000.0f) + 0.5);
			// The sensor gets the rate derived from the delay, even when the box ends up showing a
			// different stored selection.
			device.setDataRate(bestRateIndex);			
			// An explicit stored selection decides what the box shows. The derived rate is used
			// only when no selection is stored.
			String selection = device.getDemoProperty("demo.loop.selection");
			if(selection == null) {
				selection = String.valueOf(bestRateIndex);
			}
			// rateBox is not editable, so a selection string that is not in the list is ignored
			// and the first item stays selected. The rate index already passed to the sensor is
			// not changed by that.
			rateBox.setSelectedItem(selection);
		}
		// One listener class serves both the delay list and the rate list, whichever branch filled
		// the box.
		rateBox.addActionListener(new LoopSelectionListener(this));
		
		
		JLabel savingLabel = new JLabel(bundle.getString("Save_data_to_file_text"));	

		savingLabel.setToolTipText(bundle.getString("Save_data_to_file_tooltip_text"));
		// GatedComboBox receives the panel as well as the save modes.
		fileBox = new GatedComboBox(this, device.getSaveModes());
		fileBox.setEditable(false);
		fileBox.setToolTipText(bundle.getString("Save_data_to_file_tooltip_text"));
		fileBox.addActionListener(new ModeComboListener(this));
		// The renderer gets a fixed row height of 18 on Windows and 26 elsewhere. A width of 0
		// leaves the width to the list. The same size is reused for the pin combos.
		int doNotSetWidth = 0;
		// Despite its name, this value is used as the row height of the dropdown cells, both here
		// and for the two pin boxes.
		int dropDownListBoxWeight=26;
		// Any os.name containing "Windows" gets the shorter 18-pixel row; every other system keeps
		// 26.
		if(System.getProperty("os.name").contains("Windows")){ 
			dropDownListBoxWeight=18;
		}
		// Requires the renderer installed by GatedComboBox to be a HighlightListRenderer, or the
		// cast throws ClassCastException.
		HighlightListRenderer renderer = (HighlightListRenderer)fileBox.getRenderer();
	    renderer.setPreferredSize(new Dimension(doNotSetWidth, dropDownListBoxWeight));

	    JLabel decimationLabel = new JLabel(bundle.getString("Data_decimation_rate_to_file_text"));
		decimationLabel.setToolTipText(bundle.getString("Data_decimation_rate_to_file_tooltip_text"));
		decimationBox = new JComboBox();
		decimationBox.setToolTipText(bundle.getString("Data_decimation_rate_to_file_tooltip_text"));
		// The decimation list is "None" plus every averaging value except "1", giving 13 items. It
		// is editable, so a stored rate outside the list is still shown.
		decimationBox.addItem("None");
		for(String val : averageSampleValues) {
			if(!val.equals("1")) {
				decimationBox.addItem(val);
			}
		}		
		decimationBox.setEditable(true);
		// The stored string is passed to the combo without parsing. Any text is accepted,
		// including a value that is not in the list, and FileDecimationRateListener sees only
		// later changes.
		String decimrateInitStr = device.getDemoProperty("demo.decimation.rate");
		decimationBox.setSelectedItem(decimrateInitStr);
		decimationBox.addActionListener(new FileDecimationRateListener(this));
		
		JLabel calcStdevLabel = new JLabel(bundle.getString("Calculate_STDEV_text"));		
		calcStdevLabel.setToolTipText(bundle.getString("Calculate_STDEV_tooltip_text"));
		JCheckBox calcStdev = new JCheckBox();
		calcStdev.setBackground(backgroundColor);
		calcStdev.setToolTipText(bundle.getString("Calculate_STDEV_tooltip_text"));
		boolean calcStdevCheck = Boolean.parseBoolean(device.getDemoProperty("demo.calculate.stdev"));
		calcStdev.setSelected(calcStdevCheck);
		// Applies the stored flag to the device right away, before the listener exists, so
		// standard deviation follows the setting even if the user never touches the box. The
		// second argument is always false here.
		device.setStdevEnabled(calcStdevCheck,false);
		calcStdev.addItemListener(new ExtraCheckListener(this));

		JLabel stdevCountLabel = new JLabel(bundle.getString("STDEV_sample_count_text"));
		stdevCountLabel.setToolTipText(bundle.getString("STDEV_sample_count_tooltip_text"));
		JComboBox sampleCountCombo = new JComboBox();
		sampleCountCombo.setEditable(true);

		// fall back to 2000 when the stored count is missing or not numeric
		String calculationsampleCountStr = device.getDemoProperty("demo.stdev.sample.count");	
		// Example: a stored "abc" throws in parseInt before stdevCount is assigned, so the count
		// stays 2000 and the setting is rewritten as "2000". A stored "750" gives 750, and the
		// setting is left as it is.
		int stdevCount = 2000;
		if(calculationsampleCountStr!=null){
			try{
				stdevCount = Integer.parseInt(calculationsampleCountStr);
			}catch(NumberFormatException nfe){
				// Clearing the string routes a non-numeric stored count into the write-back below,
				// so it is replaced by "2000" in the settings.
				calculationsampleCountStr=null;
			}
		}
		if(calculationsampleCountStr==null){
			calculationsampleCountStr="2000";
			device.setDemoProperty("demo.stdev.sample.count","2000");
		}		
		// The parsed standard-deviation count, or 2000, is what reaches setStdevSampleCount.
		device.setStdevSampleCount(stdevCount);
		
		sampleCountCombo.setToolTipText(bundle.getString("STDEV_sample_count_tooltip_text"));
		// Ten fixed choices from 5 to 20000. Unlike the averaging boxes, this list does not come
		// from averageSampleValues.
		sampleCountCombo.addItem("5");
		sampleCountCombo.addItem("10");
		sampleCountCombo.addItem("100");
		sampleCountCombo.addItem("200");
		sampleCountCombo.addItem("500");
		sampleCountCombo.addItem("1000");
		sampleCountCombo.addItem("2000");
		sampleCountCombo.addItem("5000");
		sampleCountCombo.addItem("10000");
		sampleCountCombo.addItem("20000");
		// The box is editable, so a stored count that is not in the list is still displayed as
		// typed.
		sampleCountCombo.setSelectedItem(String.valueOf(stdevCount));
		// The box is a local variable and no field keeps it, so it is handed to its listener
		// directly.
		sampleCountCombo.addActionListener(new StdevSampleCountListener(this, sampleCountCombo));		

		JLabel statusRegistersLabel = new JLabel(bundle.getString("Read_status_registers_text"));
		statusRegistersLabel.setToolTipText(bundle.getString("Read_status_registers_tooltip_text"));
		statusRegistersBox = new JCheckBox();
		statusRegistersBox.setBackground(backgroundColor);
		statusRegistersBox.setToolTipText(bundle.getString("Read_status_registers_tooltip_text"));
		// A missing value parses as false.
		boolean statusRegistersCheck = Boolean.parseBoolean(device.getDemoProperty("demo.read.status.registers"));
		// Tracks whether the status-register row is laid out. It is cleared together with the
		// forced-off flag in the tests below.
		boolean has_status_registers = true;
		// Status registers are offered only on MemsBoard connections, and not for the listed
		// system types. A stored true for those types is reset to false and persisted.
		if(!(device.getBoard() instanceof MemsBoard)
				|| (device instanceof TwoAxisDemoSystem)
				|| (device instanceof TiltDemoSystem)
				|| (device instanceof OneAxisDemoSystem)
				|| (device instanceof FusionDemoSensor)
				|| (device instanceof SensorDemo)){
			if(statusRegistersCheck) {
				device.setDemoProperty("demo.read.status.registers", "false");
			}
			statusRegistersCheck = false;
			has_status_registers = false;
		}
		// FilteredDemoSystem also hides the row and forces the flag off, but leaves the stored
		// setting untouched.
		if(device instanceof FilteredDemoSystem){
			statusRegistersCheck = false;
			has_status_registers = false;
		}
		// setReadStatusRegisters receives the effective flag, so suppressed types are never set to read
		// status registers.
		device.getSensorDevice().setReadStatusRegisters(statusRegistersCheck);
		statusRegistersBox.setSelected(statusRegistersCheck);
		statusRegistersBox.addItemListener(new StatusRegisterListener(this));

		boolean has_rate = true;
		// The rate row is omitted from the layout for FpgaSensorDemo, but rateBox and its listener
		// still exist. The FPGA branch also disables the box.
		if(device instanceof FpgaSensorDemo){
			has_rate=false;
		}
		
		// The temperature row is hidden for these three device types. The box and its listener are
		// still built.
		boolean does_have_temperature = true;
		if(device instanceof MotionDetectSensor){
			does_have_temperature = false;
		}else if(device instanceof RangeSensorDemo){
			does_have_temperature = false;
		}else if(device instanceof AccelRangeSettings){
			does_have_temperature = false;
		}
		
		// Each row below pairs a label in the first column with its control in the second.
		GroupLayout layout = new GroupLayout(generalPanel);
		generalPanel.setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
		
		// Horizontal structure: two parallel columns side by side, labels first and values second.
		GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
		GroupLayout.ParallelGroup labelGroup = layout.createParallelGroup();
		GroupLayout.ParallelGroup valueGroup = layout.createParallelGroup();
		
		// The mode row is shown only when there is more than one mode. Every row here must be
		// added to both the horizontal and the vertical groups under identical conditions, because
		// GroupLayout rejects a component placed on only one axis.
		if(device.getMeasurementModes() != null && device.getMeasurementModes().length > 1) {
			// Labels get a fixed width of 275 pixels and combo boxes get 200. The same widths are
			// used in every panel of this view, so the columns line up from panel to panel.
			labelGroup.addComponent(modeLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE);
		}
		if(does_have_temperature) {
			labelGroup.addComponent(temperatureLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE);
		}
		labelGroup.addComponent(zeroOffsetLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE);

		if(has_rate){
			labelGroup.addComponent(rateLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE);
		}
		labelGroup.addComponent(savingLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE);
		labelGroup.addComponent(decimationLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE);
		labelGroup.addComponent(calcStdevLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE);			
		labelGroup.addComponent(stdevCountLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE);
		if(has_status_registers) {
			labelGroup.addComponent(statusRegistersLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE);
		}
		
		hGroup.addGroup(labelGroup);
		if(device.getMeasurementModes() != null && device.getMeasurementModes().length > 1) {
			valueGroup.addComponent(modeBox, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE);
		}
		if(does_have_temperature) {
			valueGroup.addComponent(temperatureBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		// Check boxes keep their own preferred width instead of the 200 used for combo boxes.
		valueGroup.addComponent(zeroOffsetBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		if(has_rate){
			valueGroup.addComponent(rateBox, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE);
		}
		valueGroup.addComponent(fileBox, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE);
		valueGroup.addComponent(decimationBox, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE);		
		valueGroup.addComponent(calcStdev, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		valueGroup.addComponent(sampleCountCombo, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE);
		if(has_status_registers) {
			valueGroup.addComponent(statusRegistersBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);		
		}		
		hGroup.addGroup(valueGroup);
		layout.setHorizontalGroup(hGroup);		
				
		// Vertical structure: one baseline-aligned pair per row, in the same order and under the
		// same conditions as the columns above.
		GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();	
		if(device.getMeasurementModes() != null && device.getMeasurementModes().length > 1) {
			GroupLayout.ParallelGroup yGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
			yGroup.addComponent(modeLabel);
			yGroup.addComponent(modeBox);
			vGroup.addGroup(yGroup);
		}
		if(does_have_temperature) {
			GroupLayout.ParallelGroup yGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
			yGroup.addComponent(temperatureLabel);
			yGroup.addComponent(temperatureBox);
			vGroup.addGroup(yGroup);
		}
		// yGroup is reused for every later row. Each createParallelGroup call returns a new group,
		// so reassigning the variable leaves the rows already added unchanged.
		GroupLayout.ParallelGroup yGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		yGroup.addComponent(zeroOffsetLabel);
		yGroup.addComponent(zeroOffsetBox);
		vGroup.addGroup(yGroup);
		
		if(has_rate){
			yGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
			yGroup.addComponent(rateLabel);
			yGroup.addComponent(rateBox);
			vGroup.addGroup(yGroup);
		}
		// The 5-pixel gaps set apart the file, decimation and standard-deviation rows from the
		// rows above them.
		vGroup.addGap(5);
		yGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		yGroup.addComponent(savingLabel);
		yGroup.addComponent(fileBox);
		vGroup.addGroup(yGroup);
		
		vGroup.addGap(5);
		yGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		yGroup.addComponent(decimationLabel);
		yGroup.addComponent(decimationBox);
		vGroup.addGroup(yGroup);
				
		vGroup.addGap(5);
		yGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		yGroup.addComponent(calcStdevLabel);
		yGroup.addComponent(calcStdev);
		vGroup.addGroup(yGroup);
		
		// There is no gap here, so the sample-count row sits directly under the standard-deviation
		// check box it belongs to.
		yGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		yGroup.addComponent(stdevCountLabel);
		yGroup.addComponent(sampleCountCombo);
		vGroup.addGroup(yGroup);
		
		if(has_status_registers) {
			yGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
			yGroup.addComponent(statusRegistersLabel);		
			yGroup.addComponent(statusRegistersBox);
			vGroup.addGroup(yGroup);
		}		
		
		layout.setVerticalGroup(vGroup);				
	
		// SYSTEM BOX
		JPanel systemPanel = new JPanel();
		systemPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("System_panel_title_text")));		
		systemPanel.setBackground(backgroundColor);
		
		JLabel reinitLabel = new JLabel(bundle.getString("Reinit_data_collection_text"));
		reinitLabel.setToolTipText(bundle.getString("Reinit_data_collection_btn_tooltip"));

		// Kept in a local variable so that the PressureSensorLogger branch further down can
		// disable it.
		final JButton reinitButton = new JButton(bundle.getString("Reset_button_text"));
		reinitButton.setToolTipText(bundle.getString("Reinit_data_collection_btn_tooltip"));
		// ReinitDataCollectionListener receives the panel, not the button.
		reinitButton.addActionListener(new ReinitDataCollectionListener(this));
		
		// The layout variable is reused for each panel. Assigning a new GroupLayout changes only
		// this variable; the earlier panel keeps the layout it was given.
		layout = new GroupLayout(systemPanel);
		systemPanel.setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
		// One label and one button side by side, at the same 275 and 200 widths as the general
		// panel.
		layout.setHorizontalGroup(layout.createSequentialGroup()
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(reinitLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE))
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(reinitButton, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
			)));
		layout.setVerticalGroup(layout.createSequentialGroup()
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(reinitLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(reinitButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		);
		// ACCELEROMETER BOX
		JPanel accPanel = null;
		// Each optional panel stays null unless its section below builds it. Null panels are
		// skipped when the columns are filled.
		JPanel gyroPanel = null;
		JPanel inclinoPanel = null;
		JPanel pressurePanel = null;
		JPanel ioPanel = null;		
		JPanel setupPanel = null;		
		JPanel filterPanel = null;	
		JPanel fpgaPanel = null;
		JPanel mdPanel = null;
				
		// These flags decide which sensor panels are built. Several of the checks below can set
		// the same flag.
		boolean gyro = false;
		boolean accelerometer = false;
		boolean inclino = false;
		boolean pressure = false;
		boolean io = false;

		// From here on, a bare device means this SensorDevice local, which hides the inherited
		// field. Code that needs the demo sensor writes this.device explicitly.
		SensorDevice device = this.device.getSensorDevice();
		
		// Panel flags: hasAccAndGyro enables the gyro panel, and also the accelerometer panel unless
		// hasGyroOnly. hasInclination enables the inclinometer panel, hasPressure the pressure panel,
		// and hasGyro the gyro panel as well. The cast needs an AbstractImuSensor device whenever
		// hasAccAndGyro is true.
		if(device.hasAccAndGyro()) {
			// A gyro-only device skips the accelerometer here, but if hasAccel() returns true a
			// few lines below, the panel is turned back on.
			if(!((AbstractImuSensor)device).hasGyroOnly()) {
				accelerometer = true;
			}
			gyro = true;
		}
		if(device.hasInclination()) inclino = true;
		if(device.hasPressure()) pressure = true;
		if(device.hasAccel()) accelerometer = true;
		if(device.hasGyro()) gyro = true;
		// Uses the board of the demo sensor held in this.device, not the local SensorDevice.
		if(this.device.getBoard() instanceof MemsBoard) {
			io = true;
		}
		
		// FilteredDemoSystem never shows accelerometer or gyro panels. Its branch further down
		// applies the stored average counts directly instead.
		if(this.device instanceof FilteredDemoSystem) {
			gyro = accelerometer = false;
		}

		// Stays null unless the device has both sensors. The layout adds it only under the same
		// test.
		JLabel accReadLabel = null;
		// Used below to lock the resultant option when accelerometer reads are not synchronized.
		boolean readSync = true;
		
		if(accelerometer) {
			accPanel = new JPanel();
			accPanel.setBackground(backgroundColor);
			accPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Accelerometer_panel_title_text")));
			
			// Only devices with both sensors get the read-accelerometer row.
			if(this.device.getSensorDevice().hasAccAndGyro()) {
			// readSync stays true unless the device has a gyro. In that case it comes from
			// isReadAccelerometer and also drives the "read accelerometer" box.
			readSync = this.device.isReadAccelerometer();
			accReadLabel = new JLabel(bundle.getString("Accelerometer_panel_read_acc_text"));
			accReadLabel.setToolTipText(bundle.getString("Accelerometer_panel_read_acc_tooltip"));
			accelerometerReadBox = new JCheckBox();
			accelerometerReadBox.setBackground(backgroundColor);
			accelerometerReadBox.setSelected(readSync);
			accelerometerReadBox.addItemListener(new CollectionToggleListener(this));
			accelerometerReadBox.setToolTipText(bundle.getString("Accelerometer_panel_read_acc_tooltip"));
			}
			JLabel adcSampleLabel = null;
			JLabel vddLabel = null;
			// For TwoAxisDemoSystem, the ADC sample count and supply voltage rows live in the
			// accelerometer panel. The inclinometer panel builds its own copies.
			if(this.device instanceof TwoAxisDemoSystem) {
			// These labels stay null for other types. The layout below adds them only under the
			// same TwoAxisDemoSystem test, so no null reaches GroupLayout.
			adcSampleLabel = new JLabel(bundle.getString("Inclino_adc_sample_count_text"));
			adcSampleLabel.setToolTipText(bundle.getString("Inclino_adc_sample_count_tooltip_text"));
			adcSampleBox = new JComboBox();
			// ADC sample choices are 1, 5, 10 to 100 in steps of 10, 500 to 3500 in steps of 500,
			// and 3750, giving 20 items. The box is not editable, so an unknown stored value
			// leaves "1" selected.
			adcSampleBox.addItem("1");
			adcSampleBox.addItem("5");
			// Adds 10, 20 and so on up to 100, which is ten items.
			for(int i=10; i<101; i+=10) {
				adcSampleBox.addItem(String.valueOf(i));
			}			
			// Adds 500, 1000 and so on up to 3500, which is seven items.
			for(int i=500; i<3501; i+=500) {
				adcSampleBox.addItem(String.valueOf(i));
			}
			adcSampleBox.addItem("3750");
			// The stored value is matched as a string, so "50" selects its item but "050" does
			// not.
			adcSampleBox.setSelectedItem(this.device.getDemoProperty("demo.adc.samples"));
			// TwoAxisAdcSamplesListener serves this panel's copy of the box. The inclinometer
			// panel attaches AdcSamplesListener to its own copy.
			adcSampleBox.addActionListener(new TwoAxisAdcSamplesListener(this));
			adcSampleBox.setToolTipText(bundle.getString("Inclino_adc_sample_count_tooltip_text"));
			vddLabel = new JLabel(bundle.getString("Read_vdd_text"));
			vddLabel.setToolTipText(bundle.getString("Read_vdd_tooltip_text"));
			vddBox = new JCheckBox();
			vddBox.setBackground(backgroundColor);
			vddBox.setToolTipText(bundle.getString("Read_vdd_tooltip_text"));
			// Boolean.valueOf(String) returns false for null, so a missing setting leaves the box
			// unchecked.
			boolean flag = Boolean.valueOf(this.device.getDemoProperty("demo.read.supply.voltage")).booleanValue();
			vddBox.setSelected(flag);
			vddBox.addItemListener(new SupplyVoltageListener(this));
			
			}

			JLabel accSmoothLabel = new JLabel(bundle.getString("Acc_avg_count_text"));
			accSmoothLabel.setToolTipText(bundle.getString("Acc_avg_count_tooltip_text"));
			// First assignment of accAverageBox. The inclinometer and pressure panels may replace
			// it later, and onAverageChanged always compares against the latest one.
			accAverageBox = new JComboBox();
			accAverageBox.setEditable(true);
			for(String value : averageSampleValues) {
				accAverageBox.addItem(value);
			}
			// Throws NumberFormatException if "demo.acc.avg.samples" is missing. The value is
			// pushed to the sensor before the box exists, so the sensor matches the setting even
			// if the box shows something else.
			int acc_count = Integer.parseInt(this.device.getDemoProperty("demo.acc.avg.samples"));
			this.device.setAccAverageCount(acc_count);
			// Clears the automatic selection of the first item before selecting the stored count.
			// The box is editable, so a count not in the list is still shown.
			accAverageBox.setSelectedIndex(-1);
			accAverageBox.setSelectedItem(String.valueOf(acc_count));
			// All listeners in this constructor are attached after the initial selection. The
			// programmatic setSelected and setSelectedItem calls therefore do not fire them.
			accAverageBox.addActionListener(new AccAvgListener(this));
			accAverageBox.setToolTipText(bundle.getString("Acc_avg_count_tooltip_text"));
			
			// The cast applies to every device that reaches this panel, including one whose
			// accelerometer flag came only from hasAccel.
			AbstractImuSensor imu = ((AbstractImuSensor)this.device.getSensorDevice());
			JLabel resultantLabel = null; 
			// Only three-axis accelerometers get the resultant option. For any other axis count,
			// resultantBox and its label stay null and are not laid out.
			if(imu.getAccAxisCount() == 3) {
				resultantLabel = new JLabel(bundle.getString("Calculate_resultant_on_off_text"));
				resultantLabel.setToolTipText(bundle.getString("Calculate_resultant_on_off_tooltip_text"));
				resultantBox = new JCheckBox();
				resultantBox.setBackground(backgroundColor);
				// A missing setting parses as false.
				boolean selected = Boolean.parseBoolean(this.device.getDemoProperty("demo.update.acc.resultant"));
				// The resultant is turned off, persisted as false and locked while reads are not
				// synchronized.
				if(selected && !readSync) {
					this.device.setDemoProperty("demo.update.acc.resultant", "false");
					selected = false;
					resultantBox.setEnabled(false);
				}
				resultantBox.setSelected(selected);
				// The effective resultant flag is what setAccResultant receives.
				this.device.setAccResultant(selected);
				// FlagToggleListener is attached even when the box was locked above. A disabled
				// check box does not respond to user clicks.
				resultantBox.addItemListener(new FlagToggleListener(this));
				resultantBox.setToolTipText(bundle.getString("Calculate_resultant_on_off_tooltip_text"));
			}
			
			// Unlike the other panel layouts, the accelerometer layout is stored in a field.
			accLayout = new GroupLayout(accPanel);
			accPanel.setLayout(accLayout);
			accLayout.setAutoCreateGaps(true);
			accLayout.setAutoCreateContainerGaps(true);
			
			// hGroup, labelGroup and valueGroup are reused from the general panel and now refer to
			// new groups that belong to accLayout.
			hGroup = accLayout.createSequentialGroup();
			labelGroup = accLayout.createParallelGroup();
			valueGroup = accLayout.createParallelGroup();
			
			// Each optional row here (resultant, accelerometer read, ADC, supply voltage) is
			// guarded by the same test on both axes. Keep those tests identical.
			labelGroup.addComponent(accSmoothLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE);
			if(imu.getAccAxisCount() == 3) {
				labelGroup.addComponent(resultantLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE);
			}
			if(this.device.getSensorDevice().hasAccAndGyro())
			{
			labelGroup.addComponent(accReadLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE);
			}
			if(this.device instanceof TwoAxisDemoSystem) {
			labelGroup.addComponent(adcSampleLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE);
			labelGroup.addComponent(vddLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE);
			}
			hGroup.addGroup(labelGroup);
			valueGroup.addComponent(accAverageBox, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE);
			if(imu.getAccAxisCount() == 3) {
				valueGroup.addComponent(resultantBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
			}
			if(this.device.getSensorDevice().hasAccAndGyro())
			{
			valueGroup.addComponent(accelerometerReadBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
			}
			if(this.device instanceof TwoAxisDemoSystem) {
			valueGroup.addComponent(adcSampleBox, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE);
			valueGroup.addComponent(vddBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
			}
			hGroup.addGroup(valueGroup);
			accLayout.setHorizontalGroup(hGroup);
			
			// Rows are added in the same order as the columns above: average, resultant, read
			// accelerometer, ADC samples and supply voltage.
			vGroup = accLayout.createSequentialGroup();
			yGroup = accLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
			yGroup.addComponent(accSmoothLabel);
			yGroup.addComponent(accAverageBox);
			vGroup.addGroup(yGroup);
			if(imu.getAccAxisCount() == 3) {
				yGroup = accLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
				yGroup.addComponent(resultantLabel);
				yGroup.addComponent(resultantBox);
				vGroup.addGroup(yGroup);
			}
			if(this.device.getSensorDevice().hasAccAndGyro())
			{
			yGroup = accLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
			yGroup.addComponent(accReadLabel);
			yGroup.addComponent(accelerometerReadBox);
			vGroup.addGroup(yGroup);
			}
			if(this.device instanceof TwoAxisDemoSystem) {
			yGroup = accLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
			yGroup.addComponent(adcSampleLabel);
			yGroup.addComponent(adcSampleBox);
			vGroup.addGroup(yGroup);
			
			yGroup = accLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
			yGroup.addComponent(vddLabel);
			yGroup.addComponent(vddBox);
			vGroup.addGroup(yGroup);
			}
			accLayout.setVerticalGroup(vGroup);
		}

		// GYRO BOX
		if(gyro) {
			gyroPanel = new JPanel();
			gyroPanel.setBackground(backgroundColor);			
			gyroPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Gyroscope_panel_title_text")));
			JLabel gyroSmoothLabel = new JLabel(bundle.getString("Gyro_avg_count_text"));
			gyroSmoothLabel.setToolTipText(bundle.getString("Gyro_avg_count_tooltip_text"));
			// Same choices and editing rules as the accelerometer average box.
			gyroAverageBox = new JComboBox();
			gyroAverageBox.setEditable(true);
			for(String value : averageSampleValues) {
				gyroAverageBox.addItem(value);
			}
			// Throws NumberFormatException if "demo.gyro.avg.samples" is missing or not numeric.
			int gyro_count = Integer.parseInt(this.device.getDemoProperty("demo.gyro.avg.samples"));
			// The gyro average is applied through setGyroAverageCount, which matches the
			// non-sample-count branch of onAverageChanged.
			this.device.setGyroAverageCount(gyro_count);
			gyroAverageBox.setSelectedIndex(-1);
			gyroAverageBox.setSelectedItem(String.valueOf(gyro_count));
			gyroAverageBox.addActionListener(new GyroAvgListener(this));
			gyroAverageBox.setToolTipText(bundle.getString("Gyro_avg_count_tooltip_text"));
			
			// Single-row layout: one label and one editable combo.
			layout = new GroupLayout(gyroPanel);
			gyroPanel.setLayout(layout);
			layout.setAutoCreateGaps(true);
			layout.setAutoCreateContainerGaps(true);
			
			hGroup = layout.createSequentialGroup();
			labelGroup = layout.createParallelGroup();
			valueGroup = layout.createParallelGroup();
			
			labelGroup.addComponent(gyroSmoothLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE);
			hGroup.addGroup(labelGroup);
			valueGroup.addComponent(gyroAverageBox, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE);
			hGroup.addGroup(valueGroup);
			layout.setHorizontalGroup(hGroup);
			
			vGroup = layout.createSequentialGroup();
			yGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
			yGroup.addComponent(gyroSmoothLabel);
			yGroup.addComponent(gyroAverageBox);
			vGroup.addGroup(yGroup);
			layout.setVerticalGroup(vGroup);
		}
		
		// INCLINOMETER BOX
		if(inclino) {
			inclinoPanel = new JPanel();
			inclinoPanel.setBackground(backgroundColor);			
			inclinoPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Inclinometer_panel_title_text")));
			JLabel inclinoSmoothLabel = new JLabel(bundle.getString("Inclino_avg_count_text"));
			inclinoSmoothLabel.setToolTipText(bundle.getString("Inclino_avg_count_tooltip_text"));
			// This reassigns the shared accAverageBox field, so from here on onAverageChanged
			// treats the inclinometer box as the sample-count box. The accelerometer panel's box
			// keeps its own listener but no longer matches the field.
			accAverageBox = new JComboBox();
			accAverageBox.setEditable(true);
			for(String value : averageSampleValues) {
				accAverageBox.addItem(value);
			}
			// The inclinometer count is read from its own key but applied through
			// setAccAverageCount, the same call used for the accelerometer count.
			int inc_count = Integer.parseInt(this.device.getDemoProperty("demo.inc.avg.samples"));
			this.device.setAccAverageCount(inc_count);
			accAverageBox.setSelectedIndex(-1);
			accAverageBox.setSelectedItem(String.valueOf(inc_count));
			accAverageBox.addActionListener(new IncAvgListener(this));
			accAverageBox.setToolTipText(bundle.getString("Inclino_avg_count_tooltip_text"));
			
			JLabel adcSampleLabel = new JLabel(bundle.getString("Inclino_adc_sample_count_text"));
			adcSampleLabel.setToolTipText(bundle.getString("Inclino_adc_sample_count_tooltip_text"));
			// Replaces any adcSampleBox built for TwoAxisDemoSystem. The list is the same 20
			// items.
			adcSampleBox = new JComboBox();
			adcSampleBox.addItem("1");
			adcSampleBox.addItem("5");
			for(int i=10; i<101; i+=10) {
				adcSampleBox.addItem(String.valueOf(i));
			}
			for(int i=500; i<3501; i+=500) {
				adcSampleBox.addItem(String.valueOf(i));
			}
			adcSampleBox.addItem("3750");
			adcSampleBox.setSelectedItem(this.device.getDemoProperty("demo.adc.samples"));
			adcSampleBox.addActionListener(new AdcSamplesListener(this));
			adcSampleBox.setToolTipText(bundle.getString("Inclino_adc_sample_count_tooltip_text"));
						
			// The scale comes from the selected ADC item. If the stored value was not in the list,
			// that is "1".
			this.device.getSensorDevice().setScale(Integer.parseInt((String)(adcSampleBox.getSelectedItem())));
			
			JLabel vddLabel = new JLabel(bundle.getString("Read_vdd_text"));
			vddLabel.setToolTipText(bundle.getString("Read_vdd_tooltip_text"));
			// Replaces any vddBox built by the accelerometer panel.
			vddBox = new JCheckBox();
			vddBox.setBackground(backgroundColor);
			vddBox.setToolTipText(bundle.getString("Read_vdd_tooltip_text"));
			boolean flag = Boolean.valueOf(this.device.getDemoProperty("demo.read.supply.voltage")).booleanValue();
			vddBox.setSelected(flag);
			// The inclinometer supply-voltage box uses SupplyVoltageSwitchListener, not the
			// SupplyVoltageListener used by the accelerometer panel's box.
			vddBox.addItemListener(new SupplyVoltageSwitchListener(this));	
				
			// Three rows: average count, ADC samples and supply voltage.
			layout = new GroupLayout(inclinoPanel);
			inclinoPanel.setLayout(layout);
			layout.setAutoCreateGaps(true);
			layout.setAutoCreateContainerGaps(true);
			layout.setHorizontalGroup(layout.createSequentialGroup()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(inclinoSmoothLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
						.addComponent(adcSampleLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
						.addComponent(vddLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE))
		
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(accAverageBox, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)	
						.addComponent(adcSampleBox, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
						.addComponent(vddBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
			);
			layout.setVerticalGroup(layout.createSequentialGroup()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(inclinoSmoothLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(accAverageBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)	
						.addComponent(adcSampleLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(adcSampleBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(vddLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(vddBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
			);
		}
		
		// PRESSURE BOX
		if(pressure) {
			pressurePanel = new JPanel();
			pressurePanel.setBackground(backgroundColor);					
			pressurePanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Pressure_panel_title_text")));
			JLabel pressureSmoothLabel = new JLabel(bundle.getString("Pressure_avg_count_text"));
			// The tooltip reuses the accelerometer text key.
			pressureSmoothLabel.setToolTipText(bundle.getString("Acc_avg_count_tooltip_text"));
			// This reassigns accAverageBox again. When the pressure panel is built, its box is the
			// one onAverageChanged routes to setAccAverageCount.
			accAverageBox = new JComboBox();
			accAverageBox.setEditable(true);
			for(String value : averageSampleValues) {
				accAverageBox.addItem(value);
			}
			// Throws NumberFormatException if "demo.pa.avg.samples" is missing or not numeric. The
			// count is applied through setAccAverageCount, like the accelerometer and inclinometer
			// counts.
			int pa_count = Integer.parseInt(this.device.getDemoProperty("demo.pa.avg.samples"));
			this.device.setAccAverageCount(pa_count);
			accAverageBox.setSelectedIndex(-1);
			accAverageBox.setSelectedItem(String.valueOf(pa_count));
			accAverageBox.addActionListener(new PaAvgListener(this));
			accAverageBox.setToolTipText(bundle.getString("Acc_avg_count_tooltip_text"));
			
			layout = new GroupLayout(pressurePanel);
			pressurePanel.setLayout(layout);
			layout.setAutoCreateGaps(true);
			layout.setAutoCreateContainerGaps(true);
			layout.setHorizontalGroup(layout.createSequentialGroup()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(pressureSmoothLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE))
		
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(accAverageBox, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
			);
			layout.setVerticalGroup(layout.createSequentialGroup()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(pressureSmoothLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(accAverageBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
			);
		}
		// IO BOX
		if(io) {
			ioPanel = new JPanel();
			ioPanel.setBackground(backgroundColor);
			// Stacks the trigger group above the read-pin group.
			ioPanel.setLayout(new BoxLayout(ioPanel, BoxLayout.Y_AXIS));			
			
			ioPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("IO_panel_title_text")));
			// Sub-panel for the external-trigger settings: the wait pin and the state it waits
			// for.
			JPanel triggerPanel = new JPanel();
			triggerPanel.setBackground(backgroundColor);
			// A zero-inset EmptyBorder inside the TitledBorder draws only the sub-heading, with no
			// frame around the trigger group.
			EmptyBorder eb = new EmptyBorder(0, 0, 0, 0);
			triggerPanel.setBorder(new TitledBorder(eb, bundle.getString("IO_panel_ext_trigger_title_text")));		
			JLabel ioWaitLabel = new JLabel(bundle.getString("IO_pin_wait_pin_text"));
			ioWaitLabel.setToolTipText(bundle.getString("IO_pin_wait_pin_tooltip_text"));
			// The combo has 12 entries: "NONE" followed by the first 11 PinCommand.pinNames, which
			// must hold at least 11 names.
			String[] ioPinNames = new String[12];
			int index = 0;
			ioPinNames[index++] = "NONE";
			for(int i = 0; i < 11; i++) {
				ioPinNames[index++] = PinCommand.pinNames[i];
			}
			// Integer.valueOf throws NumberFormatException for both null and non-numeric input. A
			// missing or bad "demo.wait.pin" therefore selects index 0, "NONE".
			int waitPin = 0;
			try {
				waitPin = Integer.valueOf(this.device.getDemoProperty("demo.wait.pin"));
			} catch(NumberFormatException ignored) { }
			// The box is given the panel along with the names. enableItem and setPendingIndex
			// below act on this box.
			ioWaitPinBox = new ItemEnableComboBox(this, ioPinNames);
			
			if( (this.device instanceof TwoAxisDemoSystem) || 
				(this.device instanceof TiltDemoSystem	) || 
				(this.device instanceof OneAxisDemoSystem)) {			
				// For these types, indices 1, 4, 5, 6, 7, 9, 10 and 11 are enabled, eight of the
				// twelve entries. For other device types, enableItem is not called here.
				for ( int i = 0;i<12;i++) {
					// Index 0 is "NONE" and index i is PinCommand.pinNames[i-1]. Skipping 0, 2, 3
					// and 8 therefore leaves out "NONE" and pinNames[1], [2] and [7] from
					// enableItem.
					if ( (i!=0) && (i!=2) && (i!=3) && (i!=8))
					   ioWaitPinBox.enableItem(i);
				}
				ioWaitPinBox.setToolTipText(bundle.getString("IO_pin_wait_pin_ext_tooltip_text"));
			} else {
				ioWaitPinBox.setToolTipText(bundle.getString("IO_pin_wait_pin_tooltip_text"));
			}
			
			// The stored index must be between 0 and 11. setSelectedIndex throws
			// IllegalArgumentException for anything larger.
			ioWaitPinBox.setSelectedIndex(waitPin);			
			// The pending index is set to the same stored value as the selection.
			ioWaitPinBox.setPendingIndex(waitPin);
			// Attached after both calls, so the restored selection is not reported to
			// PinWaitListener.
			ioWaitPinBox.addActionListener(new PinWaitListener(this));
			// Gets the same fixed row height as fileBox's renderer.
			HighlightListRenderer cell = ioWaitPinBox.getItemRenderer();
			cell.setPreferredSize(new Dimension(doNotSetWidth, dropDownListBoxWeight));
		
			JLabel ioWaitStateLabel = new JLabel(bundle.getString("IO_pin_wait_pin_state_text"));
			ioWaitStateLabel.setToolTipText(bundle.getString("IO_pin_wait_pin_state_tooltip_text"));
			int waitHigh = 0;
			try {
				waitHigh = Integer.valueOf(this.device.getDemoProperty("demo.wait.pin.state"));
			} catch(NumberFormatException ignored) { }
			waitPinStateBox = new JComboBox(new String[] {"LOW", "HIGH"});
			// Index 0 is "LOW" and index 1 is "HIGH". The fallback is 0, and any other stored
			// number makes setSelectedIndex throw.
			waitPinStateBox.setSelectedIndex(waitHigh);
			waitPinStateBox.addActionListener(new PinWaitStateListener(this));
			waitPinStateBox.setToolTipText(bundle.getString("IO_pin_wait_pin_state_tooltip_text"));
			
			// Two rows in the trigger sub-panel, wait pin above wait state.
			GroupLayout childLayout = new GroupLayout(triggerPanel);
			triggerPanel.setLayout(childLayout);
			childLayout.setAutoCreateGaps(true);
			childLayout.setAutoCreateContainerGaps(true);
			childLayout.setHorizontalGroup(childLayout.createSequentialGroup()
					.addGroup(childLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(ioWaitLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
						.addComponent(ioWaitStateLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE))
					.addGroup(childLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(ioWaitPinBox, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
						.addComponent(waitPinStateBox, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
			);
			childLayout.setVerticalGroup(childLayout.createSequentialGroup()
					.addGroup(childLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(ioWaitLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(ioWaitPinBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGroup(childLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(ioWaitStateLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(waitPinStateBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
			);
			
			JPanel readPinPanel = new JPanel();
			readPinPanel.setBackground(backgroundColor);		
			// Reuses the same zero-inset border, so both sub-panels show only a heading.
			readPinPanel.setBorder(new TitledBorder(eb, bundle.getString("IO_pin_read_pin_title_text")));		
			JLabel ioPinLabel = new JLabel(bundle.getString("IO_pin_read_pin_text"));
			ioPinLabel.setToolTipText(bundle.getString("IO_pin_read_pin_tooltip_text"));
			// Same fallback as the wait pin: a missing or non-numeric "demo.read.pins" selects
			// "NONE".
			int readPin = 0;
			try {
				readPin = Integer.valueOf(this.device.getDemoProperty("demo.read.pins"));
			} catch(NumberFormatException ignored) { }
			// A second ItemEnableComboBox over the same name array. The two boxes keep separate
			// selections.
			readPinBox = new ItemEnableComboBox(this, ioPinNames);
			
			if( (this.device instanceof TwoAxisDemoSystem) || 
				(this.device instanceof TiltDemoSystem	) || 
				(this.device instanceof OneAxisDemoSystem)) {			
				// The same entries are enabled as for the wait-pin box: 1, 4 to 7, and 9 to 11.
				for ( int i = 0;i<12;i++) {
					if ( (i!=0) && (i!=2) && (i!=3) && (i!=8))
					   readPinBox.enableItem(i);
				}
				readPinBox.setToolTipText(bundle.getString("IO_pin_read_pin_ext_tooltip_text"));
			} else {
				readPinBox.setToolTipText(bundle.getString("IO_pin_read_pin_tooltip_text"));
			}
			
			// As with the wait pin, a stored index above 11 makes setSelectedIndex throw
			// IllegalArgumentException.
			readPinBox.setSelectedIndex(readPin);
			readPinBox.setPendingIndex(readPin);
			readPinBox.addActionListener(new PinSelectionListener(this));
			cell = readPinBox.getItemRenderer();
			cell.setPreferredSize(new Dimension(doNotSetWidth, dropDownListBoxWeight));
			
			childLayout = new GroupLayout(readPinPanel);
			readPinPanel.setLayout(childLayout);
			childLayout.setAutoCreateGaps(true);
			childLayout.setAutoCreateContainerGaps(true);
			childLayout.setHorizontalGroup(childLayout.createSequentialGroup()
					.addGroup(childLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(ioPinLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE))
					.addGroup(childLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(readPinBox, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
			);
			childLayout.setVerticalGroup(childLayout.createSequentialGroup()
					.addGroup(childLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(ioPinLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(readPinBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
			);			
			
			// Trigger settings sit above the read-pin settings in the IO panel.
			ioPanel.add(triggerPanel);
			ioPanel.add(readPinPanel);
		}
		
		// The chain is first-match by instanceof, so ordering is significant. A sensor matching an
		// earlier branch never reaches later ones. For example, FilterSettings takes the single-ASIC
		// branch, so its empty branch below is never reached, and DemoAsicSystem gets the filter branch.
		if(this.device instanceof MotionDetectSensor) {
			// Its row is already hidden by does_have_temperature. The box is still disabled so
			// nothing can toggle it.
			temperatureBox.setEnabled(false);
			mdPanel = new JPanel();
			mdPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("MD_setup_panel_title_text")));
			mdPanel.setBackground(backgroundColor);
			// The cast is guarded by this branch's instanceof test.
			MotionDetectSensor mds = (MotionDetectSensor)this.device;
			// The register labels are literal strings rather than bundle keys.
			JLabel mdControlLabel = new JLabel("MD_CTRL:");
			JLabel mdThresholdLabel = new JLabel("Threshold [mg]:");
			JLabel mdThreshold1Label = new JLabel("MD_V1_TH:");
			JLabel mdThreshold2Label = new JLabel("MD_V2_TH:");
			JLabel mdThreshold3Label = new JLabel("MD_V3_TH:");
			JLabel mdThreshold1Value = new JLabel("0");
			JLabel mdThreshold2Value = new JLabel("0");
			JLabel mdThreshold3Value = new JLabel("0");
			// Six control bits, plus seven bits for each of the three thresholds.
			JCheckBox[] mdControlBoxes = new JCheckBox[6];
			JCheckBox[] mdThreshold1Boxes = new JCheckBox[7];
			JCheckBox[] mdThreshold2Boxes = new JCheckBox[7];
			JCheckBox[] mdThreshold3Boxes = new JCheckBox[7];
			// Bit weights for the first threshold. Each is twice the one before, from 27 at bit 0
			// to 1728 at bit 6.
			int[] mdThreshold1Values = new int[]{27, 54, 108, 216, 432, 864, 1728};
			// Bit weights shared by the second and third thresholds, from 31 at bit 0 to 2000 at
			// bit 6.
			final int[] mdThreshold23Values = new int[]{31, 63, 125, 250, 500, 1000, 2000};
			// The box arrays are still empty at this point. The listener keeps references to the
			// same arrays, and the loops below fill them.
			CheckBoxSumListener mdBoxListener = new CheckBoxSumListener(this, mdThreshold1Boxes, mdThreshold1Values,
					mdThreshold1Value, mdThreshold2Boxes, mdThreshold23Values, mdThreshold2Value, mdThreshold3Boxes, mdThreshold3Value);
			// Unpacks the low six bits of the control register value into the six boxes, bit 0
			// first. For example, a value of 5 selects EN_V1 and EN_V3. Bits above bit 5 are
			// ignored.
			int md_ctrl_register = mds.getControlValue();
			for(int i = 0; i < 6; i++) {
				mdControlBoxes[i] = new JCheckBox();
				mdControlBoxes[i].setBackground(backgroundColor);
				if((md_ctrl_register & 1) == 1) {
					mdControlBoxes[i].setSelected(true);
				}
				md_ctrl_register >>= 1;
			}
			// The names are set after the loop, so box i is named for control bit i and EN_V1 is
			// bit 0.
			mdControlBoxes[0].setText("EN_V1");
			mdControlBoxes[1].setText("EN_V2");
			mdControlBoxes[2].setText("EN_V3");
			mdControlBoxes[3].setText("REQ_V1");
			mdControlBoxes[4].setText("REQ_V2");
			mdControlBoxes[5].setText("REQ_V3");
			
			// Each threshold register is unpacked the same way into seven boxes, bit i into box i.
			// Each box is labelled with that bit's weight from mdThreshold1Values or
			// mdThreshold23Values, and its tooltip gives the bit number.
			int md_threshold = mds.getThreshold(0);
			for(int i = 0; i < 7; i++) {
				mdThreshold1Boxes[i] = new JCheckBox();
				mdThreshold1Boxes[i].setBackground(backgroundColor);
				if((md_threshold & 1) == 1) {
					mdThreshold1Boxes[i].setSelected(true);
				}
				md_threshold >>= 1;
			}
			mdThreshold1Boxes[0].setText(String.valueOf(mdThreshold1Values[0]));
			mdThreshold1Boxes[0].setToolTipText("B0");
			mdThreshold1Boxes[1].setText(String.valueOf(mdThreshold1Values[1]));
			mdThreshold1Boxes[1].setToolTipText("B1");
			mdThreshold1Boxes[2].setText(String.valueOf(mdThreshold1Values[2]));
			mdThreshold1Boxes[2].setToolTipText("B2");
			mdThreshold1Boxes[3].setText(String.valueOf(mdThreshold1Values[3]));
			mdThreshold1Boxes[3].setToolTipText("B3");
			mdThreshold1Boxes[4].setText(String.valueOf(mdThreshold1Values[4]));
			mdThreshold1Boxes[4].setToolTipText("B4");
			mdThreshold1Boxes[5].setText(String.valueOf(mdThreshold1Values[5]));
			mdThreshold1Boxes[5].setToolTipText("B5");
			mdThreshold1Boxes[6].setText(String.valueOf(mdThreshold1Values[6]));
			mdThreshold1Boxes[6].setToolTipText("B6");
			
			// The second threshold register fills mdThreshold2Boxes, labelled with the shared
			// second and third weights.
			md_threshold = mds.getThreshold(1);
			for(int i = 0; i < 7; i++) {
				mdThreshold2Boxes[i] = new JCheckBox();
				mdThreshold2Boxes[i].setBackground(backgroundColor);
				if((md_threshold & 1) == 1) {
					mdThreshold2Boxes[i].setSelected(true);
				}
				md_threshold >>= 1;
			}
			mdThreshold2Boxes[0].setText(String.valueOf(mdThreshold23Values[0]));
			mdThreshold2Boxes[0].setToolTipText("B0");
			mdThreshold2Boxes[1].setText(String.valueOf(mdThreshold23Values[1]));
			mdThreshold2Boxes[1].setToolTipText("B1");
			mdThreshold2Boxes[2].setText(String.valueOf(mdThreshold23Values[2]));
			mdThreshold2Boxes[2].setToolTipText("B2");
			mdThreshold2Boxes[3].setText(String.valueOf(mdThreshold23Values[3]));
			mdThreshold2Boxes[3].setToolTipText("B3");
			mdThreshold2Boxes[4].setText(String.valueOf(mdThreshold23Values[4]));
			mdThreshold2Boxes[4].setToolTipText("B4");
			mdThreshold2Boxes[5].setText(String.valueOf(mdThreshold23Values[5]));
			mdThreshold2Boxes[5].setToolTipText("B5");
			mdThreshold2Boxes[6].setText(String.valueOf(mdThreshold23Values[6]));
			mdThreshold2Boxes[6].setToolTipText("B6");
			
			// The third threshold register uses the same weights as the second.
			md_threshold = mds.getThreshold(2);
			for(int i = 0; i < 7; i++) {
				mdThreshold3Boxes[i] = new JCheckBox();
				mdThreshold3Boxes[i].setBackground(backgroundColor);
				if((md_threshold & 1) == 1) {
					mdThreshold3Boxes[i].setSelected(true);
				}
				md_threshold >>= 1;
			}
			mdThreshold3Boxes[0].setText(String.valueOf(mdThreshold23Values[0]));
			mdThreshold3Boxes[0].setToolTipText("B0");
			mdThreshold3Boxes[1].setText(String.valueOf(mdThreshold23Values[1]));
			mdThreshold3Boxes[1].setToolTipText("B1");
			mdThreshold3Boxes[2].setText(String.valueOf(mdThreshold23Values[2]));
			mdThreshold3Boxes[2].setToolTipText("B2");
			mdThreshold3Boxes[3].setText(String.valueOf(mdThreshold23Values[3]));
			mdThreshold3Boxes[3].setToolTipText("B3");
			mdThreshold3Boxes[4].setText(String.valueOf(mdThreshold23Values[4]));
			mdThreshold3Boxes[4].setToolTipText("B4");
			mdThreshold3Boxes[5].setText(String.valueOf(mdThreshold23Values[5]));
			mdThreshold3Boxes[5].setToolTipText("B5");
			mdThreshold3Boxes[6].setText(String.valueOf(mdThreshold23Values[6]));
			mdThreshold3Boxes[6].setToolTipText("B6");
			
			// SET MD
			final JButton setMDButton = new JButton(bundle.getString("Apply_changes_text"));
			setMDButton.setToolTipText(bundle.getString("Apply_changes_tooltip_text"));
			// Further user presses closer together than 1000 ms produce no additional action
			// events.
			setMDButton.setMultiClickThreshhold(1000L);
			
			// Inner panel holding the register grid. mdPanel wraps it at a fixed width.
			JPanel mdThresholdPanel = new JPanel();
			mdThresholdPanel.setBackground(backgroundColor);
			GroupLayout childLayout = new GroupLayout(mdThresholdPanel);
			mdThresholdPanel.setLayout(childLayout);
			childLayout.setAutoCreateGaps(true);
			childLayout.setAutoCreateContainerGaps(true);
			
			// Four columns: control bits, then thresholds 1, 2 and 3. Each column lists its bits
			// from the highest down, and the column ends with its sum label; the button sits under
			// threshold 3.
			childLayout.setHorizontalGroup(childLayout.createSequentialGroup()
					.addGroup(childLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(mdControlLabel, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addComponent(mdControlBoxes[5], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(mdControlBoxes[4], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(mdControlBoxes[3], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(mdControlBoxes[2], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(mdControlBoxes[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(mdControlBoxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(mdThresholdLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					)
					.addGap(10)
					.addGroup(childLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(mdThreshold1Label, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addComponent(mdThreshold1Boxes[6], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(mdThreshold1Boxes[5], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(mdThreshold1Boxes[4], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(mdThreshold1Boxes[3], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(mdThreshold1Boxes[2], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(mdThreshold1Boxes[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(mdThreshold1Boxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(mdThreshold1Value, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					)
					.addGroup(childLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(mdThreshold2Label, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addComponent(mdThreshold2Boxes[6], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(mdThreshold2Boxes[5], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(mdThreshold2Boxes[4], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(mdThreshold2Boxes[3], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(mdThreshold2Boxes[2], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(mdThreshold2Boxes[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(mdThreshold2Boxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(mdThreshold2Value, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					)
					.addGroup(childLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(mdThreshold3Label, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addComponent(mdThreshold3Boxes[6], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(mdThreshold3Boxes[5], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(mdThreshold3Boxes[4], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(mdThreshold3Boxes[3], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(mdThreshold3Boxes[2], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(mdThreshold3Boxes[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(mdThreshold3Boxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(mdThreshold3Value, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(setMDButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					)
			);
			// Rows pair each control bit with the threshold bit one above it. mdControlBoxes[5]
			// shares a row with threshold bit 6, and mdControlBoxes[0] shares one with threshold
			// bit 1. The threshold bit-0 row has no control box. The horizontal columns list the
			// boxes in the same top-to-bottom order, so a change to one group has to be mirrored
			// in the other.
			childLayout.setVerticalGroup(childLayout.createSequentialGroup()
				.addGroup(childLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(mdControlLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(mdThreshold1Label, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(mdThreshold2Label, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(mdThreshold3Label, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				)
				.addGroup(childLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(mdControlBoxes[5], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(mdThreshold1Boxes[6], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(mdThreshold2Boxes[6], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(mdThreshold3Boxes[6], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				)
				.addGroup(childLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(mdControlBoxes[4], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(mdThreshold1Boxes[5], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(mdThreshold2Boxes[5], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(mdThreshold3Boxes[5], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				)
				.addGroup(childLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(mdControlBoxes[3], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(mdThreshold1Boxes[4], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(mdThreshold2Boxes[4], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(mdThreshold3Boxes[4], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				)
				.addGroup(childLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(mdControlBoxes[2], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(mdThreshold1Boxes[3], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(mdThreshold2Boxes[3], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(mdThreshold3Boxes[3], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				)
				.addGroup(childLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(mdControlBoxes[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(mdThreshold1Boxes[2], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(mdThreshold2Boxes[2], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(mdThreshold3Boxes[2], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				)
				.addGroup(childLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(mdControlBoxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(mdThreshold1Boxes[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(mdThreshold2Boxes[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(mdThreshold3Boxes[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				)
				.addGroup(childLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(mdThreshold1Boxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(mdThreshold2Boxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(mdThreshold3Boxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				)
				.addGap(10)
				.addGroup(childLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(mdThresholdLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(mdThreshold1Value, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(mdThreshold2Value, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(mdThreshold3Value, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				)
				.addGap(10)
				.addGroup(childLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(setMDButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				)
			);
			// MdRegisterWriteListener receives all four box arrays and the sensor, and runs
			// whenever setMDButton fires an action.
			setMDButton.addActionListener(new MdRegisterWriteListener(this, mdControlBoxes, mds,
						mdThreshold1Boxes, mdThreshold2Boxes, mdThreshold3Boxes));
			
			// One CheckBoxSumListener is shared by all 21 threshold boxes. It is attached only
			// after the boxes were preset from the registers, so those initial setSelected calls
			// did not reach it.
			for(int i = 0; i < 7; i++) {
				mdThreshold1Boxes[i].addItemListener(mdBoxListener);
				mdThreshold2Boxes[i].addItemListener(mdBoxListener);
				mdThreshold3Boxes[i].addItemListener(mdBoxListener);
			}
			// The sums are computed here because the listener missed the initial selection. For
			// example, bits 0 and 2 set give 27 + 108 = 135 for V1, or 31 + 125 = 156 for V2 and
			// V3. All seven bits give 3429 and 3969 respectively.
			int thresholdValue = 0;
			for(int i = 0; i < 7; i++) {
				if(mdThreshold1Boxes[i].isSelected()) {
					thresholdValue += mdThreshold1Values[i];
				}
			}
			mdThreshold1Value.setText(String.valueOf(thresholdValue));
			
			thresholdValue = 0;
			for(int i = 0; i < 7; i++) {
				if(mdThreshold2Boxes[i].isSelected()) {
					thresholdValue += mdThreshold23Values[i];
				}
			}
			mdThreshold2Value.setText(String.valueOf(thresholdValue));
			
			thresholdValue = 0;
			for(int i = 0; i < 7; i++) {
				if(mdThreshold3Boxes[i].isSelected()) {
					thresholdValue += mdThreshold23Values[i];
				}
			}
			// Right after this last sum is shown, setMDButton is clicked in code. doClick fires
			// the action listeners at once, so MdRegisterWriteListener writes the register values
			// just read from mds during construction. That click must stay after the listener is
			// attached, or it would do nothing.
			mdThreshold3Value.setText(String.valueOf(thresholdValue));
			
			// PROGRAM THRESHOLDS
			setMDButton.doClick();
			
			// mdPanel holds only the register grid, at a fixed width of 450.
			layout = new GroupLayout(mdPanel);
			mdPanel.setLayout(layout);
			layout.setAutoCreateGaps(true);
			layout.setAutoCreateContainerGaps(true);
			layout.setHorizontalGroup(layout.createSequentialGroup()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(mdThresholdPanel, GroupLayout.PREFERRED_SIZE, 450, GroupLayout.PREFERRED_SIZE)
				));
			
			layout.setVerticalGroup(layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(mdThresholdPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			));
		}
		else if(this.device instanceof TwoAxisDemoSystem) {
		    rateBox.setToolTipText(bundle.getString("Data_rate_analog_tooltip_text"));
		    // Uses the adcSampleBox built in the accelerometer panel for this sensor type.
		    this.device.getSensorDevice().setScale(Integer.parseInt((String)(adcSampleBox.getSelectedItem())));
		}
		else if(this.device instanceof FusionDemoSensor) {
			// Fusion sensors take their rate from the fixed choices below, so the general rate box
			// is locked.
			rateBox.setEnabled(false);
			
			setupPanel = new JPanel();
			setupPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Module_setup_panel_title_text")));
			setupPanel.setBackground(backgroundColor);
			
			JLabel fsLabel = new JLabel(bundle.getString("Fs_label_text"));
			// Only two sampling rates are offered.
			JComboBox fsBox = new JComboBox(new String[]{"3200", "2300"});
					
			// Uses the same delay-to-rate conversion as the general rate box. It throws
			// NumberFormatException if "demo.loop.delay" is missing or not numeric.
			int avgCount = (int)(1.0f / (Integer.valueOf(this.device.getDemoProperty("demo.loop.delay")).intValue() / 1000000.0f) + 0.5);
			
			// round to the nearest hundred
			if(avgCount>99){
				double avgCountReal = avgCount/100.0;
				avgCount = (int)Math.round(avgCountReal)*100;
			}
			
			this.device.setDataRate(avgCount);
			// A rate other than 3200 or 2300 is not in the list. The box then stays on "3200",
			// while the sensor keeps the computed rate.
			fsBox.setSelectedItem(String.valueOf(avgCount));
			// LoopDelayListener is given the box directly because fsBox is local.
			fsBox.addActionListener(new LoopDelayListener(this, fsBox));
			
			// The box is only a read-out. Its value follows from the loop delay, and its listener
			// can fire only through programmatic selection.
			fsBox.setEnabled(false);
			
			JLabel avgLabel = new JLabel(bundle.getString("Avg_label_text"));
			// adcSampleBox is reassigned here to hold fusion averaging counts.
			adcSampleBox = new JComboBox();
			adcSampleBox.addItem("5");
			// Fusion averaging choices are 5 and 10 to 200 in steps of 10, giving 21 items. An
			// unknown stored value leaves "5" selected, and that value is what setAverageCount
			// receives.
			for(int i=10; i<201; i+=10) {
				adcSampleBox.addItem(String.valueOf(i));
			}			
			adcSampleBox.setSelectedItem(this.device.getDemoProperty("demo.adc.samples"));
			adcSampleBox.addActionListener(new FusionAvgListener(this));
			((FusionDemoSensor)this.device).setAverageCount(Integer.parseInt((String)adcSampleBox.getSelectedItem()));
			
			JLabel fusionLabel = new JLabel("Fusion dynamic value");
			fusionBox = new JComboBox();
			fusionBox.setToolTipText("Adjusts the sensor fusion dynamic characteristics, higher value means higher dynamics. Valid " +
					"range for this parameter is 1 \u0085 10000, default 5000.");
			// Fusion dynamics choices are 1 and 1000 to 10000 in steps of 1000. An unknown stored
			// value leaves "1" selected and applied.
			fusionBox.addItem("1");
			for(int i=1000; i<10001; i+=1000) {
				fusionBox.addItem(String.valueOf(i));
			}			
			// The stored string must match an item exactly to be selected.
			fusionBox.setSelectedItem(this.device.getDemoProperty("demo.fusion.samples"));
			fusionBox.addActionListener(new FusionSamplesListener(this));
			((FusionDemoSensor)this.device).setFusionDynamics(Integer.parseInt((String)fusionBox.getSelectedItem()));
			
			JLabel filterLabel = new JLabel("Filter");
			// Only "10" and "60" are offered. An unknown stored "demo.filter" leaves "10"
			// selected, and that value is applied.
			JComboBox filterBox = new JComboBox(new String[]{"10", "60"});
			filterBox.setSelectedItem(this.device.getDemoProperty("demo.filter"));
			filterBox.addActionListener(new OutputFilterListener(this, filterBox));
			((FusionDemoSensor)this.device).setFilterFrequency(Integer.valueOf((String)filterBox.getSelectedItem()).intValue());
			
			// Four rows: sampling rate, averaging, fusion dynamics and filter.
			layout = new GroupLayout(setupPanel);
			setupPanel.setLayout(layout);
			layout.setAutoCreateGaps(true);
			layout.setAutoCreateContainerGaps(true);
			layout.setHorizontalGroup(layout.createSequentialGroup()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(fsLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
						.addComponent(avgLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
						.addComponent(fusionLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
						.addComponent(filterLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE))
		
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(fsBox, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)	
						.addComponent(adcSampleBox, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
						.addComponent(fusionBox, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
						.addComponent(filterBox, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
			);
			layout.setVerticalGroup(layout.createSequentialGroup()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(fsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(fsBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(avgLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(adcSampleBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(fusionLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(fusionBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(filterLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(filterBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
			);
		}
		else if(this.device instanceof FpgaSensorDemo) {
			rateBox.setEnabled(false);
			
			fpgaPanel = new JPanel();
			fpgaPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("FPGA_setup_panel_title_text")));
			fpgaPanel.setBackground(backgroundColor);
			
			JLabel fpgaLabel = new JLabel(bundle.getString("Fpga_decimation_rate_label_text"));
			// The stored FPGA decimation index must fall inside the list returned by
			// getFpgaDecimationRates(), or setSelectedIndex throws.
			int decimationFpga = Integer.valueOf(this.device.getDemoProperty("demo.fpga.dec.rate"));
			JComboBox fpgaBox = new JComboBox(FpgaSensorDemo.getFpgaDecimationRates());
			fpgaBox.setSelectedIndex(decimationFpga);
			fpgaBox.addActionListener(new DecimationRateListener(this, fpgaBox));
			
			layout = new GroupLayout(fpgaPanel);
			fpgaPanel.setLayout(layout);
			layout.setAutoCreateGaps(true);
			layout.setAutoCreateContainerGaps(true);
			layout.setHorizontalGroup(layout.createSequentialGroup()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(fpgaLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE))		
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)	
						.addComponent(fpgaBox, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
			);
			layout.setVerticalGroup(layout.createSequentialGroup()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(fpgaLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(fpgaBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
			);
		}
		else if(this.device instanceof RangeSensorDemo) {
			setupPanel = new JPanel();
			setupPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("ASIC_setup_panel_title_text")));
			setupPanel.setBackground(backgroundColor);
			
			JLabel mode = new JLabel(bundle.getString("Mode_text"));
			JComboBox userModeBox = new JComboBox(((RangeSensorDemo)this.device).getUserModes());
			// Each stored index must lie within its option list, or setSelectedIndex throws
			// IllegalArgumentException. The same rule holds for the selections below.
			userModeBox.setSelectedIndex(Integer.valueOf(this.device.getDemoProperty("demo.user.mode")));
			userModeBox.addActionListener(new UserModeListener(this, userModeBox));
			
			JLabel rangeMode = new JLabel(bundle.getString("Signal_range_label_text"));
			JComboBox rangeModeBox = new JComboBox(RangeSensorDemo.getSettlingTimes());
			rangeModeBox.setSelectedIndex(Integer.valueOf(this.device.getDemoProperty("demo.asic.g.range")));
			rangeModeBox.addActionListener(new AsicGRangeListener(this, rangeModeBox));
			
			JLabel filter = new JLabel(bundle.getString("Filter_label_text"));
			JComboBox filterBox = new JComboBox(((RangeSensorDemo)this.device).getBandwidthOptions());
			filterBox.setSelectedIndex(Integer.valueOf(this.device.getDemoProperty("demo.asic.filter")));
			filterBox.addActionListener(new AsicOutputFilterListener(this, filterBox));
			
			JLabel decimation = new JLabel(bundle.getString("Decimation_rate_label_text"));
			JComboBox decimationBox = new JComboBox(RangeSensorDemo.getDecimationRates());
			decimationBox.setSelectedIndex(Integer.valueOf(this.device.getDemoProperty("demo.asic.dec.rate")));
			// Both the decimation and the sampling-frequency listeners are given filterBox as well
			// as their own box.
			decimationBox.addActionListener(new AsicDecimationListener(this, decimationBox, filterBox));
			
			JLabel sampleFreq = new JLabel(bundle.getString("Sampling_freq_label_text"));
			JComboBox sampleFreqBox = new JComboBox(RangeSensorDemo.getSamplingFreqs());
			sampleFreqBox.setSelectedIndex(Integer.valueOf(this.device.getDemoProperty("demo.asic.sampling.freq")));
			sampleFreqBox.addActionListener(new AsicSamplingFreqListener(this, sampleFreqBox, filterBox));
			
			JLabel angleFormula = new JLabel(bundle.getString("Angle_mode_label_text"));
			JComboBox angleFormulaBox = new JComboBox(RangeSensorDemo.getAngleFormulas());
			angleFormulaBox.setSelectedIndex(Integer.valueOf(this.device.getDemoProperty("demo.asic.angle.mode")));
			angleFormulaBox.addActionListener(new AsicAngleModeListener(this, angleFormulaBox));
			
			layout = new GroupLayout(setupPanel);
			setupPanel.setLayout(layout);
			layout.setAutoCreateGaps(true);
			layout.setAutoCreateContainerGaps(true);
			
			layout.setHorizontalGroup(layout.createSequentialGroup()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(mode, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
						)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(userModeBox, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
						)
			);
			
			layout.setVerticalGroup(layout.createSequentialGroup()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(mode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)	
						.addComponent(userModeBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
			);
		}
		else if(this.device instanceof AccelRangeSettings || this.device instanceof GyroRangeSettings){
			setupPanel = new JPanel();
			setupPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("ASIC_setup_panel_title_text")));
			setupPanel.setBackground(backgroundColor);
			
			JLabel mode = new JLabel(bundle.getString("Mode_text"));
			String[] userModes = ((DemoSensorBase)this.device).getUserModes();
			System.out.println("userModes: "+userModes);
			JComboBox userModeBox = new JComboBox(((DemoSensorBase)this.device).getUserModes());
			// Same index rules as the RangeSensorDemo branch, but with DemoSensorBase lists and
			// different listener classes.
			userModeBox.setSelectedIndex(Integer.valueOf(this.device.getDemoProperty("demo.user.mode")));
			userModeBox.addActionListener(new ModeSelectionListener(this, userModeBox));
			
			JLabel rangeMode = new JLabel(bundle.getString("Signal_range_label_text"));
			// Settling times, decimation rates, sampling frequencies and angle formulas come from
			// static DemoSensorBase methods. User modes and bandwidth options come from the
			// instance.
			JComboBox rangeModeBox = new JComboBox(DemoSensorBase.getSettlingTimes());
			rangeModeBox.setSelectedIndex(Integer.valueOf(this.device.getDemoProperty("demo.asic.g.range")));
			rangeModeBox.addActionListener(new AsicGRangeSelectListener(this, rangeModeBox));
			
			JLabel filter = new JLabel(bundle.getString("Filter_label_text"));
			JComboBox filterBox = new JComboBox(((DemoSensorBase)this.device).getBandwidthOptions());
			filterBox.setSelectedIndex(Integer.valueOf(this.device.getDemoProperty("demo.asic.filter")));
			filterBox.addActionListener(new AsicOutputFilterSelectListener(this, filterBox));
			
			JLabel decimation = new JLabel(bundle.getString("Decimation_rate_label_text"));
			JComboBox decimationBox = new JComboBox(DemoSensorBase.getDecimationRates());
			decimationBox.setSelectedIndex(Integer.valueOf(this.device.getDemoProperty("demo.asic.dec.rate")));
			decimationBox.addActionListener(new AsicDecimationAltListener(this, decimationBox, filterBox));
			
			JLabel sampleFreq = new JLabel(bundle.getString("Sampling_freq_label_text"));
			JComboBox sampleFreqBox = new JComboBox(DemoSensorBase.getSamplingFreqs());
			sampleFreqBox.setSelectedIndex(Integer.valueOf(this.device.getDemoProperty("demo.asic.sampling.freq")));
			sampleFreqBox.addActionListener(new AsicSamplingFreqAltListener(this, sampleFreqBox, filterBox));
			
			JLabel angleFormula = new JLabel(bundle.getString("Angle_mode_label_text"));
			JComboBox angleFormulaBox = new JComboBox(DemoSensorBase.getAngleFormulas());
			angleFormulaBox.setSelectedIndex(Integer.valueOf(this.device.getDemoProperty("demo.asic.angle.mode")));
			angleFormulaBox.addActionListener(new AsicAngleModeAltListener(this, angleFormulaBox));
			
			layout = new GroupLayout(setupPanel);
			setupPanel.setLayout(layout);
			layout.setAutoCreateGaps(true);
			layout.setAutoCreateContainerGaps(true);
			
			layout.setHorizontalGroup(layout.createSequentialGroup()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(mode, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
						)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(userModeBox, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
						)
			);
			
			layout.setVerticalGroup(layout.createSequentialGroup()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(mode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)	
						.addComponent(userModeBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
			);
		}
		else if(this.device instanceof PressureSensorLogger)
		{
			// For PressureSensorLogger, both the rate box and the reset button are locked.
			this.rateBox.setEnabled(false);
			reinitButton.setEnabled(false);
		}
		else if(this.device instanceof SCC3XXDemoSystem) {
			boolean isDualProduct = ((DualProductSensor)(this.device.getSensorDevice())).dualProduct;
			// A dual-product device gets two ASIC columns and any other gets one. The cast
			// requires a DualProductSensor device.
			setupPanel = createTwoAsicPanel(backgroundColor, 275, isDualProduct ? 2 : 1);
		}
		else if(this.device instanceof FilterSettings) {
			// Gets the single-column panel, which throws unless the sensor device is a
			// DualSensorFormat.
			setupPanel = createSingleAsicPanel(backgroundColor, 275);
		}
		else if(this.device instanceof AbstractDemoSystem) {
			// Gets the range panel whose accelerometer range box updateRangeBox later refills in
			// place.
			setupPanel = createGyroRangePanel(backgroundColor, 275);
		}
		else if(this.device instanceof FilterSettings) {

		}
		else if(this.device instanceof FilteredDemoSystem) {
			rateBox.setEnabled(false);
			// These sensors have no average boxes, because their panels were suppressed earlier.
			// The stored counts are applied once here and are not editable in this panel.
			int acc_count = Integer.parseInt(this.device.getDemoProperty("demo.acc.avg.samples"));
			this.device.setAccAverageCount(acc_count);

			int gyro_count = Integer.parseInt(this.device.getDemoProperty("demo.gyro.avg.samples"));
			this.device.setGyroAverageCount(gyro_count);
		}
		else if((this.device instanceof DemoSystem) || (this.device instanceof DemoAsicSystem) || (this.device instanceof DemoSensorController)){
			JLabel filterLabel = new JLabel(bundle.getString("Filter_text"));
			filterLabel.setToolTipText(bundle.getString("Filter_tooltip_text"));
			JComboBox filterBox = new JComboBox();
			filterBox.setToolTipText(bundle.getString("Filter_tooltip_text"));
			String[] filterOptions;
			// DemoSystem is tested first, then DemoSensorController. Any other sensor reaching
			// this branch is a DemoAsicSystem.
			if(this.device instanceof DemoSystem){
				filterOptions = DemoSystem.getFilterFrequencies();
			}else if(this.device instanceof DemoSensorController){
				filterOptions = DemoSensorController.getFilterFrequencies();
			}else{
				filterOptions = DemoAsicSystem.getFilterFrequencies();
			}
			// Only the first two filter options are offered, so getFilterFrequencies() must return at
			// least two entries. Further entries are ignored, and the stored "demo.filter" index
			// must be 0 or 1.
			for(int f = 0; f < 2; f++) {
				filterBox.addItem(filterOptions[f]);
			}
			// Throws NumberFormatException when "demo.filter" is missing or not numeric.
			filterBox.setSelectedIndex(Integer.parseInt(this.device.getDemoProperty("demo.filter")));
			// FilterChangeListener is given the local filterBox directly.
			filterBox.addActionListener(new FilterChangeListener(this, filterBox));
			
			// This filter panel goes to the left column unless a ListSource panel replaces it
			// below.
			filterPanel  = new JPanel();
			filterPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Output_filter_setup_panel_title_text")));
			filterPanel.setBackground(backgroundColor);
			layout = new GroupLayout(filterPanel);
			filterPanel.setLayout(layout);
			layout.setAutoCreateGaps(true);
			layout.setAutoCreateContainerGaps(true);
			layout.setHorizontalGroup(layout.createSequentialGroup()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(filterLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE))
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addComponent(filterBox, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
			);
			layout.setVerticalGroup(layout.createSequentialGroup()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(filterLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(filterBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
			);
			
		}
		else if(this.device instanceof SensorDemo)
		{
			setupPanel = new JPanel();
			setupPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("ASIC_setup_panel_title_text")));
			setupPanel.setBackground(backgroundColor);
			
			// The labels in this branch are literal strings rather than bundle keys.
			JLabel accRangeLabel = new JLabel("Accelerometer range [g]: ");
			JLabel accBandwidthLabel = new JLabel("Accelerometer bandwidth [Hz]: ");
			
			JComboBox accRangeBox = new JComboBox();
			// Each list is filled from a static SensorDemo method, and each stored index below
			// must fall within its list.
			for(String value: SensorDemo.getAccRangeLabels()) {
				accRangeBox.addItem(value);
			}
			// Throws NumberFormatException if "demo.acc.asic.range" is missing, and
			// IllegalArgumentException if its index is outside the list.
			accRangeBox.setSelectedIndex(Integer.parseInt(this.device.getDemoProperty("demo.acc.asic.range")));
			accRangeBox.addActionListener(new AccAsicRangeListener(this, accRangeBox));
			
			JComboBox accBandwidthBox = new JComboBox();
			for(String value: SensorDemo.getAccBandwidthLabels()) {
				accBandwidthBox.addItem(value);
			}
			
			accBandwidthBox.setSelectedIndex(Integer.parseInt(this.device.getDemoProperty("demo.acc.asic.bw")));
			accBandwidthBox.addActionListener(new AccBandwidthListener(this, accBandwidthBox));
			
			JLabel gyroRangeLabel = new JLabel("Gyroscope range [dps]: ");
			JLabel gyroBandwidthLabel = new JLabel("Gyroscope bandwidth [Hz]: ");
			
			JComboBox gyroRangeBox = new JComboBox();
			for(String value: SensorDemo.getGyroRanges()) {
				gyroRangeBox.addItem(value);
			}
			gyroRangeBox.setSelectedIndex(Integer.parseInt(this.device.getDemoProperty("demo.gyro.asic.range")));
			gyroRangeBox.addActionListener(new GyroRangeListener(this, gyroRangeBox));
			
			JComboBox gyroBandwidthBox = new JComboBox();
			for(String value: SensorDemo.getGyroBandwidths()) {
				gyroBandwidthBox.addItem(value);
			}
			
			gyroBandwidthBox.setSelectedIndex(Integer.parseInt(this.device.getDemoProperty("demo.gyro.asic.bw")));
			gyroBandwidthBox.addActionListener(new GyroBandwidthListener(this, gyroBandwidthBox));
			
			
			// Four rows: accelerometer range and bandwidth, then gyroscope range and bandwidth.
			layout = new GroupLayout(setupPanel);
			setupPanel.setLayout(layout);
			layout.setAutoCreateGaps(true);
			layout.setAutoCreateContainerGaps(true);
			layout.setHorizontalGroup(layout.createSequentialGroup()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(accRangeLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
						.addComponent(accBandwidthLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
						.addComponent(gyroRangeLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
						.addComponent(gyroBandwidthLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
					)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(accRangeBox, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
						.addComponent(accBandwidthBox, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
						.addComponent(gyroRangeBox, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
						.addComponent(gyroBandwidthBox, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
					)
			);
			layout.setVerticalGroup(layout.createSequentialGroup()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(accRangeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(accRangeBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(accBandwidthLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(accBandwidthBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(gyroRangeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(gyroRangeBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(gyroBandwidthLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(gyroBandwidthBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					)
			);
		}
		
		// This runs after the type chain and replaces any filterPanel created by the DemoSystem
		// branch. A ListSource sensor therefore shows only its own option rows.
		if(this.device instanceof ListSource) {
			filterPanel  = new JPanel();
			filterPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Output_filter_setup_panel_title_text")));
			filterPanel.setBackground(backgroundColor);
			layout = new GroupLayout(filterPanel);
			filterPanel.setLayout(layout);
			layout.setAutoCreateGaps(true);
			layout.setAutoCreateContainerGaps(true);
			
			// The groups start empty and get one row per FilterOption, in list order.
			hGroup = layout.createSequentialGroup();
			labelGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
			valueGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
			vGroup = layout.createSequentialGroup();
			yGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
			layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
			// Every item must be a FilterOption. Any other type fails the cast with
			// ClassCastException.
			List items = ((ListSource)this.device).getItems();
			// An empty item list gives a panel with a title and no rows.
			Iterator it = items.iterator();
			while(it.hasNext()) {
				final FilterOption option = (FilterOption)it.next();
				String[] fpgaItems = option.getOptions();
				JComboBox box = null;
				// Each option supplies its own label and choices. The tooltip is the same for
				// every row.
				JLabel label = new JLabel(option.getLabel());
				label.setToolTipText(bundle.getString("Filter_tooltip_text"));
				box = new JComboBox();
				box.setToolTipText(bundle.getString("Filter_tooltip_text"));
				for(String value : fpgaItems) {
					box.addItem(value);
				}
				// A missing setting defaults to "0". getOptionIndex maps the stored value to the
				// combo index, which must be valid for this option's item list.
				box.setSelectedIndex(option.getOptionIndex(Integer.parseInt(this.device.getDemoProperty(option.getKey(), "0"))));

				// Each listener is given its own option and box.
				box.addActionListener(new FilterSettingListener(this, option, box));
				labelGroup.addComponent(label, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE);
				valueGroup.addComponent(box, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE);
				// A new baseline group per option keeps each label on the same line as its box.
				yGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
				yGroup.addComponent(label, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
				yGroup.addComponent(box, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
				vGroup.addGroup(yGroup);
			}
			// Both columns go into one sequential group, labels first.
			layout.setHorizontalGroup(layout.createSequentialGroup()
					.addGroup(labelGroup)
					.addGroup(valueGroup));
			layout.setVerticalGroup(vGroup);		
		}
		
		// TOP_ALIGNMENT on both columns makes the horizontal BoxLayout line them up at the top
		// instead of centring the shorter one.
		JPanel leftColumnPanel = new JPanel();
		leftColumnPanel.setLayout(new BoxLayout(leftColumnPanel, BoxLayout.Y_AXIS));
	    leftColumnPanel.setAlignmentY(Component.TOP_ALIGNMENT);		
		leftColumnPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
	    leftColumnPanel.setBackground(backgroundColor);
	    
	    // Left column order: general, system, accelerometer, gyro, inclinometer, pressure and
	    // filter panels, then setupPanel and the FPGA panel when they are present.
	    leftColumnPanel.add(generalPanel);
		leftColumnPanel.add(systemPanel);
	    if(accPanel != null) {
	    	leftColumnPanel.add(accPanel);
	    }
	    if(gyroPanel != null) {
	       	leftColumnPanel.add(gyroPanel);
	    }
	    if(inclinoPanel != null) {
	    	leftColumnPanel.add(inclinoPanel);
	    }
	    if(pressurePanel != null) {
	    	leftColumnPanel.add(pressurePanel);
	    }
	    if(filterPanel != null) {
	    	leftColumnPanel.add(filterPanel);
	    }
	    // Set when setupPanel goes to the left column, so that the right column does not add it a
	    // second time.
	    boolean singleASIC = false;
	    // Decides the column for setupPanel. It goes in the left column unless the sensor is
	    // SCC3XXDemoSystem, SensorDemo or CalibratedDemoSystem, in which case the right column
	    // adds it instead. Each panel is added exactly once.
	    if(setupPanel != null && !(this.device instanceof SCC3XXDemoSystem) && !(this.device instanceof SensorDemo) && !(this.device instanceof FilterSettings)) {
	    	// Stays false for SCC3XXDemoSystem, SensorDemo and FilterSettings devices. Their
	    	// setupPanel goes to the right column instead.
	    	singleASIC = true;
	    	leftColumnPanel.add(setupPanel);
	    }
	    if(fpgaPanel != null) {
	    	leftColumnPanel.add(fpgaPanel);
	    }
	    
	    JPanel rightColumnPanel = new JPanel();
	    rightColumnPanel.setAlignmentY(Component.TOP_ALIGNMENT);		
	    rightColumnPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
	    rightColumnPanel.setLayout(new BoxLayout(rightColumnPanel, BoxLayout.Y_AXIS));
	    rightColumnPanel.setBackground(backgroundColor);
	    
	    // Right column order: the IO panel, then setupPanel when it was not placed on the left,
	    // then the motion-detection panel.
	    if(ioPanel != null) {
	    	rightColumnPanel.add(ioPanel);
	    }	    
	    if(setupPanel != null && !singleASIC) {
			rightColumnPanel.add(setupPanel);
		}
	    if(mdPanel != null) {
	    	rightColumnPanel.add(mdPanel);
	    }
	    
	    // The view returned by getView. It holds the left and right columns side by side.
	    contentPanel = new ControllerStub(this, (byte) 0);
		// The two columns sit side by side, and their top alignment keeps them level at the top.
		contentPanel.setLayout(new BoxLayout(contentPanel,BoxLayout.X_AXIS));
		
		contentPanel.add(leftColumnPanel);
		contentPanel.add(rightColumnPanel);
		contentPanel.setBackground(backgroundColor);
	}
	
	/**
	 * Builds one vertical row using the default LEADING alignment, not BASELINE like the
	 * hand-built rows. Null components are skipped. This lets callers pass fixed two-slot arrays
	 * when only the first slot is filled, such as a single ASIC or rangeBoxes.
	 */
	private static GroupLayout.ParallelGroup addRow(GroupLayout layout, GroupLayout.SequentialGroup vGroup, JComponent label, JComponent... components) {
		GroupLayout.ParallelGroup yGroup = layout.createParallelGroup();
		yGroup.addComponent(label, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		// Through varargs, a whole array or a single component can be passed. Every non-null entry
		// joins the label on one row.
		for(JComponent component : components) {
			if(component != null) {
				yGroup.addComponent(component, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
			}
		}
		// Rows are appended, so the order of the addRow calls is the top-to-bottom order of the
		// rows.
		vGroup.addGroup(yGroup);
		return yGroup;
	}
	
	/**
	 * Refills the accelerometer range box from the device's current range list. This applies only
	 * to AbstractDemoSystem, the only type whose panel holds rangeBoxes[0].
	 */
	public final void updateRangeBox() {
		// For every other device type the call does nothing.
		if(device instanceof AbstractDemoSystem) {
			// Once rangeBoxes[0] exists, createRangeBox returns that same instance, so this
			// assignment stores the box that is already in the layout.
			rangeBoxes[0] = createRangeBox();
		}
	}
	
	final JComboBox createRangeBox() {
		// Requires the sensor device to be an AbstractSensorOutput. Its current accRanges array
		// supplies the items each time.
		String[] items = ((AbstractSensorOutput)(device.getSensorDevice())).accRanges;
		// The old listener is detached before the items are replaced. Otherwise removeAllItems and
		// addItem would fire it with intermediate selections. A non-null rangeListener implies
		// that rangeBoxes[0] already exists.
		if(rangeListener != null) {
			rangeBoxes[0].removeActionListener(rangeListener);
			rangeListener = null;
		}
		// The same JComboBox instance is reused and refilled. It is already placed in the ASIC
		// setup layout, so a new instance would not appear on screen.
		if(rangeBoxes[0] == null) {
			// On the first call the box is created here. createGyroRangePanel then places it.
			rangeBoxes[0] = new JComboBox(items);
		} else {
			rangeBoxes[0].removeAllItems();
			for(String value : items) {
				rangeBoxes[0].addItem(value);
			}
		}
		JComboBox box = rangeBoxes[0];
		// An empty list skips the selection, because setSelectedIndex on an empty combo with any
		// index but -1 throws. Otherwise the stored "demo.acc.range" index (default 0) must be
		// below the new item count.
		if(box.getItemCount() > 0) {
			// Example: with four ranges, a stored "3" selects the last one, a stored "4" throws
			// IllegalArgumentException, and a missing setting selects index 0.
			box.setSelectedIndex(Integer.parseInt(device.getDemoProperty("demo.acc.range", "0")));
		}
		// Attached after the selection, so the initial selection does not reach
		// AccRangeSelectionListener.
		rangeListener = new AccRangeSelectionListener(this, box);
		box.addActionListener(rangeListener);
		return box;
	}
	
	/**
	 * Builds the ASIC setup panel with one or two value columns (asicCount 1 or 2), all backed by
	 * suffixed settings keys.
	 */
	private JPanel createTwoAsicPanel(Color backgroundColor, int labelWidth, int asicCount){
		// The row labels are shared by both columns. Each row's controls are kept in two-slot
		// arrays indexed by ASIC.
		JLabel eoiLabel = new JLabel("Set EOI");
		eoiLabel.setToolTipText("EOI is set after initialization if this is set");
		// Two slots each. With one ASIC, the second slots stay null and addRow skips them.
		JCheckBox[] eoiBoxes = new JCheckBox[2];
		
		JLabel disSensorLabel = new JLabel("Disable sensor");
		JCheckBox[] disSensorBoxes = new JCheckBox[2];
		
		JLabel disGyro2Label = new JLabel("Disable gyro 2");
		JCheckBox[] disGyro2Boxes = new JCheckBox[2];
		
		JLabel disGyro1Label = new JLabel("Disable gyro 1");
		JCheckBox[] disGyro1Boxes = new JCheckBox[2];
		
		JLabel disAccLabel = new JLabel("Disable accelerometer");
		JCheckBox[] disAccBoxes = new JCheckBox[2];
		
		JLabel disAcctLabel = new JLabel("Disable accelerometer and temperature");
		JCheckBox[] disAcctBoxes = new JCheckBox[2];
		
		ProbeBase sensor = device.getSensorDevice();
		boolean cst_disabled = false;
		
		if(sensor instanceof RegisterOutputProtocol) {
			RegisterOutputProtocol reg = (RegisterOutputProtocol)sensor;
			cst_disabled = reg.isDisabled(0) || reg.isDisabled(1) || reg.isDisabled(2);
			cst_disabled = reg.enableCstOption;
			cst_disabled |= reg.isCstDisabled(0);
			cst_disabled |= reg.isCstDisabled(2);
		}
		else {
			// An unexpected sensor type is only logged, and building the panel continues.
			logger.severe("Unsupported sensor type: " + sensor.toString());
		}
		
		JLabel cstAccLabel = new JLabel("Disable accelerometer CST");
		JCheckBox[] cstAccBoxes = new JCheckBox[2];
		
		JLabel cstGyro2Label = new JLabel("Disable gyro X CST");
		JCheckBox[] cstGyro2Boxes = new JCheckBox[2];
		
		JLabel cstGyro3Label = new JLabel("Disable gyro Z CST");
		JCheckBox[] cstGyro3Boxes = new JCheckBox[2];
		
		JLabel accRangeLabel = new JLabel("Accelerometer dynamic range for normal output mode");
		JComboBox[] accRangeBoxes = new JComboBox[2];
		
		JLabel gyroRangeLabel = new JLabel("Gyroscope dynamic range for Rate2 output mode");
		JComboBox[] gyroRangeBoxes = new JComboBox[2];
		
		JLabel spiLabel = new JLabel(bundle.getString("SPI_interface_text"));
		spiLabel.setToolTipText(bundle.getString("SPI_interface_tooltip_text"));
		// The SPI interface and frame-counter boxes are single controls shared by both ASICs. They
		// appear only in the first column.
		JComboBox spiBox = new JComboBox(SCC3XXDemoSystem.getInterfaceNames());
		spiBox.setToolTipText(bundle.getString("SPI_interface_tooltip_text"));
		// Throws NumberFormatException when "demo.spi.interface" is missing or not numeric.
		spiBox.setSelectedIndex(Integer.parseInt(device.getDemoProperty("demo.spi.interface")));
		spiBox.addActionListener(new SpiInterfaceListener(this, spiBox));
		
		JLabel spiFrameLabel = new JLabel(bundle.getString("SPI_frame_counter_text"));
		spiFrameLabel.setToolTipText(bundle.getString("SPI_frame_counter_tooltip_text"));
		// The cast requires the demo sensor itself to be an SCC3XXDemoSystem, which the caller's
		// branch has already tested.
		JComboBox spiFrameBox = new JComboBox(((SCC3XXDemoSystem)device).getSpiFrameModes());
		spiFrameBox.setToolTipText(bundle.getString("SPI_frame_counter_tooltip_text"));
		spiFrameBox.setSelectedIndex(Integer.parseInt(device.getDemoProperty("demo.spi.frame.counter.mode")));
		spiFrameBox.addActionListener(new SpiFrameCounterModeListener(this, spiFrameBox));
		
		// ASIC 1 uses the bare setting keys and ASIC 2 appends ".2". For example, "demo.dis.acc"
		// and "demo.dis.acc.2". EOI defaults to true and every disable flag to false.
		for(int i = 0; i < asicCount; i++) {
			// suffix starts empty, and only the second ASIC sets it to ".2".
			String suffix = "";
			if(i == 0) {
				suffix = "";
			}
			else {
				suffix = ".2";
			}
			JCheckBox eoiBox = new JCheckBox();
			eoiBox.setBackground(backgroundColor);
			eoiBox.setToolTipText("EOI is set after initialization if this is set");
			eoiBox.setSelected(Boolean.valueOf(device.getDemoProperty("demo.set.eoi" + suffix, "true")));
			// Each listener is given the suffix, so one listener class serves both ASICs.
			eoiBox.addItemListener(new EoiItemListener(this, suffix));
			eoiBoxes[i] = eoiBox;
			
			JCheckBox disSensorBox = new JCheckBox();
			disSensorBox.setToolTipText("Select / deselect and then press Reset system button");
			disSensorBox.setBackground(backgroundColor);
			disSensorBox.setSelected(Boolean.valueOf(device.getDemoProperty("demo.dis.sensor" + suffix, "false")));
			disSensorBox.addItemListener(new DisSensorItemListener(this, suffix));
			disSensorBoxes[i] = disSensorBox;
			
			JCheckBox disGyro2Box = new JCheckBox();
			disGyro2Box.setToolTipText("Select / deselect and then press Reset system button");
			disGyro2Box.setBackground(backgroundColor);
			disGyro2Box.setSelected(Boolean.valueOf(device.getDemoProperty("demo.dis.gyro2" + suffix, "false")));
			disGyro2Box.addItemListener(new DisGyro2ItemListener(this, suffix));
			disGyro2Boxes[i] = disGyro2Box;
			
			JCheckBox disGyro3Box = new JCheckBox();
			disGyro3Box.setToolTipText("Select / deselect and then press Reset system button");
			disGyro3Box.setBackground(backgroundColor);
			// The local is named disGyro3Box, but it reads "demo.dis.gyro1", uses
			// DisGyro1ItemListener and goes into disGyro1Boxes, the "Disable gyro 1" row.
			disGyro3Box.setSelected(Boolean.valueOf(device.getDemoProperty("demo.dis.gyro1" + suffix, "false")));
			disGyro3Box.addItemListener(new DisGyro1ItemListener(this, suffix));
			disGyro1Boxes[i] = disGyro3Box;
			
			JCheckBox disAccBox = new JCheckBox();
			disAccBox.setToolTipText("Select / deselect and then press Reset system button");
			disAccBox.setBackground(backgroundColor);
			disAccBox.setSelected(Boolean.valueOf(device.getDemoProperty("demo.dis.acc" + suffix, "false")));
			disAccBox.addItemListener(new DisAccItemListener(this, suffix));
			disAccBoxes[i] = disAccBox;
			
			JCheckBox disAcctBox = new JCheckBox();
			disAcctBox.setToolTipText("Select / deselect and then press Reset system button");
			disAcctBox.setBackground(backgroundColor);
			disAcctBox.setSelected(Boolean.valueOf(device.getDemoProperty("demo.dis.acct" + suffix, "false")));
			disAcctBox.addItemListener(new DisAcctItemListener(this, suffix));
			disAcctBoxes[i] = disAcctBox;
			
			// The CST keys are built once per ASIC, read with a "false" default and handed to the
			// listeners below.
			String cstAccKey = "demo.dis.cst_acc" + suffix;
			String cstAccValue = device.getDemoProperty(cstAccKey, "false");
			String cstGyro2Key = "demo.dis.cst_gyro_x" + suffix;
			String cstGyro2Value = device.getDemoProperty(cstGyro2Key, "false");
			String cstGyro3Key = "demo.dis.cst_gyro_z" + suffix;
			String cstGyro3Value = device.getDemoProperty(cstGyro3Key, "false");
			JCheckBox cstAccBox = new JCheckBox();
			cstAccBox.setBackground(backgroundColor);
			cstAccBox.setToolTipText("Select / deselect and then press Reset system button");
			cstAccBox.setSelected(Boolean.valueOf(cstAccValue));
			cstAccBox.addItemListener(new SettingItemListener(this, cstAccKey));
			cstAccBoxes[i] = cstAccBox;
			
			JCheckBox cstGyro2Box = new JCheckBox();
			cstGyro2Box.setBackground(backgroundColor);
			cstGyro2Box.setToolTipText("Select / deselect and then press Reset system button");
			cstGyro2Box.setSelected(Boolean.valueOf(cstGyro2Value));
			cstGyro2Box.addItemListener(new SettingToggleListener(this, cstGyro2Key));
			cstGyro2Boxes[i] = cstGyro2Box;
			
			JCheckBox cstGyro3Box = new JCheckBox();
			cstGyro3Box.setBackground(backgroundColor);
			cstGyro3Box.setToolTipText("Select / deselect and then press Reset system button");
			cstGyro3Box.setSelected(Boolean.valueOf(cstGyro3Value));
			cstGyro3Box.addItemListener(new SettingCheckListener(this, cstGyro3Key));
			cstGyro3Boxes[i] = cstGyro3Box;
			
			// The device must be a DualProductSensor for the range lists. The cast throws
			// ClassCastException otherwise.
			DualProductSensor dualSensor = (DualProductSensor)device.getSensorDevice();
			JComboBox accRangeBox = new JComboBox(dualSensor.accRanges);
			// An empty range list skips the selection. A non-empty one needs the stored index to
			// be below its size.
			if(accRangeBox.getItemCount() > 0) {
				accRangeBox.setSelectedIndex(Integer.parseInt(device.getDemoProperty("demo.acc.range" + suffix, "0")));
			}
			// The listener is given the suffix to tell the two ASICs apart.
			accRangeBox.addActionListener(new MultiAsicAccRangeListener(this, suffix, accRangeBox));
			accRangeBoxes[i] = accRangeBox;
			
			dualSensor = (DualProductSensor)device.getSensorDevice();
			JComboBox gyroRangeBox = new JComboBox(dualSensor.gyroRanges);
			if(gyroRangeBox.getItemCount() > 0) {
				gyroRangeBox.setSelectedIndex(Integer.parseInt(device.getDemoProperty("demo.gyro.range" + suffix, "0")));
			}
			gyroRangeBox.addActionListener(new MultiAsicGyroRangeListener(this, suffix, gyroRangeBox));
			gyroRangeBoxes[i] = gyroRangeBox;
		}
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createTitledBorder(bundle.getString("ASIC_setup_panel_title_text")));
		panel.setBackground(backgroundColor);
		
		// Create group handle
		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);
		
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
		
		// Column headings. The second is created only when there are two ASICs.
		JLabel[] asicLabels = new JLabel[2];
		asicLabels[0] = new JLabel("Asic 1");
		if(asicCount > 1){
			asicLabels[1] = new JLabel("Asic 2");
		}		
		
		// Horizontal
		GroupLayout.SequentialGroup hSequential = layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(eoiLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
			.addComponent(disSensorLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
			.addComponent(disGyro1Label, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
			.addComponent(disGyro2Label, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
			.addComponent(disAccLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
			.addComponent(disAcctLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
			.addComponent(cstAccLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
			.addComponent(cstGyro2Label, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
			.addComponent(cstGyro3Label, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
			.addComponent(accRangeLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
			.addComponent(gyroRangeLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
			.addComponent(spiLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
			.addComponent(spiFrameLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
		);
		// The "Asic 1" and "Asic 2" headings appear only with two ASICs. With one ASIC,
		// asicLabels[1] stays null, and addRow skips it.
		GroupLayout.ParallelGroup hParallel1 = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
		if(asicCount > 1){
			hParallel1.addComponent(asicLabels[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		}
		// ASIC 1 column. The range and SPI combos may stretch up to Short.MAX_VALUE, while the
		// check boxes keep their preferred width.
		hParallel1.addComponent(eoiBoxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addComponent(disSensorBoxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addComponent(disGyro1Boxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addComponent(disGyro2Boxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addComponent(disAccBoxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addComponent(disAcctBoxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addComponent(cstAccBoxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addComponent(cstGyro2Boxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addComponent(cstGyro3Boxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addComponent(accRangeBoxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addComponent(gyroRangeBoxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addComponent(spiBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addComponent(spiFrameBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
		hSequential.addGroup(hParallel1);
		
		// The second column is added only when asicCount is exactly 2. It has no SPI rows, because
		// those controls exist only once.
		if(asicCount == 2){
			GroupLayout.ParallelGroup hParallel2 = layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(asicLabels[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(eoiBoxes[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(disSensorBoxes[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(disGyro1Boxes[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(disGyro2Boxes[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(disAccBoxes[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(disAcctBoxes[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(cstAccBoxes[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(cstGyro2Boxes[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(cstGyro3Boxes[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(accRangeBoxes[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(gyroRangeBoxes[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
			hSequential.addGroup(hParallel2);
		}
		layout.setHorizontalGroup(hSequential);
		
		// Vertical
		GroupLayout.SequentialGroup vSequential = layout.createSequentialGroup();
		// The group is installed first and filled by the addRow calls below, which fix the row
		// order.
		layout.setVerticalGroup(vSequential);
		if(asicCount > 1){
			// The heading row is given the two labels directly.
			addRow(layout, vSequential, asicLabels[0], asicLabels[1]);
		}
		addRow(layout, vSequential, eoiLabel, eoiBoxes);
		addRow(layout, vSequential, disSensorLabel, disSensorBoxes);
		addRow(layout, vSequential, disGyro1Label, disGyro1Boxes);
		addRow(layout, vSequential, disGyro2Label, disGyro2Boxes);
		addRow(layout, vSequential, disAccLabel, disAccBoxes);
		addRow(layout, vSequential, disAcctLabel, disAcctBoxes);
		addRow(layout, vSequential, cstAccLabel, cstAccBoxes);
		addRow(layout, vSequential, cstGyro2Label, cstGyro2Boxes);
		addRow(layout, vSequential, cstGyro3Label, cstGyro3Boxes);
		addRow(layout, vSequential, accRangeLabel, accRangeBoxes);
		addRow(layout, vSequential, gyroRangeLabel, gyroRangeBoxes);
		// A single combo is passed as the varargs argument.
		addRow(layout, vSequential, spiLabel, spiBox);
		addRow(layout, vSequential, spiFrameLabel, spiFrameBox);
		
		
		return panel;
	}
	
	/**
	 * Builds the one-column ASIC setup panel. The device must be a DualSensorFormat, otherwise
	 * IllegalArgumentException is thrown before any control is created.
	 */
	private JPanel createSingleAsicPanel(Color backgroundColor, int labelWidth) {
		JLabel eoiLabel = new JLabel("Set EOI");
		eoiLabel.setToolTipText("EOI is set after initialization if this is set");
		// One-slot arrays, so this method can call addRow the same way as the two-column panel.
		JCheckBox[] eoiBoxes = new JCheckBox[1];
		
		JLabel disSensorLabel = new JLabel("Disable sensor");
		JCheckBox[] disSensorBoxes = new JCheckBox[1];
		
		JLabel disGyro2Label = new JLabel("Disable gyro Y");
		JCheckBox[] disGyro2Boxes = new JCheckBox[1];
		
		JLabel disGyro1Label = new JLabel("Disable gyro Z");
		JCheckBox[] disGyro1Boxes = new JCheckBox[1];
		
		JLabel disGyro3Label = new JLabel("Disable gyro X");
		JCheckBox[] disGyro3Boxes = new JCheckBox[1];
		
		JLabel disAccLabel = new JLabel("Disable accelerometer");
		JCheckBox[] disAccBoxes = new JCheckBox[1];
		
		JLabel disAcctLabel = new JLabel("Disable accelerometer and temperature");
		JCheckBox[] disAcctBoxes = new JCheckBox[1];
		
		ProbeBase sensor = device.getSensorDevice();
		if(!(sensor instanceof DualSensorFormat)) {
			throw new IllegalArgumentException("Invalid sensor type for this panel: " + sensor.toString());
		}
		
		JLabel cstAccLabel = new JLabel("Disable accelerometer CST");
		JCheckBox[] cstAccBoxes = new JCheckBox[1];
		
		JLabel cstGyro2Label = new JLabel("Disable gyro Y CST");
		JCheckBox[] cstGyro2Boxes = new JCheckBox[1];
		
		JLabel cstGyro3Label = new JLabel("Disable gyro X CST");
		JCheckBox[] cstGyro3Boxes = new JCheckBox[1];

		JLabel cstGyro1Label = new JLabel("Disable gyro Z CST");
		JCheckBox[] cstGyro1Boxes = new JCheckBox[1];
		
		JLabel accRangeLabel = new JLabel("Accelerometer dynamic range for normal output mode");
		JComboBox[] accRangeBoxes = new JComboBox[1];
		
		JLabel gyroRangeLabel = new JLabel("Gyroscope dynamic range for Rate2 output mode");
		JComboBox[] gyroRangeBoxes = new JComboBox[1];
		
		JLabel spiLabel = new JLabel(bundle.getString("SPI_interface_text"));
		spiLabel.setToolTipText(bundle.getString("SPI_interface_tooltip_text"));
		// The interface names and frame modes come from FilterSettings. The caller reaches this
		// method only for FilterSettings devices.
		JComboBox spiBox = new JComboBox(FilterSettings.getInterfaceNames());
		spiBox.setToolTipText(bundle.getString("SPI_interface_tooltip_text"));
		spiBox.setSelectedIndex(Integer.parseInt(device.getDemoProperty("demo.spi.interface")));
		// Uses the restart variants of the SPI listeners, unlike the two-column panel.
		spiBox.addActionListener(new SpiInterfaceRestartListener(this, spiBox));
		
		JLabel spiFrameLabel = new JLabel(bundle.getString("SPI_frame_counter_text"));
		spiFrameLabel.setToolTipText(bundle.getString("SPI_frame_counter_tooltip_text"));
		JComboBox spiFrameBox = new JComboBox(((FilterSettings)device).getSpiFrameModes());
		spiFrameBox.setToolTipText(bundle.getString("SPI_frame_counter_tooltip_text"));
		spiFrameBox.setSelectedIndex(Integer.parseInt(device.getDemoProperty("demo.spi.frame.counter.mode")));
		spiFrameBox.addActionListener(new SpiFrameCounterRestartListener(this, spiFrameBox));
		
		// The loop runs once, and index 0 fills each one-slot array.
		for(int i = 0; i < 1; i++) {
			JCheckBox eoiBox = new JCheckBox();
			eoiBox.setBackground(backgroundColor);
			eoiBox.setToolTipText("EOI is set after initialization if this is set");
			eoiBox.setSelected(Boolean.valueOf(device.getDemoProperty("demo.set.eoi", "true")));
			// The listeners here take no suffix, because the single ASIC uses the bare keys.
			eoiBox.addItemListener(new EoiCheckListener(this));
			eoiBoxes[i] = eoiBox;
			
			JCheckBox disSensorBox = new JCheckBox();
			disSensorBox.setToolTipText("Select / deselect and then press Reset system button");
			disSensorBox.setBackground(backgroundColor);
			disSensorBox.setSelected(Boolean.valueOf(device.getDemoProperty("demo.dis.sensor", "false")));
			disSensorBox.addItemListener(new DisSensorCheckListener(this));
			disSensorBoxes[i] = disSensorBox;
			
			// The disable-gyro variable names, setting keys and labels do not line up. The row
			// labelled "Disable gyro Y" (disGyro2Boxes) stores its state under "demo.dis.gyro3".
			// The row labelled "Disable gyro Z" (disGyro1Boxes) holds disGyro3Box, which stores
			// under "demo.dis.gyro2". The row labelled "Disable gyro X" (disGyro3Boxes) holds
			// disGyro1Box, which stores under "demo.dis.gyro1". Follow the array a box is stored
			// in, not its local name.
			JCheckBox disGyro2Box = new JCheckBox();
			disGyro2Box.setToolTipText("Select / deselect and then press Reset system button");
			disGyro2Box.setBackground(backgroundColor);
			disGyro2Box.setSelected(Boolean.valueOf(device.getDemoProperty("demo.dis.gyro3", "false")));
			disGyro2Box.addItemListener(new DisGyro3CheckListener(this));
			disGyro2Boxes[i] = disGyro2Box;
			
			JCheckBox disGyro3Box = new JCheckBox();
			disGyro3Box.setToolTipText("Select / deselect and then press Reset system button");
			disGyro3Box.setBackground(backgroundColor);
			disGyro3Box.setSelected(Boolean.valueOf(device.getDemoProperty("demo.dis.gyro2", "false")));
			disGyro3Box.addItemListener(new DisGyro2CheckListener(this));
			disGyro1Boxes[i] = disGyro3Box;
			
			JCheckBox disGyro1Box = new JCheckBox();
			disGyro1Box.setToolTipText("Select / deselect and then press Reset system button");
			disGyro1Box.setBackground(backgroundColor);
			disGyro1Box.setSelected(Boolean.valueOf(device.getDemoProperty("demo.dis.gyro1", "false")));
			disGyro1Box.addItemListener(new DisGyro1CheckListener(this));
			disGyro3Boxes[i] = disGyro1Box;
			
			JCheckBox disAccBox = new JCheckBox();
			disAccBox.setToolTipText("Select / deselect and then press Reset system button");
			disAccBox.setBackground(backgroundColor);
			disAccBox.setSelected(Boolean.valueOf(device.getDemoProperty("demo.dis.acc", "false")));
			disAccBox.addItemListener(new DisAccCheckListener(this));
			disAccBoxes[i] = disAccBox;
			
			JCheckBox disAcctBox = new JCheckBox();
			disAcctBox.setToolTipText("Select / deselect and then press Reset system button");
			disAcctBox.setBackground(backgroundColor);
			disAcctBox.setSelected(Boolean.valueOf(device.getDemoProperty("demo.dis.acct", "false")));
			disAcctBox.addItemListener(new DisAcctCheckListener(this));
			disAcctBoxes[i] = disAcctBox;
			
			// The gyro Y CST key is read only in this single-column panel.
			String cstAccValue = device.getDemoProperty("demo.dis.cst_acc", "false");
			String cstGyro2Value = device.getDemoProperty("demo.dis.cst_gyro_x", "false");
			String cstGyro3Value = device.getDemoProperty("demo.dis.cst_gyro_z", "false");
			String cstGyro1Value = device.getDemoProperty("demo.dis.cst_gyro_y", "false");
			JCheckBox cstAccBox = new JCheckBox();
			cstAccBox.setBackground(backgroundColor);
			cstAccBox.setToolTipText("Select / deselect and then press Reset system button");
			cstAccBox.setSelected(Boolean.valueOf(cstAccValue));
			cstAccBox.addItemListener(new CstAccCheckListener(this));
			cstAccBoxes[i] = cstAccBox;
			
			// The CST boxes are also stored in arrays whose names differ from their own.
			// cstGyro2Box uses the X-axis key and sits in cstGyro3Boxes, labelled X. cstGyro3Box
			// uses the Z key and sits in cstGyro1Boxes, labelled Z. cstGyro1Box uses the Y key and
			// sits in cstGyro2Boxes, labelled Y. So each CST row's label, key and listener agree
			// on the axis.
			JCheckBox cstGyro2Box = new JCheckBox();
			cstGyro2Box.setBackground(backgroundColor);
			cstGyro2Box.setToolTipText("Select / deselect and then press Reset system button");
			cstGyro2Box.setSelected(Boolean.valueOf(cstGyro2Value));
			cstGyro2Box.addItemListener(new CstGyroXCheckListener(this));
			cstGyro3Boxes[i] = cstGyro2Box;
			
			JCheckBox cstGyro3Box = new JCheckBox();
			cstGyro3Box.setBackground(backgroundColor);
			cstGyro3Box.setToolTipText("Select / deselect and then press Reset system button");
			cstGyro3Box.setSelected(Boolean.valueOf(cstGyro3Value));
			cstGyro3Box.addItemListener(new CstGyroZCheckListener(this));
			cstGyro1Boxes[i] = cstGyro3Box;
			
			JCheckBox cstGyro1Box = new JCheckBox();
			cstGyro1Box.setBackground(backgroundColor);
			cstGyro1Box.setToolTipText("Select / deselect and then press Reset system button");
			cstGyro1Box.setSelected(Boolean.valueOf(cstGyro1Value));
			cstGyro1Box.addItemListener(new GyroYCheckListener(this));
			cstGyro2Boxes[i] = cstGyro1Box;
			
			DualSensorFormat dual = (DualSensorFormat)device.getSensorDevice();
			JComboBox accRangeBox = new JComboBox(dual.accRanges);
			if(accRangeBox.getItemCount() > 0) {
				accRangeBox.setSelectedIndex(Integer.parseInt(device.getDemoProperty("demo.acc.range", "0")));
			}
			accRangeBox.addActionListener(new SingleAsicAccRangeListener(this, accRangeBox));
			accRangeBoxes[i] = accRangeBox;
			
			dual = (DualSensorFormat)device.getSensorDevice();
			JComboBox gyroRangeBox = new JComboBox(dual.gyroRanges);
			if(gyroRangeBox.getItemCount() > 0) {
				gyroRangeBox.setSelectedIndex(Integer.parseInt(device.getDemoProperty("demo.gyro.range", "0")));
			}
			gyroRangeBox.addActionListener(new SingleAsicGyroRangeListener(this, gyroRangeBox));
			gyroRangeBoxes[i] = gyroRangeBox;
		}
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createTitledBorder(bundle.getString("ASIC_setup_panel_title_text")));
		panel.setBackground(backgroundColor);
		
		// Create group handle
		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);
		
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
		
		JLabel[] asicLabels = new JLabel[1];
		asicLabels[0] = new JLabel("Asic");		
		
		// Horizontal
		GroupLayout.SequentialGroup hSequential = layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(eoiLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
			.addComponent(disSensorLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
			.addComponent(disGyro3Label, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
			.addComponent(disGyro2Label, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
			.addComponent(disGyro1Label, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
			.addComponent(disAccLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
			.addComponent(disAcctLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
			.addComponent(cstAccLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
			.addComponent(cstGyro3Label, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
			.addComponent(cstGyro2Label, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
			.addComponent(cstGyro1Label, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
			.addComponent(accRangeLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
			.addComponent(gyroRangeLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
			.addComponent(spiLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
			.addComponent(spiFrameLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
		);
		// Columns list gyro X, Y and then Z, for both the disable rows and the CST rows. This
		// matches the label column and the order of the addRow calls below.
		GroupLayout.ParallelGroup hParallel1 = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
		hParallel1.addComponent(eoiBoxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addComponent(disSensorBoxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addComponent(disGyro3Boxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addComponent(disGyro2Boxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addComponent(disGyro1Boxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addComponent(disAccBoxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addComponent(disAcctBoxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addComponent(cstAccBoxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addComponent(cstGyro3Boxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addComponent(cstGyro2Boxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addComponent(cstGyro1Boxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addComponent(accRangeBoxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addComponent(gyroRangeBoxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addComponent(spiBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addComponent(spiFrameBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
		hSequential.addGroup(hParallel1);
		
		layout.setHorizontalGroup(hSequential);
		
		// Vertical
		GroupLayout.SequentialGroup vSequential = layout.createSequentialGroup();
		layout.setVerticalGroup(vSequential);
		addRow(layout, vSequential, eoiLabel, eoiBoxes);
		addRow(layout, vSequential, disSensorLabel, disSensorBoxes);
		// The vertical rows follow the same X, Y, Z order as the columns.
		addRow(layout, vSequential, disGyro3Label, disGyro3Boxes);
		addRow(layout, vSequential, disGyro2Label, disGyro2Boxes);
		addRow(layout, vSequential, disGyro1Label, disGyro1Boxes);
		addRow(layout, vSequential, disAccLabel, disAccBoxes);
		addRow(layout, vSequential, disAcctLabel, disAcctBoxes);
		addRow(layout, vSequential, cstAccLabel, cstAccBoxes);
		addRow(layout, vSequential, cstGyro3Label, cstGyro3Boxes);
		addRow(layout, vSequential, cstGyro2Label, cstGyro2Boxes);
		addRow(layout, vSequential, cstGyro1Label, cstGyro1Boxes);
		addRow(layout, vSequential, accRangeLabel, accRangeBoxes);
		addRow(layout, vSequential, gyroRangeLabel, gyroRangeBoxes);
		addRow(layout, vSequential, spiLabel, spiBox);
		addRow(layout, vSequential, spiFrameLabel, spiFrameBox);
		
		return panel;
	}
	
	/**
	 * Builds the ASIC setup panel for AbstractDemoSystem. The accelerometer range box is created
	 * through createRangeBox, so updateRangeBox can refill it in place later.
	 */
	private JPanel createGyroRangePanel(Color backgroundColor, int labelWidth) {
		JLabel eoiLabel = new JLabel("Set EOI");
		eoiLabel.setToolTipText("EOI is set after initialization if this is set");
		// Two slots, of which only the first is filled.
		JCheckBox[] eoiBoxes = new JCheckBox[2];
		
		// This local hides the device field inside this method, so the code below reaches the demo
		// sensor through this.device.
		ProbeBase device = this.device.getSensorDevice();
		// An unexpected device type is only logged. The casts further down still require an
		// AbstractSensorOutput.
		if(!(device instanceof AbstractSensorOutput)) {
			logger.severe("Unsupported sensor type: " + device.toString());
		}
		
		JLabel accRangeLabel = new JLabel("Accelerometer dynamic range");
		
		JLabel gyroRangeLabel = new JLabel("Gyroscope dynamic range");
		
		JComboBox[] gyroRangeBoxes = new JComboBox[2];
		
		JLabel accDecimationRatioLabel = new JLabel("Acc. decimation ratio");
		
		JComboBox[] accDecRatioBoxes = new JComboBox[2];
		
		JLabel gyroDecimationRatioLabel = new JLabel("Rate decimation ratio");
	
		JComboBox[] gyroDecRatioBoxes = new JComboBox[2];
		
		// Runs once. The slot arrays mirror those of the other ASIC panels.
		for(int i = 0; i < 1; i++) {
			JCheckBox eoiBox = new JCheckBox();
			eoiBox.setBackground(backgroundColor);
			eoiBox.setToolTipText("EOI is set after initialization if this is set");
			eoiBox.setSelected(Boolean.valueOf(this.device.getDemoProperty("demo.set.eoi", "true")));
			eoiBox.addItemListener(new EoiToggleListener(this));
			eoiBoxes[i] = eoiBox;
			
			// Only slot 0 is filled. rangeBoxes[1] and the second slots of the local arrays stay
			// null, and addRow drops them.
			rangeBoxes[i] = createRangeBox();
			
			// Cast again before each list, so the sensor device must be an AbstractSensorOutput.
			AbstractSensorOutput output = (AbstractSensorOutput)(this.device.getSensorDevice());
			JComboBox gyroRangeBox = new JComboBox(output.gyroRanges);
			if(gyroRangeBox.getItemCount() > 0) {
				// A missing "demo.gyro.range" selects index 0. A stored index past the end of the
				// list throws.
				gyroRangeBox.setSelectedIndex(Integer.parseInt(this.device.getDemoProperty("demo.gyro.range", "0")));
			}
			gyroRangeBox.addActionListener(new GyroRangeChangeListener(this, gyroRangeBox));
			gyroRangeBoxes[i] = gyroRangeBox;
			
			output = (AbstractSensorOutput)(this.device.getSensorDevice());
			// The decimation-ratio lists are filled the same way, each with its own key and a
			// default of "0".
			JComboBox accDecRatioBox = new JComboBox(output.accDecimationRatios);
			if(accDecRatioBox.getItemCount() > 0) {
				accDecRatioBox.setSelectedIndex(Integer.parseInt(this.device.getDemoProperty("demo.acc.decimation_ratio", "0")));
			}
			accDecRatioBox.addActionListener(new AccDecimationRatioListener(this, accDecRatioBox));
			accDecRatioBoxes[i] = accDecRatioBox;
			
			output = (AbstractSensorOutput)(this.device.getSensorDevice());
			JComboBox gyroDecRatioBox = new JComboBox(output.gyroDecimationRatios);
			if(gyroDecRatioBox.getItemCount() > 0) {
				gyroDecRatioBox.setSelectedIndex(Integer.parseInt(this.device.getDemoProperty("demo.gyro.decimation_ratio", "0")));
			}
			gyroDecRatioBox.addActionListener(new GyroDecimationRatioListener(this, gyroDecRatioBox));
			gyroDecRatioBoxes[i] = gyroDecRatioBox;
		}
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createTitledBorder(bundle.getString("ASIC_setup_panel_title_text")));
		panel.setBackground(backgroundColor);
		
		// Create group handle
		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);
		
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
		
		JLabel[] asicLabels = new JLabel[2];
		asicLabels[0] = new JLabel("Asic 1");
		
		// Horizontal
		GroupLayout.SequentialGroup hSequential = layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(eoiLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
			.addComponent(accRangeLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
			.addComponent(gyroRangeLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
			.addComponent(accDecimationRatioLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
			.addComponent(gyroDecimationRatioLabel, GroupLayout.PREFERRED_SIZE, 275, GroupLayout.PREFERRED_SIZE)
		);
		GroupLayout.ParallelGroup hParallel1 = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
		// The range combo here is the rangeBoxes[0] field, the same instance that updateRangeBox
		// refills.
		hParallel1.addComponent(eoiBoxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addComponent(rangeBoxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addComponent(gyroRangeBoxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addComponent(accDecRatioBoxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addComponent(gyroDecRatioBoxes[0], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
		hSequential.addGroup(hParallel1);
		
		layout.setHorizontalGroup(hSequential);
		
		// Vertical
		GroupLayout.SequentialGroup vSequential = layout.createSequentialGroup();
		layout.setVerticalGroup(vSequential);
		addRow(layout, vSequential, eoiLabel, eoiBoxes);
		// Passes the rangeBoxes field array, whose null second slot is skipped.
		addRow(layout, vSequential, accRangeLabel, rangeBoxes);
		addRow(layout, vSequential, gyroRangeLabel, gyroRangeBoxes);
		addRow(layout, vSequential, accDecimationRatioLabel, accDecRatioBoxes);
		addRow(layout, vSequential, gyroDecimationRatioLabel, gyroDecRatioBoxes);
		
		return panel;
	}
	
	/**
	 * Starts a StreamFileSaveWorker through execute unless the sensor already reports file
	 * streaming. The save flag is passed to the worker unchanged.
	 */
	public final void startStreaming(boolean save) {
		// A start request while the sensor reports busy is dropped without notice.
		if(!device.isFileStreaming()) {
			logger.log(Level.INFO, "Starting data streaming");
			StreamFileSaveWorker worker = new StreamFileSaveWorker(this, save);
			worker.execute();
		}
	}

	@Override
	public final BaseView getView() {
		// Returns the container built at the end of the constructor.
		return contentPanel;
	}
	
	/**
	 * Shared handler for the averaging boxes. It parses the selection, checks it against 1 to
	 * 6000, falls back to the value stored under key on error, applies the count to the
	 * accelerometer or the gyro, and stores it under key.
	 */
	public final void onAverageChanged(ActionEvent event, JComboBox box, String key) {
		// An editable combo fires "comboBoxEdited" when Enter is pressed in its editor, and
		// "comboBoxChanged" when the selection changes. Only the latter is handled, so each edit
		// is processed once.
		if(event.getActionCommand().equals("comboBoxChanged"))
		{
			int averageCount = 1;
			boolean error = false;
			// The limit is also passed to String.format for both error messages.
			int maxAverageCount = 6000;
			try {
				// Items and typed text are both Strings, so the cast holds. Text such as "12a"
				// ends in the catch below.
				averageCount = Integer.parseInt((String)(box.getSelectedItem()));
				// The accepted range is 1 to 6000 inclusive. Every entry in averageSampleValues
				// (at most 3000) lies within it. A user can type anything into the editable box,
				// so the check still matters.
				if(averageCount <= 0 || averageCount > maxAverageCount) {
					error = true;
					String title = bundle.getString("Error_text");
					String msg = bundle.getString("Error_average_value_out_of_range");
					JOptionPane.showMessageDialog(context, String.format(msg, 6000), title, JOptionPane.ERROR_MESSAGE);
				}
			} catch(NumberFormatException ex) {
				error = true;
				String title = bundle.getString("Error_text");
				String msg = bundle.getString("Error_average_value_not_numeric");
				JOptionPane.showMessageDialog(context, String.format(msg, 6000), title, JOptionPane.ERROR_MESSAGE);
			}
			// On invalid input, the box is reset to the last stored value for this key. The stored
			// value is then applied and written back again, so the sensor and the setting stay in
			// step with what the box shows.
			if(error) {
				// Example: typing "0" while key holds "50" shows an error, puts 50 back in the
				// box, applies 50 and writes "50" again. This parse throws if the stored value
				// itself is missing.
				averageCount = Integer.parseInt(device.getDemoProperty(key));
				box.setSelectedIndex(-1);
				box.setSelectedItem(String.valueOf(averageCount));
			}
			// This branch compares object identity with accAverageBox. Whichever box was assigned
			// to that field last drives setAccAverageCount. Every other box passed in, such as the
			// gyro average box, goes to setGyroAverageCount.
			if(box == accAverageBox) {
				device.setAccAverageCount(averageCount);
			}
			else {
				device.setGyroAverageCount(averageCount);
			}
			// Runs on both paths, so a valid entry and a reverted one both leave the setting equal
			// to the applied count.
			device.setDemoProperty(key, String.valueOf(averageCount));
		}
	}

	@Override
	public final void apply(SensorRemote sensor) {
		
	}

	@Override
	public final void release(SensorRemote sensor) {
		
	}
	
	// Disables every registered component, then enables the ones registered for the selected measurement mode
	static void enableModeComponents(DemoSetupPanel panel) {
		// Every registered component is disabled first. A component listed under several modes is
		// re-enabled only if it belongs to the selected mode.
		Iterator iterator = panel.componentGroups.values().iterator();
		while(iterator.hasNext()) {
			// Raw casts: each map value must be a List, or a ClassCastException is thrown here.
			List list = (List)iterator.next();
			for(Iterator it = list.iterator(); it.hasNext();) {
				JComponent component = (JComponent)it.next();
				component.setEnabled(false);
			}
		}
		// The map is keyed by the mode item as shown in modeBox. A mode with no entry leaves every
		// registered component disabled.
		List list = (List)panel.componentGroups.get(panel.modeBox.getSelectedItem());
		if(list != null) {
			// Each element is cast to JComponent only as it is read, so a wrong element type fails
			// at that point.
			for(JComponent component : (List<JComponent>)list) {
				component.setEnabled(true);
			}
		}
	}
}
