/*
 * Runnable that shows a modal error dialog over the demo's frame and, once the user closes it,
 * disconnects the demo system.
 */
package unnamed;

import fi.murata.ds.demos.MFIDemo;

import javax.swing.JOptionPane;

/**
 * Shows an error message dialog on the demo window.
 */
public final class DisconnectErrorDialogTask implements Runnable {

    private String message;
    private String title;
    private MFIDemo demo;

    public DisconnectErrorDialogTask(MFIDemo demo, String message, String title) {
        this.demo = demo;
        this.message = message;
        this.title = title;
    }

    @Override
    public final void run() {
            JOptionPane.showMessageDialog(MFIDemo.getFrameOf(demo), message, title, JOptionPane.ERROR_MESSAGE);
            MFIDemo.getDemoSystemOf(demo).disconnect();
            // The board is checked after the disconnect, and its device is stopped only if the
            // board is still open.
            if (MFIDemo.getDemoSystemOf(demo).getBoard().isOpen()) {
                MFIDemo.getDemoSystemOf(demo).getBoard().stopDevice();
            }
    }
}
