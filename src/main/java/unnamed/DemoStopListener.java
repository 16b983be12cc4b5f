/*
 * AWT action handler that stops the demo: any action event sets its running flag to false.
 */
package unnamed;

import fi.murata.ds.demos.MFIDemo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class DemoStopListener implements ActionListener {

    private MFIDemo demo;

    public DemoStopListener(MFIDemo demo) {
        this.demo = demo;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        demo.setDemoRunning(false);
    }
}
