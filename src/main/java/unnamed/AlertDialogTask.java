/*
 * Shows a warning-style message dialog with the stored message and title, parented to the frame
 * that MFIDemo.getFrameOf returns for the demo; as a Runnable it can be queued for the Swing event
 * thread.
 */
package unnamed;

import fi.murata.ds.demos.MFIDemo;

import javax.swing.JOptionPane;

public final class AlertDialogTask implements Runnable {
    
    private String message;
    private String title;
    private MFIDemo demo;
    
    public AlertDialogTask(MFIDemo demo, String message, String title) {
        this.demo = demo;
        this.message = message;
        this.title = title;
    }
    
    /**
     * The dialog is modal, so run returns only once the user dismisses it.
     */
    public final void run() {
        JOptionPane.showMessageDialog(MFIDemo.getFrameOf(demo),
                                      message,
                                      title,
                                      JOptionPane.WARNING_MESSAGE);
    }

}
