package unnamed;

/**
 * Receives what the board sends: every line, and each data frame to parse.
 * 
 */
public interface StatusListener {
  /**
   * Receives every line that the board sends.
   * 
   * @param aLine
   *            the line
   */
  void onLine(String aLine);

  /**
   * Receives one data frame to parse, alongside onLine.
   */
  void onFrame(String aMsg);
}
