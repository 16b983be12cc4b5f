/*
 * Handles the MFIDemo start button. When the demo's selection validates, it disables the button
 * and queues a DelayedEnableTask on the event thread.
 */
package unnamed;

import fi.murata.ds.demos.MFIDemo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

public final class DemoStartListener implements ActionListener { 
	final MFIDemo demo;

	
	public DemoStartListener(MFIDemo demo) { 
		this.demo = demo;
	}

	
	@Override
	public final void actionPerformed(ActionEvent event) { 
		if (MFIDemo.validateSelection(demo)) { 
			MFIDemo.getStartButtonOf(demo).setEnabled(false); 
			SwingUtilities.invokeLater(new DelayedEnableTask(this)); 
		}
	}
}
