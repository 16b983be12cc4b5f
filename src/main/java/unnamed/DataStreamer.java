/*
 * Writes sensor readings to a text file on its own thread. addSample queues each reading in a
 * Vector and releases one semaphore permit, and run takes readings off the front in order, filters
 * them, then writes them raw or through the device's formatter, starting a new numbered file every
 * 3,000,000 lines. finish waits for the queue to drain, stops and joins the thread, then appends a
 * footer with the sample count and closes the file. close stops the thread without that footer.
 * Errors hit on the writer thread go into the static lastError, which each new streamer resets.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.logging.Logger;

/**
 * This class streams the output of a device into a file.
 */
public class DataStreamer extends Thread implements ChartController  {

    /**
     * Base file, whose path and extension also name the rolled-over files.
     */
    private File file;
    /**
     * Number of the file being written; 1 is the base file and the rolled-over files start at 2.
     */
    private int fileIndex;
    /**
     * Extension of the base name including its dot, or empty when the name has no dot.
     */
    private String extension;
    /**
     * Lines actually written; drives both the rollover and the footer count.
     */
    private long sampleCount;
    /**
     * Readings that passed the start and gate filters, counted before decimation.
     */
    private long eventCount;
    private BufferedWriter writer = null;
    /**
     * Read on every reading: 0 writes the raw stream, 2 writes only readings let through by gated,
     * and any other value uses the formatter.
     */
    public int mode;
    /**
     * Holds one permit per queued reading, plus one extra from finish to wake the loop.
     */
    private Semaphore signal;
    private boolean stopped;
    private Vector buffer;
    private String format;
    private int decimation;
    private SensorDevice formatter;
    /**
     * Set from outside in mode 2; each set flag lets exactly one reading through, and run clears
     * it.
     */
    public boolean gated;
    public static String lastError = null;
    private static final Logger log = Logger.getLogger(DataStreamer.class.getName());

    /**
     * Creates and initiates the streamer
     * @param device Interface to the device
     * @param outFile File to write data
     * @param outMode Mode: raw or formatted
     * @param decimals Number of decimals
     * @param decimation Only every n-th event is written to the file
     */
    public DataStreamer(SensorDevice device, File outFile, int outMode, int decimals, int decimation) throws IOException {
        
        // initialise the formatter
        this.formatter = device;

        // initialise other variables
        this.stopped = false;
        // the error of an earlier stream does not end this one
        lastError = null;

        this.file = outFile;
        this.decimation = decimation;
        this.fileIndex = 1;
        // The last dot is used, so "log.data.csv" gives ".csv".
        int extensionDelimiter = this.file.getName().lastIndexOf(".");
        if(extensionDelimiter == -1) {
            this.extension = "";
        } else {
            this.extension = this.file.getName().substring(extensionDelimiter, this.file.getName().length());
        }
        // The FileWriter overwrites any existing file at this path.
        FileWriter fw = new FileWriter(file);
        this.writer = new BufferedWriter(fw);
        
        this.mode = outMode;
        this.gated = false;
        this.sampleCount = 0;
        this.eventCount = 0;
        this.signal = new Semaphore(0);
        this.buffer = new Vector();

        // A pattern such as decimals 3 gives "###0.000"; decimals 0 gives "###0.".
        format = "###0.";
        for (int i = 0; i < decimals; i++) {
            format += "0";
        }
    }

