/*
 * Drains the panel's queue of pending sensor readings on each action event and pushes them into
 * the chart and the readout labels. Each reading advances the panel's startTime counter, which is
 * used as the X coordinate, and adds one point for each gyro axis it carries. After the batch, the
 * last values seen set the min, current and max labels, the offset and temperature labels, the
 * sample-rate label and its colour, and the sensor status LED. Most labels are rewritten only when
 * their text would change. Nothing happens when the queue is empty.
 */
package unnamed;

import info.monitorenter.gui.chart.TracePoint2D;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ReadingsUpdater implements ActionListener
{
	private GyroChartPanel panel;  

  	ReadingsUpdater(GyroChartPanel panel1) {
		this.panel = panel1;			
	}

	/**
     * Update the chart data.
     * 
     * <p>Update the chart and the value labels with the latest event values.</p>
     */
    public final void actionPerformed(ActionEvent ae) 
    {
        int count = this.panel.items.size();
        if (count > 0)
        {
        	int rate = 0;

            // The batch size is fixed from the queue size read above, and readings are taken from
            // the head of the list in queue order.
            SensorReading[] event = new SensorReading[count];
            try
            {
		    	for (int i = 0; i < count; i++)
		    	{
		    		event[i] = (SensorReading)panel.items.remove(0);	
		    	}
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				// If removal fails partway, the remaining array slots stay null and are logged as
				// severe in the loop below rather than charted.
				e.printStackTrace();
			}

            // Each of these holds the last non-null value of its field across the batch, so only
            // the latest values reach the labels. A field missing from every reading stays null
            // and selects the fallback display below.
            Double maxX = null, maxY = null, maxZ = null;
            String maxTemp = null, tempUnit = null; 
            Boolean status = null; 
            Double stdDevX = null, stdDevY = null, stdDevZ = null;
            for (int i = 0; i < count; i++)
            {
                if (event[i] != null)
                {
                    rate = event[i].samplesPerSecond;
                    // A reading with a status sets status from its ready flag, and a reading
                    // without one resets it to null, so the LED follows the last non-null reading
                    // of the batch.
                    if (event[i].status != null)
                    {
                        status = event[i].ready;
                    }
                    else
                    {
                        if (status != null) status = null;
                    }
                	// startTime goes up once per non-null reading and serves as the X value, so
                	// points from successive readings are one unit apart.
                	panel.startTime = panel.startTime + 1; 
                	// traceIndex counts only the axes present in this reading, so those axes fill
                	// traces in X, Y, Z order from trace 0. For example, a reading with only Y and
                	// Z puts Y in trace 0 and Z in trace 1.
                	int traceIndex = 0;
	                if (event[i].gyroX != null)
	                {
	                        maxX = event[i].gyroX;
	                        TracePoint2D p = new TracePoint2D(this.panel.startTime, maxX);
	                        panel.traces[traceIndex++].addPoint(p);
	                }
	                if (event[i].gyroY != null)
	                {
                        maxY = event[i].gyroY;
                        TracePoint2D p = new TracePoint2D(this.panel.startTime, maxY);
                        panel.traces[traceIndex++].addPoint(p);
	                }
	                if (event[i].gyroZ != null)
	                {
	                        maxZ = event[i].gyroZ;
	                        TracePoint2D p = new TracePoint2D(this.panel.startTime, maxZ);
	                        panel.traces[traceIndex].addPoint(p);
	                }                            
                    // Check for offset values.
                    if (event[i].gyroXOffset != null)
                    {
                        // The offset fields feed the labels named stdev. As with the axis values,
                        // the last non-null offset in the batch wins.
                        stdDevX = event[i].gyroXOffset;
                    } 
                     if (event[i].gyroYOffset != null)
                    {
                        stdDevY = event[i].gyroYOffset;
                    } 
                      if (event[i].gyroZOffset != null)
                    {
                        stdDevZ = event[i].gyroZOffset;
                    }                  
                    if (event[i].gyroTemperature != null)
                    {
                        // Temperature is formatted to two decimals so it can be compared with the
                        // label text, and its unit is kept with it.
                        maxTemp = ChecksumUtil.formatDecimal("##0.00", event[i].gyroTemperature.doubleValue());
                        tempUnit = event[i].temperatureUnit; 
                    }                                   
                }
                else if (event[i] == null)
                {
                    ViewController.logger.severe("Event data was null");
                }
            }
            // traceNumber steps past each present axis the same way traceIndex did, so each axis's
            // min and max come from the trace that axis was written to.
            int traceNumber = 0;
            if (maxX != null)
            {
                this.panel.minX.setText(this.panel.valueFormat.format(panel.traces[0].getMinY()));
                // The middle label shows the axis's most recent value, while min and max cover the
                // whole trace.
                this.panel.averageX.setText(this.panel.valueFormat.format(maxX));
                this.panel.maxX.setText(this.panel.valueFormat.format(panel.traces[traceNumber++].getMaxY()));
            }
            if (maxY != null)
            {
                this.panel.minY.setText(this.panel.valueFormat.format(panel.traces[traceNumber].getMinY()));
                this.panel.averageY.setText(this.panel.valueFormat.format(maxY));
                this.panel.maxY.setText(this.panel.valueFormat.format(panel.traces[traceNumber++].getMaxY()));
            }
             if (maxZ != null)
            {
                this.panel.minZ.setText(this.panel.valueFormat.format(panel.traces[traceNumber].getMinY()));
                this.panel.averageZ.setText(this.panel.valueFormat.format(maxZ));
                this.panel.maxZ.setText(this.panel.valueFormat.format(panel.traces[traceNumber].getMaxY()));
            }
            if (stdDevX != null)
            {
                this.panel.stdevX.setText(this.panel.valueFormat.format(stdDevX)); 
            }
            else
            {
                // When no reading in the batch carried an offset, the label falls back to a dash,
                // which is written only if the text differs.
                if ( !this.panel.stdevX.getText().equals("-") )
                {
                       this.panel.stdevX.setText("-");
                }
            }
            if (stdDevY != null)
            {
                this.panel.stdevY.setText(this.panel.valueFormat.format(stdDevY)); 
            }
            else
            {
                if ( !this.panel.stdevY.getText().equals("-") )
                {
                       this.panel.stdevY.setText("-");
                }
            }
            if (stdDevZ != null)
            {
                this.panel.stdevZ.setText(this.panel.valueFormat.format(stdDevZ)); 
            }
            else
            {
                if ( !this.panel.stdevZ.getText().equals("-") )
                {
                       this.panel.stdevZ.setText("-");
                }
            }
            if (maxTemp != null)
            {
            	// The unit label changes together with the value, and both are cleared when no
            	// temperature arrived.
            	if (!this.panel.temperatureValue.getText().equals(maxTemp))
            	{
            	    this.panel.temperatureValue.setText(maxTemp);
    	            this.panel.blankLabel.setText(tempUnit);			
            	}	            
            }
            else
            {
	            if (!this.panel.temperatureValue.getText().equals("-"))
	            {
	                this.panel.temperatureValue.setText("-");
	                this.panel.blankLabel.setText("");			            
	            }
            }
           // For an Sca3000Board the rate check is skipped and the label colour is left as it is.
           if (!( panel.device.getBoard() instanceof Sca3000Board ))
	        {
        	    // The last reading's rate is checked against a 5% band around the device data
        	    // rate. With a data rate of 100, a rate below 95 or above 105 turns the label red,
        	    // and 95 to 105 turns it black.
        	    if ( panel.device.getDataRate() - ( panel.device.getDataRate() * 0.05 )> rate)
	            {
	                this.panel.sampleRateLabel.setForeground(Color.RED); 
	            }
	            else
	            {
	                if ( panel.device.getDataRate() + ( panel.device.getDataRate() * 0.05 ) < rate)
	                {
	                    this.panel.sampleRateLabel.setForeground(Color.RED); 
	                }
	                else
	                {
	                    this.panel.sampleRateLabel.setForeground(Color.BLACK);
	                }
	            }
            }
            String rateString = String.valueOf(rate);
            if (!this.panel.sampleRateLabel.getText().equals(rateString))
            {
	            this.panel.sampleRateLabel.setText(String.valueOf(rate));	            	
            }            
            // Update sensor warning LED.
	        if (status == null)
	        {
	            if (this.panel.sensorLed.offColor != Color.BLACK)
	            {
	                this.panel.enabled = false;
	                this.panel.sensorLed.offColor = Color.BLACK;
	                this.panel.sensorLed.setOn(this.panel.enabled);
	                this.panel.sensorLed.setToolTipText(this.panel.bundle.getString("Sensor_status_led_not_used_tooltip_text"));
	            }
	        }
	        else if (status)
	        {
	            if (this.panel.sensorLed.offColor != Color.RED)
	            {
	                this.panel.enabled = false;
	                this.panel.sensorLed.offColor = Color.RED;
	                this.panel.sensorLed.setOn(this.panel.enabled);
	                this.panel.sensorLed.setToolTipText(this.panel.bundle.getString("Sensor_status_led_fail_tooltip_text"));
	            }
	        }
	        else
	        {
	            if (this.panel.sensorLed.offColor != Color.GREEN)
	            {
	                this.panel.enabled = true;
	                this.panel.sensorLed.offColor = Color.GREEN;
	                this.panel.sensorLed.setOn(this.panel.enabled);
	                this.panel.sensorLed.setToolTipText(this.panel.bundle.getString("Sensor_status_led_ok_tooltip_text"));
	            }
	        }                        
        }
    }
}
