package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/**
 * MouseMotionListener for the ZoomableChart.
 */
final class ChartMouseMotionListener implements MouseMotionListener {

  private ChartDemo demoPanel;

  /**
   * Constructs a ChartMouseMotionListener.
   * 
   * @param source
   */
  ChartMouseMotionListener(ChartDemo source) {
    demoPanel = source;
  }

  public final void mouseMoved(MouseEvent event) {
    // Do nothing
  }

  /**
   * Any button counts; the flag is cleared only on release in ChartMouseListener.
   */
  public final void mouseDragged(MouseEvent event) {
    demoPanel.dragging = true;
  }

}
