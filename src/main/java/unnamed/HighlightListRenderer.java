package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * The Class HighlightListRenderer provides a cell renderer for lists with highlight capability.
 */
public final class HighlightListRenderer extends DefaultListCellRenderer
{

	/** The array holding 'highlighted' settings for each corresponding field / index in the field list.*/
	public boolean[] highlighted;
	
	/** The highlight color. Basically the color to use for highlighted fields */
	private Color highlightColor = Color.LIGHT_GRAY;
	
	/**
	 * Instantiates a new HighlightListRenderer.
	 * 
	 * @param listItems the list items to show for which to use rendering
	 */
	public HighlightListRenderer(Object[] listItems) 
	{
		// initialize the highlight array
		highlighted = new boolean[listItems.length];
		clearHighlights();
	}

	/**
	 * Reset the highlighted array by clearing all the highlight settings.
	 */
	private void clearHighlights() 
	{
		for (int i = 0; i < highlighted.length; i++) 
		{
			highlighted[i] = false;
		}
	}
	
	/**
	 * Override the rendering and handle the colors using the 'highlighted' array
	 */
	@Override
	public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
	{
		final Color foreground = list.getForeground();
		Color background = list.getBackground();
		
		if (isSelected) 
		{
			// The highlight array is sized from the constructor items. A larger index throws, so
			// the list must not grow. Index -1 is never highlighted.
			if ((index >= 0) && highlighted[index]) 
			{
				// A highlight overrides the selection background, so selected highlighted rows
				// look like unselected highlighted ones.
				background = highlightColor;
			} 
			else 
			{
				background = list.getSelectionBackground();
			}
		} 
		else 
		{
			if ((index >= 0) && highlighted[index]) 
			{
				background = highlightColor;
			}
		}

		this.setBackground(background);
		this.setForeground(foreground);
		this.setFont(list.getFont());
	    // A null value shows as empty text.
	    setText((value == null) ? "" : value.toString());
	    // The same component is returned for every cell, so every call must set all its
	    // properties.
	    return this;
	}
}
