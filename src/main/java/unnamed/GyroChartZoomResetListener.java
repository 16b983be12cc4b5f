package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Zoom reset listener.
 * 
 */
final class GyroChartZoomResetListener implements ActionListener
{
  private GyroChartPanel panel;

  /**
   * Create a new listener
   * 
   * @param panel the panel
   */
  GyroChartZoomResetListener(GyroChartPanel panel)
  {
    this.panel = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent ae)
  {
    // Ignored while zoomDisabled is true. Otherwise zoomAll runs, and then the selected Y range is
    // reapplied.
    if (this.panel.zoomDisabled)
      return;
    this.panel.chart.zoomAll();
    this.panel.configureChart(this.panel.chart);
  }
}
