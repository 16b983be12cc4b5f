/*
 * A BaseView subclass with no fields and empty constructors.
 */
package unnamed;

final class ControllerStub extends BaseView {
	private ControllerStub(DemoSetupPanel c) {}

	ControllerStub(DemoSetupPanel c, byte b) {
		this(c);
	}
}
