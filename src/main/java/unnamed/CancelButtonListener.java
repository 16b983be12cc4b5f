/*
 * Cancel button handler for RangeInputDialog: it sets the result to null and disposes the dialog,
 * so showDialog returns null.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelButtonListener
		implements ActionListener
{
	private RangeInputDialog dialog;

	CancelButtonListener( RangeInputDialog rangeDialog )
	{
		this.dialog = rangeDialog;
	}

	@ Override
public final void actionPerformed( ActionEvent e )
	{
		dialog.result = null;
		dialog.dispose();
	}
}
