/*
 * Builds a Swing view that plots accelerometer X, Y and Z readings on a zoomable chart, plus a
 * fourth self-test output (STO) trace on a right-hand axis when the sensor reports self-test data.
 * Below the chart it shows range and points-per-chart controls and a grid of minimum, average,
 * maximum and deviation labels for each axis, built only for the axes the sensor format enables.
 * The constructor reads its settings from device demo properties, builds everything, calls
 * configureChart to apply the selected Y range, and creates an update timer without starting it.
 * apply registers the panel for readings and starts the timer; release stops it, unregisters and
 * destroys the chart, so apply must come first. addSample only collects readings while
 * zoomDisabled is set, no clearing is in progress and the device is streaming.
 */
package unnamed;

import static javax.swing.GroupLayout.DEFAULT_SIZE;
import static javax.swing.GroupLayout.PREFERRED_SIZE;

import fi.murata.ds.demos.MFIDemo;

import info.monitorenter.gui.chart.Chart2D.ToolTipType;
import info.monitorenter.gui.chart.IAxis;
import info.monitorenter.gui.chart.IAxis.AxisTitle;
import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.ZoomableChart;
import info.monitorenter.gui.chart.axis.AxisLinear;
import info.monitorenter.gui.chart.axis.scalepolicy.AxisScalePolicyAutomaticBestFit;
import info.monitorenter.gui.chart.axis.scalepolicy.AxisScalePolicyManualTicks;
import info.monitorenter.gui.chart.labelformatters.LabelFormatterNumber;
import info.monitorenter.gui.chart.pointpainters.PointPainterDisc;
import info.monitorenter.gui.chart.rangepolicies.RangePolicyFixedViewport;
import info.monitorenter.gui.chart.rangepolicies.RangePolicyUnbounded;
import info.monitorenter.gui.chart.traces.Trace2DLtd;
import info.monitorenter.gui.chart.views.ChartPanel;
import info.monitorenter.util.Range;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.rmi.RemoteException;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * This demo displays X-, Y- and Z-axis sensor readings.
 * Y-axis is automatically set, but it can be changed with combo box.
 * 
 * Also shows temperature and other statistics
 */
public final class AccelerometerPanel extends ChartDemo implements ChartController
{
	
	/**
	 * Root view handed out by getView; every panel built in the constructor ends up inside it.
	 */
	private AccPlaceholder container;
	protected ZoomableChart chart;
	/**
	 * rangeCombo entries line up index for index with rangeOptions, so a combo index can be used
	 * directly as rangeIndex.
	 */
	protected JComboBox pointsCombo, rangeCombo;
	private JButton resetZoomButton, freezeButton;
	
	//labels for the status display
	JLabel minXLabel, avgXLabel, maxXLabel;
	JLabel minYLabel, avgYLabel, maxYLabel;
	JLabel minZLabel, avgZLabel, maxZLabel;
	/**
	 * The three STO labels are created only when hasSelfTest is true and stay null otherwise; the
	 * layout code checks for null to leave them out.
	 */
	JLabel minStoLabel, avgStoLabel, maxStoLabel;
	JLabel resultantAvgLabel;
	JLabel temperatureLabel;
	//a label where temperature is displayed
	JLabel temperatureValueLabel;
	/**
	 * stdevStoLabel follows the same rule as the other STO labels: it is null unless the sensor
	 * has self-test data.
	 */
	JLabel stdevXLabel, stdevYLabel, stdevZLabel, stdevStoLabel;
	

	//holds data for all channels + STO
	protected ITrace2D[] traces;
	
	/**
	 * Capacity of each Trace2DLtd, read from the demo.acc.chart.points property; each trace keeps
	 * at most this many points.
	 */
	private int pointsPerChart;
	
	//range options, either a name or min:max:tick spacing
	private String[] rangeOptions;
	//index to a list above
	protected int rangeIndex;
	/**
	 * Position of the "Manual" entry, whose limits come from the demo.acc.chart.manual.range
	 * properties instead of rangeOptions.
	 */
	protected int manualRangeIndex;
	//label to display amount of samples per second received
	protected JLabel samplesPerSecondLabel;
	/**
	 * Range index most recently applied to the chart by configureChart.
	 */
	protected int lastRangeIndex;
	
	boolean acquiring = true;
	/**
	 * Status LED shown in the information panel; its off colour is set to red in the constructor.
	 */
	protected LedIndicator sensorStatusLed;
	
