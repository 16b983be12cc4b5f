package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

/**
 * The Class LedIndicator provides a LED like UI component for visual display of an on/off state.
 * <p><p>
 * Note that there are two constructors, one for round LEDs, the other for rectangular LEDs
 */
public final class LedIndicator extends JComponent
{

	/** The on/off state for this LED. */
	public boolean on;
	
	/** The x position where to draw this LED. */
	private int x = 0;
	/** The y position where to draw this LED. */
	private int y = 0;
	/** The width of this LED. */
	private int width = 15;
	/** The height of this LED. */
	private int height = 15;
	/** The flag indicating if this LED is showing on/off state. */
	private boolean showState;
	/** The text label for this LED. */
	private String label;
	/** The shape of this LED. */
	private int shape;
	/** The LED color when on. */
	public Color onColor = Color.GREEN;
	/** The LED color when off. */
	public Color offColor = Color.BLACK;
	/** The font size used for showing LED label. */
	public int fontSize = 8;
	/** The label color. */
	private Color labelColor = Color.BLACK;
	/** The flag indicating if this LED can be used as being clickable or not. */
	private boolean clickable = false;
	
	/** The off click mouse listener. */
	private MouseListener offClickListener = new OffClickListener(this);
	
	/** The toggle click mouse listener. */
	private MouseListener toggleClickListener = new ToggleClickListener(this);
	
	/**
	 * Instantiates a new round LedIndicator without state display and label.
	 * 
	 * @param x0 not used
	 * @param y0 not used
	 * @param width0 not used
	 * @param height0 not used
	 * @param on0 the on state
	 * @param label0 not used
	 * @param fontSize0 not used
	 * @param labelColor0 not used
	 */
	public LedIndicator(int x0, int y0, int width0, int height0, boolean on0, String label0, int fontSize0, int labelColor0)
	{
		// Size stays 15x15 at the origin and the font size stays 8, whatever is passed. Shape 0 is
		// the round LED.
		this.on = on0;
		this.showState = false;
		this.label = null;
		this.shape = 0;
	}
	
    /**
     * Instantiates a new Led indicator with rectangular shape.
     * 
	 * @param x0 not used
	 * @param y0 not used
	 * @param width0 not used
	 * @param height0 not used
	 * @param on0 the on state
	 * @param showState0 a flag defining whether to show on/off state on the LED
	 * @param label0 the display label to use
	 * @param fontSize0 not used
	 * @param labelColor0 not used
     */
    public LedIndicator( int x0, int y0, int width0, int height0, boolean on0, boolean showState0, String label0, int fontSize0, int labelColor0 )
    {
    	this.on = on0;
    	this.showState = showState0;
    	this.label = label0;
    	// Any shape other than 0 is drawn as a rectangle.
    	this.shape = 1;
    }
    
	/**
	 * Gets the preferred size. Simply returns the width and height instance variables.
	 * 
	 * @return the preferred size of this LED
	 */
    @Override
    public final Dimension getPreferredSize()
    {
        // Always 15x15, so the label drawn to the right is clipped unless the layout gives the
        // component more width.
        return new Dimension(width,height);
    }
    
	/**
	 * Paints the component using the graphical settings stored as instance variables.
	 * 
	 * @param g the graphics object
	 */
    @Override
    public final void paintComponent( Graphics g )
    {
    	super.paintComponent( g );
        Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
    	        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        
        // Text color for displaying the LED state (on/off)
        Color stateColor = Color.WHITE;
        
        if ( on )
        {
        	g2d.setColor(onColor);
        	// State text is black on the on color and white on the off color.
        	stateColor = Color.BLACK;
        }
        else
        {
        	g2d.setColor(offColor);
        }

        if (shape == 0)
        {
        	// draw the LED as round shape
        	g2d.fillOval( x, y, width, height);
        }
        else
        {
        	// draw the LED as rectangular shape
        	g2d.fillRect( x, y, width, height);
        }

        // handle the font size
        int dpi = Toolkit.getDefaultToolkit().getScreenResolution();
        // Points are converted to pixels. Example: 8 pt at 96 dpi is round(10.67), which is 11 px.
        int finalFontSize = (int) Math.round(fontSize * dpi / 72.0);
        g2d.setFont(new Font("Arial", Font.PLAIN, finalFontSize));
        
        if (showState)
        {
            // set the text color
            g2d.setColor(stateColor);
            // get the text to display
            final String displayTxt = on ? "1" : "0";
            // get the width of the text
            final int txtWidth = g2d.getFontMetrics().stringWidth(displayTxt);
        	// The text is centred horizontally. Its baseline is the vertical centre plus half the
        	// font size. Example: height 15 and size 11 give 7 + 5 = 12.
        	g2d.drawString(displayTxt, x + width / 2 - txtWidth / 2, y + (int) (height / 2.0) + (int) (finalFontSize / 2.0));
        }

        if (label != null)
        {
            g2d.setColor(labelColor);
            final int txtOffset = 10;
        	// The label starts 10 px past the LED's right edge.
        	g2d.drawString(label, x + width + txtOffset, y + (int) (height / 2.0) + (int) (finalFontSize / 2.0));
        }
    }

    /**
     * Sets the on/off state of this LED and repaints it.
     * 
     * @param on0 the state to set in this LED
     */
    public final void setOn( boolean on0 )
    {
        on = on0;
        // Assigning the public field on directly does not repaint; this method does.
        repaint();
    }
}
