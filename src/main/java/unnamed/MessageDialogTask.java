/*
 * Holds a demo, message and title, and when run shows them in a modal error dialog parented to the
 * frame that MFIDemo.getFrameOf returns for that demo.
 */
package unnamed;

import fi.murata.ds.demos.MFIDemo;

import javax.swing.JOptionPane;

/**
 * Shows an error message dialog over the demo's window.
 **/
public final class MessageDialogTask implements Runnable
{
		private String message;
		private String title;
  	private MFIDemo demo;

		public MessageDialogTask(MFIDemo fromDemo, String withMessage, String withTitle)
		{
				demo    = fromDemo;
				message = withMessage;
				title   = withTitle;
		}

		@Override
    public final void run()
    {
       	JOptionPane.showMessageDialog(MFIDemo.getFrameOf(demo), message, title, JOptionPane.ERROR_MESSAGE);
		}
}
