package unnamed;

import java.awt.TrayIcon.MessageType;

/**
 * Callback methods offered by the main application window.
 */
public interface DemoCallbacks {

	/**
	 * @return the title of the application
	 */
	public String getApplicationTitle();

	/**
	 * @return the version of the application
	 */
	public String getVersion();

	/**
	 * @param recording the recording state
	 */
	public void setDemoRunning(boolean recording);

	/**
	 * Returns a flag stored on the specified key.
	 *
	 * @param key the key to the flag
	 * @param defaultValue the value to use if not defined
	 * @param global indicates whether the flag is stored globally
	 *
	 * @return the associated flag
	 */
	public String showConfirmation(String key, boolean defaultValue, boolean global);

	/**
	 * @param property the property to change
	 * @param newValue the new value
	 */
	public void setValue(String property, String newValue);

	/**
	 * @param property the property to be changed
	 * @param newValue the new value to be stored
	 */
	public void showErrorKey(String property, String newValue);

	/**
	 * @param key the property key to use
	 */
	public void showErrorAndDisconnect(String key);

	/**
	 * @param key the property key to use
	 */
	public void setBoardInfo(String key);

	/**
	 * Opens a file chooser dialog.
	 *
	 * @param extension extension of the files
	 * @param description description of the files
	 * @param extensions the file extensions
	 * @param dialogTitle the title of the dialog
	 *
	 * @return the selected file path
	 */
	public String choose(String extension, String description, String[] extensions, String dialogTitle);

	/**
	 * @param key the property key to use
	 * @param value the value to assign
	 */
	public void setCommonSetting(String key, String value);

	/**
	 * @param key the property key to use
	 */
	public void setSensorInfo(String key);

	/**
	 * @param key the key to use
	 * @param value the value to assign
	 */
	public void setDemoSetting(String key, String value);

	/**
	 * @param key the key to use
	 * @param flag the flag to assign
	 */
	public void showWarningKey(String key, String flag);

	/**
	 * @param key the key to use
	 * @param value the value to assign
	 */
	public void setCommonSetting(String key, int value);

	/**
	 * Shows a tray notification.
	 *
	 * @param key the key of the localized message
	 * @param type the notification type (error or info)
	 */
	public void showMessage(String key, MessageType type);

	/**
	 * Shows an information dialog.
	 *
	 * @param message the message text
	 * @param title the dialog title
	 */
	public void showInformation(String message, String title);

}
