/*
 * Builds a two-column sensor dashboard. The left column charts three acceleration axes plus a
 * self-test output trace, and the right column charts three angle traces. Under each chart sit
 * controls for range and point count, and labels for minimum, average, maximum and standard
 * deviation. The constructor reads its starting settings from device demo properties, creates the
 * traces and charts, wires listener objects that are handed this instance, and lays everything out
 * with GroupLayout, showing only the axis rows the sensor reports as enabled. configureChart turns
 * a chart's stored range index into axis range and tick policies; apply registers for readings and
 * starts the timer, and release stops it, unregisters and destroys both charts.
 */
package unnamed;

import fi.murata.ds.demos.MFIDemo;

import info.monitorenter.gui.chart.IAxis;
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
 * Names such as device, bundle, timer, items, zoomDisabled, clearing, symbols and valuePattern are
 * used here without being declared, so they come from the ChartDemo base class and are shared with
 * its code.
 */
public final class AccelerometerChartPanel extends ChartDemo implements ChartController {
	/**
	 * The one component getView hands out. The full layout built in the constructor is added to it
	 * as a single child panel.
	 */
	private PlaceholderPanel contentPanel = new PlaceholderPanel(this, (byte) 0);

	/**
	 * Acceleration chart. The X, Y and Z traces use the default left Y axis, and the self-test
	 * trace uses a separate right Y axis with a fixed range.
	 */
	protected ZoomableChart accChart;
	/**
	 * Angle chart with three traces on its default axes and no secondary axis.
	 */
	protected ZoomableChart angleChart;

	/**
	 * Editable combos, so a point count not in sampleIntervals can be typed in. The acceleration
	 * and angle charts each have their own combo.
	 */
	protected JComboBox accPointsCombo;
	protected JComboBox anglePointsCombo;
	/**
	 * These combos hold display strings. Their selected index addresses accRangeOptions and
	 * angleRangeOptions, which keep the parsable forms at the same positions.
	 */
	protected JComboBox accRangeCombo;
	protected JComboBox angleRangeCombo;

	private JButton accResetButton;
	private JButton angleResetButton;

	/**
	 * Freeze buttons, one per chart, each wired to its own listener class in the constructor.
	 */
	protected JButton accFreezeButton;
	protected JButton angleFreezeButton;

	/**
	 * Acceleration statistic labels. Each starts as "-" and is placed in the layout only when its
	 * axis is enabled. They are package-private, so other classes in this package can write values
	 * into them.
	 */
	JLabel accMinX;
	JLabel accAvgX;
	JLabel accMaxX;
	JLabel accStdevX;
	JLabel accMinY;
	JLabel accAvgY;
	JLabel accMaxY;
	JLabel accStdevY;
	JLabel accMinZ;
	JLabel accAvgZ;
	JLabel accMaxZ;
	JLabel accStdevZ;
	/**
	 * Statistic labels for the self-test output row. This row is always laid out, whatever axes
	 * are enabled.
	 */
	JLabel minSto;
	JLabel avgSto;
	JLabel maxSto;
	JLabel stdevSto;
	/**
	 * Added to the layout only when the sensor reports exactly three acceleration axes.
	 */
	JLabel avgResultant;

	JLabel asicTempTitle;
	JLabel asicTempValue;

	/**
	 * Angle statistic labels. Each row is laid out under the same isAccAxisEnabled check as the
	 * matching acceleration row.
	 */
	JLabel angleXMin;
	JLabel angleXAvg;
	JLabel angleXMax;
	JLabel angleXStdev;
	JLabel angleYMin;
	JLabel angleYAvg;
	JLabel angleYMax;
	JLabel angleYStdev;
	JLabel angleZMin;
	JLabel angleZAvg;
	JLabel angleZMax;
	JLabel angleZStdev;

	/**
	 * Four traces. Indexes 0 to 2 are colored like the X, Y and Z axis titles, and index 3 like
	 * the self-test title. Each Trace2DLtd keeps at most its configured number of points.
	 */
	protected ITrace2D[] accTraces;
	/**
	 * Three angle traces, colored with COLORS[0..2] to match the Angle X, Y and Z titles.
	 */
	protected ITrace2D[] angleTraces;

	/**
	 * Point capacity of each acceleration trace, read from demo.acc.chart.points. The angle traces
	 * use a separate local count.
	 */
	private int pointsPerChart;

	/**
	 * Parsable range options. Entries 1 and 2 are "min:max:tickSpacing". Entry 0 ("Automatic") and
	 * entry 3 ("Manual") are handled by their own branches in configureChart and are never split.
	 */
	private String[] accRangeOptions;
	private String[] angleRangeOptions;

	/**
	 * Currently chosen range option for each chart. The value -1 is accepted and turned into 0
	 * (Automatic) by configureChart.
	 */
	protected int accRangeIndex;
	protected int angleRangeIndex;
	/**
	 * Position of "Manual" in the option arrays. When the range index equals this value,
	 * configureChart reads the manual.range properties instead of parsing an option string.
	 */
	protected int accManualIndex;
	protected int angleManualIndex;

	protected JLabel samplesPerSecondValue;

	/**
	 * Copy of the range index last pushed to the axes. It is set here in the constructor and again
	 * every time configureChart runs.
	 */
	protected int accRangeApplied;
	protected int angleRangeApplied;

	/**
	 * Number format built from the demo.angle.decimal.count property, with that many fraction
	 * digits.
	 */
	protected DecimalFormat valueFormat2;

	boolean paused2;

	/**
	 * Status LED. Its off color and font size are set directly as fields after construction.
	 */
	protected LedIndicator statusLed;

