package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/**
 * Marks a drag in progress. FftChartMouseListener acts on a release only when this flag is set, and
 * then clears it.
 */
final class FftChartMouseMotionListener implements MouseMotionListener {

	private FftPanel owner;

	FftChartMouseMotionListener(FftPanel panel) {
		owner = panel;
	}

	@Override
	public final void mouseMoved(MouseEvent event) { /* Do nothing */ }

	@Override
	public final void mouseDragged(MouseEvent event) {
		owner.dragging = true;
	}
}
