package unnamed;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

/**
 * Abstract base class of the main application window.
 */
public abstract class BaseDemoFrame extends JFrame implements DemoCallbacks {

	/**
	 * The text resource bundle.
	 */
	protected ResourceBundle bundle;

	/**
	 * The main tabbed pane for view switching.
	 */
	protected JTabbedPane tabbedPane;

	/**
	 * The current view.
	 */
	protected DemoDescriptor view;

	/**
	 * Holds the currently connected device, if any.
	 */
	protected SensorRemote device;

	/**
	 * @return the device
	 */
	public SensorRemote getDevice() {
		// Nothing in this class assigns bundle, tabbedPane, view or device; until a subclass sets
		// them, the getters return null.
		return device;
	}

	/**
	 * @return always null
	 */
	@Override
	public Locale getLocale() {
		return null;
	}

	/**
	 * @return the localized text resource
	 */
	public ResourceBundle getBundle() {
		return bundle;
	}

	/**
	 * @return the tabbedPane
	 */
	public final JTabbedPane getTabbedPane() {
		// Final, so subclasses cannot substitute another pane.
		return tabbedPane;
	}

	/**
	 * Shows a warning dialog on the frame; the views call it for values they refuse.
	 */
	public abstract void showWarning(String title, String message);
}
