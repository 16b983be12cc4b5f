package unnamed;

final class ControllerStub extends BaseView {
	private ControllerStub(DemoSettingsPanel2 c) {}

	/**
	 * The byte argument is ignored. It only selects this constructor over the private one.
	 */
	ControllerStub(DemoSettingsPanel2 c, byte b) {
		this(c);
	}
}
