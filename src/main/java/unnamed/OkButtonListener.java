/*
 * OK button handler for RangeInputDialog, with the same checks in the same order as the Enter key
 * handler: parse, decimal count and lower limit for the minimum, then parse, decimal count and
 * upper limit for the maximum, and finally max greater than min. Any failure shows an error box
 * over the owner frame and returns, leaving the dialog open; on success it stores the pair in
 * result and disposes the dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class OkButtonListener
		implements ActionListener
{
	private RangeInputDialog dialog;

	OkButtonListener( RangeInputDialog rangeDialog )
	{
		this.dialog = rangeDialog;
	}

	@ Override
public final void actionPerformed( ActionEvent e )
	{
		double minValue = 0.0;

		String msg1 = dialog.bundle.getString( "Error_text" );
		String msg5 = "";

		try
		{
			// A non-numeric entry such as "abc" throws here, and the error message quotes the
			// entered text back to the user.
			minValue = Double.parseDouble( dialog.minField.getText() );
		}
		catch ( NumberFormatException nfe )
		{
			msg5 = dialog.bundle.getString( "Error_chart_range_invalid_value" );
			msg5 = "\"" + dialog.minField.getText() + "\"" + msg5;
			JOptionPane.showMessageDialog( dialog.owner, msg5, msg1, JOptionPane.ERROR_MESSAGE );

			return;
		}

		int index = dialog.minField.getText().indexOf( '.' );

		if ( index != -1 )
		{
			// count is the number of characters after the first dot: "-2.50" with decimalPlaces 1
			// gives 5 - 3 = 2 and is rejected.
			int count = dialog.minField.getText().length() - ( index + 1 );

			if ( count > dialog.decimalPlaces )
			{
				msg5 = dialog.bundle.getString( "Error_chart_too_many_decimals" );
				msg5 = msg5 + "(max = " + dialog.decimalPlaces + ").";
				JOptionPane.showMessageDialog( dialog.owner, msg5, msg1, JOptionPane.ERROR_MESSAGE );

				return;
			}
		}

		if ( minValue < dialog.minLimit )
		{
			msg5 = dialog.bundle.getString( "Error_chart_range_min_too_small" );
			JOptionPane.showMessageDialog( dialog.owner, msg5 + dialog.minLimit, msg1, JOptionPane.ERROR_MESSAGE );

			return;
		}

		double maxValue = 0.0;

		try
		{
			maxValue = Double.parseDouble( dialog.maxField.getText() );
		}
		catch ( NumberFormatException nfe )
		{
			msg5 = dialog.bundle.getString( "Error_chart_range_invalid_value" );
			msg5 = "\"" + dialog.maxField.getText() + "\"" + msg5;
			JOptionPane.showMessageDialog( dialog.owner, msg5, msg1, JOptionPane.ERROR_MESSAGE );

			return;
		}

		index = dialog.maxField.getText().indexOf( '.' );

		if ( index != -1 )
		{
			int count = dialog.maxField.getText().length() - ( dialog.maxField.getText().indexOf( '.' ) + 1 );

			if ( count > dialog.decimalPlaces )
			{
				msg5 = dialog.bundle.getString( "Error_chart_too_many_decimals" );
				msg5 = msg5 + "(max = " + dialog.decimalPlaces + ").";
				JOptionPane.showMessageDialog( dialog.owner, msg5, msg1, JOptionPane.ERROR_MESSAGE );

				return;
			}
		}

		if ( maxValue > dialog.maxLimit )
		{
			msg5 = dialog.bundle.getString( "Error_chart_range_max_too_large" );
			JOptionPane.showMessageDialog( dialog.owner, msg5 + dialog.maxLimit, msg1, JOptionPane.ERROR_MESSAGE );

			return;
		}

		// A maximum equal to the minimum fails as well; together with the maxLimit check, this
		// keeps any accepted minimum below maxLimit.
		if ( maxValue <= minValue )
		{
			msg5 = dialog.bundle.getString( "Error_chart_max_smaller_than_min" );
			JOptionPane.showMessageDialog( dialog.owner, msg5, msg1, JOptionPane.ERROR_MESSAGE );

			return;
		}

		// The stored text is the field contents as typed, joined with ':' so that callers can
		// split it.
		dialog.result = dialog.minField.getText() + ":" + dialog.maxField.getText();
		dialog.dispose();
	}
}
