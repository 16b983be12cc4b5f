/*
 * Drains the panel's queue of SensorReading objects on each action event, plots each non-null
 * reading onto the acceleration and angle traces, and refreshes the value labels, sample-rate
 * display and status LED. Each call removes only as many items as the queue held when the call
 * began. For the labels only the last non-null value of each field in the batch is kept, while
 * each reading adds its own chart points at the x position given by the panel's startTime counter.
 * Trace slots are filled in the order of the fields a reading carries, and the label step reads
 * the traces back in that same order.
 */
package unnamed;

import info.monitorenter.gui.chart.TracePoint2D;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Monitor the dataList and display the data it contains
 */
final class SensorDataHandler implements ActionListener {

    /** The AccelerometerPanel this handler works on. */
    private AccelerometerChartPanel panel;

    /**
     * Creates a new handler.
     *
     * @param panel
     *            The chartpanel this handler works on.
     */
    SensorDataHandler(final AccelerometerChartPanel panel) {
        this.panel = panel;
    }

    /**
     * Takes all queued readings, adds them to the chart traces and
     * updates the value labels and the status LED.
     */
    @Override
    public final void actionPerformed(final ActionEvent event) {
        int numItems;
        // The size is read once; an empty queue leaves every label and the LED untouched.
        if ((numItems = this.panel.items.size()) > 0) {
            // Slots left unfilled stay null and are reported as severe in the processing loop.
            final SensorReading[] eventData = new SensorReading[numItems];
            int sampleRate = 0;
            try {
                for (int index = 0; index < numItems; index++) {
                    // remove(0) takes from the head, so readings are handled in queue order; every
                    // queued item must be a SensorReading for the cast.
                    eventData[index] = (SensorReading) this.panel.items.remove(0);
                }
            } catch (ArrayIndexOutOfBoundsException aioobe) {
                // If a removal throws, the remaining slots of eventData stay null and processing
                // goes on with what was taken.
                aioobe.printStackTrace();
            }
            // variable to hold most recent value
            Boolean sensorReady = null;
            Double accelX = null;
            Double accelY = null;
            Double accelZ = null;
            Double accelYMin = null;
            Double accelYAverage = null;
            String tempStr = null;
            String tempUnit = null;
            Double accelXStdev = null;
            Double accelYStdev = null;
            Double accelZStdev = null;
            Double angleX = null;
            Double angleY = null;
            Double angleXMax = null;
            Double angleXMin = null;
            Double angleZ = null;
            Double angleYMin = null;
            Double angleResultantAverage = null;
            //
            // Get latest values out of data array pointed to by eventData
            //
            for (int index = 0; index < numItems; index++) {
                if (eventData[index] == null) {
                    ViewController.logger.severe("Event data was null");
                } else {
                    // sampleRate ends as the rate of the last non-null reading and stays 0 if
                    // every slot is null.
                    sampleRate = eventData[index].samplesPerSecond;
                    // sensorReady is taken from ready only when status is present, so null means
                    // no reading in the batch reported a status.
                    if (eventData[index].status != null) sensorReady = eventData[index].ready;
                    if (eventData[index].accelX != null) accelX = eventData[index].accelX;
                    if (eventData[index].accelXOffset != null) accelXStdev = eventData[index].accelXOffset;
                    if (eventData[index].accelY != null) accelY = eventData[index].accelY;
                    if (eventData[index].accelYOffset != null) accelYStdev = eventData[index].accelYOffset;
                    if (eventData[index].accelZ != null) accelZ = eventData[index].accelZ;
                    if (eventData[index].accelZOffset != null) accelZStdev = eventData[index].accelZOffset;
                    if (eventData[index].accelYMin != null) accelYMin = eventData[index].accelYMin;
                    // The accelYMax field feeds accelYAverage, which the stdevSto label shows
                    // below; likewise resultant feeds angleZ at the next lines.
                    if (eventData[index].accelYMax != null) accelYAverage = eventData[index].accelYMax;
                    if (eventData[index].angleX != null) angleX = eventData[index].angleX;
                    if (eventData[index].angleXMin != null) angleXMin = eventData[index].angleXMin;
                    if (eventData[index].angleY != null) angleY = eventData[index].angleY;
                    if (eventData[index].resultant != null) angleZ = eventData[index].resultant;
                    if (eventData[index].angleXMax != null) angleXMax = eventData[index].angleXMax;
                    if (eventData[index].angleYMin != null) angleYMin = eventData[index].angleYMin;
                    if (eventData[index].resultantAccel != null) angleResultantAverage = eventData[index].resultantAccel;
                    // add new datapoints to the chart traces
                    this.panel.startTime += 1;
                    // Slot counters restart at 0 per reading: with accelX, accelY and accelZ all
                    // present they fill accTraces 0, 1 and 2 and accelYMin goes to slot 3, but a
                    // reading without accelX puts accelY in slot 0.
                    int accelTraceIndex = 0;
                    // Angle slots work the same way: angleX, then angleY, then angleXMax in the
                    // next slot without advancing.
                    int angleTraceIndex = 0;
                    if (eventData[index].accelX != null) {
                        // The batch variable was just assigned from this reading's own field, so
                        // the point carries this reading's value.
                        this.panel.accTraces[accelTraceIndex++].addPoint(new TracePoint2D(this.panel.startTime, accelX));
                    }
                    if (eventData[index].angleX != null) {
                        this.panel.angleTraces[angleTraceIndex++].addPoint(new TracePoint2D(this.panel.startTime, angleX));
                    }
                    if (eventData[index].accelY != null) {
                        this.panel.accTraces[accelTraceIndex++].addPoint(new TracePoint2D(this.panel.startTime, accelY));
                    }
                    if (eventData[index].angleY != null) {
                        this.panel.angleTraces[angleTraceIndex++].addPoint(new TracePoint2D(this.panel.startTime, angleY));
                    }
                    if (eventData[index].accelZ != null) {
                        this.panel.accTraces[accelTraceIndex++].addPoint(new TracePoint2D(this.panel.startTime, accelZ));
                    }
                    if (eventData[index].angleXMax != null) {
                        this.panel.angleTraces[angleTraceIndex].addPoint(new TracePoint2D(this.panel.startTime, angleXMax));
                    }
                    if (eventData[index].accelYMin != null) {
                        this.panel.accTraces[accelTraceIndex].addPoint(new TracePoint2D(this.panel.startTime, accelYMin));
                    }
                    //
                    // check for temperature readings
                    //
                    if (eventData[index].accelTemperature != null) {
                        // Temperature takes precedence; when a reading has none, its packetCount
                        // is shown in the same label, with temperatureUnit either way.
                        tempStr = ChecksumUtil.formatDecimal("##0.00", eventData[index].accelTemperature.doubleValue());
                        tempUnit = eventData[index].temperatureUnit;
                    } else if (eventData[index].packetCount != null) {
                        tempStr = String.valueOf(eventData[index].packetCount);
                        tempUnit = eventData[index].temperatureUnit;
                    }
                }
            }
            // These walk the traces in the plotting order: X, Y, Z then accelYMin for
            // acceleration, and X, Y then angleXMax for angle.
            int index = 0;
            int angleIndex = 0;
            //
            // Update the min, current, max and deviation labels
            //
            if (accelX != null) {
                // Min and max come from the whole trace through getMinY and getMaxY, while the
                // middle label shows the latest value.
                this.panel.accMinX.setText(this.panel.valueFormat.format(this.panel.accTraces[index].getMinY()));
                this.panel.accAvgX.setText(this.panel.valueFormat.format(accelX));
                this.panel.accMaxX.setText(this.panel.valueFormat.format(this.panel.accTraces[index++].getMaxY()));
                // The "-" placeholder is written only when the label differs, which avoids
                // redundant setText calls.
                if (accelXStdev != null) {
                    this.panel.accStdevX.setText(this.panel.valueFormat.format(accelXStdev));
                } else if (!this.panel.accStdevX.getText().equals("-")) {
                    this.panel.accStdevX.setText("-");
                }
            }
            if (accelY != null) {
                this.panel.accMinY.setText(this.panel.valueFormat.format(this.panel.accTraces[index].getMinY()));
                this.panel.accAvgY.setText(this.panel.valueFormat.format(accelY));
                this.panel.accMaxY.setText(this.panel.valueFormat.format(this.panel.accTraces[index++].getMaxY()));
                if (accelYStdev != null) {
                    this.panel.accStdevY.setText(this.panel.valueFormat.format(accelYStdev));
                } else if (!this.panel.accStdevY.getText().equals("-")) {
                    this.panel.accStdevY.setText("-");
                }
            }
            if (accelZ != null) {
                this.panel.accMinZ.setText(this.panel.valueFormat.format(this.panel.accTraces[index].getMinY()));
                this.panel.accAvgZ.setText(this.panel.valueFormat.format(accelZ));
                this.panel.accMaxZ.setText(this.panel.valueFormat.format(this.panel.accTraces[index++].getMaxY()));
                if (accelZStdev != null) {
                    this.panel.accStdevZ.setText(this.panel.valueFormat.format(accelZStdev));
                } else if (!this.panel.accStdevZ.getText().equals("-")) {
                    this.panel.accStdevZ.setText("-");
                }
            }
            if (accelYMin != null) {
                // The int cast truncates toward zero, so a trace minimum of -2.7 shows as "-2".
                this.panel.minSto.setText(String.valueOf((int) this.panel.accTraces[index].getMinY()));
                this.panel.avgSto.setText(String.format("%d", accelYMin.intValue()));
                this.panel.maxSto.setText(String.valueOf((int) this.panel.accTraces[index].getMaxY()));
                if (accelYAverage != null) {
                    this.panel.stdevSto.setText(this.panel.valueFormat.format(accelYAverage));
                } else if (!this.panel.stdevSto.getText().equals("-")) {
                    this.panel.stdevSto.setText("-");
                }
            }
            if (angleX != null) {
                // Angle labels use valueFormat2, whereas the acceleration labels use valueFormat.
                this.panel.angleXMin.setText(this.panel.valueFormat2.format(this.panel.angleTraces[angleIndex].getMinY()));
                this.panel.angleXAvg.setText(this.panel.valueFormat2.format(angleX));
                this.panel.angleXMax.setText(this.panel.valueFormat2.format(this.panel.angleTraces[angleIndex++].getMaxY()));
                if (angleXMin != null) {
                    this.panel.angleXStdev.setText(this.panel.valueFormat2.format(angleXMin));
                } else if (!this.panel.angleXStdev.getText().equals("-")) {
                    this.panel.angleXStdev.setText("-");
                }
            }
            if (angleY != null) {
                this.panel.angleYMin.setText(this.panel.valueFormat2.format(this.panel.angleTraces[angleIndex].getMinY()));
                this.panel.angleYAvg.setText(this.panel.valueFormat2.format(angleY));
                this.panel.angleYMax.setText(this.panel.valueFormat2.format(this.panel.angleTraces[angleIndex++].getMaxY()));
                if (angleZ != null) {
                    this.panel.angleYStdev.setText(this.panel.valueFormat2.format(angleZ));
                } else if (!this.panel.angleYStdev.getText().equals("-")) {
                    this.panel.angleYStdev.setText("-");
                }
            }
            if (angleXMax != null) {
                // angleXMax values fill the angleZ labels; this is the last angle slot, so
                // angleIndex is not advanced.
                this.panel.angleZMin.setText(this.panel.valueFormat2.format(this.panel.angleTraces[angleIndex].getMinY()));
                this.panel.angleZAvg.setText(this.panel.valueFormat2.format(angleXMax));
                this.panel.angleZMax.setText(this.panel.valueFormat2.format(this.panel.angleTraces[angleIndex].getMaxY()));
                if (angleYMin != null) {
                    this.panel.angleZStdev.setText(this.panel.valueFormat2.format(angleYMin));
                } else if (!this.panel.angleZStdev.getText().equals("-")) {
                    this.panel.angleZStdev.setText("-");
                }
            }
            // Unlike the axis blocks, this label is reset to "-" when no reading in the batch
            // carried resultantAccel.
            if (angleResultantAverage != null) {
                this.panel.avgResultant.setText(this.panel.valueFormat.format(angleResultantAverage));
            } else if (!this.panel.avgResultant.getText().equals("-")) {
                this.panel.avgResultant.setText("-");
            }
            //
            // Update temperature reading and units
            //
            if (tempStr != null) {
                // The title is rebuilt only when it does not already contain the unit; with
                // neither temperature nor packet count in the batch, the value shows "-".
                if (!this.panel.asicTempTitle.getText().contains(tempUnit))
                    this.panel.asicTempTitle.setText(this.panel.bundle.getString("ASIC_temperature_text") + " [" + tempUnit + "]");
                if (!this.panel.asicTempValue.getText().equals(tempStr))
                    this.panel.asicTempValue.setText(tempStr);
            } else if (!this.panel.asicTempValue.getText().equals("-")) {
                this.panel.asicTempValue.setText("-");
            }
            //
            // check sample rate against selected value
            //
            if (!(this.panel.device.getBoard() instanceof Sca3000Board)) {
                // The tolerance is 5% of the selected rate: at a rate of 100, a measured 94 or 106
                // turns the value red and anything from 95 to 105 turns it black. Sca3000Board
                // skips the check and keeps its current colour.
                if ((this.panel.device.getDataRate() - (this.panel.device.getDataRate() * 0.05)) > sampleRate) {
                    // actual sample rate is below 95% of selected value
                    this.panel.samplesPerSecondValue.setForeground(Color.RED);
                } else if ((this.panel.device.getDataRate() + (this.panel.device.getDataRate() * 0.05)) < sampleRate) {
                    // actual sample rate is more than 5% above selected value
                    this.panel.samplesPerSecondValue.setForeground(Color.RED);
                } else {
                    // sample rate is within nominal range
                    this.panel.samplesPerSecondValue.setForeground(Color.BLACK);
                }
            }
            final String samples = String.valueOf(sampleRate);
            // The text changes only when the rate differs from what is shown.
            if (!this.panel.samplesPerSecondValue.getText().equals(samples))
                this.panel.samplesPerSecondValue.setText(String.valueOf(sampleRate));
            //
            // Manage LED
            //
            if (sensorReady == null) {
                // offColor doubles as the remembered LED state, so each branch acts only when the
                // state changes: null gives black and off, a true value gives red, off and the
                // fail tooltip, and false gives green, on and the ok tooltip.
                if (this.panel.statusLed.offColor != Color.BLACK) {
                    // paused2 holds the on state passed to setOn.
                    this.panel.paused2 = false;
                    this.panel.statusLed.offColor = Color.BLACK;
                    this.panel.statusLed.setOn(this.panel.paused2);
                    this.panel.statusLed.setToolTipText(this.panel.bundle.getString("Sensor_status_led_not_used_tooltip_text"));
                }
            } else if (sensorReady) {
                if (this.panel.statusLed.offColor != Color.RED) {
                    this.panel.paused2 = false;
                    this.panel.statusLed.offColor = Color.RED;
                    this.panel.statusLed.setOn(this.panel.paused2);
                    this.panel.statusLed.setToolTipText(this.panel.bundle.getString("Sensor_status_led_fail_tooltip_text"));
                }
            } else {
                // sensor ready for communication with host
                if (this.panel.statusLed.offColor != Color.GREEN) {
                    this.panel.paused2 = true;
                    this.panel.statusLed.offColor = Color.GREEN;
                    this.panel.statusLed.setOn(this.panel.paused2);
                    this.panel.statusLed.setToolTipText(this.panel.bundle.getString("Sensor_status_led_ok_tooltip_text"));
                }
            }
        }
    }
}
