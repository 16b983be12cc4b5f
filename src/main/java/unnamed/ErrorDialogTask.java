/*
 * Shows an information-style message dialog with the stored message and title over the demo's
 * frame, then resets the sensor device of the demo's system.
 */
package unnamed;

import fi.murata.ds.demos.MFIDemo;

import javax.swing.JOptionPane;

public final class ErrorDialogTask implements Runnable {
    
    private String message;
    private String title;
    private MFIDemo demo;
    
    public ErrorDialogTask(MFIDemo demo, String message, String title) {
        this.demo = demo;
        this.message = message;
        this.title = title;
    }
    
    public final void run() {
        JOptionPane.showMessageDialog(MFIDemo.getFrameOf(demo),
                                      message,
                                      title,
                                      JOptionPane.INFORMATION_MESSAGE);
                                                          
        // The modal dialog has already been dismissed by the time this line runs, so the reset
        // comes only after the user has acknowledged the message.
        MFIDemo.getDemoSystemOf(demo).getSensorDevice().reset();
    }
}
