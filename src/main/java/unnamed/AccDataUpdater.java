/*
 * Drains the SensorReading objects queued on the accelerometer panel each time an action fires,
 * and plots them. Each reading's axis values go onto the panel's traces, using an x position that
 * is shared and incremented per reading. The code then refreshes the min, current and max labels,
 * the offset, resultant, temperature and rate labels, and the status LED. These widgets take the
 * last non-null values seen in the batch. Traces are filled in the order X, Y, Z and then the
 * self-test channel, skipping absent axes. The label pass walks the same order, so the two loops
 * must stay in step.
 */
package unnamed;

import info.monitorenter.gui.chart.TracePoint2D;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AccDataUpdater implements ActionListener {
   private AccelerometerPanel owner;

   AccDataUpdater(AccelerometerPanel panel) {
      this.owner = panel;
   }

   public final void actionPerformed(ActionEvent ev) {
      int amountOfItems;
      // The queue size is read once, so readings added during this call wait for the next event.
      // An empty queue leaves every widget untouched.
      if ((amountOfItems = this.owner.items.size()) > 0) {
         boolean selfTest = this.owner.hasSelfTest();
         int sps = 0;
         SensorReading[] events = new SensorReading[amountOfItems];

         int i;
         try {
            // Each pass takes the head of the list, which keeps the readings in arrival order. If
            // removal fails part way, the unfilled slots stay null and are logged as severe in the
            // loop below.
            for(i = 0; i < amountOfItems; ++i) {
               events[i] = (SensorReading)this.owner.items.remove(0);
            }
         } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
         }

         // Each holder ends up with the last non-null value in the batch. Null means no reading in
         // the batch carried that field, and the label is then shown as "-".
         Double xValue = null;
         Double yValue = null;
         Double zValue = null;
         Double stoValue = null;
         Double resultantAccel = null;
         String ambientTemp = null;
         String temperatureUnit = null;
         Boolean asicStatusOk = null;
         Double xOffset = null;
         Double yOffset = null;
         Double zOffset = null;
         Double stoOffset = null;

         for(i = 0; i < amountOfItems; ++i) {
            if (events[i] != null) {
               sps = events[i].samplesPerSecond;
               // The status is recomputed for every reading. A later reading without status resets
               // it to null, so only the last reading in the batch decides the LED.
               if (events[i].status != null) {
                  asicStatusOk = events[i].ready;
               } else if (asicStatusOk != null) {
                  asicStatusOk = null;
               }

               // startTime advances once per non-null reading. All axes of that reading share it
               // as their x coordinate, so the traces stay aligned.
               ++this.owner.startTime;
               // index counts the traces already filled for this reading, so missing axes shift
               // the rest down. For example, with no X value, Y goes to traces[0], Z to traces[1]
               // and the self-test value to traces[2].
               int index = 0;
               if (events[i].accelX != null) {
                  xValue = events[i].accelX;
                  TracePoint2D tp2d = new TracePoint2D((double)this.owner.startTime, xValue);
                  this.owner.traces[index++].addPoint(tp2d);
               }

               if (events[i].accelY != null) {
                  yValue = events[i].accelY;
                  TracePoint2D tp2d = new TracePoint2D((double)this.owner.startTime, yValue);
                  this.owner.traces[index++].addPoint(tp2d);
               }

               if (events[i].accelZ != null) {
                  zValue = events[i].accelZ;
                  TracePoint2D tp2d = new TracePoint2D((double)this.owner.startTime, zValue);
                  this.owner.traces[index++].addPoint(tp2d);
               }

               // The self-test value is plotted only when the panel reports self-test support. It
               // is the last slot, so index is not advanced.
               if (selfTest && events[i].accelYMin != null) {
                  stoValue = events[i].accelYMin;
                  TracePoint2D tp2d = new TracePoint2D((double)this.owner.startTime, stoValue);
                  this.owner.traces[index].addPoint(tp2d);
               }

               if (events[i].accelXOffset != null) {
                  xOffset = events[i].accelXOffset;
               }

               if (events[i].accelYOffset != null) {
                  yOffset = events[i].accelYOffset;
               }

               if (events[i].accelZOffset != null) {
                  zOffset = events[i].accelZOffset;
               }

               if (events[i].accelYMax != null) {
                  stoOffset = events[i].accelYMax;
               }

               if (events[i].resultantAccel != null) {
                  resultantAccel = events[i].resultantAccel;
               }

               if (events[i].accelTemperature != null) {
                  // The temperature is formatted with the pattern "##0.00". Its unit is kept
                  // alongside so the header can be relabeled below.
                  ambientTemp = ChecksumUtil.formatDecimal("##0.00", events[i].accelTemperature.doubleValue());
                  temperatureUnit = events[i].temperatureUnit;
               }
            } else if (events[i] == null) {
               ViewController.logger.severe("Event data was null");
            }
         }

         // i restarts at 0 and advances only for axes that had a value, in the same order used
         // when filling the traces. The min and max labels read the extremes of each trace's
         // retained points, while the middle label shows the newest reading.
         i = 0;
         if (xValue != null) {
            this.owner.minXLabel.setText(this.owner.valueFormat.format(this.owner.traces[i].getMinY()));
            this.owner.avgXLabel.setText(this.owner.valueFormat.format(xValue));
            this.owner.maxXLabel.setText(this.owner.valueFormat.format(this.owner.traces[i++].getMaxY()));
         }

         if (yValue != null) {
            this.owner.minYLabel.setText(this.owner.valueFormat.format(this.owner.traces[i].getMinY()));
            this.owner.avgYLabel.setText(this.owner.valueFormat.format(yValue));
            this.owner.maxYLabel.setText(this.owner.valueFormat.format(this.owner.traces[i++].getMaxY()));
         }

         if (zValue != null) {
            this.owner.minZLabel.setText(this.owner.valueFormat.format(this.owner.traces[i].getMinY()));
            this.owner.avgZLabel.setText(this.owner.valueFormat.format(zValue));
            this.owner.maxZLabel.setText(this.owner.valueFormat.format(this.owner.traces[i++].getMaxY()));
         }

         // The self-test labels show integers, truncated by the int cast. They are updated only
         // when all three labels exist.
         if (stoValue != null && this.owner.minStoLabel != null && this.owner.avgStoLabel != null && this.owner.maxStoLabel != null) {
            this.owner.minStoLabel.setText(String.valueOf((int)this.owner.traces[i].getMinY()));
            this.owner.avgStoLabel.setText(String.format("%d", stoValue.intValue()));
            this.owner.maxStoLabel.setText(String.valueOf((int)this.owner.traces[i].getMaxY()));
         }

         // Each text is compared with "-" first, so an absent value does not trigger a redundant
         // setText on every event.
         if (xOffset != null) {
            this.owner.stdevXLabel.setText(this.owner.valueFormat.format(xOffset));
         } else if (!this.owner.stdevXLabel.getText().equals("-")) {
            this.owner.stdevXLabel.setText("-");
         }

         if (yOffset != null) {
            this.owner.stdevYLabel.setText(this.owner.valueFormat.format(yOffset));
         } else if (!this.owner.stdevYLabel.getText().equals("-")) {
            this.owner.stdevYLabel.setText("-");
         }

         if (zOffset != null) {
            this.owner.stdevZLabel.setText(this.owner.valueFormat.format(zOffset));
         } else if (!this.owner.stdevZLabel.getText().equals("-")) {
            this.owner.stdevZLabel.setText("-");
         }

         if (this.owner.stdevStoLabel != null && stoOffset != null) {
            this.owner.stdevStoLabel.setText(this.owner.valueFormat.format(stoOffset));
         } else if (this.owner.stdevStoLabel != null && !this.owner.stdevStoLabel.getText().equals("-")) {
            this.owner.stdevStoLabel.setText("-");
         }

         if (resultantAccel != null) {
            this.owner.resultantAvgLabel.setText(this.owner.valueFormat.format(resultantAccel));
         } else if (!this.owner.resultantAvgLabel.getText().equals("-")) {
            this.owner.resultantAvgLabel.setText("-");
         }

         if (ambientTemp != null) {
            // The header text is rebuilt only when it no longer contains the current unit.
            if (!this.owner.temperatureLabel.getText().contains(temperatureUnit)) {
               this.owner.temperatureLabel.setText(this.owner.bundle.getString("ASIC_temperature_text") + " [" + temperatureUnit + "]");
            }

            if (!this.owner.temperatureValueLabel.getText().equals(ambientTemp)) {
               this.owner.temperatureValueLabel.setText(ambientTemp);
            }
         } else if (!this.owner.temperatureValueLabel.getText().equals("-")) {
            this.owner.temperatureValueLabel.setText("-");
         }

         // highlight the rate when it deviates more than 5 % from the configured one
         if (!(this.owner.device.getBoard() instanceof Sca3000Board)) {
            // With a data rate of 400 the band is 380 to 420 inclusive. A measured 379 or 421
            // turns the label red, and 400 turns it black. For an Sca3000Board the colour is never
            // changed.
            if (this.owner.device.getDataRate() - this.owner.device.getDataRate() * 0.05D > (double)sps) {
               this.owner.samplesPerSecondLabel.setForeground(Color.RED);
            } else if (!((double)this.owner.device.getDataRate() + (double)this.owner.device.getDataRate() * 0.05D < (double)sps)) {
               this.owner.samplesPerSecondLabel.setForeground(Color.BLACK);
            } else {
               this.owner.samplesPerSecondLabel.setForeground(Color.RED);
            }
         }

         String samplesStr;
         // sps comes from the last non-null reading, and stays 0 if every reading in the batch was
         // null.
         if (!this.owner.samplesPerSecondLabel.getText().equals(samplesStr = String.valueOf(sps))) {
            this.owner.samplesPerSecondLabel.setText(String.valueOf(sps));
         }

         // No status shows a black "not used" LED. A ready flag of true shows red with the fail
         // tooltip, and false shows green with acquiring set. Each branch acts only when offColor
         // differs, so acquiring and the tooltip change only on a transition.
         if (asicStatusOk == null) {
            if (this.owner.sensorStatusLed.offColor != Color.BLACK) {
               this.owner.acquiring = false;
               this.owner.sensorStatusLed.offColor = Color.BLACK;
               this.owner.sensorStatusLed.setOn(this.owner.acquiring);
               this.owner.sensorStatusLed.setToolTipText(this.owner.bundle.getString("Sensor_status_led_not_used_tooltip_text"));
            }
         } else if (asicStatusOk) {
            if (this.owner.sensorStatusLed.offColor != Color.RED) {
               this.owner.acquiring = false;
               this.owner.sensorStatusLed.offColor = Color.RED;
               this.owner.sensorStatusLed.setOn(this.owner.acquiring);
               this.owner.sensorStatusLed.setToolTipText(this.owner.bundle.getString("Sensor_status_led_fail_tooltip_text"));
            }
         } else if (this.owner.sensorStatusLed.offColor != Color.GREEN) {
            this.owner.acquiring = true;
            this.owner.sensorStatusLed.offColor = Color.GREEN;
            this.owner.sensorStatusLed.setOn(this.owner.acquiring);
            this.owner.sensorStatusLed.setToolTipText(this.owner.bundle.getString("Sensor_status_led_ok_tooltip_text"));
         }
      }

   }
}
