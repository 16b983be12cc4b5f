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
	 * @param running true to start the demo, false to stop it
	 */
	public void setDemoRunning(boolean running);

	/**
	 * Shows the text of a key in a confirmation dialog.
	 *
	 * @param key the key of the message
	 * @param warning true for a warning dialog, false for an error dialog
	 * @param global not used by the main window
	 *
	 * @return the text shown
	 */
	public String showConfirmation(String key, boolean warning, boolean global);

	/**
	 * @param property the property to change
	 * @param newValue the new value
	 */
	public void setValue(String property, String newValue);

	/**
	 * Shows the text of a key, followed by the argument, in an error dialog.
	 *
	 * @param key the key of the message
	 * @param argument the text shown after it
	 */
	public void showErrorKey(String key, String argument);

	/**
	 * Shows the text of a key in an error dialog, then disconnects the board.
	 *
	 * @param key the key of the message
	 */
	public void showErrorAndDisconnect(String key);

	/**
	 * @param text the board information to show
	 */
	public void setBoardInfo(String text);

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
	 * @param text the sensor information to show
	 */
	public void setSensorInfo(String text);

	/**
	 * @param key the key to use
	 * @param value the value to assign
	 */
	public void setDemoSetting(String key, String value);

	/**
	 * Shows the text of a key, followed by the argument, in a warning dialog.
	 *
	 * @param key the key of the message
	 * @param argument the text shown after it
	 */
	public void showWarningKey(String key, String argument);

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
