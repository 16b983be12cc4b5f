/*
 * Refresh step for GyroDisplayPanel: it takes the readings queued so far off the front of the
 * items vector and sets each gauge's angle to the newest non-null value for its axis.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class GyroRefreshListener
		implements ActionListener
{
	private GyroDisplayPanel owner;

	GyroRefreshListener( GyroDisplayPanel displayPanel )
	{
		owner = displayPanel;
	}

	@ Override
public final void actionPerformed( ActionEvent e )
	{
		SensorReading[] eventArray;

		// Only the number of readings seen here is drained; readings added afterwards wait for the
		// next tick.
		int size = owner.items.size();

		if ( size > 0 )
		{
			eventArray = new SensorReading[size];

			try
			{
				for ( int index = 0; index < size; index++ )
				{
					// remove(0) takes the oldest reading each time; if the vector shrinks
					// meanwhile, Vector throws ArrayIndexOutOfBoundsException, which is printed
					// and leaves the remaining slots null, and those slots are logged below.
					eventArray[ index ] = (SensorReading) owner.items.remove( 0 );
				}
			}
			catch ( ArrayIndexOutOfBoundsException ex )
			{
				ex.printStackTrace();
			}

			Double angleX = null;
			Double angleY = null;
			Double angleZ = null;

			for ( int index = 0; index < size; index++ )
			{
				if ( eventArray[ index ] != null )
				{
					if ( eventArray[ index ].angleX != null )
					{
						angleX = eventArray[ index ].angleX;
					}

					if ( eventArray[ index ].angleY != null )
					{
						angleY = eventArray[ index ].angleY;
					}

					// The Z gauge takes its value from angleXMax.
					if ( eventArray[ index ].angleXMax != null )
					{
						angleZ = eventArray[ index ].angleXMax;
					}
				}
				else if ( eventArray[ index ] == null )
				{
					ViewController.logger.severe( "Event data was null" ); // NOI18N
				}
			}

			// An axis that had no value in this batch keeps its previous angle.
			if ( angleX != null )
			{
				owner.xAxis.angle = angleX;
			}

			if ( angleY != null )
			{
				owner.yAxis.angle = angleY;
			}

			if ( angleZ != null )
			{
				owner.zAxis.angle = angleZ;
			}
		}
	}
}
