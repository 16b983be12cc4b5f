package unnamed;

/**
 * An interface to be implemented by GUI components that display status changes.
 * 
 */
public interface StatusListener {
  /**
   * Process the new status string.
   * 
   * @param aStatus
   *            a <code>String</code> object containing the new status
   */
  void onLine(String aStatus);

  /**
   * Receives an error message to display, alongside onStatusChanged.
   */
  void onFrame(String aMsg);
}
