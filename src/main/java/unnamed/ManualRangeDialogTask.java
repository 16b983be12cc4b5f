package unnamed;

import java.awt.Color;

/**
 * Launch an input dialog to get manual range values.
 * 
 * <p>Task to open an input dialog displaying values for the selected 
 * manual range of data.</p>
 */
final class ManualRangeDialogTask implements Runnable
{
   private GyroChartRangeListener listener;

   ManualRangeDialogTask(GyroChartRangeListener listener1) {
      this.listener = listener1;    
   }

    /**
     * Get manual range for the data chart.
     * 
     * <p>Create the dialog to allow choice of range maximum and
     * minimum values.</p>
     */
    public final void run() 
    {
        String dialogTitle = this.listener.panel.bundle.getString("Enter_chart_range_text");
        String description = this.listener.panel.bundle.getString("Specify_min_max_for_range_text");

        double min = Double.parseDouble(this.listener.panel.device.getDemoProperty("demo.gyro.chart.manual.range.min"));
        double max = Double.parseDouble(this.listener.panel.device.getDemoProperty("demo.gyro.chart.manual.range.max"));
        // Get the existing extremes of the data, trying to match the initial values to those. 
        double initialMaxY = 0.0, initialMinY = 0.0;
        // At least one trace is required. The dialog starts at the min and max over all traces.
        initialMaxY = this.listener.panel.traces[0].getMaxY();
        initialMinY = this.listener.panel.traces[0].getMinY();
        for (int i = 1; i < this.listener.panel.traces.length; i++)
        {
            double maxY = 0.0, minY = 0.0;
            // Calculate the minimum and maximum values over all traces. 
            if ((maxY = this.listener.panel.traces[i].getMaxY()) > initialMaxY)
            {
                initialMaxY = maxY;
            }
            if ((minY = this.listener.panel.traces[i].getMinY()) < initialMinY)
            {
                initialMinY = minY;
            }
        }
        // The dialog accepts values from -99.9 to 99.9 and starts from the saved bounds.
        RangeInputDialog dialog = new RangeInputDialog(this.listener.panel.context, this.listener.panel.bundle, 
        	            ViewController.icon, dialogTitle, description, -99.9, 99.9, min, max, 
        	            this.listener.panel.decimalCount, initialMinY, initialMaxY);
        dialog.setBackground(Color.WHITE);
        String range = dialog.showDialog();
        // A null result means the dialog was cancelled.
        if (range != null)
        {
            // The result has the form "min:max".
            String[] maxMinStrings = range.split(":");
            // A trailing ".0" is dropped so the label shows whole numbers plainly, for example
            // "5.0" becomes "5".
            if (maxMinStrings[0].endsWith(".0"))
            {
                maxMinStrings[0] = maxMinStrings[0].replace(".0","");
            }
            if (maxMinStrings[1].endsWith(".0"))
            {
                maxMinStrings[1] = maxMinStrings[1].replace(".0","");
            }
            this.listener.panel.device.setDemoProperty("demo.gyro.chart.manual.range.min", maxMinStrings[0]);
            this.listener.panel.device.setDemoProperty("demo.gyro.chart.manual.range.max", maxMinStrings[1]);
            this.listener.panel.rangeBox.removeItemAt(this.listener.panel.manualRangeIndex);
            // This gives a label such as "Manual(-2 °/s .. 5 °/s)".
            range = "Manual(" + maxMinStrings[0] + " \u00B0/s .. " + maxMinStrings[1] + " \u00B0/s)";
            this.listener.panel.rangeBox.addItem(range);
            this.listener.panel.rangeBox.validate();
            // Setting the selection here fires the listener, but rangeUpdating is still true, so
            // that event is ignored.
            this.listener.panel.rangeBox.setSelectedIndex(this.listener.panel.manualRangeIndex);
            // This records the last confirmed range so a later cancel can restore it.
            this.listener.panel.appliedRangeIndex = this.listener.panel.rangeIndex;
            this.listener.panel.configureChart(this.listener.panel.chart);
            this.listener.panel.device.setDemoProperty("demo.gyro.chart.range", String.valueOf(
              this.listener.panel.rangeIndex));  
        }
        else
        {
            // Dialog cancelled: put back the old value unless it was the manual range. 
            if (this.listener.panel.appliedRangeIndex != this.listener.panel.manualRangeIndex)
            {
                this.listener.panel.rangeBox.setSelectedIndex(this.listener.panel.appliedRangeIndex);
                this.listener.panel.rangeIndex = this.listener.panel.appliedRangeIndex;
            }
        }
        // The flag is cleared on both the accept and cancel paths so selections are handled again.
        this.listener.panel.paused = false;
    }
}
