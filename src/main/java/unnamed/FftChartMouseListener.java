/*
 * Handles mouse buttons on the FFT chart, using state it shares with FftPanel and its motion
 * listener. A press stores the start point, or shows only a note while zoomDisabled is set. A
 * release that ends a drag does one of two things. If it falls outside the chart bounds, it resets
 * the zoom. If the drag is larger than 19 pixels both ways, it switches the y axis to best-fit
 * scaling. The drag state is cleared after every release.
 */
package unnamed;

import info.monitorenter.gui.chart.IAxis;
import info.monitorenter.gui.chart.axis.scalepolicy.AxisScalePolicyAutomaticBestFit;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JOptionPane;

final class FftChartMouseListener implements MouseListener {

	private FftPanel owner;
	
	FftChartMouseListener(FftPanel panel) {
		owner = panel;
	}
	
	@Override
	public final void mouseClicked(MouseEvent event) {}

	@Override
	public final void mousePressed(MouseEvent event) {
		// While zoomDisabled is set, a press shows the note and stores no start point for the
		// release to measure.
		if(owner.zoomDisabled) {
			String note = owner.bundle.getString("Note_text");
			String message = owner.bundle.getString("Zoom_disabled_text");

			JOptionPane.showMessageDialog(owner.context, message, note, JOptionPane.INFORMATION_MESSAGE);
		} else {
			owner.pressPoint = event.getPoint();
		}
	}

	@Override
	public final void mouseReleased(MouseEvent event) {
		if (owner.dragging) {
			owner.releasePoint = event.getPoint();
			Rectangle bounds = owner.chart.getBounds();

			// A release outside the chart's bounds undoes all zoom, then reapplies the stored y
			// range through configureChart.
			if (owner.releasePoint.getX() < bounds.getX() || owner.releasePoint.getX() > bounds.getX() + bounds.width
					|| owner.releasePoint.getY() < bounds.getY() || owner.releasePoint.getY() > bounds.getY() + bounds.height) {
				owner.chart.zoomAll();
				owner.configureChart(owner.chart);

				String note = owner.bundle.getString("Note_text");
				String message = owner.bundle.getString("Zoom_outside_chart_area_text");

				JOptionPane.showMessageDialog(owner.context, message, note, JOptionPane.INFORMATION_MESSAGE);
			} else if (owner.pressPoint != null) {
				double dx = Math.abs(owner.pressPoint.getX() - owner.releasePoint.getX());
				double dy = Math.abs(owner.pressPoint.getY() - owner.releasePoint.getY());
				
				// Both sides must exceed 19 pixels, so a drag of 30 by 10 pixels changes nothing.
				if (dx > 19.0d && dy > 19.0d) {
					IAxis yAxis = owner.chart.getAxisY();
					yAxis.setAxisScalePolicy(new AxisScalePolicyAutomaticBestFit());
					yAxis.setMinorTickSpacing(1.0);
				}
			}
		}

		// These are cleared on every release, dragged or not, so each drag starts fresh.
		owner.dragging = false;
		owner.pressPoint = null;
	}

	@Override
	public final void mouseExited(MouseEvent event) {}

	@Override
	public final void mouseEntered(MouseEvent event) {}
}
