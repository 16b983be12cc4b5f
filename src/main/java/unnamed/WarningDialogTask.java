/*
 * Shows a warning-style modal dialog with the stored message and title over the demo's frame; it
 * is built to be run as a Runnable.
 */
package unnamed;

import fi.murata.ds.demos.MFIDemo;

import javax.swing.JOptionPane;

public final class WarningDialogTask implements Runnable {

    private String message;
    private String title;
    private MFIDemo demo;

    public WarningDialogTask(MFIDemo demo, String message, String title) {
        this.demo = demo;
        this.message = message;
        this.title = title;
    }

    /**
     * The dialog is modal, so the thread that runs this task is blocked until the user closes it.
     */
    public final void run() {
        JOptionPane.showMessageDialog(MFIDemo.getFrameOf(demo),
                                      message,
                                      title,
                                      JOptionPane.WARNING_MESSAGE);
    }
}
