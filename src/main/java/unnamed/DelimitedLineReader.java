/*
 * Reader thread that turns arbitrarily chunked serial input into terminator-delimited frames,
 * running at maximum priority until runCycle or an interrupted read stops it.
 */
package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Collects input and splits it on the device terminator. Each frame, without the terminator, goes
 * to sink.onFrame.
 */
public class DelimitedLineReader extends Thread implements Worker {

    /**
     * volatile so a runCycle call from another thread ends the loop at the next check, after the
     * current read returns.
     */
    private volatile boolean stopped = false;
    private SerialDevice reader;
    /**
     * Holds the unterminated tail between reads, so a frame split across two reads is rejoined.
     */
    private StringBuilder buffer;
    private StatusListener sink;
    private ProbeBase device;
    private static final Logger logger = Logger.getLogger(DelimitedLineReader.class.getName());

    /**
     * Creates a new instance of DelimitedLineReader
     */
    public DelimitedLineReader(StatusListener sink, ProbeBase device, SerialDevice reader) {
        setPriority(Thread.MAX_PRIORITY);
        buffer = new StringBuilder();
        this.sink = sink;
        this.device = device;
        this.reader = reader;
    }

    @Override
    public void run() {
        // Fetched once; changing the device code later has no effect on a running reader.
        final String terminatorCode = device.getCode();

        while (!stopped) {

            try {
                final String value = reader.readLine();

                if (value != null) {
                    buffer.append(value);

                    int index = buffer.indexOf(terminatorCode);

                    // Drains every complete frame in the buffer, e.g. with terminator ";" the
                    // buffer "AB;CD;E" yields AB and CD and keeps E.
                    while (index != -1) {
                        final String rawFrame = buffer.substring(0, index);

                        sink.onFrame(rawFrame);
                        buffer.delete(0, index + terminatorCode.length());

                        index = buffer.indexOf(terminatorCode);
                    }
                }
            } catch (InterruptedException ex) {
                logger.log(Level.SEVERE, ex.getMessage());
                ex.printStackTrace();
                stopped = true;
            } catch (StringIndexOutOfBoundsException ex) {
                // Index errors are logged and reading continues with the buffer as it stands.
                logger.log(Level.SEVERE, ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    @Override
    public final void runCycle() {
        stopped = true;
    }
}
