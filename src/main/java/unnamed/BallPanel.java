package unnamed;

/**
 * JPanel descendant to render the image of a ball on a circular gradient background.
 * A timer invokes the repaint method periodically to render the content into the screen.
 */
@SuppressWarnings("serial")
public final class BallPanel extends javax.swing.JPanel
{
    /**
     * Affine transformation used by the ball.
     */
    private java.awt.geom.AffineTransform transform = new java.awt.geom.AffineTransform();
    /**
     * Width and height for the panel.
     */
    private int size;
    /**
     * Size divided by two.
     */
    private int halfSize;
    /**
     * Current location of the ball top left edge.
     */
    public double posX, posY;
    /**
     * Coordinates of the movement history.
     */
    public double[] historyX, historyY;
    /**
     *  Index to the history array.
     */
    public int index;
    /**
     * Amount of history points to record for tracking the ball path.
     */
    public final int trailLength;
    /**
     * Timer used to trigger repaint events to enforce a specified update interval. */
    private javax.swing.Timer repaintTimer;
    /**
     * Image to present the ball.
     */
    private java.awt.Image image;
    /**
     * Pre-allocated paint object for drawing the background gradient.
     */
    private java.awt.RadialGradientPaint gradient;
    /**
     * Size for the ball.
     */
    private int ballSize;

    /**
     * Constructs and initializes the ball panel.
     *
     * @param width Not used.
     * @param height Not used.
     * @param image Ball image.
     */
    public BallPanel(int width, int height, java.awt.Image image)
    {
        // The panel is 480 px with a 240 px half size. The ball is 45 px. The width and height
        // arguments are ignored.
        this.image = image;
        size = 480;
        halfSize = 240;
        ballSize = 45;
        index = 0;
        trailLength = 100;
        historyX = new double[trailLength];
        historyY = new double[trailLength];

        // Repaints every 20 ms, about 50 times a second. posX and posY are public and are picked
        // up on the next tick.
        repaintTimer = new javax.swing.Timer(20, new BallRepaintListener(this));
        repaintTimer.start();
        java.awt.geom.Point2D.Float center = new java.awt.geom.Point2D.Float(halfSize, halfSize);
        java.awt.Color colors[] = new java.awt.Color[]{new java.awt.Color(0xB5E917), new java.awt.Color(0xC3FB17)};
        float[] fractions = new float[]{0.6f, 1f};
        // The background stays the first colour out to 60% of the 240 px radius, then blends to
        // the second colour at the rim.
        gradient = new java.awt.RadialGradientPaint(center, halfSize, fractions, colors, java.awt.MultipleGradientPaint.CycleMethod.NO_CYCLE);
    }

    @Override public void addNotify()
    {
        super.addNotify();
        repaintTimer.start();
    }

    @Override public void removeNotify()
    {
        repaintTimer.stop();
        super.removeNotify();
    }

    /**
     * Return the desired display size for the component.
     *
     * @return Width and height this panel is configured to use.
     */
    @Override public final java.awt.Dimension getPreferredSize()
    {
        return new java.awt.Dimension(size, size);
    }

    /**
     * Draws the surface.
     *
     * @param g Graphics object for drawing the image on.
     */
    @Override protected final void paintComponent(java.awt.Graphics g)
    {
        super.paintComponent(g);
        java.awt.Graphics2D g2d = (java.awt.Graphics2D)g;
        java.awt.Stroke originalStroke = g2d.getStroke();
        java.awt.Paint originalPaint = g2d.getPaint();
        java.awt.geom.AffineTransform originalTransform = g2d.getTransform();

        // Reset on every paint so the centring translate does not accumulate.
        transform.setToIdentity();
        g2d.setRenderingHints
        (
            new java.awt.RenderingHints
            (
                java.awt.RenderingHints.KEY_ANTIALIASING,
                java.awt.RenderingHints.VALUE_ANTIALIAS_ON
            )
        );

        g2d.setStroke(new java.awt.BasicStroke(3f, java.awt.BasicStroke.CAP_BUTT, java.awt.BasicStroke.JOIN_MITER));
        g2d.setPaint(gradient);
        g2d.fill(new java.awt.geom.Ellipse2D.Double(0, 0, size, size));

        g2d.setStroke(new java.awt.BasicStroke(3f, java.awt.BasicStroke.CAP_BUTT, java.awt.BasicStroke.JOIN_MITER));
        g2d.setColor(java.awt.Color.BLACK);
        g2d.drawOval(0, 0, size, size);

        // Mark the center point.
        g2d.setColor(java.awt.Color.WHITE);
        g2d.drawRect(halfSize, halfSize, 2, 2);
        // Translates by 240 - 22 = 218, so posX and posY are relative to the centre. At (0, 0) the
        // 45 px ball spans 218 to 263, centred on the 240 mark.
        transform.translate(halfSize - (ballSize / 2), halfSize - (ballSize / 2));
        g2d.transform(transform);

        // Draw the ball in the current position.
        int ballX, ballY;
        float[] fractions = new float[]{0.2f, 0.8f, 1f};
        java.awt.Color[] colors = new java.awt.Color[]{java.awt.Color.WHITE, java.awt.Color.BLUE.brighter(), java.awt.Color.BLUE.brighter()};
        int halfBallSize = (ballSize / 2);
        // The gradient centre sits 11 px (half of halfBallSize) inside the ball's corner. The
        // focus is at the ball's top edge, 22 px across.
        java.awt.geom.Point2D.Float center = new java.awt.geom.Point2D.Float((float)(ballX = (int)posX) + halfBallSize / 2, (float)(ballY = (int)posY) + halfBallSize / 2);
        java.awt.geom.Point2D.Float focus = new java.awt.geom.Point2D.Float(ballX + halfBallSize, ballY);
        g2d.setPaint( new java.awt.RadialGradientPaint(center, halfBallSize, focus, fractions, colors, java.awt.MultipleGradientPaint.CycleMethod.REFLECT));
        java.awt.geom.Ellipse2D.Double ball = new java.awt.geom.Ellipse2D.Double(ballX, ballY, ballSize, ballSize);
        g2d.draw(ball);
        g2d.fill(ball);
        // The image is drawn at the same top left as the ball, on top of the shaded circle.
        g2d.drawImage(image, ballX, ballY, null);

        g2d.setStroke(new java.awt.BasicStroke((float)1, java.awt.BasicStroke.CAP_BUTT, java.awt.BasicStroke.JOIN_MITER));
        g2d.setColor(java.awt.Color.WHITE);
        // A 45 px square at the translated origin marks where the ball sits when posX and posY are
        // zero.
        g2d.drawRect(0, 0, (int)ballSize, (int)ballSize);

        g2d.setStroke(originalStroke);
        g2d.setPaint(originalPaint);
        g2d.setTransform(originalTransform);
    }
}
