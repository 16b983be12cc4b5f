/*
 * Reader thread that splits serial input at the terminator, but each frame starts at a '%' marker:
 * text before the marker is discarded and frames run from '%' up to the terminator.
 */
package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class PercentLineReader extends Thread implements Worker {

    private volatile boolean stopped = false;
    private SerialDevice reader;
    private StringBuilder buffer;
    private StatusListener sink;
    private ProbeBase device;
    private static final Logger logger = Logger.getLogger("global");

    /**
     * Creates a new instance of PercentLineReader
     */
    public PercentLineReader(StatusListener sink, ProbeBase device, SerialDevice reader) {
        setPriority(Thread.MAX_PRIORITY);
        buffer = new StringBuilder();
        this.sink = sink;
        this.device = device;
        this.reader = reader;
    }

    @Override
    public final void run() {
        final String terminatorCode = device.getCode();

        while (!stopped) {

            try {
                final String frame = reader.readLine();

                if (frame != null) {
                    buffer.append(frame);

                    int index = buffer.indexOf(terminatorCode);

                    while (index != -1) {
                        int start = buffer.indexOf("%");

                        // When the first '%' lies after the terminator, the text before it is
                        // dropped and the terminator searched again, e.g. ";" and "xx;%ab;" yield
                        // the frame "%ab".
                        if (start > index) {
                            buffer.delete(0, start);
                            start = 0;
                            index = buffer.indexOf(terminatorCode);
                        }

                        final String rawFrame = buffer.substring(start, index);
                        sink.onFrame(rawFrame);

                        // Removes through index + 1, one character past the frame, so the
                        // terminator is taken as one character long; text before a '%' that
                        // precedes the terminator goes with it.
                        buffer.delete(0, index + 1);
                        index = buffer.indexOf(terminatorCode);
                    }
                }
            } catch (InterruptedException ex) {
                logger.log(Level.SEVERE, ex.getMessage());
                ex.printStackTrace();
                stopped = true;
            } catch (StringIndexOutOfBoundsException ex) {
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
