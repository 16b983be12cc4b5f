/*
 * Toggle handler for the dialog's checkbox: when ticked, it locks both fields and fills them with
 * the manual pair; when cleared, it unlocks them and restores the auto pair, with each value
 * formatted using the dialog's pattern.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

final class ManualCheckListener
		implements ActionListener
{
	private String format;
	/**
	 * RangeInputDialog passes the data extremes as manualMin and manualMax and its seeds as
	 * autoMin and autoMax.
	 */
	private double manualMin;
	private double manualMax;
	private double autoMin;
	private double autoMax;
	private RangeInputDialog dialog;

	ManualCheckListener( RangeInputDialog rangeDialog, String formatString, double manMin, double manMax, double autoMin, double autoMax )
	{
		this.dialog = rangeDialog;
		this.format = formatString;
		this.manualMin = manMin;
		this.manualMax = manMax;
		this.autoMin = autoMin;
		this.autoMax = autoMax;
	}

	@ Override
public final void actionPerformed( ActionEvent e )
	{
		// The branch is chosen by the checkbox state after the click.
		if ( ( (JCheckBox) e.getSource() ).isSelected() )
		{
			dialog.minField.setEnabled( false );
			dialog.maxField.setEnabled( false );

			dialog.minField.setText( ChecksumUtil.formatDecimal( format, manualMin ) );
			dialog.maxField.setText( ChecksumUtil.formatDecimal( format, manualMax ) );
		}
		else
		{
			dialog.minField.setEnabled( true );
			dialog.maxField.setEnabled( true );

			dialog.minField.setText( ChecksumUtil.formatDecimal( format, autoMin ) );
			dialog.maxField.setText( ChecksumUtil.formatDecimal( format, autoMax ) );
		}
	}
}
