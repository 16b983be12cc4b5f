package unnamed;

import fi.murata.ds.demos.MFIDemo;

import javax.swing.JOptionPane;

/**
 * Shows a confirmation dialog as a runnable task.
 */
public final class DialogTask implements Runnable {

    private boolean warning;
    private String message;
    private String title;
    private MFIDemo demo;

    /**
     * Create a new task object.
     * @param owner The owner frame which shows the dialog.
     * @param warning Show a yes/no/cancel dialog if true. Otherwise show an ok/cancel dialog.
     * @param message The message to be shown in the dialog
     * @param title The title to be shown in the title bar of the dialog window.
     */
    public DialogTask(MFIDemo owner, boolean warning, String message, String title) {
        demo = owner;
        this.warning = warning;
        this.message = message;
        this.title = title;
    }

    @Override
    public final void run() {
        if (warning) {
            int answer = JOptionPane.showConfirmDialog(MFIDemo.getFrameOf(demo), message, title, JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.ERROR_MESSAGE);

            if (answer == JOptionPane.CANCEL_OPTION) {
                demo.setDemoRunning(false);
            } else if (answer == JOptionPane.NO_OPTION) {
                demo.handleDeclined();
            } else {
                MFIDemo.getRescanButtonOf(demo).doClick();
                if (MFIDemo.getConnectButtonOf(demo).isEnabled()) {
                    MFIDemo.getConnectButtonOf(demo).doClick();
                }
            }
        } else {
            int answer = JOptionPane.showConfirmDialog(MFIDemo.getFrameOf(demo), message, title, JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.ERROR_MESSAGE);

            if (answer == JOptionPane.CANCEL_OPTION) {
                demo.setDemoRunning(false);
            }
            MFIDemo.getRescanButtonOf(demo).doClick();
            if (MFIDemo.getConnectButtonOf(demo).isEnabled()) {
                MFIDemo.getConnectButtonOf(demo).doClick();
            }
        }
    }
}
