package unnamed;

import java.awt.Desktop;

/**
 * Support flags are read once, at construction. Without desktop support every flag stays false and
 * desktop stays null, so check a flag before using desktop.
 */
public final class DesktopCapabilities {

  public Desktop desktop;

  // Does the platform allow browsing?
  public boolean canBrowse = false;
  
  // Does the platform allow opening a file?
  public boolean canOpen = false;

  // Does the platform allow editing a file?
  public boolean canEdit = false;
  
  // Does the platform allow printing?
  public boolean canPrint = false;

  public DesktopCapabilities() {
    
    if (Desktop.isDesktopSupported()) {
      desktop = Desktop.getDesktop();

      if (desktop.isSupported(Desktop.Action.BROWSE)) {
        canBrowse = true;
      }
      
      // Mail support is queried but not used.
      desktop.isSupported(Desktop.Action.MAIL);

      if (desktop.isSupported(Desktop.Action.OPEN)) {
        canOpen = true;
      }
  
      if (desktop.isSupported(Desktop.Action.EDIT)) {
        canEdit = true;
      }
  
      if (desktop.isSupported(Desktop.Action.PRINT)) {
        canPrint = true;
      }
    }

  }

}
