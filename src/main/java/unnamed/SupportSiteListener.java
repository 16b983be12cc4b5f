/*
 * Opens the selected demo's support address in the default browser, or shows an error dialog when
 * that address is empty. All captions and messages come from the demo's resource bundle, and the
 * DesktopCapabilities flags decide whether browsing is attempted.
 */
package unnamed;

import fi.murata.ds.demos.MFIDemo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JOptionPane;

public final class SupportSiteListener implements ActionListener {
    private DesktopCapabilities capabilities;
    private MFIDemo demo;
    
    public SupportSiteListener(MFIDemo demo, DesktopCapabilities capabilities) {
        this.demo = demo;
        this.capabilities = capabilities;
    }
    
    public final void actionPerformed(ActionEvent event) {
        DemoDescriptor d = MFIDemo.getSelectedDemoOf(demo);
        String url = d.support;
        
        // The empty string is the only not-set value this check recognizes.
        if (url.equals("")) {
            // The caption and the message are looked up in the text bundle.
            String caption = MFIDemo.getBundleOf(demo).getString("Error_text");
            String message = MFIDemo.getBundleOf(demo).getString("Error_support_site_not_set");
            
            JOptionPane.showMessageDialog(MFIDemo.getFrameOf(demo),
                                          message,
                                          caption,
                                          JOptionPane.ERROR_MESSAGE);
        }
        else {
            DesktopCapabilities caps = capabilities;

            // Browse the web.
            if (caps.canBrowse) {
                // When browsing is not supported, nothing happens and no message is shown.
                try {
                    // A malformed address raises URISyntaxException here, before any browse call.
                    // Both failure kinds print the stack trace and show the exception text under
                    // the bundle's Error_text caption.
                    URI uri = new URI(url);
                    caps.desktop.browse(uri);
                } catch (IOException e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(MFIDemo.getFrameOf(demo), e.toString(), MFIDemo.getBundleOf(demo).getString("Error_text"), JOptionPane.ERROR_MESSAGE);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(MFIDemo.getFrameOf(demo), e.toString(), MFIDemo.getBundleOf(demo).getString("Error_text"), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    } 
}
