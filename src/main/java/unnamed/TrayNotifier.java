/*
 * Records whether the platform has a system tray, and shows balloon messages through trayIcon only
 * when it does.
 */
package unnamed;

import java.awt.SystemTray;
import java.awt.TrayIcon;

public final class TrayNotifier {
    
    public TrayIcon trayIcon;
    public final boolean supported;
    
    public TrayNotifier() {
        if (SystemTray.isSupported())
            supported = true;
        else
            supported = false;
        
        // trayIcon starts null, so on a platform with a tray it must be assigned before
        // showMessage is called.
        trayIcon = null;
    }
    
    public final void showMessage(String caption, String text, TrayIcon.MessageType type) {
        if (supported)
            trayIcon.displayMessage(caption, text, type);
    }
}
