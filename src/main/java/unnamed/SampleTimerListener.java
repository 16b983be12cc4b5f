package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SampleTimerListener implements ActionListener {

	private BubbleDemoPanel owner;

	SampleTimerListener(BubbleDemoPanel parent) {
		this.owner = parent;
	}

	public final void actionPerformed(ActionEvent event) {
		int payloadSize = 0;

		//process all samples queued since the last tick
		if ((payloadSize = owner.updatePermits.drainPermits()) > 0) {
			try {
				for (int i = 0; i < payloadSize; i++) {
					// Readings are taken oldest first.
					SensorReading reading = (SensorReading) owner.items.remove(0);//and remove
					//display event data and update the ball
					if (reading != null) {
						double xAxis = 0; double yAxis = 0;
						// A missing axis value counts as 0.
						if (reading.accelX != null)
							xAxis = reading.accelX;
						if (reading.accelY != null)
							yAxis = reading.accelY;
						
						BallPanel ball = owner.chart;

						//store the sample in the ring buffer
						ball.historyX[ball.index] = xAxis;
						ball.historyY[ball.index] = yAxis;
						ball.index++;
						// The index wraps at sampleCount, so both arrays need at least sampleCount
						// entries.
						if (ball.index >= ball.trailLength) ball.index = 0;

						//moving average over the buffer
						double sumX = 0;
						for (int n = 0; n < ball.trailLength; n++) {
							sumX += ball.historyX[n];
						}
						// The average always divides by sampleCount: with 4 slots holding 0.2,
						// 0.2, 0 and 0 it is 0.1.
						double avgX = sumX / ball.trailLength;
						double sumY = 0;
						for (int n = 0; n < ball.trailLength; n++) {
							sumY += ball.historyY[n];
						}
						double avgY = sumY / ball.trailLength;

						//tilt angles in degrees from the averaged acceleration clamped to [-1, 1]
						ball.posX = Math.asin(ChecksumUtil.clamp(avgX, -1.0, 1.0)) * 57.29577951308232;
						// 57.29577951308232 is degrees per radian, so asin(0.5) gives 30 degrees.
						if(ball.posX >90.0) ball.posX = 90.0;
						if(ball.posX <-90.0) ball.posX = -90.0;
						ball.posY = Math.asin(ChecksumUtil.clamp(avgY, -1.0, 1.0)) * 57.29577951308232;
						if(ball.posY >90.0) ball.posY = 90.0;
						if(ball.posY <-90.0) ball.posY = -90.0;
					} else if (reading == null) {
						System.err.println("Event data was null");
					}
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
				return;
			}
		}
	}
}
