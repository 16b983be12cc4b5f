/*
 * Modal prompt for a min/max pair, with two text fields seeded with formatted start values, a
 * checkbox that swaps them for data extremes, and OK and Cancel buttons plus Enter and Escape
 * bindings. The listeners have package access to the fields; they validate the text and set result
 * before disposing the dialog. showDialog hands back result once its blocking setVisible call
 * returns.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Modal dialog asking for a chart range; the result is "min:max", or null when cancelled.
 *
 * @ see #showDialog()
 */
@ SuppressWarnings("serial")
public final class RangeInputDialog
		extends JDialog
{
	// Parent frame, which the listeners also use as the parent of their error boxes.
	JFrame owner;
	ResourceBundle bundle;
	// Read by the validating listeners and rewritten by ManualCheckListener.
	JTextField minField;
	JTextField maxField;
	private JCheckBox manualCheckBox;
	private JButton okButton;
	private JButton cancelButton;
	// Set only by the OK and Enter listeners on success, or to null by the cancel listeners; it
	// stays null when the window is closed from its frame.
	String result;
	// Bounds enforced by the listeners: the minimum may not fall below minLimit, and the maximum
	// may not exceed maxLimit.
	double minLimit;
	double maxLimit;
	// Maximum number of digits allowed after the dot; it also sets the digit count in the display
	// pattern.
	final int decimalPlaces;

	public RangeInputDialog( JFrame parent, ResourceBundle bundle, Image icon, String dialogTitle, String message, double minLimit, double maxLimit, double minSeed, double maxSeed, int decimalNum, double dataMin, double dataMax )
	{
		super( parent, dialogTitle, true );

		owner = parent;
		this.bundle = bundle;
		setTitle( dialogTitle );
		setIconImage( icon );

		this.minLimit = minLimit;
		this.maxLimit = maxLimit;
		this.decimalPlaces = decimalNum;

		JPanel panel4 = new JPanel();
		panel4.setBackground( Color.WHITE );

		panel4.setLayout( new BoxLayout( panel4, BoxLayout.Y_AXIS ) );

		JLabel label1 = new JLabel( message );

		JLabel label3 = new JLabel( bundle.getString( "Minimum_data_text" ) );

		JLabel label4 = new JLabel( bundle.getString( "Maximum_data_text" ) );

		String formatPattern = "";

		// Builds one required digit followed by optional ones. Example: decimalNum 3 gives "0##",
		// so the pattern is "###0.0##"; decimalNum 0 leaves it empty, and the pattern ends at the
		// dot.
		for ( int count = 0; count < decimalPlaces; count++ )
		{
			if ( count == 0 )
			{
				formatPattern = formatPattern + "0";
			}
			else
			{
				formatPattern = formatPattern + "#";
			}
		}

		formatPattern = "###0." + formatPattern;

		minField = new JTextField();

		minField.setText( ChecksumUtil.formatDecimal( formatPattern, minSeed ) );

		maxField = new JTextField();

		maxField.setText( ChecksumUtil.formatDecimal( formatPattern, maxSeed ) );

		manualCheckBox = new JCheckBox( bundle.getString( "Manual_chart_range_seeds" ) );

		manualCheckBox.setSelected( false );

		manualCheckBox.setBackground( Color.WHITE );
		// The data extremes go in as the manual pair and the seeds as the auto pair, which matches
		// the unchecked start state in which the fields show the seeds.
		manualCheckBox.addActionListener( new ManualCheckListener( this, formatPattern, dataMin, dataMax, minSeed, maxSeed ) ); // NOI18N

		JPanel panel1 = new JPanel();

		panel1.setBackground( Color.WHITE );

		panel1.add( label1 );

		JPanel panel2 = new JPanel();

		panel2.setBackground( Color.WHITE );

		okButton = new JButton( bundle.getString( "Ok_button_text" ) );
		panel2.add( okButton );

		cancelButton = new JButton( bundle.getString( "Cancel_button_text" ) );
		panel2.add( cancelButton );

		JPanel panel3 = new JPanel();
		panel3.setBackground( Color.WHITE );

		GroupLayout layout3 = new GroupLayout( panel3 );

		panel3.setLayout( layout3 );
		layout3.setAutoCreateGaps( true );
		layout3.setAutoCreateContainerGaps( true );
		// The checkbox is centred above a two-column grid, with labels on the left and 65-pixel
		// fields on the right.
		layout3.setHorizontalGroup( 
			layout3.createSequentialGroup().addGroup( 
				layout3.createParallelGroup( GroupLayout.Alignment.CENTER ).addComponent( 
					manualCheckBox,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE ).addGroup( 
					layout3.createParallelGroup( GroupLayout.Alignment.LEADING ).addGroup( 
						layout3.createSequentialGroup().addGroup( 
							layout3.createParallelGroup( GroupLayout.Alignment.LEADING ).addComponent( 
								label3,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE ).addComponent( 
								label4,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE ) ).addGroup( 
							layout3.createParallelGroup( GroupLayout.Alignment.LEADING ).addComponent( 
								minField,
								GroupLayout.PREFERRED_SIZE,
								65,
								GroupLayout.PREFERRED_SIZE ).addComponent( 
								maxField,
								GroupLayout.PREFERRED_SIZE,
								65,
								GroupLayout.PREFERRED_SIZE ) ) ) ) ) );

		// Rows from the top: checkbox, minimum label and field, maximum label and field, with each
		// row aligned on the baseline.
		layout3.setVerticalGroup( 
			layout3.createSequentialGroup().addGroup( 
				layout3.createParallelGroup( GroupLayout.Alignment.BASELINE ).addComponent( 
					manualCheckBox,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE ) ).addGroup( 
				layout3.createParallelGroup( GroupLayout.Alignment.BASELINE ).addComponent( 
					label3,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE ).addComponent( 
					minField,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE ) ).addGroup( 
				layout3.createParallelGroup( GroupLayout.Alignment.BASELINE ).addComponent( 
					label4,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE ).addComponent( 
					maxField,
					GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE,
					GroupLayout.PREFERRED_SIZE ) ) );

		panel4.add( panel1 );

		panel4.add( panel3 );

		panel4.add( panel2 );

		add( panel4 );

		// Closing from the frame disposes the dialog without touching result, so it acts like
		// cancel.
		setDefaultCloseOperation( DISPOSE_ON_CLOSE );

		setResizable( false );
		// Application modality blocks input to every other window of the application while the
		// dialog is open.
		setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
		pack(); // compute the required dialog size
		// Centering needs the size computed by pack, so this call must follow it.
		setLocationRelativeTo( parent );

		ActionListener enterAction = new EnterKeyListener( this );
		// WHEN_IN_FOCUSED_WINDOW makes Enter trigger validation from any focused component,
		// including the text fields.
		getRootPane().registerKeyboardAction( enterAction, KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ), JComponent.WHEN_IN_FOCUSED_WINDOW );
		okButton.addActionListener( new OkButtonListener( this ) ); // NOI18N

		ActionListener cancelAction = new CancelKeyListener( this );
		// Escape is bound the same way and cancels the dialog.
		getRootPane().registerKeyboardAction( cancelAction, KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), JComponent.WHEN_IN_FOCUSED_WINDOW );

		cancelButton.addActionListener( new CancelButtonListener( this ) ); // NOI18N

		okButton.requestFocus();
	}

	public final String showDialog()
	{
		// For a modal dialog, setVisible(true) returns only after dispose, so result is final by
		// the time it is read.
		setVisible( true );

		return result;
	}
}
