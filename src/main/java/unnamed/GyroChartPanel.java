/*
 * Builds a Swing view that plots gyro angular-rate readings from the demo's sensor device as
 * traceCount coloured traces. Below the chart it shows a min, average, max and standard-deviation
 * table for each plotted axis, plus sample rate, temperature and a status LED. The constructor
 * reads the stored point count and range choice from demo properties, then builds the traces,
 * chart, controls and readout panels. It also wires listener classes that work directly on the
 * panel's package-visible fields. apply registers the panel as a reading listener and starts a
 * timer that drives ReadingsUpdater; release stops the timer, unregisters the panel and destroys
 * the chart.
 */
package unnamed;

import fi.murata.ds.demos.MFIDemo;

import info.monitorenter.gui.chart.Chart2D.ToolTipType;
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
 * Gyro chart panel.
 * 
 */
public final class GyroChartPanel extends ChartDemo implements ChartController
{
  /** root panel */
  private PanelSubclass root;
  /** center panel chart */
  protected ZoomableChart chart;
  /** point count combo box */
  protected JComboBox pointCountBox;
  /** range selector combo box */
  protected JComboBox rangeBox;
  /** zoom reset button */
  private JButton resetZoomButton;
  /** freeze button */
  private JButton freezeButton;
  /** chart labels */

  /** min value label for X axis */
  JLabel minX;
  /** average value label for X axis */
  JLabel averageX;
  /** max value label for X axis */
  JLabel maxX;
  /** min value label for Y axis */
  JLabel minY;
  /** average value label for Y axis */
  JLabel averageY;
  /** max value label for Y axis */
  JLabel maxY;
  /** min value label for Z axis */
  JLabel minZ;
  /** average value label for Z axis */
  JLabel averageZ;
  /** max value label for Z axis */
  JLabel maxZ;
  /** Temperature label */
  JLabel temperatureValue;
  /** Blank label */
  JLabel blankLabel;
  /** Standard deviation texts */
  JLabel stdevX;
  /**
   * Standard deviation readout for the Y axis; it is placed only when that axis has a trace.
   */
  JLabel stdevY;
  /**
   * Standard deviation readout for the Z axis; it is placed only when that axis has a trace.
   */
  JLabel stdevZ;

  /** data traces */
  protected ITrace2D[] traces;
  /** amount of points shown in chart */
  private int pointCount;
  /** chart range */
  private String[] rangeOptions;
  /** chart range index */
  protected int rangeIndex;
  /** holds index of the "Manual" item in the chart range list */
  protected int manualRangeIndex;
  /** status label: sample rate */
  protected JLabel sampleRateLabel;
  /**
   * Range applied to panel
   */
  protected int appliedRangeIndex;
  /**
   * Is this view enabled
   */
  boolean enabled = true;
  /** LED indicator for sensor status */
  protected LedIndicator sensorLed;

