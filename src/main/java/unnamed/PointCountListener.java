/*
 * Validates the point count typed or picked in the panel's editable combo box and applies it to
 * every chart trace. If the value does not parse, or falls outside the first..last entries of
 * sampleIntervals, an error dialog appears. The count stored in demo properties is then used
 * instead and reselected in the box. The resulting count becomes each trace's maximum size and is
 * written back to that property.
 */
package unnamed;

import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.traces.Trace2DLtd;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.SortedSet;

import javax.swing.JOptionPane;

/**
 * Point counter change listener
 *
 */
final class PointCountListener implements ActionListener
{
  private GyroChartPanel panel;

  /**
   * Create new point count listener
   *
   * @param panel the panel which requested the listener
   */
  PointCountListener(GyroChartPanel panel)
  {
    this.panel = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent ae)
  {
    boolean error = false;

    int selectedValue = 0;
    try
    {
      // A null selection also ends in NumberFormatException, because parseInt rejects null, so it
      // is reported as non-numeric.
      selectedValue = Integer.parseInt(
          (String)this.panel.pointCountBox.getSelectedItem());
      // The bounds are inclusive: with 100..3000, both 100 and 3000 pass, while 99 and 5000 open
      // the out-of-range dialog.
      if (selectedValue < this.panel.sampleIntervals[0] || selectedValue > this.panel.sampleIntervals[this.panel.sampleIntervals.length - 1])
      {
        error = true;
        String errTitle = this.panel.bundle.getString("Error_text");
        String errMsg = this.panel.bundle.getString("Error_points_value_out_of_range")
          + this.panel.sampleIntervals[0] + ".." + this.panel.sampleIntervals[this.panel.sampleIntervals.length -
                                                                              1];
        JOptionPane.showMessageDialog(this.panel.context, errMsg, errTitle, JOptionPane.ERROR_MESSAGE);
      }
    }
    catch (NumberFormatException nfe)
    {
      error = true;
      String errTitle = this.panel.bundle.getString("Error_text");
      String errMsg = this.panel.bundle.getString("Error_points_value_not_numeric")
        + this.panel.sampleIntervals[0] + ".." + this.panel.sampleIntervals[this.panel.sampleIntervals.length -
                                                                            1];
      JOptionPane.showMessageDialog(this.panel.context, errMsg, errTitle, JOptionPane.ERROR_MESSAGE);
    }
    if (error)
    {
      // The fallback requires the stored property to be a valid integer; otherwise this line
      // throws NumberFormatException out of the listener.
      selectedValue =
          Integer.valueOf(this.panel.device.getDemoProperty("demo.gyro.chart.points"));
      boolean found = false;
      for (int i = 0; i < this.panel.sampleIntervals.length; i++)
      {
        if (this.panel.sampleIntervals[i] == selectedValue)
        {
          found = true;
          this.panel.pointCountBox.setSelectedIndex(i);
        }
      }
      if (!found)
      {
        this.panel.pointCountBox.setSelectedIndex(-1);
        this.panel.pointCountBox.setSelectedItem(String.valueOf(selectedValue));
      }
    }

    // zoomDisabled is saved before the traces are resized so that it can be put back afterwards.
    SortedSet<?> st = this.panel.chart.getTraces();
    // zoomDisabled is cleared while trace sizes change, so enqueueSample drops readings in the
    // meantime. It is restored afterwards, so a frozen chart stays frozen.
    boolean wasDisabled = this.panel.zoomDisabled;
    this.panel.zoomDisabled = false;
    for (Iterator<?> it = st.iterator(); it.hasNext();)
    {
      // The cast holds because the panel creates every trace as a Trace2DLtd; any other trace type
      // in the chart would throw ClassCastException.
      ITrace2D t = (ITrace2D)it.next();
      ((Trace2DLtd)t).setMaxSize(selectedValue);
    }
    this.panel.zoomDisabled = wasDisabled;
    // The count is written back even after an error, in which case it rewrites the stored value
    // unchanged.
    this.panel.device.setDemoProperty("demo.gyro.chart.points",
        String.valueOf(selectedValue));
  }
}
