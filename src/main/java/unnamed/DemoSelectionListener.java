package unnamed;

import fi.murata.ds.demos.MFIDemo;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Re-checks whether the selected demo can be started
 * whenever the selection changes.
 */

public final class DemoSelectionListener
	implements ListSelectionListener
{
	private MFIDemo demo;
	
	
	/* Constructor */
	
	public DemoSelectionListener(MFIDemo demo) {
		this.demo = demo;
	}

	
	/* Instance method */
	
	@Override
	public final void valueChanged(final ListSelectionEvent evt)
	{
		// Runs on every selection event, including adjusting ones; the event itself is not read.
		MFIDemo.canStartDemo(demo);
	}
}
