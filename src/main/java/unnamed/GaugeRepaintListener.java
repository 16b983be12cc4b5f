/*
 * Forwards each tick of the gauge's repaint timer to the gauge panel's repaint, so the needle is
 * redrawn at the timer's interval.
 */
package unnamed;

final class GaugeRepaintListener implements java.awt.event.ActionListener
{
    private GaugePanel panel;

    GaugeRepaintListener(GaugePanel panel)
    {
        this.panel = panel;
    }

    @Override public final void actionPerformed(java.awt.event.ActionEvent e)
    {
        panel.repaint();
    }
}
