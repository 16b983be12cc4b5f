package unnamed;

/**
 * Container of the about view.
 */
final class AboutPanelHolder extends BaseView {
	/**
	 * @param about the about tab
	 */
	AboutPanelHolder(AboutPanel about) {
		// AboutPanel sets the background, layout and content after construction.
		super();
	}
}
