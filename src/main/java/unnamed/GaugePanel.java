package unnamed;

/**
 * A panel capable of rendering an analog gauge.
 */
@SuppressWarnings("serial")
public final class GaugePanel extends javax.swing.JPanel
{
    /**
     * Transformation applied to the whole gauge when it is drawn inside a border.
     */
    private java.awt.geom.AffineTransform transform = new java.awt.geom.AffineTransform();
    /**
     * Label for the reading.
     */
    private java.lang.String title;
    /**
     * Width and height of the gauge.
     */
    private int diameter;
    /**
     * Width and height of the gauge divided by two.
     */
    private int radius;
    /**
     * Current angle of the needle.
     */
    public double angle;
    /**
     * Font used to render the reading value.
     */
    private java.awt.Font valueFont;
    /**
     * Font used to render the labels around the gauge.
     */
    private java.awt.Font labelFont;
    /**
     * Flag for indicating are we rendering inside a border.
     */
    private boolean bordered = false;
    /**
     * Enabled flag, set to false on construction.
     */
    private boolean enabled;
    /**
     * Timer for forcing the repaint events at given time intervals.
     */
    private javax.swing.Timer repaintTimer;
    /**
     * Center point of the gauge.
     */
    private java.awt.geom.Point2D center;
    /**
     * Conversion factor from degrees to radians.
     */
    private double radiansPerDegree;
    /**
     * Radius of the inner end of the tick marks.
     */
    private int labelRadius;
    /**
     * Cache for the precalculated coordinates of the major ticks inner and outer bounds and of their labels.
     */
    private int majorInnerX[], majorInnerY[], majorOuterX[], majorOuterY[], labelX[], labelY[];
    /**
     * Cache for the precalculated X and Y coordinates for the minor ticks inner and outer bounds.
     */
    private int minorInnerX[], minorInnerY[], minorOuterX[], minorOuterY[];
    /**
     * Line strokes with widths one and three.
     */
    private java.awt.BasicStroke thinStroke, thickStroke;

