/*
 * Gyro gauge view made of three GaugePanel widgets, one per axis, placed side by side below a top
 * spacer in an AxisPanel. Readings passed to addSample are queued in the items vector only while
 * that panel is showing. A 50 ms Swing timer runs GyroRefreshListener, which drains the queue and
 * sets each gauge's angle. apply registers the panel as a reading listener and starts the timer;
 * release stops the timer, unregisters the panel and empties the queue.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * This panel displays gyroscope data with three gauges.
 */
@ SuppressWarnings("serial")
public final class GyroDisplayPanel extends ViewController
		implements ChartController
{
	// Gauges whose angle field GyroRefreshListener sets on each tick.
	protected GaugePanel xAxis;
	protected GaugePanel yAxis;
	protected GaugePanel zAxis;

	// Returned by getView; holds the spacer and the gauge row.
	private AxisPanel contentPanel;
	private Timer refreshTimer; // refreshes the gauges from queued events

	public GyroDisplayPanel( BaseDemoFrame base, Color color )
	{
		super( base );
		// Vector methods are synchronized per call, so addSample and the refresh listener each add
		// or remove one element at a time under the vector's lock.
		items = new Vector<SensorReading>();

		contentPanel = new AxisPanel( this );
		contentPanel.setBackground( color );
		xAxis = new GaugePanel( "X-axis", 280 ); // NOI18N
		xAxis.setBackground( color );
		yAxis = new GaugePanel( "Y-axis", 280 ); // NOI18N
		yAxis.setBackground( color );
		zAxis = new GaugePanel( "Z-axis", 280 ); // NOI18N
		zAxis.setBackground( color );

		contentPanel.setLayout( new BoxLayout( contentPanel, BoxLayout.Y_AXIS ) );
		// Fixed 100-pixel gap above the gauge row.
		contentPanel.add( Box.createRigidArea( new Dimension( 0, 100 ) ) );
		JPanel panel12 = new JPanel();
		panel12.setBackground( color );
		GroupLayout layout22 = new GroupLayout( panel12 );
		panel12.setLayout( layout22 );
		layout22.setAutoCreateGaps( true );
		layout22.setAutoCreateContainerGaps( true );
		// Horizontally the gauges sit in one sequence, X then Y then Z, with 20-pixel gaps between
		// them.
		layout22.setHorizontalGroup( layout22.createSequentialGroup().addGroup( 
			layout22.createParallelGroup( GroupLayout.Alignment.LEADING ).addGroup( 
				layout22.createParallelGroup( GroupLayout.Alignment.LEADING ).addGroup( 
					layout22.createSequentialGroup().addGroup( 
						layout22.createParallelGroup( GroupLayout.Alignment.LEADING ).addComponent( 
							xAxis,
							GroupLayout.PREFERRED_SIZE,
							GroupLayout.DEFAULT_SIZE,
							GroupLayout.PREFERRED_SIZE ) ).addGap( 20 ).addGroup( 
						layout22.createParallelGroup( GroupLayout.Alignment.LEADING ).addComponent( 
							yAxis,
							GroupLayout.PREFERRED_SIZE,
							GroupLayout.DEFAULT_SIZE,
							GroupLayout.PREFERRED_SIZE ) ).addGap( 20 ).addGroup( 
						layout22.createParallelGroup( GroupLayout.Alignment.LEADING ).addComponent( 
							zAxis,
							GroupLayout.PREFERRED_SIZE,
							GroupLayout.DEFAULT_SIZE,
							GroupLayout.PREFERRED_SIZE ) ) ) ) ) );

		// Vertically all three gauges share one parallel group, so they occupy the same row.
		layout22.setVerticalGroup( layout22.createSequentialGroup().addGroup( 
			layout22.createParallelGroup( GroupLayout.Alignment.LEADING ).addComponent( 
				xAxis,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE ).addComponent( 
				yAxis,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE ).addComponent( 
				zAxis,
				GroupLayout.PREFERRED_SIZE,
				GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE ) ) );

		contentPanel.add( panel12 );

		// Refresh timer periodically updates the gauges from the queued events
		refreshTimer = new Timer( 50, new GyroRefreshListener( this ) );
	}

	@ Override
	public final BaseView getView()
	{
		return contentPanel;
	}

	@ Override
	public final void addSample( SensorReading event )
	{
		// Readings that arrive while the view is hidden are dropped rather than queued, so the
		// queue does not grow while the view is out of sight.
		if ( contentPanel.isShowing() ) // if this panel is in view for user
		{
			items.add( event );
		}
	}

	@ Override
	public final void apply( SensorRemote remote )
	{
		try
		{
			// A RemoteException is only printed; the queue is still cleared and the timer still
			// started.
			remote.addReadingListener( this );
		}
		catch ( RemoteException ex )
		{
			ex.printStackTrace();
		}
		// Clearing discards readings left from an earlier session before the timer starts
		// draining.
		items.clear();
		refreshTimer.start();
	}

	@ Override
	public final void release( SensorRemote remote )
	{
		// The timer is stopped first, ending refreshes before the listener is removed and the
		// queue emptied.
		refreshTimer.stop();

		try
		{
			remote.removeReadingListener( this );
		}
		catch ( RemoteException ex )
		{
			ex.printStackTrace();
		}

		items.clear();
	}
}
