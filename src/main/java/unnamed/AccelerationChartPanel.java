/*
 * Builds a Swing view that plots sensor readings in g as one limited-size trace per enabled axis
 * on a zoomable chart, with controls for y-axis range, points per chart, freeze and zoom reset,
 * plus a table of per-axis statistics and sensor status. The constructor reads the point count and
 * range index from the device's demo properties, creates and colors the traces, lays out the
 * panels, wires the listeners and then calls configureChart to apply the range. The range index is
 * shared by rangeCombo, rangeLabels and configureChart, which turns it into a y-axis range policy.
 * apply registers the panel for readings on a remote sensor and starts the update timer. addSample
 * queues readings only while zoomDisabled is set, no clearing is under way and the device streams;
 * release clears that flag, stops the timer, unregisters and destroys the chart.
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

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * This component is responsible for showing the acceleration chart. Various listeners are attached to the
 * components and the appropriate actions are taken according to the events.
 */
public final class AccelerationChartPanel extends ChartDemo implements ChartController {

	/**
	 * The view handed out by getView; the constructor builds every sub-panel and adds the finished
	 * demo panel to it as its last step.
	 */
	private ChartPanelAccess contentPanel;

	/** Chart to draw acceleration data */
	protected ZoomableChart chart;

	/** Combobox to select chart max point count */
	protected JComboBox pointsCombo;

	/** Combobox to select range/zoom */
	protected JComboBox rangeCombo;

	/** Reset zoom button */
	private JButton resetZoomButton;

	/** Freeze (turn off updating) chart button */
	private JButton freezeButton;

	/** Numerical label to show the minimum value */
	JLabel minXLabel;

	/** Numerical label to show the average value */
	JLabel avgXLabel;

	/** Numerical label to show the maximum value */
	JLabel maxXLabel;

	/** Numerical label to show the minimum value */
	JLabel minYLabel;

	/** Numerical label to show the average value */
	JLabel avgYLabel;

	/** Numerical label to show the maximum value */
	JLabel maxYLabel;

	/** Numerical label to show the minimum value */
	JLabel minZLabel;

	/** Numerical label to show the average value */
	JLabel avgZLabel;

	/** Numerical label to show the maximum value */
	JLabel maxZLabel;

	/** Numerical label to show the average value */
	JLabel avgResultantLabel;

	/** Title label for the temperature */
	JLabel temperatureLabel;

	/** Numerical label to show the temperature value */
	JLabel temperatureValueLabel;

	/** Numerical label to show the standard deviation value */
	JLabel stdevXLabel;

	/** Numerical label to show the standard deviation value */
	JLabel stdevYLabel;

	/** Numerical label to show the standard deviation value */
	JLabel stdevZLabel;

	/** Traces for sensor data. Trace values are updated from incoming data */
	protected ITrace2D[] traces;

	/** Amount of points stored on the chart */
	private int chartPoints;

	/** Range/Zoom value strings. */
	private String[] rangeLabels;

	/** Current index for range/zoom combobox selection and chart range. */
	protected int rangeIndex;

	/** Sample rate label */
	protected JLabel samplesPerSecondLabel;

	/** Last used range/zoom index */
	protected int lastRangeIndex;

	/** Data receiving status switch */
	boolean active;

	/** Indicator looking led to show data status. */
	protected LedIndicator statusLed;

	/** Manual range index value. */
	protected int manualRangeIndex;

