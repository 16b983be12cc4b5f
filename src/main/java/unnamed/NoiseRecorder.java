/*
 * Runs a sweep over SPI clock settings and output data rates on a background thread, writing one
 * tab-separated row of noise statistics per combination to a user-chosen file. It first asks for
 * the file, then locks every tab but the SPI test tab and switches the device into
 * standard-deviation and status-register mode. For each SPI value, it steps through the data
 * rates, and for each rate it restarts measurement and waits until the panel's item list holds
 * that many samples. It then writes the statistics and clears the list. The finally block restores
 * the demo defaults, re-enables the UI and restarts measurement, whether the sweep ends normally,
 * is stopped, fails or is cancelled at the file dialog.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.RoundingMode;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

/**
 * Reads the sweep bounds, the stop flag, the sample list and the UI widgets straight from the
 * shared panel, so the panel's fields must be set before the thread starts.
 */
public final class NoiseRecorder extends Thread
{
    /**
     * Supplies the device, the widgets, the bundle and the list that another part of the program
     * fills with incoming samples.
     */
    private SpiTestPanel panel;
    
    public NoiseRecorder(SpiTestPanel panel)
    {
        this.panel = panel;
    }

    /**
     * Nested loops: the outer one steps the SPI value, and the inner one steps the data rate,
     * which also serves as the sample count for each measurement.
     */
    @Override
    public final void run()
    {
        BufferedWriter writer= null;
        try
        {
            String line;

            // Each range may run up or down, and these flags decide whether the step is added or
            // subtracted.
            boolean startIsSmaller= this.panel.spiFirst <= this.panel.spiLast;
            boolean odrIsSmaller= this.panel.odrFirst <= this.panel.odrLast;

            boolean confirmed= true;
            File resultFile= null;
            JFileChooser fileChooser= new JFileChooser();
            fileChooser.setDialogTitle("Select result file name");
            fileChooser.setSelectedFile(new File(System.getProperty("user.dir")+File.separator+ "Noise.txt"));
            int returnVal= fileChooser.showDialog(this.panel.context, "OK");
            if (returnVal == JFileChooser.APPROVE_OPTION)
            {
                resultFile= fileChooser.getSelectedFile();
                // Swing gives OK_OPTION the same value as YES_OPTION, so pressing OK on the
                // confirm dialog counts as yes.
                if (resultFile.exists())
                {
                    int answer= JOptionPane.showConfirmDialog(this.panel.context,
                        "Overwrite data?",
                        "File exists",
                        JOptionPane.OK_CANCEL_OPTION);
                    if (answer != JOptionPane.YES_OPTION)
                    {
                        confirmed= false;
                    }
                }
            }
            else
            {
                confirmed= false;
            }
            
            if (!confirmed)
            {
                // Returning here still runs the finally block, so defaults are restored and
                // measurement is restarted even when nothing was recorded.
                return;
            }

            JTabbedPane tabbedPane= this.panel.context.getTabbedPane();
            // Only the tab whose title matches the bundle's SPI test title stays enabled while the
            // sweep runs.
            for (int i= 0; i < tabbedPane.getTabCount(); i++)
            {
                boolean enabled= false;
                String label= tabbedPane.getTitleAt(i);
                if (label.equals(this.panel.bundle.getString("View_spi_test_title_text"))) {enabled= true;}
                this.panel.context.getTabbedPane().setEnabledAt(i, enabled);
            }

            this.panel.device.stopMeasurement();

            this.panel.device.setStdevEnabled(true, false);
            this.panel.device.setReadStatusRegisters(true);

            // Builds a format pattern with decimalCount zeros after the point, for example 3 gives
            // "###0.000" and 0 gives "###0.".
            int decimalCount = Integer.parseInt(this.panel.device.getDemoProperty("demo.value.file.decimal.count"));
            String decimalFormat = "###0.";
            for (int i= 0; i < decimalCount; i++)
            {
                decimalFormat= decimalFormat + "0";
            }

            // FileWriter without the append flag truncates the chosen file, which the overwrite
            // prompt above allows.
            FileWriter fileWriter= new FileWriter(resultFile);
            writer= new BufferedWriter(fileWriter);

            boolean writeHeader= true;

            int spiClockValue= this.panel.spiFirst;
            int odrValue, i;

            boolean finished= false;
            while (!finished)
            {
                // The stop flag is checked only before each measurement, so a stop request lets
                // the current measurement and its row finish.
                if (this.panel.stopRequested)
                {
                    finished= true;
                    break;
                }

                String spiClkString;
                // The board receives 64000000 divided by the current SPI value, for example 8
                // gives 8000000; a value of 0 throws ArithmeticException, which ends the sweep
                // through the catch. The returned string, with commas removed, becomes the SPI_CLK
                // column.
                spiClkString= ((MemsBoard)this.panel.device.getBoard()).initSpiClock(64000000 / spiClockValue);
                if (spiClkString != null)
                {
                    spiClkString= spiClkString.replace(",", "");
                    System.out.println("SPI clock: "+spiClkString);
                }

                // String.valueOf turns a null clock string into the text "null"; the row written
                // below does the same.
                this.panel.spiClockValue.setText(String.valueOf(spiClkString));

                odrValue= this.panel.odrFirst;

                boolean odrFinished= false;
                while (!odrFinished)
                {
                    if (this.panel.stopRequested)
                    {
                        odrFinished= true;
                        break;
                    }

                    this.panel.odrValue.setText(String.valueOf(odrValue));

                    // Clearing before reconfiguring makes the list hold only samples from this
                    // rate's run. The same value sets the data rate, the averaging counts and the
                    // stdev sample count.
                    this.panel.items.clear();
                    this.panel.device.setDataRate(odrValue);
                    this.panel.device.setAccAverageCount(odrValue);
                    if (this.panel.device.getSensorDevice().hasAccAndGyro())
                    {
                        this.panel.device.setGyroAverageCount(odrValue);
                    }
                    this.panel.device.setStdevSampleCount(odrValue);

                    this.panel.device.resetState();
                    this.panel.device.restartMeasurement();
                    
                    // wait until enough samples have arrived; an interrupt stops waiting
                    i = this.panel.items.size();
                    while (i < odrValue)
                    {
                        try {Thread.sleep(1);}
                        catch (InterruptedException ex) {ex.printStackTrace(); break;}
                        i= this.panel.items.size();
                    }

                    // Stopping here keeps the list from growing while the rows below read it.
                    this.panel.device.stopMeasurement();

                    this.panel.seenFirstSample= false;
                    // The sample at position odrValue - 1 is the one received when the wanted
                    // count was reached, and its fields supply the per-axis values for this row.
                    SensorReading lastSample= (SensorReading)this.panel.items.get(odrValue - 1);

                    // The header is built once, from the device state at the first measurement,
                    // and written before the first data row.
                    if (writeHeader)
                    {
                        StringBuilder headerStringBuilder= new StringBuilder();
                        ProbeBase description = this.panel.device.getSensorDevice();

                        if (description.hasAccAndGyro())
                        {
                            AbstractImuSensor imu = (AbstractImuSensor)description;
                            if (imu.isGyroAxisEnabled(2)) headerStringBuilder.append("RATEZ_AVG\tRATEZ_STDEV\t");
                            if (imu.isGyroAxisEnabled(1)) headerStringBuilder.append("RATEY_AVG\tRATEY_STDEV\t");
                            if (imu.isGyroAxisEnabled(0)) headerStringBuilder.append("RATEX_AVG\tRATEX_STDEV\t");
                            if (imu.hasCompensation())
                            {
                                if (imu.isAccAxisEnabled(2)) headerStringBuilder.append("ACCZ_AVG\tACCZ_STDEV\t");
                                if (imu.isAccAxisEnabled(1)) headerStringBuilder.append("ACCY_AVG\tACCY_STDEV\t");
                                if (imu.isAccAxisEnabled(0)) headerStringBuilder.append("ACCX_AVG\tACCX_STDEV\t");
                            }
                        }
                        else
                        {
                            // Data formats of this type get an extra Z2 column pair placed before
                            // the accelerometer columns.
                            if (description instanceof SensorDataFormat)
                            {
                                headerStringBuilder.append("Z2_AVG\tZ2_STDEV\t");
                            }
                            AbstractImuSensor imu = (AbstractImuSensor)description;
                            if (imu.isAccAxisEnabled(2)) headerStringBuilder.append("ACCZ_AVG\tACCZ_STDEV\t");
                            if (imu.isAccAxisEnabled(1)) headerStringBuilder.append("ACCY_AVG\tACCY_STDEV\t");
                            if (imu.isAccAxisEnabled(0)) headerStringBuilder.append("ACCX_AVG\tACCX_STDEV\t");
                        }

                        if (this.panel.device.isReadStatusRegisters())
                        {
                            // Adds one AVG/STDEV column pair per device entry, matching the
                            // per-entry loop over rawSamples further down.
                            for (final Setting entry : description.getEntries())
                            {
                                String name= entry.title;
                                headerStringBuilder.append(name + "_AVG\t" + name + "_STDEV\t");
                            }
                        }

                        line= "SPI_CLK\tODR\t" + headerStringBuilder.toString();
                        writer.write(line);
                        writer.newLine();

                        writeHeader= false;
                    }

                    // Each data row starts with the SPI clock string and the data rate, which
                    // match the SPI_CLK and ODR header columns.
                    writer.write(spiClkString + "\t");
                    writer.write(odrValue + "\t");
                    // Each pair is written only when its first field is present, so an absent axis
                    // leaves out both of its columns rather than writing blanks.
                    if (lastSample.accelYMin != null)
                    {
                        // The first value of this pair is written as a whole number, while every
                        // other value goes through the locale-fixed decimal pattern with half-up
                        // rounding.
                        writer.write(
                            String.format("%d", lastSample.accelYMin.intValue()) +
                        "\t");
                        writer.write(
                            ChecksumUtil.formatDecimalLocale(Locale.US, '.',
                            decimalFormat, lastSample.accelYMax, RoundingMode.HALF_UP) +
                        "\t");
                    }
                    if (lastSample.accelZ != null)
                    {
                        writer.write(
                            ChecksumUtil.formatDecimalLocale(Locale.US, '.',
                            decimalFormat, lastSample.accelZ, RoundingMode.HALF_UP) +
                        "\t");
                        writer.write(
                            ChecksumUtil.formatDecimalLocale(Locale.US, '.',
                            decimalFormat, lastSample.accelZOffset, RoundingMode.HALF_UP) +
                        "\t");
                    }
                    if (lastSample.accelY != null)
                    {
                        writer.write(
                            ChecksumUtil.formatDecimalLocale(Locale.US, '.',
                            decimalFormat, lastSample.accelY, RoundingMode.HALF_UP) +
                        "\t");
                        writer.write(
                            ChecksumUtil.formatDecimalLocale(Locale.US, '.',
                            decimalFormat, lastSample.accelYOffset, RoundingMode.HALF_UP) +
                        "\t");
                    }
                    if (lastSample.accelX != null)
                    {
                        writer.write(
                            ChecksumUtil.formatDecimalLocale(Locale.US, '.',
                            decimalFormat, lastSample.accelX, RoundingMode.HALF_UP) +
                        "\t");
                        writer.write(
                            ChecksumUtil.formatDecimalLocale(Locale.US, '.',
                            decimalFormat, lastSample.accelXOffset, RoundingMode.HALF_UP) +
                        "\t");
                    }

                    // For each raw entry, the mean and standard deviation are taken across all
                    // received samples, not read from the last sample alone.
                    if (lastSample.rawSamples != null)
                    {
                        for (int entryIndex= 0; entryIndex < lastSample.rawSamples.length; entryIndex++)
                        {
                            // i is the list size seen when waiting stopped, and it can be larger
                            // than odrValue because samples may keep arriving between checks. The
                            // matrix holds one row with a column per received sample.
                            double[][] matrix = new double[1][i];

                            // Collect this entry's value from every received sample
                            for (int j= 0; j < i; j++)
                            {
                                SensorReading sensor= (SensorReading)this.panel.items.get(j);
                                matrix[0][j]= (double)sensor.rawSamples[entryIndex];
                            }

                            // The data rate is passed as the sample count for both the mean and
                            // the deviation.
                            double average= ChecksumUtil.rowMean(matrix, 0, odrValue);
                            writer.write(
                            ChecksumUtil.formatDecimalLocale(Locale.US, '.',
                            decimalFormat, average, RoundingMode.HALF_UP) +
                            "\t");

                            double standardDeviation= ChecksumUtil.rowStdDev(matrix, 0, odrValue);
                            writer.write(
                                ChecksumUtil.formatDecimalLocale(Locale.US, '.',
                                decimalFormat, standardDeviation, RoundingMode.HALF_UP) +
                            "\t");
                        }
                    }
                    writer.newLine();
                    // Flushing after each row keeps completed rows on disk if a later step throws.
                    writer.flush();

                    this.panel.items.clear();

                    // Example: first 100, last 400, step 100 gives 100, 200, 300, 400, and then
                    // 500 ends the loop. Counting down from 400 to 100 gives 400, 300, 200, 100,
                    // and then 0 ends it.
                    if (odrIsSmaller)
                    {
                        odrValue= odrValue + this.panel.odrStep;
                        if (odrValue > this.panel.odrLast){odrFinished= true;}
                    }
                    else
                    {
                        odrValue= odrValue - this.panel.odrStep;
                        if (odrValue < this.panel.odrLast) {odrFinished= true;}
                    }
                }

                // Applies the same bounds rule to the SPI value, after its full data-rate sweep.
                if (startIsSmaller)
                {
                    spiClockValue= spiClockValue + this.panel.spiStep;
                    if (spiClockValue > this.panel.spiLast){finished= true;}
                }
                else
                {
                    spiClockValue= spiClockValue - this.panel.spiStep;
                    if (spiClockValue < this.panel.spiLast) {finished= true;}
                }
            }// while finished

        }
        catch (Exception ex) {ex.printStackTrace();}
        finally
        {
            // Restores the averaging, data rate, stdev and status-register settings from the demo
            // properties, undoing what the sweep changed.
            this.panel.device.setAccAverageCount(Integer.parseInt(this.panel.device.getDemoProperty("demo.acc.avg.samples")));
            if (this.panel.device.getSensorDevice().hasAccAndGyro())
            {
                this.panel.device.setGyroAverageCount(Integer.parseInt(this.panel.device.getDemoProperty("demo.gyro.avg.samples")));
            }
            int loopDelay = Integer.parseInt(this.panel.device.getDemoProperty("demo.loop.delay"));
            // The loop delay is treated as microseconds and inverted to a rate rounded to the
            // nearest integer, for example 10000 gives 1 / 0.01 = 100, plus 0.5, truncated to 100.
            int odr = (int) ((1.0F / (loopDelay / 1000000.0F)) + 0.5);
            this.panel.device.setDataRate(odr);
            this.panel.device.setStdevSampleCount(Integer.parseInt(this.panel.device.getDemoProperty("demo.stdev.sample.count")));
            this.panel.device.setStdevEnabled(Boolean.parseBoolean(this.panel.device.getDemoProperty("demo.calculate.stdev")), false);
            this.panel.device.setReadStatusRegisters(false);
            // Returns the board to the sensor's own SPI frequency after the sweep's clock changes.
            this.panel.device.getBoard().setSpiFrequency(this.panel.device.getSensorDevice().getSpiFrequency());

            // The writer is still null when the run returned before opening the file.
            try {if (writer != null) {writer.close();}}
            catch (IOException ex) {ex.printStackTrace();}

            this.panel.spiClockValue.setText("-");
            this.panel.odrValue.setText("-");
            this.panel.startButton.setEnabled(true);
            this.panel.stopButton.setEnabled(false);
            this.panel.seenFirstSample= false;

            JTabbedPane tabbedPane= this.panel.context.getTabbedPane();
            // Every tab is enabled again, undoing the lock set before the sweep.
            for (int i= 0; i < tabbedPane.getTabCount(); i++)
            {
                this.panel.context.getTabbedPane().setEnabledAt(i, true);
            }

            // Measurement restarts with the restored settings, even after a cancelled dialog,
            // where it was never stopped.
            this.panel.device.restartMeasurement();
        }
    }
}
