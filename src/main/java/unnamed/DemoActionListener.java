package unnamed;

import fi.murata.ds.demos.MFIDemo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener which first connects to the board and then starts the demo.
 */
public final class DemoActionListener implements ActionListener {
	
	/**
	 * Passed to MFIDemo's static connect and start calls, always in that order, on every action
	 * event.
	 */
	private MFIDemo demo;
	
	public DemoActionListener(MFIDemo demo) {
		this.demo = demo;
	}

	/** Connects to the demo board and starts the demo. */
	@Override
	public final void actionPerformed(ActionEvent event) {
		
		//Connect the board
		MFIDemo.connectBoard(this.demo);
		
		//Start the demo
		MFIDemo.canStartDemo(this.demo);
	}
}
