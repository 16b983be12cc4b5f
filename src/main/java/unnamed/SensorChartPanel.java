/*
 * Builds a Swing view with two side-by-side columns, one for acceleration and one for angle, each
 * holding a zoomable chart of limited-length traces, a control strip for Y range, point count,
 * freeze and zoom reset, and a table of per-axis statistic labels. The constructor reads demo
 * properties for point counts, default ranges, the angle decimal count and manual bounds, then
 * lays everything out inside the helper that getView returns. configureChart turns the selected
 * range index into a Y-axis policy and records that index as applied. At run time apply registers
 * this panel for readings and starts the timer; addSample queues readings into the inherited items
 * collection only while zoomDisabled is set, clearing is not and the device is streaming; release
 * undoes apply and destroys both charts. Which axis rows and trace colors appear depends on the
 * acceleration axes the sensor device reports as enabled.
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
 * Listener objects built in the constructor receive this instance, so the protected and
 * package-private fields (charts, combos, buttons, labels, range indices) are the state shared
 * with them; because the class is final, protected access only adds package-level access.
 */
public final class SensorChartPanel extends ChartDemo implements ChartController {
    /**
     * Outer container of the whole view: the constructor sets its background and adds the main
     * panel to it, and getView returns it. It is created after super(mfiDemo) returns and before
     * the rest of the constructor body runs, with this passed in while the object is still being
     * built.
     */
    private ChartWindowHelper helper = new ChartWindowHelper(this);

    // The acceleration and angle charts
    protected ZoomableChart accChart, angleChart;

    // The combo boxes for the point count on the acceleration and angle charts
    protected JComboBox accPointsCombo, anglePointsCombo;

    // The combo boxes for the range on the acceleration and angle charts
    protected JComboBox accRangeCombo, angleRangeCombo;

    // The zoom reset button
    private JButton accResetZoomButton, angleResetZoomButton;

    // The freeze button
    protected JButton accFreezeButton, angleFreezeButton;

    // The acceleration info labels
    JLabel accMinX, accAvgX, accMaxX, accStdevX;
    /**
     * These labels start as "-", and only those for enabled acceleration axes are placed in the
     * info layout; the others are still constructed, so writing to them never meets a null field.
     */
    JLabel accMinY, accAvgY, accMaxY, accStdevY;
    JLabel accMinZ, accAvgZ, accMaxZ, accStdevZ;
    /**
     * Placed in the info layout only when the device reports exactly three acceleration axes;
     * otherwise it is created but never shown.
     */
    JLabel accResultantAvg;
    /**
     * temperatureLabel holds the localized caption with a Celsius unit suffix; temperatureValue
     * starts as "-" and sits in the minimum column of the angle table, on the same row as the
     * caption.
     */
    JLabel temperatureLabel, temperatureValue;

    // The angle info labels
    JLabel angleMinX, angleAvgX, angleMaxX, angleStdevX;
    /**
     * Same per-axis pattern as the acceleration labels, but placed in the angle table and shown
     * under the same acceleration-axis checks.
     */
    JLabel angleMinY, angleAvgY, angleMaxY, angleStdevY;
    JLabel angleMinZ, angleAvgZ, angleMaxZ, angleStdevZ;

    // The acceleration traces
    protected ITrace2D accTraces[];

    // The angle traces
    protected ITrace2D angleTraces[];

    // The chart point count
    private int accPointCount;

    // The range selector options
    private String accRangeOptions[];
    /**
     * Fixed ranges are written as "min:max:minorTickSpacing"; configureChart splits only indices 1
     * and 2 on ":" and handles the "Automatic" and "Manual" entries by index, never parsing them.
     * Example: "-30.0:30.0:10" yields a viewport from -30 to 30 with minor ticks every 10.
     */
    private String angleRangeOptions[];

    // The selected range
    protected int accRangeIndex;
    /**
     * The same index selects both the options entry and the combo box row, so the options and
     * display arrays must keep the same order; configureChart turns -1 into 0.
     */
    protected int angleRangeIndex;

    // The index of the manual range option
    protected int accManualIndex;
    /**
     * Both are 3, the position of the "Manual" entry in every options and display array;
     * reordering those arrays requires changing these values.
     */
    protected int angleManualIndex;

    // The sample rate label
    protected JLabel sampleRateValue;

    // The range indices last applied to the charts
    protected int accRangeApplied;
    /**
     * configureChart copies the current index here on every call and the constructor starts them
     * equal to the defaults, so an index that differs from its applied value is a selection not
     * yet pushed to the axis.
     */
    protected int angleRangeApplied;

    // The formatter for angle values
    protected DecimalFormat decimalFormat;

    boolean frozen;

    // The status LED
    protected LedIndicator statusLed;

