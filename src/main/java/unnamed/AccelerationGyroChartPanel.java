/*
 * Builds a pair of live line charts side by side, one for acceleration and one for angular rate,
 * each with six colored traces, range, point-count, freeze and reset controls, and a statistics
 * table underneath. The constructor reads point counts and range choices from demo properties,
 * creates traces that stay off their chart until data arrives, and lays out every widget with
 * GroupLayout. apply registers the panel as a reading listener and starts a Swing timer that fires
 * ChartRefreshListener; addSample queues readings only while queueing is enabled; release stops
 * the timer, unregisters the listener and destroys both charts. configureChart turns a range index
 * into a y-axis policy, and the static helpers updateTrace, updateAccStats, updateGyroStats and
 * updateTemperatures push values into traces and labels.
 */
package unnamed;

import fi.murata.ds.demos.MFIDemo;

import info.monitorenter.gui.chart.Chart2D;
import info.monitorenter.gui.chart.IAxis;
import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.TracePoint2D;
import info.monitorenter.gui.chart.ZoomableChart;
import info.monitorenter.gui.chart.axis.scalepolicy.AxisScalePolicyAutomaticBestFit;
import info.monitorenter.gui.chart.axis.scalepolicy.AxisScalePolicyManualTicks;
import info.monitorenter.gui.chart.labelformatters.LabelFormatterNumber;
import info.monitorenter.gui.chart.rangepolicies.RangePolicyFixedViewport;
import info.monitorenter.gui.chart.rangepolicies.RangePolicyUnbounded;
import info.monitorenter.gui.chart.traces.Trace2DLtd;
import info.monitorenter.gui.chart.views.ChartPanel;
import info.monitorenter.util.Range;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.rmi.RemoteException;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;

/**
 * A class for a sensor chart panel with dual charts.
 */
public final class AccelerationGyroChartPanel extends ChartDemo implements ChartController {

    /**
     * Root view handed out by getView; the constructor adds the finished two-column panel to it as
     * its very last step.
     */
    private ChartContentPanel contentPanel;
    /**
     * Acceleration chart. configureChart compares its argument to this reference by identity to
     * pick the acceleration range fields, and release removes its traces and destroys it.
     */
    protected ZoomableChart accChart;
    /**
     * Gyroscope chart; configureChart treats any chart that is not accChart as this one, so
     * passing a third chart would apply the gyroscope range to it.
     */
    protected ZoomableChart gyroChart;
    /**
     * Editable combo of point counts for the acceleration chart, filled from sampleIntervals. A
     * configured count that is not in that list is shown as typed text with no list entry
     * selected.
     */
    protected JComboBox accPointsCombo;
    /**
     * Point-count combo for the gyroscope chart, built the same way as accPointsCombo from the
     * same sampleIntervals list.
     */
    protected JComboBox gyroPointsCombo;

    /**
     * Selects chart's y-range.
     */
    protected JComboBox accRangeCombo,
                        gyroRangeCombo;

    /**
     * Zoom-reset buttons, each wired to its own listener that receives this panel.
     */
    private JButton accResetButton,
                    gyroResetButton;
    /**
     * Freeze buttons; the acceleration button is wired to DualChartFreezeListener and the
     * gyroscope button to DualChartToggleListener.
     */
    protected JButton accFreezeButton,
                      gyroFreezeButton;
    /**
     * Statistic cells of the acceleration table, six each and indexed like accTraces. They start
     * as hidden "-" labels, and updateAccStats fills them and makes them visible.
     */
    JLabel[] accMinLabels,
             accAvgLabels,
             accMaxLabels;
    /**
     * Average cell of the resultant row, the only value cell in that row; it is created hidden
     * with "-" text.
     */
    JLabel resultantAvgLabel;
    /**
     * Statistic cells of the gyroscope table, six each and indexed like gyroTraces;
     * updateGyroStats fills and shows them.
     */
    JLabel[] gyroMinLabels,
             gyroMaxLabels,
             gyroAvgLabels;
    /**
     * Temperature row captions and values for both tables. Captions include the sensor spec when
     * one is reported and gain a bracketed suffix the first time updateTemperatures receives a
     * value.
     */
    JLabel asicTempAccLabel,
           asicTempAccValue,
           asicTempGyroLabel,
           asicTempGyroValue;
    /**
     * Standard deviation cells, six per chart; they become visible together with the other cells
     * of their row, and show "-" whenever no deviation is supplied.
     */
    JLabel[] accStdevLabels,
             gyroStdevLabels;
    /**
     * Six bounded acceleration traces, colored from ChartDemo.COLORS by index. They stay in this
     * array while off the chart, so a trace can be removed and re-added as the same object.
     */
    protected ITrace2D[] accTraces;
    /**
     * Parallel to accTraces: true while that trace is on accChart. updateTrace keeps both arrays
     * in step, so a trace is never added twice or removed when it is absent.
     */
    protected boolean[] accTraceAdded;
    /**
     * Six bounded gyroscope traces, built and colored like accTraces but sized by gyroPointCount.
     */
    protected ITrace2D[] gyroTraces;
    protected boolean[] gyroTraceAdded;
    /**
     * Maximum points per acceleration trace, parsed from demo.acc.chart.points; a missing or
     * non-numeric property makes the constructor throw NumberFormatException.
     */
    protected int accPointCount;
    protected int gyroPointCount;
    /**
     * Range specs matched by index to the range combo captions: "Automatic", two "min:max:tick"
     * strings, then "Manual". Only indices 1 and 2 are parsed as numbers by configureChart.
     */
    private String[] accRangeSpecs;
    private String[] gyroRangeSpecs;
    /**
     * Index of the chosen range caption. configureChart turns -1 into 0, and in the constructor a
     * value below -1 or above 3 makes setSelectedIndex throw IllegalArgumentException.
     */
    protected int accRangeIndex;
    protected int gyroRangeIndex;
    /**
     * Position of the "Manual" entry, 3 for both charts. configureChart tests it before the
     * numeric branch, which is what keeps the "Manual" string away from parseDouble.
     */
    protected int accManualRangeIndex;
    protected int gyroManualRangeIndex;
    /**
     * Value cell of the samples-per-second row; it starts at "-" and, unlike the statistic cells,
     * is visible from the start.
     */
    protected JLabel sampleRateValue;
    /**
     * Copy of the range index last applied, refreshed by each configureChart call after a -1 index
     * has been replaced by 0.
     */
    protected int accAppliedRange;
    protected int gyroAppliedRange;

    /**
     *  Run flag.
     */
    boolean running = true;

    /**
     * Status LED in the last row of the gyroscope table; the constructor sets a black off color, a
     * 9-point font and the sensor-OK tooltip.
     */
    protected LedIndicator sensorLed;
    /**
     * Row captions for the six gyroscope axes, colored to match gyroTraces by index and hidden
     * until updateGyroStats shows them.
     */
    JLabel[] gyroRateLabels;
    /**
     * Caption of the resultant row, colored with ChartDemo.COLORS[3], the same color as the fourth
     * acceleration trace.
     */
    private JLabel resultantLabel;
    /**
     * Row captions for the six acceleration axes, colored to match accTraces by index and hidden
     * until updateAccStats shows them.
     */
    JLabel[] accRateLabels;

    /**
     * Shows and packs a component.
     *
     * @param component the component.
     * @param visible visibility flag.
     */
    private static void showAndPack(final JComponent component, final boolean visible) {

        // Show the component.
        if (component.isVisible() == false) {
            // Showing happens only for a hidden component, but the pack below runs on every call,
            // so the window is resized to its preferred size each time a row is refreshed.
            component.setVisible(true);
        }

        // Pack the window (if this is in a window).
        final Window window = SwingUtilities.getWindowAncestor(component);

        // A component not yet placed in a window has no window ancestor; packing is then skipped
        // and the component is only made visible.
        if (window != null) {
            window.pack();
        }
    }

    /**
     * Creates a hidden data label component.
     *
     * @param text Text for the label.
     * @param rgb RGB color for the label, or null for no color.
     *
     * @return a label component.
     */
    private static JLabel createHiddenLabel(final String text, final Color rgb) {

        // Create the label.
        final JLabel label = new JLabel(text);

        // Set the color.
        if (rgb != null) {
            // A null color leaves the look-and-feel's default foreground in place, which is how
            // the temperature and status captions are created.
            label.setForeground(rgb);
        }

        // Draw initially hidden.
        label.setVisible(false);

        // Set the border.
        final Border border = BorderFactory.createEmptyBorder(3, 0, 3, 0);

        // Three pixels above and below pad every row caption; value cells from createInitialLabel
        // have no border, so in each baseline-aligned row the padded caption is the taller member.
        label.setBorder(border);

        return label;
    }

