/*
 * Feeds readings from a remote sensor into a ball display without touching Swing from the sensor
 * thread. apply registers this object as the sensor's reading listener and starts a 1 ms Swing
 * timer. addSample queues each reading in items and releases one permit per reading. On each tick,
 * SampleTimerListener drains the permits and takes that many readings off the queue on the EDT.
 * release stops the timer and then unregisters.
 */
package unnamed;

import fi.murata.ds.demos.MFIDemo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import javax.swing.ImageIcon;
import javax.swing.Timer;

public final class BubbleDemoPanel extends ViewController implements
		ChartController {

	public BubbleDemoPanel(MFIDemo demo, Color bgColor) {
		super(demo);
		items = new Vector<>();//holds incoming sensor readings
		// The listener gets this object so that it can reach items, updatePermits and chart when
		// the timer ticks; chart is set later in the constructor but is only read after apply
		// starts the timer.
		timer = new Timer(1, new SampleTimerListener(this));

		//construct GUI
		panel = new BubblePanel(this);
		panel.setLayout(new BorderLayout());
		panel.setBackground(bgColor);

		URL imgURL = context.getClass().getResource("Bubble.png");
		Image img = (imgURL != null) ?	new ImageIcon(imgURL, "").getImage() : null;
		Image scaledImg = ChecksumUtil.scaleImage(img, 30, 30);
		
		chart = new BallPanel(480, 100, scaledImg);
		chart.setBackground(bgColor);
		panel.add(chart, BorderLayout.CENTER);
	}

	private BubblePanel panel;

	BallPanel chart;

	//for managing received sample events
	protected Semaphore updatePermits = new Semaphore(0);
	private Timer timer;//sampling timer

	@Override
	public final void addSample(SensorReading reading) {
		//queues events from sampling thread, they are processed by the timer on the EDT
		if (panel.isShowing()) {
			// Readings that arrive while the panel is hidden are dropped, so nothing piles up
			// while the view is off-screen.
			items.add(reading);
			// The reading is added before its permit is released, so every permit the timer drains
			// has a reading waiting in items.
			updatePermits.release();//notify timer
		}
	}

	@Override
	public final BaseView getView() {
		return panel;
	}

	@Override
	public final void apply(SensorRemote sensor) {
		try{
			sensor.addReadingListener(this);
		} catch(RemoteException rexc){
			rexc.printStackTrace();
		}
		// The timer starts even if the listener could not be registered.
		timer.start();
	}

	@Override
	public final void release(SensorRemote sensor) {
		timer.stop();
		try{
			sensor.removeReadingListener(this);
		} catch(RemoteException rexc){
			rexc.printStackTrace();
		}
	}
}
