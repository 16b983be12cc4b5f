package unnamed;

/**
 * View belonging to a {@link RegisterSetupPanel}; it adds no content of its own.
 * @see BaseView
 */
final class RegisterSubPanel extends BaseView {

	private RegisterSubPanel(RegisterSetupPanel registerSetupPanel) {
	}

	/**
	 * Both constructors ignore the panel and the byte argument.
	 */
	RegisterSubPanel(RegisterSetupPanel registerSetupPanel, byte inputFieldsPanel2) {
		this(registerSetupPanel);
	}
}
