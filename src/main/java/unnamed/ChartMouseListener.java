/*
 * Handles left-button zooming on a chart owned by a ChartDemo, sharing its pressPoint,
 * releasePoint and dragging fields with ChartMouseMotionListener, which sets dragging during any
 * drag. A press records the start point, and the following release decides what to do. A release
 * outside the chart's bounds zooms out fully and reapplies the chart settings. A release inside
 * after a large enough drag puts the Y axis back to automatic best-fit scaling.
 */
package unnamed;

import info.monitorenter.gui.chart.IAxis;
import info.monitorenter.gui.chart.ZoomableChart;
import info.monitorenter.gui.chart.axis.scalepolicy.AxisScalePolicyAutomaticBestFit;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JOptionPane;

/**
 * MouseListener for the ZoomableChart.
 */
final class ChartMouseListener implements MouseListener {

  private ChartDemo demoPanel;
  private ZoomableChart chart;

  /**
   * Constructs a ChartMouseListener.
   * 
   * @param source
   * @param chart
   */
  ChartMouseListener(ChartDemo source, ZoomableChart chart) {
    demoPanel = source;
    this.chart = chart;
  }

  public final void mouseClicked(MouseEvent event) {
    // Do nothing
  }

  public final void mousePressed(MouseEvent event) {
    // With zooming disabled, a left press only shows a note and leaves pressPoint null, so the
    // next release skips all zoom handling.
    if (demoPanel.zoomDisabled && event.getButton() == MouseEvent.BUTTON1) {
      String title = demoPanel.bundle.getString("Note_text");
      String message = demoPanel.bundle.getString("Zoom_disabled_text");
      JOptionPane.showMessageDialog(demoPanel.context, message, title,
          JOptionPane.INFORMATION_MESSAGE);
    }
    else {
      if (event.getButton() == MouseEvent.BUTTON1) {
        demoPanel.pressPoint = event.getPoint();
      }
    }
  }

  public final void mouseReleased(MouseEvent event) {
    // Both are needed: dragging comes from the motion listener, while pressPoint is set only by a
    // left press with zooming enabled.
    if (demoPanel.dragging && demoPanel.pressPoint != null) {
      demoPanel.releasePoint = event.getPoint();
      Rectangle chartRect = chart.getBounds();
      // A release outside the bounds rectangle undoes any zoom with zoomAll, then calls
      // configureChart to restore the demo's own axis and chart settings.
      if (demoPanel.releasePoint.getX() < chartRect.getX()
          || demoPanel.releasePoint.getX() > (chartRect.getX() + chartRect.width)
          || demoPanel.releasePoint.getY() < chartRect.getY()
          || demoPanel.releasePoint.getY() > (chartRect.getY()
              + chartRect.height)) {

        chart.zoomAll();
        demoPanel.configureChart(chart);

        String title = demoPanel.bundle.getString("Note_text");
        String message = demoPanel.bundle
            .getString("Zoom_outside_chart_area_text");
        JOptionPane.showMessageDialog(demoPanel.context, message, title,
            JOptionPane.INFORMATION_MESSAGE);
      }
      else {
        // The pointer must move more than 19 pixels on both axes; a press at (100,100) and a
        // release at (130,110) moves only 10 on Y, so the axis is left as it is.
        if (Math.abs(demoPanel.pressPoint.getX()
            - demoPanel.releasePoint.getX()) > 19
            && Math.abs(demoPanel.pressPoint.getY() - demoPanel.releasePoint
                .getY()) > 19) {
          // Restore automatic best-fit scaling of the Y axis
          IAxis axisY = chart.getAxisY();
          axisY.setAxisScalePolicy(new AxisScalePolicyAutomaticBestFit());
          double spacing = 1.0d;
          axisY.setMinorTickSpacing(spacing);
        }
      }
    }

    // These are reset after every release, so a later release with no new press and drag does
    // nothing.
    demoPanel.dragging = false;
    demoPanel.pressPoint = null;
  }

  public final void mouseEntered(MouseEvent event) {
    // Do nothing
  }

  public final void mouseExited(MouseEvent event) {
    // Do nothing
  }

}
