package unnamed;

import fi.murata.ds.demos.MFIDemo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener which first connects to the board and then enables the controls that fit, Start
 * among them.
 */
public final class DemoActionListener implements ActionListener {
	
	/**
	 * Passed to MFIDemo's static connect and control-state calls, always in that order, on every
	 * action event.
	 */
	private MFIDemo demo;
	
	public DemoActionListener(MFIDemo demo) {
		this.demo = demo;
	}

	/** Connects to the demo board and enables Start once a sensor is chosen. */
	@Override
	public final void actionPerformed(ActionEvent event) {
		
		//Connect the board
		MFIDemo.connectBoard(this.demo);
		
		//Enable Start
		MFIDemo.canStartDemo(this.demo);
	}
}
