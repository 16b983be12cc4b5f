package unnamed;

import fi.murata.ds.demos.MFIDemo;

import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.ZoomableChart;
import info.monitorenter.gui.chart.controls.LayoutFactory;

import java.awt.Color;
import java.awt.Point;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Vector;

import javax.swing.Timer;

/**
 * Common functionality for chart-based demos.
 */
@SuppressWarnings("serial")
public abstract class ChartDemo extends ViewController {

  /**
   * The last three entries are darker shades of the first three, so six series can be told apart.
   */
  public static Color[] COLORS = { Color.BLUE, Color.RED, new Color(0, 204, 0),
    Color.BLUE.darker(), Color.RED.darker(), new Color(0, 204, 0).darker() };

  protected long startTime = 0;

  protected boolean zoomDisabled;
  protected boolean dragging;
  protected Point pressPoint;
  protected Point releasePoint;
  protected int tickCount;
  protected boolean paused;
  protected Timer timer;

  protected DecimalFormat valueFormat;

  protected int decimalCount;

  protected int[] sampleIntervals = new int[] { 100, 200, 300, 500, 1000, 1500,
    2000, 3000 };

  protected boolean antialiasing;
  protected int paintLatency;
  protected int updateLatency;

  protected String valuePattern;
  protected String fractionPattern;
  protected String label;
  protected DecimalFormatSymbols symbols;
  protected boolean clearing;

  static {
    // Disables most default menu choices
    LayoutFactory lf = LayoutFactory.getInstance();
    lf.setShowAnnotationMenu(false);
    lf.setShowAxisFormatterMenu(false);
    lf.setShowAxisXMenu(false);
    lf.setShowAxisYMenu(false);
    lf.setShowChartBackgroundMenu(false);
    lf.setShowChartForegroundMenu(false);
    lf.setShowAntialiasingMenu(false);
    lf.setShowPrintMenu(false);
    lf.setShowGridColorMenu(false);
    lf.setShowGridMenu(false);
    lf.setShowToolTipMenu(false);
    lf.setShowHighlightMenu(false);
    lf.setShowZoomOutMenu(false);
  }

  /**
   * Default constructor. Initializes demo-common properties by reading them
   * from the configuration.
   * 
   * @param f
   *          The demo application.
   */
  public ChartDemo(MFIDemo f) {
    super(f);
    // Number of decimals displayed
    String s = device.getSetting("demo.value.decimal.count");
    // A missing or non-numeric value throws NumberFormatException, so the demo cannot be built
    // without it.
    decimalCount = Integer.valueOf(s);

    // Use US symbols with '.' as decimal separator
    symbols = new DecimalFormatSymbols(java.util.Locale.US);
    symbols.setDecimalSeparator('.');

    // Example with decimalCount 2: valuePattern "###0.00" always shows two decimals,
    // fractionPattern "###0.##" shows at most two. Zero or negative gives "###0" with no decimal
    // point.
    valuePattern = "###0";
    fractionPattern = "###0";
    if (decimalCount > 0) {
      valuePattern += ".";
      fractionPattern += ".";
      for (int i = 0; i < decimalCount; i++) {
        valuePattern += "0";
        fractionPattern += "#";
      }
    }

    valueFormat = new DecimalFormat(valuePattern, symbols);

    // Use antialiasing
    s = device.getSetting("demo.chart.use.aa");
    // Anything other than "true" in any letter case, including a missing value, gives false.
    antialiasing = Boolean.valueOf(s);

    // Chart paint latency
    s = device.getSetting("demo.chart.paint.latency");
    paintLatency = (Integer.valueOf(s));

    // Numeric display update latency
    updateLatency = Integer.parseInt(device.getSetting("demo.num.update.latency"));

    // Not paused, zooming disabled
    paused = false;
    // While this is true, a left press only shows a note and no zoom rectangle is started.
    zoomDisabled = true;

    items = new Vector<Object>();

    tickCount = 10;
  }

  /**
   * Press and release are handled by ChartMouseListener; dragging only sets the dragging flag that
   * the release checks.
   */
  protected final void addChartListeners(final ZoomableChart chart) {

    chart.addMouseListener(new ChartMouseListener(this, chart));

    chart.addMouseMotionListener(new ChartMouseMotionListener(this));
  } // End addChartListeners().

  /**
   * Rounds the spacing range / divisions to 1, 2, 5 or 10 times a power of
   * ten.
   * 
   * @param range
   *          Data range
   * @param divisions
   *          Number of axis divisions
   * @return Tick spacing
   */
  protected static float niceTickSpacing(float range, float divisions) {
    // Initial tick spacing
    float spacing = range / divisions;

    // Nearest lower power of ten
    float power = (float) Math.floor(Math.log10(spacing));
    // Example: range 37, divisions 10 gives spacing 3.7, power 0, multiplier 1. The range must be
    // positive, or log10 yields infinity or NaN.
    float multiplier = (float) Math.pow(10, power);

    float sp = spacing / multiplier; // between 1 and 10
    // Rounds to the nearest integer: 3.7 becomes 4, which selects 5 below, so 37 over 10 returns
    // 5.
    int sp1 = (int) (sp + 0.5);

    // sp of 5.5 or more goes to 10, 2.5 to 5.5 to 5, 1.5 to 2.5 to 2, and below 1.5 keeps 1.
    if (sp1 > 5) {
      multiplier *= 10;
    }
    else if (sp1 > 2) {
      multiplier *= 5;
    }
    else if (sp1 > 1) {
      multiplier *= 2;
    }

    return multiplier;
  }

  /**
   * Removes all points from all traces.
   */
  protected final void clearTraces(ITrace2D[] traces) {
    // Clears old points from traces
    clearing = true;
    // The clearing flag is true only for the duration of this loop.
    for (ITrace2D trace : traces) {
      trace.removeAllPoints();
    }
    clearing = false;
  }

  /**
   * Sets the Chart properties.
   */
  protected abstract void configureChart(ZoomableChart chart);

} // End class ChartDemo.
