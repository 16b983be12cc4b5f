/*
 * Builds a Swing view with two zoomable jchart2d line charts side by side: the first plots
 * acceleration in g and the second plots angle in degrees. Each chart has its own range and
 * points-per-chart combo boxes, freeze and reset-zoom buttons, and a statistics grid underneath.
 * The constructor reads device demo properties for point limits, initial range indices and angle
 * decimals, and builds one bounded trace per chart line in each chart. It attaches the listener
 * objects only after the initial selections are made. configureChart turns a stored range index (0
 * automatic, 1 and 2 fixed from the option strings, 3 manual from properties) into a Y-axis
 * policy. apply registers the panel for readings and starts the update timer; addSample queues
 * readings while the flags allow it; release undoes apply and destroys both charts.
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
import javax.swing.GroupLayout.Alignment;
import javax.swing.GroupLayout.Group;
import javax.swing.GroupLayout.ParallelGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public final class InclinometerChartPanel extends ChartDemo implements ChartController 
{
	/**
	 * Field initializers run after super(mfiDemo) returns and before the constructor body, so
	 * rootPanel already exists when the body sets its background. getView hands out this same
	 * instance, and contentPanel is added to it as the last step of construction.
	 */
	private AccessBridge rootPanel = new AccessBridge(this, (byte) 0);
	
	/**
	 * primaryChart holds the traces1 acceleration traces and secondaryChart holds the traces2
	 * angle traces. configureChart tells the two apart only by identity with primaryChart.
	 */
	protected ZoomableChart primaryChart;
	protected ZoomableChart secondaryChart;
	
	/**
	 * Both point combos are editable, so a user can type a count that is not in sampleIntervals.
	 * The typed text reaches the points listeners as a String item.
	 */
	protected JComboBox pointsCombo1;
	protected JComboBox pointsCombo2;
	
	/**
	 * The selected index of each range combo lines up with the same index in rangeOptions1 or
	 * rangeOptions2 and in the matching label array.
	 */
	protected JComboBox rangeCombo1;
	protected JComboBox rangeCombo2;
	
	private JButton resetZoomButton1;
	private JButton resetZoomButton2;
	
	/**
	 * freezeButton1 is wired to the generic ChartFreezeListener, while freezeButton2 gets
	 * InclinometerAngleFreezeListener.
	 */
	protected JButton freezeButton1;
	protected JButton freezeButton2;
	
	/**
	 * These are the single-row acceleration statistics, laid out only when chartLines is 1, next
	 * to the Differential label. Every value label starts as "-".
	 */
	JLabel minValue;
	JLabel avgValue;
	JLabel maxValue;
	
	/**
	 * These are the OUT1 acceleration statistics, laid out whenever chartLines is not 1.
	 */
	JLabel minOut1;
	JLabel avgOut1;
	JLabel maxOut1;
	
	/**
	 * These are the OUT2 acceleration statistics, laid out on the row below OUT1 under the same
	 * chartLines condition.
	 */
	JLabel minOut2;
	JLabel avgOut2;
	JLabel maxOut2;
	
	/**
	 * The VDD reading is laid out in the Average column on its own row, paired with the "VDD [mV]"
	 * label.
	 */
	JLabel vddValue;
	
	/**
	 * The first row of angle statistics is laid out for every chartLines value; only its row label
	 * changes between Differential and OUT1.
	 */
	JLabel minAngle1;
	JLabel avgAngle1;
	JLabel maxAngle1;
	JLabel stdevAngle1;
    
	/**
	 * The second row of angle statistics is laid out only when chartLines is greater than 1.
	 */
	JLabel minAngle2;
	JLabel avgAngle2;
	JLabel maxAngle2;
	JLabel stdevAngle2;
	
	/**
	 * stdevValue belongs to the single Differential row; stdevOut1 and stdevOut2 belong to the
	 * OUT1 and OUT2 rows.
	 */
	JLabel stdevValue;
	JLabel stdevOut1;
	JLabel stdevOut2;
	
	/**
	 * The temperature label and value form a fixed row in the angle statistics grid, above the
	 * samples-per-second row.
	 */
	JLabel temperatureLabel;
	JLabel temperatureValue;
	
	/**
	 * Each array has chartLines entries. Every traces1 entry keeps at most pointsPerChart points
	 * and every traces2 entry keeps at most anglePointsPerChart points, because Trace2DLtd drops
	 * the oldest point once full.
	 */
	protected ITrace2D[] traces1;
	protected ITrace2D[] traces2;
	
	/**
	 * This value comes from demo.inc.chart.points; it sizes the traces1 buffers and chooses the
	 * initial pointsCombo1 entry.
	 */
	private int pointsPerChart;
	
	/**
	 * configureChart splits only entries 1 and 2 of these arrays. Entry 0 ("Automatic") and entry
	 * 3 ("Manual") are display text and are never parsed.
	 */
	private String[] rangeOptions1;
	private String[] rangeOptions2;
	
	/**
	 * configureChart treats an index of -1 as 0 (Automatic) and writes the 0 back into the field.
	 */
	protected int rangeIndex1;
	protected int rangeIndex2;
	
	/**
	 * Both manual indices are set to 3, the position of the Manual entry in every option and label
	 * array.
	 */
	protected int manualRangeIndex1;
	protected int manualRangeIndex2;
	
	protected JLabel samplesPerSecondValue;
	
	/**
	 * These hold the index last applied to each axis; they start equal to the property values and
	 * configureChart refreshes them after mapping -1 to 0.
	 */
	protected int appliedRange1;
	protected int appliedRange2;
	
	/**
	 * angleFormat always keeps at least one integer digit and has as many fixed decimals as
	 * demo.angle.decimal.count asks for.
	 */
	protected DecimalFormat angleFormat;
	
	/**
	 * chartLines sets how many traces each chart gets and picks the one-row or two-row statistics
	 * layout. contentBackground is applied to every panel and control. The sensor from
	 * device.getSensorDevice() must be an AbstractIncSensor, or the cast below throws
	 * ClassCastException.
	 */
	public InclinometerChartPanel(MFIDemo mfiDemo, Color contentBackground, int chartLines, String accelLabel, String angleLabel)
	{
		// device, bundle, symbols, COLORS and the other names used below without a declaration are
		// inherited, so they are read only after this call.
		super(mfiDemo);
		
		rootPanel.setBackground(contentBackground);
		
		// Integer.valueOf throws NumberFormatException when the property is missing or not an
		// integer, and that aborts construction.
		pointsPerChart = Integer.valueOf(device.getDemoProperty("demo.inc.chart.points"));
		int anglePointsPerChart = Integer.valueOf(device.getDemoProperty("demo.inc.angle.chart.points"));
		
		// The inherited label field serves as scratch space for the decimal pattern. With a count
		// of 2 the loop builds "#0.00".
		label = "#0.";
        for (int i = 0; i < Integer.valueOf(device.getDemoProperty("demo.angle.decimal.count")); i++)
        {
        	label += "0";
        }
        
        // With the "#0.00" pattern, 1.5 formats as "1.50" and 0.5 as "0.50", because the "0"
        // before the separator forces a leading digit.
        angleFormat = new DecimalFormat(label, symbols);
		
		// This index is also passed to rangeCombo1.setSelectedIndex, so it must lie between -1 and
		// 3; any other value makes JComboBox throw IllegalArgumentException.
		rangeIndex1 = Integer.valueOf(device.getDemoProperty("demo.inc.chart.range"));
		appliedRange1 = rangeIndex1;
		
		rangeIndex2 = Integer.valueOf(device.getDemoProperty("demo.inc.angle.chart.range"));
		appliedRange2 = rangeIndex2;
		
		manualRangeIndex1 = 3;
		manualRangeIndex2 = 3;
		
		String smartRangeLabel = "Automatic";
		String manualRangeLabel = "Manual";
		
		// Fixed range entries are "min:max:minorTickSpacing"
		rangeOptions1 = new String[] { smartRangeLabel, "-0.6:0.6:0.2", "-1.1:1.1:0.275", manualRangeLabel};
		// For example, "-30.0:30.0:10" gives an axis from -30 to 30 with minor ticks every 10, so
		// there are six intervals.
		rangeOptions2 = new String[] { smartRangeLabel, "-30.0:30.0:10", "-90.0:90.0:15", manualRangeLabel};
		
		String manualAccLabel = manualRangeLabel;
		// The property strings are inserted verbatim, and only when the startup selection is
		// Manual. With min "-2" and max "2" the entry reads "Manual(-2 g .. 2 g)"; otherwise it is
		// the plain "Manual".
		if (rangeIndex1 == manualRangeIndex1)
		{
			String minRange = device.getDemoProperty("demo.inc.chart.manual.range.min");
			String maxRange = device.getDemoProperty("demo.inc.chart.manual.range.max");
			
			manualAccLabel = "Manual(" + minRange + " g .. " + maxRange + " g)";
		}

		// This array lines up index by index with rangeOptions1. The combo shows these texts while
		// configureChart parses rangeOptions1 at the same index, so reordering one array without
		// the other mismatches what the user sees and what is applied.
		String[] rangeLabels1 = new String[] { smartRangeLabel, "-0.6 g .. 0.6 g", "-1.1 g .. 1.1 g", manualAccLabel };
		
		String manualAngleLabel = manualRangeLabel;
		if (rangeIndex2 == manualRangeIndex2)
		{
			String minRange = device.getDemoProperty("demo.inc.angle.chart.manual.range.min");
			String maxRange = device.getDemoProperty("demo.inc.angle.chart.manual.range.max");
			
			manualAngleLabel = "Manual(" + minRange + " °" + " .. " + maxRange + " °" + ")";
		}
		
		String[] rangeLabels2 = new String[] { smartRangeLabel, "-30 ° .. 30 °", "-90 ° .. 90 °", manualAngleLabel };
		
		// traceIndex remembers the first axis not yet claimed, so two traces never take the same
		// axis color.
		traces1 = new Trace2DLtd[chartLines];
		int traceIndex = 0;
		
		AbstractIncSensor sensor = (AbstractIncSensor) device.getSensorDevice();
		
		// With fewer than three lines, each trace takes the color of the next enabled axis
		for (int i = 0; i < traces1.length; i++)
		{
			traces1[i] = new Trace2DLtd(pointsPerChart, "");
			if (chartLines < 3)
			{
				// Worked example: with chartLines 2, axis 0 disabled and axes 1 and 2 enabled,
				// trace 0 scans k=0,1, takes COLORS[1] and sets traceIndex to 2. Trace 1 then
				// scans k=2 and takes COLORS[2]. If the scan finds no enabled axis, the trace
				// keeps its default color.
				for (int k = traceIndex; k < 3; k++)
				{
					if (sensor.isAxisEnabled(k))
					{
						traces1[i].setColor(COLORS[k]);
						traceIndex = k + 1;
						break;
					}
				}
			}
			else
			{
				// With three or more lines the colors go by position, so COLORS needs at least
				// chartLines entries.
				traces1[i].setColor(COLORS[i]);
			}
		}
		
		traces2 = new Trace2DLtd[chartLines];
		// traceIndex is reset so that each angle trace gets the same color as the acceleration
		// trace for the same axis.
		traceIndex = 0;
		
		for (int i = 0; i < traces2.length; i++)
		{
			// The angle traces use their own point limit, anglePointsPerChart.
			traces2[i] = new Trace2DLtd(anglePointsPerChart, "");
			if (chartLines < 3)
			{
				for (int k = traceIndex; k < 3; k++)
				{
					if (sensor.isAxisEnabled(k))
					{
						traces2[i].setColor(COLORS[k]);
						traceIndex = k + 1;
						break;
					}
				}
			}
			else
			{
				traces2[i].setColor(COLORS[i]);
			}
		}
		
		primaryChart = new ZoomableChart();
		
		primaryChart.setBackground(contentBackground);
        primaryChart.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        primaryChart.setGridColor(Color.LIGHT_GRAY);
        
        primaryChart.setUseAntialiasing(antialiasing);
        primaryChart.setToolTipText(
        		bundle.getString("Chart_tool_tip_text"));
        primaryChart.setMinPaintLatency(paintLatency);
        
        // The X axis is neither drawn nor gridded, so only the Y axis carries a scale.
        primaryChart.getAxisX().setPaintGrid(false);
        primaryChart.getAxisX().setVisible(false);
        
        primaryChart.getAxisY().getAxisTitle().setTitle("");
        primaryChart.getAxisY().setPaintGrid(true);
        // The Y tick labels use the inherited fractionPattern, not angleFormat, on both charts.
        primaryChart.getAxisY().setFormatter(new LabelFormatterNumber(new DecimalFormat(fractionPattern, symbols)));
        
        int traceHighlighterIndex = 0;
		// traceHighlighterIndex steps through traces1 in the same order as the enhanced for, so
		// each highlighter lands on the trace that was just added.
		for (ITrace2D trace : traces1)
		{
			primaryChart.addTrace(trace);
			traces1[traceHighlighterIndex++].setPointHighlighter(new PointPainterDisc(tickCount));
		}
		
		// The disc highlighters stay installed, but highlighting is switched off for the chart, so
		// they are not drawn while it stays off.
		primaryChart.enablePointHighlighting(false);
		primaryChart.setToolTipType(Chart2D.ToolTipType.NONE);
		primaryChart.setToolTipText(bundle.getString("Chart_tool_tip_text"));
		
		// Both ChartPanels ask for 480x350, which sets the base size of the two side-by-side
		// columns.
		ChartPanel chartPanel1 = new ChartPanel(primaryChart);
		chartPanel1.setPreferredSize(new Dimension(480, 350));
		
        // secondaryChart is configured with the same steps as primaryChart; changes to one chart's
        // look should be mirrored in the other.
        secondaryChart = new ZoomableChart();
		
        secondaryChart.setBackground(contentBackground);
        secondaryChart.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        secondaryChart.setGridColor(Color.LIGHT_GRAY);
        
        secondaryChart.setUseAntialiasing(antialiasing);
        secondaryChart.setToolTipText(
        		bundle.getString("Chart_tool_tip_text"));
        secondaryChart.setMinPaintLatency(paintLatency);
        
        secondaryChart.getAxisX().setPaintGrid(false);
        secondaryChart.getAxisX().setVisible(false);
        
        secondaryChart.getAxisY().getAxisTitle().setTitle("");
        secondaryChart.getAxisY().setPaintGrid(true);
        secondaryChart.getAxisY().setFormatter(new LabelFormatterNumber(new DecimalFormat(fractionPattern, symbols)));
        
        traceHighlighterIndex = 0;
		for (ITrace2D trace : traces2)
		{
			secondaryChart.addTrace(trace);
			traces2[traceHighlighterIndex++].setPointHighlighter(new PointPainterDisc(tickCount));
		}
		
		secondaryChart.enablePointHighlighting(false);
		secondaryChart.setToolTipType(Chart2D.ToolTipType.NONE);
		secondaryChart.setToolTipText(bundle.getString("Chart_tool_tip_text"));
		
		ChartPanel chartPanel2 = new ChartPanel(secondaryChart);
		chartPanel2.setPreferredSize(new Dimension(480, 350));
		
		String pointsPerChartLabel = bundle.getString("Amount_of_points_per_chart_text");
		
		JLabel pointsLabel1 = new JLabel(pointsPerChartLabel);
		pointsLabel1.setToolTipText(bundle.getString("Amount_of_points_per_chart_tooltip_text"));
		
		pointsCombo1 = new JComboBox();
		pointsCombo1.setEditable(true);
		
		for (int points : sampleIntervals)
		{
			pointsCombo1.addItem(String.valueOf(points));
		}

		boolean foundPoint = false;
		
		// The loop does not break, so if sampleIntervals holds the same value twice, the later
		// index is the one selected.
		for (int i = 0; i < sampleIntervals.length; i++)
		{
			if (sampleIntervals[i] == pointsPerChart)
			{
				foundPoint = true;
				pointsCombo1.setSelectedIndex(i);
			}
		}
		
		// When the count is not a listed option, the selection is cleared and the number is put
		// into the editable field. For example, with options 100, 500 and 1000 and a property of
		// 300, the field shows "300" and no list entry is highlighted.
		if (!foundPoint)
		{
			pointsCombo1.setSelectedIndex(-1);
			pointsCombo1.setSelectedItem(String.valueOf(pointsPerChart));
		}
		
		pointsCombo1.setToolTipText(bundle.getString("Amount_of_points_per_chart_tooltip_text"));
		// The listener is attached only after the initial selection is made, so building the combo
		// does not fire InclinometerAccPointsListener. Keep this order when editing; pointsCombo2,
		// rangeCombo1 and rangeCombo2 follow the same rule.
		pointsCombo1.addActionListener(new InclinometerAccPointsListener(this));
		
		JLabel pointsLabel2 = new JLabel(pointsPerChartLabel);
		pointsLabel2.setToolTipText(bundle.getString("Amount_of_points_per_chart_tooltip_text"));
		
		pointsCombo2 = new JComboBox();
		pointsCombo2.setEditable(true);
		
		for (int points : sampleIntervals)
		{
			pointsCombo2.addItem(String.valueOf(points));
		}

		foundPoint = false;
		
		for (int i = 0; i < sampleIntervals.length; i++)
		{
			// pointsCombo2 is matched against anglePointsPerChart, not pointsPerChart, so the two
			// combos can start on different values.
			if (sampleIntervals[i] == anglePointsPerChart)
			{
				foundPoint = true;
				pointsCombo2.setSelectedIndex(i);
			}
		}
		
		if (!foundPoint)
		{
			pointsCombo2.setSelectedIndex(-1);
			pointsCombo2.setSelectedItem(String.valueOf(anglePointsPerChart));
		}
		
		pointsCombo2.setToolTipText(bundle.getString("Amount_of_points_per_chart_tooltip_text"));
		pointsCombo2.addActionListener(new InclinometerAnglePointsListener(this));
		
		String rangeLabel = bundle.getString("Inc_chart_range_text");
		JLabel dataRangeLabel1 = new JLabel(rangeLabel);
		dataRangeLabel1.setToolTipText(bundle.getString("Inc_chart_range_tooltip_text"));
		
		rangeCombo1 = new JComboBox(rangeLabels1);
		rangeCombo1.setToolTipText(bundle.getString("Inc_chart_range_tooltip_text"));
        rangeCombo1.setBackground(contentBackground);
		// The selection is made before InclinometerAccRangeListener is attached further down, so it
		// triggers no range change. configureChart applies this initial range instead.
		rangeCombo1.setSelectedIndex(rangeIndex1);
		
		resetZoomButton1 = new JButton(bundle.getString("Reset_zoom_button_text"));
		resetZoomButton1.setToolTipText(bundle.getString("Reset_zoom_button_tooltip_text"));
		resetZoomButton1.setBackground(contentBackground);
		
		freezeButton1 = new JButton(bundle.getString("Freeze_chart_button_text"));
		freezeButton1.setToolTipText(bundle.getString("Freeze_chart_button_tooltip_text"));
		freezeButton1.setBackground(contentBackground);
		
		JPanel buttonPanel1 = new JPanel();
		buttonPanel1.setBackground(contentBackground);
		
		// Every component in a GroupLayout must appear in both the horizontal and the vertical
		// group. Adding a component to only one of them makes GroupLayout throw
		// IllegalStateException when the panel is laid out.
		GroupLayout buttonLayout1 = new GroupLayout(buttonPanel1);
		buttonPanel1.setLayout(buttonLayout1);
		
		buttonLayout1.setAutoCreateGaps(false);
		buttonLayout1.setAutoCreateContainerGaps(true);
		
		// Three columns (labels, combos, buttons) are placed in sequence. Min and max set to
		// PREFERRED_SIZE fix each width: -1 means the component's own preferred width, 120 pins
		// the range combo and 115 pins each button.
		buttonLayout1.setHorizontalGroup(buttonLayout1.createSequentialGroup()
				.addGroup(buttonLayout1.createParallelGroup(Alignment.LEADING)
						.addComponent(dataRangeLabel1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(pointsLabel1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
				)
				.addGap(10)
				.addGroup(buttonLayout1.createParallelGroup(Alignment.LEADING)
						.addComponent(rangeCombo1, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
						.addComponent(pointsCombo1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
				)
				.addGap(20)
				.addGroup(buttonLayout1.createParallelGroup(Alignment.LEADING)
						.addComponent(freezeButton1, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
						.addComponent(resetZoomButton1, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
				)
		);
		
		// The two rows are baseline aligned, so the texts of label, combo and button share a line;
		// 5 pixels separate the rows.
		buttonLayout1.setVerticalGroup(buttonLayout1.createSequentialGroup()
				.addGroup(buttonLayout1.createParallelGroup(Alignment.BASELINE)
						.addComponent(dataRangeLabel1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(rangeCombo1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(freezeButton1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
				)
				.addGap(5)
				.addGroup(buttonLayout1.createParallelGroup(Alignment.BASELINE)
        				.addComponent(pointsLabel1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
        				.addComponent(pointsCombo1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
        				.addComponent(resetZoomButton1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
				)
		);
		
		// linkSize gives both combos the larger of their preferred widths, and does the same for
		// the two buttons, so the columns line up.
		buttonLayout1.linkSize(SwingConstants.HORIZONTAL, new Component[] { rangeCombo1, pointsCombo1 });
		buttonLayout1.linkSize(SwingConstants.HORIZONTAL, new Component[] { freezeButton1, resetZoomButton1 });
		
		JLabel dataRangeLabel2 = new JLabel(rangeLabel);
		dataRangeLabel2.setToolTipText(bundle.getString("Inc_chart_range_tooltip_text"));
		
		rangeCombo2 = new JComboBox(rangeLabels2);
		rangeCombo2.setToolTipText(bundle.getString("Inc_chart_range_tooltip_text"));
        rangeCombo2.setBackground(contentBackground);
		rangeCombo2.setSelectedIndex(rangeIndex2);
		
		resetZoomButton2 = new JButton(bundle.getString("Reset_zoom_button_text"));
		resetZoomButton2.setToolTipText(bundle.getString("Reset_zoom_button_tooltip_text"));
		resetZoomButton2.setBackground(contentBackground);
		
		freezeButton2 = new JButton(bundle.getString("Freeze_chart_button_text"));
		freezeButton2.setToolTipText(bundle.getString("Freeze_chart_button_tooltip_text"));
		freezeButton2.setBackground(contentBackground);
				
		JPanel buttonPanel2 = new JPanel();
		buttonPanel2.setBackground(contentBackground);
		
		// buttonLayout2 repeats buttonLayout1 for the angle controls; keep the two layouts in
		// step.
		GroupLayout buttonLayout2 = new GroupLayout(buttonPanel2);
		buttonPanel2.setLayout(buttonLayout2);
		
		buttonLayout2.setAutoCreateGaps(false);
		buttonLayout2.setAutoCreateContainerGaps(true);
		
		buttonLayout2.setHorizontalGroup(buttonLayout2.createSequentialGroup()
				.addGroup(buttonLayout2.createParallelGroup(Alignment.LEADING)
						.addComponent(dataRangeLabel2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(pointsLabel2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
				)
				.addGap(10)
				.addGroup(buttonLayout2.createParallelGroup(Alignment.LEADING)
						.addComponent(rangeCombo2, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
						.addComponent(pointsCombo2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
				)
				.addGap(20)
				.addGroup(buttonLayout2.createParallelGroup(Alignment.LEADING)
						.addComponent(freezeButton2, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
						.addComponent(resetZoomButton2, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
				)
		);
		
		buttonLayout2.setVerticalGroup(buttonLayout2.createSequentialGroup()
				.addGroup(buttonLayout2.createParallelGroup(Alignment.BASELINE)
						.addComponent(dataRangeLabel2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(rangeCombo2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addComponent(freezeButton2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
				)
				.addGap(5)
				.addGroup(buttonLayout2.createParallelGroup(Alignment.BASELINE)
        				.addComponent(pointsLabel2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
        				.addComponent(pointsCombo2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
        				.addComponent(resetZoomButton2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
				)
		);
		
		buttonLayout2.linkSize(SwingConstants.HORIZONTAL, new Component[] { rangeCombo2, pointsCombo2 });
		buttonLayout2.linkSize(SwingConstants.HORIZONTAL, new Component[] { freezeButton2, resetZoomButton2 });
		
		// The BoxLayout stacks children top to bottom in add order: title, chart and buttons here,
		// then the statistics panel appended near the end of the constructor.
		JPanel accelPanel = new JPanel();
		accelPanel.setBackground(contentBackground);
		accelPanel.setLayout(new BoxLayout(accelPanel, BoxLayout.Y_AXIS));
		
		JPanel accelLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		accelLabelPanel.setBackground(contentBackground);
		accelLabelPanel.add(new JLabel(accelLabel));
		
		accelPanel.add(accelLabelPanel);
        accelPanel.add(chartPanel1);
        accelPanel.add(buttonPanel1);
		
        // The inherited chart listeners are attached before the panel's own button and combo
        // listeners.
        super.addChartListeners(primaryChart);
        
        resetZoomButton1.addActionListener(new InclinometerAccZoomResetListener(this));
        freezeButton1.addActionListener(new ChartFreezeListener(this));
        rangeCombo1.addActionListener(new InclinometerAccRangeListener(this));
        
        // This is the only point where the startup range reaches the primary Y axis, because the
        // combo selection was made before its listener existed.
        configureChart(primaryChart);
		
		JPanel anglePanel = new JPanel();
		anglePanel.setBackground(contentBackground);
		anglePanel.setLayout(new BoxLayout(anglePanel, BoxLayout.Y_AXIS));
		
		JPanel angleLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		angleLabelPanel.setBackground(contentBackground);
		angleLabelPanel.add(new JLabel(angleLabel));
		anglePanel.add(angleLabelPanel);
		
        anglePanel.add(chartPanel2);
        anglePanel.add(buttonPanel2);
		
        super.addChartListeners(secondaryChart);
        
        resetZoomButton2.addActionListener(new InclinometerAngleZoomResetListener(this));
        // The angle chart's freeze button uses its own listener class, unlike the acceleration
        // chart's.
        freezeButton2.addActionListener(new InclinometerAngleFreezeListener(this));
        rangeCombo2.addActionListener(new InclinometerAngleRangeListener(this));
        
        configureChart(secondaryChart);
        
        // The timer is created stopped; apply starts it and release stops it. javax.swing.Timer
        // takes updateLatency as a delay in milliseconds and fires on the event dispatch thread.
        timer = new Timer(updateLatency, new DataUpdateListener(this));
        
        JPanel accelStatsPanel = new JPanel();
        accelStatsPanel.setBackground(contentBackground);
        
        JLabel diffLabel = new JLabel("Differential [g]");
        diffLabel.setForeground(ChartDemo.COLORS[0]);
        
    	JLabel minOut1Label = new JLabel("OUT1 [g]");
    	minOut1Label.setForeground(ChartDemo.COLORS[0]);
    	
    	JLabel minOut2Label = new JLabel("OUT2 [g]");
    	minOut2Label.setForeground(ChartDemo.COLORS[1]);
        
    	JLabel vddLabel = new JLabel("VDD [mV]");
        
    	JLabel minLabel = new JLabel(bundle.getString("Minimum_data_text"));
    	JLabel avgLabel = new JLabel(bundle.getString("Average_data_text"));
    	JLabel maxLabel = new JLabel(bundle.getString("Maximum_data_text"));
    	JLabel stdevLabel = new JLabel(bundle.getString("Stdev_data_text") + " (σ)");
    	
        minValue = new JLabel("-");
        avgValue = new JLabel("-");
        maxValue = new JLabel("-");
        
        minOut1 = new JLabel("-");
        avgOut1 = new JLabel("-");
        maxOut1 = new JLabel("-");
        
        minOut2 = new JLabel("-");
        avgOut2 = new JLabel("-");
        maxOut2 = new JLabel("-");
        
        stdevValue = new JLabel("-");
        stdevOut1 = new JLabel("-");
        stdevOut2 = new JLabel("-");
        
        vddValue = new JLabel("-");
        
        GroupLayout accelStatsLayout = new GroupLayout(accelStatsPanel);        
        accelStatsPanel.setLayout(accelStatsLayout);
        
        accelStatsLayout.setAutoCreateGaps(true);
        accelStatsLayout.setAutoCreateContainerGaps(true);
        
        // col1 holds the row labels and col2 to col5 hold Minimum, Average, Maximum and σ. Each
        // value label must sit in the column of its heading and in the row of its label in the
        // vertical group.
        ParallelGroup col1 = accelStatsLayout.createParallelGroup();
        ParallelGroup col2 = accelStatsLayout.createParallelGroup();
        ParallelGroup col3 = accelStatsLayout.createParallelGroup();
        ParallelGroup col4 = accelStatsLayout.createParallelGroup();
        ParallelGroup col5 = accelStatsLayout.createParallelGroup();
        
        Group horizontalGroup = accelStatsLayout.createSequentialGroup();
        // A chartLines of exactly 1 gives the single Differential row; any other value gives the
        // OUT1 and OUT2 rows. The vertical branch further down uses the same test, and the two
        // must stay in step.
        if (chartLines == 1)
        {
            col1.addComponent(diffLabel, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE);
        }
        else
        {
        	col1.addComponent(minOut1Label, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE);
        	col1.addComponent(minOut2Label, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE);
        }
        col1.addComponent(vddLabel, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE);
        
        horizontalGroup.addGroup(col1);
        
        horizontalGroup.addGap(20);
        
        col2.addComponent(minLabel, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
        
        if (chartLines == 1)
        {
        	col2.addComponent(minValue, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
        }
        else
        {
            col2.addComponent(minOut1, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
            col2.addComponent(minOut2, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
        }
        
        horizontalGroup.addGroup(col2);
        
        horizontalGroup.addGap(20);
        
        col3.addComponent(avgLabel, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
        
        if (chartLines == 1)
        {
        	col3.addComponent(avgValue, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
        }
        else
        {
            col3.addComponent(avgOut1, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
            col3.addComponent(avgOut2, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
        }
        
        // vddValue is added only to the Average column, so the VDD row has a value under Average
        // and empty cells under the other headings.
        col3.addComponent(vddValue, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
        
        horizontalGroup.addGroup(col3);
        
        horizontalGroup.addGap(20);
        
        col4.addComponent(maxLabel, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
        
        if (chartLines == 1)
        {
        	col4.addComponent(maxValue, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
        }
        else
        {
            col4.addComponent(maxOut1, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
            col4.addComponent(maxOut2, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
        }
        
        horizontalGroup.addGroup(col4);
        
        horizontalGroup.addGap(20);
        
        col5.addComponent(stdevLabel, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
        
        if (chartLines == 1)
        {
        	col5.addComponent(stdevValue, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
        }
        else
        {
            col5.addComponent(stdevOut1, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
            col5.addComponent(stdevOut2, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
        }
        
        horizontalGroup.addGroup(col5);
        
        accelStatsLayout.setHorizontalGroup(horizontalGroup);

		Group verticalGroup = accelStatsLayout.createSequentialGroup();
		
        // Row 1 has no entry in col1, so the top-left cell is empty and the headings line up with
        // the value columns.
        ParallelGroup row1 = accelStatsLayout.createParallelGroup(Alignment.BASELINE);
        
        row1.addComponent(minLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
        row1.addComponent(avgLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
        row1.addComponent(maxLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
        row1.addComponent(stdevLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
        
        verticalGroup.addGroup(row1);
		
		verticalGroup.addGap(5);
		
		// This branch mirrors the column branches above; each label placed in a column here gets
		// the same row.
		if (chartLines == 1)
		{
			ParallelGroup row2 = accelStatsLayout.createParallelGroup(Alignment.BASELINE);
			
			row2.addComponent(diffLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
			row2.addComponent(minValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
			row2.addComponent(avgValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
			row2.addComponent(maxValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
			row2.addComponent(stdevValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
			
			verticalGroup.addGroup(row2);
		}
		else
		{
			ParallelGroup row2 = accelStatsLayout.createParallelGroup(Alignment.BASELINE);
			
			row2.addComponent(minOut1Label, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
			row2.addComponent(minOut1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
			row2.addComponent(avgOut1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
			row2.addComponent(maxOut1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
			row2.addComponent(stdevOut1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
			
			verticalGroup.addGroup(row2);
			
			verticalGroup.addGap(5);
			
			ParallelGroup row3 = accelStatsLayout.createParallelGroup(Alignment.BASELINE);
			
			row3.addComponent(minOut2Label, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
			row3.addComponent(minOut2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
			row3.addComponent(avgOut2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
			row3.addComponent(maxOut2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
			row3.addComponent(stdevOut2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
			
			verticalGroup.addGroup(row3);
		}
		
		verticalGroup.addGap(5);
		
		ParallelGroup row4 = accelStatsLayout.createParallelGroup(Alignment.BASELINE);
		
		row4.addComponent(vddLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
		row4.addComponent(vddValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
		
		verticalGroup.addGroup(row4);
		
		accelStatsLayout.setVerticalGroup(verticalGroup);
		
		JPanel angleStatsPanel = new JPanel();
		angleStatsPanel.setBackground(contentBackground);
		
		JLabel minAngleLabel = new JLabel(bundle.getString("Minimum_data_text"));
    	JLabel avgAngleLabel = new JLabel(bundle.getString("Average_data_text"));
    	JLabel maxAngleLabel = new JLabel(bundle.getString("Maximum_data_text"));
    	JLabel stdevAngleLabel = new JLabel(bundle.getString("Stdev_data_text") + " (σ)");
    	
    	JLabel samplesLabel = new JLabel(bundle.getString("Samples_per_second_text"));

        samplesPerSecondValue = new JLabel("-");
        
        minAngle1 = new JLabel("-");
        avgAngle1 = new JLabel("-");
        maxAngle1 = new JLabel("-");
        stdevAngle1 = new JLabel("-");
        
        minAngle2 = new JLabel("-");
        avgAngle2 = new JLabel("-");
        maxAngle2 = new JLabel("-");
        stdevAngle2 = new JLabel("-");
        
        String diffStr = "Differential [" + "°" + "]";
        String outStr1 = "OUT1 [" + "°" + "]";
        String outStr2 = "OUT2 [" + "°" + "]";
        
        JLabel diffAngleLabel = new JLabel(diffStr);
        diffAngleLabel.setForeground(ChartDemo.COLORS[0]);
        
    	JLabel minOut1AngleLabel = new JLabel(outStr1);
    	minOut1AngleLabel.setForeground(ChartDemo.COLORS[0]);
    	
    	JLabel minOut2AngleLabel = new JLabel(outStr2);
    	minOut2AngleLabel.setForeground(ChartDemo.COLORS[1]);

        String angleTempLabel = bundle.getString("ASIC_temperature_text") + " [°" + "C]";
        
        temperatureLabel = new JLabel(angleTempLabel);
        temperatureValue = new JLabel("-");
        
        GroupLayout angleStatsLayout = new GroupLayout(angleStatsPanel);        
        angleStatsPanel.setLayout(angleStatsLayout);
        
        // Unlike the acceleration grid, automatic gaps are off here, so only the explicit 20-pixel
        // column gaps and 5-pixel row gaps separate cells.
        angleStatsLayout.setAutoCreateGaps(false);
        angleStatsLayout.setAutoCreateContainerGaps(true);
        
        ParallelGroup ang_col1 = angleStatsLayout.createParallelGroup();
        ParallelGroup ang_col2 = angleStatsLayout.createParallelGroup();
        ParallelGroup ang_col3 = angleStatsLayout.createParallelGroup();
        ParallelGroup ang_col4 = angleStatsLayout.createParallelGroup();
        ParallelGroup ang_col5 = angleStatsLayout.createParallelGroup();
        
        Group ang_horizontalGroup = angleStatsLayout.createSequentialGroup();
        
        if (chartLines == 1)
        {
            ang_col1.addComponent(diffAngleLabel, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE);
        }
        else
        {
        	ang_col1.addComponent(minOut1AngleLabel, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE);
        	ang_col1.addComponent(minOut2AngleLabel, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE);
        }
        // The temperature and samples labels keep their natural width, while the other row labels
        // are fixed at 120; col1 takes the widest of them.
        ang_col1.addComponent(temperatureLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
        ang_col1.addComponent(samplesLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
        
        ang_horizontalGroup.addGroup(ang_col1);
        
        ang_horizontalGroup.addGap(20);
        
        ang_col2.addComponent(minAngleLabel, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
        
        if (chartLines == 1)
        {
        	ang_col2.addComponent(minAngle1, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
        }
        else
        {
        	// minAngle1 is added in both branches; the branches differ only by adding minAngle2.
        	ang_col2.addComponent(minAngle1, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
        	ang_col2.addComponent(minAngle2, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
        }
        
        // The temperature and samples-per-second values are placed in the Minimum column, each on
        // its own row.
        ang_col2.addComponent(temperatureValue, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
        ang_col2.addComponent(samplesPerSecondValue, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
        
        ang_horizontalGroup.addGroup(ang_col2);
        
        ang_horizontalGroup.addGap(20);
        
        ang_col3.addComponent(avgAngleLabel, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
        
        if (chartLines == 1)
        {
        	ang_col3.addComponent(avgAngle1, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
        }
        else
        {
        	ang_col3.addComponent(avgAngle1, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
        	ang_col3.addComponent(avgAngle2, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
        }
        
        ang_horizontalGroup.addGroup(ang_col3);
        
        ang_horizontalGroup.addGap(20);
        
        ang_col4.addComponent(maxAngleLabel, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
        
        if (chartLines == 1)
        {
        	ang_col4.addComponent(maxAngle1, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
        }
        else
        {
        	ang_col4.addComponent(maxAngle1, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
        	ang_col4.addComponent(maxAngle2, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
        }
        
        ang_horizontalGroup.addGroup(ang_col4);
        
        ang_horizontalGroup.addGap(20);
        
        ang_col5.addComponent(stdevAngleLabel, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
        
        if (chartLines == 1)
        {
        	ang_col5.addComponent(stdevAngle1, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
        }
        else
        {
        	ang_col5.addComponent(stdevAngle1, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
        	ang_col5.addComponent(stdevAngle2, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE);
        }
        
        ang_horizontalGroup.addGroup(ang_col5);
        
        angleStatsLayout.setHorizontalGroup(ang_horizontalGroup);

		Group ang_verticalGroup = angleStatsLayout.createSequentialGroup();
		
        ParallelGroup ang_row1 = angleStatsLayout.createParallelGroup(Alignment.BASELINE);
        
        ang_row1.addComponent(minAngleLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
        ang_row1.addComponent(avgAngleLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
        ang_row1.addComponent(maxAngleLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
        ang_row1.addComponent(stdevAngleLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
        
        ang_verticalGroup.addGroup(ang_row1);
		
        ang_verticalGroup.addGap(5);
        
        ParallelGroup ang_row2 = angleStatsLayout.createParallelGroup(Alignment.BASELINE);
        
        // Only the row label depends on chartLines; the four angle values for row 2 are added in
        // every case.
        if (chartLines == 1)
        {
        	ang_row2.addComponent(diffAngleLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
        }
        else
        {
        	ang_row2.addComponent(minOut1AngleLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
        }
        ang_row2.addComponent(minAngle1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
        ang_row2.addComponent(avgAngle1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
        ang_row2.addComponent(maxAngle1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
        ang_row2.addComponent(stdevAngle1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
        
        ang_verticalGroup.addGroup(ang_row2);
        
        ang_verticalGroup.addGap(5);
		
		// The column branches test chartLines == 1 while this test is > 1. They agree for any
		// chartLines of 1 or more, which keeps minAngle2 and its row present in both groups.
		if (chartLines > 1)
		{
			ParallelGroup ang_row3 = angleStatsLayout.createParallelGroup(Alignment.BASELINE);
			
			ang_row3.addComponent(minOut2AngleLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
			ang_row3.addComponent(minAngle2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
			ang_row3.addComponent(avgAngle2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
			ang_row3.addComponent(maxAngle2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
			ang_row3.addComponent(stdevAngle2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
			
			ang_verticalGroup.addGroup(ang_row3);
			
			ang_verticalGroup.addGap(5);
		}
		
		ParallelGroup ang_row4 = angleStatsLayout.createParallelGroup(Alignment.BASELINE);
		
		ang_row4.addComponent(temperatureLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
		ang_row4.addComponent(temperatureValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
		
		ang_verticalGroup.addGroup(ang_row4);
		
		ang_verticalGroup.addGap(5);
		
		ParallelGroup ang_row5 = angleStatsLayout.createParallelGroup(Alignment.BASELINE);
		
		ang_row5.addComponent(samplesLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
		ang_row5.addComponent(samplesPerSecondValue, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE);
		
		ang_verticalGroup.addGroup(ang_row5);
		
		angleStatsLayout.setVerticalGroup(ang_verticalGroup);
        
        // The statistics panels are appended last, so they appear below each chart's button panel.
        accelPanel.add(accelStatsPanel);

        anglePanel.add(angleStatsPanel);
        
        JPanel contentPanel = new JPanel();
        contentPanel.setBackground(contentBackground);
        GroupLayout contentLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentLayout);
        
        contentLayout.setAutoCreateGaps(true);
        contentLayout.setAutoCreateContainerGaps(true);
        
        // Both panels share one parallel group vertically but sit in sequence horizontally, so
        // they appear side by side with their tops aligned.
        contentLayout.setVerticalGroup(contentLayout.createSequentialGroup()
        		.addGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        				.addComponent(accelPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        				.addComponent(anglePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        		)
        );
        
        contentLayout.setHorizontalGroup(contentLayout.createSequentialGroup()
        		.addGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        				.addComponent(accelPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        		)
        		.addGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(anglePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        		)
        );
        
        // Linking the sizes gives both columns the width of the wider panel.
        contentLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { accelPanel, anglePanel });
        
        rootPanel.add(contentPanel);
	}

	@Override
	public final BaseView getView()
	{
		return rootPanel;
	}
	
	@Override
	public final void addSample(SensorReading reading)
	{
		// A reading is queued only while zoomDisabled is set, no clearing is in progress and the
		// device reports streaming. Any other reading is dropped without notice, including every
		// call after release clears zoomDisabled.
		if (zoomDisabled && !clearing && device.isStreaming())
		{
			items.add(reading);
		}
	}

	@Override
	protected final void configureChart(ZoomableChart chart)
	{
		// Any chart other than primaryChart takes the angle branch, so only primaryChart or
		// secondaryChart should be passed.
		if (chart == primaryChart)
		{
			// An index of -1 is what JComboBox reports with no selection; it is applied as
			// Automatic and written back.
			if (rangeIndex1 == -1)
			{
				rangeIndex1 = 0;
			}

			appliedRange1 = rangeIndex1;
			
			IAxis axis = chart.getAxesYLeft().get(0);

			// Manual bounds are read from properties on every call. A missing value makes
			// Double.parseDouble throw NullPointerException and a non-numeric one throws
			// NumberFormatException. With min -2 and max 2 the axis is fixed to Range(-2, 2), and
			// a span of 4.0 with 10 is passed to niceTickSpacing.
			if (rangeIndex1 == manualRangeIndex1)
			{
				double minRange = Double.parseDouble(device.getDemoProperty("demo.inc.chart.manual.range.min"));
				double maxRange = Double.parseDouble(device.getDemoProperty("demo.inc.chart.manual.range.max"));
				
				axis.setRangePolicy(new RangePolicyFixedViewport(new Range(minRange, maxRange)));
	
				axis.setAxisScalePolicy(new AxisScalePolicyManualTicks());
				axis.setMinorTickSpacing(niceTickSpacing((float) (maxRange - minRange), 10f));
			}
			else if (rangeIndex1 != 0)
			{
				// For index 2, "-1.1:1.1:0.275" splits into -1.1, 1.1 and 0.275. That fixes the
				// viewport to -1.1..1.1 with a minor tick every 0.275, which gives 8 intervals
				// over the 2.2 span.
				String[] split = rangeOptions1[rangeIndex1].split(":");
			
				double minRange = Double.parseDouble(split[0]);
				double maxRange = Double.parseDouble(split[1]);
				
				axis.setRangePolicy(new RangePolicyFixedViewport(new Range(minRange, maxRange)));
	
				axis.setAxisScalePolicy(new AxisScalePolicyManualTicks());
				axis.setMinorTickSpacing(Double.parseDouble(split[2]));
			}
			else
			{
				// Automatic mode lets the range follow the data and lets the best-fit policy
				// choose ticks; the minor spacing is reset to 1.0 so a previous fixed spacing does
				// not carry over.
				axis.setRangePolicy(new RangePolicyUnbounded());
				
				axis.setAxisScalePolicy(new AxisScalePolicyAutomaticBestFit());
				axis.setMinorTickSpacing(1.0);
			}
		}
		else
		{
			if (rangeIndex2 == -1)
			{
				rangeIndex2 = 0;
			}

			appliedRange2 = rangeIndex2;
			
			IAxis axis = chart.getAxesYLeft().get(0);

			// This branch tests 0 before the fixed presets, the reverse of the primary branch, and
			// gives the same result for indices 0 to 3. Index 1, "-30.0:30.0:10", fixes the axis
			// to -30..30 with minor ticks every 10.
			if (rangeIndex2 == manualRangeIndex2)
			{
				double minRange = Double.parseDouble(device.getDemoProperty("demo.inc.angle.chart.manual.range.min"));
				double maxRange = Double.parseDouble(device.getDemoProperty("demo.inc.angle.chart.manual.range.max"));
				
				axis.setRangePolicy(new RangePolicyFixedViewport(new Range(minRange, maxRange)));
	
				axis.setAxisScalePolicy(new AxisScalePolicyManualTicks());
				axis.setMinorTickSpacing(niceTickSpacing((float) (maxRange - minRange), 10f));
			}
			else if (rangeIndex2 == 0)
			{
				axis.setRangePolicy(new RangePolicyUnbounded());
				
				axis.setAxisScalePolicy(new AxisScalePolicyAutomaticBestFit());
				axis.setMinorTickSpacing(1.0);
			}
			else
			{
				String[] split = rangeOptions2[rangeIndex2].split(":");
				
				double minRange = Double.parseDouble(split[0]);
				double maxRange = Double.parseDouble(split[1]);
				
				axis.setRangePolicy(new RangePolicyFixedViewport(new Range(minRange, maxRange)));
				
				axis.setAxisScalePolicy(new AxisScalePolicyManualTicks());
				axis.setMinorTickSpacing(Double.parseDouble(split[2]));
			}
		}
	}

	@Override
	public final void apply(SensorRemote observer)
	{
		try
        {
			// If registration throws RemoteException, the trace is printed and the timer still
			// starts, so the panel runs with no readings arriving.
			observer.addReadingListener(this);
        }
        catch (RemoteException ex)
        {
        	ex.printStackTrace();
        }
        
        timer.start();
	}
	
	@Override
	public final void release(SensorRemote observer)
	{
		// This is cleared first so addSample stops queuing readings before the timer stops
		// and the listener is removed.
		zoomDisabled = false;
		
		// Stopping the timer first means no further ticks are delivered once the charts are
		// destroyed below.
		timer.stop();
		
		try
        {
			// A failed removal is only printed, and cleanup continues, so the charts are still
			// destroyed.
			observer.removeReadingListener(this);
        }
        catch (RemoteException ex)
        {
        	ex.printStackTrace();
        }
        
        // Traces are removed before each chart is destroyed. Nothing in this class recreates the
        // charts afterwards.
        primaryChart.removeAllTraces();
		primaryChart.destroy();
		secondaryChart.removeAllTraces();
		secondaryChart.destroy();
	}
}
