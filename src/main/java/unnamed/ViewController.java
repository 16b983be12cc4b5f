/*
 * Abstract base for controllers that pair a BaseView with a SensorRemote. Subclasses supply the
 * view and what apply and release do.
 */
package unnamed;

import java.awt.Image;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Logger;

public abstract class ViewController {

	/**
	 * Logging facility.
	 */
	protected static final Logger logger = Logger.getLogger(ViewController.class.getName());
	
	protected final BaseDemoFrame context;

	protected SensorRemote device;
	
	protected ResourceBundle bundle;
	
	protected static Image icon = null;
	
	public Vector items;
	
	public ViewController(BaseDemoFrame context) {
		this.context = context;
		// context must be non-null. device and bundle are fetched from it once and kept until
		// reassigned.
		this.device = this.context.getDevice();
		this.bundle = this.context.getBundle();
	}
	
	public abstract BaseView getView();
	
	public static void setIcon(Image i) { icon = i; }
	
	public abstract void apply(SensorRemote device);
	
	public abstract void release(SensorRemote device);
}
