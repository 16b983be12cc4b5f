/*
 * Base for chart panels that, once, hides the chart library's popup menu entries through its
 * shared LayoutFactory and exposes the shared palette by index.
 */
package unnamed;

import info.monitorenter.gui.chart.controls.LayoutFactory;

import java.awt.Color;

import javax.swing.JPanel;

public abstract class ChartPanelBase extends JPanel implements ColorPalette
{
    /**
     * Runs once when the class loads, which happens before any subclass instance is built, so
     * every chart sees these settings.
     */
    static
    {
        LayoutFactory layoutFactory;
        (layoutFactory = LayoutFactory.getInstance()).setShowHighlightMenu(false);
        layoutFactory.setShowToolTipMenu(false);
        layoutFactory.setShowAxisFormatterMenu(false);
        layoutFactory.setShowAxisXMenu(false);
        layoutFactory.setShowAxisYMenu(false);
        layoutFactory.setShowGridMenu(false);
        layoutFactory.setShowGridColorMenu(false);
        layoutFactory.setShowSaveMenu(false);
        layoutFactory.setShowChartBackgroundMenu(false);
        layoutFactory.setShowChartForegroundMenu(false);
        layoutFactory.setShowAntialiasingMenu(false);
        layoutFactory.setShowAnnotationMenu(false);
        layoutFactory.setShowPrintMenu(false);
        layoutFactory.setShowZoomOutMenu(false);
    }

    /**
     * Indexes the four-entry palette directly: 0 to 3 are valid, and any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Color getColor(int index)
    {
        return colors[index];
    }
}