	public AccelerometerPanel(MFIDemo app, Color bgColor, String sensorName)
	{
		super(app);
		container = new AccPlaceholder(this, (byte) 0);
		container.setBackground(bgColor);
		// Integer.valueOf throws NumberFormatException if the property is missing or not an
		// integer, so construction fails on a bad setting.
		pointsPerChart = Integer.valueOf(device.getDemoProperty("demo.acc.chart.points"));
		// Must be -1 or a valid rangeCombo index from 0 to 4, because it is passed to
		// setSelectedIndex below; configureChart treats -1 as automatic.
		rangeIndex = Integer.valueOf(device.getDemoProperty("demo.acc.chart.range"));
		lastRangeIndex = rangeIndex;
		manualRangeIndex = 4;
		String manualLabel = "Manual";
		// Fixed ranges use the form min:max:minor tick spacing, parsed in configureChart; entries
		// 0 and 4 are never split. For example "-6.1:6.1:1.0" gives a -6.1 to 6.1 viewport with a
		// tick every 1.0.
		rangeOptions = new String[]{"Automatic", "-2.1:2.1:0.5", "-6.1:6.1:1.0", "-12.1:12.1:2.0", manualLabel};
		
		// construct display options
		if (rangeIndex == manualRangeIndex)
		{
			// The manual entry shows its limits only when manual range is the current setting;
			// otherwise the combo shows the plain word.
			manualLabel = "Manual(" + device.getDemoProperty("demo.acc.chart.manual.range.min") + " g .. " +
					device.getDemoProperty("demo.acc.chart.manual.range.max") + " g)";
		}
		String[] rangeSettings = new String[]{"Automatic", "-2.1 g .. 2.1 g", "-6.1 g .. 6.1 g", "-12.1 g .. 12.1 g", manualLabel};
		
		//construct traces
		//one trace per line
		this.traces = new Trace2DLtd[4];
		for (int i=0;i<traces.length;i++)
		{
			traces[i] = new Trace2DLtd(pointsPerChart, "");
			traces[i].setColor(COLORS[i]);
		}
		
		//decorations
		chart = new ZoomableChart();
		chart.setBackground(bgColor);
		chart.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		chart.setGridColor(Color.LIGHT_GRAY);
		chart.setUseAntialiasing(antialiasing);
		chart.setToolTipText(bundle.getString("Chart_tool_tip_text"));
		chart.setMinPaintLatency(paintLatency);
		chart.getAxisX().setPaintGrid(false);
		chart.getAxisX().setVisible(false);
		chart.getAxisY().getAxisTitle().setTitle("");
		chart.getAxisY().setPaintGrid(true);
		chart.getAxisY().setFormatter(new LabelFormatterNumber(new DecimalFormat(fractionPattern, symbols)));
		
		AxisLinear rightAxis = null;
		
		// The right axis exists only for sensors with self-test data; otherwise rightAxis stays
		// null and the STO trace is not added below.
		if (hasSelfTest())
		{
			//add right-side Y-axis to be used for sto output
			rightAxis = new AxisLinear();
			rightAxis.setAxisScalePolicy(new AxisScalePolicyManualTicks());
			// With the fixed -2400 to 2400 viewport set below, a spacing of 400 gives 12
			// intervals, so 13 ticks from -2400 to 2400.
			rightAxis.setMinorTickSpacing(400);
			rightAxis.setStartMajorTick(true);
			rightAxis.setPaintGrid(false);
			rightAxis.setAxisTitle(new AxisTitle(""));
			
			chart.setAxisYRight(rightAxis, 0);
			rightAxis.setRangePolicy(new RangePolicyFixedViewport(new Range(-2400, 2400)));	
		}	
		
		//add all axis except STO trace to left axis
		//STO to right
		for (int i=0;i<traces.length;i++)
		{
			// The last trace is STO and goes on the right axis only when one was created; without
			// self-test it is never added, so its points are not drawn.
			if (i == traces.length-1)
			{
				if (rightAxis != null)
				{
					chart.addTrace(traces[i], chart.getAxisX(), rightAxis);
				}
			}
			else
			{
				chart.addTrace(traces[i]);
				traces[i].setPointHighlighter(new PointPainterDisc(tickCount));
			}
		}
		
		chart.enablePointHighlighting(false);
		chart.setToolTipType(ToolTipType.NONE);
		chart.setToolTipText(bundle.getString("Chart_tool_tip_text"));
		
		ChartPanel chartPanel = new ChartPanel(chart);
		chartPanel.setPreferredSize(new Dimension(900, 350));
		
		JLabel pointsLabel = new JLabel(bundle.getString("Amount_of_points_per_chart_text"));
		pointsLabel.setToolTipText(bundle.getString("Amount_of_points_per_chart_tooltip_text"));
		
		pointsCombo = new JComboBox();
		pointsCombo.setEditable(true);
		
		// The combo lists every value of sampleIntervals as text, so the selected item is a
		// String.
		for (int ticks : sampleIntervals)
			pointsCombo.addItem(String.valueOf(ticks));
			
		boolean found = false;
		
		// The loop does not break, so if sampleIntervals held a value twice the last matching
		// index would be selected.
		for (int i=0;i<sampleIntervals.length;i++)
		{
			if (sampleIntervals[i] == pointsPerChart)
			{
				found = true;
				pointsCombo.setSelectedIndex(i);
			}
		}

		// When the configured count is not in the list, the editable combo shows it as free text.
		// For example, 750 with no 750 entry leaves no index selected and displays "750".
		if (!found)
		{
			pointsCombo.setSelectedIndex(-1);
			pointsCombo.setSelectedItem(String.valueOf(pointsPerChart));
		}
		
		pointsCombo.setToolTipText(bundle.getString("Amount_of_points_per_chart_tooltip_text"));
		// The listener is added after the initial selection, so setting it up during construction
		// does not fire an update.
		pointsCombo.addActionListener(new AccelerometerPanelPointsListener(this));
		
		// combo
		JLabel rangeLabel = new JLabel(bundle.getString("Chart_range_text"));
		rangeCombo = new JComboBox(rangeSettings);
		rangeCombo.setToolTipText(bundle.getString("Acc_chart_range_tooltip_text"));
		rangeCombo.setBackground(bgColor);
		// Set before AccRangeListener is attached further down, so the initial selection does not
		// trigger a range change.
		rangeCombo.setSelectedIndex(rangeIndex);
		
		resetZoomButton = new JButton(bundle.getString("Reset_zoom_button_text"));
		resetZoomButton.setToolTipText(bundle.getString("Reset_zoom_button_tooltip_text"));
		resetZoomButton.setBackground(bgColor);
		
		freezeButton = new JButton(bundle.getString("Freeze_chart_button_text"));
		freezeButton.setToolTipText(bundle.getString("Freeze_chart_button_tooltip_text"));
		freezeButton.setBackground(bgColor);
		
		//place controls to same line
		JPanel controls = new JPanel();
		controls.setBackground(bgColor);
		GroupLayout layout = new GroupLayout(controls);
		controls.setLayout(layout);
		layout.setAutoCreateGaps(false);
		layout.setAutoCreateContainerGaps(true);
		// Three columns (labels, combos, buttons) across two rows: range, range combo and freeze
		// on top; points, points combo and reset zoom below.
		layout.setHorizontalGroup(layout.createSequentialGroup()
		        .addGroup(layout.createParallelGroup(Alignment.LEADING)
		                .addComponent(rangeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
		                        GroupLayout.PREFERRED_SIZE)
		                .addComponent(pointsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
		                        GroupLayout.PREFERRED_SIZE))

		        .addGap(10)
		        .addGroup(layout.createParallelGroup(Alignment.LEADING)
		                .addComponent(rangeCombo, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
		                .addComponent(pointsCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
		                        GroupLayout.PREFERRED_SIZE))

		        .addGap(20)
		        .addGroup(layout.createParallelGroup(Alignment.LEADING)
		                .addComponent(freezeButton, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
		                .addComponent(resetZoomButton, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)));
		layout.setVerticalGroup(layout.createSequentialGroup()
		        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
		                .addComponent(rangeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
		                        GroupLayout.PREFERRED_SIZE)
		                .addComponent(rangeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
		                        GroupLayout.PREFERRED_SIZE)
		                .addComponent(freezeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
		                        GroupLayout.PREFERRED_SIZE))

		        .addGap(5)
		        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
		                .addComponent(pointsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
		                        GroupLayout.PREFERRED_SIZE)
		                .addComponent(pointsCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
		                        GroupLayout.PREFERRED_SIZE)
		                .addComponent(resetZoomButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
		                        GroupLayout.PREFERRED_SIZE)));
		// Gives both combos the same width and both buttons the same width, so the two rows line
		// up.
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] { rangeCombo, pointsCombo });
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] { freezeButton, resetZoomButton });
		
		JPanel chartPanel2 = new JPanel();
		chartPanel2.setBackground(bgColor);
		chartPanel2.setLayout(new BoxLayout(chartPanel2, BoxLayout.Y_AXIS));
		
		//create title panel to be placed on top of the chart
		JPanel titlePanel = new JPanel(new BorderLayout());
		titlePanel.setBackground(bgColor);
		//title
		titlePanel.add(new JLabel(sensorName), BorderLayout.BEFORE_LINE_BEGINS);
		
		if (hasSelfTest())
		{
			titlePanel.add(new JLabel("STO [LSB]"), BorderLayout.AFTER_LINE_ENDS);
		}
	 	
		chartPanel2.add(titlePanel);
		chartPanel2.add(chartPanel);
		chartPanel2.add(controls);
		
		// Hooks up the chart listeners shared through the superclass before this panel's own
		// button and combo listeners are added.
		super.addChartListeners(chart);
		
		resetZoomButton.addActionListener(new AccZoomListener(this));
		freezeButton.addActionListener(new AccFreezeListener(this));
		rangeCombo.addActionListener(new AccRangeListener(this));
		// Applies the initial Y range; this also sets lastRangeIndex and, with self-test,
		// re-applies the right axis settings.
		configureChart(chart);
		// Fires every updateLatency milliseconds and runs AccDataUpdater; it is started only in
		// apply.
		timer = new Timer(updateLatency, new AccDataUpdater(this));
		
		// statistics (left side under chart)
		JPanel statisticsChartPanel = new JPanel();
		statisticsChartPanel.setBackground(bgColor);
		
		// information (right side under chart)
		JPanel statisticsPanel = new JPanel();
		statisticsPanel.setBackground(bgColor);
		
		// X-, Y- and Z-axis descriptions, temperature and status variables
		
		JLabel xaxisLabel = new JLabel("X-axis [g]");
		xaxisLabel.setForeground(COLORS[0]);
		
		JLabel yaxisLabel = new JLabel("Y-axis [g]");
		yaxisLabel.setForeground(COLORS[1]);
		
		JLabel zaxisLabel = new JLabel("Z-axis [g]");
		zaxisLabel.setForeground(COLORS[2]);
		
		JLabel stoLabel = null;
		
		if (hasSelfTest())
		{
			stoLabel =  new JLabel("Self-test output, STO [LSB]"); 
			stoLabel.setForeground(COLORS[3]);	
		}
		
		JLabel resultantLabel = new JLabel("Resultant");
		
		JLabel minLabel = new JLabel(bundle.getString("Minimum_data_text"));
		JLabel avgLabel = new JLabel(bundle.getString("Average_data_text"));
		JLabel maxLabel = new JLabel(bundle.getString("Maximum_data_text"));
		JLabel stdevLabel = new JLabel(bundle.getString("Stdev_data_text") + " (\u03c3)");
		JLabel sapsLabel = new JLabel(bundle.getString("Samples_per_second_text"));
		samplesPerSecondLabel = new JLabel("-");
		JLabel statusLabel = new JLabel(bundle.getString("Sensor_status_led_title_text"));
		sensorStatusLed = new LedIndicator(0, 0, 15, 15, true, null, 0, 0);
		sensorStatusLed.offColor = Color.RED;
		sensorStatusLed.fontSize = 9;
		sensorStatusLed.setToolTipText(bundle.getString("Sensor_status_led_ok_tooltip_text"));

		minXLabel = new JLabel("-");
		avgXLabel = new JLabel("-");
		maxXLabel = new JLabel("-");
		
		minYLabel = new JLabel("-");
		avgYLabel = new JLabel("-");
		maxYLabel = new JLabel("-"); 
		
		minZLabel = new JLabel("-");
		avgZLabel = new JLabel("-");
		maxZLabel = new JLabel("-");
		
		// STO statistics labels are created only with self-test data, so the null checks in the
		// layout code decide whether the STO column and row appear.
		if (hasSelfTest())
		{
			minStoLabel = new JLabel("-");
			avgStoLabel = new JLabel("-");
			maxStoLabel = new JLabel("-");	
		}
		
		stdevXLabel = new JLabel("-"); 
		stdevYLabel = new JLabel("-"); 
		stdevZLabel = new JLabel("-"); 
		
		if (hasSelfTest())
		{
			stdevStoLabel = new JLabel("-");
		}
		
		resultantAvgLabel = new JLabel("-");
		temperatureLabel = new JLabel(bundle.getString("ASIC_temperature_text") + " [\u00b0" + "C]");
		
		//plain dash
		temperatureValueLabel = new JLabel("-");	
		// The cast throws ClassCastException if the sensor device is not a SensorDataFormat; its
		// enabled-axis flags and axis count decide which rows are laid out.
		SensorDataFormat sdf = (SensorDataFormat)device.getSensorDevice();
		
		// add statistics to layout
		layout = new GroupLayout(statisticsChartPanel);
		statisticsChartPanel.setLayout(layout);
		layout.setAutoCreateGaps(false);
		layout.setAutoCreateContainerGaps(true);
	    
		GroupLayout.SequentialGroup seqGrp = layout.createSequentialGroup();
	    GroupLayout.ParallelGroup parGrp = layout.createParallelGroup();
	    
	    // add header group
	    if (sdf.isAccAxisEnabled(0))
	    	parGrp.addComponent(xaxisLabel, PREFERRED_SIZE, 175, PREFERRED_SIZE);
	    
	    if (sdf.isAccAxisEnabled(1))
	    	parGrp.addComponent(yaxisLabel, PREFERRED_SIZE, 175, PREFERRED_SIZE);
	    
	    if (sdf.isAccAxisEnabled(2))
	    	parGrp.addComponent(zaxisLabel, PREFERRED_SIZE, 175, PREFERRED_SIZE);
	    
	    if (stoLabel != null)
	    	parGrp.addComponent(stoLabel, PREFERRED_SIZE, 175, PREFERRED_SIZE);
	    	
	    // The resultant row appears only for three-axis sensors and has a value only in the
	    // average column.
	    if (sdf.getAxisCount() == 3)
	    	parGrp.addComponent(resultantLabel, PREFERRED_SIZE, 175, PREFERRED_SIZE);
	    
	    seqGrp.addGroup(parGrp);
	    seqGrp.addGap(20);
	    
	    // min value (start)
	    parGrp = layout.createParallelGroup();
	    parGrp.addComponent(minLabel, PREFERRED_SIZE, 80, PREFERRED_SIZE);
	    
	    if (sdf.isAccAxisEnabled(0))
	    	parGrp.addComponent(minXLabel, PREFERRED_SIZE, 80, PREFERRED_SIZE);
	    
	    if (sdf.isAccAxisEnabled(1))
	    	parGrp.addComponent(minYLabel, PREFERRED_SIZE, 80, PREFERRED_SIZE);
	    
	    if (sdf.isAccAxisEnabled(2))
	    	parGrp.addComponent(minZLabel, PREFERRED_SIZE, 80, PREFERRED_SIZE);
	    
	    if(minStoLabel != null)
	    	parGrp.addComponent(minStoLabel, PREFERRED_SIZE, 80, PREFERRED_SIZE);
	    
	    seqGrp.addGroup(parGrp);
	    seqGrp.addGap(20);
	    // min value (end)
	    
	    // average value (start)
	    parGrp = layout.createParallelGroup();
	    parGrp.addComponent(avgLabel, PREFERRED_SIZE, 80, PREFERRED_SIZE);
	    
	    if (sdf.isAccAxisEnabled(0))
	    	parGrp.addComponent(avgXLabel, PREFERRED_SIZE, 80, PREFERRED_SIZE);
	    
	    if (sdf.isAccAxisEnabled(1))
	    	parGrp.addComponent(avgYLabel, PREFERRED_SIZE, 80, PREFERRED_SIZE);
	    
	    if (sdf.isAccAxisEnabled(2))
	    	parGrp.addComponent(avgZLabel, PREFERRED_SIZE, 80, PREFERRED_SIZE);
	    
	    if(avgStoLabel != null)
	    	parGrp.addComponent(avgStoLabel, PREFERRED_SIZE, 80, PREFERRED_SIZE);

	    
	    // The resultant value sits in the average column, with nothing in the min, max or stdev
	    // columns.
	    if (sdf.getAxisCount() == 3)
	    	parGrp.addComponent(resultantAvgLabel, PREFERRED_SIZE, 80, PREFERRED_SIZE);
	    
	    seqGrp.addGroup(parGrp);
	    seqGrp.addGap(20);
	    // average value (end)
	    
	    // max value (start)
	    parGrp = layout.createParallelGroup();
	    parGrp.addComponent(maxLabel, PREFERRED_SIZE, 80, PREFERRED_SIZE);
	    
	    if (sdf.isAccAxisEnabled(0))
	    	parGrp.addComponent(maxXLabel, PREFERRED_SIZE, 80, PREFERRED_SIZE);
	    
	    if (sdf.isAccAxisEnabled(1))
	    	parGrp.addComponent(maxYLabel, PREFERRED_SIZE, 80, PREFERRED_SIZE);
	    
	    if (sdf.isAccAxisEnabled(2))
	    	parGrp.addComponent(maxZLabel, PREFERRED_SIZE, 80, PREFERRED_SIZE);
	    
	    if(maxStoLabel != null)
	    	parGrp.addComponent(maxStoLabel, PREFERRED_SIZE, 80, PREFERRED_SIZE);
	    
	    seqGrp.addGroup(parGrp);
	    seqGrp.addGap(20);
	    // max value (end)
	    
	    // standard deviation value (start)
	    parGrp = layout.createParallelGroup();
	    parGrp.addComponent(stdevLabel, PREFERRED_SIZE, 80, PREFERRED_SIZE);
	    
	    if (sdf.isAccAxisEnabled(0))
	    	parGrp.addComponent(stdevXLabel, PREFERRED_SIZE, 80, PREFERRED_SIZE);
	    
	    if (sdf.isAccAxisEnabled(1))
	    	parGrp.addComponent(stdevYLabel, PREFERRED_SIZE, 80, PREFERRED_SIZE);
	    
	    if (sdf.isAccAxisEnabled(2))
	    	parGrp.addComponent(stdevZLabel, PREFERRED_SIZE, 80, PREFERRED_SIZE);
	    
	    if(stdevStoLabel != null)
	    	parGrp.addComponent(stdevStoLabel, PREFERRED_SIZE, 80, PREFERRED_SIZE);
	    
	    seqGrp.addGroup(parGrp);
	    // standard deviation value (end)
	    
	    layout.setHorizontalGroup(seqGrp);
		
		// Vertical rows start with the four column titles; the name column has no title, so that
		// row is left empty at the start.
		seqGrp = layout.createSequentialGroup();
		parGrp = layout.createParallelGroup(Alignment.BASELINE);
		parGrp.addComponent(minLabel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE);
		parGrp.addComponent(avgLabel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE);
		parGrp.addComponent(maxLabel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE);
		parGrp.addComponent(stdevLabel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE);
		seqGrp.addGroup(parGrp);
		
		// GroupLayout needs every component in both the horizontal and vertical groups, so these
		// axis conditions must match the horizontal ones exactly.
		if (sdf.isAccAxisEnabled(0))
		{
			seqGrp.addGap(5);
			parGrp = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
			parGrp.addComponent(xaxisLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
			                 GroupLayout.PREFERRED_SIZE);
			parGrp.addComponent(minXLabel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE);
			parGrp.addComponent(avgXLabel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE);
			parGrp.addComponent(maxXLabel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE);
			parGrp.addComponent(stdevXLabel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE);
			seqGrp.addGroup(parGrp);
		}
		
		if (sdf.isAccAxisEnabled(1))
		{
			seqGrp.addGap(5);
			parGrp = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
			parGrp.addComponent(yaxisLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			parGrp.addComponent(minYLabel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE);
			parGrp.addComponent(avgYLabel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE);
			parGrp.addComponent(maxYLabel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE);
			parGrp.addComponent(stdevYLabel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE);
			seqGrp.addGroup(parGrp);
		}
		
		if (sdf.isAccAxisEnabled(2))
		{
			seqGrp.addGap(5);
			parGrp = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
			parGrp.addComponent(zaxisLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			parGrp.addComponent(minZLabel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE);
			parGrp.addComponent(avgZLabel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE);
			parGrp.addComponent(maxZLabel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE);
			parGrp.addComponent(stdevZLabel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE);
			seqGrp.addGroup(parGrp);
		}
		
		seqGrp.addGap(5);
		
		// This STO row group is always added, but it stays empty when the sensor has no self-test
		// data.
		parGrp = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		
		if (stoLabel != null)
			parGrp.addComponent(stoLabel,
				GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE);
		
		if (minStoLabel != null)
			parGrp.addComponent(minStoLabel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE);
		
		if (avgStoLabel != null)
			parGrp.addComponent(avgStoLabel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE);
		
		if (maxStoLabel != null)
			parGrp.addComponent(maxStoLabel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE);
		
		if (stdevStoLabel != null)
			parGrp.addComponent(stdevStoLabel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE);
		
		seqGrp.addGroup(parGrp);
		
		// Together with the gap inside the three-axis branch, this puts 10 pixels between the STO
		// row and the resultant row.
		seqGrp.addGap(5);
		
		if (sdf.getAxisCount() == 3)
		{
			seqGrp.addGap(5);
			parGrp = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
			parGrp.addComponent(resultantLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			parGrp.addComponent(resultantAvgLabel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE);
			seqGrp.addGroup(parGrp);
		}
		
		layout.setVerticalGroup(seqGrp);
		
		// sample per seconds, temperature and status section
		layout = new GroupLayout(statisticsPanel);
		statisticsPanel.setLayout(layout);
		layout.setAutoCreateGaps(false);
		layout.setAutoCreateContainerGaps(true);
		seqGrp = layout.createSequentialGroup();
		
		parGrp = layout.createParallelGroup();
		parGrp.addComponent(sapsLabel, PREFERRED_SIZE, 140, PREFERRED_SIZE);
		parGrp.addComponent(temperatureLabel, PREFERRED_SIZE, 140, PREFERRED_SIZE);
		parGrp.addComponent(statusLabel, PREFERRED_SIZE, 140, PREFERRED_SIZE);
		seqGrp.addGroup(parGrp);
		
		seqGrp.addGap(20);
		parGrp = layout.createParallelGroup();
		parGrp.addComponent(samplesPerSecondLabel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE);
		parGrp.addComponent(temperatureValueLabel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE);
		parGrp.addComponent(sensorStatusLed, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE);
		seqGrp.addGroup(parGrp);
		// Trailing 10-pixel gap so the LED does not touch the right edge of the panel.
		seqGrp.addGap(10);
		
		layout.setHorizontalGroup(seqGrp);
		
		seqGrp = layout.createSequentialGroup();
		parGrp = layout.createParallelGroup(Alignment.BASELINE);
		parGrp.addComponent(sapsLabel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE);
		parGrp.addComponent(samplesPerSecondLabel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE);
		seqGrp.addGroup(parGrp);
		seqGrp.addGap(5);
		
		parGrp = layout.createParallelGroup(Alignment.BASELINE);
		parGrp.addComponent(temperatureLabel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE);
		parGrp.addComponent(temperatureValueLabel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE);
		seqGrp.addGroup(parGrp);
		seqGrp.addGap(5);
		
		parGrp = layout.createParallelGroup(Alignment.BASELINE);
		parGrp.addComponent(statusLabel, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE);
		parGrp.addComponent(sensorStatusLed, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE);
		seqGrp.addGroup(parGrp);
		
		layout.setVerticalGroup(seqGrp);

		// place statistics and information side by side
		JPanel sceneStatPanel = new JPanel();
		sceneStatPanel.setBackground(bgColor);
		// X_AXIS box layout puts the statistics grid and the information panel side by side under
		// the chart.
		sceneStatPanel.setLayout(new BoxLayout(sceneStatPanel, BoxLayout.X_AXIS));
		
		sceneStatPanel.add(statisticsChartPanel);
		sceneStatPanel.add(statisticsPanel);
		
		// combine chart and statistics panels
		JPanel centeralPanel = new JPanel();
		centeralPanel.setBackground(bgColor);
		layout = new GroupLayout(centeralPanel);
		centeralPanel.setLayout(layout);
		layout.setAutoCreateGaps(false);
		layout.setAutoCreateContainerGaps(true);
		// Stacks the chart block above the statistics row and centres both horizontally.
		layout.setHorizontalGroup(layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(Alignment.CENTER)
						.addComponent(chartPanel2, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(sceneStatPanel, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
		layout.setVerticalGroup(layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(Alignment.BASELINE)
						.addComponent(chartPanel2, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
				.addComponent(sceneStatPanel, GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
				
		// finish up
		container.add(centeralPanel);
	}
	
	/**
	 *  Returns true if sensor has self-test data
	 *  
	 *  @return true if sto enabled
	 */
	final boolean hasSelfTest()
	{
		// Defaults to true. Because idf has already been cast, the instanceof test fails only when
		// getSensorDevice returns null, which then also yields true; otherwise the result is the
		// sensor's storeFlag.
		boolean isEnabled = true;
		
		final SensorDataFormat idf = (SensorDataFormat)device.getSensorDevice();
		
		if (idf instanceof SensorDataFormat)
		{
			final SensorDataFormat sdf = (SensorDataFormat)idf;
			isEnabled = sdf.storeFlag;
		}
		
		return isEnabled;
	}
	
	 @Override
	 public final BaseView getView()
	 {
		 // Returns the placeholder built in the constructor, not a new view.
		 return container;
	 }

	 @Override
	 public final void addSample(SensorReading packet)
	 {
		 // Readings that arrive while zoom is enabled, while a clear is in progress or while the
		 // device is not streaming are dropped rather than stored.
		 if (zoomDisabled && !clearing && device.isStreaming())
	     {
			 items.add(packet);
	     }
	 }

	 @Override
	 protected final void configureChart(ZoomableChart chart)
	 {
		 // A -1 index, meaning no selection, falls back to automatic range so the branches below
		 // always get a valid index.
		 if (rangeIndex == -1)
		 {
			 // default to automatic range
			 rangeIndex = 0;
			}
		
		 // Records the index now applied, before the axis is changed.
		 lastRangeIndex = rangeIndex;
		 IAxis x;
		 // Despite its name, x holds the left Y axis here, and later the right axis.
		 x = chart.getAxisY();
		
		 if (rangeIndex == manualRangeIndex)
		 {
			// Double.parseDouble throws if a manual limit property is missing or not a number. The
			// span is passed to niceTickSpacing: for limits -3 and 3 it receives 6.0 and 10.
			final double min = Double.parseDouble(device.getDemoProperty("demo.acc.chart.manual.range.min"));
			final double max = Double.parseDouble(device.getDemoProperty("demo.acc.chart.manual.range.max"));
			x.setRangePolicy(new RangePolicyFixedViewport(new Range(min, max)));
			x.setAxisScalePolicy(new AxisScalePolicyManualTicks());
			x.setMinorTickSpacing(niceTickSpacing((float)(max - min), 10f));
		} 
		else if (rangeIndex == 0)
		{
			// Automatic mode lets the viewport follow the data and picks tick positions by best
			// fit.
			x.setRangePolicy(new RangePolicyUnbounded());
			x.setAxisScalePolicy(new AxisScalePolicyAutomaticBestFit());
			x.setMinorTickSpacing(1);
		} 
		else
		{
			// For "-2.1:2.1:0.5" this yields min -2.1, max 2.1 and a minor tick spacing of 0.5.
			final String[] splitted = rangeOptions[rangeIndex].split(":");
			final double min = Double.parseDouble(splitted[0]);
			final double max = Double.parseDouble(splitted[1]);
			x.setRangePolicy(new RangePolicyFixedViewport(new Range(min, max)));
			x.setAxisScalePolicy(new AxisScalePolicyManualTicks());
			x.setMinorTickSpacing(Double.parseDouble(splitted[2]));
		}
		
		// The right axis is looked up through the STO trace and gets the same fixed -2400 to 2400
		// viewport and 400 spacing set in the constructor.
		if (hasSelfTest())
		{
			//configure right axis
			x = chart.getAxisY(traces[traces.length-1]);
			x.setAxisScalePolicy(new AxisScalePolicyManualTicks());
			x.setMinorTickSpacing(400);	
			x.setRangePolicy(new RangePolicyFixedViewport(new Range(-2400, 2400)));
		}	
	 }

	 @Override
	 public final void apply(SensorRemote remote)
	 {
		 try
		 {
			 // A RemoteException is only printed; the timer is still started, even though no
			 // readings will arrive.
			 remote.addReadingListener(this);
		 }
		 catch (RemoteException e)
		 {
			 e.printStackTrace();
		 }
		 
		 timer.start();
	 }

	 @Override
	 public final void release(SensorRemote remote)
	 {
		 // Clearing zoomDisabled makes addSample ignore any readings delivered before the listener
		 // is removed.
		 zoomDisabled = false;
		 timer.stop();
		 
		 try
		 {
			 remote.removeReadingListener(this);
		 }
		 catch (RemoteException e)
		 {
			 e.printStackTrace();
		 }
		
		 // The chart's traces are removed and the chart destroyed; apply does not rebuild them, so
		 // the chart made in the constructor is not set up again.
		 chart.removeAllTraces();
		 chart.destroy();
	 }
}
