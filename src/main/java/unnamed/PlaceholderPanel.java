/*
 * A BaseView subtype whose constructors accept but ignore their arguments.
 */
package unnamed;

final class PlaceholderPanel extends BaseView {

	private PlaceholderPanel(AccelerometerChartPanel panel) {

	}

	PlaceholderPanel(AccelerometerChartPanel panel, byte accessMarker) {
		this(panel);
	}

}
