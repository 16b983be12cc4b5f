/*
 * Applies a new points-per-chart value from the editable points combo to every trace of the
 * panel's chart. The value must be an integer from the first to the last sampleIntervals entry;
 * otherwise an error dialog is shown and the stored property value is put back into the combo and
 * used instead. The accepted or restored value resizes each trace and is written back to the demo
 * property.
 */
package unnamed;

import info.monitorenter.gui.chart.traces.Trace2DLtd;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.SortedSet;

import javax.swing.JOptionPane;

final class PressureChartPointsListener implements ActionListener {

   private PressureAltitudeChartPanel owner;

   PressureChartPointsListener(PressureAltitudeChartPanel chartPanel) {
      this.owner = chartPanel;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      int points = 0;
      boolean errorShown = false;
      try {
         // A null selection also makes parseInt throw NumberFormatException, handled below; with
         // presets 100..2000, 50 and 2500 are rejected while 750 is accepted though it is no
         // preset.
         points = Integer.parseInt((String)this.owner.pointsCombo.getSelectedItem());
         if (points < this.owner.sampleIntervals[0] ||
             points > this.owner.sampleIntervals[this.owner.sampleIntervals.length-1]) {
            errorShown = true;
            String err = this.owner.bundle.getString("Error_text");
            String msg = this.owner.bundle.getString("Error_points_value_out_of_range") +
                         this.owner.sampleIntervals[0] + ".." +
                         this.owner.sampleIntervals[this.owner.sampleIntervals.length-1];
            JOptionPane.showMessageDialog(this.owner.context, msg, err, JOptionPane.ERROR_MESSAGE);
         }
      }
      catch (NumberFormatException ex) {
         errorShown = true;
         String err = this.owner.bundle.getString("Error_text");
         String msg = this.owner.bundle.getString("Error_points_value_not_numeric") +
                      this.owner.sampleIntervals[0] + ".." +
                      this.owner.sampleIntervals[this.owner.sampleIntervals.length-1];
         JOptionPane.showMessageDialog(this.owner.context, msg, err, JOptionPane.ERROR_MESSAGE);
      }

      if (errorShown) {
         // The stored value is used as is, without a bounds check, and reselected the same way the
         // constructor does.
         points = Integer.valueOf(this.owner.device.getDemoProperty("demo.pa.chart.points"));
         boolean found = false;
         for (int i=0; i<this.owner.sampleIntervals.length; i++) {
            if (this.owner.sampleIntervals[i] == points) {
               found = true;
               this.owner.pointsCombo.setSelectedIndex(i);
            }
         }
         if (found == false) {
            this.owner.pointsCombo.setSelectedIndex(-1);
            this.owner.pointsCombo.setSelectedItem(String.valueOf(points));
         }
      }
      // Each trace is cast to Trace2DLtd, the only kind this panel adds to its chart.
      SortedSet traces = this.owner.chart.getTraces();
      // Reading collection is off during the resize and restored once it is done.
      boolean saveFreeze = this.owner.zoomDisabled;
      this.owner.zoomDisabled = false; // disable zoom lock
      for (Iterator iter = traces.iterator(); iter.hasNext();) {
         Trace2DLtd trace = (Trace2DLtd)iter.next();
         trace.setMaxSize(points);
      }
      this.owner.zoomDisabled = saveFreeze;
      // Written even when the value was restored from this same property, which then stores it
      // unchanged.
      this.owner.device.setDemoProperty("demo.pa.chart.points", String.valueOf(points));
   }
}
