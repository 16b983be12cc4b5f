package unnamed;

import info.monitorenter.gui.chart.TracePoint2D;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Drains the queued sensor readings into the chart traces and
 * updates the numerical readouts and the sensor status led.
 * 
 * @see AccelerationChartPanel
 */

final class SensorDataUpdateListener
	implements ActionListener
{
	private AccelerationChartPanel panel;
	
	
	/* Constructor */
	
	SensorDataUpdateListener(AccelerationChartPanel panel) {
		this.panel = panel;
	}
	
	
	/* Instance method */
	
	@Override
	public final void actionPerformed(final ActionEvent evt)
	{
		// An empty queue leaves every readout and the led unchanged.
		int size = 0;
		if ((size = panel.items.size()) > 0) {
			int sps = 0;
			// Take the queued entries for processing.
			SensorReading[] readings = new SensorReading[size];
			// size is read once, so entries queued after that wait for the next event; removing
			// index 0 keeps arrival order.
			try {
				for (int i=0; i<size; i++) {
					readings[i] = (SensorReading) panel.items.remove(0);
				}
			} catch(ArrayIndexOutOfBoundsException exc) {
				exc.printStackTrace();
			}
			Double avgX = null;
			Double avgY = null;
			Double avgZ = null;
			Double avgR = null;
			String asicTemp = null;
			String tempUnit = null;
			// Status may be absent.
			Boolean ready = null;
			Double stdDevX = null;
			Double stdDevY = null;
			Double stdDevZ = null;
			/* There may be several data points in this action: add all the available data. */
			for (int i=0; i<size; i++) {
				if (readings[i] == null) {
					// The queue should never contain any null data items.
					if (readings[i] == null) {
						ViewController.logger.severe("Event data was null");
						continue;
					}
				}
				// sps ends as the last non-null reading's rate, or 0 if all were null.
				sps = readings[i].samplesPerSecond;
				// ready tracks the latest reading: one without status resets it to null.
				if (readings[i].status != null) {
					ready = readings[i].ready;
				}
				else if (ready != null) {
					ready = null;
				}
				// One x step per reading, shared by all axes so their points line up.
				panel.startTime += 1l;
				int k = 0;
				// Present axes fill consecutive traces in X, Y, Z order; with no X value, Y goes
				// to traces[0].
				if (readings[i].accelX != null) {
					avgX = readings[i].accelX;
					TracePoint2D point = new TracePoint2D(panel.startTime, avgX);
					panel.traces[k++].addPoint(point);					
				}
				if (readings[i].accelY != null) {
					avgY = readings[i].accelY;
					TracePoint2D point = new TracePoint2D(panel.startTime, avgY);
					panel.traces[k++].addPoint(point);		
				}
				if (readings[i].accelZ != null) {
					avgZ = readings[i].accelZ;
					TracePoint2D point = new TracePoint2D(panel.startTime, avgZ);
					panel.traces[k].addPoint(point);		
				}
				if (readings[i].accelXOffset != null) {
					stdDevX = readings[i].accelXOffset;
				}
				if (readings[i].accelYOffset != null) {
					stdDevY = readings[i].accelYOffset;
				}
				if (readings[i].accelZOffset != null) {
					stdDevZ = readings[i].accelZOffset;
				}
				if (readings[i].resultantAccel != null) {
					avgR = readings[i].resultantAccel;
				}
				// The unit is taken from the same reading as the temperature value.
				if (readings[i].accelTemperature != null) {
					asicTemp = ChecksumUtil.formatDecimal("##0.00", readings[i].accelTemperature);
					tempUnit = readings[i].temperatureUnit;
				}
			}
			/* How many traces the chart has defines the readout set-up (X, Y or X, Y, Z). */
			int k = 0;
			// The same X, Y, Z packing picks the trace for each min and max readout; the middle
			// label shows the latest value.
			if (avgX != null) {
				// Update minimum value readout.
				panel.minXLabel.setText(panel.valueFormat.format(panel.traces[0].getMinY()));
				// Update latest value readout.				
				panel.avgXLabel.setText(panel.valueFormat.format(avgX));
				// Update maximum value readout.				
				panel.maxXLabel.setText(panel.valueFormat.format(panel.traces[k++].getMaxY()));
			}
			if (avgY != null) {
				// Update minimum value readout.
				panel.minYLabel.setText(panel.valueFormat.format(panel.traces[k].getMinY()));
				// Update latest value readout.
				panel.avgYLabel.setText(panel.valueFormat.format(avgY));
				// Update maximum value readout.
				panel.maxYLabel.setText(panel.valueFormat.format(panel.traces[k++].getMaxY()));
			}
			if (avgZ != null) {
				// Update minimum value readout.
				panel.minZLabel.setText(panel.valueFormat.format(panel.traces[k].getMinY()));
				// Update latest value readout.
				panel.avgZLabel.setText(panel.valueFormat.format(avgZ));
				// Update maximum value readout.
				panel.maxZLabel.setText(panel.valueFormat.format(panel.traces[k].getMaxY()));
			}
			// Labels are reset to "-" only when they show something else, so unchanged labels are
			// not set again.
			if (stdDevX != null) {
				panel.stdevXLabel.setText(panel.valueFormat.format(stdDevX));
			}
			else if (!panel.stdevXLabel.getText().equals("-")) {
				panel.stdevXLabel.setText("-");
			}
			if (stdDevY != null) {
				panel.stdevYLabel.setText(panel.valueFormat.format(stdDevY));				
			}
			else if (!panel.stdevYLabel.getText().equals("-")) {
				panel.stdevYLabel.setText("-");
			}
			if (stdDevZ != null) {
				panel.stdevZLabel.setText(panel.valueFormat.format(stdDevZ));
			}
			else if (!panel.stdevZLabel.getText().equals("-")) {
				panel.stdevZLabel.setText("-");
			}
			if (avgR != null) {
				panel.avgResultantLabel.setText(panel.valueFormat.format(avgR));
			}
			else if (!panel.avgResultantLabel.getText().equals("-")) {
				panel.avgResultantLabel.setText("-");
			}
			if (asicTemp != null) {
				// The heading is rebuilt only when the unit text changes.
				if (!panel.temperatureLabel.getText().contains(tempUnit)) {
					panel.temperatureLabel.setText(panel.bundle.getString("ASIC_temperature_text") + " [" + tempUnit + "]");
				}
				if (!panel.temperatureValueLabel.getText().equals(asicTemp)) {
					panel.temperatureValueLabel.setText(asicTemp);
				}
			}
			else if (!panel.temperatureValueLabel.getText().equals("-")) {
				panel.temperatureValueLabel.setText("-");
				
			}
			if (!(panel.device.getBoard() instanceof Sca3000Board)) {
				// Show the rate in red when it is more than 5 % off the configured rate.
				if (panel.device.getDataRate() - (panel.device.getDataRate() * 0.05) > sps) {
					panel.samplesPerSecondLabel.setForeground(Color.RED);
				}
				else if (panel.device.getDataRate() + (panel.device.getDataRate() * 0.05) < sps) {
					panel.samplesPerSecondLabel.setForeground(Color.RED);
				}
				else {
					panel.samplesPerSecondLabel.setForeground(Color.BLACK);
				}
			}
			// Update the samples per second readout.
			String string = String.valueOf(sps);
			if (!panel.samplesPerSecondLabel.getText().equals(string)) {
				panel.samplesPerSecondLabel.setText(String.valueOf(sps));
			}
			// Update status led only if its color changes.
			if (ready == null) {
				// A last reading without status turns the led black with the not-used tooltip;
				// active mirrors the on state passed to the led.
				if (panel.statusLed.offColor != Color.BLACK) {
					panel.active = false;
					panel.statusLed.offColor = Color.BLACK;
					panel.statusLed.setOn(panel.active);
					panel.statusLed.setToolTipText(panel.bundle.getString("Sensor_status_led_not_used_tooltip_text"));
				}
			}
			else if (ready) {
				if (panel.statusLed.offColor != Color.RED) {
					panel.active = false;
					panel.statusLed.offColor = Color.RED;
					panel.statusLed.setOn(panel.active);
					panel.statusLed.setToolTipText(panel.bundle.getString("Sensor_status_led_fail_tooltip_text"));
				}
			}
			else {
				if (panel.statusLed.offColor != Color.GREEN) {
					panel.active = true;
					panel.statusLed.offColor = Color.GREEN;
					panel.statusLed.setOn(panel.active);	
					panel.statusLed.setToolTipText(panel.bundle.getString("Sensor_status_led_ok_tooltip_text"));
				}
			}
		}
	}
}
