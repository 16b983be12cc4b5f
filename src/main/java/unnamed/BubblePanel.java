/*
 * An empty BaseView subclass whose constructor ignores its parent.
 */
package unnamed;

final class BubblePanel extends BaseView {

	BubblePanel(BubbleDemoPanel parent) {
	}

}
