/*
 * Forwards each tick of the ball panel's Swing timer to that panel's repaint, so the timer drives
 * the periodic redraw.
 */
package unnamed;

final class BallRepaintListener implements java.awt.event.ActionListener
{
    private BallPanel panel;

    BallRepaintListener(BallPanel panel)
    {
        this.panel = panel;
    }

    @Override public final void actionPerformed(java.awt.event.ActionEvent e)
    {
        this.panel.repaint();
    }
}