	/**
	 * The color argument becomes the background of the content panel, the charts, every sub-panel
	 * and the range combos and buttons. The two title strings head the left and right columns.
	 * Properties are parsed with Integer.valueOf, so a missing or non-numeric setting makes
	 * construction throw NumberFormatException.
	 */
	public AccelerometerChartPanel(MFIDemo demoCanvas, Color color, String accelerometerTitle, String accelerometerSubtitle) {
		super(demoCanvas);

		this.contentPanel.setBackground(color);
		this.pointsPerChart = Integer.valueOf(device.getDemoProperty("demo.acc.chart.points")).intValue();
		int anglePointsPerChart = Integer.valueOf(device.getDemoProperty("demo.angle.chart.points")).intValue();

		// Worked example: with demo.angle.decimal.count set to 2, the loop appends two zeros and
		// gives "#0.00", so 3.14159 formats as 3.14. A count of 0 leaves "#0." with no fraction
		// digits. The property is parsed again on each loop check.
		valuePattern = "#0.";
		for (int i = 0; i < Integer.valueOf(device.getDemoProperty("demo.angle.decimal.count")).intValue(); i++){
			valuePattern = valuePattern + "0";
		}
		// Uses the inherited decimal format symbols, so the decimal separator matches the other
		// formats built from symbols.
		this.valueFormat2 = new DecimalFormat(valuePattern, symbols);

		this.accRangeIndex = Integer.valueOf(device.getDemoProperty("demo.acc.chart.range")).intValue();
		// Applied indexes start equal to the stored ones. configureChart, called later in this
		// constructor, sets them again.
		this.accRangeApplied = this.accRangeIndex;
		this.angleRangeIndex = Integer.valueOf(device.getDemoProperty("demo.angle.chart.range")).intValue();
		this.angleRangeApplied = this.angleRangeIndex;

		// Modify below index when modify options.
		this.accManualIndex = 3;
		// The value 3 matches where "Manual" sits in both the parsable arrays and the display
		// arrays built below. The index is reused for both the acceleration and the angle chart.
		this.angleManualIndex = 3;

		// option0 is shared: it sits at index 0 of both parsable arrays and both display arrays.
		String option0 = "Automatic";
		String option1 = "-0.6:0.6:0.2";
		String option2 = "-1.1:1.1:0.275";
		String option3 = "Manual";
		// Parsable acceleration options. For example, "-1.1:1.1:0.275" splits into a minimum of
		// -1.1, a maximum of 1.1 and a tick every 0.275, which gives 2.2 / 0.275 = 8 intervals.
		this.accRangeOptions = new String[]{ option0, option1, option2, option3 };

		// Display text for option1 and option2. They are kept in the same order, so one combo
		// index addresses both the display array and the parsable array.
		String option4 = "-0.6 g .. 0.6 g";
		String option5 = "-1.1 g .. 1.1 g";

		String option6 = "-30.0:30.0:10";
		String option7 = "-90.0:90.0:15";
		String option8 = "Manual";
		// Parsable angle options. For example, "-90.0:90.0:15" gives a range of 180 degrees with a
		// tick every 15, which is 12 intervals.
		this.angleRangeOptions = new String[]{ option0, option6, option7, option8 };

		String option9 = "-30 ° .. 30 °";
		String option10 = "-90 ° .. 90 °";

		// Build the option -string from manual option
		if (this.accRangeIndex == this.accManualIndex) {
			// The manual label is extended with the stored bounds only when Manual is already the
			// stored selection. For example, bounds -2 and 2 give "Manual(-2 g .. 2 g)"; otherwise
			// it reads just "Manual". The bounds are shown as raw property strings and are not
			// parsed here.
			String accRangeMin = device.getDemoProperty("demo.acc.chart.manual.range.min");
			String accRangeMax = device.getDemoProperty("demo.acc.chart.manual.range.max");
			option3 = option3 + "(" + accRangeMin + " g" + " .. " + accRangeMax + " g" + ")";
		}
		// Display array for accRangeCombo. Index 3 is the manual label, which may have been
		// extended above.
		String[] accRangeOptionsString = new String[]{ option0, option4, option5, option3 };

		//Build the option -string from manual option
		if (this.angleRangeIndex == this.angleManualIndex) {
			// Same treatment for the angle label. For example, bounds -45 and 45 give "Manual(-45
			// ° .. 45 °)".
			String angleRangeMin = device.getDemoProperty("demo.angle.chart.manual.range.min");
			String angleRangeMax = device.getDemoProperty("demo.angle.chart.manual.range.max");
			option8 = option8 + "(" + angleRangeMin + " °" + " .. " + angleRangeMax + " °" + ")";
		}
		String[] angleRangeOptionsString = new String[]{ option0, option9, option10, option8 };

		// Creates four capped traces. The fourth carries the self-test output and is bound to the
		// right axis further down.
		this.accTraces = new Trace2DLtd[4];
		for (int i = 0; i < 4; i++) {
			this.accTraces[i] = new Trace2DLtd(pointsPerChart, "");
			this.accTraces[i].setColor(ChartDemo.COLORS[i]);
		}
		// Angle traces are capped by demo.angle.chart.points, not by pointsPerChart, so the two
		// charts can hold different history lengths.
		this.angleTraces = new Trace2DLtd[3];
		for (int i = 0; i < 3; i++) {
			this.angleTraces[i] = new Trace2DLtd(anglePointsPerChart, "");
			this.angleTraces[i].setColor(ChartDemo.COLORS[i]);
		}

		// The X axis is hidden and has no grid. The Y axis is gridded and labelled with
		// fractionPattern. Antialiasing, paint latency and tooltip text come from base-class
		// settings.
		this.accChart = new ZoomableChart();
		this.accChart.setBackground(color);
		this.accChart.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		this.accChart.setGridColor(Color.LIGHT_GRAY);
		(this.accChart).setUseAntialiasing(antialiasing);
		(this.accChart).setToolTipText(bundle.getString("Chart_tool_tip_text"));
		(this.accChart).setMinPaintLatency(paintLatency);

		(this.accChart).getAxisX().setPaintGrid(false);
		(this.accChart).getAxisX().setVisible(false);
		(this.accChart).getAxisY().getAxisTitle().setTitle("");

		(this.accChart).getAxisY().setPaintGrid(true);
		(this.accChart).getAxisY().setFormatter(new LabelFormatterNumber(new DecimalFormat(fractionPattern, symbols)));

		// Secondary Y axis for the self-test trace. It is fixed at -2400..2400 with a minor tick
		// every 400, which gives 12 intervals. configureChart writes the same values again
		// whenever the range is reapplied.
		AxisLinear axisRight = new AxisLinear();
		axisRight.setAxisScalePolicy(new AxisScalePolicyManualTicks());
		axisRight.setMinorTickSpacing(400);
		axisRight.setStartMajorTick(true);
		axisRight.setPaintGrid(false);
		axisRight.setAxisTitle(new IAxis.AxisTitle(""));
		// The axis is attached to the chart before the loop below adds the last trace against it.
		this.accChart.setAxisYRight(axisRight, 0);
		axisRight.setRangePolicy(new RangePolicyFixedViewport(new Range(-2400, 2400)));

		// Only the last trace (index 3) is bound to axisRight. The others use the chart's default
		// axes and get a disc highlighter of diameter tickCount; the self-test trace gets none.
		for (int i = 0; i < this.accTraces.length; i++) {
			if (i == this.accTraces.length - 1) {
				this.accChart.addTrace(accTraces[i], (this.accChart).getAxisX(), axisRight);
			}
			else {
				this.accChart.addTrace(accTraces[i]);
				this.accTraces[i].setPointHighlighter(new PointPainterDisc(tickCount));
			}
		}
		(this.accChart).enablePointHighlighting(false);
		(this.accChart).setToolTipType(ZoomableChart.ToolTipType.NONE);
		(this.accChart).setToolTipText(bundle.getString("Chart_tool_tip_text"));

		// The chart is wrapped in a ChartPanel, and that panel is what goes into the layout, with
		// a preferred size of 480 by 350.
		ChartPanel accChartPanel = new ChartPanel(this.accChart);
		accChartPanel.setPreferredSize(new Dimension(480, 350));

		// Same setup as the acceleration chart, but with no secondary axis.
		this.angleChart = new ZoomableChart();
		this.angleChart.setBackground(color);
		this.angleChart.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		this.angleChart.setGridColor(Color.LIGHT_GRAY);
		(this.angleChart).setUseAntialiasing(antialiasing);
		(this.angleChart).setToolTipText(bundle.getString("Chart_tool_tip_text"));
		(this.angleChart).setMinPaintLatency(paintLatency);

		(this.angleChart).getAxisX().setPaintGrid(false);
		(this.angleChart).getAxisX().setVisible(false);
		(this.angleChart).getAxisY().getAxisTitle().setTitle("");

		(this.angleChart).getAxisY().setPaintGrid(true);
		(this.angleChart).getAxisY().setFormatter(new LabelFormatterNumber(new DecimalFormat(fractionPattern, symbols)));

		// index advances alongside the enhanced for loop, so every added angle trace also receives
		// its disc highlighter.
		int index = 0;
		for (ITrace2D trace : this.angleTraces) {
			this.angleChart.addTrace(trace);
			this.angleTraces[index++].setPointHighlighter(new PointPainterDisc(tickCount));
		}

		(this.angleChart).enablePointHighlighting(false);
		(this.angleChart).setToolTipType(ZoomableChart.ToolTipType.NONE);
		(this.angleChart).setToolTipText(bundle.getString("Chart_tool_tip_text"));

		// Same 480 by 350 size as the acceleration chart panel, so the two columns line up.
		ChartPanel angleChartPanel = new ChartPanel(this.angleChart);
		angleChartPanel.setPreferredSize(new Dimension(480, 350));

		JLabel pointsLabel = new JLabel(bundle.getString("Amount_of_points_per_chart_text"));
		pointsLabel.setToolTipText(bundle.getString("Amount_of_points_per_chart_tooltip_text"));
		// Items are the string form of each sampleIntervals value, so the selected item is a
		// String.
		this.accPointsCombo = new JComboBox();
		this.accPointsCombo.setEditable(true);
		for (int samples : sampleIntervals) {
			this.accPointsCombo.addItem(String.valueOf(samples));
		}

		// Selects the entry equal to the stored count. If none matches, the selection is cleared
		// and the count is set as the item, which an editable combo shows as typed text. For
		// example, a stored 750 with no 750 entry shows "750" with no list item selected.
		boolean savedItemFound = false;
		for (int i = 0; i < sampleIntervals.length; i++) {
			if (sampleIntervals[i] == pointsPerChart) {
				savedItemFound = true;
				this.accPointsCombo.setSelectedIndex(i);
			}
		}
		if (!savedItemFound) {
			this.accPointsCombo.setSelectedIndex(-1);
			this.accPointsCombo.setSelectedItem(String.valueOf(pointsPerChart));
		}
		this.accPointsCombo.setToolTipText(bundle.getString("Amount_of_points_per_chart_tooltip_text"));
		// The listener is attached only after the initial selection, so these programmatic
		// selections do not fire it during construction.
		this.accPointsCombo.addActionListener(new AccPointsListener(this));

		JLabel pointsLabel2 = new JLabel(bundle.getString("Amount_of_points_per_chart_text"));
		pointsLabel2.setToolTipText(bundle.getString("Amount_of_points_per_chart_tooltip_text"));
		this.anglePointsCombo = new JComboBox();
		this.anglePointsCombo.setEditable(true);
		for (int samples : sampleIntervals) {
			this.anglePointsCombo.addItem(String.valueOf(samples));
		}

		// The flag is reset and the same matching is repeated against the angle point count.
		savedItemFound = false;
		for (int i = 0; i < sampleIntervals.length; i++) {
			if (sampleIntervals[i] == anglePointsPerChart) {
				savedItemFound = true;
				this.anglePointsCombo.setSelectedIndex(i);
			}
		}
		if (!savedItemFound) {
			this.anglePointsCombo.setSelectedIndex(-1);
			this.anglePointsCombo.setSelectedItem(String.valueOf(anglePointsPerChart));
		}
		this.anglePointsCombo.setToolTipText(bundle.getString("Amount_of_points_per_chart_tooltip_text"));
		// Attached after the initial selection for the same reason as the acceleration combo's
		// listener.
		this.anglePointsCombo.addActionListener(new AnglePointsListener(this));

		JLabel rangeLabel = new JLabel(bundle.getString("Inc_chart_range_text"));
		rangeLabel.setToolTipText(bundle.getString("Inc_chart_range_tooltip_text"));
		this.accRangeCombo = new JComboBox(accRangeOptionsString);
		this.accRangeCombo.setToolTipText(bundle.getString("Inc_chart_range_tooltip_text"));
		this.accRangeCombo.setBackground(color);
		// The stored index must be -1 or in 0..3. JComboBox.setSelectedIndex rejects other values
		// with IllegalArgumentException. The range listener is added further down, so this call
		// does not trigger it.
		this.accRangeCombo.setSelectedIndex(this.accRangeIndex);
		this.accResetButton = new JButton(bundle.getString("Reset_zoom_button_text"));
		this.accResetButton.setToolTipText(bundle.getString("Reset_zoom_button_tooltip_text"));
		this.accResetButton.setBackground(color);
		this.accFreezeButton = new JButton(bundle.getString("Freeze_chart_button_text"));
		this.accFreezeButton.setToolTipText(bundle.getString("Freeze_chart_button_tooltip_text"));
		this.accFreezeButton.setBackground(color);

		// Two rows under the chart: the range label, range combo and freeze button, then the
		// points label, points combo and reset button.
		JPanel controlsPanel = new JPanel();
		controlsPanel.setBackground(color);
		GroupLayout controlsLayout = new GroupLayout(controlsPanel);
		controlsPanel.setLayout(controlsLayout);
		controlsLayout.setAutoCreateGaps(false);
		controlsLayout.setAutoCreateContainerGaps(true);
		// Three columns separated by gaps of 10 and 20. The range combo is preferred at 120 pixels
		// and each button at 115.
		controlsLayout.setHorizontalGroup(controlsLayout.createSequentialGroup().
			addGroup(
				controlsLayout.createParallelGroup(GroupLayout.Alignment.LEADING).
				addComponent(rangeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
				addComponent(pointsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGap(10).
				addGroup(
						controlsLayout.createParallelGroup(GroupLayout.Alignment.LEADING).
								addComponent(this.accRangeCombo, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE).
								addComponent(this.accPointsCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGap(20).
								addGroup(
										controlsLayout.createParallelGroup(GroupLayout.Alignment.LEADING).
										addComponent(this.accFreezeButton, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE).
										addComponent(this.accResetButton, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)));

		// Each row is baseline-aligned and the rows are 5 pixels apart. Every component here also
		// appears in the horizontal group, as GroupLayout requires.
		controlsLayout.setVerticalGroup(controlsLayout.createSequentialGroup().
				addGroup(
					controlsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).
					addComponent(rangeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
					addComponent(this.accRangeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
					addComponent(this.accFreezeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).
					addGap(5).
					addGroup(
							controlsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).
							addComponent(pointsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
							addComponent(this.accPointsCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
							addComponent(this.accResetButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

		// Gives both combos one width and both buttons one width, so the columns stay even.
		controlsLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {
				this.accRangeCombo, this.accPointsCombo});
		controlsLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {
				this.accFreezeButton, this.accResetButton});

		// The angle controls mirror the acceleration controls, with their own label instances,
		// combos and buttons.
		JLabel rangeLabel2 = new JLabel(bundle.getString("Inc_chart_range_text"));
		rangeLabel2.setToolTipText(bundle.getString("Inc_chart_range_tooltip_text"));
		this.angleRangeCombo = new JComboBox(angleRangeOptionsString);
		this.angleRangeCombo.setToolTipText(bundle.getString("Inc_chart_range_tooltip_text"));
		this.angleRangeCombo.setBackground(color);
		this.angleRangeCombo.setSelectedIndex(this.angleRangeIndex);
		this.angleResetButton = new JButton(bundle.getString("Reset_zoom_button_text"));
		this.angleResetButton.setToolTipText(bundle.getString("Reset_zoom_button_tooltip_text"));
		this.angleResetButton.setBackground(color);
		this.angleFreezeButton = new JButton(bundle.getString("Freeze_chart_button_text"));
		this.angleFreezeButton.setToolTipText(bundle.getString("Freeze_chart_button_tooltip_text"));
		this.angleFreezeButton.setBackground(color);

		JPanel controlsPanel2 = new JPanel();
		controlsPanel2.setBackground(color);
		GroupLayout controlsLayout2 = new GroupLayout(controlsPanel2);
		controlsPanel2.setLayout(controlsLayout2);
		controlsLayout2.setAutoCreateGaps(false);
		controlsLayout2.setAutoCreateContainerGaps(true);
		// Same three-column arrangement and widths as the acceleration controls.
		controlsLayout2.setHorizontalGroup(controlsLayout2.createSequentialGroup().
			addGroup(
				controlsLayout2.createParallelGroup(GroupLayout.Alignment.LEADING).
					addComponent(rangeLabel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
					addComponent(pointsLabel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGap(10).
						addGroup(
								controlsLayout2.createParallelGroup(GroupLayout.Alignment.LEADING).
								addComponent(this.angleRangeCombo, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE).
								addComponent(this.anglePointsCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGap(20).
								addGroup(
										controlsLayout2.createParallelGroup(GroupLayout.Alignment.LEADING).
										addComponent(this.angleFreezeButton, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE).
										addComponent(this.angleResetButton, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)));

		// Same two baseline-aligned rows with a 5-pixel gap.
		controlsLayout2.setVerticalGroup(controlsLayout2.createSequentialGroup().
				addGroup(controlsLayout2.createParallelGroup(GroupLayout.Alignment.BASELINE).
					addComponent(rangeLabel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
					addComponent(this.angleRangeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
					addComponent(this.angleFreezeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).
						addGap(5).
						addGroup(
								controlsLayout2.createParallelGroup(GroupLayout.Alignment.BASELINE).
								addComponent(pointsLabel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
								addComponent(this.anglePointsCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
								addComponent(this.angleResetButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

		// Equalizes the combo and button widths in the angle controls.
		controlsLayout2.linkSize(SwingConstants.HORIZONTAL, new Component[] {
				this.angleRangeCombo, this.anglePointsCombo});
		controlsLayout2.linkSize(SwingConstants.HORIZONTAL, new Component[] {
				this.angleFreezeButton, this.angleResetButton});

		JPanel chartPanelLeft = new JPanel();
		chartPanelLeft.setBackground(color);
		// BoxLayout axis 1 is Y_AXIS, so the title row, chart, controls and statistics panel stack
		// top to bottom in the order they are added.
		chartPanelLeft.setLayout(new BoxLayout(chartPanelLeft, 1));

		// add title and STO label
		JPanel titlePanelLeft = new JPanel(new BorderLayout());
		titlePanelLeft.setBackground(color);
		titlePanelLeft.add(new JLabel(accelerometerTitle), BorderLayout.LINE_START);
		// The self-test unit label sits at the line end, above the right Y axis where the
		// self-test trace is drawn.
		titlePanelLeft.add(new JLabel("STO [LSB]"), BorderLayout.LINE_END);
		chartPanelLeft.add(titlePanelLeft);

		// add acceleration chart panel and its controls
		chartPanelLeft.add(accChartPanel);
		chartPanelLeft.add(controlsPanel);

		// wire up the acceleration chart and its controls
		super.addChartListeners(this.accChart);
		// Each listener is constructed with this instance. The acceleration and angle sides use
		// different listener classes, for example ZoomAllListener here and ZoomAllAction on the
		// angle side.
		this.accResetButton.addActionListener(new ZoomAllListener(this));
		this.accFreezeButton.addActionListener(new FreezeToggleListener(this));
		this.accRangeCombo.addActionListener(new RangeSelectListener(this));
		// Applies the stored range once the traces and axisRight are attached. configureChart
		// finds the right axis through the last trace, so that trace must already be added.
		configureChart(this.accChart);

		JPanel chartPanelRight = new JPanel();
		chartPanelRight.setBackground(color);
		chartPanelRight.setLayout(new BoxLayout(chartPanelRight, 1));

		// add title
		JPanel titlePanelRight = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		// The subtitle row is left-aligned with no gaps around the label.
		titlePanelRight.setBackground(color);
		titlePanelRight.add(new JLabel(accelerometerSubtitle));
		chartPanelRight.add(titlePanelRight);

		// add angle chart panel and its controls
		chartPanelRight.add(angleChartPanel);
		chartPanelRight.add(controlsPanel2);
		// The angle chart gets the same base-class chart listeners, plus its own reset, freeze and
		// range listeners.
		super.addChartListeners(this.angleChart);
		this.angleResetButton.addActionListener(new ZoomAllAction(this));
		this.angleFreezeButton.addActionListener(new AccelerometerChartAngleFreezeListener(this));
		this.angleRangeCombo.addActionListener(new AngleRangeSelectListener(this));
		// The angle chart is not accChart, so configureChart takes its angle branch.
		configureChart(this.angleChart);

		// The Swing Timer fires every updateLatency milliseconds into SensorDataHandler. It is
		// created stopped and starts only when apply runs.
		this.timer = new Timer(updateLatency, new SensorDataHandler(this));

		// Statistics panels shown under each chart. Their GroupLayouts are built below.
		JPanel accMinMaxPanel = new JPanel();
		accMinMaxPanel.setBackground(color);
		JPanel angleMinMaxPanel = new JPanel();
		angleMinMaxPanel.setBackground(color);

		// left shows acc data
		JLabel axisXTitle = new JLabel("X-axis [g]");
		// Title colors use the same COLORS indexes as the traces, so each statistics row matches
		// the color of its line.
		axisXTitle.setForeground(ChartDemo.COLORS[0]);
		JLabel axisYTitle = new JLabel("Y-axis [g]");
		axisYTitle.setForeground(ChartDemo.COLORS[1]);
		JLabel axisZTitle = new JLabel("Z-axis [g]");
		axisZTitle.setForeground(ChartDemo.COLORS[2]);
		JLabel accelerationStoTitle = new JLabel("Self-test output, STO [LSB]");
		accelerationStoTitle.setForeground(ChartDemo.COLORS[3]);
		JLabel resultantTitle = new JLabel("Resultant");

		// right shows angle data
		JLabel angleXTitle = new JLabel("Angle X [°]");
		angleXTitle.setForeground(ChartDemo.COLORS[0]);
		JLabel angleYTitle = new JLabel("Angle Y [°]");
		angleYTitle.setForeground(ChartDemo.COLORS[1]);
		JLabel angleZTitle = new JLabel("Angle Z [°]");
		angleZTitle.setForeground(ChartDemo.COLORS[2]);

		// left min-avg-max labels
		JLabel minimumLabel = new JLabel(bundle.getString("Minimum_data_text"));
		JLabel averageLabel = new JLabel(bundle.getString("Average_data_text"));
		JLabel maximumLabel = new JLabel(bundle.getString("Maximum_data_text"));
		// Separate standard deviation labels are needed for each panel because a Swing component
		// can belong to only one container.
		JLabel accStdevLabel = new JLabel(bundle.getString("Stdev_data_text") + " (σ)");
		JLabel angleStdevLabel = new JLabel(bundle.getString("Stdev_data_text") + " (σ)");

		// samples per second
		JLabel sps = new JLabel(bundle.getString("Samples_per_second_text"));
		// The samples-per-second value is placed in the minimum column, on the row titled by sps.
		this.samplesPerSecondValue = new JLabel("-");

		// sensor status led
		JLabel sensorStatusTitle = new JLabel(bundle.getString("Sensor_status_led_title_text"));
		// offColor and fontSize are assigned directly on the LED after construction.
		this.statusLed = new LedIndicator(0, 0, 15, 15, true, null, 0, 0);
		this.statusLed.offColor = Color.BLACK;
		this.statusLed.fontSize = 9;
		this.statusLed.setToolTipText(bundle.getString("Sensor_status_led_ok_tooltip_text"));

		// Every statistic label starts as "-".
		this.accMinX = new JLabel("-");
		this.accAvgX = new JLabel("-");
		this.accMaxX = new JLabel("-");
		this.accStdevX = new JLabel("-");
		this.accMinY = new JLabel("-");
		this.accAvgY = new JLabel("-");
		this.accMaxY = new JLabel("-");
		this.accStdevY = new JLabel("-");
		this.accMinZ = new JLabel("-");
		this.accAvgZ = new JLabel("-");
		this.accMaxZ = new JLabel("-");
		this.accStdevZ = new JLabel("-");
		this.minSto = new JLabel("-");
		this.avgSto = new JLabel("-");
		this.maxSto = new JLabel("-");
		this.stdevSto = new JLabel("-");
		this.avgResultant = new JLabel("-");

		// right min-avg-max labels
		this.angleXMin = new JLabel("-");
		this.angleXAvg = new JLabel("-");
		this.angleXMax = new JLabel("-");
		this.angleXStdev = new JLabel("-");
		this.angleYMin = new JLabel("-");
		this.angleYAvg = new JLabel("-");
		this.angleYMax = new JLabel("-");
		this.angleYStdev = new JLabel("-");
		this.angleZMin = new JLabel("-");
		this.angleZAvg = new JLabel("-");
		this.angleZMax = new JLabel("-");
		this.angleZStdev = new JLabel("-");

		// The title combines the bundle text with a degrees-Celsius unit. Its value label starts
		// as "-".
		this.asicTempTitle = new JLabel(bundle.getString("ASIC_temperature_text") + " [°" + "C]");
		this.asicTempValue = new JLabel("-");

		// Acceleration data
		AbstractImuSensor deviceInfo = (AbstractImuSensor) device.getSensorDevice();
		// deviceInfo is the sensor device cast to AbstractImuSensor, so any other device type
		// makes construction fail with ClassCastException. Its isAccAxisEnabled(0..2) and
		// getAccAxisCount() decide which rows exist in both statistics panels.
		GroupLayout accLayout = new GroupLayout(accMinMaxPanel);
		accMinMaxPanel.setLayout(accLayout);
		accLayout.setAutoCreateGaps(false);
		accLayout.setAutoCreateContainerGaps(true);
		// The horizontal group has five columns, left to right: titles, minimums, averages,
		// maximums and standard deviations, separated by 20-pixel gaps.
		GroupLayout.SequentialGroup sequentialGroupLeft = accLayout.createSequentialGroup();
		GroupLayout.ParallelGroup parallelGroupLeft = accLayout.createParallelGroup();

		// first column for titles
		if (deviceInfo.isAccAxisEnabled(0)) {
			// Every component in the horizontal group must also be in the vertical group, and the
			// reverse, or GroupLayout throws IllegalStateException. That is why each
			// isAccAxisEnabled check here has a twin in the vertical group below.
			parallelGroupLeft.addComponent(axisXTitle, GroupLayout.PREFERRED_SIZE, 175, GroupLayout.PREFERRED_SIZE);
		}
		if (deviceInfo.isAccAxisEnabled(1)) {
			parallelGroupLeft.addComponent(axisYTitle, GroupLayout.PREFERRED_SIZE, 175, GroupLayout.PREFERRED_SIZE);
		}
		if (deviceInfo.isAccAxisEnabled(2)) {
			parallelGroupLeft.addComponent(axisZTitle, GroupLayout.PREFERRED_SIZE, 175, GroupLayout.PREFERRED_SIZE);
		}
		// The self-test row is always present, whichever axes are enabled.
		parallelGroupLeft.addComponent(accelerationStoTitle, GroupLayout.PREFERRED_SIZE, 175, GroupLayout.PREFERRED_SIZE);

		// The resultant row appears only with exactly three axes. Its value label, avgResultant,
		// goes in the averages column under the same check.
		if (deviceInfo.getAccAxisCount() == 3) {
			parallelGroupLeft.addComponent(resultantTitle, GroupLayout.PREFERRED_SIZE, 175, GroupLayout.PREFERRED_SIZE);
		}
		// The samples-per-second title has no fixed width, unlike the 175-pixel axis titles.
		parallelGroupLeft.addComponent(sps, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
		sequentialGroupLeft.addGroup(parallelGroupLeft);
		sequentialGroupLeft.addGap(20);
		// second column for minimums
		GroupLayout.ParallelGroup parallelGroup2Left = accLayout.createParallelGroup();
		parallelGroup2Left.addComponent(minimumLabel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		if (deviceInfo.isAccAxisEnabled(0)) {
			parallelGroup2Left.addComponent(this.accMinX, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		if (deviceInfo.isAccAxisEnabled(1)) {
			parallelGroup2Left.addComponent(this.accMinY, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		if (deviceInfo.isAccAxisEnabled(2)) {
			parallelGroup2Left.addComponent(this.accMinZ, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		// The minimum column also carries the self-test minimum and the samples-per-second value,
		// which line up with their titles on the same rows.
		parallelGroup2Left
			.addComponent(this.minSto, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
			.addComponent(this.samplesPerSecondValue, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);

		sequentialGroupLeft.addGroup(parallelGroup2Left);
		sequentialGroupLeft.addGap(20);
		// third column for averages
		GroupLayout.ParallelGroup parallelGroup3Left = accLayout.createParallelGroup();
		parallelGroup3Left.addComponent(averageLabel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		if (deviceInfo.isAccAxisEnabled(0)) {
			parallelGroup3Left.addComponent(this.accAvgX, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		if (deviceInfo.isAccAxisEnabled(1)) {
			parallelGroup3Left.addComponent(this.accAvgY, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		if (deviceInfo.isAccAxisEnabled(2)) {
			parallelGroup3Left.addComponent(this.accAvgZ, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		// The self-test average goes in the averages column, whatever axes are enabled.
		parallelGroup3Left.addComponent(this.avgSto, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);

		// Matches the resultant title check in the title column, so the pair appears or disappears
		// together.
		if (deviceInfo.getAccAxisCount() == 3) {
			parallelGroup3Left.addComponent(this.avgResultant, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		sequentialGroupLeft.addGroup(parallelGroup3Left);
		sequentialGroupLeft.addGap(20);
		// fourth column for maximums
		GroupLayout.ParallelGroup parallelGroup4Left = accLayout.createParallelGroup();
		parallelGroup4Left.addComponent(maximumLabel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		if (deviceInfo.isAccAxisEnabled(0)) {
			parallelGroup4Left.addComponent(this.accMaxX, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		if (deviceInfo.isAccAxisEnabled(1)) {
			parallelGroup4Left.addComponent(this.accMaxY, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		if (deviceInfo.isAccAxisEnabled(2)) {
			parallelGroup4Left.addComponent(this.accMaxZ, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		// Self-test maximum. There is no resultant entry in this column.
		parallelGroup4Left.addComponent(this.maxSto, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		sequentialGroupLeft.addGroup(parallelGroup4Left);
		sequentialGroupLeft.addGap(20);
		// fifth column for standard deviation values
		GroupLayout.ParallelGroup parallelGroup5Left = accLayout.createParallelGroup();
		parallelGroup5Left.addComponent(accStdevLabel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		if (deviceInfo.isAccAxisEnabled(0)) {
			parallelGroup5Left.addComponent(this.accStdevX, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		if (deviceInfo.isAccAxisEnabled(1)) {
			parallelGroup5Left.addComponent(this.accStdevY, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		if (deviceInfo.isAccAxisEnabled(2)) {
			parallelGroup5Left.addComponent(this.accStdevZ, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		// Self-test standard deviation completes the last column.
		parallelGroup5Left.addComponent(this.stdevSto, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		sequentialGroupLeft.addGroup(parallelGroup5Left);
		accLayout.setHorizontalGroup(sequentialGroupLeft);

		// The vertical group runs: the header row, one baseline-aligned row per enabled axis, the
		// self-test row, an optional resultant row, then the samples-per-second row, with 5-pixel
		// gaps between them.
		GroupLayout.SequentialGroup sequentialGroup2Left = accLayout.createSequentialGroup();
		GroupLayout.ParallelGroup parallelGroup6 = accLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		parallelGroup6.addComponent(minimumLabel,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE);
		parallelGroup6.addComponent(averageLabel,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE);
		parallelGroup6.addComponent(maximumLabel,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE);
		parallelGroup6.addComponent(accStdevLabel,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE);

		// All four column headers share one baseline row at the top.
		sequentialGroup2Left.addGroup(parallelGroup6);
		sequentialGroup2Left.addGap(5);
		if (deviceInfo.isAccAxisEnabled(0)) {
			GroupLayout.ParallelGroup parallelGroup21 = accLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
			parallelGroup21.addComponent(axisXTitle,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			parallelGroup21.addComponent(this.accMinX,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			parallelGroup21.addComponent(this.accAvgX,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			parallelGroup21.addComponent(this.accMaxX,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			parallelGroup21.addComponent(this.accStdevX,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			// Each enabled axis row adds its own trailing 5-pixel gap, so disabled axes leave no
			// empty space.
			sequentialGroup2Left.addGroup(parallelGroup21)
			.addGap(5);
		}
		if (deviceInfo.isAccAxisEnabled(1)) {
			GroupLayout.ParallelGroup parallelGroup22 = accLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
			parallelGroup22.addComponent(axisYTitle,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			parallelGroup22.addComponent(this.accMinY,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			parallelGroup22.addComponent(this.accAvgY,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			parallelGroup22.addComponent(this.accMaxY,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			parallelGroup22.addComponent(this.accStdevY,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			sequentialGroup2Left.addGroup(parallelGroup22)
			.addGap(5);
		}
		if (deviceInfo.isAccAxisEnabled(2)) {
			GroupLayout.ParallelGroup parallelGroup23 = accLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
			parallelGroup23.addComponent(axisZTitle,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			parallelGroup23.addComponent(this.accMinZ,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			parallelGroup23.addComponent(this.accAvgZ,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			parallelGroup23.addComponent(this.accMaxZ,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			parallelGroup23.addComponent(this.accStdevZ,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			sequentialGroup2Left.addGroup(parallelGroup23)
			.addGap(5);
		}
		// This row holds the self-test title and all four self-test statistics.
		GroupLayout.ParallelGroup parallelGroup24 = accLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		parallelGroup24.addComponent(accelerationStoTitle,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE);
		parallelGroup24.addComponent(this.minSto,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE);
		parallelGroup24.addComponent(this.avgSto,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE);
		parallelGroup24.addComponent(this.maxSto,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE);
		parallelGroup24.addComponent(this.stdevSto,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE);
		sequentialGroup2Left.addGroup(parallelGroup24)
		.addGap(5);
		// Resultant row, guarded by the same axis-count check used in the horizontal group.
		if (deviceInfo.getAccAxisCount() == 3) {
			GroupLayout.ParallelGroup parallelGroup25 = accLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
			parallelGroup25.addComponent(resultantTitle,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			parallelGroup25.addComponent(this.avgResultant,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			sequentialGroup2Left.addGroup(parallelGroup25).addGap(5);
		}
		// Last row, with no trailing gap. It holds the samples-per-second title and value.
		GroupLayout.ParallelGroup parallelGroup26 = accLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		parallelGroup26.addComponent(sps,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE);
		parallelGroup26.addComponent(this.samplesPerSecondValue,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE);
		sequentialGroup2Left.addGroup(parallelGroup26);
		accLayout.setVerticalGroup(sequentialGroup2Left);

		// right min-avg-max titles
		JLabel minimumLabel2 = new JLabel(bundle.getString("Minimum_data_text"));
		// The angle panel gets its own header labels, since the acceleration panel already holds
		// the first set.
		JLabel averageLabel2 = new JLabel(bundle.getString("Average_data_text"));
		JLabel maximumLabel2 = new JLabel(bundle.getString("Maximum_data_text"));

		//Angles
		GroupLayout angleLayout = new GroupLayout(angleMinMaxPanel);
		// The angle statistics panel follows the same column and row scheme as the acceleration
		// one.
		angleMinMaxPanel.setLayout(angleLayout);
		angleLayout.setAutoCreateGaps(false);
		angleLayout.setAutoCreateContainerGaps(true);
		// Angle rows are also gated by isAccAxisEnabled, so an angle row appears exactly when the
		// matching acceleration axis is enabled.
		GroupLayout.SequentialGroup sequentialGroupRight = angleLayout.createSequentialGroup();
		GroupLayout.ParallelGroup parallelGroupRight = angleLayout.createParallelGroup();
		if (deviceInfo.isAccAxisEnabled(0)) {
			parallelGroupRight.addComponent(angleXTitle, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE);
		}
		if (deviceInfo.isAccAxisEnabled(1)) {
			parallelGroupRight.addComponent(angleYTitle, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE);
		}
		if (deviceInfo.isAccAxisEnabled(2)) {
			parallelGroupRight.addComponent(angleZTitle, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE);
		}

		// Temperature and status titles are always present in the title column, below the axis
		// titles.
		parallelGroupRight
			.addComponent(this.asicTempTitle, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
			.addComponent(sensorStatusTitle, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);

		sequentialGroupRight.addGroup(parallelGroupRight);
		sequentialGroupRight.addGap(20);
		GroupLayout.ParallelGroup parallelGroup2Right = angleLayout.createParallelGroup();
		parallelGroup2Right.addComponent(minimumLabel2, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		if (deviceInfo.isAccAxisEnabled(0)) {
			parallelGroup2Right.addComponent(this.angleXMin, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		if (deviceInfo.isAccAxisEnabled(1)) {
			parallelGroup2Right.addComponent(this.angleYMin, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		if (deviceInfo.isAccAxisEnabled(2)) {
			parallelGroup2Right.addComponent(this.angleZMin, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		// The temperature value and the LED sit in the minimum column, on the rows of their
		// titles.
		parallelGroup2Right.addComponent(this.asicTempValue, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		parallelGroup2Right.addComponent(this.statusLed, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		sequentialGroupRight.addGroup(parallelGroup2Right);
		sequentialGroupRight.addGap(20);
		GroupLayout.ParallelGroup parallelGroup3Right = angleLayout.createParallelGroup();
		parallelGroup3Right.addComponent(averageLabel2, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		if (deviceInfo.isAccAxisEnabled(0)) {
			parallelGroup3Right.addComponent(this.angleXAvg, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		if (deviceInfo.isAccAxisEnabled(1)) {
			parallelGroup3Right.addComponent(this.angleYAvg, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		if (deviceInfo.isAccAxisEnabled(2)) {
			parallelGroup3Right.addComponent(this.angleZAvg, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		// The averages column holds only the per-axis angle averages; there is no resultant entry
		// on this side.
		sequentialGroupRight.addGroup(parallelGroup3Right);
		sequentialGroupRight.addGap(20);
		GroupLayout.ParallelGroup parallelGroup4Right = angleLayout.createParallelGroup();
		parallelGroup4Right.addComponent(maximumLabel2, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		if (deviceInfo.isAccAxisEnabled(0)) {
			parallelGroup4Right.addComponent(this.angleXMax, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		if (deviceInfo.isAccAxisEnabled(1)) {
			parallelGroup4Right.addComponent(this.angleYMax, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		if (deviceInfo.isAccAxisEnabled(2)) {
			parallelGroup4Right.addComponent(this.angleZMax, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		sequentialGroupRight.addGroup(parallelGroup4Right);
		sequentialGroupRight.addGap(20);
		// Uses angleStdevLabel, not accStdevLabel, because each label can sit in only one panel.
		GroupLayout.ParallelGroup parallelGroup5Right = angleLayout.createParallelGroup();
		parallelGroup5Right.addComponent(angleStdevLabel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		if (deviceInfo.isAccAxisEnabled(0)) {
			parallelGroup5Right.addComponent(this.angleXStdev, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		if (deviceInfo.isAccAxisEnabled(1)) {
			parallelGroup5Right.addComponent(this.angleYStdev, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		if (deviceInfo.isAccAxisEnabled(2)) {
			parallelGroup5Right.addComponent(this.angleZStdev, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
		}
		sequentialGroupRight.addGroup(parallelGroup5Right);
		angleLayout.setHorizontalGroup(sequentialGroupRight);

		// The vertical order is: headers, the enabled angle rows, the temperature row, then the
		// LED row.
		GroupLayout.SequentialGroup sequentialGroup2Right = angleLayout.createSequentialGroup();
		GroupLayout.ParallelGroup parallelGroup6Right = angleLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		parallelGroup6Right.addComponent(minimumLabel2,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE);
		parallelGroup6Right.addComponent(averageLabel2,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE);
		parallelGroup6Right.addComponent(maximumLabel2,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE);
		parallelGroup6Right.addComponent(angleStdevLabel,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE);
		sequentialGroup2Right.addGroup(parallelGroup6Right);
		sequentialGroup2Right.addGap(5);
		// Guarded exactly as in the horizontal group, to keep the two groups consistent.
		if (deviceInfo.isAccAxisEnabled(0)) {
			GroupLayout.ParallelGroup parallelGroup21Right = angleLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
			parallelGroup21Right.addComponent(angleXTitle,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			parallelGroup21Right.addComponent(this.angleXMin,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			parallelGroup21Right.addComponent(this.angleXAvg,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			parallelGroup21Right.addComponent(this.angleXMax,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			parallelGroup21Right.addComponent(this.angleXStdev,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			sequentialGroup2Right.addGroup(parallelGroup21Right)
			.addGap(5);
		}
		if (deviceInfo.isAccAxisEnabled(1)) {
			GroupLayout.ParallelGroup parallelGroup22Right = angleLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
			parallelGroup22Right.addComponent(angleYTitle,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			parallelGroup22Right.addComponent(this.angleYMin,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			parallelGroup22Right.addComponent(this.angleYAvg,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			parallelGroup22Right.addComponent(this.angleYMax,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			parallelGroup22Right.addComponent(this.angleYStdev,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			sequentialGroup2Right.addGroup(parallelGroup22Right)
			.addGap(5);
		}
		if (deviceInfo.isAccAxisEnabled(2)) {
			GroupLayout.ParallelGroup parallelGroup23Right = angleLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
			parallelGroup23Right.addComponent(angleZTitle,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			parallelGroup23Right.addComponent(this.angleZMin,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			parallelGroup23Right.addComponent(this.angleZAvg,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			parallelGroup23Right.addComponent(this.angleZMax,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			parallelGroup23Right.addComponent(this.angleZStdev,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE);
			sequentialGroup2Right.addGroup(parallelGroup23Right)
			.addGap(5);
		}
		// Temperature row, followed by a 5-pixel gap.
		GroupLayout.ParallelGroup parallelGroup24Right = angleLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		parallelGroup24Right.addComponent(this.asicTempTitle,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE);
		parallelGroup24Right.addComponent(this.asicTempValue,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE);
		sequentialGroup2Right.addGroup(parallelGroup24Right)
		.addGap(5);
		// LED row, with no trailing gap.
		GroupLayout.ParallelGroup parallelGroup26Right = angleLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		parallelGroup26Right.addComponent(sensorStatusTitle,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE);
		parallelGroup26Right.addComponent(this.statusLed,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE);
		sequentialGroup2Right.addGroup(parallelGroup26Right);
		angleLayout.setVerticalGroup(sequentialGroup2Right);

		// Statistics panels are added last, so they sit under each column's controls.
		chartPanelLeft.add(accMinMaxPanel);
		chartPanelRight.add(angleMinMaxPanel);

		// The outer panel places the two columns side by side with automatic gaps. linkSize gives
		// both columns the same width.
		JPanel panel = new JPanel();
		panel.setBackground(color);
		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
		layout.setHorizontalGroup(layout.createSequentialGroup().
				addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).
					addComponent(chartPanelLeft, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).
					addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).
						addComponent(chartPanelRight, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

		layout.setVerticalGroup(
				layout.createSequentialGroup().
				addGroup(
						layout.createParallelGroup(GroupLayout.Alignment.LEADING).
						addComponent(chartPanelLeft, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
						addComponent(chartPanelRight, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {
				chartPanelLeft, chartPanelRight});

		// The built panel becomes the only child of contentPanel.
		this.contentPanel.add(panel);
	}

	/**
	 * Returns the placeholder panel filled by the constructor, not a new view.
	 */
	@Override
	public final BaseView getView()
	{
		return this.contentPanel;
	}

	/**
	 * Appends the reading to the inherited items list only if all three conditions hold. A reading
	 * that arrives while any condition is false is dropped, not kept for later.
	 */
	@Override
	public final void addSample(SensorReading reading)
	{
		if ((zoomDisabled) && (!clearing) && (device.isStreaming()))
				this.items.add(reading);
	}

	/**
	 * Pushes the stored range index into Y-axis policies. Identity with accChart selects the
	 * acceleration branch; any other chart is handled as the angle chart.
	 */
	@Override
	protected final void configureChart(ZoomableChart chart)
	{
		if (chart == this.accChart) {
			// An index of -1 (no combo selection) falls back to Automatic. The corrected value is
			// written back to the field.
			if (this.accRangeIndex == -1) {
				this.accRangeIndex = 0;
			}
			this.accRangeApplied = this.accRangeIndex;
			// Range options act on the first left Y axis, which holds the X, Y and Z traces.
			IAxis yAxis = ((IAxis)chart.getAxesYLeft().get(0));

			// Manual range option from settings
			if (this.accRangeIndex == this.accManualIndex) {
				// Bounds come from properties. A missing property makes Double.parseDouble throw
				// NullPointerException, and non-numeric text makes it throw NumberFormatException.
				double rangeMin = Double.parseDouble(device.getDemoProperty("demo.acc.chart.manual.range.min"));
				double rangeMax = Double.parseDouble(device.getDemoProperty("demo.acc.chart.manual.range.max"));
				yAxis.setRangePolicy(new RangePolicyFixedViewport(new Range(rangeMin, rangeMax)));
				yAxis.setAxisScalePolicy(new AxisScalePolicyManualTicks());
				// Example: a minimum of -2 and a maximum of 3 pass a span of 5.0F and 10.0F to
				// niceTickSpacing, whose result becomes the minor tick spacing.
				yAxis.setMinorTickSpacing(niceTickSpacing((float)(rangeMax - rangeMin), 10.0F));
			}
			// Automatic range option
			else if (this.accRangeIndex == 0) {
				// Automatic mode lets the axis follow the data with best-fit ticks, starting from
				// a minor spacing of 1.0.
				yAxis.setRangePolicy(new RangePolicyUnbounded());
				yAxis.setAxisScalePolicy(new AxisScalePolicyAutomaticBestFit());
				yAxis.setMinorTickSpacing(1.0D);
			}
			// Other options
			else {
				// For example, index 1, "-0.6:0.6:0.2", gives -0.6..0.6 with a tick every 0.2,
				// which is 6 intervals. The index must stay within the array's four entries.
				String range = accRangeOptions[this.accRangeIndex];
				String[] rangeNumbers = range.split(":");
				double rangeMin = Double.parseDouble(rangeNumbers[0]);
				double rangeMax = Double.parseDouble(rangeNumbers[1]);
				yAxis.setRangePolicy(new RangePolicyFixedViewport(new Range(rangeMin, rangeMax)));
				yAxis.setAxisScalePolicy(new AxisScalePolicyManualTicks());
				yAxis.setMinorTickSpacing(Double.parseDouble(rangeNumbers[2]));
			}

			// The right axis is found through the last acceleration trace. Its fixed ±2400 range
			// and 400 spacing are reapplied each time, independent of the left-axis option.
			IAxis rightYAxis = chart.getAxisY(this.accTraces[(this.accTraces.length - 1)]);
			rightYAxis.setAxisScalePolicy(new AxisScalePolicyManualTicks());
			rightYAxis.setMinorTickSpacing(400);
			rightYAxis.setRangePolicy(new RangePolicyFixedViewport(new Range(-2400, 2400)));
		} else {
			// The angle branch applies the same -1 fallback and records the applied index.
			if (this.angleRangeIndex == -1) {
				this.angleRangeIndex = 0;
			}
			this.angleRangeApplied = this.angleRangeIndex;

			// The first left Y axis of the angle chart carries all three angle traces.
			IAxis yAxis = ((IAxis)chart.getAxesYLeft().get(0));

			if (this.angleRangeIndex == this.angleManualIndex) {
				// Reads the angle manual bounds. Parsing fails in the same ways as for the
				// acceleration bounds.
				double rangeMin = Double.parseDouble(device.getDemoProperty("demo.angle.chart.manual.range.min"));
				double rangeMax = Double.parseDouble(device.getDemoProperty("demo.angle.chart.manual.range.max"));
				yAxis.setRangePolicy(new RangePolicyFixedViewport(new Range(rangeMin, rangeMax)));
				yAxis.setAxisScalePolicy(new AxisScalePolicyManualTicks());
				// Example: bounds -45 and 45 pass a span of 90.0F and 10.0F to niceTickSpacing.
				yAxis.setMinorTickSpacing(niceTickSpacing((float)(rangeMax - rangeMin), 10.0F));
			}
			//Automatic range option
			else if (this.angleRangeIndex == 0) {
				// Same automatic policies as the acceleration chart.
				yAxis.setRangePolicy(new RangePolicyUnbounded());
				yAxis.setAxisScalePolicy(new AxisScalePolicyAutomaticBestFit());
				yAxis.setMinorTickSpacing(1.0D);
			}
			else {
				//Other options
				String range = angleRangeOptions[this.angleRangeIndex];
				// For example, index 1, "-30.0:30.0:10", gives -30..30 with a tick every 10, which
				// is 6 intervals.
				String[] rangeNumbers = range.split(":");
				double rangeMin = Double.parseDouble(rangeNumbers[0]);
				double rangeMax = Double.parseDouble(rangeNumbers[1]);
				yAxis.setRangePolicy(new RangePolicyFixedViewport(new Range(rangeMin, rangeMax)));
				yAxis.setAxisScalePolicy(new AxisScalePolicyManualTicks());
				yAxis.setMinorTickSpacing(Double.parseDouble(rangeNumbers[2]));
			}
		}
	}

	/**
	 * Registers this instance as a reading listener on the remote sensor, then starts the update
	 * timer.
	 */
	@Override
	public final void apply(SensorRemote observer)
	{
		// A RemoteException is only printed. The timer still starts even if registration failed.
		try {
			observer.addReadingListener(this);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		this.timer.start();
	}

	/**
	 * Reverses apply and then tears down both charts. Because the charts are created only in the
	 * constructor, nothing in this class rebuilds them afterwards.
	 */
	@Override
	public final void release(SensorRemote observer)
	{
		// Clearing this flag makes addSample drop any readings that still arrive.
		zoomDisabled = false;

		// The timer is stopped first, so no further ticks reach its handler while the listener is
		// removed and the charts are destroyed.
		this.timer.stop();
		try {
			observer.removeReadingListener(this);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		(this.accChart).removeAllTraces();
		// Traces are removed before each chart is destroyed, and the same steps follow for the
		// angle chart.
		this.accChart.destroy();
		(this.angleChart).removeAllTraces();
		this.angleChart.destroy();
	}
}
