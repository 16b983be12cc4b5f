/*
 * Handles selections in the FFT range combo box. Choosing the manual entry pauses handling and
 * defers a FftRangeDialogTask, which clears paused when it finishes. Any other choice resets the
 * manual label, reconfigures the chart and saves the chosen index.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class ChartRangeListener implements ActionListener {

    final FftPanel app;//parent

    ChartRangeListener(FftPanel parent){
        this.app = parent;
    }

    public final void actionPerformed(ActionEvent event){
        //the manual range input shows a modal dialog, so it is deferred
        //via invokeLater
        if(!app.paused) {
            // rangeIndex is stored before the check so that the deferred dialog task can read the
            // chosen index.
            app.rangeIndex = app.rangeBox.getSelectedIndex();
            if(app.rangeIndex == app.manualRangeIndex) {
                app.paused = true;
                SwingUtilities.invokeLater(new FftRangeDialogTask(this));
            } else {
                // removeItemAt followed by addItem appends "Manual" at the end, so the entry keeps
                // manualRangeIndex only if it was the last item.
                app.rangeBox.removeItemAt(app.manualRangeIndex);
                app.rangeBox.addItem("Manual");//reset manual item
                app.rangeBox.validate();
                app.configureChart(app.chart);
                app.device.setDemoProperty("demo.fft.chart.range",
                        String.valueOf(app.rangeBox.getSelectedIndex()));
            }
        }
    }
}
