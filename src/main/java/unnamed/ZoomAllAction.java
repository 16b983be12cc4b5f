package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Zooms the angle chart to show all data, unless the charts are frozen.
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
        // While frozen, the angle chart keeps its current view. The zoom is only reset once the
        // user unfreezes.
        if (!this.panel.frozen) {
            this.panel.angleChart.zoomAll();
            this.panel.configureChart(this.panel.angleChart);
        }
    }
}
