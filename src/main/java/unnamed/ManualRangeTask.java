/*
 * Runs the manual gyro range prompt. It seeds the dialog from stored demo properties, collects the
 * data extremes of the gyro traces flagged as added, and opens a modal RangeInputDialog. On OK it
 * stores the new bounds, replaces the manual combo entry and reconfigures the gyro chart; on
 * cancel it restores the previously applied combo selection. Either way, it clears the panel's
 * paused flag at the end.
 */
package unnamed;

import java.awt.Color;

final class ManualRangeTask
		implements Runnable
{
	private GyroRangeComboListener listener;

	ManualRangeTask( GyroRangeComboListener comboListener )
	{
		this.listener = comboListener;
	}

	@ Override
public final void run()
	{
		// Asks the user for a manual range and updates the chart with it

		String message2 = listener.panel.bundle.getString( "Enter_chart_range_text" );
		String message3 = listener.panel.bundle.getString( "Specify_min_max_for_range_text" );
		// A missing or non-numeric stored property makes parseDouble throw before the dialog
		// opens.
		double seedMin = Double.parseDouble( listener.panel.device.getDemoProperty( "demo.gyro.chart.manual.range.min" ) );
		double seedMax = Double.parseDouble( listener.panel.device.getDemoProperty( "demo.gyro.chart.manual.range.max" ) );

		// Each extreme starts at the opposite end, so the first added trace sets both; if no trace
		// is flagged, they stay at -Double.MAX_VALUE and Double.MAX_VALUE and are passed to the
		// dialog unchanged.
		double dataMax = -Double.MAX_VALUE;
		double dataMin = Double.MAX_VALUE;
		double maxY;
		double minY;

		for ( int index = 0; index < listener.panel.gyroTraces.length; index++ )
		{
			if ( listener.panel.gyroTraceAdded[ index ] )
			{
				maxY = listener.panel.gyroTraces[ index ].getMaxY();

				if ( maxY > dataMax )
				{
					dataMax = maxY;
				}

				minY = listener.panel.gyroTraces[ index ].getMinY();

				if ( minY < dataMin )
				{
					dataMin = minY;
				}
			}
		}

		RangeInputDialog rangeDialog = new RangeInputDialog( listener.panel.context,
			listener.panel.bundle,
			ViewController.icon,
			message2,
			message3,
			-9999,
			9999,
			seedMin,
			seedMax,
			listener.panel.decimalCount,
			dataMin,
			dataMax );

		rangeDialog.setBackground( Color.WHITE );

		// showDialog blocks until the modal dialog closes, then returns the typed "min:max" text
		// or null.
		String returnVal = rangeDialog.showDialog();

		if ( returnVal != null )
		{
			String[] array = returnVal.split( ":" ); // NOI18N

			// Strip extra ".0" from whole values
			if ( array[ 0 ].endsWith( ".0" ) )
			{
				// Example: "-5.0:20.0" becomes "-5" and "20", while "2.5" does not end in ".0" and
				// stays as it is.
				array[ 0 ] = array[ 0 ].replace( ".0", "" );
			}

			if ( array[ 1 ].endsWith( ".0" ) )
			{
				array[ 1 ] = array[ 1 ].replace( ".0", "" );
			}

			listener.panel.device.setDemoProperty( "demo.gyro.chart.manual.range.min", array[ 0 ] );
			listener.panel.device.setDemoProperty( "demo.gyro.chart.manual.range.max", array[ 1 ] );

			// Overwrite previous manual range item in combo
			listener.panel.gyroRangeCombo.removeItemAt( listener.panel.gyroManualRangeIndex );

			// addItem appends to the end, so selecting gyroManualRangeIndex picks the new entry
			// only when that index is the combo's last position.
			String manualRangeAsString = "Manual" + "(" + array[ 0 ] + " \u00B0/s .. " + array[ 1 ] + " \u00B0/s)";
			listener.panel.gyroRangeCombo.addItem( manualRangeAsString );
			listener.panel.gyroRangeCombo.validate();
			listener.panel.gyroRangeCombo.setSelectedIndex( listener.panel.gyroManualRangeIndex );
			listener.panel.gyroAppliedRange = listener.panel.gyroRangeIndex;

			listener.panel.configureChart( listener.panel.gyroChart );

			// Store the manual range
			listener.panel.device.setDemoProperty( "demo.gyro.chart.range", String.valueOf( listener.panel.gyroRangeIndex ) );
		}
		else
		{
			// Cancel reverts to the applied range unless that range was already the manual entry,
			// in which case the combo is left unchanged.
			if ( listener.panel.gyroAppliedRange != listener.panel.gyroManualRangeIndex )
			{
				listener.panel.gyroRangeCombo.setSelectedIndex( listener.panel.gyroAppliedRange );
				listener.panel.gyroRangeIndex = listener.panel.gyroAppliedRange;
			}
		}

		listener.panel.paused = false;
	}
}
