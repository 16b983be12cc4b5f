/*
 * On each timer tick, moves the chart panel's queued readings into the two traces, updates the
 * value labels and sets the status LED. The batch size is fixed at the start of the tick, and each
 * non-null reading advances the panel's shared x counter by one, so both values of a reading share
 * an x coordinate. The labels show the last value of each kind in the batch, and the LED follows
 * the batch's last non-null reading.
 */
package unnamed;

import info.monitorenter.gui.chart.TracePoint2D;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SensorEventTimerListener implements ActionListener {
	private GyroInclinometerChartPanel owner;
	
	SensorEventTimerListener(final GyroInclinometerChartPanel sensorChartPanel) {
		this.owner = sensorChartPanel;
	}
	
	@Override
	public final void actionPerformed(final ActionEvent e) {
		int readingCount = 0;

		if ((readingCount = this.owner.items.size()) > 0) {

			SensorReading[] readings = new SensorReading[readingCount];
			// If removal throws ArrayIndexOutOfBoundsException, the remaining slots stay null and
			// are logged below.
			try {
				for (int i = 0; i < readingCount; i++) {
					readings[i] = (SensorReading) this.owner.items.remove(0);
				}
			} catch (ArrayIndexOutOfBoundsException ex) {
				ex.printStackTrace();
			}

			Double guiAngle = null;
			Double angle = null;
			Boolean cableOk = null;

			for (int i = 0; i < readingCount; i++) {
				if (readings[i] != null) {
					// A reading with a status sets the state from its ready flag; one without
					// resets it to null, the "not used" state.
					if (readings[i].status != null) {
						cableOk = readings[i].ready;
					} else if (cableOk != null) {
						cableOk = null;
					}
					this.owner.startTime += 1;
				
					
					int index = 0;
					// index starts at 0, so accelZMin feeds trace 0 while angleZ feeds trace 1.
					if (readings[i].accelZMin != null) {
						guiAngle = readings[i].accelZMin;
						TracePoint2D point = new TracePoint2D(this.owner.startTime, guiAngle);
						this.owner.traces[index++].addPoint(point);
					}
					if (readings[i].angleZ  != null) {
						angle = readings[i].angleZ;
						TracePoint2D point = new TracePoint2D(this.owner.startTime, angle);
						this.owner.traces[1].addPoint(point);
					}
	
				} else if (readings[i] == null) {
					ViewController.logger.severe("Event data was null");
				}
			}
			
			if (guiAngle != null) {
				this.owner.inclinometerLabel.setText(this.owner.valueFormat.format(guiAngle));
			}
			
			if (angle != null) {
				this.owner.gyroLabel.setText(this.owner.valueFormat.format(angle));
			}
			
			// The LED changes only when its off colour differs: null gives black with the not-used
			// tooltip, true red with the fail tooltip, and false green with the ok tooltip.
			if (cableOk == null) {
				if (this.owner.statusLed.offColor != Color.BLACK) {
					this.owner.ledOk = false;
					this.owner.statusLed.offColor = Color.BLACK;
					this.owner.statusLed.setOn(this.owner.ledOk);
					this.owner.statusLed.setToolTipText(this.owner.bundle.getString("Sensor_status_led_not_used_tooltip_text"));
				}
			} else if (cableOk) {
				if (this.owner.statusLed.offColor != Color.RED) {
					this.owner.ledOk = false;
					this.owner.statusLed.offColor = Color.RED;
					this.owner.statusLed.setOn(this.owner.ledOk);
					this.owner.statusLed.setToolTipText(this.owner.bundle.getString("Sensor_status_led_fail_tooltip_text"));
				}
			} else {
				if (this.owner.statusLed.offColor != Color.GREEN) {
					this.owner.ledOk = true;
					this.owner.statusLed.offColor = Color.GREEN;
					this.owner.statusLed.setOn(this.owner.ledOk);
					this.owner.statusLed.setToolTipText(this.owner.bundle.getString("Sensor_status_led_ok_tooltip_text"));
				}
			}
		}
	}
}
