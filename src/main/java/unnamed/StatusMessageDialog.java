package unnamed;

import javax.swing.JOptionPane;

/**
 * Shows a message to the user and stops the observer.
 *
 * @see SensorStatusViewController
 */
final class StatusMessageDialog implements Runnable {

    /**
     * Message to show.
     */
    private String message;

    /**
     * Dialog title.
     */
    private String title;

    /**
     * Status view.
     */
    private SensorStatusViewController controller;

    /**
     * Creates the message task.
     *
     * @param controller status view.
     * @param message message to show.
     * @param title dialog title.
     */
    StatusMessageDialog(SensorStatusViewController controller, String message,
            String title) {
        // Only stores its arguments; showMessage queues run on the event dispatch thread. The
        // message dialog is modal, so the observer is stopped only after the user closes it.
        this.controller = controller;
        this.message = message;
        this.title = title;
    }

    /**
     * Shows the message and stops the observer.
     *
     * @overrride Runnable
     */
    public final void run() {
        // show message once
        JOptionPane.showMessageDialog(controller.context, message, title,
                JOptionPane.INFORMATION_MESSAGE);
        // stop the current process
        controller.device.rearmMotionDetection();
    }

}
