/*
 * Runs a file-streaming session as a SwingWorker. The background step asks for a target file,
 * confirms any overwrite, starts streaming in full-capture, automatic or manual mode, and locks
 * the tabbed pane to its second tab. It then waits, either by polling for streaming errors until
 * cancelled or on a modal EndStreamingDialog. done resets the file box and reports any captured
 * error. If the device is still streaming, done also re-enables all tabs, stops streaming and
 * shows the summary that call returns.
 */
package unnamed;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

final class StreamFileSaveWorker extends SwingWorker{
	
	
	/**
	 * When true, full-capture mode is used regardless of the manual-streaming property.
	 */
	private boolean fullCapture;
	/**
	 * Error text shown by done; it is set by the polling loop or taken from the manual dialog's
	 * result.
	 */
	private String errorMessage = null; 
	private DemoSetupPanel panel;
	
	public StreamFileSaveWorker(DemoSetupPanel c, boolean newPoss) {
		super();
		panel = c; // Outer class
		fullCapture = newPoss;
	}
	
	private Void streamToFile() {
		
		int returnVal;
		File stream;
		JFileChooser fc = new JFileChooser();
		JDialog endStreamingDialog;
	    JOptionPane optionPane;
	    StreamFileSaveWorker thisWorker = this;
		
		fc.setDialogTitle(panel.bundle.getString("Select_file_for_stream_text"));
		fc.setSelectedFile(new File(System.getProperty("user.dir") +File.separator + "DemoData.txt"));
		returnVal = fc.showDialog(panel.context, panel.bundle.getString("Ok_button_text"));
		// Cancelling the chooser, or declining to overwrite an existing file, ends the task
		// without streaming.
		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		stream = fc.getSelectedFile();
		if (stream.exists()) {
			returnVal = JOptionPane.showConfirmDialog(
					panel.context, 
					panel.bundle.getString("Overwrite_data_query_text"),
					panel.bundle.getString("File_exists_text"),
					JOptionPane.OK_CANCEL_OPTION);
			if (returnVal != JOptionPane.OK_OPTION) {
				return null;
			}
		}
		// A missing property counts as false, so automatic streaming is the default.
		boolean manual = Boolean.valueOf(panel.device.getDemoProperty("demo.data.stream.manual", "false"));
		
		// 0 = full capture, 1 = automatic streaming, 2 = manually triggered streaming
		String streamResult;
		if (fullCapture) {
			streamResult = panel.device.startFileStreaming(stream, 0);
		} else if (!manual) {
			streamResult = panel.device.startFileStreaming(stream, 1);
		} else {
			streamResult = panel.device.startFileStreaming(stream, 2);
		}
		// A non-null result from startFileStreaming is an error message, shown here before the
		// task ends.
		if (streamResult != null) {
			String title = panel.bundle.getString("Error_text");
			JOptionPane.showMessageDialog(panel.context, streamResult, title,  JOptionPane.ERROR_MESSAGE);
			return null;
		}
		// Only the tab at index 1 stays enabled during streaming; done re-enables every tab.
		panel.context.getTabbedPane().setSelectedIndex(1);
		for (int i = 0; i < panel.context.getTabbedPane().getTabCount(); i++) {
		    if (i != 1) {
		        panel.context.getTabbedPane().setEnabledAt(i, false);
		    }
		}
		if (!manual) {
			Object[] options = {panel.bundle.getString("End_data_streaming_btn")};
		    optionPane = new JOptionPane(
		                    panel.bundle.getString("End_data_streaming_text"),
		                    JOptionPane.INFORMATION_MESSAGE,
		                    JOptionPane.YES_NO_OPTION,
		                    null,
		                    options,
		                    options[0]);
		    endStreamingDialog = new JDialog(panel.context,
		            panel.bundle.getString("Data_streaming_in_progress_text"),
                    false);
		    endStreamingDialog.setContentPane(optionPane);
		    endStreamingDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		    endStreamingDialog.setAlwaysOnTop(true);
		    optionPane.addPropertyChangeListener(
			            new OptionPaneValueListener(thisWorker, endStreamingDialog, optionPane));
		    endStreamingDialog.pack();
		    endStreamingDialog.setVisible(true);
			endStreamingDialog.setLocationRelativeTo(null);
		    
		    // Cancellation comes from the dialog's button through OptionPaneValueListener or from
		    // a detected error. An interrupt during sleep is only printed, and the loop then tests
		    // isCancelled again.
		    while (!this.isCancelled()) {
		    	try {
		    		// poll for streaming errors every 5 seconds
			    	Thread.sleep(5000);
			    	errorMessage = DataStreamer.getLastError();
			    	if (errorMessage != null) {
			    		endStreamingDialog.setVisible(false);
			    		this.cancel(true);
			    	}
		    	} catch (InterruptedException e) {
		    		e.printStackTrace();
		    	}
		    }
		} else {
			EndStreamingDialog endDialog = new EndStreamingDialog(panel);
			endDialog.setVisible(true);
			// The modal dialog blocks here until it is closed; its result is null after the end
			// button.
			errorMessage = endDialog.result;
		}
	    return null;
	}

	public final void done() {
		panel.fileBox.setSelectedIndex(0);
		if (errorMessage != null) {
			String title = panel.bundle.getString("Error_text");
			JOptionPane.showMessageDialog(panel.context, errorMessage, title,  JOptionPane.ERROR_MESSAGE);
		}
		// done also runs after cancellation; this clean-up depends only on whether streaming is
		// still active.
		if (panel.device.isFileStreaming()) {
			for (int i = 0; i < panel.context.getTabbedPane().getTabCount(); i++) {
			    panel.context.getTabbedPane().setEnabledAt(i, true);
			}
			String info = panel.device.stopFileStreaming();
			String title = panel.bundle.getString("End_of_data_stream_text");
			JOptionPane.showMessageDialog(panel.context, info, title,  JOptionPane.INFORMATION_MESSAGE);
		}
	}

	public final Object doInBackground() {
		return streamToFile();
	}
	
}
