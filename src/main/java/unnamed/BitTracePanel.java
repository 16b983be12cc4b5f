/*
 * Draws a 32-bit value as a square-wave trace. The path starts high, and each bit, from the most
 * significant down, takes one cell, stepping down or up only when the level changes; each cell
 * also gets a 0 or 1 label. setBits stores a new value and asks for a repaint, and paintComponent
 * rebuilds the whole path from the stored bits every time.
 */
package unnamed;

import java.awt.Color;

/**
 * Panel capable of drawing two dimensional diagrams of digital bit signals.
 */
@SuppressWarnings("serial")
public final class BitTracePanel extends javax.swing.JPanel
{
    private long bits;
    private int cellWidth = 12 * 2 + 1;
    private int rowHeight = 12 * 2 + 1;
    private int bitCount;
    private Color lineColor;
    private Color textColor;
    private int fontSize;
    private int margin = 5;
    private boolean showValues = true;

    public BitTracePanel(int capacityHorizWh, int capacityVertWh, int lineThickness, long data, Color lineColor, Color textColor)
    {
        super();
        // Leaves room for 32 bit cells plus a leading and a trailing cell: 34 * 25 + 5 = 855 wide
        // and 25 + 5 = 30 high.
        setPreferredSize(new java.awt.Dimension(
             (32 + 2) * cellWidth + margin,
             rowHeight + margin));
        // The trace colour is fixed to red here, and the lineColor argument becomes the
        // background.
        this.lineColor = java.awt.Color.red;
        this.fontSize = 8;
        this.textColor = textColor;
        this.setBackground(lineColor);
        this.bitCount = 32;
        this.bits = data;
    }

    @Override public final void paintComponent(java.awt.Graphics g)
    {
        super.paintComponent(g);

        java.awt.Graphics2D g2d = (java.awt.Graphics2D)g;

        java.awt.geom.GeneralPath path = new java.awt.geom.GeneralPath(java.awt.geom.GeneralPath.WIND_EVEN_ODD, 64);

        // Shift binds looser than minus, so this is 1L << 31: only bits 31 down to 0 of the long
        // are drawn.
        long mask = 1L << bitCount - 1;
        int x = 0;
        // y == margin (5) is the high level and y == rowHeight (25) the low level; the checks
        // below compare against exactly these two values.
        int y = margin;

        // Start the trace at the high level.
        path.moveTo(x, y);

        // Leading horizontal segment.
        x += cellWidth;
        path.lineTo(x, y);

        for (int i = 0; i < bitCount; i++)
        {
            int data;
            if ((bits & mask) == 0x00000000)
            {
                data = 0;
                // The vertical edge is added only on a change, so a run of equal bits stays one
                // flat line.
                if (y == margin)
                {
                    y = rowHeight;
                    path.lineTo(x, y);
                }
            }
            else
            {
                data = 1;
                if (y == rowHeight)
                {
                    y =  margin;
                    path.lineTo(x, y);
                }
            }
            String dataString = "";
            if (showValues)
            {
                int numDPI = java.awt.Toolkit.getDefaultToolkit().getScreenResolution() ;
                // Converts points to pixels: at 96 dpi, 8 * 96 / 72 = 10.67, which rounds to 11.
                float scaledFontSize = (int)java.lang.Math.round((double)fontSize * numDPI / 72);
                g2d.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, (int)scaledFontSize));
                g2d.setColor(textColor);
                dataString = (data == 0 ? "0" : "1");
                java.awt.FontMetrics fontMetrics;
                int labelWidth = (fontMetrics = g2d.getFontMetrics()).stringWidth(dataString);
                g2d.drawString
                (
                    dataString,
                    x + cellWidth / 2 - labelWidth / 2,
                    (int)((double)rowHeight / 2) + (int)((scaledFontSize / 2))
                );
                g2d.setColor(lineColor);
            }
            // Advances one cell after the label is placed, so the label sits centred in the cell
            // the bit occupies.
            path.lineTo(x +=  cellWidth, y);
            mask = mask >> 1;
        }
        // Returns the trace to the high level so it ends where it started.
        if(y == rowHeight)
        {
            y = margin;
            path.lineTo(x, y);
        }

        // Final horizontal line.
        path.lineTo(x + cellWidth, y);
        g2d.setColor(lineColor);
        g2d.draw(path);
    }

    /**
     * Sets the bits to draw.
     *
     * @param bits Bit pattern to draw.
     */
    public final void setBits(long bits)
    {
        if (this.bits != bits)
        {
            // The repaint is requested only when the value actually changes.
            this.bits = bits;
            this.repaint();
        }
    }
}
