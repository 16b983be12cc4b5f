/*
 * Drains the panel's queued sensor readings on each action event, plots them and refreshes the
 * readout labels. Each non-null reading advances the shared startTime counter by one and adds
 * points to traces1 for acceleration and traces2 for angle. When accelZMin is present, a single
 * trace is used; otherwise up to two traces are used. For each field, the latest non-null value in
 * the batch drives the average, offset and temperature labels, while min and max come from the
 * trace extents. Finally the sample rate of the last non-null reading is shown, in red when it is
 * more than 5% away from the device's configured data rate.
 */
package unnamed;

import info.monitorenter.gui.chart.TracePoint2D;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DataUpdateListener implements ActionListener {
	private InclinometerChartPanel panel;

	
	DataUpdateListener(InclinometerChartPanel panel) {
		this.panel = panel;
	}

	
	@Override
	public final void actionPerformed(ActionEvent e) { 
		int i;
		// The size is read once, so readings queued after this point wait for the next event.
		if ((i = panel.items.size()) > 0) {
			int j = 0;
			SensorReading readings[] = new SensorReading[i];
			try {
				for (int k = 0; k < i; k++) {
					// Removing from the front keeps arrival order. If a removal throws, the slots
					// not yet filled stay null and are logged in the loop below.
					readings[k] = (SensorReading) panel.items.remove(0);
				}
			} catch (ArrayIndexOutOfBoundsException ex) {
				ex.printStackTrace();
			}
			// Each holder keeps the last non-null value seen in the batch, because a null field
			// never overwrites it.
			Double accelZMin = null;
			Double accelX = null;
			Double accelY = null;
			Double supplyVoltage = null;
			String s = null;
			String s1 = null;
			Double angleX = null;
			Double angleY = null;
			Double accelXOffset = null;
			Double accelYOffset = null;
			Double angleXMin = null;
			Double resultant = null;
			for (int l = 0; l < i; l++) {
				if (readings[l] != null) {
					// This is overwritten by every non-null reading, so the rate displayed is the
					// last reading's.
					j = readings[l].samplesPerSecond;
					if (readings[l].supplyVoltage != null) {
						supplyVoltage = readings[l].supplyVoltage;
					}
					if (readings[l].accelZMin != null) {
						accelZMin = readings[l].accelZMin;
					}
					if (readings[l].accelX != null) {
						accelX = readings[l].accelX;
					}
					if (readings[l].accelY != null) {
						accelY = readings[l].accelY;
					}
					if (readings[l].angleX != null) {
						angleX = readings[l].angleX;
					}
					if (readings[l].angleXMin != null) {
						angleXMin = readings[l].angleXMin;
					}
					if (readings[l].angleY != null) {
						angleY = readings[l].angleY;
					}
					if (readings[l].resultant != null) {
						resultant = readings[l].resultant;
					}
					// startTime serves as the x coordinate and grows by one per reading, not by
					// elapsed time.
					panel.startTime += 1L;
					// i1 and j1 choose the target trace. X goes to trace 0, and Y goes to trace 1
					// when X was present, else to trace 0.
					int i1 = 0;
					int j1 = 0;
					// In this layout only trace 0 of each chart is fed. accelZMin was just set
					// from this reading, but the angleX holder may still carry an earlier
					// reading's value.
					if (readings[l].accelZMin != null) {
						TracePoint2D point = new TracePoint2D(panel.startTime, accelZMin);
						panel.traces1[0].addPoint(point);
						TracePoint2D anglePoint = new TracePoint2D(panel.startTime, angleX);
						panel.traces2[0].addPoint(anglePoint);
					} else {
						if (readings[l].accelX != null) {
							TracePoint2D point = new TracePoint2D(panel.startTime, accelX);
							panel.traces1[i1++].addPoint(point);
							TracePoint2D anglePoint = new TracePoint2D(panel.startTime, angleX);
							panel.traces2[j1++].addPoint(anglePoint);
						}
						if (readings[l].accelY != null) {
							TracePoint2D point = new TracePoint2D(panel.startTime, accelY);
							panel.traces1[i1].addPoint(point);
							TracePoint2D anglePoint = new TracePoint2D(panel.startTime, angleY);
							panel.traces2[j1].addPoint(anglePoint);
						}
					}
					if (readings[l].accelXOffset != null) {
						accelXOffset = readings[l].accelXOffset;
					}
					if (readings[l].accelYOffset != null) {
						accelYOffset = readings[l].accelYOffset;
					}
					if (readings[l].accelTemperature != null) {
						// The temperature is formatted to two decimals, so 25.5 becomes "25.50".
						// The unit is taken from the same reading.
						String s2 = ChecksumUtil.formatDecimal("##0.00", readings[l].accelTemperature.doubleValue());
						s = s2;
						s1 = readings[l].temperatureUnit;
					}
				} else if (readings[l] == null) {
					ViewController.logger.severe("Event data was null");
				}
			}
			// k1 and l1 repeat the plotting index scheme, so the X and Y labels read min and max
			// from the traces their values were drawn on.
			int k1 = 0;
			int l1 = 0;
			// The single-trace layout fills the main min, avg and max labels from trace 0 and
			// shows the X and Y values only as averages.
			if (accelZMin != null) {
				panel.minValue.setText(panel.valueFormat.format(panel.traces1[0].getMinY()));
				panel.avgValue.setText(panel.valueFormat.format(accelZMin));
				panel.maxValue.setText(panel.valueFormat.format(panel.traces1[0].getMaxY()));
				if (accelX != null) {
					panel.avgOut1.setText(panel.valueFormat.format(accelX));
				} else {
					if (!panel.avgOut1.getText().equals("-")) {
						panel.avgOut1.setText("-");
					}
				}
				if (accelY != null) {
					panel.avgOut2.setText(panel.valueFormat.format(accelY));
				} else {
					if (!panel.avgOut2.getText().equals("-")) {
						panel.avgOut2.setText("-");
					}
				}
				if (accelXOffset != null) {
					panel.stdevValue.setText(panel.valueFormat.format(accelXOffset));
					// Both out labels are reset only when stdevOut1 does not already show "-".
					if (!panel.stdevOut1.getText().equals("-")) {
						panel.stdevOut1.setText("-");
						panel.stdevOut2.setText("-");
					}
					if (angleXMin != null) {
						panel.stdevAngle1.setText(panel.valueFormat.format(angleXMin));
					}
				} else {
					// All offset labels are reset together, but only when stdevValue is not
					// already "-".
					if (!panel.stdevValue.getText().equals("-")) {
						panel.stdevValue.setText("-");
						panel.stdevOut1.setText("-");
						panel.stdevOut2.setText("-");
						panel.stdevAngle1.setText("-");
					}
				}
				if (angleX != null) {
					panel.minAngle1.setText(panel.angleFormat.format(panel.traces2[0].getMinY()));
					panel.avgAngle1.setText(panel.angleFormat.format(angleX));
					panel.maxAngle1.setText(panel.angleFormat.format(panel.traces2[0].getMaxY()));
				}
			} else {
				if (accelX != null) {
					// Min reads trace 0, and max reads trace k1 before the increment, which is
					// also 0. The Y labels then use trace 1, or trace 0 when X was absent.
					panel.minOut1.setText(panel.valueFormat.format(panel.traces1[0].getMinY()));
					panel.avgOut1.setText(panel.valueFormat.format(accelX));
					panel.maxOut1.setText(panel.valueFormat.format(panel.traces1[k1++].getMaxY()));
				}
				if (accelY != null) {
					panel.minOut2.setText(panel.valueFormat.format(panel.traces1[k1].getMinY()));
					panel.avgOut2.setText(panel.valueFormat.format(accelY));
					panel.maxOut2.setText(panel.valueFormat.format(panel.traces1[k1].getMaxY()));
				}
				if (accelXOffset != null) {
					panel.stdevOut1.setText(panel.valueFormat.format(accelXOffset));
					panel.stdevOut2.setText(panel.valueFormat.format(accelYOffset));
					if (!panel.stdevValue.getText().equals("-")) {
						panel.stdevValue.setText("-");
					}
					if (angleXMin != null) {
						panel.stdevAngle1.setText(panel.valueFormat.format(angleXMin));
					}
					if (resultant != null) {
						panel.stdevAngle2.setText(panel.valueFormat.format(resultant));
					}
				} else {
					// With no offsets in the batch, the whole offset group is blanked, but only if
					// stdevOut1 still shows a value.
					if (!panel.stdevOut1.getText().equals("-")) {
						panel.stdevValue.setText("-");
						panel.stdevOut1.setText("-");
						panel.stdevOut2.setText("-");
						panel.stdevAngle1.setText("-");
						panel.stdevAngle2.setText("-");
					}
				}
				if (angleX != null) {
					panel.minAngle1.setText(panel.angleFormat.format(panel.traces2[0].getMinY()));
					panel.avgAngle1.setText(panel.angleFormat.format(angleX));
					// The same post-increment scheme as the acceleration labels: X uses angle
					// trace 0, and Y uses trace 1 or trace 0.
					panel.maxAngle1.setText(panel.angleFormat.format(panel.traces2[l1++].getMaxY()));
				}
				if (angleY != null) {
					panel.minAngle2.setText(panel.angleFormat.format(panel.traces2[l1].getMinY()));
					panel.avgAngle2.setText(panel.angleFormat.format(angleY));
					panel.maxAngle2.setText(panel.angleFormat.format(panel.traces2[l1].getMaxY()));
				}
			}
			if (supplyVoltage != null) {
				panel.vddValue.setText(String.valueOf(supplyVoltage));
			}
			if (s != null) {
				// The label is rebuilt only when it lacks the current unit, so a unit change in
				// the readings relabels it once.
				if (!panel.temperatureLabel.getText().contains(s1)) {
					panel.temperatureLabel.setText((new StringBuilder(String.valueOf(panel.bundle.getString("ASIC_temperature_text")))).append(" [").append(s1).append("]").toString());
				}
				if (!panel.temperatureValue.getText().equals(s)) {
					panel.temperatureValue.setText(s);
				}
			} else {
				// A batch without any temperature shows "-".
				if (!panel.temperatureValue.getText().equals("-")) {
					panel.temperatureValue.setText("-");
				}
			}
			// The rate is red outside a band of plus or minus 5% of the device rate. At a rate of
			// 100, counts below 95 or above 105 turn red, and 95 through 105 stay black.
			if ((double) panel.device.getDataRate() - (double) panel.device.getDataRate() * 0.05D > (double) j) {
				panel.samplesPerSecondValue.setForeground(Color.RED);
			} else if ((double) panel.device.getDataRate() + (double) panel.device.getDataRate() * 0.05D < (double) j) {
				panel.samplesPerSecondValue.setForeground(Color.RED);
			} else {
				panel.samplesPerSecondValue.setForeground(Color.BLACK);
			}
			// j stays 0 when every reading was null, so 0 is shown.
			String s3 = String.valueOf(j);
			if (!panel.samplesPerSecondValue.getText().equals(s3)) {
				panel.samplesPerSecondValue.setText(String.valueOf(j));
			}
		}
	}
}