  /**
   * Create new gyro chart panel.
   * 
   * @param demo MFIDemo reference
   * @param color background color
   * @param traceCount number of traces
   * @param title title of chart
   */
  public GyroChartPanel(MFIDemo demo, Color color, int traceCount, String title)
  {
    // device, bundle, COLORS, sampleIntervals, timer and the other members used here but not
    // declared in this class are inherited, so they are usable only after this call.
    super(demo);

    // These values are offered as the point counts in pointCountBox. PointCountListener also takes
    // the first and last entries as the allowed bounds (100..3000), so the array must stay in
    // ascending order.
    sampleIntervals = new int[] { 100, 200, 300, 500, 1000, 2000, 3000 };

    // root is the component getView hands out; the finished content is added to it at the end of
    // the constructor.
    this.root = new PanelSubclass(this, (byte) 0);
    this.root.setBackground(color);

    // Integer.valueOf throws NumberFormatException if the property is missing or not an integer,
    // which aborts construction; the value caps each trace's length and picks the combo entry
    // below.
    this.pointCount = Integer.valueOf(device.getDemoProperty("demo.gyro.chart.points"));
    // rangeIndex indexes rangeOptions and rangeList alike: 0 is Automatic, 1 and 2 are the fixed
    // ranges and 3 is Manual. A stored value outside -1..3 makes rangeBox.setSelectedIndex throw
    // IllegalArgumentException.
    this.rangeIndex = Integer.valueOf(device.getDemoProperty("demo.gyro.chart.range"));
    // configureChart sets appliedRangeIndex again when it runs, so the two indices start equal.
    this.appliedRangeIndex = this.rangeIndex;
    // This must match the position of the Manual entry in both rangeOptions and rangeList.
    this.manualRangeIndex = 3;
    String autoActual = "Automatic";
    String manualActual = "Manual";
    // Each fixed entry encodes min:max:minor tick spacing for configureChart; "-140:140:20" gives
    // a -140..140 viewport with minor ticks every 20. Entries 0 and 3 are never split, so they
    // need no colons.
    this.rangeOptions = new String[] { autoActual, "-140:140:20", "-310:310:50", manualActual };
    // The display strings start as the internal names; only the manual label may be replaced with
    // one that shows the stored bounds.
    String automatic = autoActual;
    String manual = manualActual;

    // The bounds are shown only when Manual is the stored choice; a missing property would be
    // appended as the text null.
    if (this.rangeIndex == this.manualRangeIndex) 
    {
      String min = device.getDemoProperty("demo.gyro.chart.manual.range.min");
      String max = device.getDemoProperty("demo.gyro.chart.manual.range.max");
      // The label shows the stored bounds. For example, min "-50" and max "50" give "Manual(-50 °/s
      // .. 50 °/s)".
      manual = new StringBuilder(manualActual).append("(").append(min).append(" \u00B0/s .. ").append(max).
          append(" \u00B0/s)").toString();
    }

    // The visible labels must keep the same order and length as rangeOptions, since rangeBox
    // starts at rangeIndex and configureChart reads rangeOptions by that same index.
    String[] rangeList = new String[] { automatic, "-140 \u00B0/s .. 140 \u00B0/s",
        "-310 \u00B0/s .. 310 \u00B0/s", manual };

    // Setup active data series
    this.traces = new Trace2DLtd[traceCount];
    int colorIndex = 0;
    // enableAxis[n] marks that axis n (0 is X, 1 is Y, 2 is Z) received a trace; later it decides
    // which readout rows and cells are laid out.
    boolean[] enableAxis = new boolean[3];
    // With fewer than three traces, each trace takes the colour of the next gyro axis the sensor
    // reports as enabled, and enableAxis records which axes got one. colorIndex carries over
    // between traces, so no axis is used twice. Example: X and Z enabled with two traces gives
    // COLORS[0] and COLORS[2], and enableAxis {true, false, true}. Three traces take the three axes.
    for (int i = 0; i < this.traces.length; i++)
    {
      // Trace2DLtd holds at most pointCount points; PointCountListener later changes this limit
      // through setMaxSize.
      this.traces[i] = new Trace2DLtd(this.pointCount, "");
      if (traceCount < 3)
      {
        // The cast requires the sensor device to be an AbstractImuSensor; any other type throws
        // ClassCastException, but only on this fewer-than-three-traces path.
        AbstractImuSensor abSensor = ((AbstractImuSensor)device.getSensorDevice());
        // If no remaining axis is enabled, the loop ends without a match: the trace keeps its
        // default colour and no enableAxis entry is set for it.
        for (; colorIndex < 3; colorIndex++)
        {
          if (abSensor.isGyroAxisEnabled(colorIndex))
          {
            this.traces[i].setColor(COLORS[colorIndex]);
            colorIndex++;
            enableAxis[colorIndex - 1] = true;
            break;
          }
        }
      }
      else
      {
        // With three or more traces, trace i is paired with axis i by both colour and enableAxis.
        this.traces[i].setColor(COLORS[i]);
        enableAxis[i] = true;
      }
    }

    // Setup chart
    this.chart = new ZoomableChart();
    this.chart.setBackground(color);
    this.chart.setBorder(BorderFactory.createLineBorder(Color.BLACK));
    this.chart.setGridColor(Color.LIGHT_GRAY);
    // antialiasing and paintLatency are inherited settings; the chart only paints as often as
    // paintLatency allows.
    this.chart.setUseAntialiasing(antialiasing);
    ToolTipType tooltype = ToolTipType.NONE;
    this.chart.setToolTipText(bundle.getString("Chart_tool_tip_text"));
    this.chart.setMinPaintLatency(paintLatency);
    // The X axis is neither gridded nor visible, so only the Y axis carries grid lines and value
    // labels.
    this.chart.getAxisX().setPaintGrid(false);
    this.chart.getAxisX().setVisible(false);
    // Vertical axis label
    this.chart.getAxisY().getAxisTitle().setTitle("");
    // The Y labels use the pattern ##0.#### with the inherited symbols, so at most four decimals
    // appear; 12.5 shows as 12.5 and 0.123456 as 0.1235.
    this.chart.getAxisY().setPaintGrid(true);
    // Vertical axis number formatting
    this.chart.getAxisY().setFormatter(
      new LabelFormatterNumber(new DecimalFormat("##0.####", symbols)));
    // i indexes the same trace the enhanced loop visits; it is reused afterwards as the counter
    // over sampleIntervals.
    int i = 0;
    for (ITrace2D trace : this.traces)
    {
      this.chart.addTrace(trace);
      // PointPainterDisc takes a diameter, here tickCount; point highlighting is switched off on
      // the chart right after this loop.
      this.traces[i++].setPointHighlighter(new PointPainterDisc(tickCount));
    }

    this.chart.enablePointHighlighting(false);
    this.chart.setToolTipType(tooltype);
    this.chart.setToolTipText(bundle.getString("Chart_tool_tip_text"));

    // Setup panel to hold chart
    ChartPanel chartPanel = new ChartPanel(this.chart);
    // The plot asks for 850 by 350 pixels, and the enclosing group layouts size chartBox from its
    // preferred size.
    chartPanel.setPreferredSize(new Dimension(850, 350));

    // Add panel for controls
    String amountChartPoints = bundle.getString("Amount_of_points_per_chart_text");
    JLabel pointCountLabel = new JLabel(amountChartPoints);
    // Point count selection combo box
    this.pointCountBox = new JComboBox();

    // The box is editable so a count outside the list can be typed; PointCountListener validates
    // whatever is entered.
    this.pointCountBox.setEditable(true);
    for (int item : this.sampleIntervals)
      this.pointCountBox.addItem(String.valueOf(item));
    // The stored count is selected before PointCountListener is attached below, so this initial
    // selection does not trigger it.
    boolean found = false;
    for (i = 0; i < this.sampleIntervals.length; i++)
    {
      if (this.sampleIntervals[i] == this.pointCount)
      {
        found = true;
        this.pointCountBox.setSelectedIndex(i);
      }
    }
    // A stored count that is not in the list, such as 750, clears the index and shows the value as
    // the editor text instead.
    if (!found)
    {
      this.pointCountBox.setSelectedIndex(-1);
      this.pointCountBox.setSelectedItem(String.valueOf(this.pointCount));
    }
    this.pointCountBox.setToolTipText(
        bundle.getString("Amount_of_points_per_chart_tooltip_text"));
    this.pointCountBox.addActionListener(new PointCountListener(this));
    // Point range selection label and list
    JLabel rangeLabel = new JLabel(bundle.getString("Chart_range_text"));
    this.rangeBox = new JComboBox(rangeList);
    this.rangeBox.setToolTipText(bundle.getString("Gyro_chart_range_tooltip_text"));
    this.rangeBox.setBackground(color);
    // rangeIndex is selected before GyroChartRangeListener is attached further down, so setting up
    // the box fires no range change.
    this.rangeBox.setSelectedIndex(this.rangeIndex);
    // Reset chart zoom.
    this.resetZoomButton = new JButton(bundle.getString("Reset_zoom_button_text"));
    this.resetZoomButton.setToolTipText(bundle.getString("Reset_zoom_button_tooltip_text"));
    this.resetZoomButton.setBackground(color);
    // Chart freeze button
    this.freezeButton = new JButton(bundle.getString("Freeze_chart_button_text"));
    this.freezeButton.setToolTipText(bundle.getString("Freeze_chart_button_tooltip_text"));
    this.freezeButton.setBackground(color);

    // controls is a two-row, three-column grid: the range label, range box and freeze button on
    // top, and the point label, point box and reset button beneath.
    JPanel controls = new JPanel();
    controls.setBackground(color);
    GroupLayout controlsLayout = new GroupLayout(controls);
    controls.setLayout(controlsLayout);
    controlsLayout.setAutoCreateGaps(false);
    controlsLayout.setAutoCreateContainerGaps(true);
    GroupLayout.SequentialGroup hGroup = controlsLayout.createSequentialGroup();
    GroupLayout.ParallelGroup column = controlsLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
    column.addComponent(rangeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
        GroupLayout.PREFERRED_SIZE);
    column.addComponent(pointCountLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
        GroupLayout.PREFERRED_SIZE);
    hGroup.addGroup(column).addGap(10);
    column = controlsLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
    // The range box prefers 120 pixels wide; the link below then gives both combo boxes the width
    // of the wider one.
    column.addComponent(rangeBox, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE);
    column.addComponent(pointCountBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
        GroupLayout.PREFERRED_SIZE);
    hGroup.addGroup(column).addGap(20);
    column = controlsLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
    column.addComponent(freezeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
        GroupLayout.PREFERRED_SIZE);
    column.addComponent(resetZoomButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
        GroupLayout.PREFERRED_SIZE);
    hGroup.addGroup(column);
    controlsLayout.setHorizontalGroup(hGroup);

    // Every component placed in the horizontal group is also placed in this vertical group.
    // GroupLayout throws IllegalStateException at layout time for a component that appears in only
    // one dimension.
    GroupLayout.SequentialGroup vGroup = controlsLayout.createSequentialGroup();
    GroupLayout.ParallelGroup row = controlsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
    row.addComponent(rangeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
        GroupLayout.PREFERRED_SIZE);
    row.addComponent(rangeBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
        GroupLayout.PREFERRED_SIZE);
    row.addComponent(freezeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
        GroupLayout.PREFERRED_SIZE);
    vGroup.addGroup(row).addGap(5);
    row = controlsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
    row.addComponent(pointCountLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
        GroupLayout.PREFERRED_SIZE);
    row.addComponent(pointCountBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
        GroupLayout.PREFERRED_SIZE);
    row.addComponent(resetZoomButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
        GroupLayout.PREFERRED_SIZE);
    vGroup.addGroup(row);
    controlsLayout.setVerticalGroup(vGroup);
    // linkSize makes each pair take the larger preferred width of the two, so the combo boxes line
    // up, and so do the buttons.
    controlsLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { rangeBox, pointCountBox });
    controlsLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] { freezeButton, resetZoomButton });

    // chartBox stacks the title, the chart and the controls top to bottom.
    JPanel chartBox = new JPanel();
    chartBox.setBackground(color);
    chartBox.setLayout(new BoxLayout(chartBox, BoxLayout.Y_AXIS));
    JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    titlePanel.setBackground(color);
    titlePanel.add(new JLabel(title));
    chartBox.add(titlePanel);
    chartBox.add(chartPanel);
    chartBox.add(controls);

    // The inherited chart listeners and the three control listeners are attached only after the
    // controls exist and hold their initial selections.
    super.addChartListeners(this.chart);
    this.resetZoomButton.addActionListener(new GyroChartZoomResetListener(this));
    this.freezeButton.addActionListener(new GyroChartFreezeListener(this));
    this.rangeBox.addActionListener(new GyroChartRangeListener(this));

    // Initial chart configuration
    configureChart(this.chart);

    // The timer is created stopped and fires ReadingsUpdater every updateLatency milliseconds once
    // apply starts it.
    this.timer = new Timer(updateLatency, new ReadingsUpdater(this));
    // statsPanel holds the per-axis statistics table, and valuesPanel holds the sample rate,
    // temperature and LED column.
    JPanel statsPanel = new JPanel();
    statsPanel.setBackground(color);

    JPanel valuesPanel = new JPanel();
    valuesPanel.setBackground(color);

    // Each axis name uses the same COLORS index as the trace for that axis, so the label colour
    // matches the plotted line.
    JLabel rateXLabel = new JLabel("Angular rate X [\u00B0/s]");
    rateXLabel.setForeground(COLORS[0]);
    JLabel rateYLabel = new JLabel("Angular rate Y [\u00B0/s]");
    rateYLabel.setForeground(COLORS[1]);
    JLabel rateZLabel = new JLabel("Angular rate Z [\u00B0/s]");
    rateZLabel.setForeground(COLORS[2]);

    JLabel minLabel = new JLabel(bundle.getString("Minimum_data_text"));
    JLabel averageLabel = new JLabel(bundle.getString("Average_data_text"));
    JLabel maxLabel = new JLabel(bundle.getString("Maximum_data_text"));

    JLabel stdevLabel = new JLabel(
        bundle.getString("Stdev_data_text") + " (\u03C3)");

    JLabel sampleRateLabel2 = new JLabel(
        bundle.getString("Samples_per_second_text"));
    this.sampleRateLabel = new JLabel("-");

    JLabel sensorStatusLabel = new JLabel(
        bundle.getString("Sensor_status_led_title_text"));
    this.sensorLed = new LedIndicator(0, 0, 15, 15, false, null, 0, 0);
    this.sensorLed.offColor = Color.RED;
    this.sensorLed.fontSize = 9;
    this.sensorLed.setToolTipText(bundle.getString("Sensor_status_led_ok_tooltip_text"));

    // Every readout starts as "-" and keeps it until new text is set.
    this.minX = new JLabel("-");
    this.averageX = new JLabel("-");
    this.maxX = new JLabel("-");
    this.minY = new JLabel("-");
    this.averageY = new JLabel("-");
    this.maxY = new JLabel("-");
    this.minZ = new JLabel("-");
    this.averageZ = new JLabel("-");
    this.maxZ = new JLabel("-");

    this.stdevX = new JLabel("-");
    this.stdevY = new JLabel("-");
    this.stdevZ = new JLabel("-");

    JLabel temperatureLabel = new JLabel(
        bundle.getString("ASIC_temperature_text"));
    this.temperatureValue = new JLabel("-");

    this.blankLabel = new JLabel("");

    // The table has an axis-name column plus min, average, max and stdev columns, with a header
    // row and one row for each enabled axis.
    GroupLayout statsLayout = new GroupLayout(statsPanel);
    statsPanel.setLayout(statsLayout);
    statsLayout.setAutoCreateGaps(false);
    statsLayout.setAutoCreateContainerGaps(true);
    hGroup = statsLayout.createSequentialGroup();
    GroupLayout.ParallelGroup groupX = statsLayout.createParallelGroup();
    // Each axis's cells are added to the horizontal groups under the same enableAxis test as in
    // the vertical groups; the two must stay matched for GroupLayout to accept the layout.
    if (enableAxis[0])
      groupX.addComponent(rateXLabel, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE);
    if (enableAxis[1])
      groupX.addComponent(rateYLabel, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE);
    if (enableAxis[2])
      groupX.addComponent(rateZLabel, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE);
    hGroup.addGroup(groupX).addGap(20);
    GroupLayout.ParallelGroup groupMin = statsLayout.createParallelGroup();
    // Min and max both equal PREFERRED_SIZE, so every statistics cell is fixed at 80 pixels wide,
    // and every axis-name cell at 130.
    groupMin.addComponent(minLabel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
    if (enableAxis[0])
      groupMin.addComponent(minX, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
    if (enableAxis[1])
      groupMin.addComponent(minY, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
    if (enableAxis[2])
      groupMin.addComponent(minZ, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
    hGroup.addGroup(groupMin).addGap(20);
    GroupLayout.ParallelGroup groupAvg = statsLayout.createParallelGroup();
    groupAvg.addComponent(averageLabel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
    if (enableAxis[0])
      groupAvg.addComponent(averageX, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
    if (enableAxis[1])
      groupAvg.addComponent(averageY, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
    if (enableAxis[2])
      groupAvg.addComponent(averageZ, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
    hGroup.addGroup(groupAvg).addGap(20);
    GroupLayout.ParallelGroup groupMax = statsLayout.createParallelGroup();
    groupMax.addComponent(maxLabel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
    if (enableAxis[0])
      groupMax.addComponent(maxX, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
    if (enableAxis[1])
      groupMax.addComponent(maxY, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
    if (enableAxis[2])
      groupMax.addComponent(maxZ, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
    hGroup.addGroup(groupMax).addGap(20);
    GroupLayout.ParallelGroup groupStdev = statsLayout.createParallelGroup();
    groupStdev.addComponent(stdevLabel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
    if (enableAxis[0])
      groupStdev.addComponent(stdevX, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
    if (enableAxis[1])
      groupStdev.addComponent(stdevY, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
    if (enableAxis[2])
      groupStdev.addComponent(stdevZ, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE);
    hGroup.addGroup(groupStdev);
    statsLayout.setHorizontalGroup(hGroup);

    vGroup = statsLayout.createSequentialGroup();
    // The header row has no cell in the axis-name column, so that column's top cell stays empty.
    row = statsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
    row.addComponent(minLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
        GroupLayout.PREFERRED_SIZE);
    row.addComponent(averageLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
        GroupLayout.PREFERRED_SIZE);
    row.addComponent(maxLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
        GroupLayout.PREFERRED_SIZE);
    row.addComponent(stdevLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
        GroupLayout.PREFERRED_SIZE);
    vGroup.addGroup(row);
    // Each enabled axis adds a 5-pixel gap and then its row; with only Z enabled, the table is a
    // header plus a single Z row.
    if (enableAxis[0])
    {
      vGroup.addGap(5);
      row = statsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
      row.addComponent(rateXLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
          GroupLayout.PREFERRED_SIZE);
      row.addComponent(minX, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
          GroupLayout.PREFERRED_SIZE);
      row.addComponent(averageX, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
          GroupLayout.PREFERRED_SIZE);
      row.addComponent(maxX, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
          GroupLayout.PREFERRED_SIZE);
      row.addComponent(stdevX, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
          GroupLayout.PREFERRED_SIZE);
      vGroup.addGroup(row);
    }
    if (enableAxis[1])
    {
      vGroup.addGap(5);
      row = statsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
      row.addComponent(rateYLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
          GroupLayout.PREFERRED_SIZE);
      row.addComponent(minY, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
          GroupLayout.PREFERRED_SIZE);
      row.addComponent(averageY, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
          GroupLayout.PREFERRED_SIZE);
      row.addComponent(maxY, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
          GroupLayout.PREFERRED_SIZE);
      row.addComponent(stdevY, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
          GroupLayout.PREFERRED_SIZE);
      vGroup.addGroup(row);
    }
    if (enableAxis[2])
    {
      vGroup.addGap(5);
      row = statsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
      row.addComponent(rateZLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
          GroupLayout.PREFERRED_SIZE);
      row.addComponent(minZ, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
          GroupLayout.PREFERRED_SIZE);
      row.addComponent(averageZ, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
          GroupLayout.PREFERRED_SIZE);
      row.addComponent(maxZ, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
          GroupLayout.PREFERRED_SIZE);
      row.addComponent(stdevZ, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
          GroupLayout.PREFERRED_SIZE);
      vGroup.addGroup(row);
    }
    statsLayout.setVerticalGroup(vGroup);

    // The values panel uses two columns: fixed 140-pixel captions and then the values, in three
    // rows: sample rate, temperature and sensor status.
    GroupLayout valuesLayout = new GroupLayout(valuesPanel);
    valuesPanel.setLayout(valuesLayout);
    valuesLayout.setAutoCreateGaps(false);
    valuesLayout.setAutoCreateContainerGaps(true);
    hGroup = valuesLayout.createSequentialGroup();
    GroupLayout.ParallelGroup focusYLabelGroup = valuesLayout.createParallelGroup();
    focusYLabelGroup.addComponent(sampleRateLabel2, GroupLayout.PREFERRED_SIZE, 140,
        GroupLayout.PREFERRED_SIZE);
    focusYLabelGroup.addComponent(temperatureLabel, GroupLayout.PREFERRED_SIZE, 140,
        GroupLayout.PREFERRED_SIZE);
    focusYLabelGroup.addComponent(sensorStatusLabel, GroupLayout.PREFERRED_SIZE, 140,
        GroupLayout.PREFERRED_SIZE);
    hGroup.addGroup(focusYLabelGroup).addGap(20);
    GroupLayout.ParallelGroup focusYGroup = valuesLayout.createParallelGroup();
    focusYGroup.addComponent(sampleRateLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
        GroupLayout.PREFERRED_SIZE);
    focusYGroup.addComponent(temperatureValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
        GroupLayout.PREFERRED_SIZE);
    focusYGroup.addComponent(sensorLed, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
        GroupLayout.PREFERRED_SIZE);
    hGroup.addGroup(focusYGroup).addGap(10);
    valuesLayout.setHorizontalGroup(hGroup);

    GroupLayout.SequentialGroup vGroup2 = valuesLayout.createSequentialGroup();
    GroupLayout.ParallelGroup vGroup2A = valuesLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
    vGroup2A.addComponent(sampleRateLabel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
        GroupLayout.PREFERRED_SIZE);
    vGroup2A.addComponent(sampleRateLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
        GroupLayout.PREFERRED_SIZE);
    vGroup2.addGroup(vGroup2A).addGap(5);
    vGroup2A = valuesLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
    vGroup2A.addComponent(temperatureLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
        GroupLayout.PREFERRED_SIZE);
    vGroup2A.addComponent(temperatureValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
        GroupLayout.PREFERRED_SIZE);
		vGroup2.addGroup(vGroup2A).addGap(5);
    vGroup2A = valuesLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
    vGroup2A.addComponent(sensorStatusLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
        GroupLayout.PREFERRED_SIZE);
    vGroup2A.addComponent(sensorLed, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
        GroupLayout.PREFERRED_SIZE);
    vGroup2.addGroup(vGroup2A);
    valuesLayout.setVerticalGroup(vGroup2);

    // The statistics table sits to the left of the values panel.
    JPanel readoutsPanel = new JPanel();
    readoutsPanel.setBackground(color);
    readoutsPanel.setLayout(new BoxLayout(readoutsPanel, BoxLayout.X_AXIS));
    readoutsPanel.add(statsPanel);
    readoutsPanel.add(valuesPanel);

    // content centres chartBox above readoutsPanel, and both are kept at their preferred sizes.
    JPanel content = new JPanel();
    content.setBackground(color);
    GroupLayout contentLayout = new GroupLayout(content);
    content.setLayout(contentLayout);
    contentLayout.setAutoCreateGaps(false);
    contentLayout.setAutoCreateContainerGaps(true);
    contentLayout.setHorizontalGroup(contentLayout.createSequentialGroup().addGroup(
        contentLayout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(chartBox,
          GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(readoutsPanel,
          GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
    contentLayout.setVerticalGroup(contentLayout.createSequentialGroup().addGroup(
        contentLayout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(chartBox,
          GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGroup(
        contentLayout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(readoutsPanel,
          GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
    // The finished content goes into root last, after every part has been built and laid out.
    this.root.add(content);
  }

  @Override
  public final BaseView getView()
  {
    // The same root instance is returned on every call.
    return this.root;
  }

  @Override
  public final void addSample(SensorReading sm)
  {
    // A reading is queued only while zoomDisabled is true, no clearing is under way and the device
    // is streaming; otherwise it is dropped without notice.
    if (!this.zoomDisabled || this.clearing || !device.isStreaming())
      return;
    this.items.add(sm);
  }

  @Override
  protected final void configureChart(ZoomableChart newChart)
  {
    // A rangeIndex of -1 falls back to Automatic, and the fallback is stored back into rangeIndex.
    if (this.rangeIndex == -1)
      this.rangeIndex = 0;
    // appliedRangeIndex records the range that was last put on the axis.
    this.appliedRangeIndex = this.rangeIndex;

    IAxis ya = newChart.getAxisY();
    if (this.rangeIndex == this.manualRangeIndex)
    {
      String min = device.getDemoProperty("demo.gyro.chart.manual.range.min");
      String max = device.getDemoProperty("demo.gyro.chart.manual.range.max");

      // An unparseable bound throws NumberFormatException, and a missing one throws
      // NullPointerException. For example, bounds -50 and 50 give a -50..50 viewport and pass a
      // span of 100 with 10 to niceTickSpacing.
      double dMin = Double.parseDouble(min);
      double dMax = Double.parseDouble(max);

      ya.setRangePolicy(new RangePolicyFixedViewport(new Range(dMin, dMax)));
      ya.setAxisScalePolicy(new AxisScalePolicyManualTicks());
      ya.setMinorTickSpacing(niceTickSpacing((float)(dMax - dMin), 10.f));
    }
    else if (this.rangeIndex == 0)
    {
      // Automatic lets the axis follow the data without bounds, with best-fit ticks and a minor
      // spacing of 1.0.
      ya.setRangePolicy(new RangePolicyUnbounded());
      ya.setAxisScalePolicy(new AxisScalePolicyAutomaticBestFit());
      ya.setMinorTickSpacing(1.0);
    }
    else
    {
      // For index 2, "-310:310:50" splits into a -310..310 viewport with minor ticks every 50.
      String symd = this.rangeOptions[this.rangeIndex];
      String[] parts = symd.split(":");
      double dMin = Double.parseDouble(parts[0]);
      double dMax = Double.parseDouble(parts[1]);
      ya.setRangePolicy(new RangePolicyFixedViewport(new Range(dMin, dMax)));
      ya.setAxisScalePolicy(new AxisScalePolicyManualTicks());
      ya.setMinorTickSpacing(Double.parseDouble(parts[2]));
    }
  }

  @Override
  public final void apply(SensorRemote ns)
  {
    try
    {
      // If registration fails, the exception is only printed, and the timer below still starts.
      ns.addReadingListener(this);
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
    this.timer.start();
  }

  @Override
  public final void release(SensorRemote ns)
  {
    // Cleared first so that addSample drops any reading that arrives during teardown.
    this.zoomDisabled = false;
    // The timer is stopped before the listener is removed, and the chart is emptied and destroyed
    // only after both steps.
    this.timer.stop();
    try
    {
      ns.removeReadingListener(this);
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
    this.chart.removeAllTraces();
    this.chart.destroy();
  }
}