    /**
     * Closes the data file
     */
    public final void close() {
        try {
            writer.flush();
            writer.close();
        } catch (IOException e) {
            log.severe("IO-error while writing data file information");
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ex) {
                    log.severe("IO-error while closing the data file.");
                }
                writer = null;
                signal = null;
                buffer = null;
            }
        }
        // stopped plus interrupt makes run leave a blocked acquire through its
        // InterruptedException path.
        stopped = true;
        this.interrupt();
    }

    /**
     * Performs finalisation of the data file
     * @param timer The Timer object which knows the total measurement time.
     * @return A string describing the number of samples
     */
    public final String finish(ProbeBase timer) {
        // With no running writer thread, nothing will drain the queue, so queued readings are
        // dropped.
        if (!this.isAlive()) {
            buffer.clear();
        } else {
            // Polls every 100 ms until the thread empties the queue or ends; it does not time out.
            while (buffer.size() > 0 && this.isAlive()) {
                log.info("Event buffer is not empty, waiting 100 ms");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    log.info("Waiting interrupted: " + ex.getLocalizedMessage());
                    ex.printStackTrace();
                }
            }
            // the reading taken last from the buffer is written before the samples are counted
            stopped = true;
            // The extra permit wakes run from acquire so it sees stopped and exits.
            signal.release();
            try {
                // Joining ensures run no longer uses the writer before the footer is appended and
                // the file closed.
                this.join();
            } catch (InterruptedException ex) {
                log.info("Waiting interrupted: " + ex.getLocalizedMessage());
            }
        }
        
        String retVal = sampleCount + " samples streamed in " + timer.getFormattedTotal() + " seconds";
        try {
            String newLine = System.getProperty("line.separator");
            // Footer lines start with "%" so they stand apart from the data lines.
            writer.write("% ----------------------------------------------" + newLine);
            writer.write("% " + retVal + newLine);
            writer.flush();
            writer.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            log.severe("IO-error while writing data file information: " + ex.getLocalizedMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    log.severe("IO-error while closing the data file: " + ex.getLocalizedMessage());
                }
                writer = null;
                signal = null;
                buffer = null;
            }
        }
        // Reached only if join was interrupted and the thread still runs.
        if (this.isAlive()) {
            stopped = true;
            this.interrupt();
        }
        return retVal;
    }

    public static String getLastError() {
        return lastError;
    }

    /**
     * Collects data event into a buffer
     * @param reading Data object
     */
    @Override
    public final void addSample(SensorReading reading) {
        // Add before release so that the permit never arrives before its reading is in the queue.
        buffer.add(reading);
        signal.release();
    }

    /**
     * Writes data events into the data file.
     */
    @Override
    public void run() {
        // Resets the formatter once per stream, before the first record is written.
        formatter.reset();
        // Stays false until the start reading is seen; after that no reading is dropped for its
        // time stamp.
        boolean output = false;
        while (!stopped) {
            try {
                signal.acquire();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
                log.info("Data streamer object was interrupted");
                stopped = true;
                continue;
            }
            // A permit can arrive with an empty queue, for example the wake-up from finish, so the
            // size is checked before removing.
            if (buffer.size() > 0) {
                SensorReading reading = (SensorReading) buffer.remove(0);
                if (reading == null) {
                    log.severe("Output event from the buffer was null?");
                    continue;
                }

                // skip samples until the one with time stamp zero,
                // unless the formatter is a fusion sensor.
                if (output == false) {
                    // A fusion sensor starts output with its first reading; other devices drop
                    // readings until one with time stamp "0.000000".
                    if (formatter instanceof FusionSensor) {
                        output = true;
                    } else if (reading.timeStamp.equals("0.000000")) {
                        output = true;
                    } else {
                        continue;
                    }
                }
                // In gated mode a reading that arrives while gated is false is dropped without
                // being counted for decimation.
                if (mode == 2) {
                    if (gated) {
                        gated = false;
                    } else {
                        continue;
                    }
                }

                // Check decimation...
                if (eventCount % decimation != 0) {
                    // Readings whose count is not a multiple of decimation are counted and
                    // dropped; with decimation 3, counts 0, 3, 6 are written and 1, 2, 4, 5 are
                    // not. Expects decimation of at least 1.
                    eventCount += 1;
                    continue;
                }

                eventCount += 1;
                try {
                    // Let the formatter object format the output according to the selected mode 
                    // (RAW DATA or formatted).
                    if (mode == 0) {
                        // Raw mode copies the reading's stream unchanged.
                        writer.write(reading.rawDataStream);
                    } else {
                        try {
                            this.formatter.writeRecord(writer, reading, format);
                        } catch (Exception ex) {
                            lastError = "Writing output data to file failed: " + ex.getLocalizedMessage();
                            log.severe(lastError);
                            stopped = true;
                            // A formatter failure ends the thread with lastError set; readings
                            // still queued stay unwritten.
                            return;
                        }
                    }
                    writer.newLine();
                    sampleCount++;
                    // After every 3,000,000 written lines the current file is closed and the next
                    // numbered one opened.
                    if (sampleCount % 3000000L == 0) {
                        try {
                            writer.flush();
                            writer.close();
                        } catch (IOException e) {
                            lastError = "IO-error while closing the data file: " + e.getLocalizedMessage();
                            log.severe(lastError);
                            e.printStackTrace();
                        }
                        fileIndex++;
                        try {
                            if (extension.equals("")) {
                                // Without an extension the index is appended, so "data" becomes
                                // "data_2".
                                FileWriter fw = new FileWriter(this.file.getAbsolutePath() + "_" + String.valueOf(fileIndex));
                                writer = new BufferedWriter(fw);
                            } else {
                                String path = file.getAbsolutePath();
                                // The index goes before the extension, so "data.csv" becomes
                                // "data_2.csv".
                                FileWriter fw = new FileWriter(path.substring(0, path.length() - extension.length()) + "_" + String.valueOf(fileIndex) + extension);
                                writer = new BufferedWriter(fw);
                            }
                        } catch (IOException e) {
                            lastError = "IO-error while opening the next data file: " + e.getLocalizedMessage();
                            log.severe(lastError);
                            stopped = true;
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Other write errors are logged and recorded, and the loop goes on with the
                    // next reading.
                    lastError = "Error while writing data to the data file: " + e.getLocalizedMessage();
                    log.severe(lastError);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes a string into the data file
     * @param text
     * @throws IOException
     */
    public final void write(String text) throws IOException {
        writer.write(text);
        writer.flush();
    }
}
