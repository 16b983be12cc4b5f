/*
 * Builds a live chart of two sensor readings, with pressure on the left Y axis and altitude on a
 * right-hand Y axis. Around it sit controls for points per chart, Y range, freeze and zoom reset,
 * and a grid of min, average, max, standard deviation, samples-per-second and ASIC temperature
 * labels. The constructor reads the stored point count and range index from device demo
 * properties, wires the listener classes, which read and write this panel's package-visible fields
 * directly, and ends by applying the range through configureChart. apply registers the panel for
 * readings and starts the update timer, addSample queues readings only while zoomDisabled is true
 * and paused is false, and release undoes apply and destroys the chart.
 */
package unnamed;

import fi.murata.ds.demos.MFIDemo;

import info.monitorenter.gui.chart.Chart2D;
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

import java.awt.Color;
import java.awt.Dimension;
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
 * paused, zoomDisabled, timer and sampleIntervals are assigned here and in the listeners but
 * declared in ChartDemo, so this panel and its listeners share them as common state.
 */
public final class PressureAltitudeChartPanel extends ChartDemo
                                                   implements ChartController {

   private MonitorSubPanel contentPanel;
   protected ZoomableChart chart;
   protected JComboBox pointsCombo;
   protected JComboBox rangeCombo;
   private JButton resetZoomButton;
   private JButton freezeButton;
   JLabel pressureMin;
   JLabel pressureAverage;
   JLabel pressureMax;
   JLabel altitudeMin;
   JLabel altitudeAverage;
   JLabel altitudeMax;
   JLabel asicTemperature;
   JLabel asicTemperatureStatus;
   JLabel pressureStdev;
   JLabel altitudeStdev;
   /**
    * Index 0 is drawn against the left Y axis and index 1 against the right axis; the manual range
    * dialog scans both for its current min and max.
    */
   protected ITrace2D[] traces;
   /**
    * Capacity given to each trace at construction; later changes from the points combo go straight
    * to the traces and the stored property, not to this field.
    */
   private int pointCount;
   /**
    * Index-aligned with the range combo items: entry i is "min:max:tickSpacing" for preset i and
    * is parsed by configureChart; the automatic and manual entries are never parsed.
    */
   private String[] rangeOptions;
   /**
    * Currently selected range combo index: 0 is automatic, manualRangeIndex is the user-entered
    * range, and the others index rangeOptions.
    */
   protected int rangeIndex;
   /**
    * The manual entry is always the last combo item; the listeners remove it and re-add it at the
    * end so it stays at this index.
    */
   protected int manualRangeIndex;
   protected JLabel samplesPerSecond;
   /**
    * Range in force before the manual dialog was opened, restored if that dialog is cancelled.
    */
   protected int previousRangeIndex;

   /**
    * Assembles the chart, the control row and the statistics grid; each combo gets its initial
    * selection before its listener is attached, so startup triggers neither validation nor the
    * manual range dialog.
    */
   public PressureAltitudeChartPanel(MFIDemo parent, Color backgroundColor) {
      super(parent);
      // Allowed points-per-chart presets. PressureChartPointsListener takes the first and last entries as
      // the accepted bounds, so keep this array ascending.
      this.sampleIntervals = new int[]{ 100, 200, 300, 500, 1000, 2000 };

      contentPanel = new MonitorSubPanel(this, (byte) 0);
      contentPanel.setBackground(backgroundColor);

      // Integer.valueOf throws NumberFormatException if the stored property is not an integer,
      // which ends construction.
      pointCount = Integer.valueOf(device.getDemoProperty("demo.pa.chart.points"));
      // configureChart treats a stored -1 as automatic.
      rangeIndex = Integer.valueOf(device.getDemoProperty("demo.pa.chart.range"));
      previousRangeIndex = rangeIndex;
      // Matches the position of MANUAL in both rangeOptions and rangeItems below.
      manualRangeIndex = 3;
      String AUTOMATIC = "Automatic";
      String MANUAL = "Manual";
      rangeOptions = new String[]{
         AUTOMATIC,
         "-2.1:2.1:0.5",
         "-6.1:6.1:1.0",
         MANUAL
      };

      // When starting in manual mode the label carries the stored bounds, e.g. min -3 and max 5
      // give "Manual(-3 g .. 5 g)", the same form the range dialog writes.
      if (rangeIndex == manualRangeIndex) {
         String min = device.getDemoProperty("demo.pa.chart.manual.range.min");
         String max = device.getDemoProperty("demo.pa.chart.manual.range.max");
         MANUAL = MANUAL + "(" + min + " g .. " + max + " g)";
      }

      // Display labels, index-aligned with rangeOptions so one combo index selects both a label
      // and its parse string.
      String[] rangeItems = new String[]{
         AUTOMATIC,
         "-2.1 g .. 2.1 g",
         "-6.1 g .. 6.1 g",
         MANUAL
      };

      // Both traces are bounded to pointCount points, the size the points listener later changes
      // through setMaxSize.
      traces = new Trace2DLtd[2];
      traces[0] = new Trace2DLtd(pointCount, "");
      traces[0].setColor( COLORS[0] );
      traces[1] = new Trace2DLtd(pointCount, "");
      traces[1].setColor( COLORS[1] );

      // setup main chart: X and Y axis
      chart = new ZoomableChart();
      chart.setBackground(backgroundColor);
      chart.setBorder( BorderFactory.createLineBorder( Color.BLACK ) );
      chart.setGridColor( Color.LIGHT_GRAY );
      chart.setUseAntialiasing(antialiasing);
      chart.setToolTipText(bundle.getString("Chart_tool_tip_text"));
      chart.setMinPaintLatency(paintLatency);

      // The X axis is hidden; only the two Y axes are drawn.
      chart.getAxisX().setPaintGrid(false);
      chart.getAxisX().setVisible(false);

      // Right-hand Y axis for trace 1; it keeps an unbounded best-fit range that configureChart
      // never touches, so only the left axis follows the range combo.
      AxisLinear y2 = new AxisLinear();
      y2.setAxisScalePolicy(new AxisScalePolicyAutomaticBestFit());
      y2.setMinorTickSpacing(1.0);
      y2.setStartMajorTick(true);
      y2.setPaintGrid(false);
      y2.setAxisTitle(new IAxis.AxisTitle(""));
      chart.setAxisYRight(y2, 0);
      y2.setRangePolicy(new RangePolicyUnbounded());

      IAxis y1 = chart.getAxisY();
      y1.getAxisTitle().setTitle("");
      y1.setPaintGrid(true);
      // Left-axis labels show up to four decimals, using the inherited symbols for separators.
      y1.setFormatter(new LabelFormatterNumber(new DecimalFormat("##0.####", symbols)));

      // Trace 0 uses the default axes; trace 1 is tied to the hidden X axis and y2 so each series
      // scales on its own Y axis.
      chart.addTrace(traces[0]);
      traces[0].setPointHighlighter(new PointPainterDisc(tickCount));
      chart.addTrace(traces[1], chart.getAxisX(), y2);
      traces[1].setPointHighlighter(new PointPainterDisc(tickCount));
      // Highlighting and value tooltips stay off while live; the freeze listener turns them on
      // when frozen and off again on resume.
      chart.enablePointHighlighting(false);
      chart.setToolTipType(Chart2D.ToolTipType.NONE);
      chart.setToolTipText(bundle.getString("Chart_tool_tip_text"));

      ChartPanel chartPanel = new ChartPanel(chart);
      chartPanel.setPreferredSize(new Dimension(850, 350));

      String amountOfPointsPerChart = bundle.getString("Amount_of_points_per_chart_text");
      JLabel pointsLabel = new JLabel(amountOfPointsPerChart);
      pointsCombo = new JComboBox();
      pointsCombo.setEditable(true);
      // The combo lists every preset but is editable, so any typed value reaches the points
      // listener for its bounds check.
      for (int amount : this.sampleIntervals) {
         pointsCombo.addItem(String.valueOf(amount));
      }

      // A stored count equal to a preset selects that entry; any other stored count, such as 750,
      // is shown as typed text instead.
      boolean found = false;
      for (int i=0; i<sampleIntervals.length; i++) {
         if (sampleIntervals[i] == pointCount) {
            found = true;
            pointsCombo.setSelectedIndex(i);
         }
      }
      if (found == false) {
         // This runs before PressureChartPointsListener is attached at the end of this block, so the
         // initial selection triggers no validation or resize.
         pointsCombo.setSelectedIndex(-1);
         pointsCombo.setSelectedItem(String.valueOf(pointCount));
      }
      pointsCombo.setToolTipText(bundle.getString("Amount_of_points_per_chart_tooltip_text"));
      pointsCombo.addActionListener(new PressureChartPointsListener(this));

      JLabel rangeLabel = new JLabel(bundle.getString("Chart_range_text"));
      rangeCombo = new JComboBox(rangeItems);
      rangeCombo.setToolTipText(bundle.getString("Acc_chart_range_tooltip_text"));
      rangeCombo.setBackground(backgroundColor);
      // JComboBox throws IllegalArgumentException here if the stored index is above the last item
      // or below -1.
      rangeCombo.setSelectedIndex(rangeIndex);

      resetZoomButton = new JButton(bundle.getString("Reset_zoom_button_text"));
      resetZoomButton.setToolTipText(bundle.getString("Reset_zoom_button_tooltip_text"));
      resetZoomButton.setBackground(backgroundColor);

      freezeButton = new JButton(bundle.getString("Freeze_chart_button_text"));
      freezeButton.setToolTipText(bundle.getString("Freeze_chart_button_tooltip_text"));
      freezeButton.setBackground(backgroundColor);

      JPanel controlPanel = new JPanel();
      controlPanel.setBackground(backgroundColor);

      GroupLayout controlLayout = new GroupLayout(controlPanel);
      controlPanel.setLayout(controlLayout);
      controlLayout.setAutoCreateGaps(false);
      controlLayout.setAutoCreateContainerGaps(true);
      controlLayout.setHorizontalGroup(controlLayout.createSequentialGroup()
              .addGroup(controlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                      .addComponent(rangeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                      .addComponent(pointsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
              .addGap(10)
              .addGroup(controlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                      .addComponent(rangeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                      .addComponent(pointsCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
              .addGap(20)
              .addGroup(controlLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                      .addComponent(freezeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                      .addComponent(resetZoomButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
      controlLayout.setVerticalGroup(controlLayout.createSequentialGroup()
              .addGroup(controlLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                      .addComponent(rangeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                      .addComponent(rangeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                      .addComponent(freezeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
              .addGap(5)
              .addGroup(controlLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                      .addComponent(pointsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                      .addComponent(pointsCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                      .addComponent(resetZoomButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
      // Both combos share one width and both buttons share another, keeping the two control rows
      // aligned.
      controlLayout.linkSize(SwingConstants.HORIZONTAL, rangeCombo, pointsCombo);
      controlLayout.linkSize(SwingConstants.HORIZONTAL, freezeButton, resetZoomButton);

      JPanel titleAndControlPanel = new JPanel();
      titleAndControlPanel.setBackground(backgroundColor);
      titleAndControlPanel.setLayout( new BoxLayout(titleAndControlPanel, BoxLayout.Y_AXIS ) );
      titleAndControlPanel.add( chartPanel );
      titleAndControlPanel.add( controlPanel );

      super.addChartListeners(chart);

      resetZoomButton.addActionListener(new PressureChartZoomResetListener(this));
      freezeButton.addActionListener(new PressureChartFreezeListener(this));
      // Listeners are attached only once every component they reach through this panel's fields
      // exists.
      rangeCombo.addActionListener(new RangeComboListener(this));

      // Applies the stored range to the left axis now; the listeners call the same method after
      // each range change or zoom reset.
      configureChart(chart);

      // timer to update UI
      timer = new Timer(updateLatency, new MonitorUpdateListener(this));

      JPanel statsPanel = new JPanel();
      statsPanel.setBackground(backgroundColor);
      JLabel pressure = new JLabel("Pressure [mbar]");
      pressure.setForeground( COLORS[0] );
      JLabel altitude = new JLabel("Altitude [m]");
      altitude.setForeground( COLORS[1] );
      JLabel min = new JLabel(bundle.getString("Minimum_data_text"));
      JLabel avg = new JLabel(bundle.getString("Average_data_text"));
      JLabel max = new JLabel(bundle.getString("Maximum_data_text"));
      // Standard deviation heading, suffixed with the Greek sigma.
      JLabel stdev = new JLabel(bundle.getString("Stdev_data_text") + " (\u03C3)");
      JLabel sps = new JLabel(bundle.getString("Samples_per_second_text"));
      // Value labels start as "-" and are package-visible so other classes of the package can
      // write them.
      samplesPerSecond = new JLabel("-");
      pressureMin = new JLabel("-");
      pressureAverage = new JLabel("-");
      pressureMax = new JLabel("-");
      pressureStdev = new JLabel("-");
      altitudeMin = new JLabel("-");
      altitudeAverage = new JLabel("-");
      altitudeMax = new JLabel("-");
      altitudeStdev = new JLabel("-");
      // This local caption shadows the field of the same name, so the value label is reached as
      // this.asicTemperature from here on.
      JLabel asicTemperature = new JLabel(bundle.getString("ASIC_temperature_text"));
      this.asicTemperature = new JLabel("-");
      this.asicTemperatureStatus = new JLabel("");

      // Eight columns: row titles, min, average, max and standard deviation, then the
      // samples-per-second and temperature captions, their values, and a last column for the
      // temperature status.
      GroupLayout statsLayout = new GroupLayout(statsPanel);
      statsPanel.setLayout(statsLayout);
      statsLayout.setAutoCreateGaps(false);
      statsLayout.setAutoCreateContainerGaps(true);
      statsLayout.setHorizontalGroup(statsLayout.createSequentialGroup()
         .addGroup(statsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(pressure, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(altitude, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
         .addGap(20)
         .addGroup(statsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(min, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
            .addComponent(pressureMin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(altitudeMin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
         .addGap(20)
         .addGroup(statsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(avg, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
            .addComponent(pressureAverage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(altitudeAverage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
         .addGap(20)
         .addGroup(statsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(max, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
            .addComponent(pressureMax, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(altitudeMax, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
         .addGap(20)
         .addGroup(statsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(stdev, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
            .addComponent(pressureStdev, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(altitudeStdev, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
         .addGap(50)
         .addGroup(statsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(sps, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
            .addComponent(asicTemperature, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
         .addGap(20)
         .addGroup(statsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(samplesPerSecond, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(this.asicTemperature, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
         .addGap(10)
         .addGroup(statsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(this.asicTemperatureStatus, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

      // Three rows: column headings, the pressure row with samples per second, and the altitude
      // row with the ASIC temperature and its status.
      statsLayout.setVerticalGroup(statsLayout.createSequentialGroup()
         .addGroup(statsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(min, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(avg, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(max, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(stdev, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
         .addGap(5)
         .addGroup(statsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(pressure, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(pressureMin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(pressureAverage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(pressureMax, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(pressureStdev, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(sps, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(samplesPerSecond, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
         .addGap(5)
         .addGroup(statsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(altitude, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(altitudeMin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(altitudeAverage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(altitudeMax, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(altitudeStdev, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(asicTemperature, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(this.asicTemperature, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(this.asicTemperatureStatus, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

      // Stacks the chart-and-controls panel above the statistics panel, both centred.
      JPanel all = new JPanel();
      all.setBackground(backgroundColor);

      GroupLayout layout = new GroupLayout(all);
      all.setLayout(layout);
      layout.setAutoCreateGaps(false);
      layout.setAutoCreateContainerGaps(true);

      layout.setHorizontalGroup(layout.createSequentialGroup()
         .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
            .addComponent(titleAndControlPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(statsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

      layout.setVerticalGroup(layout.createSequentialGroup()
         .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
            .addComponent(titleAndControlPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
         .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
            .addComponent(statsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

      contentPanel.add(all);
   }

   @Override
   public final BaseView getView() {
      return contentPanel;
   }

   @Override
   public final void addSample(SensorReading readings) {
      // collect readings only while updating and not paused
      if (zoomDisabled && !paused) {
         this.items.add(readings);
      }
   }

   @Override
   protected final void configureChart(ZoomableChart chart) {
      // -1 means the combo has no selection; it falls back to automatic.
      if (rangeIndex == -1) {
         rangeIndex = 0;
      }
      // Recorded here so a cancelled manual dialog falls back to the range last applied.
      previousRangeIndex = rangeIndex;
      IAxis yAxis = chart.getAxisY();
      if (rangeIndex == manualRangeIndex) {
         // Bounds come from the stored properties, not from the combo label; a non-numeric value
         // makes parseDouble throw.
         String min = device.getDemoProperty("demo.pa.chart.manual.range.min");
         String max = device.getDemoProperty("demo.pa.chart.manual.range.max");
         double minValue = Double.parseDouble(min);
         double maxValue = Double.parseDouble(max);
         yAxis.setRangePolicy(new RangePolicyFixedViewport(new Range(minValue,maxValue)));
         yAxis.setAxisScalePolicy(new AxisScalePolicyManualTicks());
         // niceTickSpacing receives the span and 10, e.g. min -3 and max 5 pass 8.0.
         float tickSpacing = niceTickSpacing((float) (maxValue-minValue), 10.0F);
         yAxis.setMinorTickSpacing(tickSpacing);
      }
      else if (rangeIndex == 0) {
         // AUTO
         yAxis.setRangePolicy(new RangePolicyUnbounded());
         yAxis.setAxisScalePolicy(new AxisScalePolicyAutomaticBestFit());
         yAxis.setMinorTickSpacing(1.0);
      }
      else {
         // E.g. index 2 gives "-6.1:6.1:1.0", a fixed -6.1..6.1 viewport with minor ticks 1.0
         // apart.
         String[] components = rangeOptions[rangeIndex].split(":");
         double min = Double.parseDouble(components[0]);
         double max = Double.parseDouble(components[1]);
         yAxis.setRangePolicy(new RangePolicyFixedViewport(new Range(min,max)));
         yAxis.setAxisScalePolicy(new AxisScalePolicyManualTicks());
         yAxis.setMinorTickSpacing(Double.parseDouble(components[2]));
      }
   }

   @Override
   public final void apply(SensorRemote sensor) {
      try {
         sensor.addReadingListener(this);
      }
      catch (RemoteException ex) {
         ex.printStackTrace();
      }
      timer.start();
   }

   @Override
   public final void release(SensorRemote sensor) {
      // Clearing this first stops addSample from queuing readings while the panel is torn
      // down.
      zoomDisabled = false;
      timer.stop();
      // A RemoteException here is only printed; the traces are still removed and the chart
      // destroyed.
      try {
         sensor.removeReadingListener(this);
      }
      catch (RemoteException ex) {
         ex.printStackTrace();
      }
      chart.removeAllTraces();
      chart.destroy();
   }

}