    /**
     * Constructs and initializes the panel.
     *
     * @param title Label for the gauge.
     * @param capacity Not used.
     */
    public GaugePanel(java.lang.String title, int capacity)
    {
        // All geometry is computed once here and cached in the arrays that paintComponent reads.
        this.title = title;
        this.enabled = false;

        // Diameter 280 gives radius 140 and a centre at (140, 140).
        diameter = 280;
        radius = diameter / 2;

        valueFont = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 20);
        labelFont = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 11);
        thinStroke = new java.awt.BasicStroke((float)1, java.awt.BasicStroke.CAP_BUTT, java.awt.BasicStroke.JOIN_MITER);
        thickStroke = new java.awt.BasicStroke((float)3, java.awt.BasicStroke.CAP_BUTT, java.awt.BasicStroke.JOIN_MITER);
        center = new java.awt.geom.Point2D.Double((double)radius, (double)radius);
        radiansPerDegree = java.lang.Math.PI / (double)180;

        // Inner end of the tick marks.
        labelRadius = (int)((double)radius * 0.92);

        // The 12 major ticks are 7 angles from 0 to 180 plus 5 from -30 to -150.
        majorInnerX = new int[12];
        majorInnerY = new int[12];
        majorOuterX = new int[12];
        majorOuterY = new int[12];
        labelX = new int[12];
        labelY = new int[12];

        // The 59 minor ticks are 6 to 354 in steps of 6. They also fall on the major tick angles.
        minorInnerX = new int[59];
        minorInnerY = new int[59];
        minorOuterX = new int[59];
        minorOuterY = new int[59];

        int counter = 0;
        // Angles run counterclockwise from the 3 o'clock position; y is subtracted because screen
        // y grows downward.
        for (int degrees = 0; degrees < 210; degrees = degrees + 30)
        {
            double cosValue = java.lang.Math.cos((double)degrees * radiansPerDegree);
            double sinValue = java.lang.Math.sin((double)degrees * radiansPerDegree);
            majorInnerX[counter] = (int)center.getX() + (int)(cosValue * (double)labelRadius);
            majorInnerY[counter] = (int)center.getY() - (int)(sinValue * (double)labelRadius);
            majorOuterX[counter] = (int)center.getX() + (int)(cosValue * (double)this.radius);
            majorOuterY[counter] = (int)center.getY() - (int)(sinValue * (double)this.radius);

            // This local shadows the field: 140 * 0.87 = 121.8, truncated to 121. That places
            // labels inside the tick inner ends at 128.
            int labelRadius = (int)((double)this.radius * 0.87);
            int labelOffsetX = (int)(cosValue * (double)labelRadius);
            int labelOffsetY = (int)(sinValue * (double)labelRadius);
            labelX[counter] = (int)center.getX() + labelOffsetX;
            labelY[counter] = (int)center.getY() - labelOffsetY;

            counter++;
        }
        // The loop stops before -180 because that angle is the same point as 180, which is already
        // drawn.
        for (int degrees = -30; degrees > -180; degrees = degrees - 30)
        {
            double cosValue = java.lang.Math.cos((double)degrees * radiansPerDegree);
            double sinValue = java.lang.Math.sin((double)degrees * radiansPerDegree);
            majorInnerX[counter] = (int)center.getX() + (int)(cosValue * (double)labelRadius);
            majorInnerY[counter] = (int)center.getY() - (int)(sinValue * (double)labelRadius);
            majorOuterX[counter] = (int)center.getX() + (int)(cosValue * (double)this.radius);
            majorOuterY[counter] = (int)center.getY() - (int)(sinValue * (double)this.radius);

            int labelRadius = (int)((double)this.radius * 0.87);
            int labelOffsetX = (int)(cosValue * (double)labelRadius);
            int labelOffsetY = (int)(sinValue * (double)labelRadius);
            labelX[counter] = (int)center.getX() + labelOffsetX;
            labelY[counter] = (int)center.getY() - labelOffsetY;

            counter++;
        }
        counter = 0;
        for (int degrees = 6; degrees < 360; degrees = degrees + 6)
        {
            double cosValue = java.lang.Math.cos((double)degrees * radiansPerDegree);
            double sinValue = java.lang.Math.sin((double)degrees * radiansPerDegree);
            minorInnerX[counter] = (int)center.getX() + (int)(cosValue * (double)labelRadius);
            minorInnerY[counter] = (int)center.getY() - (int)(sinValue * (double)labelRadius);
            minorOuterX[counter] = (int)center.getX() + (int)(cosValue * (double)this.radius);
            minorOuterY[counter] = (int)center.getY() - (int)(sinValue * (double)this.radius);

            counter++;
        }
        // Repaints every 40 ms, about 25 times a second, starting at construction. Writers only
        // set the public angle; the next tick shows it.
        repaintTimer = new javax.swing.Timer(40, new GaugeRepaintListener(this));
        repaintTimer.start();
    }

    /**
     * Restarts the repaint timer when the panel is added to a displayable hierarchy.
     */
    @Override public void addNotify()
    {
        super.addNotify();
        repaintTimer.start();
    }

    /**
     * Stops the repaint timer when the panel is removed from its displayable hierarchy.
     */
    @Override public void removeNotify()
    {
        repaintTimer.stop();
        super.removeNotify();
    }

    /**
     * Get the preferred size of this component.  This component requests a width and height that is
     * large enough to draw the gauge at its full, circular size.  If a border is set on this component,
     * then the additional border size is added in all four directions.
     *
     * @return A Dimension object specifying the width and height that this component would like to have.
     */
    @Override public final java.awt.Dimension getPreferredSize()
    {
        // 280 x 280, or 310 x 310 when bordered, with 15 px added on each side.
        int width = diameter;
        int height = diameter;

        if (bordered)
        {
            // Account for the border insets.
            width += (15 * 2);
            height += (15 * 2);
        }
        return new java.awt.Dimension(width, height);
    }

    /**
     * Render the gauge in the specified Graphics object. If this component has a border,
     * then the gauge is drawn offset inside the border.
     */
    @Override protected final void paintComponent(java.awt.Graphics g)
    {
        super.paintComponent(g);

        if (this.isOpaque())
        {
            // Paint normal background color.
            g.setColor(this.getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        java.awt.Graphics2D g2d = (java.awt.Graphics2D)g;

        // Resetting to identity first keeps the 15 px offset from accumulating across
        // repaints.
        transform.setToIdentity();
        if (bordered)
        {
            transform.translate((double)15, (double)15);
        }

        // The originals are restored at the end because this Graphics is shared with later
        // painting.
        java.awt.Stroke originalStroke = g2d.getStroke();
        java.awt.Paint originalPaint = g2d.getPaint();
        java.awt.geom.AffineTransform originalTransform = g2d.getTransform();
        g2d.transform(transform);
        g2d.setRenderingHints
        (
            new java.awt.RenderingHints
            (
                java.awt.RenderingHints.KEY_ANTIALIASING,
                java.awt.RenderingHints.VALUE_ANTIALIAS_ON
            )
        );

        // Paint the plate of the gauge.
        g2d.setPaint
        (
            new java.awt.GradientPaint
            (
                diameter,
                diameter,
                java.awt.Color.BLACK,
                (float)0,
                (float)0,
                new java.awt.Color(220, 220, 220, 255)
            )
        );
        // The gradient runs from black at the lower right (280, 280) to light grey at the upper
        // left.
        g2d.fill(new java.awt.geom.Ellipse2D.Double((double)0, (double)0, diameter, diameter));
        g2d.setStroke(thickStroke);

        // Major ticks and their labels are drawn in white.
        g2d.setColor(java.awt.Color.WHITE);
        g2d.setFont(labelFont);
        g2d.addRenderingHints
        (
            new java.awt.RenderingHints
            (
                java.awt.RenderingHints.KEY_TEXT_ANTIALIASING,
                java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON
            )
        );
        java.awt.font.FontRenderContext fontContext = g2d.getFontRenderContext();
        int counter = 0;

        // These loops must match the constructor loops in order and count, because counter indexes
        // the cached arrays.
        for (int degrees = 0; degrees < 210; degrees = degrees + 30)
        {
            g2d.draw
            (
                new java.awt.geom.Line2D.Double
                (
                    majorInnerX[counter],
                    majorInnerY[counter],
                    majorOuterX[counter],
                    majorOuterY[counter]
                )
            );

            // Save the tick mark transform so we can return it after drawing the label.
            java.awt.geom.AffineTransform temp = g2d.getTransform();

            // Rotate the drawing context so that the label is drawn in the correct tick direction.
            java.awt.geom.AffineTransform transform = new java.awt.geom.AffineTransform();
            transform.translate((double)labelX[counter], (double)labelY[counter]);
            // Rotating by 90 - degrees turns each label so its top faces the rim. At 90 there is
            // no rotation.
            transform.rotate(java.lang.Math.toRadians((double)90 - (double)degrees));
            g2d.transform(transform);

            java.lang.String tempString;
            float width = (float)new java.awt.font.TextLayout(tempString=String.valueOf(degrees), labelFont, fontContext).getBounds().getWidth();
            float height = (float)new java.awt.font.TextLayout(tempString, labelFont, fontContext).getBounds().getHeight();
            // The label is centred on its anchor, with the baseline one text height toward the
            // centre.
            g2d.drawString(String.valueOf(degrees),  -width / 2, height);
            // Restoring here keeps the next label's translate from being applied relative to this
            // one.
            g2d.setTransform(temp);
            counter++;
        }
        for (int degrees = -30; degrees > -180; degrees = degrees - 30)
        {
            g2d.draw
            (
                new java.awt.geom.Line2D.Double
                (
                    majorInnerX[counter],
                    majorInnerY[counter],
                    majorOuterX[counter],
                    majorOuterY[counter]
                )
            );

            // Save the tick mark transform so we can return it after drawing the label.
            java.awt.geom.AffineTransform temp = g2d.getTransform();
            // Rotate the drawing context so that the label is drawn in the correct tick direction.
            java.awt.geom.AffineTransform transform = new java.awt.geom.AffineTransform();
            transform.translate((double)labelX[counter], (double)labelY[counter]);
            transform.rotate(java.lang.Math.toRadians((double)90 - (double)degrees));
            g2d.transform(transform);

            java.lang.String tempString;
            float width = (float)new java.awt.font.TextLayout(tempString=String.valueOf(degrees), labelFont, fontContext).getBounds().getWidth();
            float height = (float)new java.awt.font.TextLayout(tempString, labelFont, fontContext).getBounds().getHeight();
            g2d.drawString( String.valueOf(degrees), -width / 2, height);
            g2d.setTransform(temp);
            counter++;
        }
        g2d.setStroke(thinStroke);
        counter = 0;

        for (int degrees = 6; degrees < 360; degrees = degrees + 6)
        {
            g2d.draw
            (
                new java.awt.geom.Line2D.Double
                (
                    minorInnerX[counter],
                    minorInnerY[counter],
                    minorOuterX[counter],
                    minorOuterY[counter]
                )
            );
            counter++;
        }
        // Calculate the coordinates for the three points that will define the hand.
        double radians = java.lang.Math.toRadians(angle);
        double cosValue = java.lang.Math.cos(radians);
        double sinValue = java.lang.Math.sin(radians);

        // The hand is a triangle from the tip to two base points beside the center.
        int handRadius = (int)((double)radius * 0.95);
        int pathXPoints[] =
        {
            (int)center.getX() + (int)(cosValue * handRadius),
            (int)center.getX() + (int)((double)diameter * 0.03 * java.lang.Math.cos(radians + java.lang.Math.toRadians((double)90))),
            (int)center.getX() + (int)((double)diameter * 0.03 * java.lang.Math.cos(radians + java.lang.Math.toRadians(-90)))
        };
        int pathYPoints[] =
        {
             (int)center.getY() - (int)(sinValue * handRadius),
             (int)center.getY() - (int)((double)diameter * 0.03 * java.lang.Math.sin(radians + java.lang.Math.toRadians(90))),
             (int)center.getY() - (int)((double)diameter * 0.03 * java.lang.Math.sin(radians + java.lang.Math.toRadians(-90)))
        };

        // Draw the hand.
        java.awt.geom.GeneralPath path = new java.awt.geom.GeneralPath(java.awt.geom.GeneralPath.WIND_EVEN_ODD, 3);
        path.moveTo(pathXPoints[0], pathYPoints[0]);

        for (int i = 1; i < 3; i++)
        {
            path.lineTo(pathXPoints[i], pathYPoints[i]);
        }
        path.closePath();
        g2d.setColor(java.awt.Color.RED);
        g2d.fill(path);

        // Draw the center circle.
        g2d.setColor(java.awt.Color.GRAY);
        // A grey hub 22.4 px across, with a black dot 11.2 px across on top.
        g2d.fill(new java.awt.geom.Ellipse2D.Double
        (
             (double)center.getX() - (double)diameter * 0.04,
             (double)center.getY() - (double)diameter * 0.04,
             (double)diameter * 0.08,
             (double)diameter * 0.08
        ));
       g2d.setColor(java.awt.Color.BLACK);
        g2d.fill(new java.awt.geom.Ellipse2D.Double
        (
             (double)center.getX() - (double)diameter * 0.02, (double)center.getY() - (double)diameter * 0.02, (double)diameter * 0.04, (double)diameter * 0.04
        ));

        g2d.setFont(valueFont);
        g2d.setColor(java.awt.Color.WHITE);

        java.lang.String label = ChecksumUtil.formatDecimalLocale
        (
            java.util.Locale.US,
            ',',
            "##0.00",
            (double)angle,
            java.math.RoundingMode.HALF_UP
        ) + " \u00b0"; // °
        float labelWidth = (float)new java.awt.font.TextLayout(label, valueFont, fontContext).getBounds().getWidth();
        // The value is centred at y = 140 + 70 = 210, below the hub. The title goes at y = 70,
        // above it.
        g2d.drawString(label, (float)radius - labelWidth / 2, (float)radius + radius / 2);

        if (title != null)
        {
            labelWidth = (float)new java.awt.font.TextLayout(title, valueFont, fontContext).getBounds().getWidth();
            g2d.drawString(title, (float)radius - labelWidth / 2, radius / 2);
        }
        g2d.setStroke(originalStroke);
        g2d.setPaint(originalPaint);
        g2d.setTransform(originalTransform);
    }

    /**
     * Overrides the parent method to set a flag indicating that we are drawing original drawing surface
     * inside a border.
     *
     * @param border The Border object to set, or null to remove the border.
     */
    @Override public final void setBorder(javax.swing.border.Border border)
    {
        super.setBorder(border);
        if (border != null)
        {
            this.bordered = true;
        }
        else
        {
            this.bordered = false;
        }
    }
}
