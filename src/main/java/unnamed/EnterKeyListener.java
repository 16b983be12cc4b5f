/*
 * Enter-key handler for RangeInputDialog that validates both fields and, on success, stores the
 * pair and closes the dialog. The checks run in order: parse, decimal count and lower limit for
 * the minimum, then the same for the maximum with the upper limit, then max above min. The first
 * failure shows an error box and returns with the dialog still open.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class EnterKeyListener
		implements ActionListener
{
	private RangeInputDialog dialog;

	EnterKeyListener( RangeInputDialog rangeDialog )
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
			minValue = Double.parseDouble( dialog.minField.getText() );
		}
		catch ( NumberFormatException nfe )
		{
			msg5 = dialog.bundle.getString( "Error_chart_range_invalid_value" );
			msg5 = "\"" + dialog.minField.getText() + "\"" + msg5;
			JOptionPane.showMessageDialog( dialog.owner, msg5, msg1, JOptionPane.ERROR_MESSAGE );

			return;
		}

		// Decimal places are counted after the first dot. Example: with decimalPlaces 2, "1.234"
		// gives index 1 and count 5 - 2 = 3, which is rejected; text without a dot, such as "1e3",
		// skips this check.
		int index = dialog.minField.getText().indexOf( '.' );

		if ( index != -1 )
		{
			int count = dialog.minField.getText().length() - ( index + 1 );

			if ( count > dialog.decimalPlaces )
			{
				msg5 = dialog.bundle.getString( "Error_chart_too_many_decimals" );
				msg5 = msg5 + "(max = " + dialog.decimalPlaces + ").";
				JOptionPane.showMessageDialog( dialog.owner, msg5, msg1, JOptionPane.ERROR_MESSAGE );

				return;
			}
		}

		// The minimum is checked only against minLimit; a minimum above maxLimit still fails
		// later, because the maximum must exceed it yet stay within maxLimit.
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

		// Equal values are rejected too, so an accepted range always has a positive width.
		if ( maxValue <= minValue )
		{
			msg5 = dialog.bundle.getString( "Error_chart_max_smaller_than_min" );
			JOptionPane.showMessageDialog( dialog.owner, msg5, msg1, JOptionPane.ERROR_MESSAGE );

			return;
		}

		// The result keeps the typed text rather than the parsed numbers, so entries such as "5."
		// or "05" reach the caller exactly as entered.
		dialog.result = dialog.minField.getText() + ":" + dialog.maxField.getText();
		dialog.dispose();
	}
}
