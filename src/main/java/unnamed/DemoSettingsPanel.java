/*
 * An empty BaseView subclass whose constructor ignores its parent.
 */
package unnamed;

final class DemoSettingsPanel extends BaseView {

	DemoSettingsPanel(FftPanel parent) {
	}
}
