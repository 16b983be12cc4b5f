/*
 * Creates the main window, starts its worker when auto-start is on, records and logs its packed
 * size, then centres and shows it.
 */
package unnamed;

import fi.murata.ds.demos.MFIDemo;

/**
 * Creates and shows the demo window.
 */
public final class DemoLauncher implements Runnable {

	/**
	 * Starts the Application.
	 */
	@Override
	public final void run() {
		MFIDemo demo = new MFIDemo();

		if (MFIDemo.isAutoStart()) {
			demo.startWorker();
		}

		demo.pack();
		MFIDemo.setWindowBounds(demo.getBounds());
		MFIDemo.getLogger().info(
				"Setup window size is: " + MFIDemo.getWindowBounds().width + "x" + MFIDemo.getWindowBounds().height);
		demo.setLocationRelativeTo(null);
		demo.setVisible(true);
	}

}
