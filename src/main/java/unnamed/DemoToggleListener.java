/*
 * Turns the demo's running state on each time its action fires; nothing here sets it back to
 * false, so repeated events leave it running.
 */
package unnamed;

import fi.murata.ds.demos.MFIDemo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Starts recording.
 */
public final class DemoToggleListener implements ActionListener {
    
    private MFIDemo demo;
    
    public DemoToggleListener(MFIDemo demo) {
        this.demo = demo;
    }
    
    public final void actionPerformed(ActionEvent ev) {
        demo.setDemoRunning(true);
    }
}
