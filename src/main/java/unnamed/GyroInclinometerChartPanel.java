/*
 * Builds a Swing view that plots two angle streams, an inclinometer value and a gyro-compensated
 * angle, as two rolling traces in one chart, with controls for the Y range, the number of points
 * kept per trace and an inclinometer filter setting. Readings arrive through addSample, which
 * queues them in the inherited items list while its gate flags allow it. A Swing timer started by
 * apply hands that queue to SensorEventTimerListener, which drains it into the traces, the value
 * labels and the status LED. Range and point-count changes go through RangeSelectionListener,
 * GyroInclinometerRangeDialogTask and PointsCountListener, which read and write this panel's
 * package-visible fields and save each choice as a demo property. release undoes apply: it stops
 * the timer, unregisters the reading listener and destroys the chart.
 */
package unnamed;

import fi.murata.ds.demos.MFIDemo;

import info.monitorenter.gui.chart.Chart2D;
import info.monitorenter.gui.chart.IAxis;
import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.ZoomableChart;
import info.monitorenter.gui.chart.axis.scalepolicy.AxisScalePolicyAutomaticBestFit;
import info.monitorenter.gui.chart.axis.scalepolicy.AxisScalePolicyManualTicks;
import info.monitorenter.gui.chart.labelformatters.LabelFormatterNumber;
import info.monitorenter.gui.chart.pointpainters.PointPainterDisc;
import info.monitorenter.gui.chart.rangepolicies.RangePolicyFixedViewport;
import info.monitorenter.gui.chart.rangepolicies.RangePolicyUnbounded;
import info.monitorenter.gui.chart.traces.Trace2DLtd;
import info.monitorenter.gui.chart.views.ChartPanel;
import info.monitorenter.util.Range;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
public final class GyroInclinometerChartPanel extends ChartDemo 
implements ChangeListener, ChartController {

	/**
	 * The view handed out by getView; the constructor adds its finished main panel to it.
	 */
	private ChartPanelHolder holder = new ChartPanelHolder(this);
	/**
	 * Shared with the listeners: the timer listener plots into its traces, PointsCountListener
	 * resizes them, and range changes reconfigure its Y axis.
	 */
	Chart2D chart;
	protected JComboBox pointsCombo;
	protected JComboBox rangeCombo;
	/**
	 * Parse forms of the range choices, index-aligned with the combo labels; only index 1,
	 * "min:max:tickSpacing", is ever parsed by applyRange, while indexes 0 and 2 are just titles.
	 */
	private String[] rangeOptions;
	/**
	 * Currently chosen combo index; -1, meaning nothing selected, is treated as automatic by
	 * applyRange.
	 */
	protected int rangeIndex;
	/**
	 * Fixed at 2; it is also where the manual label is removed and re-added, so the manual entry
	 * must stay last for addItem to put the new label back at this index.
	 */
	protected int manualRangeIndex;
	/**
	 * Index to fall back to when the manual-range dialog returns no result; applyRange sets it to
	 * each index it applies.
	 */
	protected int previousRangeIndex;
	/**
	 * True only while the timer listener has put the status LED in its green OK state.
	 */
	boolean ledOk;
	protected LedIndicator statusLed;
	private JSlider filterSlider;
	
	JLabel inclinometerLabel;
	JLabel gyroLabel;
	
	/**
	 * Two bounded traces: index 0 receives inclinometer values and index 1 gyro-compensated
	 * values, coloured to match the title labels of the value panel.
	 */
	protected ITrace2D[] traces;

	/**
	 * Reads the point count, range index, manual range bounds and filter settings from the demo
	 * properties, so each must hold a parseable number or construction fails with a
	 * NumberFormatException.
	 */
	public GyroInclinometerChartPanel(MFIDemo sensorDemo, Color background,
			String title) { 
		super(sensorDemo);
		holder.setBackground(background);
		int pointsCount = Integer.valueOf(this.device.getDemoProperty("demo.acc.chart.points"));
		// The stored range index must fit the three combo entries, since it later selects a combo
		// entry and indexes rangeOptions.
		this.rangeIndex = Integer.valueOf(this.device.getDemoProperty("demo.acc.chart.range"));
		this.previousRangeIndex = this.rangeIndex;
		// Manual is the third entry in both option arrays built below.
		this.manualRangeIndex = 2;
		
		String automaticTitle = "Automatic";
		String manualTitle = "Manual";
		this.rangeOptions = new String[] {automaticTitle, "-30.0:30.0:10", manualTitle};

		// Only when the saved choice is manual does the first label show the saved bounds, e.g.
		// min -20 and max 25 give "Manual(-20 ° .. 25 °)"; otherwise it reads plain "Manual", the
		// same label RangeSelectionListener restores.
		if(this.rangeIndex == this.manualRangeIndex) {		
			String start = this.device.getDemoProperty("demo.acc.chart.manual.range.min");
			String end = this.device.getDemoProperty("demo.acc.chart.manual.range.max");
			manualTitle = "Manual(" + start + " \u00B0" + " .. " + end + " \u00B0" + ")";		
		}
	
		// Don't change order, must match array used in the panel
		String[] rangeOptions2 = new String[] { automaticTitle, "-30 \u00b0 .. 30 \u00b0", 
				manualTitle };

		// setup traces
		this.traces = new Trace2DLtd[2];
		// Trace2DLtd keeps at most pointsCount points, which gives the scrolling window that
		// PointsCountListener later resizes.
		this.traces[0] = new Trace2DLtd(pointsCount, "");
		this.traces[0].setColor(COLORS[0]);

		this.traces[1] = new Trace2DLtd(pointsCount, "");
		this.traces[1].setColor(COLORS[1]);
		this.chart = new Chart2D();
		this.chart.setBackground(background);
		this.chart.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		this.chart.setGridColor(Color.LIGHT_GRAY);
		this.chart.setUseAntialiasing(antialiasing);
		chart.setMinPaintLatency(paintLatency);
		// The X axis carries only the running sample counter used as x values, so it is hidden and
		// has no grid.
		this.chart.getAxisX().setPaintGrid(false);

		this.chart.getAxisX().setVisible(false);
		this.chart.getAxisY().getAxisTitle().setTitle("");
		this.chart.getAxisY().setPaintGrid(true);
		this.chart.getAxisY().setFormatter(
				new LabelFormatterNumber(new DecimalFormat(fractionPattern,
						symbols)));
		// i walks the array in step with the for-each, so each added trace also gets a disc
		// highlighter with the inherited tickCount as diameter, although highlighting is switched
		// off right after.
		int i = 0;
		for (ITrace2D t : traces) {
			chart.addTrace(t);
			traces[i++].setPointHighlighter(new PointPainterDisc(tickCount));
		}

		// disable highlighting on hover over traces.
		chart.enablePointHighlighting(false);
		chart.setToolTipType(Chart2D.ToolTipType.NONE);
		// The preferred size of 900 by 350 sets the chart area inside the layouts below.
		final ChartPanel panel = new ChartPanel(chart);
		panel.setPreferredSize(new Dimension(900, 350));

		// setup HMI
		String caption = bundle.getString("Amount_of_points_per_chart_text");
		final JLabel l1 = new JLabel(caption);
		l1.setToolTipText(bundle
				.getString("Amount_of_points_per_chart_tooltip_text"));
		// Editable so any count can be typed; the presets come from the inherited sampleIntervals,
		// whose first and last entries PointsCountListener uses as the allowed bounds.
		this.pointsCombo = new JComboBox<String>();
		this.pointsCombo.setEditable(true);
		for (int value : this.sampleIntervals) {
			pointsCombo.addItem(String.valueOf(value));
		}
		// Selects the preset equal to the saved count; the loop does not stop at a match, so with
		// duplicate presets the last one is selected.
		boolean got = false;
		for (int index = 0; index < this.sampleIntervals.length; index++) {
			int value = this.sampleIntervals[index];
			if (value == pointsCount) {
				got = true;
				pointsCombo.setSelectedIndex(index);
			}
		}
		if (got == false) {
			// Value is not one of the presets, show it as typed text
			pointsCombo.setSelectedIndex(-1);
			pointsCombo.setSelectedItem(String.valueOf(pointsCount));
		}

		pointsCombo.setToolTipText(bundle
				.getString("Amount_of_points_per_chart_tooltip_text"));
		// Added after the initial selection, so setting up the combo does not run the listener and
		// resave the property.
		pointsCombo.addActionListener(new PointsCountListener(this));

		JLabel rangeCaption = new JLabel(bundle.getString("Chart_range_text"));
		// Built from the display labels, so combo index i corresponds to rangeOptions[i] in
		// applyRange.
		this.rangeCombo = new JComboBox<String>(rangeOptions2);
		this.rangeCombo.setToolTipText(bundle
				.getString("Acc_chart_range_tooltip_text"));
		this.rangeCombo.setBackground(background);
		// No listener is attached yet, so this only shows the saved choice; the axis is set by the
		// applyRange call further down.
		this.rangeCombo.setSelectedIndex(rangeIndex);

		JPanel filterPanel = new JPanel();
		filterPanel.setBackground(background);
		filterPanel.setLayout(new BoxLayout(filterPanel, BoxLayout.Y_AXIS));
		JLabel filterLabel = new JLabel("Inclinometer filter setting", JLabel.CENTER);
		filterLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		// JSlider requires min <= value <= max, so the three filter properties must satisfy that
		// or the constructor throws IllegalArgumentException.
		int min = Integer.valueOf(this.device.getDemoProperty("demo.inc.filter.min"));
		int max = Integer.valueOf(this.device.getDemoProperty("demo.inc.filter.max"));
		int value = Integer.valueOf(this.device.getDemoProperty("demo.inc.filter"));
		this.filterSlider = new JSlider(JSlider.HORIZONTAL, min, max, value);
		this.filterSlider.setBackground(background);
		// The panel itself reacts to slider changes in stateChanged.
		this.filterSlider.addChangeListener(this);
		
		this.filterSlider.setMajorTickSpacing(2);
		this.filterSlider.setPaintTicks(true);
		
		// Raw Hashtable because setLabelTable takes a Dictionary; only the two ends are labelled,
		// the minimum as Fast and the maximum as Slow.
		Hashtable labelTable = new Hashtable();
		labelTable.put(new Integer(min), new JLabel("Fast"));
		labelTable.put(new Integer(max), new JLabel("Slow"));
		this.filterSlider.setLabelTable( labelTable );
		this.filterSlider.setPaintLabels(true);
		filterPanel.add(filterLabel);
		filterPanel.add(this.filterSlider);
		
		JPanel chartControls = new JPanel();
		chartControls.setBackground(background);

		 // Three columns: the range and points captions, their combos after a 10 pixel gap, and
		 // the filter panel 40 pixels further right.
		 GroupLayout layout2 = new GroupLayout(chartControls); 
		chartControls.setLayout(layout2);
		layout2.setAutoCreateGaps(false);
		layout2.setAutoCreateContainerGaps(true);
		
		
		layout2.setHorizontalGroup(layout2.createSequentialGroup()
			      .addGroup(layout2.createParallelGroup(GroupLayout.Alignment.LEADING)
			    		  .addComponent(rangeCaption, GroupLayout.PREFERRED_SIZE, 
						   GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						  .addComponent(l1, GroupLayout.PREFERRED_SIZE, 
								   GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						 .addGap(10)
		    	     .addGroup(layout2.createParallelGroup(GroupLayout.Alignment.LEADING)
		    			     .addComponent(rangeCombo, GroupLayout.PREFERRED_SIZE, 120, 
								   GroupLayout.PREFERRED_SIZE)
					  		.addComponent(pointsCombo, GroupLayout.PREFERRED_SIZE, 
								   GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		    	    .addGap(40)
		    	    .addGroup(layout2.createParallelGroup(GroupLayout.Alignment.LEADING)
	      		        .addComponent(filterPanel, GroupLayout.PREFERRED_SIZE, 200, 
							   GroupLayout.PREFERRED_SIZE)));
		
		// Vertically the two caption/combo rows are baseline-aligned with a 5 pixel gap, and that
		// pair is centred against the filter panel.
		layout2.setVerticalGroup(layout2.createSequentialGroup()
			      .addGroup(layout2.createParallelGroup(GroupLayout.Alignment.CENTER)
			       		 .addGroup(layout2.createSequentialGroup()
								    .addGroup(layout2.createParallelGroup(
											   GroupLayout.Alignment.BASELINE) 
													   .addComponent(rangeCaption, GroupLayout.PREFERRED_SIZE, 
														   GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
													  .addComponent(rangeCombo, GroupLayout.PREFERRED_SIZE, 
															   GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
									.addGap(5)
									.addGroup(layout2.createParallelGroup(GroupLayout.Alignment.BASELINE)
											.addComponent(l1, GroupLayout.PREFERRED_SIZE, 
													   GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
													   .addComponent(pointsCombo, GroupLayout.PREFERRED_SIZE, 
															   GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
													      .addComponent(filterPanel, GroupLayout.PREFERRED_SIZE,  
													    		  GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

		// linkSize gives both combos the same width, so the points combo lines up with the range
		// combo.
		layout2.linkSize(SwingConstants.HORIZONTAL, new Component[] {  rangeCombo, pointsCombo});
	
		
		// Stacks the title row, the chart and the controls top to bottom.
		JPanel comboBoxes = new JPanel();
		comboBoxes.setBackground(background);
		comboBoxes.setLayout(new BoxLayout(comboBoxes, BoxLayout.Y_AXIS));
		final JPanel chartTitlePanel = new JPanel(new FlowLayout(
				FlowLayout.LEFT, 0, 0));
		chartTitlePanel.setBackground(background);
		final JLabel chartTitle = new JLabel(title);
		chartTitlePanel.add(chartTitle);

		comboBoxes.add(chartTitlePanel);
		comboBoxes.add(panel);

		comboBoxes.add(chartControls);
		// Attached only after the initial setSelectedIndex, so building the panel never opens the
		// range dialog; applyRange then sets the Y axis for the saved choice.
		this.rangeCombo.addActionListener(new RangeSelectionListener(this));
		applyRange(this.chart);

		// Created but not started; apply starts it and release stops it, and each tick at the
		// inherited updateLatency interval drains the queued readings.
		timer = new Timer(updateLatency, new SensorEventTimerListener(this));

		
		final JPanel eventPanel = new JPanel();
		eventPanel.setBackground(background);
		
		// Title colours match the trace colours, tying each value label to its line.
		JLabel inclinometerEventTitleLabel = new JLabel("Inclinometer [\u00b0]");
		inclinometerEventTitleLabel.setForeground(COLORS[0]);
		JLabel gyroEventTitleLabel = new JLabel("Gyro compensated [\u00b0]");
		gyroEventTitleLabel.setForeground(COLORS[1]);
	
		JLabel SensorStatus = new JLabel(bundle.getString("Sensor_status_led_title_text"));
		
		statusLed = new LedIndicator(0, 0, 15, 15, true, null, 0, 0);
		// Black is the colour the timer listener uses when no reading carries a status, so the LED
		// is left alone until a status arrives.
		statusLed.offColor = Color.BLACK;
		statusLed.fontSize = 9;
		statusLed.setToolTipText(bundle.getString("Sensor_status_led_ok_tooltip_text"));
		
		this.inclinometerLabel = new JLabel("-");
		this.gyroLabel = new JLabel("-");
		
		
		// Three rows, inclinometer value, gyro value and status LED, each with a 200 pixel title
		// column and a 120 pixel value column 50 pixels apart.
		GroupLayout layout3 = new GroupLayout(eventPanel); 
		eventPanel.setLayout(layout3);
		layout3.setAutoCreateGaps(false);
		layout3.setAutoCreateContainerGaps(true);

		GroupLayout.SequentialGroup hGroup3 = layout3.createSequentialGroup();
		GroupLayout.ParallelGroup labelGroup = layout3.createParallelGroup();
		labelGroup.addComponent(inclinometerEventTitleLabel,  
				GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE);
		labelGroup.addComponent(gyroEventTitleLabel,  
				GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE);
		labelGroup.addComponent(SensorStatus,  
				GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE);
		hGroup3.addGroup(labelGroup);
		hGroup3.addGap(50);

		GroupLayout.ParallelGroup dataGroup = layout3.createParallelGroup();
		dataGroup.addComponent(this.inclinometerLabel,  
				GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE);
		dataGroup.addComponent(this.gyroLabel,  
				GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE);
		dataGroup.addComponent(statusLed,  
				GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE);
		hGroup3.addGroup(dataGroup);
		layout3.setHorizontalGroup(hGroup3);
		
		// Rows are baseline-aligned pairs separated by gaps of 5 and then 15 pixels.
		GroupLayout.SequentialGroup vGroup3 = layout3.createSequentialGroup();
		GroupLayout.ParallelGroup labelVert = layout3.createParallelGroup(GroupLayout.Alignment.BASELINE);
		labelVert.addComponent(inclinometerEventTitleLabel,
				GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		labelVert.addComponent(this.inclinometerLabel,
				GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		vGroup3.addGroup(labelVert);
		vGroup3.addGap(5);
		GroupLayout.ParallelGroup labelVert2 = layout3.createParallelGroup(GroupLayout.Alignment.BASELINE);
		labelVert2.addComponent(gyroEventTitleLabel,
				GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		labelVert2.addComponent(this.gyroLabel,
				GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		vGroup3.addGroup(labelVert2);
		vGroup3.addGap(15);
		GroupLayout.ParallelGroup labelVert3 = layout3.createParallelGroup(GroupLayout.Alignment.BASELINE);
		labelVert3.addComponent(SensorStatus,
				GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		labelVert3.addComponent(statusLed,
				GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);

		vGroup3.addGroup(labelVert3);
		layout3.setVerticalGroup(vGroup3);
		
		// Centres the chart block above the value panel with a 15 pixel gap between them.
		JPanel mainPanel = new JPanel();
		mainPanel.setBackground(background);

		GroupLayout layout4 = new GroupLayout(mainPanel); 
		mainPanel.setLayout(layout4);
		layout4.setAutoCreateGaps(false);
		layout4.setAutoCreateContainerGaps(true);
		GroupLayout.SequentialGroup horizontal1 = layout4.createSequentialGroup();
		
		final javax.swing.GroupLayout.ParallelGroup p1 = layout4.createParallelGroup(GroupLayout.Alignment.CENTER)
		         .addComponent(comboBoxes, GroupLayout.PREFERRED_SIZE, 
				 GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		p1.addComponent(eventPanel,  
				GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, 
				GroupLayout.PREFERRED_SIZE);
		horizontal1.addGroup(p1);
		
		layout4.setHorizontalGroup(horizontal1);

		javax.swing.GroupLayout.SequentialGroup vertical1 = layout4.createSequentialGroup();
	
		vertical1.addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(comboBoxes, GroupLayout.PREFERRED_SIZE, 
						GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
		vertical1.addGap(15);
		vertical1.addGroup(layout4.createParallelGroup(GroupLayout.Alignment.BASELINE)
	            .addComponent(eventPanel,  
	            		GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, 
	            		GroupLayout.PREFERRED_SIZE));
		
		
		layout4.setVerticalGroup(vertical1);
		
		this.holder.add(mainPanel);
	}


	/**
	 * Gets called when the filter slider is changed and changes the filter
	 * shift.
	 */
	@Override
	public final void stateChanged(final ChangeEvent e) {
		JSlider source = (JSlider) e.getSource();	
		// Acts only once the user releases the thumb, so a drag does not save the property and
		// change the filter for every intermediate value.
		if (!source.getValueIsAdjusting()) {
			int value = source.getValue();
			// Saved so that the constructor starts the slider at this value next time.
			device.setDemoProperty("demo.inc.filter", String.valueOf(value));
			// The device must be a FilteredDemoSystem or the cast throws ClassCastException; the
			// value becomes the shift of its angle filter state.
			FilteredDemoSystem demo = (FilteredDemoSystem)device;
			AngleFilter filter = demo.filterState;
			filter.filterShift = value;		
		}
	}
	
	 
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final BaseView getView() {
		return this.holder;
	}

	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void addSample(final SensorReading event) {
		// pendingReadings is equivalent to event queue
		if (zoomDisabled && !clearing && device.isStreaming()) {
			// Readings are only queued here and plotted by the timer listener; while zoomDisabled
			// is false, clearing is set or the device is not streaming they are dropped instead.
			this.items.add(event);
		}
	}

	/**
	 * Fixes the given chart's Y axis to the saved manual range, the same setup applyRange uses for
	 * the manual entry; e.g. min -20 and max 25 pass a span of 45 with 10 to niceTickSpacing for
	 * the minor tick spacing.
	 */
	@Override
	protected final void configureChart(ZoomableChart zoomable) {
		IAxis axisYLeft = zoomable.getAxisY();
		double start = Double.parseDouble(device
				.getDemoProperty("demo.acc.chart.manual.range.min"));
		double end = Double.parseDouble(device
				.getDemoProperty("demo.acc.chart.manual.range.max"));

		axisYLeft.setRangePolicy(new RangePolicyFixedViewport(new Range(start,
				end)));
		axisYLeft.setAxisScalePolicy(new AxisScalePolicyManualTicks());
		axisYLeft.setMinorTickSpacing(niceTickSpacing((float)(end - start), 10f));
	}

	/**
	 * Configures the chart's first left Y axis for rangeIndex: automatic (0) follows the data, the
	 * manual index reads its bounds from the demo properties, and any other index is parsed from
	 * rangeOptions.
	 */
	protected final void applyRange(Chart2D chart2) {
		if (this.rangeIndex == -1) {
			this.rangeIndex = 0;
		}
		// The dialog task falls back to this index when the manual dialog yields no result.
		this.previousRangeIndex = this.rangeIndex;
		// Expects at least one left Y axis, since get(0) throws on an empty list.
		IAxis yAxis = (IAxis) chart2.getAxesYLeft().get(0);
		if (this.rangeIndex == this.manualRangeIndex) {

			double start = Double.parseDouble(device
					.getDemoProperty("demo.acc.chart.manual.range.min"));
			double end = Double.parseDouble(device
					.getDemoProperty("demo.acc.chart.manual.range.max"));
			// A fixed viewport keeps the axis at min..max whatever the data, with ticks set by
			// hand rather than fitted.
			yAxis.setRangePolicy(new RangePolicyFixedViewport(new Range(start, end)));
			yAxis.setAxisScalePolicy(new AxisScalePolicyManualTicks());
			yAxis.setMinorTickSpacing(niceTickSpacing((float)(end - start), 10f));
		} else if (this.rangeIndex == 0) {
			// Unbounded range with best-fit scaling lets the axis follow the plotted data.
			yAxis.setRangePolicy(new RangePolicyUnbounded());
			yAxis.setAxisScalePolicy(new AxisScalePolicyAutomaticBestFit());
			yAxis.setMinorTickSpacing(1.0);
		} else {
			// Preset range in the form "min:max:tickSpacing"
			String range = this.rangeOptions[this.rangeIndex];
			// For index 1, "-30.0:30.0:10" gives a fixed -30..30 range with ticks every 10.
			String[] parts = range.split(":");
			double start = Double.parseDouble(parts[0]);
			double end = Double.parseDouble(parts[1]);
			yAxis.setRangePolicy(new RangePolicyFixedViewport(new Range(start,
					end)));
			yAxis.setAxisScalePolicy(new AxisScalePolicyManualTicks());
			yAxis.setMinorTickSpacing(Double.parseDouble(parts[2]));
		}
	}

	@Override
	public final void apply(final SensorRemote sens) {
		// A RemoteException is only printed, and the timer starts anyway.
		try {
			sens.addReadingListener(this);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		timer.start();
	}

	@Override
	public final void release(final SensorRemote sens) {
		// Makes addSample drop new readings from now on.
		this.zoomDisabled = false;
		// Stopping the timer first means no later tick plots into the traces removed below.
		timer.stop();
		try {
			sens.removeReadingListener(this);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		chart.removeAllTraces();
		chart.destroy();
	}
}
