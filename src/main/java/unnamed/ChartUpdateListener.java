/*
 * Drains the sensor readings queued in the panel's items list on each action event, plots them and
 * refreshes the panel's readouts. Each non-null reading advances startTime by one, which serves as
 * the x coordinate of its points on the acceleration and angle traces. After the batch, the last
 * non-null value seen for each field drives the average and deviation labels, while minimum and
 * maximum come from the traces themselves. The same pass updates the temperature readout, the
 * sample-rate colour, and the status LED together with the panel's frozen flag.
 */
package unnamed;

import info.monitorenter.gui.chart.TracePoint2D;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handler for chart refresh events.
 */
final class ChartUpdateListener implements ActionListener {

	/** Needed for delegating actions to the main (outer) chart window object */
	private SensorChartPanel chartWindow;

	/**
	 * Create chart update handler
	 *
	 * @param chartWindow Host
	 */
	ChartUpdateListener(SensorChartPanel chartWindow) { 
		this.chartWindow = chartWindow; 
	}

	@Override
	final public void actionPerformed(ActionEvent mapEvent) {
		int size;
		// Size is read once, so readings queued after this point wait for the next event.
		if ((size = chartWindow.items.size()) > 0) {
			int rate = 0;
			SensorReading[] e = new SensorReading[size];

			// Removing from index 0 keeps arrival order. If a removal throws, the remaining slots
			// stay null and are logged as severe in the loop below.
			try {
				for (int x = 0; x < size; x++) {
					e[x] = (SensorReading) chartWindow.items.remove(0);
				}
			} catch (ArrayIndexOutOfBoundsException threadException) {
				threadException.printStackTrace();
			}
			// Each of these holds the latest non-null value of its source field in this batch, or
			// null when no reading carried it. Each takes the field shown in the loop, e.g.
			// angleXMin takes angleX and angleZStd takes angleYMax.
			Boolean status = null;
			Double accelXAvg = null;
			Double accelYAvg = null;
			Double accelZAvg = null;
			Double accelXStd = null;
			Double accelYStd = null;
			Double accelZStd = null;
			Double angleXMin = null;
			Double angleXStd = null;
			Double angleYMin = null;
			Double angleYStd = null;
			Double angleZMin = null;
			Double accelAvgResultant = null;
			Double angleZStd = null;
			String temperatureUnit = null;
			String temperatureString = null;

			for (int y = 0; y < size; y++) {
				if (e[y] != null) {
					// rate ends as the samplesPerSecond of the last non-null reading, or 0 when
					// every slot is null.
					rate = e[y].samplesPerSecond;

					// status takes the ready flag, but only from readings whose status field is
					// set.
					if (e[y].status != null) {
						status = e[y].ready;
					}
					if (e[y].accelX != null) {
						accelXAvg = e[y].accelX;
					}
					if (e[y].accelXOffset != null) {
						accelXStd = e[y].accelXOffset;
					}
					if (e[y].accelY != null) {
						accelYAvg = e[y].accelY;
					}
					if (e[y].accelYOffset != null) {
						accelYStd = e[y].accelYOffset;
					}
					if (e[y].accelZ != null) {
						accelZAvg = e[y].accelZ;
					}
					if (e[y].accelZOffset != null) {
						accelZStd = e[y].accelZOffset;
					}
					if (e[y].angleX != null) {
						angleXMin = e[y].angleX;
					}
					if (e[y].angleXMin != null) {
						angleXStd = e[y].angleXMin;
					}
					if (e[y].angleY != null) {
						angleYMin = e[y].angleY;
					}
					if (e[y].angleYMin != null) {
						angleYStd = e[y].angleYMin;
					}
					if (e[y].angleXMax != null) {
						angleZMin = e[y].angleXMax;
					}
					if (e[y].angleYMax != null) {
						angleZStd = e[y].angleYMax;
					}
					if (e[y].resultantAccel != null) {
						accelAvgResultant = e[y].resultantAccel;
					}
					chartWindow.startTime++;

					// ax and ay count the X and Y traces already used, so the present axes fill
					// the trace arrays from index 0 up. With X, Y and Z all present they land in
					// traces 0, 1 and 2, while a reading with only Y and Z puts them in 0 and 1.
					int ax = 0;
					int ay = 0;
					if (e[y].accelX != null) {
						// Points use the running values, which for a present field equal this
						// reading's own value.
						TracePoint2D tp = new TracePoint2D(chartWindow.startTime, accelXAvg);
						chartWindow.accTraces[0].addPoint(tp);
						ax++;
					}
					if (e[y].angleX != null) {
						TracePoint2D tp = new TracePoint2D(chartWindow.startTime, angleXMin);
						chartWindow.angleTraces[0].addPoint(tp);
						ay++;
					}
					if (e[y].accelY != null) {
						TracePoint2D tp = new TracePoint2D(chartWindow.startTime, accelYAvg);
						chartWindow.accTraces[ax++].addPoint(tp);
					}
					if (e[y].angleY != null) {
						TracePoint2D tp = new TracePoint2D(chartWindow.startTime, angleYMin);
						chartWindow.angleTraces[ay++].addPoint(tp);
					}
					if (e[y].accelZ != null) {
						TracePoint2D tp = new TracePoint2D(chartWindow.startTime, accelZAvg);
						chartWindow.accTraces[ax].addPoint(tp);
					}
					if (e[y].angleXMax != null) {
						TracePoint2D tp = new TracePoint2D(chartWindow.startTime, angleZMin);
						chartWindow.angleTraces[ay].addPoint(tp);
					}
					// The value is formatted with the pattern ##0.00, and only the last one and
					// its unit survive the batch.
					if (e[y].accelTemperature != null) {
						temperatureString = ChecksumUtil.formatDecimal("##0.00", e[y].accelTemperature.doubleValue());
						temperatureUnit = e[y].temperatureUnit;
					}
				} else if (e[y] == null) {					
					ViewController.logger.severe("Event data was null");
				}
			}

			// The same counting as in the plotting loop maps each present axis to its trace, so
			// the labels read minimum and maximum from the trace that received that axis.
			int ax = 0;
			int ay = 0;
			if (accelXAvg != null) {
				chartWindow.accMinX.setText(chartWindow.valueFormat.format(chartWindow.accTraces[0].getMinY()));
				chartWindow.accAvgX.setText(chartWindow.valueFormat.format(accelXAvg));
				chartWindow.accMaxX.setText(chartWindow.valueFormat.format(chartWindow.accTraces[0].getMaxY()));
				ax++;

				if (accelXStd != null) {
					chartWindow.accStdevX.setText(chartWindow.valueFormat.format(accelXStd));
				} else {
					// The dash is written only when the label does not already show it; the same
					// check guards the other readouts below.
					if (!chartWindow.accStdevX.getText().equals("-")) {
						chartWindow.accStdevX.setText("-");
					}
				}
			}
			if (accelYAvg != null) {
				chartWindow.accMinY.setText(chartWindow.valueFormat.format(chartWindow.accTraces[ax].getMinY()));
				chartWindow.accAvgY.setText(chartWindow.valueFormat.format(accelYAvg));
				chartWindow.accMaxY.setText(chartWindow.valueFormat.format(chartWindow.accTraces[ax++].getMaxY()));

				if (accelYStd != null) {
					chartWindow.accStdevY.setText(chartWindow.valueFormat.format(accelYStd));
				} else {
					if (!chartWindow.accStdevY.getText().equals("-")) {
						chartWindow.accStdevY.setText("-");
					}
				}
			}
			if (accelZAvg != null) {
				chartWindow.accMinZ.setText(chartWindow.valueFormat.format(chartWindow.accTraces[ax].getMinY()));
				chartWindow.accAvgZ.setText(chartWindow.valueFormat.format(accelZAvg));
				chartWindow.accMaxZ.setText(chartWindow.valueFormat.format(chartWindow.accTraces[ax].getMaxY()));

				if (accelZStd != null) {
					chartWindow.accStdevZ.setText(chartWindow.valueFormat.format(accelZStd));
				} else {
					if (!chartWindow.accStdevZ.getText().equals("-")) {
						chartWindow.accStdevZ.setText("-");
					}
				}

			}
			if (angleXMin != null) {
				chartWindow.angleMinX.setText(chartWindow.decimalFormat.format(chartWindow.angleTraces[0].getMinY()));
				chartWindow.angleAvgX.setText(chartWindow.decimalFormat.format(angleXMin));
				chartWindow.angleMaxX.setText(chartWindow.decimalFormat.format(chartWindow.angleTraces[0].getMaxY()));
				ay++;

				if (angleXStd != null) {
					chartWindow.angleStdevX.setText(chartWindow.decimalFormat.format(angleXStd));
				} else {
					if (!chartWindow.angleStdevX.getText().equals("-")) {
						chartWindow.angleStdevX.setText("-");
					}
				}
			}
			if (angleYMin != null) {
				chartWindow.angleMinY.setText(chartWindow.decimalFormat.format(chartWindow.angleTraces[ay].getMinY()));
				chartWindow.angleAvgY.setText(chartWindow.decimalFormat.format(angleYMin));
				chartWindow.angleMaxY.setText(chartWindow.decimalFormat.format(chartWindow.angleTraces[ay++].getMaxY()));

				if (angleYStd != null) {
					chartWindow.angleStdevY.setText(chartWindow.decimalFormat.format(angleYStd));
				} else {
					if (!chartWindow.angleStdevY.getText().equals("-")) {
						chartWindow.angleStdevY.setText("-");
					}
				}
			}
			if (angleZMin != null) {
				chartWindow.angleMinZ.setText(chartWindow.decimalFormat.format(chartWindow.angleTraces[ay].getMinY()));
				chartWindow.angleAvgZ.setText(chartWindow.decimalFormat.format(angleZMin));
				chartWindow.angleMaxZ.setText(chartWindow.decimalFormat.format(chartWindow.angleTraces[ay].getMaxY()));

				if (angleZStd != null) {
					chartWindow.angleStdevZ.setText(chartWindow.decimalFormat.format(angleZStd));
				} else {
					if (!chartWindow.angleStdevZ.getText().equals("-")) {
						chartWindow.angleStdevZ.setText("-");
					}
				}

			}
			// Unlike the per-axis labels, which keep their text when an axis is absent, the
			// resultant shows a dash when no reading carried it.
			if (accelAvgResultant != null) {
				chartWindow.accResultantAvg.setText(chartWindow.valueFormat.format(accelAvgResultant));
			} else {
				if (!chartWindow.accResultantAvg.getText().equals("-")) {
					chartWindow.accResultantAvg.setText("-");
				}
			}

			if (temperatureString != null) {
				// The caption is rebuilt with the unit in brackets only when its text lacks the
				// current unit.
				if (!chartWindow.temperatureLabel.getText().contains(temperatureUnit)) {
					chartWindow.temperatureLabel.setText(chartWindow.bundle.getString("ASIC_temperature_text")
							+ " [" + temperatureUnit + "]");
				}
				if (!chartWindow.temperatureValue.getText().equals(temperatureString)) {
					chartWindow.temperatureValue.setText(temperatureString);
				}
			} else {
				if (!chartWindow.temperatureValue.getText().equals("-")) {
					chartWindow.temperatureValue.setText("-");
				}
			}

			// Highlight the sample rate when it deviates more than 5% from the configured rate
			if (!(chartWindow.device.getBoard() instanceof Sca3000Board)) {
				// With 100 configured, a rate of 94 is below 95 and 106 is above 105, so both turn
				// red, while 95 through 105 stay black. Sca3000Board boards keep their colour.
				if (chartWindow.device.getDataRate() - (chartWindow.device.getDataRate() * 0.05) > rate) {
					chartWindow.sampleRateValue.setForeground(Color.RED);
				} else {
					if ((chartWindow.device.getDataRate() + (chartWindow.device.getDataRate() * 0.05)) < rate) {
						chartWindow.sampleRateValue.setForeground(Color.RED);
					} else {
						chartWindow.sampleRateValue.setForeground(Color.BLACK);
					}
				}
			}

			String s = String.valueOf(rate);
			if (!chartWindow.sampleRateValue.getText().equals(s)) {
				chartWindow.sampleRateValue.setText(String.valueOf(rate));
			}
			// The LED's off colour records the last state shown, so each branch acts only on a
			// change. No status gives black and frozen false, ready true gives red and frozen
			// false, and ready false gives green and frozen true. setOn receives the new frozen
			// value.
			if (status == null) {
				if (chartWindow.statusLed.offColor != Color.BLACK) {
					chartWindow.frozen = false;
					chartWindow.statusLed.offColor = Color.BLACK;
					chartWindow.statusLed.setOn(chartWindow.frozen);
					chartWindow.statusLed.setToolTipText(chartWindow.bundle.getString("Sensor_status_led_not_used_tooltip_text"));
				}
			} else {
				if (status) {
					if (chartWindow.statusLed.offColor != Color.RED) {
						chartWindow.frozen = false;
						chartWindow.statusLed.offColor = Color.RED;
						chartWindow.statusLed.setOn(chartWindow.frozen);
						chartWindow.statusLed.setToolTipText(chartWindow.bundle.getString("Sensor_status_led_fail_tooltip_text"));
					}
				} else {
					if (chartWindow.statusLed.offColor != Color.GREEN) {
						chartWindow.frozen = true;
						chartWindow.statusLed.offColor = Color.GREEN;
						chartWindow.statusLed.setOn(chartWindow.frozen);
						chartWindow.statusLed.setToolTipText(chartWindow.bundle.getString("Sensor_status_led_ok_tooltip_text"));
					}
				}
			}
		}
	}
}
