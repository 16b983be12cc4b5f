/*
 * Refresh handler for AccelerationGyroChartPanel. Under a lock it drains the panel's items list,
 * keeping only the newest readings that fit the larger of the two point counts, and then feeds
 * each kept reading into the acceleration and gyro traces through updateTrace. After the loop it
 * writes the values gathered from the batch to the statistics, resultant, temperature and
 * sample-rate labels and sets the status LED. Copying and clearing happen inside the synchronized
 * block, while all chart and label work runs outside it, so the list stays locked only briefly.
 */
package unnamed;

import info.monitorenter.gui.chart.ITrace2D;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

final class ChartRefreshListener
		implements ActionListener
{

	/**
	 * Panel whose items, traces, labels and counters this handler reads and updates on every call.
	 */
	private AccelerationGyroChartPanel panel;

	ChartRefreshListener( AccelerationGyroChartPanel panel )
	{
		this.panel = panel;
	}

	@ Override
public final void actionPerformed( ActionEvent e )
	{
		SensorReading[] eventArray = null;
		int size = 0;

		// The size read, the copy and the clear all happen under one lock on panel.items, so they
		// act on the same contents.
		synchronized ( panel.items )
		{
			size = panel.items.size();

			if ( size > 0 )
			{
			    // Example: with 250 queued readings and point counts 200 and 150, maxSamplePoints
			    // is 200, the subList covers indices 50 to 249, and the 50 oldest readings are
			    // dropped; with 120 queued, the start index is 0 and all are kept.
			    final int maxSamplePoints = Math.max(panel.accPointCount, panel.gyroPointCount); 
				// Keep a fixed amount of items, and discard older ones
				List<SensorReading> subset = panel.items.subList(Math.max(0, size - maxSamplePoints), size);
				// The copy must come before clear(), because the subList is a view backed by
				// panel.items and cannot be used once the list is cleared.
				eventArray = subset.toArray(new SensorReading[subset.size()]);

				panel.items.clear();

				// Here the kept batch alone fills the larger point count, so traces with a
				// renderer are emptied and redrawn from this batch only; in the 250-reading
				// example all points are removed before the 200 are added.
				if (size > maxSamplePoints)
				{
					for (ITrace2D trace : panel.gyroTraces)
					{
					    if (trace.getRenderer() != null) {
                            trace.removeAllPoints();
					    }
					}
					for (ITrace2D trace : panel.accTraces)
					{
                        if (trace.getRenderer() != null) {
                            trace.removeAllPoints();
                        }
					}
				}
			}
		}

		// If events were already removed, process them to display chart
		if ( eventArray != null && eventArray.length > 0 )
		{
			// Trace results, offsets, temperatures and the rate come from the last non-null
			// reading in the batch, while statAccResultant, ready and faultStatus keep the value
			// from the last reading whose guarding field was set.
			int samplesPerSecond = 0;
			Double accX = null;
			Double accY = null;
			Double accZ = null;
			Double statAccXMin = null;
			Double statAccXMax = null;
			Double statAccYMin = null;
			Double statAccResultant = null;
			Double gyroX = null;
			Double gyroY = null;
			Double gyroZ = null;
			Double statGyroXMin = null;
			Double statGyroYMin = null;
			Double statGyroZMin = null;
			String accTemperature = null;
			String accTemperatureUnit = null;
			String gyroTemperature = null;
			Boolean ready = null;
			Boolean faultStatus = null;
			// Starts true and turns false if any reading in the batch has both status and
			// batteryLevel null; once false, it stays false for the rest of the batch.
			boolean statusFlagsPresent = true;
			Double accXRef = null;
			Double accYRef = null;
			Double accZRef = null;
			Double statAccYMinRef = null;
			Double gyroXRef = null;
			Double gyroYRef = null;
			Double gyroZRef = null;

			for ( int index = 0; index < eventArray.length; index++ )
			{
				// Null readings are logged and skipped, which leaves the values already gathered
				// from earlier readings.
				if ( eventArray[ index ] != null )
				{
					samplesPerSecond = eventArray[ index ].samplesPerSecond;

					if ( eventArray[ index ].status != null )
					{
						// ready is copied only when status is non-null, and faultStatus (from
						// filterEnabled) only when batteryLevel is non-null; readings without
						// those fields keep the previous value.
						ready = eventArray[ index ].ready;
					}

					if ( eventArray[ index ].batteryLevel != null )
					{
						faultStatus = eventArray[ index ].filterEnabled;
					}

					if ( eventArray[ index ].status == null && eventArray[ index ].batteryLevel == null )
					{
						statusFlagsPresent = false;
					}

					// startTime advances once per non-null reading.
					panel.startTime++;

					// Each call passes one channel value with its trace index (0 to 5) and the
					// matching added flags; the returned Double is what updateAccStats receives
					// after the loop.
					accX = AccelerationGyroChartPanel.updateTrace( panel, eventArray[ index ].accelX, panel.accChart, panel.accTraces, 0, panel.accTraceAdded );
					accY = AccelerationGyroChartPanel.updateTrace( panel, eventArray[ index ].accelY, panel.accChart, panel.accTraces, 1, panel.accTraceAdded );
					accZ = AccelerationGyroChartPanel.updateTrace( panel, eventArray[ index ].accelZ, panel.accChart, panel.accTraces, 2, panel.accTraceAdded );
					statAccXMin = AccelerationGyroChartPanel.updateTrace( panel, eventArray[ index ].accelXMin, panel.accChart, panel.accTraces, 3, panel.accTraceAdded );
					statAccXMax = AccelerationGyroChartPanel.updateTrace( panel, eventArray[ index ].accelXMax, panel.accChart, panel.accTraces, 4, panel.accTraceAdded );
					statAccYMin = AccelerationGyroChartPanel.updateTrace( panel, eventArray[ index ].accelYMin, panel.accChart, panel.accTraces, 5, panel.accTraceAdded );

					// Offsets are plain copies from the reading and do not go through updateTrace;
					// accelYMax serves as the reference for index 5.
					accXRef = eventArray[ index ].accelXOffset;
					accYRef = eventArray[ index ].accelYOffset;
					accZRef = eventArray[ index ].accelZOffset;
					statAccYMinRef = eventArray[ index ].accelYMax;

					if ( eventArray[ index ].resultantAccel != null )
					{
						statAccResultant = eventArray[ index ].resultantAccel;
					}

					gyroX = AccelerationGyroChartPanel.updateTrace( panel, eventArray[ index ].gyroX, panel.gyroChart, panel.gyroTraces, 0, panel.gyroTraceAdded );
					gyroY = AccelerationGyroChartPanel.updateTrace( panel, eventArray[ index ].gyroY, panel.gyroChart, panel.gyroTraces, 1, panel.gyroTraceAdded );
					gyroZ = AccelerationGyroChartPanel.updateTrace( panel, eventArray[ index ].gyroZ, panel.gyroChart, panel.gyroTraces, 2, panel.gyroTraceAdded );
					statGyroXMin = AccelerationGyroChartPanel.updateTrace( panel, eventArray[ index ].gyroXMin, panel.gyroChart, panel.gyroTraces, 3, panel.gyroTraceAdded );
					statGyroYMin = AccelerationGyroChartPanel.updateTrace( panel, eventArray[ index ].gyroYMin, panel.gyroChart, panel.gyroTraces, 4, panel.gyroTraceAdded );
					statGyroZMin = AccelerationGyroChartPanel.updateTrace( panel, eventArray[ index ].gyroZMin, panel.gyroChart, panel.gyroTraces, 5, panel.gyroTraceAdded );

					gyroXRef = eventArray[ index ].gyroXOffset;
					gyroYRef = eventArray[ index ].gyroYOffset;
					gyroZRef = eventArray[ index ].gyroZOffset;

					// Temperatures are formatted with "##0.00" on every reading and reset to null
					// when absent, so only the last reading decides what updateTemperatures
					// receives.
					if ( eventArray[ index ].accelTemperature != null )
					{
						accTemperature = ChecksumUtil.formatDecimal( "##0.00", eventArray[ index ].accelTemperature.doubleValue() );
					}
					else
					{
						accTemperature = null;
					}

					if ( eventArray[ index ].gyroTemperature != null )
					{
						gyroTemperature = ChecksumUtil.formatDecimal( "##0.00", eventArray[ index ].gyroTemperature.doubleValue() );
					}
					else
					{
						gyroTemperature = null;
					}

					accTemperatureUnit = eventArray[ index ].temperatureUnit;
				}
				else if ( eventArray[ index ] == null )
				{
					ViewController.logger.severe( "Event data was null" ); // NOI18N
				}
			}

			// Indices 3 and 4 have no reference value, so null is passed for them; index 5 uses
			// statAccYMinRef.
			AccelerationGyroChartPanel.updateAccStats( panel, accX, accXRef, 0 );
			AccelerationGyroChartPanel.updateAccStats( panel, accY, accYRef, 1 );
			AccelerationGyroChartPanel.updateAccStats( panel, accZ, accZRef, 2 );
			AccelerationGyroChartPanel.updateAccStats( panel, statAccXMin, null, 3 );
			AccelerationGyroChartPanel.updateAccStats( panel, statAccXMax, null, 4 );
			AccelerationGyroChartPanel.updateAccStats( panel, statAccYMin, statAccYMinRef, 5 );

			if ( statAccResultant != null )
			{
				panel.resultantAvgLabel.setText( panel.valueFormat.format( statAccResultant ) );
			}
			else
			{
				// The text is compared first so the same "-" is not set again on every refresh.
				if ( !panel.resultantAvgLabel.getText().equals( "-" ) )
				{
					panel.resultantAvgLabel.setText( "-" );
				}
			}

			AccelerationGyroChartPanel.updateGyroStats( panel, gyroX, gyroXRef, 0 );
			AccelerationGyroChartPanel.updateGyroStats( panel, gyroY, gyroYRef, 1 );
			AccelerationGyroChartPanel.updateGyroStats( panel, gyroZ, gyroZRef, 2 );
			AccelerationGyroChartPanel.updateGyroStats( panel, statGyroXMin, null, 3 );
			AccelerationGyroChartPanel.updateGyroStats( panel, statGyroYMin, null, 4 );
			AccelerationGyroChartPanel.updateGyroStats( panel, statGyroZMin, null, 5 );
			AccelerationGyroChartPanel.updateTemperatures( panel, accTemperature, gyroTemperature, accTemperatureUnit );

			// For Sca3000Board devices the rate check is skipped and the sample-rate label keeps
			// its current color.
			if ( !( panel.device.getBoard() instanceof Sca3000Board ) )
			{
				// A rate within 5 % of getDataRate() is shown black, otherwise red. For
				// example, 100 accepts 95 to 105.
				if ( panel.device.getDataRate() - ( panel.device.getDataRate() * 0.05 ) > samplesPerSecond )
				{
					panel.sampleRateValue.setForeground( Color.RED );
				}
				else if ( panel.device.getDataRate() + ( panel.device.getDataRate() * 0.05 ) < samplesPerSecond )
				{
					panel.sampleRateValue.setForeground( Color.RED );
				}
				else
				{
					panel.sampleRateValue.setForeground( Color.BLACK );
				}
			}

			// samplesPerSecond holds the rate from the last non-null reading, or 0 if every
			// reading was null.
			String sampleRateAsString = String.valueOf( samplesPerSecond );
			// Avoid waste of updating the label with the same text
			if ( !panel.sampleRateValue.getText().equals( sampleRateAsString ) )
			{
				panel.sampleRateValue.setText( String.valueOf( samplesPerSecond ) );
			}

			// If the events carry no status flags, the status indicator is
			// not used
			if ( !statusFlagsPresent )
			{
				// Each branch changes the LED only when its offColor differs from the target, so
				// the running flag and tooltip are written once per state change rather than on
				// every refresh.
				if ( panel.sensorLed.offColor != Color.BLACK )
				{
					panel.running = false;
					panel.sensorLed.offColor = Color.BLACK;
					panel.sensorLed.setOn( panel.running );
					panel.sensorLed.setToolTipText( panel.bundle.getString( "Sensor_status_led_not_used_tooltip_text" ) );
				}
			}
			else // Status flags present
			{
				// ready is checked before faultStatus; if either is true, the off color turns red,
				// the failure tooltip is set and running becomes false.
				if ( ready != null && ready )
				{
					if ( panel.sensorLed.offColor != Color.RED )
					{
						panel.running = false;
						panel.sensorLed.offColor = Color.RED;
						panel.sensorLed.setOn( panel.running );
						panel.sensorLed.setToolTipText( panel.bundle.getString( "Sensor_status_led_fail_tooltip_text" ) );
					}
				}
				else if ( faultStatus != null && faultStatus )
				{
					if ( panel.sensorLed.offColor != Color.RED )
					{
						panel.running = false;
						panel.sensorLed.offColor = Color.RED;
						panel.sensorLed.setOn( panel.running );
						panel.sensorLed.setToolTipText( panel.bundle.getString( "Sensor_status_led_fail_tooltip_text" ) );
					}
				}
				else
				{
					// The LED turns green, with running set to true, only when neither flag is
					// true.
					if ( panel.sensorLed.offColor != Color.GREEN )
					{
						panel.running = true;
						panel.sensorLed.offColor = Color.GREEN;
						panel.sensorLed.setOn( panel.running );
						panel.sensorLed.setToolTipText( panel.bundle.getString( "Sensor_status_led_ok_tooltip_text" ) );
					}
				}
			}
		}
	}
}
