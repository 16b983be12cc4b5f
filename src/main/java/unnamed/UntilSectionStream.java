/*
 * Wraps a stream and reports end of stream at the first '[' byte, consuming that byte. This lets
 * Properties.load read just one INI block.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

final class UntilSectionStream extends InputStream {

    private InputStream source;
    private boolean reachedSection = false;

    @Override
    public final int available() throws IOException {
        return reachedSection ? 0 : source.available();
    }

    UntilSectionStream(InputStream source) {
        this.source = source;
    }

    @Override
    public final int read() throws IOException {
        // Once ended, the stream stays ended and later reads never touch the source. IniConfig
        // then reads the section name directly from the source.
        if (reachedSection)
            return -1;

        final int r = source.read();
        if (r == (int) '[') { // A section header starts; report end of stream from here on.
            reachedSection = true;
            return -1;
        }
        
        return r;
    }

}
