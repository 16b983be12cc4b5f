/*
 * Drains the sensor readings queued in the panel's items list and plots each reading's pressure
 * and altitude as points on the panel's traces. It then refreshes the panel's labels once, using
 * the last values seen. Each reading advances the panel's startTime, which serves as the x
 * coordinate. Pressure goes to the first trace. Altitude goes to the next trace, which is the
 * first one when the reading has no pressure. Labels are left untouched when the queue is empty.
 */
package unnamed;

import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.TracePoint2D;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.JLabel;

/**
 * This class is used to update the monitor panel fields and plot traces.
 * The results of several samples may be accumulated before refresh of
 * the panel's UI elements is done.
 * @see PressureAltitudeChartPanel
 */
final class MonitorUpdateListener implements ActionListener {
	private PressureAltitudeChartPanel panel;

	MonitorUpdateListener(PressureAltitudeChartPanel panel) {
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent actionEvent) {
		int frequency = 0;
		String asicStatus = null;

		// Calculate, organize and display sensor statistics
		Double pressureAverage = null;
		Double asicTemperaturean = null;
		Double altitudeAverage = null;
		Double pressureStdev = null;
		Double altitudeStdev = null;

		String asicTemperature = null;

		// The count is taken once, so readings added during the drain wait for the next call;
		// removing index 0 repeatedly takes them in list order.
		int count = this.panel.items.size();
		if (count > 0) {
			SensorReading[] processing = new SensorReading[count];
			try {
				for (int i = 0; i < count; i++)
					processing[i] = (SensorReading) this.panel.items.remove(0);
			}
			catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
				arrayIndexOutOfBoundsException.printStackTrace();
			}
			for (int i = 0; i < count; i++) {
				if (processing[i] != null) {
					// Later readings overwrite these locals, so after the loop each holds the last
					// non-null value seen in the batch.
					frequency = processing[i].samplesPerSecond;
					this.panel.startTime++;
					int traceIndex = 0;
					if (processing[i].pressure != null) {
						pressureAverage = processing[i].pressure;
						TracePoint2D pressurePoint = new TracePoint2D(this.panel.startTime, pressureAverage);
						this.panel.traces[traceIndex++].addPoint(pressurePoint);
					}
					if (processing[i].altitude != null) {
						altitudeAverage = processing[i].altitude;
						TracePoint2D altitudePoint = new TracePoint2D(this.panel.startTime, altitudeAverage);
						this.panel.traces[traceIndex].addPoint(altitudePoint);
					}
					// The X and Y accelerometer offsets are what the pressure and altitude
					// standard deviation labels display.
					if (processing[i].accelXOffset != null)
						pressureStdev = processing[i].accelXOffset;

					if (processing[i].accelYOffset != null)
						altitudeStdev = processing[i].accelYOffset;

					if (processing[i].accelTemperature != null) {
						asicTemperaturean = processing[i].accelTemperature;
						asicTemperature = ChecksumUtil.formatDecimal("##0.00", asicTemperaturean.doubleValue());
						asicStatus = processing[i].temperatureUnit;
					}
				}
				else
					if (processing[i] == null)
						ViewController.logger.severe("Event data was null");
			}
			// Min and max come from the whole trace, not just this batch; traceIndex moves past
			// the first trace only when a pressure value arrived, as in the plotting step.
			int traceIndex = 0;
			if (pressureAverage != null) {
				this.panel.pressureMin
						.setText(this.panel.valueFormat.format(this.panel.traces[traceIndex].getMinY()));
				this.panel.pressureAverage.setText(this.panel.valueFormat.format(pressureAverage));
				this.panel.pressureMax
						.setText(this.panel.valueFormat.format(this.panel.traces[traceIndex++].getMaxY()));
			}
			if (altitudeAverage != null) {
				this.panel.altitudeMin
						.setText(this.panel.valueFormat.format(this.panel.traces[traceIndex].getMinY()));
				this.panel.altitudeAverage.setText(this.panel.valueFormat.format(altitudeAverage));
				this.panel.altitudeMax
						.setText(this.panel.valueFormat.format(this.panel.traces[traceIndex].getMaxY()));
			}
			// A missing value resets the label to "-"; the text check avoids a redundant setText.
			if (pressureStdev != null)
				this.panel.pressureStdev.setText(this.panel.valueFormat.format(pressureStdev));
			else
				if (!this.panel.pressureStdev.getText().equals("-"))
					this.panel.pressureStdev.setText("-");

			if (altitudeStdev != null)
				this.panel.altitudeStdev.setText(this.panel.valueFormat.format(altitudeStdev));
			else
				if (!this.panel.altitudeStdev.getText().equals("-"))
					this.panel.altitudeStdev.setText("-");

			// The status label changes only together with a changed temperature text.
			if (asicTemperature != null) {
				if (!this.panel.asicTemperature.getText().equals(asicTemperature)) {
					this.panel.asicTemperature.setText(asicTemperature);
					this.panel.asicTemperatureStatus.setText(asicStatus);
				}
			}
			else
				if (!this.panel.asicTemperature.getText().equals("-")) {
					this.panel.asicTemperature.setText("-");
					this.panel.asicTemperatureStatus.setText("");
				}

			// Shows the rate of the last non-null reading, or 0 when every reading in the batch
			// was null.
			String samplesPerSecond = String.valueOf(frequency);
			if (!this.panel.samplesPerSecond.getText().equals(samplesPerSecond))
				this.panel.samplesPerSecond.setText(String.valueOf(frequency));
		}
	}
}
