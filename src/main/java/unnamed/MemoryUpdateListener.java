package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;

/**
 * Updates the memory information in the about pane.
 */
final class MemoryUpdateListener implements ActionListener {

	private AboutPanel about;

	MemoryUpdateListener(AboutPanel panel) {
		this.about = panel;
	}

	/**
	 * Runs every second on the event dispatch thread; hidden views are skipped.
	 */
	@Override
	public final void actionPerformed(ActionEvent arg0) {

		// make sure about view is active
		if (about.contentPane.isVisible() == true) {
			// calc and display memory usage
			about.freeMemLabel.setText(String.valueOf(Runtime.getRuntime().freeMemory() / 1024));
			// Runtime reports bytes; dividing by 1024 gives KiB, e.g. 268435456 shows as 262144.
			about.maxMemLabel.setText(String.valueOf(Runtime.getRuntime().maxMemory() / 1024));
			about.usedMemLabel.setText(String.valueOf((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024));

			// get uptime
			RuntimeMXBean mxBean = ManagementFactory.getRuntimeMXBean();
			// Uptime in whole seconds; 3725 s shows as 01:02:05. Hours are not wrapped at 24, so
			// 100 hours shows as 100.
			long uptime = mxBean.getUptime() / 1000;

			// parse uptime to calc and display h:min:sec
			String hours = String.valueOf((uptime / 3600));
			if (hours.length() < 2) {
				hours = "0" + hours;
			}
			String minutes = String.valueOf(((uptime / 60) % 60));
			if (minutes.length() < 2) {
				minutes = "0" + minutes;
			}
			String seconds = String.valueOf((uptime % 60));
			if (seconds.length() < 2) {
				seconds = "0" + seconds;
			}
			String uptimeInfo = hours + ":" + minutes + ":" + seconds;
			about.uptimeLabel.setText(uptimeInfo);

			// display number of connection errors
			int connErrors = about.device.getConnectionErrorCount();
			about.connErrsLabel.setText(String.valueOf(connErrors));
		}
	}
}