    /**
     * Creates a data label initially hidden.
     *
     * @param text Text for the label.
     *
     * @return a label component.
     */
    private static JLabel createInitialLabel(final String text) {

        final JLabel label = new JLabel(text);

        // Unlike createHiddenLabel, this adds no color and no border; it is used for the value
        // cells that the update helpers later fill in.
        label.setVisible(false);

        return label;
    }

    /**
     * Creates a new demo.
     *
     * @param demo the main window for the demo.
     * @param background the background color for the demo.
     * @param accTitle the title for the acceleration chart.
     * @param gyroTitle the title for the gyroscope chart.
     */
    public AccelerationGyroChartPanel(final MFIDemo demo, final Color background,
                             final String accTitle, final String gyroTitle) {

        // Set the parent demo.
        super(demo);

        // Create the content panel for the demo.
        this.contentPanel = new ChartContentPanel(this);
        // The background passed in is applied to every nested panel and control below, so the
        // whole view shows one color.
        this.contentPanel.setBackground(background);

        ////
        // Initialize the range state.
        ////

        // Init the values.
        this.accPointCount = Integer.valueOf(device.getDemoProperty("demo.acc.chart.points"));
        // The gyroscope chart has its own point count from demo.gyro.chart.points; both counts are
        // fixed into the traces when the traces are created below.
        this.gyroPointCount = Integer.valueOf(device.getDemoProperty("demo.gyro.chart.points"));

        // The property value serves both as the initial combo selection and as the first applied
        // range, so it must be an index into the four range captions.
        this.accRangeIndex = Integer.valueOf(device.getDemoProperty("demo.acc.chart.range"));
        this.accAppliedRange = this.accRangeIndex;

        this.gyroRangeIndex = Integer.valueOf(device.getDemoProperty("demo.gyro.chart.range"));
        this.gyroAppliedRange = this.gyroRangeIndex;
        // Both charts place the manual range at index 3, the last entry of their spec and caption
        // arrays.
        this.accManualRangeIndex = 3;
        this.gyroManualRangeIndex = 3;

        // Range string definitions.
        final String automaticRangeSpec = "Automatic";
        // The automatic caption uses the same text as the automatic spec.
        final String autoRangeCaption = automaticRangeSpec;
        final String manualRangeSpec = "Manual";
        String manualRangeCaption = manualRangeSpec;

        // Each fixed spec is "min:max:tick": "-2.1:2.1:0.5" gives a y-axis from -2.1 to 2.1 with
        // minor ticks every 0.5. Entries must keep the same order as accChartRanges, because one
        // index selects both.
        this.accRangeSpecs = new String[] { automaticRangeSpec,
                                            "-2.1:2.1:0.5",
                                            "-6.1:6.1:1.0",
                                            manualRangeSpec };

        // Gyroscope specs in degrees per second: "-140:140:20" gives an axis from -140 to 140 with
        // minor ticks every 20.
        this.gyroRangeSpecs = new String[] { automaticRangeSpec,
                                             "-140:140:20",
                                             "-310:310:50",
                                             manualRangeSpec };

        // Create the range caption for the manual range.
        if (this.accRangeIndex == this.accManualRangeIndex) {

            // Manual bounds are read here only to build the caption; configureChart reads the same
            // properties again as numbers. With min "-3" and max "3" the caption becomes
            // "Manual(-3 g .. 3 g)".
            final String min = device.getDemoProperty("demo.acc.chart.manual.range.min");
            final String max = device.getDemoProperty("demo.acc.chart.manual.range.max");

            manualRangeCaption = new StringBuilder().append(manualRangeSpec).
                append( "(").append( min).append( " g .. ").append( max).
                append( " g)").toString();
        }

        // Caption order matches accRangeSpecs; the manual caption shows its bounds only when
        // manual is the configured selection, otherwise it is plain "Manual".
        final String[] accChartRanges = new String[] {
            autoRangeCaption,
            "-2.1 g .. 2.1 g",
            "-6.1 g .. 6.1 g",
            manualRangeCaption
        };

        // The gyro caption must not show the acceleration range.
        manualRangeCaption = manualRangeSpec;

        // Create the range caption for the manual range.
        if (this.gyroRangeIndex == this.gyroManualRangeIndex) {

            // Same caption building for the gyroscope, with degree-per-second units around the
            // configured bounds.
            final String min = device.getDemoProperty("demo.gyro.chart.manual.range.min");
            final String max = device.getDemoProperty("demo.gyro.chart.manual.range.max");

            manualRangeCaption = new StringBuilder().append(manualRangeSpec).
                append("(").append( min).append( " \u00b0/s .. ").append( max).
                append( " \u00b0/s)").toString();
        }

        final String[] gyroChartRanges = new String[] {
            autoRangeCaption,
            "-140 \u00b0/s .. 140 \u00b0/s",
            "-310 \u00b0/s .. 310 \u00b0/s",
            manualRangeCaption
        };

        ////
        // Create array of data traces and init their state.
        ////

        // Acc.
        this.accTraces = new Trace2DLtd[6];
        this.accTraceAdded = new boolean[6];

        // The cast throws ClassCastException if the device's sensor is not an AbstractImuSensor;
        // the result supplies the gyroscope spec for the temperature caption further down.
        final AbstractImuSensor imu = ((AbstractImuSensor)device.getSensorDevice());

        // Each Trace2DLtd keeps at most accPointCount points and drops its oldest point once full.
        // ChartDemo.COLORS must hold at least six colors, or this loop throws.
        for (int i = 0; i < this.accTraces.length; i++) {

            // Create the trace.
            this.accTraces[i] = new Trace2DLtd(accPointCount, "");

            // Don't add the trace to the chart, as it will be
            // added dynamically on data reception.

            // Set the color.
            this.accTraces[i].setColor(ChartDemo.COLORS[i]);
        }

        ////
        // Create array of data traces and init their state.
        ////

        // Gyro.
        this.gyroTraces = new Trace2DLtd[6];
        // Added-flags start false, matching the fact that no gyroscope trace is on the chart yet.
        this.gyroTraceAdded = new boolean[6];

        // Same construction as the acceleration loop, bounded by gyroPointCount instead.
        for (int i = 0; i < this.gyroTraces.length; i++) {
            // Create the trace.
            this.gyroTraces[i] = new Trace2DLtd(gyroPointCount, "");

            // Don't add the trace to the chart, as it will be
            // added dynamically on data reception.

            // Set the color.
            this.gyroTraces[i].setColor(ChartDemo.COLORS[i]);
        }

        ////
        // Create chart control widgets.
        ////

        this.accChart = new ZoomableChart();
        // antialiasing, paintLatency, fractionPattern and symbols used in the chart setup come
        // from the inherited demo settings, shared by both charts.
        this.accChart.setBackground(background);
        final Border chartBorder = BorderFactory.createLineBorder(Color.BLACK);
        this.accChart.setBorder(chartBorder);
        this.accChart.setGridColor(Color.LIGHT_GRAY);
        this.accChart.setUseAntialiasing(antialiasing);
        this.accChart.setToolTipText(bundle.getString("Chart_tool_tip_text"));

        // Set the minimum paint latency.
        this.accChart.setMinPaintLatency(paintLatency);

        ////
        // Configure the axes.
        ////

        // Not used on the x-axis.
        this.accChart.getAxisX().setPaintGrid(false);
        // X values come from panel.startTime in updateTrace and are not meant to be read, so the
        // axis is hidden and draws no grid.
        this.accChart.getAxisX().setVisible(false);

        // Set chart axis Y label format.
        final IAxis axisY = this.accChart.getAxisY();
        // The y-axis has an empty title; units appear in the row captions of the table instead.
        axisY.getAxisTitle().setTitle("");
        axisY.setPaintGrid(true);
        // Y labels use the shared decimal pattern and symbols, so both charts format tick values
        // the same way.
        axisY.setFormatter(new LabelFormatterNumber(
            new DecimalFormat(fractionPattern, symbols)));

        // Point highlighting and the chart's data tooltips are switched off, leaving only the
        // plain component tooltip.
        this.accChart.enablePointHighlighting(false);
        this.accChart.setToolTipType(Chart2D.ToolTipType.NONE);
        this.accChart.setToolTipText(bundle.getString("Chart_tool_tip_text"));

        final ChartPanel accChartPanel = new ChartPanel(this.accChart);
        // Both chart panels request 480 by 350 pixels, which sets the preferred size of each
        // column.
        accChartPanel.setPreferredSize(new Dimension(480, 350));

        // The gyroscope chart repeats the acceleration chart setup with the same border, grid,
        // antialiasing and latency.
        this.gyroChart = new ZoomableChart();
        this.gyroChart.setBackground(background);
        this.gyroChart.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        this.gyroChart.setGridColor(Color.LIGHT_GRAY);
        this.gyroChart.setUseAntialiasing(antialiasing);
        this.gyroChart.setToolTipText(bundle.getString("Chart_tool_tip_text"));

        // Set the minimum paint latency.
        this.gyroChart.setMinPaintLatency(paintLatency);

        ////
        // Configure the axes.
        ////

        // Not used on the x-axis.
        this.gyroChart.getAxisX().setPaintGrid(false);
        this.gyroChart.getAxisX().setVisible(false);

        // Set chart axis Y label format.
        final IAxis axisYGyro = this.gyroChart.getAxisY();
        // The gyroscope y-axis also has an empty title, with units given in the table captions.
        axisYGyro.getAxisTitle().setTitle("");
        axisYGyro.setPaintGrid(true);
        axisYGyro.setFormatter(new LabelFormatterNumber(
            new DecimalFormat(fractionPattern, symbols)));

        this.gyroChart.enablePointHighlighting(false);
        this.gyroChart.setToolTipType(Chart2D.ToolTipType.NONE);
        this.gyroChart.setToolTipText(bundle.getString("Chart_tool_tip_text"));

        final ChartPanel gyroChartPanel = new ChartPanel(this.gyroChart);
        gyroChartPanel.setPreferredSize(new Dimension(480, 350));

        ////
        // Setup the interval controls (# points per chart) and show an
        // initial value.
        ////

        // Accelerometer
        final String intervalCaption = bundle.getString("Amount_of_points_per_chart_text");
        // The same caption text is used for both point-count labels, but each chart needs its own
        // JLabel because a component can sit in only one container.
        final JLabel accIntervalLabel = new JLabel(intervalCaption);

        accIntervalLabel.setToolTipText(
            bundle.getString("Amount_of_points_per_chart_tooltip_text"));
        this.accPointsCombo = new JComboBox();
        // Editable, so a count not offered in sampleIntervals can be typed in.
        this.accPointsCombo.setEditable(true);

        for (final int item: sampleIntervals) {
            // Counts are stored as strings, so selection and lookup here compare against
            // String.valueOf of the count.
            this.accPointsCombo.addItem(String.valueOf(item));
        }

        // Search the list for the configured interval.
        boolean found = false;

        // Linear search for the configured count; if sampleIntervals held the count more than
        // once, the last match would be the one selected.
        for (int i = 0; i < sampleIntervals.length; i++) {

            if (sampleIntervals[i] == this.accPointCount) {

                found = true;

                // Select the matching entry.
                this.accPointsCombo.setSelectedIndex(i);
            }
        }

        if (found == false) {
            // Not in the list: clearing the selection and then setting the item puts the count in
            // the editable field without matching any entry. With a list of 100 and 500 and a
            // configured 250, the field shows "250" and no row is highlighted.
            this.accPointsCombo.setSelectedIndex(-1);
            this.accPointsCombo.setSelectedItem(
                String.valueOf(this.accPointCount));
        }

        this.accPointsCombo.setToolTipText(bundle.
                getString("Amount_of_points_per_chart_tooltip_text"));
        // The listener is attached only after the initial selection, so building the combo does
        // not fire a point-count change.
        this.accPointsCombo.addActionListener(new AccPointsCountListener(this));

        // Gyro.
        final JLabel gyroIntervalLabel = new JLabel(intervalCaption);
        gyroIntervalLabel.setToolTipText(bundle.
                getString("Amount_of_points_per_chart_tooltip_text"));

        this.gyroPointsCombo = new JComboBox();
        this.gyroPointsCombo.setEditable(true);

        for (final int item : sampleIntervals) {
            this.gyroPointsCombo.addItem(String.valueOf(item));
        }

        // Search the list for the configured interval.
        found = false;

        // Same search for the gyroscope count.
        for (int i = 0; i < sampleIntervals.length; i++) {

            if (sampleIntervals[i] == this.gyroPointCount) {

                found = true;

                // Select the matching entry.
                this.gyroPointsCombo.setSelectedIndex(i);
            }
        }

        if (found == false) {
            this.gyroPointsCombo.setSelectedIndex(-1);
            this.gyroPointsCombo.setSelectedItem(
                String.valueOf(this.gyroPointCount));
        }

        this.gyroPointsCombo.setToolTipText(bundle.
                getString("Amount_of_points_per_chart_tooltip_text"));
        // As with the acceleration combo, the listener is attached after the initial selection.
        this.gyroPointsCombo.addActionListener(
            new GyroPointsCountListener(this));

        ////
        // Setup the range controls and show an initial value.
        ////

        // Accelerometer
        final JLabel accRangeLabel = new JLabel(bundle.getString("Chart_range_text"));
        accRangeLabel.setToolTipText(bundle.
                getString("Acc_chart_range_tooltip_text"));

        // The combo's captions come from accChartRanges, so the selected index lines up with
        // accRangeSpecs.
        this.accRangeCombo = new JComboBox(accChartRanges);
        this.accRangeCombo.setToolTipText(bundle.
                getString("Acc_chart_range_tooltip_text"));
        this.accRangeCombo.setBackground(background);
        // Selection is set before DualChartAccRangeListener is attached further down, so no range
        // change fires at startup; configureChart applies the initial range directly instead.
        this.accRangeCombo.setSelectedIndex(this.accRangeIndex);

        // Gyro.
        final JLabel gyroRangeLabel = new JLabel(bundle.getString("Chart_range_text"));
        gyroRangeLabel.setToolTipText(bundle.
                getString("Gyro_chart_range_tooltip_text"));

        this.gyroRangeCombo = new JComboBox(gyroChartRanges);
        this.gyroRangeCombo.setToolTipText(bundle.
                getString("Gyro_chart_range_tooltip_text"));
        this.gyroRangeCombo.setBackground(background);
        // Selected before GyroRangeComboListener is attached, for the same reason as the
        // acceleration combo.
        this.gyroRangeCombo.setSelectedIndex(this.gyroRangeIndex);

        this.accResetButton = new JButton(bundle.getString("Reset_zoom_button_text"));
        this.accResetButton.setToolTipText(bundle.
                getString("Reset_zoom_button_tooltip_text"));
        this.accResetButton.setBackground(background);

        this.gyroResetButton = new JButton(bundle.getString("Reset_zoom_button_text"));
        this.gyroResetButton.setToolTipText(bundle.
                getString("Reset_zoom_button_tooltip_text"));
        this.gyroResetButton.setBackground(background);

        this.accFreezeButton = new JButton(bundle.getString("Freeze_chart_button_text"));
        this.accFreezeButton.setToolTipText(bundle.
                getString("Freeze_chart_button_tooltip_text"));
        this.accFreezeButton.setBackground(background);

        this.gyroFreezeButton = new JButton(bundle.
                getString("Freeze_chart_button_text"));
        this.gyroFreezeButton.setToolTipText(bundle.
                getString("Freeze_chart_button_tooltip_text"));
        this.gyroFreezeButton.setBackground(background);

        // Control strip under the acceleration chart: three columns of captions, combos and
        // buttons in two rows.
        final JPanel accControlsPanel = new JPanel();
        accControlsPanel.setBackground(background);

        final GroupLayout accControlsLayout = new GroupLayout(accControlsPanel);
        accControlsPanel.setLayout(accControlsLayout);

        // Automatic gaps between components are off, so the explicit 10 and 5 pixel gaps set the
        // spacing; container gaps are kept.
        accControlsLayout.setAutoCreateGaps(false);
        accControlsLayout.setAutoCreateContainerGaps(true);

        // Using PREFERRED_SIZE as minimum and maximum pins the combos at 130 pixels and the
        // buttons at 115, so they do not stretch with the window.
        accControlsLayout.setHorizontalGroup(accControlsLayout.
            createSequentialGroup().

            addGroup(accControlsLayout.createParallelGroup(GroupLayout.
                Alignment.LEADING).
                addComponent(accRangeLabel, GroupLayout.
                    PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.
                    PREFERRED_SIZE).

                addComponent(accIntervalLabel, GroupLayout.
                    PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.
                    PREFERRED_SIZE)).

            addGap(10).

            addGroup(accControlsLayout.createParallelGroup(GroupLayout.
                Alignment.LEADING).
                addComponent(this.accRangeCombo, GroupLayout.
                    PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE).

                addComponent(this.accPointsCombo, GroupLayout.
                    PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.
                    PREFERRED_SIZE)).

            addGap(10).

            addGroup(accControlsLayout.createParallelGroup(
                GroupLayout.Alignment.LEADING).
                addComponent(this.accFreezeButton, GroupLayout.
                    PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE).

                addComponent(this.accResetButton, GroupLayout.
                    PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)));

        // Rows are baseline-aligned: the range caption, range combo and freeze button share one
        // row, and the point-count caption, combo and reset button the next.
        accControlsLayout.setVerticalGroup(accControlsLayout.
            createSequentialGroup().

            addGroup(accControlsLayout.createParallelGroup(GroupLayout.
                Alignment.BASELINE).
                addComponent(accRangeLabel, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).

                addComponent(this.accRangeCombo, GroupLayout.
                    PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.
                    PREFERRED_SIZE).

                addComponent(this.accFreezeButton, GroupLayout.
                    PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.
                    PREFERRED_SIZE)).

            addGap(5).

            addGroup(accControlsLayout.createParallelGroup(GroupLayout.
                Alignment.BASELINE).
                addComponent(accIntervalLabel, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).

                addComponent(this.accPointsCombo, GroupLayout.
                    PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.
                    PREFERRED_SIZE).

                addComponent(this.accResetButton, GroupLayout.
                    PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.
                    PREFERRED_SIZE)));

        // Lock the combo and button sizes in place.

        accControlsLayout.linkSize( 0,
            new Component[] { this.accRangeCombo, this.accPointsCombo });

        // linkSize with 0, the value of SwingConstants.HORIZONTAL, gives both buttons the width of
        // the wider one; the call above does the same for the two combos.
        accControlsLayout.linkSize( 0,
            new Component[] { this.accFreezeButton, this.accResetButton});

        ////
        // Gyro.
        ////

        final JPanel gyroControlsPanel = new JPanel();
        gyroControlsPanel.setBackground(background);

        // The gyroscope control strip repeats the acceleration layout with its own captions,
        // combos and buttons.
        final GroupLayout gyroControlsLayout = new GroupLayout(gyroControlsPanel);
        gyroControlsPanel.setLayout(gyroControlsLayout);

        gyroControlsLayout.setAutoCreateGaps(false);
        gyroControlsLayout.setAutoCreateContainerGaps(true);

        gyroControlsLayout.setHorizontalGroup(gyroControlsLayout.
            createSequentialGroup().

            addGroup(gyroControlsLayout.createParallelGroup(GroupLayout.
                Alignment.LEADING).
                addComponent(gyroRangeLabel, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).

                addComponent(gyroIntervalLabel, GroupLayout.
                    PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.
                    PREFERRED_SIZE)).

            addGap(10).
            addGroup(gyroControlsLayout.createParallelGroup(GroupLayout.
                Alignment.LEADING).
                addComponent(this.gyroRangeCombo, GroupLayout.
                    PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE).

                addComponent(this.gyroPointsCombo, GroupLayout.
                    PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.
                    PREFERRED_SIZE)).

            addGap(10).

            addGroup(gyroControlsLayout.createParallelGroup(GroupLayout.
                Alignment.LEADING).
                addComponent(this.gyroFreezeButton, GroupLayout.
                    PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE).

                addComponent(this.gyroResetButton, GroupLayout.
                    PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)));

        gyroControlsLayout.setVerticalGroup(gyroControlsLayout.
            createSequentialGroup().

            addGroup(gyroControlsLayout.createParallelGroup( GroupLayout.
                Alignment.BASELINE).
                addComponent(gyroRangeLabel, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).

                addComponent(this.gyroRangeCombo, GroupLayout.
                    PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.
                    PREFERRED_SIZE).

                addComponent(this.gyroFreezeButton, GroupLayout.
                    PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.
                    PREFERRED_SIZE)).

            addGap(5).

            addGroup(gyroControlsLayout.createParallelGroup( GroupLayout.
                Alignment.BASELINE).
                addComponent(gyroIntervalLabel, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).

                addComponent(this.gyroPointsCombo, GroupLayout.
                    PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.
                    PREFERRED_SIZE).

                addComponent(this.gyroResetButton, GroupLayout.
                    PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.
                    PREFERRED_SIZE)));

        // Lock the combo and button sizes in place.

        gyroControlsLayout.linkSize( 0,
            new Component[] { this.gyroRangeCombo, this.gyroPointsCombo });
        // Gyroscope buttons share a width, as their combos do above.
        gyroControlsLayout.linkSize( 0,
            new Component[] { this.gyroFreezeButton, this.gyroResetButton });

        ////
        // Set UI listeners.
        ////

        // Accelerometer

        // Create the chart panels.

        final JPanel accChartPanelContainer = new JPanel();
        accChartPanelContainer.setBackground(background);
        // Vertical box: title row, chart, control strip, and at the end of the constructor the
        // statistics table.
        accChartPanelContainer.setLayout(new BoxLayout(accChartPanelContainer, BoxLayout.Y_AXIS));

        // Left-aligned flow with zero gaps so the title sits flush with the chart's left edge.
        final JPanel accTitlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        accTitlePanel.setBackground(background);

        accTitlePanel.add(new JLabel(accTitle));
        accChartPanelContainer.add(accTitlePanel);

        accChartPanelContainer.add(accChartPanel);
        accChartPanelContainer.add(accControlsPanel);

        // Chart-level listeners come from the superclass helper; the button and combo listeners
        // below each receive this panel.
        super.addChartListeners(this.accChart);

        // Button.
        this.accResetButton.addActionListener(new AccZoomResetListener(this));
        this.accFreezeButton.addActionListener(new DualChartFreezeListener(this));

        // Chart range.
        this.accRangeCombo.addActionListener(new DualChartAccRangeListener(this));

        ////
        // Apply the initial range settings.
        ////

        this.configureChart(this.accChart);

        // The gyroscope column is assembled like the acceleration column, in the same order.
        final JPanel gyroChartPanelContainer = new JPanel();
        gyroChartPanelContainer.setBackground(background);
        gyroChartPanelContainer.setLayout(new BoxLayout(gyroChartPanelContainer, BoxLayout.Y_AXIS));

        final JPanel gyroTitlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        gyroTitlePanel.setBackground(background);

        gyroTitlePanel.add(new JLabel(gyroTitle));
        gyroChartPanelContainer.add(gyroTitlePanel);

        gyroChartPanelContainer.add(gyroChartPanel);
        gyroChartPanelContainer.add(gyroControlsPanel);

        super.addChartListeners(this.gyroChart);

        // Button.
        this.gyroResetButton.addActionListener(new GyroZoomResetListener(this));
        // The gyroscope freeze button uses a different listener class than the acceleration one.
        this.gyroFreezeButton.addActionListener(new DualChartToggleListener(this));

        // Chart range.
        this.gyroRangeCombo.addActionListener(new GyroRangeComboListener(this));

        ////
        // Apply the initial range settings.
        ////

        this.configureChart(this.gyroChart);

        // Build the chart timer.

        this.timer = new Timer(updateLatency, new ChartRefreshListener(this));

        ////
        // Build the UI panels.
        ////

        // Accelerometer.
        final JPanel accStatusPanel = new JPanel();
        // Status tables get the same background as the rest of the view.
        accStatusPanel.setBackground(background);

        // Gyro.
        final JPanel gyroStatusPanel = new JPanel();
        gyroStatusPanel.setBackground(background);

        ////
        // Build the report row labels and values.
        ////

        // Accelerometer
        this.accRateLabels = new JLabel[6];
        // Captions are hidden until data arrives, and each takes the color of the trace with the
        // same index so a row matches its series.
        this.accRateLabels[0] = createHiddenLabel("X-axis [g]", ChartDemo.COLORS[0]);
        this.accRateLabels[1] = createHiddenLabel("Y-axis [g]", ChartDemo.COLORS[1]);
        this.accRateLabels[2] = createHiddenLabel("Z-axis [g]", ChartDemo.COLORS[2]);
        this.accRateLabels[3] = createHiddenLabel("X2-axis [g]", ChartDemo.COLORS[3]);
        this.accRateLabels[4] = createHiddenLabel("Y2-axis [g]", ChartDemo.COLORS[4]);
        this.accRateLabels[5] = createHiddenLabel("Z2-axis [g]", ChartDemo.COLORS[5]);
        // The resultant row has only a caption and an average cell.
        this.resultantLabel = createHiddenLabel("Resultant", ChartDemo.COLORS[3]);

        // Gyro.
        this.gyroRateLabels = new JLabel[6];
        // Gyroscope captions carry degree-per-second units and use the same color order as the
        // acceleration captions.
        this.gyroRateLabels[0] = createHiddenLabel("Angular rate X [\u00b0/s]", ChartDemo.COLORS[0]);
        this.gyroRateLabels[1] = createHiddenLabel("Angular rate Y [\u00b0/s]", ChartDemo.COLORS[1]);
        this.gyroRateLabels[2] = createHiddenLabel("Angular rate Z [\u00b0/s]", ChartDemo.COLORS[2]);
        this.gyroRateLabels[3] = createHiddenLabel("Angular rate X2 [\u00b0/s]", ChartDemo.COLORS[3]);
        this.gyroRateLabels[4] = createHiddenLabel("Angular rate Y2 [\u00b0/s]", ChartDemo.COLORS[4]);
        this.gyroRateLabels[5] = createHiddenLabel("Angular rate Z2 [\u00b0/s]", ChartDemo.COLORS[5]);

        ////
        // Build the reported data label.
        ////

        final JLabel minLabel = new JLabel(bundle.getString("Minimum_data_text"));
        // Column headers are plain visible labels, so the header row shows before any data.
        final JLabel avgLabel = new JLabel(bundle.getString("Average_data_text"));
        final JLabel maxLabel = new JLabel(bundle.getString("Maximum_data_text"));
        final JLabel stdevLabel = new JLabel(bundle.getString("Stdev_data_text") + " (\u03c3)");
        // A second standard deviation header is needed because the first one already belongs to
        // the acceleration table.
        final JLabel stdevGyroLabel = new JLabel(bundle.getString("Stdev_data_text") + " (\u03c3)");

        // The samples caption gets the padded border from createHiddenLabel and is shown
        // immediately.
        final JLabel samplesLabel = createHiddenLabel(bundle.
                getString("Samples_per_second_text"), null);
        // The samples caption is created through createHiddenLabel to get the padded border, then
        // shown at once. It and the sensor status caption are the only row captions visible
        // before data arrives.
        samplesLabel.setVisible(true);

        // Starts as "-" until a sample rate is written into it.
        this.sampleRateValue = new JLabel("-");

        // Sensor status LED.
        final JLabel sensorStatusLabel = createHiddenLabel(
            bundle.getString("Sensor_status_led_title_text"), null);
        // The sensor status caption is also shown immediately, next to the LED.
        sensorStatusLabel.setVisible(true);

        this.sensorLed = new LedIndicator(
            0, 0, 15, 15, false, null, 0, 0);
        this.sensorLed.offColor = Color.BLACK;
        this.sensorLed.fontSize = 9;
        // The LED starts with the sensor-OK tooltip text.
        this.sensorLed.setToolTipText(bundle.
                getString("Sensor_status_led_ok_tooltip_text"));

        // Accelerometer
        this.accMinLabels = new JLabel[6];
        this.accAvgLabels = new JLabel[6];
        this.accMaxLabels = new JLabel[6];
        // Gyroscope
        this.gyroMinLabels = new JLabel[6];
        this.gyroMaxLabels = new JLabel[6];
        this.gyroAvgLabels = new JLabel[6];
        this.accStdevLabels = new JLabel[6];
        this.gyroStdevLabels = new JLabel[6];

        // All eight value arrays are filled in one loop with hidden "-" labels.
        for (int i = 0; i < 6; i++) {
            this.accMinLabels[i] = createInitialLabel("-");
            this.accAvgLabels[i] = createInitialLabel("-");
            this.accMaxLabels[i] = createInitialLabel("-");
            this.gyroMinLabels[i] = createInitialLabel("-");
            this.gyroAvgLabels[i] = createInitialLabel("-");
            this.gyroMaxLabels[i] = createInitialLabel("-");
            this.accStdevLabels[i] = createInitialLabel("-");
            this.gyroStdevLabels[i] = createInitialLabel("-");
        }

        // The resultant average cell starts hidden like the other value cells.
        this.resultantAvgLabel = createInitialLabel("-");

        // Sensor temperatures
        final AbstractImuSensor imuAcc = ((AbstractImuSensor) device.getSensorDevice());

        // Sensor temperatures
        String asicAccTemp = bundle.getString("ASIC_temperature_text");

        // Append description.
        if (imuAcc.getAccSpec() != null) {

            // With bundle text T and spec S the acceleration caption becomes "T (S) [°C]"; with no
            // spec it is "T [°C]".
            asicAccTemp = new StringBuilder().append(asicAccTemp).
                    append( " (").append( imuAcc.getAccSpec()).
                    append( ")").toString();
        }

        final String asicAccLabel = new StringBuilder().append(asicAccTemp).
                append( " [\u00b0C]").toString();

        // Temperature captions and values stay hidden until updateTemperatures receives a reading
        // for that sensor.
        this.asicTempAccLabel = createHiddenLabel(asicAccLabel, null);
        this.asicTempAccValue = createInitialLabel("-");

        String asicGyroTemp = bundle.getString("ASIC_temperature_text");

        // append description.
        if (imu.getGyroSpec() != null) {
            // The gyroscope caption uses the spec from imu, the same sensor device object as
            // imuAcc.
            asicGyroTemp = new StringBuilder().append(asicGyroTemp).
                    append( " (").append( imu.getGyroSpec()).
                    append( ")").toString();
        }

        final String asicGyroLabel = new StringBuilder().append(asicGyroTemp).
                append( " [\u00b0C]").toString();
        // Gyroscope temperature row, hidden until updateTemperatures receives a gyroscope value.
        this.asicTempGyroLabel = createHiddenLabel(asicGyroLabel, null);
        this.asicTempGyroValue = createInitialLabel("-");

        // Acc.
        final GroupLayout accStatusLayout = new GroupLayout(accStatusPanel);
        // Each status panel gets its own GroupLayout; every component must appear once in the
        // horizontal groups and once in the vertical groups.
        accStatusPanel.setLayout(accStatusLayout);
        accStatusLayout.setAutoCreateGaps(false);
        accStatusLayout.setAutoCreateContainerGaps(true);

        // Horizontally the table is a sequence of columns: row captions, then minimum, average,
        // maximum and standard deviation, each a parallel group; rows are built later as a
        // vertical sequence.
        GroupLayout.SequentialGroup hGroup = accStatusLayout.createSequentialGroup();
        GroupLayout.ParallelGroup vGroup = accStatusLayout.createParallelGroup();

        for (int i = 0; i < 6; i++) {
            // Caption column members are fixed at their preferred width.
            vGroup.addComponent(this.accRateLabels[i], GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        }

        // Resultant.
        vGroup.addComponent(this.resultantLabel, GroupLayout.PREFERRED_SIZE,
            GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        // The temperature and samples captions also sit in the caption column, below the axis
        // rows.
        vGroup.addComponent(this.asicTempAccLabel, GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        vGroup.addComponent(samplesLabel, GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        hGroup.addGroup(vGroup);

        // Twenty pixels separate each pair of columns.
        hGroup.addGap(20);
        vGroup = accStatusLayout.createParallelGroup();

        // Value columns start at 70 pixels and may grow up to Short.MAX_VALUE, so longer numbers
        // widen the column.
        vGroup.addComponent(minLabel, GroupLayout.PREFERRED_SIZE, 70,
            Short.MAX_VALUE);

        for (int i = 0; i < 6; i++) {
            vGroup.addComponent(this.accMinLabels[i], GroupLayout.PREFERRED_SIZE, 70,
                Short.MAX_VALUE);
        }

        // Temperature and sample rate values.
        vGroup.addComponent(this.asicTempAccValue, GroupLayout.PREFERRED_SIZE, 70,
                Short.MAX_VALUE);
        // The temperature value and samples-per-second value share the minimum column, so they
        // line up under the minimum figures.
        vGroup.addComponent(this.sampleRateValue, GroupLayout.PREFERRED_SIZE, 70,
                Short.MAX_VALUE);

        hGroup.addGroup(vGroup);
        hGroup.addGap(20);
        vGroup = accStatusLayout.createParallelGroup();

        vGroup.addComponent(avgLabel, GroupLayout.PREFERRED_SIZE, 70,
            Short.MAX_VALUE);

        for (int i = 0; i < 6; i++) {
            vGroup.addComponent(this.accAvgLabels[i], GroupLayout.PREFERRED_SIZE, 70,
                Short.MAX_VALUE);
        }

        // The resultant average sits in the average column, under the six axis averages.
        vGroup.addComponent(this.resultantAvgLabel, GroupLayout.PREFERRED_SIZE, 70,
            Short.MAX_VALUE);
        hGroup.addGroup(vGroup);
        hGroup.addGap(20);
        vGroup = accStatusLayout.createParallelGroup();

        vGroup.addComponent(maxLabel, GroupLayout.PREFERRED_SIZE, 70,
            Short.MAX_VALUE);

        for (int i = 0; i < 6; i++) {
            vGroup.addComponent(this.accMaxLabels[i], GroupLayout.PREFERRED_SIZE, 70,
                Short.MAX_VALUE);
        }

        hGroup.addGroup(vGroup);
        hGroup.addGap(20);
        vGroup = accStatusLayout.createParallelGroup();

        // Standard deviation column, last in the horizontal sequence.
        vGroup.addComponent(stdevLabel, GroupLayout.PREFERRED_SIZE, 70,
            Short.MAX_VALUE);

        for (int i = 0; i < 6; i++) {
            vGroup.addComponent(this.accStdevLabels[i], GroupLayout.PREFERRED_SIZE, 70,
                Short.MAX_VALUE);
        }

        hGroup.addGroup(vGroup);

        // Horizontal columns are complete; the vertical sequence below places the same components
        // into rows.
        accStatusLayout.setHorizontalGroup(hGroup);
        GroupLayout.SequentialGroup vSequence = accStatusLayout.createSequentialGroup();

        // Column labels.
        GroupLayout.ParallelGroup vRowLabels = accStatusLayout.
            createParallelGroup(GroupLayout.Alignment.BASELINE);

        // Header row: four column headers only, leaving the caption column empty.
        vRowLabels.addComponent(minLabel, GroupLayout.PREFERRED_SIZE,
            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        vRowLabels.addComponent(avgLabel, GroupLayout.PREFERRED_SIZE,
            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        vRowLabels.addComponent(maxLabel, GroupLayout.PREFERRED_SIZE,
            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        vRowLabels.addComponent(stdevLabel, GroupLayout.PREFERRED_SIZE,
            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        vSequence.addGroup(vRowLabels);

        // Rows.
        for (int i = 0; i < 6; i++) {

            // One baseline-aligned row per axis. GroupLayout by default ignores invisible
            // components, so a hidden row takes no space until its labels are shown.
            vRowLabels = accStatusLayout.createParallelGroup(
                GroupLayout.Alignment.BASELINE);
            vRowLabels.addComponent(this.accRateLabels[i], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
            vRowLabels.addComponent(this.accMinLabels[i], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
            vRowLabels.addComponent(this.accAvgLabels[i], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
            vRowLabels.addComponent(this.accMaxLabels[i], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
                //stdev
                vRowLabels.addComponent(this.accStdevLabels[i], GroupLayout.PREFERRED_SIZE,
                    GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
            vSequence.addGroup(vRowLabels);
        }

        // Resultant.
        vRowLabels = accStatusLayout.createParallelGroup( GroupLayout.
            Alignment.BASELINE);

        // Resultant row: caption and average only.
        vRowLabels.addComponent(this.resultantLabel, GroupLayout.PREFERRED_SIZE,
            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);

        vRowLabels.addComponent(this.resultantAvgLabel,GroupLayout.PREFERRED_SIZE,
            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);

        vSequence.addGroup(vRowLabels);

        // Sensor temperature.
        vRowLabels = accStatusLayout.createParallelGroup(GroupLayout.
            Alignment.BASELINE);
        // Temperature row: caption and value.
        vRowLabels.addComponent(this.asicTempAccLabel, GroupLayout.PREFERRED_SIZE,
            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        vRowLabels.addComponent(this.asicTempAccValue, GroupLayout.PREFERRED_SIZE,
            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        vSequence.addGroup(vRowLabels);

        // Report samples per second.
        vRowLabels = accStatusLayout.createParallelGroup(GroupLayout.
            Alignment.BASELINE);
        // Samples row: caption and rate value, both laid out below the temperature row.
        vRowLabels.addComponent(samplesLabel, GroupLayout.PREFERRED_SIZE,
            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        vRowLabels.addComponent(this.sampleRateValue, GroupLayout.PREFERRED_SIZE,
            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        vSequence.addGroup(vRowLabels);

        // The order of groups in vSequence is the row order on screen.
        accStatusLayout.setVerticalGroup(vSequence);

        ////
        // Gyro.
        ////

        final JLabel minGyroLabel = new JLabel(bundle.getString("Minimum_data_text"));
        // Separate header labels for the gyroscope table, since the acceleration headers already
        // belong to the other panel.
        final JLabel avgGyroLabel = new JLabel(bundle.getString("Average_data_text"));
        final JLabel maxGyroLabel = new JLabel(bundle.getString("Maximum_data_text"));

        // The gyroscope table follows the acceleration layout, with the temperature and LED rows
        // in place of the resultant and samples rows.
        final GroupLayout gyroStatusLayout = new GroupLayout(gyroStatusPanel);
        gyroStatusPanel.setLayout(gyroStatusLayout);
        gyroStatusLayout.setAutoCreateGaps(false);
        gyroStatusLayout.setAutoCreateContainerGaps(true);

        hGroup = gyroStatusLayout.createSequentialGroup();
        vGroup = gyroStatusLayout.createParallelGroup();

        for (int i = 0; i < 6; i++) {
            // Gyroscope captions may grow up to Short.MAX_VALUE, unlike the acceleration captions,
            // which stay at their preferred width.
            vGroup.addComponent(this.gyroRateLabels[i], GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE);
        }

        vGroup.addComponent(this.asicTempGyroLabel, GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE);
        // The sensor status caption ends the caption column, next to the LED.
        vGroup.addComponent(sensorStatusLabel, GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE);
        hGroup.addGroup(vGroup);

        hGroup.addGap(20);

        vGroup = gyroStatusLayout.createParallelGroup();
        vGroup.addComponent(minGyroLabel, GroupLayout.PREFERRED_SIZE, 70,
            Short.MAX_VALUE);

        for (int i = 0; i < 6; i++) {
            vGroup.addComponent(this.gyroMinLabels[i], GroupLayout.PREFERRED_SIZE, 70,
                Short.MAX_VALUE);
        }

        vGroup.addComponent(this.asicTempGyroValue, GroupLayout.PREFERRED_SIZE, 70,
                Short.MAX_VALUE);
        // The LED sits in the minimum column, under the temperature value.
        vGroup.addComponent(this.sensorLed, GroupLayout.PREFERRED_SIZE, 70,
                Short.MAX_VALUE);
        hGroup.addGroup(vGroup);

        hGroup.addGap(20);

        vGroup = gyroStatusLayout.createParallelGroup();
        vGroup.addComponent(avgGyroLabel, GroupLayout.PREFERRED_SIZE, 70,
            Short.MAX_VALUE);

        for (int i = 0; i < 6; i++) {
            vGroup.addComponent(this.gyroAvgLabels[i], GroupLayout.PREFERRED_SIZE, 70,
                Short.MAX_VALUE);
        }

        hGroup.addGroup(vGroup);

        hGroup.addGap(20);

        vGroup = gyroStatusLayout.createParallelGroup();
        vGroup.addComponent(maxGyroLabel, GroupLayout.PREFERRED_SIZE, 70,
            Short.MAX_VALUE);

        for (int i = 0; i < 6; i++) {
            vGroup.addComponent(this.gyroMaxLabels[i], GroupLayout.PREFERRED_SIZE, 70,
                Short.MAX_VALUE);
        }

        hGroup.addGroup(vGroup);

        hGroup.addGap(20);

        vGroup = gyroStatusLayout.createParallelGroup();
        vGroup.addComponent(stdevGyroLabel, GroupLayout.PREFERRED_SIZE, 70,
            Short.MAX_VALUE);
        for (int i = 0; i < 6; i++) {
            vGroup.addComponent(this.gyroStdevLabels[i],GroupLayout.PREFERRED_SIZE,70,
                Short.MAX_VALUE);
        }

        hGroup.addGroup(vGroup);

        // Horizontal gyroscope columns are complete; rows follow.
        gyroStatusLayout.setHorizontalGroup(hGroup);
        vSequence = gyroStatusLayout.createSequentialGroup();
        // Header row holding the four column headers.
        vRowLabels = gyroStatusLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
        vRowLabels.addComponent(minGyroLabel, GroupLayout.PREFERRED_SIZE,
            GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
        vRowLabels.addComponent(avgGyroLabel, GroupLayout.PREFERRED_SIZE,
            GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
        vRowLabels.addComponent(maxGyroLabel, GroupLayout.PREFERRED_SIZE,
          GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
        //stdev
        vRowLabels.addComponent(stdevGyroLabel, GroupLayout.PREFERRED_SIZE,
          GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
        vSequence.addGroup(vRowLabels);

        for (int i = 0; i < 6; i++) {
            // One baseline-aligned row per gyroscope axis, hidden until its labels are shown.
            vRowLabels = gyroStatusLayout.createParallelGroup(GroupLayout.
                Alignment.BASELINE);

            vRowLabels.addComponent(this.gyroRateLabels[i], GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
            vRowLabels.addComponent(this.gyroMinLabels[i], GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
            vRowLabels.addComponent(this.gyroAvgLabels[i], GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
            vRowLabels.addComponent(this.gyroMaxLabels[i], GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
            //stdev
            vRowLabels.addComponent(this.gyroStdevLabels[i], GroupLayout.PREFERRED_SIZE,
            GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);

            vSequence.addGroup(vRowLabels);
        }

        // Temperature row for the gyroscope sensor.
        vRowLabels = gyroStatusLayout.createParallelGroup( GroupLayout.Alignment.BASELINE);
        vRowLabels.addComponent(this.asicTempGyroLabel, GroupLayout.PREFERRED_SIZE,
            GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
        vRowLabels.addComponent(this.asicTempGyroValue, GroupLayout.PREFERRED_SIZE,
            GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
        vSequence.addGroup(vRowLabels);

        // Last row: sensor status caption and LED.
        vRowLabels = gyroStatusLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
        vRowLabels.addComponent(sensorStatusLabel, GroupLayout.PREFERRED_SIZE,
            GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
        vRowLabels.addComponent(this.sensorLed, GroupLayout.PREFERRED_SIZE,
            GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
        vSequence.addGroup(vRowLabels);

        gyroStatusLayout.setVerticalGroup(vSequence);

        // Add the status and config panels.
        accChartPanelContainer.add(accStatusPanel);
        // Each status table goes under its control strip, completing each column's vertical box.
        gyroChartPanelContainer.add(gyroStatusPanel);

        ////
        // Build the layout for the content panel.
        ////

        final JPanel panel = new JPanel();
        // Outer panel holding the two columns side by side.
        panel.setBackground(background);

        final GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        // Automatic gaps are on here, so the two columns get the default spacing without explicit
        // gap calls.
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        final GroupLayout.SequentialGroup horzGroup = layout.createSequentialGroup();

        // Create a group for each column.

        final GroupLayout.ParallelGroup groupAcc = layout.
            createParallelGroup(GroupLayout.Alignment.LEADING);

        // Each column is fixed at its preferred width.
        groupAcc.addComponent(accChartPanelContainer, GroupLayout.PREFERRED_SIZE,
            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);

        horzGroup.addGroup(groupAcc);

        final GroupLayout.ParallelGroup groupGyro = layout.createParallelGroup(
            GroupLayout.Alignment.LEADING);

        groupGyro.addComponent(gyroChartPanelContainer, GroupLayout.PREFERRED_SIZE,
            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);

        horzGroup.addGroup(groupGyro);
        layout.setHorizontalGroup(horzGroup);

        final GroupLayout.SequentialGroup vertGroup = layout.createSequentialGroup();

        // Create a row.
        final GroupLayout.ParallelGroup rowGroup = layout.createParallelGroup(
            GroupLayout.Alignment.LEADING);

        // Both columns share one row, top-aligned.
        rowGroup.addComponent(accChartPanelContainer, GroupLayout.PREFERRED_SIZE,
            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);

        rowGroup.addComponent(gyroChartPanelContainer, GroupLayout.PREFERRED_SIZE,
            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);

        vertGroup.addGroup(rowGroup);
        layout.setVerticalGroup(vertGroup);

        // Both columns get the same width, that of the wider column.
        layout.linkSize( 0, new Component[] { accChartPanelContainer, gyroChartPanelContainer });

        // The finished panel is added to the content view last, after every widget and layout
        // above exists.
        this.contentPanel.add(panel);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void addSample(SensorReading reading) {
        // Queue the reading for the next chart update.
        if (zoomDisabled && !clearing && device.isStreaming()) {
            // Readings are dropped, not deferred, while zoomDisabled is false (as after release),
            // while clearing is set, or while the device is not streaming; this method only
            // appends to the inherited items queue.
            items.add(reading);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final BaseView getView() {
        // The same content panel instance is returned on every call.
        return this.contentPanel;
    }

    /**
     * Maps the chart's current range index to a y-axis policy: the manual index reads min and max
     * properties, 0 selects unbounded auto-fit, and any other index is parsed from the spec array.
     */
    @Override
    protected final void configureChart(final ZoomableChart chart) {

        // Update the range settings.
        final IAxis axisY = chart.getAxisY();

        // Identity comparison; any other chart takes the gyroscope branch below.
        if (chart == this.accChart) {

            // JComboBox reports -1 when nothing is selected, and this turns it into the automatic
            // range.
            if (this.accRangeIndex == -1) {

                // No selection; fall back to the automatic range.
                this.accRangeIndex = 0;
            }

            // The applied index is recorded before the branches, so it holds the cleaned-up value
            // even if parsing below throws.
            this.accAppliedRange = this.accRangeIndex;

            if (this.accRangeIndex == this.accManualRangeIndex) {

                // Bounds are parsed on every call; a non-numeric property throws
                // NumberFormatException and a missing one NullPointerException.
                final double lm = Double.
                        parseDouble(device.getDemoProperty("demo.acc.chart.manual.range.min"));
                final double um = Double.
                        parseDouble(device.getDemoProperty("demo.acc.chart.manual.range.max"));

                // A fixed viewport keeps the axis at exactly min to max whatever values arrive.
                final RangePolicyFixedViewport rangePolicy =
                    new RangePolicyFixedViewport(new Range(lm, um));
                axisY.setRangePolicy(rangePolicy);
                axisY.setAxisScalePolicy(new AxisScalePolicyManualTicks());
                // The span passed in is max minus min, so bounds of -3 and 3 pass 6.0 along with
                // 10.0.
                axisY.setMinorTickSpacing(
                        niceTickSpacing((float) (um - lm), 10.0f));
            } else if (this.accRangeIndex == 0) {

                // Set the auto-fit mode.
                final RangePolicyUnbounded rangePolicy = new RangePolicyUnbounded();
                // Unbounded range with best-fit scaling lets the axis follow the data, using a
                // minor tick spacing of 1.
                axisY.setRangePolicy(rangePolicy);
                axisY.setAxisScalePolicy(new AxisScalePolicyAutomaticBestFit());
                axisY.setMinorTickSpacing(1d);

            } else {

                // Update the range.
                final String[] specValues =
                    this.accRangeSpecs[this.accRangeIndex].split(":");
                // For index 1 the spec "-2.1:2.1:0.5" splits into three parts: the range -2.1 to
                // 2.1 and a minor tick of 0.5. An index past the array end throws
                // ArrayIndexOutOfBoundsException.
                final double lm = Double.parseDouble(specValues[0]);
                final double um = Double.parseDouble(specValues[1]);

                final RangePolicyFixedViewport rangePolicy =
                    new RangePolicyFixedViewport(new Range(lm, um));
                axisY.setRangePolicy(rangePolicy);

                // Set the axis ticks.
                axisY.setAxisScalePolicy(new AxisScalePolicyManualTicks());
                axisY.setMinorTickSpacing(Double.parseDouble(specValues[2]));
            }
        } else {

            // Same steps with the gyroscope fields; a -1 index again falls back to automatic.
            if (this.gyroRangeIndex == -1) {

                // No selection; fall back to the automatic range.
                this.gyroRangeIndex = 0;
            }

            // The gyroscope applied index is recorded before its branches, as in the acceleration
            // branch.
            this.gyroAppliedRange = this.gyroRangeIndex;

            if (this.gyroRangeIndex == this.gyroManualRangeIndex) {

                // Manual gyroscope bounds come from their own properties and parse with the same
                // failures as the acceleration ones.
                final double lm = Double.
                        parseDouble(device.getDemoProperty("demo.gyro.chart.manual.range.min"));
                final double um = Double.
                        parseDouble(device.getDemoProperty("demo.gyro.chart.manual.range.max"));

                final RangePolicyFixedViewport rangePolicy =
                    new RangePolicyFixedViewport(new Range(lm, um));
                axisY.setRangePolicy(rangePolicy);
                axisY.setAxisScalePolicy(new AxisScalePolicyManualTicks());
                axisY.setMinorTickSpacing(
                        niceTickSpacing((float) (um - lm), 10.0f));
            } else if (this.gyroRangeIndex == 0) {

                // Set the auto-fit mode.
                final RangePolicyUnbounded rangePolicy = new RangePolicyUnbounded();
                // Automatic gyroscope mode uses the same unbounded best-fit policy as the
                // acceleration chart.
                axisY.setRangePolicy(rangePolicy);
                axisY.setAxisScalePolicy(new AxisScalePolicyAutomaticBestFit());
                axisY.setMinorTickSpacing(1d);
            } else {

                // Update the range.
                final String[] specValues =
                    this.gyroRangeSpecs[this.gyroRangeIndex].split(":");
                // For index 2 the spec "-310:310:50" gives a range of -310 to 310 with minor ticks
                // every 50.
                final double lm = Double.parseDouble(specValues[0]);
                final double um = Double.parseDouble(specValues[1]);
                final RangePolicyFixedViewport rangePolicy =
                    new RangePolicyFixedViewport(new Range(lm, um));
                axisY.setRangePolicy(rangePolicy);

                // Set the axis ticks.
                axisY.setAxisScalePolicy(new AxisScalePolicyManualTicks());
                axisY.setMinorTickSpacing(Double.parseDouble(specValues[2]));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void apply(final SensorRemote sensor) {

        // Register as a listener for status events.
        try {
            // A RemoteException is only printed; the timer still starts even though no readings
            // will reach this listener.
            sensor.addReadingListener(this);
        } catch (final RemoteException ex) {
            ex.printStackTrace();
        }

        // Start the chart timer.
        this.timer.start();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void release(final SensorRemote sensor) {

        // Stop queueing samples.
        this.zoomDisabled = false;

        // Stop the chart timer.
        this.timer.stop();

        // Remove status listening.
        try {
            // The listener is removed after the timer has stopped and queueing has been turned
            // off.
            sensor.removeReadingListener(this);
        } catch (final RemoteException ex) {
            ex.printStackTrace();
        }

        // Remove the accelerometer traces.
        this.accChart.removeAllTraces();
        // Traces are removed before the chart is destroyed; the added-flags in accTraceAdded are
        // left as they were.
        this.accChart.destroy();

        // Remove the gyro traces.
        this.gyroChart.removeAllTraces();
        // The gyroscope chart is emptied and destroyed the same way.
        this.gyroChart.destroy();
    }

    /**
     * Adds a value to a trace, adding the trace to the chart on the first
     * value and removing it when the value is missing.
     *
     * @return the given value.
     */
    static Double updateTrace(final AccelerationGyroChartPanel panel, final Double value,
                              final Chart2D chart, final ITrace2D[] traces,
                              final int index, final boolean[] traceAdded) {
        // A value of 0.98 at index 2 first adds trace 2 to the chart, sets its flag, then plots
        // (startTime, 0.98). A later null removes the trace and clears the flag, and the next
        // value adds the same trace object back.
        if (value != null) {
            if (!traceAdded[index]) {
                chart.addTrace(traces[index]);
                traceAdded[index] = true;
            }
            // The x value comes from panel.startTime rather than from the trace. Every trace
            // updated with the same currentX therefore plots at the same horizontal position.
            traces[index].addPoint(new TracePoint2D(panel.startTime, value));
        } else if (traceAdded[index]) {
            chart.removeTrace(traces[index]);
            traceAdded[index] = false;
        }
        // The value is returned unchanged, so a caller can pass it on to the statistics helpers.
        return value;
    }

    /**
     * Updates the accelerometer statistics row.
     */
    static void updateAccStats(final AccelerationGyroChartPanel panel, final Double average,
                               final Double stdev, final int index) {
        // Minimum and maximum come from the trace itself, while average and deviation are supplied
        // by the caller. A null average leaves the row's texts and visibility as they were.
        if (average != null) {
            panel.accMinLabels[index].setText(panel.valueFormat.format(panel.accTraces[index].getMinY()));
            panel.accAvgLabels[index].setText(panel.valueFormat.format(average));
            panel.accMaxLabels[index].setText(panel.valueFormat.format(panel.accTraces[index].getMaxY()));
            // Each call can repack the window, so showing a row runs up to five packs; once
            // visible, GroupLayout gives the row space.
            showAndPack(panel.accRateLabels[index], true);
            showAndPack(panel.accMinLabels[index], true);
            showAndPack(panel.accAvgLabels[index], true);
            showAndPack(panel.accMaxLabels[index], true);
            showAndPack(panel.accStdevLabels[index], true);
        }
        // A supplied deviation is written and the method returns; otherwise the cell falls back to
        // "-".
        if (stdev != null) {
            panel.accStdevLabels[index].setText(panel.valueFormat.format(stdev));
            return;
        }
        // Comparing first avoids setting the same "-" text again on every update.
        if (!panel.accStdevLabels[index].getText().equals("-")) {
            panel.accStdevLabels[index].setText("-");
        }
    }

    /**
     * Updates the gyroscope statistics row.
     */
    static void updateGyroStats(final AccelerationGyroChartPanel panel, final Double average,
                                final Double stdev, final int index) {
        // Same steps as updateAccStats, reading minimum and maximum from the gyroscope trace at
        // this index.
        if (average != null) {
            panel.gyroMinLabels[index].setText(panel.valueFormat.format(panel.gyroTraces[index].getMinY()));
            panel.gyroAvgLabels[index].setText(panel.valueFormat.format(average));
            panel.gyroMaxLabels[index].setText(panel.valueFormat.format(panel.gyroTraces[index].getMaxY()));
            showAndPack(panel.gyroRateLabels[index], true);
            showAndPack(panel.gyroMinLabels[index], true);
            showAndPack(panel.gyroAvgLabels[index], true);
            showAndPack(panel.gyroMaxLabels[index], true);
            showAndPack(panel.gyroStdevLabels[index], true);
        }
        if (stdev != null) {
            panel.gyroStdevLabels[index].setText(panel.valueFormat.format(stdev));
            return;
        }
        // As in the acceleration helper, "-" is written only when the cell holds something else.
        if (!panel.gyroStdevLabels[index].getText().equals("-")) {
            panel.gyroStdevLabels[index].setText("-");
        }
    }

    /**
     * Shows the sensor temperatures, appending the suffix to the captions once.
     */
    static void updateTemperatures(final AccelerationGyroChartPanel panel, final String accTemp,
                                   final String gyroTemp, final String suffix) {
        if (accTemp != null) {
            // The contains check appends the suffix once: with suffix s, "T [°C]" becomes "T [°C]
            // [s]" the first time and stays that way. A caption that already contains s is left
            // alone.
            if (!panel.asicTempAccLabel.getText().contains(suffix)) {
                panel.asicTempAccLabel.setText(panel.asicTempAccLabel.getText() + " [" + suffix + "]");
            }
            // The value label is set only when its text differs, so repeated identical readings
            // cause no update.
            if (!panel.asicTempAccValue.getText().equals(accTemp)) {
                panel.asicTempAccValue.setText(accTemp);
            }
            // Visibility is set directly, without showAndPack, so the window is not repacked here.
            panel.asicTempAccLabel.setVisible(true);
            panel.asicTempAccValue.setVisible(true);
        }
        // Gyroscope temperature is handled independently, so either temperature can appear without
        // the other.
        if (gyroTemp != null) {
            if (!panel.asicTempGyroLabel.getText().contains(suffix)) {
                panel.asicTempGyroLabel.setText(panel.asicTempGyroLabel.getText() + " [" + suffix + "]");
            }
            if (!panel.asicTempGyroValue.getText().equals(gyroTemp)) {
                panel.asicTempGyroValue.setText(gyroTemp);
            }
            panel.asicTempGyroLabel.setVisible(true);
            panel.asicTempGyroValue.setVisible(true);
        }
    }
}
