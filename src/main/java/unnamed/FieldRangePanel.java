/*
 * Draws named bit-field spans lined up with the bit trace cells. The preferred size matches
 * BitTracePanel. Each range covers as many cells as its width, with its name centred on the span
 * and a divider at its right edge.
 */
package unnamed;

import java.awt.Color;

/**
 * Draws indicator for the location of a bit field for the bit tracer panel.
 */
@SuppressWarnings("serial")
public final class FieldRangePanel extends javax.swing.JPanel
{
    private int cellWidth = 12 * 2 + 1;
    private int rowHeight = 12 * 2 + 1;
    private int fontSize;
    private int margin = 5;
    private java.util.ArrayList ranges;

    public FieldRangePanel(int capacityHorizWh, int capacityVertWh, int lineThickness, Color lineColor, java.util.ArrayList ranges)
    {
        super();
        setPreferredSize(new java.awt.Dimension((32 + 2) * cellWidth + margin, rowHeight + margin));
        this.fontSize = 8;
        this.setBackground(lineColor);
        // The list is kept by reference and read at each paint, so changes to it appear on the
        // next repaint.
        this.ranges = ranges;
    }

    @Override public final void paintComponent(java.awt.Graphics g)
    {
        super.paintComponent(g);

        java.awt.Graphics2D g2d;
        (g2d=(java.awt.Graphics2D)g).setColor(Color.BLACK);

        int numDPI = java.awt.Toolkit.getDefaultToolkit().getScreenResolution() ;
        float scaledFontSize = (int)java.lang.Math.round((double)fontSize * numDPI / 72);
        g2d.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, (int)scaledFontSize));

        // Leftmost vertical line.
        g2d.drawLine(cellWidth, 0, cellWidth, rowHeight);

        // Starts at 1 because the first cell lines up with the trace's leading segment.
        int cellCounter = 1;

        java.util.Iterator iterator = ranges.iterator();
        while (iterator.hasNext())
        {
            AddressRange bit = (AddressRange)iterator.next();
            String range[] = null;
            // An address with no colon, such as "5", is one bit: it advances one cell with no
            // label and no divider.
            if ((range = bit.address.split(":")).length == 1)
            {
                cellCounter++;
                continue;
            }
            // "high:low" is inclusive, so "7:4" gives 7 - 4 + 1 = 4 cells.
            int fieldWidthBits = (Integer.parseInt(range[0]) - Integer.parseInt(range[1])) + 1;
            java.awt.FontMetrics fontMetrics;
            // Centres the name over the span: with cellCounter 1 and a width of 4, the name's
            // centre falls at 25 + 4 * 25 / 2 = 75.
            int xloc = cellCounter * cellWidth + fieldWidthBits * cellWidth / 2
                - (fontMetrics = g2d.getFontMetrics()).stringWidth(bit.name) / 2;
            int yloc = (int)((double)rowHeight / 2) + (int)((scaledFontSize / 2));
            g2d.drawString(bit.name, xloc, yloc);
            cellCounter += fieldWidthBits;
            // Draws the divider after advancing the counter, so it marks the span's right edge.
            g2d.drawLine(cellCounter * cellWidth, 0, cellCounter * cellWidth, rowHeight);
        }
    }
}
