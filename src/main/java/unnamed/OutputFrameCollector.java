/*
 * Reader thread that takes lines from the remote sensor's board connection, passes each to
 * sink.onLine, and while streaming cuts the text into fixed-length samples. A sample is accepted
 * only when the first terminator sits at the payload offset; inSync records whether the stream is
 * aligned, and a warning is logged once each time alignment is lost. runCycle or an interrupted
 * read stops the loop.
 */
package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OutputFrameCollector extends Thread implements Worker {

    private volatile boolean stopped = false;
    private SensorRemote device;
    private StatusListener sink;
    private StringBuilder buffer;
    /**
     * Starts true, so the first misalignment logs a warning; it turns true again only when a full
     * buffer shows the terminator at the payload offset.
     */
    private boolean inSync;
    private static final Logger logger = Logger.getLogger(OutputFrameCollector.class.getName());

    /**
     * Creates a new instance of OutputFrameCollector
     */
    public OutputFrameCollector(final StatusListener sink, final SensorRemote sensor) {
        setPriority(Thread.MAX_PRIORITY);
        this.buffer = new StringBuilder();
        this.inSync = true;
        this.sink = sink;
        this.device = sensor;
    }

    @Override
    public void run() {
        final String terminatorCode = device.getSensorDevice().getCode();

        while (!stopped) {

            try {
                final String line = device.getBoard().getConnection().readLine();
                sink.onLine(line);

                if (device.isStreaming()) {
                    // Lengths are re-read on each line, while the terminator stays the one fetched
                    // at thread start.
                    final int sampleLength = device.getSensorDevice().getDataLength();
                    final int syncOffset = device.getSensorDevice().getPayloadLength();

                    if (line != null) {
                        buffer.append(line);

                        // Nothing is checked until a whole sample's worth of text is buffered.
                        if (buffer.length() < sampleLength) {
                            continue;
                        }

                        int syncIndex = buffer.indexOf(terminatorCode);
                        final boolean valid = (syncIndex == syncOffset);

                        if (!valid) {
                            if (inSync) {
                                logger.log(Level.WARNING, new StringBuilder()
                                        .append("Output data is out of sync, x: ").append(syncIndex)
                                        .append(", frame length: ").append(sampleLength).toString());
                            }
                            inSync = false;
                        }

                        if (inSync) {
                            int length = buffer.length();

                            // Each pass sends the first sampleLength - 1 characters and drops
                            // sampleLength, so the sample's last character never reaches the sink;
                            // sampleLength 10 sends 9. A misaligned following sample ends the
                            // loop, and the next read marks it out of sync.
                            while (length > (sampleLength - 1)) {
                                final String rawFrame = buffer.substring(0, (sampleLength - 1));

                                sink.onFrame(rawFrame);
                                buffer.delete(0, sampleLength);

                                length = buffer.length();
                                if (length > (sampleLength - 1)) {
                                    syncIndex = buffer.indexOf(terminatorCode);

                                    if (syncIndex != syncOffset) {
                                        break;
                                    }
                                }
                            }
                        } else {
                            // On regaining alignment no frames are sent in this pass; they go out
                            // on the next read. Otherwise text up to the terminator plus the
                            // prefix length is dropped, e.g. terminator at 3 with prefix 2 removes
                            // 5 characters.
                            if (syncIndex == syncOffset) {
                                inSync = true;
                                logger.log(Level.INFO, "Output data is now synchronized");
                            } else if (syncIndex != -1) {
                                final int start = syncIndex + device.getSensorDevice().getPrefixLength();
                                buffer.delete(0, start);
                            }
                        }
                    }
                }
            } catch (InterruptedException ex) {
                String text = "OutputDataFrameCollector interrupted ";
                final String message = ex.getMessage();
                if (message != null) {
                    text = text + message + "\n";
                }

                logger.log(Level.SEVERE, text);
                ex.printStackTrace();
                stopped = true;
            } catch (Exception ex) {
                // Other exceptions are logged and the loop keeps reading.
                logger.log(Level.SEVERE, ex.getLocalizedMessage());
                ex.printStackTrace();
            }
        }
    }

    @Override
    public final void runCycle() {
        stopped = true;
    }
}