	/**
	 * The body uses device, bundle, COLORS, sampleIntervals and the other inherited members right
	 * after super(parent), so they must be ready by then. traceCount decides how many traces are
	 * created, panelTitle is the text shown above the chart, and demoAreaColor is applied to every
	 * sub-panel, combo and button so they share one background.
	 */
	public AccelerationChartPanel(MFIDemo parent, Color demoAreaColor, int traceCount, String panelTitle) {
		super(parent);

		this.active = true;
		this.contentPanel = new ChartPanelAccess(this, (byte) 0);
		this.contentPanel.setBackground(demoAreaColor);

		// Both settings are stored as decimal strings; Integer.valueOf throws
		// NumberFormatException if one is missing or not numeric, and that aborts construction.
		this.chartPoints = Integer.valueOf(this.device.getDemoProperty("demo.acc.chart.points"));
		this.rangeIndex = Integer.valueOf(this.device.getDemoProperty("demo.acc.chart.range"));
		// Starts equal to the configured index; configureChart overwrites it with each index it
		// actually applies.
		this.lastRangeIndex = this.rangeIndex;
		// Index 4 is the last entry of both label arrays below, and configureChart tests for it
		// before it tries to parse a label.
		this.manualRangeIndex = 4;
		String automatic = "Automatic";
		String manualUndef = "Manual";
		// Each fixed entry encodes min:max:minor tick spacing in g and is parsed by
		// configureChart; index 0 and the manual index hold plain words, not colon triples, so
		// they get their own branches there.
		this.rangeLabels = new String[] { automatic, "-2.1:2.1:0.5", "-6.1:6.1:1.0", "-12.1:12.1:2.0", manualUndef };
		// Only the combo's display name gets the bounds, e.g. min "-3" and max "3" give "Manual(-3
		// g .. 3 g)". rangeLabels keeps the plain word, because reassigning manualUndef does not
		// change the array already built.
		if (this.rangeIndex == this.manualRangeIndex) {
			String minValue = this.device.getDemoProperty("demo.acc.chart.manual.range.min");
			String maxValue = this.device.getDemoProperty("demo.acc.chart.manual.range.max");
			manualUndef = new StringBuilder().append(manualUndef).append("(").append(minValue).append(" g .. ").append(maxValue).append(" g)").toString();
		}

		// Display names in the same index order as rangeLabels, so the combo's selected index can
		// be used directly as rangeIndex.
		String[] rangeComboNames = new String[] { automatic, "-2.1 g .. 2.1 g", "-6.1 g .. 6.1 g", "-12.1 g .. 12.1 g", manualUndef };

		// Each Trace2DLtd keeps at most chartPoints points; PointsComboListener later resizes all
		// of them through setMaxSize when the user picks another count.
		this.traces = new Trace2DLtd[traceCount];
		int k = 0;
		for (int i = 0; i < this.traces.length; i++) {
			this.traces[i] = new Trace2DLtd(this.chartPoints, "");
			// with fewer than three traces use the colors of the enabled axes, otherwise fixed colors
			if (traceCount < 3) {
				// k remembers the next axis to look at, so each trace takes the color of a
				// different enabled axis in X, Y, Z order. Example with two traces and axes 0 and
				// 2 enabled: trace 0 finds axis 0, gets COLORS[0] and sets k to 1; trace 1 skips
				// disabled axis 1, gets COLORS[2] and sets k to 3. If no enabled axis remains,
				// setColor is not called for that trace.
				AbstractImuSensor sensor = (AbstractImuSensor) this.device.getSensorDevice();
				for (int j = k; j < 3; j++) {
					if (sensor.isAccAxisEnabled(j)) {
						this.traces[i].setColor(COLORS[j]);
						k = j + 1;
						break;
					}
				}
			} else {
				// Trace i takes COLORS[i], so the first three traces match the colors of the X, Y
				// and Z labels built further down, and a fourth matches the resultant label's
				// COLORS[3].
				this.traces[i].setColor(COLORS[i]);
			}
		}

		// panel to show chart and configuration options
		this.chart = new ZoomableChart();
		this.chart.setBackground(demoAreaColor);
		this.chart.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		this.chart.setGridColor(Color.LIGHT_GRAY);
		this.chart.setUseAntialiasing(antialiasing);
		this.chart.setToolTipText(bundle.getString("Chart_tool_tip_text"));
		this.chart.setMinPaintLatency(paintLatency);
		// Only the y axis is shown and gridded; x values are used just to place points along the
		// chart.
		this.chart.getAxisX().setPaintGrid(false);
		this.chart.getAxisX().setVisible(false);
		this.chart.getAxisY().getAxisTitle().setTitle("");
		this.chart.getAxisY().setPaintGrid(true);
		// Y tick labels use the inherited fractionPattern and symbols instead of the library's
		// default number format.
		this.chart.getAxisY().setFormatter(new LabelFormatterNumber(new DecimalFormat(fractionPattern, symbols)));

		int j = 0;
		for (ITrace2D trace : this.traces) {
			this.chart.addTrace(trace);
			// The enhanced loop and the index j walk the array in the same order, so each trace is
			// added to the chart and then gets its own disc highlighter.
			this.traces[j++].setPointHighlighter(new PointPainterDisc(tickCount));
		}
		// Highlighters are installed above but switched off here, and ToolTipType.NONE keeps the
		// chart from showing per-point value tooltips.
		this.chart.enablePointHighlighting(false);
		this.chart.setToolTipType(Chart2D.ToolTipType.NONE);
		this.chart.setToolTipText(bundle.getString("Chart_tool_tip_text"));

		ChartPanel chartPanel = new ChartPanel(this.chart);
		// Fixes the chart area at 900 by 350 pixels as the preferred size for the layouts that
		// follow.
		chartPanel.setPreferredSize(new Dimension(900, 350));

		// points per chart
		String string = bundle.getString("Amount_of_points_per_chart_text");
		JLabel pointsLabel = new JLabel(string);
		pointsLabel.setToolTipText(bundle.getString("Amount_of_points_per_chart_tooltip_text"));
		this.pointsCombo = new JComboBox<String>();
		// Editable so the user can type a count that is not one of the presets;
		// PointsComboListener parses the text and rejects values outside sampleIntervals[0] to its
		// last element.
		this.pointsCombo.setEditable(true);
		for (int element : sampleIntervals) {
			this.pointsCombo.addItem(String.valueOf(element));
		}
		// Selects the preset equal to the configured count; if none matches, the selection is
		// cleared and the number is written into the editable field, e.g. a stored 750 with no 750
		// preset still shows "750".
		boolean pointsComboValueFound = false;
		for (int i = 0; i < sampleIntervals.length; i++) {
			if (sampleIntervals[i] == this.chartPoints) {
				pointsComboValueFound = true;
				this.pointsCombo.setSelectedIndex(i);
			}
		}
		if (!pointsComboValueFound) {
			this.pointsCombo.setSelectedIndex(-1);
			this.pointsCombo.setSelectedItem(String.valueOf(this.chartPoints));
		}
		this.pointsCombo.setToolTipText(bundle.getString("Amount_of_points_per_chart_tooltip_text"));
		// Added only after the initial selection, so building the panel neither triggers
		// validation dialogs nor writes the points property back.
		this.pointsCombo.addActionListener(new PointsComboListener(this));

		// range
		JLabel rangeLabel = new JLabel(bundle.getString("Chart_range_text"));
		this.rangeCombo = new JComboBox<String>(rangeComboNames);
		this.rangeCombo.setToolTipText(bundle.getString("Acc_chart_range_tooltip_text"));
		this.rangeCombo.setBackground(demoAreaColor);
		// Done before AccRangeComboListener is attached further down, so the initial selection
		// fires no range change. JComboBox throws IllegalArgumentException here for a stored index
		// below -1 or above 4; -1 clears the selection and configureChart then treats it as
		// automatic.
		this.rangeCombo.setSelectedIndex(this.rangeIndex);

		// reset zoom
		this.resetZoomButton = new JButton(bundle.getString("Reset_zoom_button_text"));
		this.resetZoomButton.setToolTipText(bundle.getString("Reset_zoom_button_tooltip_text"));
		this.resetZoomButton.setBackground(demoAreaColor);

		// freeze
		this.freezeButton = new JButton(bundle.getString("Freeze_chart_button_text"));
		this.freezeButton.setToolTipText(bundle.getString("Freeze_chart_button_tooltip_text"));
		this.freezeButton.setBackground(demoAreaColor);

		// Two rows: range label, range combo and freeze button on top, points label, points combo
		// and reset button below, aligned in three columns.
		JPanel controlPanel = new JPanel();
		controlPanel.setBackground(demoAreaColor);
		GroupLayout controlPanelLayout = new GroupLayout(controlPanel);
		controlPanel.setLayout(controlPanelLayout);
		controlPanelLayout.setAutoCreateGaps(false);
		controlPanelLayout.setAutoCreateContainerGaps(true);
		controlPanelLayout.setHorizontalGroup(controlPanelLayout.createSequentialGroup()
				.addGroup(controlPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(rangeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(pointsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addGap(10)
				.addGroup(controlPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.rangeCombo, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
						.addComponent(this.pointsCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addGap(20)
				.addGroup(controlPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.freezeButton, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
						.addComponent(this.resetZoomButton, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)));
		controlPanelLayout.setVerticalGroup(controlPanelLayout.createSequentialGroup()
				.addGroup(controlPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(rangeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(this.rangeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(this.freezeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addGap(5)
				.addGroup(controlPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(pointsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(this.pointsCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(this.resetZoomButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
		// Links the two combos to one width and the two buttons to another, so each column lines
		// up whichever label text is longer.
		controlPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { this.rangeCombo, this.pointsCombo });
		controlPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { this.freezeButton, this.resetZoomButton });

		// whole chartPanel
		JPanel panel1 = new JPanel();
		panel1.setBackground(demoAreaColor);
		panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));
		JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		titlePanel.setBackground(demoAreaColor);
		titlePanel.add(new JLabel(panelTitle));
		panel1.add(titlePanel);
		panel1.add(chartPanel);
		panel1.add(controlPanel);

		// actions add listeners
		super.addChartListeners(this.chart);
		// Reset zoom button
		this.resetZoomButton.addActionListener(new ZoomResetListener(this));
		// Freeze button
		this.freezeButton.addActionListener(new AccelerationChartFreezeListener(this));
		// Range combo
		this.rangeCombo.addActionListener(new AccRangeComboListener(this));

		// Update chart axis scales
		configureChart(this.chart);

		// update timer to this listener
		this.timer = new Timer(updateLatency, new SensorDataUpdateListener(this));

		// bottom area panels
		JPanel axisPanel = new JPanel();
		axisPanel.setBackground(demoAreaColor);
		JPanel statsPanel = new JPanel();
		statsPanel.setBackground(demoAreaColor);

		// axis titles
		JLabel xLabel = new JLabel("X-axis [g]");
		// Label colors use the same COLORS entries as the traces, so each statistics row matches
		// its curve.
		xLabel.setForeground(COLORS[0]);
		JLabel yLabel = new JLabel("Y-axis [g]");
		yLabel.setForeground(COLORS[1]);
		JLabel zLabel = new JLabel("Z-axis [g]");
		zLabel.setForeground(COLORS[2]);
		JLabel resultantLabelTitle = new JLabel("Resultant");
		resultantLabelTitle.setForeground(COLORS[3]);

		// stats labels
		// titles
		JLabel minTitle = new JLabel(bundle.getString("Minimum_data_text"));
		JLabel avgTitle = new JLabel(bundle.getString("Average_data_text"));
		JLabel maxTitle = new JLabel(bundle.getString("Maximum_data_text"));
		JLabel stdevTitle = new JLabel(bundle.getString("Stdev_data_text") + " (\u03c3)");
		JLabel samplesPerSecondTitle = new JLabel(bundle.getString("Samples_per_second_text"));
		this.samplesPerSecondLabel = new JLabel("-");
		JLabel sensorStatusTitle = new JLabel(bundle.getString("Sensor_status_led_title_text"));
		this.statusLed = new LedIndicator(0, 0, 15, 15, true, null, 0, 0);
		// The LED shows red when it is off.
		this.statusLed.offColor = Color.RED;
		this.statusLed.fontSize = 9;
		this.statusLed.setToolTipText(bundle.getString("Sensor_status_led_ok_tooltip_text"));

		// data labels
		this.minXLabel = new JLabel("-");
		this.avgXLabel = new JLabel("-");
		this.maxXLabel = new JLabel("-");
		this.minYLabel = new JLabel("-");
		this.avgYLabel = new JLabel("-");
		this.maxYLabel = new JLabel("-");
		this.minZLabel = new JLabel("-");
		this.avgZLabel = new JLabel("-");
		this.maxZLabel = new JLabel("-");
		this.stdevYLabel = new JLabel("-");
		this.stdevZLabel = new JLabel("-");
		this.stdevXLabel = new JLabel("-");
		this.avgResultantLabel = new JLabel("-");
		this.temperatureLabel = new JLabel(bundle.getString("ASIC_temperature_text") + " [" + "\u00b0" + "C]");
		this.temperatureValueLabel = new JLabel("-");

		// Cast throws ClassCastException if the device's sensor is not an AbstractImuSensor; the
		// same object was already needed for trace colors above.
		AbstractImuSensor sensor = (AbstractImuSensor) this.device.getSensorDevice();
		// axis panel
		GroupLayout axisPanelLayout = new GroupLayout(axisPanel);
		axisPanel.setLayout(axisPanelLayout);
		axisPanelLayout.setAutoCreateGaps(false);
		axisPanelLayout.setAutoCreateContainerGaps(true);
		// Columns left to right: axis names, minimum, average, maximum and standard deviation,
		// separated by 20-pixel gaps. A value label joins a column only if its axis is enabled,
		// and the resultant appears only in the name and average columns.
		GroupLayout.SequentialGroup hgroup = axisPanelLayout.createSequentialGroup();
		GroupLayout.ParallelGroup pgroup = axisPanelLayout.createParallelGroup();
		// GroupLayout needs each component in both the horizontal and the vertical group, so these
		// conditions must stay identical to the ones in the vertical rows below; a label placed in
		// only one group makes the layout fail when the panel is laid out.
		if (sensor.isAccAxisEnabled(0)) {
			pgroup.addComponent(xLabel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		if (sensor.isAccAxisEnabled(1)) {
			pgroup.addComponent(yLabel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);

		}
		if (sensor.isAccAxisEnabled(2)) {
			pgroup.addComponent(zLabel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);

		}
		// The resultant row needs all three axes, so it is shown only when the sensor reports
		// exactly three.
		if (sensor.getAxisCount() == 3) {
			pgroup.addComponent(resultantLabelTitle, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);

		}
		hgroup.addGroup(pgroup);
		hgroup.addGap(20);
		pgroup = axisPanelLayout.createParallelGroup();
		pgroup.addComponent(minTitle, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		if (sensor.isAccAxisEnabled(0)) {
			pgroup.addComponent(this.minXLabel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		if (sensor.isAccAxisEnabled(1)) {
			pgroup.addComponent(this.minYLabel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		if (sensor.isAccAxisEnabled(2)) {
			pgroup.addComponent(this.minZLabel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		hgroup.addGroup(pgroup);
		hgroup.addGap(20);
		pgroup = axisPanelLayout.createParallelGroup();
		pgroup.addComponent(avgTitle, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		if (sensor.isAccAxisEnabled(0)) {
			pgroup.addComponent(this.avgXLabel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		if (sensor.isAccAxisEnabled(1)) {
			pgroup.addComponent(this.avgYLabel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		if (sensor.isAccAxisEnabled(2)) {
			pgroup.addComponent(this.avgZLabel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		if (sensor.getAxisCount() == 3) {
			pgroup.addComponent(this.avgResultantLabel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		hgroup.addGroup(pgroup);
		hgroup.addGap(20);
		pgroup = axisPanelLayout.createParallelGroup();
		pgroup.addComponent(maxTitle, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		if (sensor.isAccAxisEnabled(0)) {
			pgroup.addComponent(this.maxXLabel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		if (sensor.isAccAxisEnabled(1)) {
			pgroup.addComponent(this.maxYLabel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		if (sensor.isAccAxisEnabled(2)) {
			pgroup.addComponent(this.maxZLabel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		hgroup.addGroup(pgroup);
		hgroup.addGap(20);
		pgroup = axisPanelLayout.createParallelGroup();
		pgroup.addComponent(stdevTitle, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		if (sensor.isAccAxisEnabled(0)) {
			pgroup.addComponent(this.stdevXLabel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		if (sensor.isAccAxisEnabled(1)) {
			pgroup.addComponent(this.stdevYLabel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		if (sensor.isAccAxisEnabled(2)) {
			pgroup.addComponent(this.stdevZLabel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		hgroup.addGroup(pgroup);
		axisPanelLayout.setHorizontalGroup(hgroup);

		// Rows top to bottom: the column titles, then one row per enabled axis and finally the
		// resultant row, each preceded by a 5-pixel gap; the title row has no entry for the
		// axis-name column.
		GroupLayout.SequentialGroup vgroup = axisPanelLayout.createSequentialGroup();
		GroupLayout.ParallelGroup pgroup1 = axisPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		pgroup1.addComponent(minTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		pgroup1.addComponent(avgTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		pgroup1.addComponent(maxTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		pgroup1.addComponent(stdevTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		vgroup.addGroup(pgroup1);
		if (sensor.isAccAxisEnabled(0)) {
			vgroup.addGap(5);
			pgroup1 = axisPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
			pgroup1.addComponent(xLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
			pgroup1.addComponent(this.minXLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
			pgroup1.addComponent(this.avgXLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
			pgroup1.addComponent(this.maxXLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
			pgroup1.addComponent(this.stdevXLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
			vgroup.addGroup(pgroup1);
		}

		if (sensor.isAccAxisEnabled(1)) {
			vgroup.addGap(5);
			pgroup1 = axisPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
			pgroup1.addComponent(yLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
			pgroup1.addComponent(this.minYLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
			pgroup1.addComponent(this.avgYLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
			pgroup1.addComponent(this.maxYLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
			pgroup1.addComponent(this.stdevYLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
			vgroup.addGroup(pgroup1);
		}

		if (sensor.isAccAxisEnabled(2)) {
			vgroup.addGap(5);
			pgroup1 = axisPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
			pgroup1.addComponent(zLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
			pgroup1.addComponent(this.minZLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
			pgroup1.addComponent(this.avgZLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
			pgroup1.addComponent(this.maxZLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
			pgroup1.addComponent(this.stdevZLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
			vgroup.addGroup(pgroup1);
		}
		// The resultant row holds only its name and average label, matching the two columns it
		// joined horizontally.
		if (sensor.getAxisCount() == 3) {
			vgroup.addGap(5);
			pgroup1 = axisPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
			pgroup1.addComponent(resultantLabelTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
			pgroup1.addComponent(this.avgResultantLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
			vgroup.addGroup(pgroup1);
		}
		axisPanelLayout.setVerticalGroup(vgroup);

		// stats panel
		GroupLayout statsPanelLayout = new GroupLayout(statsPanel);
		statsPanel.setLayout(statsPanelLayout);
		statsPanelLayout.setAutoCreateGaps(false);
		statsPanelLayout.setAutoCreateContainerGaps(true);
		hgroup = statsPanelLayout.createSequentialGroup();
		pgroup = statsPanelLayout.createParallelGroup();
		pgroup.addComponent(samplesPerSecondTitle, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE);
		pgroup.addComponent(this.temperatureLabel, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE);
		pgroup.addComponent(sensorStatusTitle, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE);
		hgroup.addGroup(pgroup);
		hgroup.addGap(20);
		pgroup = statsPanelLayout.createParallelGroup();
		pgroup.addComponent(this.samplesPerSecondLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		pgroup.addComponent(this.temperatureValueLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		pgroup.addComponent(this.statusLed, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		hgroup.addGroup(pgroup);
		hgroup.addGap(10);
		statsPanelLayout.setHorizontalGroup(hgroup);

		vgroup = statsPanelLayout.createSequentialGroup();
		pgroup1 = statsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		pgroup1.addComponent(samplesPerSecondTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		pgroup1.addComponent(this.samplesPerSecondLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		vgroup.addGroup(pgroup1);
		vgroup.addGap(5);
		pgroup1 = statsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		pgroup1.addComponent(this.temperatureLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		pgroup1.addComponent(this.temperatureValueLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		vgroup.addGroup(pgroup1);
		vgroup.addGap(5);
		pgroup1 = statsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		pgroup1.addComponent(sensorStatusTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		pgroup1.addComponent(this.statusLed, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		vgroup.addGroup(pgroup1);
		statsPanelLayout.setVerticalGroup(vgroup);

		// main bottom area panel
		JPanel bottomPanel = new JPanel();
		bottomPanel.setBackground(demoAreaColor);
		bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
		bottomPanel.add(axisPanel);
		bottomPanel.add(statsPanel);

		// add to center demo panel
		JPanel demoPanel = new JPanel();
		demoPanel.setBackground(demoAreaColor);
		GroupLayout demoPanelLayout = new GroupLayout(demoPanel);
		demoPanel.setLayout(demoPanelLayout);
		demoPanelLayout.setAutoCreateGaps(false);
		demoPanelLayout.setAutoCreateContainerGaps(true);
		demoPanelLayout.setHorizontalGroup(demoPanelLayout.createSequentialGroup().addGroup(demoPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(panel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
		demoPanelLayout.setVerticalGroup(demoPanelLayout.createSequentialGroup().addGroup(demoPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(panel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGroup(demoPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

		this.contentPanel.add(demoPanel);
	}

	@Override
	public final BaseView getView() {
		// Returns the same content panel on every call; no view is rebuilt here.
		return this.contentPanel;
	}

	@Override
	public final void addSample(SensorReading reading) {
		// Readings are dropped, not buffered, while any condition fails, so nothing is queued
		// during clearing, after release has cleared zoomDisabled, or when the device is not
		// streaming.
		if (this.zoomDisabled && !this.clearing && this.device.isStreaming()) {
			this.items.add(reading);
		}
	}

	/**
	 * Defines the range policy for the y-axis. Either the manual range from the settings, automatic if index
	 * equals 0, or fixed by index of {@link #rangeLabels}.
	 * 
	 * @param chart
	 *            to configure.
	 */
	@Override
	protected final void configureChart(ZoomableChart chart) {
		// JComboBox reports -1 when nothing is selected; that case is mapped to automatic before
		// lastRangeIndex is saved, so lastRangeIndex is never -1 after this call.
		if (this.rangeIndex == -1) {
			this.rangeIndex = 0;
		}

		this.lastRangeIndex = this.rangeIndex;
		IAxis yAxis = chart.getAxisY();
		// The manual test comes first because rangeLabels[4] is the plain word "Manual": splitting
		// it on ':' gives one element, and the fixed branch would then fail on params[1].
		if (this.rangeIndex == this.manualRangeIndex) {
			String startValueString = this.device.getDemoProperty("demo.acc.chart.manual.range.min");
			String endValueString = this.device.getDemoProperty("demo.acc.chart.manual.range.max");
			// Double.parseDouble throws NullPointerException when a bound is missing and
			// NumberFormatException when it is not numeric, e.g. "abc".
			double min = Double.parseDouble(startValueString);
			double max = Double.parseDouble(endValueString);
			yAxis.setRangePolicy(new RangePolicyFixedViewport(new Range(min, max)));
			yAxis.setAxisScalePolicy(new AxisScalePolicyManualTicks());
			// Minor tick spacing comes from niceTickSpacing of the span with 10 as second
			// argument, e.g. bounds -3 and 3 pass a span of 6.
			yAxis.setMinorTickSpacing(niceTickSpacing((float) (max - min), 10.0F));
		} else if (this.rangeIndex == 0) {
			// Automatic: an unbounded range policy with best-fit scaling lets the axis follow the
			// data, and the minor tick spacing is reset to 1.
			yAxis.setRangePolicy(new RangePolicyUnbounded());
			yAxis.setAxisScalePolicy(new AxisScalePolicyAutomaticBestFit());
			yAxis.setMinorTickSpacing(1);
		} else {
			// Example for index 2: "-6.1:6.1:1.0" splits into -6.1 and 6.1 for a fixed viewport,
			// with 1.0 as the minor tick spacing.
			String[] params = this.rangeLabels[this.rangeIndex].split(":");
			double min = Double.parseDouble(params[0]);
			double max = Double.parseDouble(params[1]);
			yAxis.setRangePolicy(new RangePolicyFixedViewport(new Range(min, max)));
			yAxis.setAxisScalePolicy(new AxisScalePolicyManualTicks());
			yAxis.setMinorTickSpacing(Double.parseDouble(params[2]));
		}
	}

	@Override
	public final void apply(SensorRemote remote) {
		try {
			// A RemoteException is only printed, and the timer below is started anyway, so the
			// chart then runs with no incoming readings.
			remote.addReadingListener(this);
		} catch (RemoteException re) {
			re.printStackTrace();
		}

		// start the update timer
		this.timer.start();
	}

	@Override
	public final void release(SensorRemote remote) {
		// Cleared first, so addSample stops queuing readings before teardown.
		this.zoomDisabled = false;
		// Stopping the timer before the chart is destroyed keeps periodic updates from running
		// against a chart that is being torn down.
		this.timer.stop();

		try {
			remote.removeReadingListener(this);
		} catch (RemoteException re) {

			re.printStackTrace();
		}
		// clean/destroy chart
		this.chart.removeAllTraces();
		this.chart.destroy();
	}
}