    /**
     * traceCount sets how many traces each chart gets and also picks the coloring rule; color
     * becomes the background of every panel, chart, combo and button; chartTitle heads the
     * acceleration column and infoTitle the angle column.
     */
    public SensorChartPanel(MFIDemo mfiDemo, Color color, int traceCount,
        String chartTitle, String infoTitle) {
        // Names used below but not declared here, such as device, bundle, symbols, COLORS,
        // sampleIntervals, tickCount and timer, come from the supertypes, so the superclass
        // constructor has to run before any of them are read.
        super(mfiDemo);

        helper.setBackground(color);

        // Integer.valueOf throws NumberFormatException when the property text is not a whole
        // number, aborting construction; accPointCount becomes the capacity of every acceleration
        // trace and the initial entry of the acceleration point combo.
        accPointCount = Integer.valueOf(device.getDemoProperty(
            "demo.acc.chart.points")).intValue();
        
        // Kept local because only the angle traces and the angle point combo use it, both during
        // construction.
        int anglePointCount = Integer.valueOf(device.getDemoProperty(
            "demo.angle.chart.points")).intValue();
        
        // Builds the angle number pattern in the inherited label field: "#0." followed by one "0"
        // per configured decimal. Example: a decimal count of 2 gives "#0.00", so 3.14159 is shown
        // as 3.14.
        label = "#0.";
        
        // The loop bound re-reads and re-parses the property on each pass; a count of 0 leaves the
        // pattern "#0." with no fraction digits.
        for (int i = 0; i < Integer.valueOf(
            device.getDemoProperty("demo.angle.decimal.count")).intValue(); i++) {
            label += "0";
        }
        
        // Uses the same symbols as the Y-axis tick formatters built below, so angle values and
        // axis labels share one decimal separator.
        decimalFormat = new DecimalFormat(label, symbols);
        
        // Read the default setting for the acceleration chart range
        accRangeIndex = Integer.valueOf(device.getDemoProperty(
            "demo.acc.chart.range")).intValue();
        
        // Starts equal to the index so the state reads as applied; the configureChart call later
        // in this constructor sets it again.
        accRangeApplied = accRangeIndex;
        
        // Read the default setting for the angle chart range
        angleRangeIndex = Integer.valueOf(device.getDemoProperty(
            "demo.angle.chart.range")).intValue();
        
        angleRangeApplied = angleRangeIndex;
        
        // 3 is the position of the "Manual" entry in the arrays built just below.
        accManualIndex = 3;
        angleManualIndex = 3;

        String automatic = "Automatic";
        String manual = "Manual";

        // Indices 0 and 3 hold display words rather than ranges; only indices 1 and 2 follow the
        // "min:max:tick" format that configureChart splits.
        accRangeOptions = new String[] {
            automatic, "-0.6:0.6:0.2", "-1.1:1.1:0.275", manual };

        angleRangeOptions = new String[] {
            automatic, "-30.0:30.0:10", "-90.0:90.0:15", manual };

        // The descriptive manual text is built only when manual is the default choice. Reassigning
        // manual does not touch accRangeOptions, which already holds the plain word, so only the
        // combo text changes. Example: bounds "-2" and "2" give "Manual(-2 g .. 2 g)".
        if (accRangeIndex == accManualIndex) {
            String min = device.getDemoProperty("demo.acc.chart.manual.range.min");
            String max = device.getDemoProperty("demo.acc.chart.manual.range.max");
            manual = "Manual(" + min + " g" + " .. " + max + " g" + ")";
        }

        // Display strings for the combo, parallel by index to accRangeOptions; the g unit appears
        // only in this list.
        String[] accRangeList = new String[] { automatic, "-0.6 g .. 0.6 g",
            "-1.1 g .. 1.1 g", manual };

        String angleManual = "Manual";

        if (angleRangeIndex == angleManualIndex) {
            String min = device.getDemoProperty("demo.angle.chart.manual.range.min");
            String max = device.getDemoProperty("demo.angle.chart.manual.range.max");
            // Same pattern with the degree sign as unit. Example: bounds "-45" and "45" give
            // "Manual(-45 ° .. 45 °)".
            angleManual = "Manual(" + min + " \u00b0" + " .. " + max + " \u00b0" +
                ")";
        }

        // Display list for the angle combo, parallel by index to angleRangeOptions.
        String[] angleRangeList = new String[] { automatic,
            "-30 \u00b0 .. 30 \u00b0", "-90 \u00b0 .. 90 \u00b0", angleManual };
        
        // Create the traces
        accTraces = new Trace2DLtd[traceCount];

        // Next axis index to try when fewer than three traces are made, so successive traces take
        // the colors of distinct enabled axes.
        int colorCounter = 0;

        // Read the device info
        AbstractImuSensor deviceInfo = (AbstractImuSensor) device.getSensorDevice();

        for (int i = 0; i < accTraces.length; i++) {
            // Trace2DLtd keeps at most accPointCount points and drops the oldest when a new one
            // arrives beyond that count.
            accTraces[i] = new Trace2DLtd(accPointCount, "");

            // With fewer than three traces, colors follow enabled axes rather than trace position.
            // Example: axes 0 and 2 enabled with traceCount 2: the first trace takes COLORS[0] and
            // sets colorCounter to 1; the second skips axis 1 and takes COLORS[2]. If fewer axes
            // are enabled than there are traces, the remaining traces keep the library default
            // color.
            if (traceCount < 3) {
                for (int j = colorCounter; j < 3; j++) {
                    if (deviceInfo.isAccAxisEnabled(j)) {
                        accTraces[i].setColor(COLORS[j]);
                        colorCounter = j + 1;
                        break;
                    }
                }
            } else {
                // With three or more traces, trace i takes COLORS[i], so COLORS needs at least
                // traceCount entries.
                accTraces[i].setColor(COLORS[i]);
            }
        }
        
        // Angle traces get the separate angle point count as their capacity.
        angleTraces = new Trace2DLtd[traceCount];
        
        colorCounter = 0;

        for (int i = 0; i < angleTraces.length; i++) {
            angleTraces[i] = new Trace2DLtd(anglePointCount, "");

            // Colors are chosen by the same rule and the same axis checks as the acceleration
            // loop, so matching traces in the two charts get the same color.
            if (traceCount < 3) {
                for (int j = colorCounter; j < 3; j++) {
                    if (deviceInfo.isAccAxisEnabled(j)) {
                        angleTraces[i].setColor(COLORS[j]);
                        colorCounter = j + 1;
                        break;
                    }
                }
            } else {
                angleTraces[i].setColor(COLORS[i]);
            }
        }

        // Create the acceleration chart
        accChart = new ZoomableChart();
        // Each chart takes the panel color and a black line border, with light gray grid lines.
        accChart.setBackground(color);
        accChart.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        accChart.setGridColor(Color.LIGHT_GRAY);
        // antialiasing and paintLatency are inherited settings; setMinPaintLatency sets the
        // minimum time between repaints, limiting how often the chart redraws as points arrive.
        accChart.setUseAntialiasing(antialiasing);
        accChart.setToolTipText(bundle.getString(
            "Chart_tool_tip_text"));
        accChart.setMinPaintLatency(paintLatency);

        // The X axis is hidden and draws no grid; only the Y axis shows a grid and tick labels.
        accChart.getAxisX().setPaintGrid(false);
        accChart.getAxisX().setVisible(false);

        // An empty Y title leaves no caption beside the axis; tick labels are formatted with
        // fractionPattern and the shared symbols.
        accChart.getAxisY().getAxisTitle().setTitle("");
        accChart.getAxisY().setPaintGrid(true);

        accChart.getAxisY().setFormatter(new LabelFormatterNumber(
            new DecimalFormat(fractionPattern, symbols)));
        
        int j = 0;

        for (ITrace2D trace : accTraces) {
            accChart.addTrace(trace);

            // j advances alongside the enhanced for loop, so the highlighter goes onto the trace
            // just added; the disc painter is sized by tickCount.
            accTraces[j++].setPointHighlighter(new PointPainterDisc(tickCount));
        }

        // Highlighting is then switched off for the whole chart, so the highlighters set above
        // show nothing until it is enabled again.
        accChart.enablePointHighlighting(false);
        // The tooltip text is set again after the type change, so the component keeps its plain
        // tooltip text whatever the type change did to it.
        accChart.setToolTipType(Chart2D.ToolTipType.NONE);
        accChart.setToolTipText(bundle.getString(
            "Chart_tool_tip_text"));

        // ChartPanel wraps the chart; 480 by 350 is its preferred size, which the column keeps
        // because the outer layouts place components at preferred size.
        ChartPanel accChartPanel = new ChartPanel(accChart);
        accChartPanel.setPreferredSize(new Dimension(480, 350));

        // Create the angle chart
        angleChart = new ZoomableChart();
        angleChart.setBackground(color);
        angleChart.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        angleChart.setGridColor(Color.LIGHT_GRAY);
        angleChart.setUseAntialiasing(antialiasing);
        angleChart.setToolTipText(bundle.getString(
            "Chart_tool_tip_text"));
        // The angle chart gets exactly the same appearance and axis setup as the acceleration
        // chart.
        angleChart.setMinPaintLatency(paintLatency);

        angleChart.getAxisX().setPaintGrid(false);
        angleChart.getAxisX().setVisible(false);

        angleChart.getAxisY().getAxisTitle().setTitle("");
        angleChart.getAxisY().setPaintGrid(true);

        angleChart.getAxisY().setFormatter(new LabelFormatterNumber(
            new DecimalFormat(fractionPattern, symbols)));
            
        j = 0;
        
        for (ITrace2D trace : angleTraces) {
            angleChart.addTrace(trace);

            angleTraces[j++].setPointHighlighter(new PointPainterDisc(
                tickCount));
        }
        
        angleChart.enablePointHighlighting(false);
        angleChart.setToolTipType(Chart2D.ToolTipType.NONE);
        angleChart.setToolTipText(bundle.getString(
            "Chart_tool_tip_text"));

        ChartPanel angleChartPanel = new ChartPanel(angleChart);
        angleChartPanel.setPreferredSize(new Dimension(480, 350));
        
        // Create the point count label and combo box
        String str = bundle.getString("Amount_of_points_per_chart_text");
        
        // The same localized caption str is reused for both point-count labels.
        JLabel accPointLabel = new JLabel(str);
        accPointLabel.setToolTipText(bundle.getString(
            "Amount_of_points_per_chart_tooltip_text"));
        accPointsCombo = new JComboBox();
        // Editable, so a count that is not in sampleIntervals can be typed; the editor's action
        // events also go to the listener added below.
        accPointsCombo.setEditable(true);
        
        // Each entry of sampleIntervals becomes a text list item; the same array feeds both point
        // combos.
        for (int i : sampleIntervals) {
            accPointsCombo.addItem(String.valueOf(i));
        }
        
        boolean found = false;
        
        // Check whether the chart point count is a value from the "sampleIntervals" array
        for (int i = 0; i < sampleIntervals.length; i++) {
            // There is no break, so with duplicate entries every match selects again and the last
            // matching index ends up selected.
            if (sampleIntervals[i] == accPointCount) {
                found = true;
                accPointsCombo.setSelectedIndex(i);
            }
        }
        
        // If not set the current value to the combo box, but do not select it from the list
        if (!found) {
            // Clearing the selection and then setting an item that is not in the list makes the
            // editable combo show the configured count as text with no list row highlighted.
            // Example: with 750 absent from sampleIntervals, the editor shows "750".
            accPointsCombo.setSelectedIndex(-1);
            accPointsCombo.setSelectedItem(String.valueOf(accPointCount));
        }
        
        accPointsCombo.setToolTipText(bundle.getString(
            "Amount_of_points_per_chart_tooltip_text"));
        // The listener is attached only after the initial selection, so setting up the combo fires
        // no action events to it.
        accPointsCombo.addActionListener(
            new ChartPointsListener(this));
        
        JLabel anglePointLabel = new JLabel(str);
        anglePointLabel.setToolTipText(bundle.getString(
            "Amount_of_points_per_chart_tooltip_text"));
        
        anglePointsCombo = new JComboBox();
        anglePointsCombo.setEditable(true);
        
        for (int i : sampleIntervals) {
            anglePointsCombo.addItem(String.valueOf(i));
        }
        
        found = false;
        
        // Check whether the chart point count is a value from the "sampleIntervals" array
        for (int i = 0; i < sampleIntervals.length; i++) {
            if (sampleIntervals[i] == anglePointCount) {
                found = true;
                anglePointsCombo.setSelectedIndex(i);
            }
        }
        
        // If not set the current value to the combo box, but do not select it from the list
        if (!found) {
            anglePointsCombo.setSelectedIndex(-1);
            anglePointsCombo.setSelectedItem(String.valueOf(anglePointCount));
        }

        anglePointsCombo.setToolTipText(bundle.getString(
            "Amount_of_points_per_chart_tooltip_text"));
        // Same ordering as for the acceleration combo: the listener is added after the initial
        // value is in place.
        anglePointsCombo.addActionListener(
            new AccAngleChartAnglePointsListener(this));
            
        // Create the range label and combo box and the zoom and freeze button
        JLabel accRangeLabel = new JLabel(bundle.getString(
            "Inc_chart_range_text"));
        accRangeLabel.setToolTipText(bundle.getString(
            "Inc_chart_range_tooltip_text"));

        // Built from the display list; setSelectedIndex throws IllegalArgumentException for an
        // index below -1 or past the last entry, so the configured default range must be 0 to 3.
        accRangeCombo = new JComboBox(accRangeList);
        accRangeCombo.setToolTipText(bundle.getString(
            "Inc_chart_range_tooltip_text"));
        accRangeCombo.setBackground(color);
        accRangeCombo.setSelectedIndex(accRangeIndex);

        // The reset and freeze buttons get their listeners only after the column is assembled
        // further down.
        accResetZoomButton = new JButton(bundle.getString(
            "Reset_zoom_button_text"));
        accResetZoomButton.setToolTipText(bundle.getString(
            "Reset_zoom_button_tooltip_text"));
        accResetZoomButton.setBackground(color);

        accFreezeButton = new JButton(bundle.getString(
            "Freeze_chart_button_text"));
        accFreezeButton.setToolTipText(bundle.getString(
            "Freeze_chart_button_tooltip_text"));
        accFreezeButton.setBackground(color);

        JPanel controlPanel = new JPanel();
        controlPanel.setBackground(color);
        
        // The control panel group layout
        GroupLayout controlLayout = new GroupLayout(controlPanel);
        // The layout is created for controlPanel and installed on it; GroupLayout only lays out
        // the container it was created for.
        controlPanel.setLayout(controlLayout);
        // Gaps between components are given explicitly with addGap, while container gaps add the
        // default margin around the edges.
        controlLayout.setAutoCreateGaps(false);
        controlLayout.setAutoCreateContainerGaps(true);
        
        // Three columns from left to right: labels, combos after 10 pixels, buttons after 20. A
        // size written as PREFERRED_SIZE, n, PREFERRED_SIZE pins the width at n, giving the range
        // combo 120 and each button 115.
        controlLayout.setHorizontalGroup(
            controlLayout.createSequentialGroup()
                .addGroup(
                    controlLayout.createParallelGroup(
                        GroupLayout.Alignment.LEADING)
                        .addComponent(accRangeLabel,
                            GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE)
                        .addComponent(accPointLabel,
                            GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE)
                )
                .addGap(10)
                .addGroup(controlLayout.createParallelGroup(
                    GroupLayout.Alignment.LEADING)
                    .addComponent(accRangeCombo, GroupLayout.PREFERRED_SIZE,
                        120, GroupLayout.PREFERRED_SIZE)
                    .addComponent(accPointsCombo, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                )
                .addGap(20)
                .addGroup(controlLayout.createParallelGroup(
                    GroupLayout.Alignment.LEADING)
                    .addComponent(accFreezeButton,
                        GroupLayout.PREFERRED_SIZE, 115,
                        GroupLayout.PREFERRED_SIZE)
                    .addComponent(accResetZoomButton,
                        GroupLayout.PREFERRED_SIZE, 115,
                        GroupLayout.PREFERRED_SIZE)
                )
        );

        // Two rows aligned on text baselines: range label, range combo and freeze button above;
        // point label, point combo and reset button below, 5 pixels apart. Every component in the
        // horizontal group also appears here, as GroupLayout requires.
        controlLayout.setVerticalGroup(
                controlLayout.createSequentialGroup()
                    .addGroup(
                        controlLayout.createParallelGroup(
                            GroupLayout.Alignment.BASELINE)
                        .addComponent(accRangeLabel,
                            GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE)
                        .addComponent(accRangeCombo,
                            GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE)
                        .addComponent(accFreezeButton,
                            GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE)
                    )
                    .addGap(5)
                    .addGroup(
                        controlLayout.createParallelGroup(
                            GroupLayout.Alignment.BASELINE)
                        .addComponent(accPointLabel,
                            GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE)
                        .addComponent(accPointsCombo,
                            GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE)
                        .addComponent(accResetZoomButton,
                            GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE)
                    )
        );

        // Linked components take one width, the largest preferred width among them, so the point
        // combo matches the 120-pixel range combo.
        controlLayout.linkSize(SwingConstants.HORIZONTAL,
            accRangeCombo, accPointsCombo);
            
        // The two buttons share one width in the same way.
        controlLayout.linkSize(SwingConstants.HORIZONTAL,
            accFreezeButton, accResetZoomButton);
            
        JLabel angleRangeLabel = new JLabel(bundle.getString(
            "Inc_chart_range_text"));
        angleRangeLabel.setToolTipText(bundle.getString(
            "Inc_chart_range_tooltip_text"));

        angleRangeCombo = new JComboBox(angleRangeList);
        angleRangeCombo.setToolTipText(bundle.getString(
            "Inc_chart_range_tooltip_text"));
        angleRangeCombo.setBackground(color);
        angleRangeCombo.setSelectedIndex(angleRangeIndex);

        angleResetZoomButton = new JButton(bundle.getString(
            "Reset_zoom_button_text"));
        angleResetZoomButton.setToolTipText(bundle.getString(
            "Reset_zoom_button_tooltip_text"));
        angleResetZoomButton.setBackground(color);

        angleFreezeButton = new JButton(bundle.getString(
            "Freeze_chart_button_text"));
        angleFreezeButton.setToolTipText(bundle.getString(
            "Freeze_chart_button_tooltip_text"));
        angleFreezeButton.setBackground(color);

        JPanel controlPanel2 = new JPanel();
        controlPanel2.setBackground(color);

        // The control panel group layout
        GroupLayout controlLayout2 = new GroupLayout(controlPanel2);
        controlPanel2.setLayout(controlLayout2);
        controlLayout2.setAutoCreateGaps(false);
        controlLayout2.setAutoCreateContainerGaps(true);
        
        // Mirrors the acceleration control layout for the angle widgets, with the same 10 and 20
        // pixel gaps and the same widths.
        controlLayout2.setHorizontalGroup(
            controlLayout2.createSequentialGroup()
                .addGroup(
                    controlLayout2.createParallelGroup(
                        GroupLayout.Alignment.LEADING)
                        .addComponent(angleRangeLabel,
                            GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE)
                        .addComponent(anglePointLabel,
                            GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                )
                .addGap(10)
                .addGroup(controlLayout2.createParallelGroup(
                    GroupLayout.Alignment.LEADING)
                    .addComponent(angleRangeCombo, GroupLayout.PREFERRED_SIZE,
                        120, GroupLayout.PREFERRED_SIZE)
                    .addComponent(anglePointsCombo, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                )
                .addGap(20)
                .addGroup(controlLayout2.createParallelGroup(
                    GroupLayout.Alignment.LEADING)
                    .addComponent(angleFreezeButton,
                        GroupLayout.PREFERRED_SIZE, 115,
                        GroupLayout.PREFERRED_SIZE)
                    .addComponent(angleResetZoomButton,
                        GroupLayout.PREFERRED_SIZE, 115,
                        GroupLayout.PREFERRED_SIZE)
                )
        );

        // Same two baseline-aligned rows as the acceleration control panel.
        controlLayout2.setVerticalGroup(controlLayout2.createSequentialGroup()
            .addGroup(controlLayout2.createParallelGroup(
                GroupLayout.Alignment.BASELINE)
                .addComponent(angleRangeLabel,
                    GroupLayout.PREFERRED_SIZE,
                    GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(angleRangeCombo,
                    GroupLayout.PREFERRED_SIZE,
                    GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(angleFreezeButton,
                    GroupLayout.PREFERRED_SIZE,
                    GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            )
            .addGap(5)
            .addGroup(controlLayout2.createParallelGroup(
                GroupLayout.Alignment.BASELINE)
                .addComponent(anglePointLabel,
                    GroupLayout.PREFERRED_SIZE,
                    GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(anglePointsCombo,
                    GroupLayout.PREFERRED_SIZE,
                    GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE)
                        .addComponent(angleResetZoomButton,
                    GroupLayout.PREFERRED_SIZE,
                    GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE)
            ));

        // Keeps the angle combos, and on the next line the angle buttons, at matching widths, as
        // in the acceleration panel.
        controlLayout2.linkSize(SwingConstants.HORIZONTAL, angleRangeCombo, anglePointsCombo);
        controlLayout2.linkSize(SwingConstants.HORIZONTAL, angleFreezeButton, angleResetZoomButton);
            
        JPanel accChartsPanel = new JPanel();
        accChartsPanel.setBackground(color);
        // Vertical box: title row, chart, control strip and later the info table stack top to
        // bottom in the order they are added.
        accChartsPanel.setLayout(new BoxLayout(accChartsPanel,
                BoxLayout.Y_AXIS));
        
        // Create the chart title panel
        JPanel accTitlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // FlowLayout with zero gaps keeps the title flush left with no padding.
        accTitlePanel.setBackground(color);
        
        JLabel accChartsTitleLabel = new JLabel(chartTitle);
        
        accTitlePanel.add(accChartsTitleLabel);
        accChartsPanel.add(accTitlePanel);
        
        // Add the chart and the control panel
        accChartsPanel.add(accChartPanel);
        // The order of these add calls is the top-to-bottom order inside the column.
        accChartsPanel.add(controlPanel);
        
        // Add the chart listeners
        super.addChartListeners(accChart);
        
        // Add the action listeners for the zoom and freeze button.
        accResetZoomButton.addActionListener(new AngleZoomListener(this));
        // These listeners, and the range listener attached next, receive this panel, through which
        // they reach the charts, combos and index fields.
        accFreezeButton.addActionListener(new AngleFreezeListener(this));
        
        // Add the action listener for the range combo box
        accRangeCombo.addActionListener(new AngleRangeListener(this));
        
        // Applies the default range to the acceleration Y axis; it has to run after the chart and
        // its axis exist.
        configureChart(accChart);
        
        JPanel angleChartsPanel = new JPanel();
        angleChartsPanel.setBackground(color);
        angleChartsPanel.setLayout(new BoxLayout(angleChartsPanel,
                BoxLayout.Y_AXIS));
        
        // Create the chart title panel
        JPanel angleTitlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        angleTitlePanel.setBackground(color);
        
        JLabel angleChartsTitleLabel = new JLabel(infoTitle);
        
        angleTitlePanel.add(angleChartsTitleLabel);
        angleChartsPanel.add(angleTitlePanel);
        
        // Add the chart and the control panel
        angleChartsPanel.add(angleChartPanel);
        // Same stacking as the acceleration column: title, chart, then controls.
        angleChartsPanel.add(controlPanel2);

        // Add the chart listeners
        super.addChartListeners(angleChart);
        
        // Add the action listeners for the zoom and freeze button.
        angleResetZoomButton.addActionListener(new ChartZoomListener(this));
        angleFreezeButton.addActionListener(new FreezeButtonListener(this));
        
        // Add the action listener for the range combo box
        angleRangeCombo.addActionListener(new AccAngleChartAngleRangeListener(this));
        
        // The timer is created after both charts are configured, but only apply starts it;
        // updateLatency is its delay in milliseconds and each tick goes to ChartUpdateListener.
        configureChart(angleChart);
        
        // Create the timer
        timer = new Timer(updateLatency, new ChartUpdateListener(this));
        
        // Create the labels used in the info panel
        JPanel accInfoPanel = new JPanel();
        accInfoPanel.setBackground(color);
        
        JPanel angleInfoPanel = new JPanel();
        angleInfoPanel.setBackground(color);
        
        JLabel xAxisName = new JLabel("X-axis [g]");
        // Each name label takes the color at its axis index, matching the colors the traces get
        // when three or more are drawn.
        xAxisName.setForeground(COLORS[0]);
        
        JLabel yAxisName = new JLabel("Y-axis [g]");
        yAxisName.setForeground(COLORS[1]);
        
        JLabel zAxisName = new JLabel("Z-axis [g]");
        zAxisName.setForeground(COLORS[2]);

        JLabel resultantLabel = new JLabel("Resultant");
        // COLORS[3] colors the resultant row, so COLORS needs at least four entries.
        resultantLabel.setForeground(COLORS[3]);

        JLabel angleXAxisName = new JLabel("Angle X [\u00b0]");
        angleXAxisName.setForeground(COLORS[0]);
        
        JLabel angleYAxisName = new JLabel("Angle Y [\u00b0]");
        angleYAxisName.setForeground(COLORS[1]);
        
        JLabel angleZAxisName = new JLabel("Angle Z [\u00b0]");
        angleZAxisName.setForeground(COLORS[2]);

        JLabel minLabel = new JLabel(bundle.getString(
            "Minimum_data_text"));
        
        JLabel avgLabel = new JLabel(bundle.getString(
            "Average_data_text"));
        
        JLabel maxLabel = new JLabel(bundle.getString(
            "Maximum_data_text"));

        // Two standard deviation captions are needed because a Swing component has only one parent
        // and the two tables live in different panels.
        JLabel stdevLabel = new JLabel(bundle.getString(
            "Stdev_data_text") + " (\u03c3)");

        JLabel stdevLabel2 = new JLabel(bundle.getString(
            "Stdev_data_text") + " (\u03c3)");

        JLabel sampleRateLabel = new JLabel(bundle.getString(
            "Samples_per_second_text"));

        // Shows "-" until a rate is written; it sits in the minimum column of the acceleration
        // table, beside its caption.
        sampleRateValue = new JLabel("-");
        
        JLabel statusLedLabel = new JLabel(bundle.getString(
            "Sensor_status_led_title_text"));
        
        statusLed = new LedIndicator(0, 0, 15, 15, true, null, 0, 0);
        // offColor and fontSize are set directly as public fields after construction; the LED
        // tooltip starts with the OK status text.
        statusLed.offColor = Color.BLACK;
        statusLed.fontSize = 9;
        statusLed.setToolTipText(bundle.getString(
            "Sensor_status_led_ok_tooltip_text"));
        
        // Every statistic label starts as "-" so the tables have content before the first reading.
        accMinX = new JLabel("-");
        accAvgX = new JLabel("-");
        accMaxX = new JLabel("-");
        accStdevX = new JLabel("-");

        accMinY = new JLabel("-");
        accAvgY = new JLabel("-");
        accMaxY = new JLabel("-");
        accStdevY = new JLabel("-");

        accMinZ = new JLabel("-");
        accAvgZ = new JLabel("-");
        accMaxZ = new JLabel("-");
        accStdevZ = new JLabel("-");

        accResultantAvg = new JLabel("-");
        
        angleMinX = new JLabel("-");
        angleAvgX = new JLabel("-");
        angleMaxX = new JLabel("-");
        angleStdevX = new JLabel("-");

        angleMinY = new JLabel("-");
        angleAvgY = new JLabel("-");
        angleMaxY = new JLabel("-");
        angleStdevY = new JLabel("-");

        angleMinZ = new JLabel("-");
        angleAvgZ = new JLabel("-");
        angleMaxZ = new JLabel("-");
        angleStdevZ = new JLabel("-");

        // The caption appends a degree Celsius unit to the localized text.
        temperatureLabel = new JLabel(bundle.getString(
            "ASIC_temperature_text") + " [\u00b0" + "C" + "]");
        
        temperatureValue = new JLabel("-");
        
        // Fetches the sensor device again; its axis checks decide which rows the two info tables
        // show.
        deviceInfo = (AbstractImuSensor) device.getSensorDevice();
        
        GroupLayout accInfoLayout =
            new GroupLayout(accInfoPanel);
        // As with the control panels, the layout is installed on the panel it was created for.
        accInfoPanel.setLayout(accInfoLayout);
        accInfoLayout.setAutoCreateGaps(false);
        accInfoLayout.setAutoCreateContainerGaps(true);
        
        // Columns from left to right: names, minimum, average, maximum and standard deviation, 20
        // pixels apart. Each column is a parallel group whose members fall into the rows defined
        // by the vertical group.
        GroupLayout.SequentialGroup accInfoHorizontal =
            accInfoLayout.createSequentialGroup();
        
        // Only names of enabled axes join this column; a component added here must also join a
        // vertical row under the same condition, because GroupLayout requires every component in
        // both dimensions.
        GroupLayout.ParallelGroup accNameLabels = accInfoLayout.createParallelGroup();
        
        if (deviceInfo.isAccAxisEnabled(0)) {
            accNameLabels.addComponent(xAxisName,
                GroupLayout.PREFERRED_SIZE, 80,
                GroupLayout.PREFERRED_SIZE);
        }
        
        if (deviceInfo.isAccAxisEnabled(1)) {
            accNameLabels.addComponent(yAxisName,
                GroupLayout.PREFERRED_SIZE, 80,
                GroupLayout.PREFERRED_SIZE);
        }
        
        if (deviceInfo.isAccAxisEnabled(2)) {
            accNameLabels.addComponent(zAxisName,
                GroupLayout.PREFERRED_SIZE, 80,
                GroupLayout.PREFERRED_SIZE);
        }

        // The resultant row needs getAccAxisCount() to equal exactly 3, not just any enabled axis.
        if (deviceInfo.getAccAxisCount() == 3) {
            accNameLabels.addComponent(resultantLabel,
                GroupLayout.PREFERRED_SIZE, 80,
                GroupLayout.PREFERRED_SIZE);
        }

        // The sample rate caption shares the name column and its value sits in the minimum column,
        // forming the last row.
        accNameLabels.addComponent(sampleRateLabel,
            GroupLayout.PREFERRED_SIZE,
            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);

        accInfoHorizontal.addGroup(accNameLabels);
        accInfoHorizontal.addGap(20);

        // Each statistic column starts with its caption and adds one label per enabled axis, each
        // 80 pixels wide.
        GroupLayout.ParallelGroup accInfoMinLabels = accInfoLayout.createParallelGroup();
        
        accInfoMinLabels.addComponent(minLabel, GroupLayout.PREFERRED_SIZE,
            80, GroupLayout.PREFERRED_SIZE);
        
        if (deviceInfo.isAccAxisEnabled(0)) {
            accInfoMinLabels.addComponent(accMinX, GroupLayout.PREFERRED_SIZE,
                80, GroupLayout.PREFERRED_SIZE);
        }
        
        if (deviceInfo.isAccAxisEnabled(1)) {
            accInfoMinLabels.addComponent(accMinY, GroupLayout.PREFERRED_SIZE,
                80, GroupLayout.PREFERRED_SIZE);
        }
        
        if (deviceInfo.isAccAxisEnabled(2)) {
            accInfoMinLabels.addComponent(accMinZ, GroupLayout.PREFERRED_SIZE,
                80, GroupLayout.PREFERRED_SIZE);
        }

        // Only the minimum column holds the sample rate value, so the rate appears directly right
        // of its caption.
        accInfoMinLabels.addComponent(sampleRateValue,
            GroupLayout.PREFERRED_SIZE, 80,
            GroupLayout.PREFERRED_SIZE);

        accInfoHorizontal.addGroup(accInfoMinLabels);
        accInfoHorizontal.addGap(20);

        GroupLayout.ParallelGroup accInfoAvgLabels = accInfoLayout.createParallelGroup();
        
        accInfoAvgLabels.addComponent(avgLabel, GroupLayout.PREFERRED_SIZE,
            80, GroupLayout.PREFERRED_SIZE);
        
        if (deviceInfo.isAccAxisEnabled(0)) {
            accInfoAvgLabels.addComponent(accAvgX, GroupLayout.PREFERRED_SIZE,
                80, GroupLayout.PREFERRED_SIZE);
        }
        
        if (deviceInfo.isAccAxisEnabled(1)) {
            accInfoAvgLabels.addComponent(accAvgY, GroupLayout.PREFERRED_SIZE,
                80, GroupLayout.PREFERRED_SIZE);
        }
        
        if (deviceInfo.isAccAxisEnabled(2)) {
            accInfoAvgLabels.addComponent(accAvgZ, GroupLayout.PREFERRED_SIZE,
                80, GroupLayout.PREFERRED_SIZE);
        }

        // The resultant average exists only in the average column; the other statistic columns
        // have no entry on that row.
        if (deviceInfo.getAccAxisCount() == 3) {
            accInfoAvgLabels.addComponent(accResultantAvg,
                GroupLayout.PREFERRED_SIZE, 80,
                GroupLayout.PREFERRED_SIZE);
        }

        accInfoHorizontal.addGroup(accInfoAvgLabels);
        accInfoHorizontal.addGap(20);

        // Maximum and standard deviation columns carry no resultant or sample rate entries.
        GroupLayout.ParallelGroup accInfoMaxLabels = accInfoLayout.createParallelGroup();
        
        accInfoMaxLabels.addComponent(maxLabel, GroupLayout.PREFERRED_SIZE,
            80, GroupLayout.PREFERRED_SIZE);
        
        if (deviceInfo.isAccAxisEnabled(0)) {
            accInfoMaxLabels.addComponent(accMaxX, GroupLayout.PREFERRED_SIZE,
                80, GroupLayout.PREFERRED_SIZE);
        }
        
        if (deviceInfo.isAccAxisEnabled(1)) {
            accInfoMaxLabels.addComponent(accMaxY, GroupLayout.PREFERRED_SIZE,
                80, GroupLayout.PREFERRED_SIZE);
        }
        
        if (deviceInfo.isAccAxisEnabled(2)) {
            accInfoMaxLabels.addComponent(accMaxZ, GroupLayout.PREFERRED_SIZE,
                80, GroupLayout.PREFERRED_SIZE);
        }

        accInfoHorizontal.addGroup(accInfoMaxLabels);
        accInfoHorizontal.addGap(20);

        GroupLayout.ParallelGroup accInfoStdevLabels = accInfoLayout.createParallelGroup();
        
        accInfoStdevLabels.addComponent(stdevLabel, GroupLayout.PREFERRED_SIZE,
            80, GroupLayout.PREFERRED_SIZE);
        
        if (deviceInfo.isAccAxisEnabled(0)) {
            accInfoStdevLabels.addComponent(accStdevX, GroupLayout.PREFERRED_SIZE,
                80, GroupLayout.PREFERRED_SIZE);
        }
        
        if (deviceInfo.isAccAxisEnabled(1)) {
            accInfoStdevLabels.addComponent(accStdevY, GroupLayout.PREFERRED_SIZE,
                80, GroupLayout.PREFERRED_SIZE);
        }
        
        if (deviceInfo.isAccAxisEnabled(2)) {
            accInfoStdevLabels.addComponent(accStdevZ, GroupLayout.PREFERRED_SIZE,
                80, GroupLayout.PREFERRED_SIZE);
        }

        accInfoHorizontal.addGroup(accInfoStdevLabels);

        // The horizontal group is set once, after every column has been added.
        accInfoLayout.setHorizontalGroup(accInfoHorizontal);
        
        // Rows from top to bottom: captions, one row per enabled axis, the resultant row, then
        // sample rate; each row is a baseline-aligned parallel group followed by a 5-pixel gap,
        // except the last.
        GroupLayout.SequentialGroup accInfoVertical =
            accInfoLayout.createSequentialGroup();

        // The caption row holds the four statistic captions but no name, since the name column has
        // no caption.
        GroupLayout.ParallelGroup accLabelLabelsGroup =
            accInfoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
        
        accLabelLabelsGroup.addComponent(minLabel,
            GroupLayout.PREFERRED_SIZE,
            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        
        accLabelLabelsGroup.addComponent(avgLabel,
            GroupLayout.PREFERRED_SIZE,
            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        
        accLabelLabelsGroup.addComponent(maxLabel,
            GroupLayout.PREFERRED_SIZE,
            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        
        accLabelLabelsGroup.addComponent(stdevLabel,
            GroupLayout.PREFERRED_SIZE,
            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        
        accInfoVertical.addGroup(accLabelLabelsGroup);
        accInfoVertical.addGap(5);

        // This condition matches the one used for the same labels in the horizontal group; if the
        // two differ, a component sits in only one dimension and GroupLayout throws
        // IllegalStateException when laying out.
        if (deviceInfo.isAccAxisEnabled(0)) {
            GroupLayout.ParallelGroup accLabelVertical =
                accInfoLayout.createParallelGroup(
                    GroupLayout.Alignment.BASELINE);
            
            accLabelVertical.addComponent(xAxisName,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
            
            accLabelVertical.addComponent(accMinX,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
            
            accLabelVertical.addComponent(accAvgX,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
            
            accLabelVertical.addComponent(accMaxX,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
            
            accLabelVertical.addComponent(accStdevX,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
            
            accInfoVertical.addGroup(accLabelVertical);
            accInfoVertical.addGap(5);
        }
        
        if (deviceInfo.isAccAxisEnabled(1)) {
            GroupLayout.ParallelGroup accLabelVertical =
                accInfoLayout.createParallelGroup(
                    GroupLayout.Alignment.BASELINE);
            
            accLabelVertical.addComponent(yAxisName,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
            
            accLabelVertical.addComponent(accMinY,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
            
            accLabelVertical.addComponent(accAvgY,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
            
            accLabelVertical.addComponent(accMaxY,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
            
            accLabelVertical.addComponent(accStdevY,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
            
            accInfoVertical.addGroup(accLabelVertical);
            accInfoVertical.addGap(5);
        }
        
        if (deviceInfo.isAccAxisEnabled(2)) {
            GroupLayout.ParallelGroup accLabelVertical =
                accInfoLayout.createParallelGroup(
                    GroupLayout.Alignment.BASELINE);
            
            accLabelVertical.addComponent(zAxisName,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
            
            accLabelVertical.addComponent(accMinZ,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
            
            accLabelVertical.addComponent(accAvgZ,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
            
            accLabelVertical.addComponent(accMaxZ,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
            
            accLabelVertical.addComponent(accStdevZ,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
            
            accInfoVertical.addGroup(accLabelVertical);
            accInfoVertical.addGap(5);
        }

        // Holds only the name and the average, matching where the resultant labels sit
        // horizontally.
        if (deviceInfo.getAccAxisCount() == 3) {
            GroupLayout.ParallelGroup accLabelVertical =
                accInfoLayout.createParallelGroup(
                    GroupLayout.Alignment.BASELINE);
            
            accLabelVertical.addComponent(resultantLabel,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
            
            accLabelVertical.addComponent(accResultantAvg,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
            
            accInfoVertical.addGroup(accLabelVertical);
            accInfoVertical.addGap(5);
        }

        // The last row has no trailing gap; the container gap supplies the bottom margin.
        GroupLayout.ParallelGroup accSampleRate =
            accInfoLayout.createParallelGroup(
            GroupLayout.Alignment.BASELINE);

        accSampleRate.addComponent(sampleRateLabel,
            GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
            GroupLayout.PREFERRED_SIZE);

        accSampleRate.addComponent(sampleRateValue,
            GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
            GroupLayout.PREFERRED_SIZE);

        accInfoVertical.addGroup(accSampleRate);

        accInfoLayout.setVerticalGroup(accInfoVertical);
        
        // The angle table needs its own captions because the ones above are already placed in the
        // acceleration panel.
        JLabel angleInfoMinLabel = new JLabel(bundle.getString(
            "Minimum_data_text"));
        
        JLabel angleInfoAvgLabel = new JLabel(bundle.getString(
            "Average_data_text"));
        
        JLabel angleInfoMaxLabel = new JLabel(bundle.getString(
            "Maximum_data_text"));
        
        // Built on the same column-and-row scheme as the acceleration table, installed on
        // angleInfoPanel.
        GroupLayout infoLayout =
            new GroupLayout(angleInfoPanel);
        angleInfoPanel.setLayout(infoLayout);
        infoLayout.setAutoCreateGaps(false);
        infoLayout.setAutoCreateContainerGaps(true);
        
        GroupLayout.SequentialGroup infoHorizontal =
            infoLayout.createSequentialGroup();
        
        // Angle names are 130 pixels wide, the same width the temperature caption gets in this
        // column; the status caption is given 80.
        GroupLayout.ParallelGroup infoNameLabels = infoLayout.createParallelGroup();
        
        if (deviceInfo.isAccAxisEnabled(0)) {
            infoNameLabels.addComponent(angleXAxisName,
                GroupLayout.PREFERRED_SIZE, 130,
                GroupLayout.PREFERRED_SIZE);
        }
        
        if (deviceInfo.isAccAxisEnabled(1)) {
            infoNameLabels.addComponent(angleYAxisName,
                GroupLayout.PREFERRED_SIZE, 130,
                GroupLayout.PREFERRED_SIZE);
        }
        
        if (deviceInfo.isAccAxisEnabled(2)) {
            infoNameLabels.addComponent(angleZAxisName,
                GroupLayout.PREFERRED_SIZE, 130,
                GroupLayout.PREFERRED_SIZE);
        }

        // Temperature and status captions follow the axis names in the first column; their values,
        // temperatureValue and statusLed, sit in the minimum column on the same rows.
        infoNameLabels.addComponent(temperatureLabel,
            GroupLayout.PREFERRED_SIZE, 130,
            GroupLayout.PREFERRED_SIZE);
        
        infoNameLabels.addComponent(statusLedLabel,
            GroupLayout.PREFERRED_SIZE, 80,
            GroupLayout.PREFERRED_SIZE);

        infoHorizontal.addGroup(infoNameLabels);
        infoHorizontal.addGap(20);

        // Each angle statistic column starts with its caption and adds one 80-pixel label per
        // enabled axis.
        GroupLayout.ParallelGroup infoMinLabels = infoLayout.createParallelGroup();
        
        infoMinLabels.addComponent(angleInfoMinLabel, GroupLayout.PREFERRED_SIZE,
            80, GroupLayout.PREFERRED_SIZE);
        
        if (deviceInfo.isAccAxisEnabled(0)) {
            infoMinLabels.addComponent(angleMinX, GroupLayout.PREFERRED_SIZE,
                80, GroupLayout.PREFERRED_SIZE);
        }
        
        if (deviceInfo.isAccAxisEnabled(1)) {
            infoMinLabels.addComponent(angleMinY, GroupLayout.PREFERRED_SIZE,
                80, GroupLayout.PREFERRED_SIZE);
        }
        
        if (deviceInfo.isAccAxisEnabled(2)) {
            infoMinLabels.addComponent(angleMinZ, GroupLayout.PREFERRED_SIZE,
                80, GroupLayout.PREFERRED_SIZE);
        }
        
        infoMinLabels.addComponent(temperatureValue ,
            GroupLayout.PREFERRED_SIZE, 80,
            GroupLayout.PREFERRED_SIZE);
        
        // The LED sits in the minimum column at an 80-pixel width, below the temperature value.
        infoMinLabels.addComponent(statusLed , GroupLayout.PREFERRED_SIZE,
            80, GroupLayout.PREFERRED_SIZE);

        infoHorizontal.addGroup(infoMinLabels);
        infoHorizontal.addGap(20);

        GroupLayout.ParallelGroup infoAvgLabels = infoLayout.createParallelGroup();
        
        infoAvgLabels.addComponent(angleInfoAvgLabel, GroupLayout.PREFERRED_SIZE,
            80, GroupLayout.PREFERRED_SIZE);
        
        if (deviceInfo.isAccAxisEnabled(0)) {
            infoAvgLabels.addComponent(angleAvgX, GroupLayout.PREFERRED_SIZE,
                80, GroupLayout.PREFERRED_SIZE);
        }
        
        if (deviceInfo.isAccAxisEnabled(1)) {
            infoAvgLabels.addComponent(angleAvgY, GroupLayout.PREFERRED_SIZE,
                80, GroupLayout.PREFERRED_SIZE);
        }
        
        if (deviceInfo.isAccAxisEnabled(2)) {
            infoAvgLabels.addComponent(angleAvgZ, GroupLayout.PREFERRED_SIZE,
                80, GroupLayout.PREFERRED_SIZE);
        }

        infoHorizontal.addGroup(infoAvgLabels);
        infoHorizontal.addGap(20);

        GroupLayout.ParallelGroup infoMaxLabels = infoLayout.createParallelGroup();
        
        infoMaxLabels.addComponent(angleInfoMaxLabel, GroupLayout.PREFERRED_SIZE,
            80, GroupLayout.PREFERRED_SIZE);
        
        if (deviceInfo.isAccAxisEnabled(0)) {
            infoMaxLabels.addComponent(angleMaxX, GroupLayout.PREFERRED_SIZE,
                80, GroupLayout.PREFERRED_SIZE);
        }
        
        if (deviceInfo.isAccAxisEnabled(1)) {
            infoMaxLabels.addComponent(angleMaxY, GroupLayout.PREFERRED_SIZE,
                80, GroupLayout.PREFERRED_SIZE);
        }
        
        if (deviceInfo.isAccAxisEnabled(2)) {
            infoMaxLabels.addComponent(angleMaxZ, GroupLayout.PREFERRED_SIZE,
                80, GroupLayout.PREFERRED_SIZE);
        }

        infoHorizontal.addGroup(infoMaxLabels);
        infoHorizontal.addGap(20);

        // The angle table uses stdevLabel2, since stdevLabel already belongs to the acceleration
        // panel.
        GroupLayout.ParallelGroup infoStdevLabels = infoLayout.createParallelGroup();
        
        infoStdevLabels.addComponent(stdevLabel2, GroupLayout.PREFERRED_SIZE,
            80, GroupLayout.PREFERRED_SIZE);
        
        if (deviceInfo.isAccAxisEnabled(0)) {
            infoStdevLabels.addComponent(angleStdevX, GroupLayout.PREFERRED_SIZE,
                80, GroupLayout.PREFERRED_SIZE);
        }
        
        if (deviceInfo.isAccAxisEnabled(1)) {
            infoStdevLabels.addComponent(angleStdevY, GroupLayout.PREFERRED_SIZE,
                80, GroupLayout.PREFERRED_SIZE);
        }
        
        if (deviceInfo.isAccAxisEnabled(2)) {
            infoStdevLabels.addComponent(angleStdevZ, GroupLayout.PREFERRED_SIZE,
                80, GroupLayout.PREFERRED_SIZE);
        }

        infoHorizontal.addGroup(infoStdevLabels);

        // Set once all five columns are added.
        infoLayout.setHorizontalGroup(infoHorizontal);
        
        GroupLayout.SequentialGroup infoVertical =
            infoLayout.createSequentialGroup();

        // Caption row of the angle table, without a name entry, as in the acceleration table.
        GroupLayout.ParallelGroup infoLabelLabelsGroup =
            infoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE);
        
        infoLabelLabelsGroup.addComponent(angleInfoMinLabel,
            GroupLayout.PREFERRED_SIZE,
            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        
        infoLabelLabelsGroup.addComponent(angleInfoAvgLabel,
            GroupLayout.PREFERRED_SIZE,
            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        
        infoLabelLabelsGroup.addComponent(angleInfoMaxLabel,
            GroupLayout.PREFERRED_SIZE,
            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        
        infoLabelLabelsGroup.addComponent(stdevLabel2,
            GroupLayout.PREFERRED_SIZE,
            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        
        infoVertical.addGroup(infoLabelLabelsGroup);
        infoVertical.addGap(5);

        // Gated exactly like the angle labels in the horizontal group; the two conditions must
        // stay identical.
        if (deviceInfo.isAccAxisEnabled(0)) {
            GroupLayout.ParallelGroup infoLabelVertical =
                infoLayout.createParallelGroup(
                    GroupLayout.Alignment.BASELINE);
            
            infoLabelVertical.addComponent(angleXAxisName,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
            
            infoLabelVertical.addComponent(angleMinX,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
            
            infoLabelVertical.addComponent(angleAvgX,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
            
            infoLabelVertical.addComponent(angleMaxX,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
                
            infoLabelVertical.addComponent(angleStdevX,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
            
            infoVertical.addGroup(infoLabelVertical);
            infoVertical.addGap(5);
        }
        
        if (deviceInfo.isAccAxisEnabled(1)) {
            GroupLayout.ParallelGroup infoLabelVertical =
                infoLayout.createParallelGroup(
                    GroupLayout.Alignment.BASELINE);
            
            infoLabelVertical.addComponent(angleYAxisName,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
            
            infoLabelVertical.addComponent(angleMinY,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
            
            infoLabelVertical.addComponent(angleAvgY,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
            
            infoLabelVertical.addComponent(angleMaxY,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
                
            infoLabelVertical.addComponent(angleStdevY,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
            
            infoVertical.addGroup(infoLabelVertical);
            infoVertical.addGap(5);
        }
        
        if (deviceInfo.isAccAxisEnabled(2)) {
            GroupLayout.ParallelGroup infoLabelVertical =
                infoLayout.createParallelGroup(
                    GroupLayout.Alignment.BASELINE);
            
            infoLabelVertical.addComponent(angleZAxisName,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
            
            infoLabelVertical.addComponent(angleMinZ,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
            
            infoLabelVertical.addComponent(angleAvgZ,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
            
            infoLabelVertical.addComponent(angleMaxZ,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
                
            infoLabelVertical.addComponent(angleStdevZ,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE);
            
            infoVertical.addGroup(infoLabelVertical);
            infoVertical.addGap(5);
        }

        // Temperature row holds only caption and value, followed by a 5-pixel gap before the
        // status row.
        GroupLayout.ParallelGroup infoTemperature =
            infoLayout.createParallelGroup(
            GroupLayout.Alignment.BASELINE);

        infoTemperature.addComponent(temperatureLabel,
            GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
            GroupLayout.PREFERRED_SIZE);

        infoTemperature.addComponent(temperatureValue,
            GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
            GroupLayout.PREFERRED_SIZE);

        infoVertical.addGroup(infoTemperature);
        infoVertical.addGap(5);
        
        // The status row closes the table with no trailing gap.
        GroupLayout.ParallelGroup infoStatus =
            infoLayout.createParallelGroup(
                    GroupLayout.Alignment.BASELINE);
        
        infoStatus.addComponent(statusLedLabel,
            GroupLayout.PREFERRED_SIZE,
            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);

        infoStatus.addComponent(statusLed,
            GroupLayout.PREFERRED_SIZE,
            GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
        
        infoVertical.addGroup(infoStatus);

        infoLayout.setVerticalGroup(infoVertical);

        // Each info table goes at the bottom of its column, after title, chart and controls.
        accChartsPanel.add(accInfoPanel);
        angleChartsPanel.add(angleInfoPanel);
        
        // This panel contains the acceleration and angle panel
        JPanel mainPanel = new JPanel();
        mainPanel.setBackground(color);
        
        GroupLayout mainLayout =
            new GroupLayout(mainPanel);
        mainPanel.setLayout(mainLayout);
        // Unlike the inner panels, the main layout lets GroupLayout insert default gaps, including
        // between the two columns.
        mainLayout.setAutoCreateGaps(true);
        mainLayout.setAutoCreateContainerGaps(true);
        
        // Horizontally the columns follow each other, acceleration on the left and angle on the
        // right.
        mainLayout.setHorizontalGroup(mainLayout.createSequentialGroup()
            .addGroup(mainLayout.createParallelGroup(
                            GroupLayout.Alignment.LEADING)
                    .addComponent(accChartsPanel,
                    GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE))
            .addGroup(mainLayout.createParallelGroup(
                            GroupLayout.Alignment.LEADING)
                    .addComponent(angleChartsPanel,
                        GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE))
            );
    
        // Vertically both columns share one parallel group, so their tops line up.
        mainLayout.setVerticalGroup(mainLayout.createSequentialGroup()
                .addGroup(mainLayout.createParallelGroup(
                                GroupLayout.Alignment.LEADING)
                        .addComponent(accChartsPanel,
                        GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE)
                        .addComponent(angleChartsPanel,
                            GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE))
        );
    
        // Both columns take the width of the wider one.
        mainLayout.linkSize(SwingConstants.HORIZONTAL, accChartsPanel, angleChartsPanel);

        // The assembled view ends up in helper, which getView returns.
        helper.add(mainPanel);
    }
    
    @Override
    public final BaseView getView() {
        // Returns the same helper on every call, so every caller gets the one view built in the
        // constructor.
        return helper;
    }

    /**
     * Adds a received {@link Reading} to the queue.
     */
    @Override
    public final void addSample(SensorReading reading) {
        // A reading is queued only while zoomDisabled is set, clearing is not, and the device is
        // streaming; in any other state it is dropped, not kept for later. release clears
        // zoomDisabled, so readings arriving during teardown are dropped.
        if (zoomDisabled && !clearing) {
            if (device.isStreaming()) {
                items.add(reading);
            }
        }
    }

    /**
     * Applies the selected Y-axis range to the given chart.
     */
    @Override
    protected final void configureChart(ZoomableChart chart) {
        // The chart is matched by reference: accChart takes the first branch and any other chart
        // takes the angle branch; the constructor passes only accChart and angleChart.
        if (chart == accChart) {
            // An index of -1 falls back to Automatic and is stored back, so later reads of
            // accRangeIndex see 0.
            if (accRangeIndex == -1) {
                accRangeIndex = 0;
            }
            
            // Recorded before the axis changes, marking the index this call applies.
            accRangeApplied = accRangeIndex;
            
            // Only the first left Y axis is configured.
            IAxis axis = chart.getAxesYLeft().get(0);

            // Manual bounds are read from the properties on each call, so a property change takes
            // effect the next time manual is applied; non-numeric text throws
            // NumberFormatException.
            if (accRangeIndex == accManualIndex) {
                double minimum = Double.parseDouble(
                    device.getDemoProperty("demo.acc.chart.manual.range.min"));
                double maximum = Double.parseDouble(
                    device.getDemoProperty("demo.acc.chart.manual.range.max"));

                axis.setRangePolicy(
                    new RangePolicyFixedViewport(
                    new Range(minimum, maximum)));
                axis.setAxisScalePolicy(new AxisScalePolicyManualTicks());
                // Minor tick spacing comes from niceTickSpacing given the span and 10.0F. Example:
                // bounds -2 and 2 pass a span of 4.0F.
                axis.setMinorTickSpacing(niceTickSpacing((float) (maximum - minimum), 10.0F));
            } else if (accRangeIndex == 0) {
                // Automatic: an unbounded range policy lets the axis follow the data with best-fit
                // ticks; a minor spacing of 1.0 is still set.
                axis.setRangePolicy(new RangePolicyUnbounded());                
                axis.setAxisScalePolicy(new AxisScalePolicyAutomaticBestFit());
                axis.setMinorTickSpacing(1.0);
            } else {
                // Fixed ranges come from the options text. Example: index 2 gives
                // "-1.1:1.1:0.275", a viewport from -1.1 to 1.1 with minor ticks every 0.275.
                // Index 3 never reaches this branch because the manual test runs first.
                String[] split = accRangeOptions[accRangeIndex].split(":");
                double minimum = Double.parseDouble(split[0]);
                double maximum = Double.parseDouble(split[1]);

                axis.setRangePolicy(new RangePolicyFixedViewport(
                    new Range(minimum, maximum)));

                axis.setAxisScalePolicy(new AxisScalePolicyManualTicks());
                axis.setMinorTickSpacing(Double.parseDouble(split[2]));
            }
        } else {
            // Same handling for the angle chart, using its own index, applied value, properties
            // and options.
            if (angleRangeIndex == -1) {
                angleRangeIndex = 0;
            }
            
            angleRangeApplied = angleRangeIndex;
            
            IAxis axis = chart.getAxesYLeft().get(0);

            if (angleRangeIndex == angleManualIndex) {
                double minimum = Double.parseDouble(
                    device.getDemoProperty("demo.angle.chart.manual.range.min"));
                double maximum = Double.parseDouble(
                    device.getDemoProperty("demo.angle.chart.manual.range.max"));

                axis.setRangePolicy(
                    new RangePolicyFixedViewport(
                    new Range(minimum, maximum)));
                axis.setAxisScalePolicy(new AxisScalePolicyManualTicks());
                // Same derivation on the angle span. Example: bounds -45 and 45 pass 90.0F.
                axis.setMinorTickSpacing(niceTickSpacing((float) (maximum - minimum), 10.0F));
            } else if (angleRangeIndex == 0) {
                axis.setRangePolicy(new RangePolicyUnbounded());                
                axis.setAxisScalePolicy(new AxisScalePolicyAutomaticBestFit());
                axis.setMinorTickSpacing(1.0);
            } else {
                // Example: index 1 gives "-30.0:30.0:10", a viewport from -30 to 30 with minor
                // ticks every 10.
                String[] split = angleRangeOptions[angleRangeIndex].split(":");
                double minimum = Double.parseDouble(split[0]);
                double maximum = Double.parseDouble(split[1]);

                axis.setRangePolicy(new RangePolicyFixedViewport(
                    new Range(minimum, maximum)));

                axis.setAxisScalePolicy(new AxisScalePolicyManualTicks());
                axis.setMinorTickSpacing(Double.parseDouble(split[2]));
            }
        }
    }

    /**
     * Registers this panel as a listener of the given observer and starts
     * the timer.
     * 
     * @param observer
     *            the observer to register with
     */
    @Override
    public final void apply(SensorRemote observer) {
        try {
            // addReadingListener is a remote call; on RemoteException the stack trace is printed
            // and the method carries on.
            observer.addReadingListener(this);
        } catch (RemoteException error) {
            error.printStackTrace();
        }
        
        // The timer starts even when registration failed, since the exception is caught above.
        timer.start();
    }

    /**
     * Stops the timer, unregisters this panel from the observer and
     * releases the acceleration and angle charts.
     * 
     * @param observer
     *            the current observer
     */
    @Override
    public final void release(SensorRemote observer) {
        // Cleared first so addSample drops any reading that still arrives before the listener is
        // removed.
        zoomDisabled = false;
        // Stopping the timer before the charts are torn down means no further tick reaches
        // ChartUpdateListener once the charts start losing their traces.
        timer.stop();

        try {
            // Another remote call; a failure is printed and teardown continues, so the charts
            // below are torn down even when unregistering failed.
            observer.removeReadingListener(this);
        } catch (RemoteException error) {
            error.printStackTrace();
        }
        
        // Traces are removed before each chart is destroyed.
        accChart.removeAllTraces();
        accChart.destroy();
        angleChart.removeAllTraces();
        angleChart.destroy();
    }
}
