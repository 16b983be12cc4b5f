package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Zooms the angle chart to show all data, unless zooming is disabled (charts updating).
 */
final class ZoomAllAction implements ActionListener {
    /** The panel whose angle chart is zoomed */
    private AccelerometerChartPanel panel;

    ZoomAllAction(AccelerometerChartPanel panel) {
        this.panel = panel;
    }

    /**
      * Autoscale angle chart to use full panel.
      * {@inheritDoc}
      * @see  java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
      */
	@Override
    public final void actionPerformed(final ActionEvent event) {
        // While the charts update, zooming is disabled and there is no zoom to reset. A frozen
        // chart can be zoomed, and this resets it.
        if (!this.panel.zoomDisabled) {
            this.panel.angleChart.zoomAll();
            this.panel.configureChart(this.panel.angleChart);
        }
    }
}
