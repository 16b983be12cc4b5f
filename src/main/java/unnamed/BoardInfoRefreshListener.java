/*
 * On each action event, queues a DemoRefreshTask for the Swing event thread instead of refreshing
 * inline.
 */
package unnamed;

import fi.murata.ds.demos.MFIDemo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

public final class BoardInfoRefreshListener implements ActionListener {
    
    /**
     * Package-visible so that DemoRefreshTask can reach the demo through this listener.
     */
    final MFIDemo demo;
    
    public BoardInfoRefreshListener(MFIDemo demo) {
        this.demo = demo;
    }
    
    public final void actionPerformed(ActionEvent e) {
        SwingUtilities.invokeLater(new DemoRefreshTask(this));
    }
}
