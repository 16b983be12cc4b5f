/*
 * Reads length-prefixed packets from an Ethernet device's input stream, one at a time, until the
 * stream ends, a read fails or stopRequested is set. Each packet has a four-byte header with a
 * class byte and a 16-bit total length. Class 2 payloads go into the owner's response queue either
 * as decoded text or through its FrameCodec, and release the owner's semaphores. While the owner
 * is busy with a query, they are also appended to responseText. Class 1 packets are counted but
 * dropped.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads data from the device in a loop and queues the received messages.
 */
public final class ReaderThread extends Thread {

    boolean stopRequested;
    private byte[] buffer;
    private InputStream input;
    private EthernetDevice owner;

    /**
     * Create a new reader object.
     * @param device The device that receives the messages.
     * @param stream Input from which the device sends responses.
     */
    public ReaderThread(EthernetDevice device, InputStream stream) {
        super();
        owner = device;
        input = stream;
        // Gives the owner a receive buffer size when none was set, before this thread sizes its
        // own buffer.
        if(owner.bufferSize == 0)
            owner.bufferSize = 8092;
        // The 16-bit length header allows frames of up to 65535 bytes
        buffer = new byte[Math.max(owner.bufferSize, 65535)];
        stopRequested = false;
    }

    @Override
    public final void run() {

        while (!stopRequested) {
            try {
                int c = 0;
                // 65535 stays in place until the header supplies the length, so at most 65535
                // bytes are read before the header is known.
                int byteCount = 65535;
                int msgClass = 0;

                while (c < byteCount) {
                    int character = input.read();
                    // End of stream stops the thread; the partial packet is still counted and may
                    // be handled below.
                    if(character == -1) {
                        stopRequested = true;
                        break;
                    }

                    // Header: byte 0 is skipped, byte 1 is the class, and bytes 2 and 3 give the
                    // big-endian total length. For 00 02 00 0A the length is 10, so six payload
                    // bytes follow. For 00 02 01 04 the length is 256 + 4 = 260.
                    if(c == 0) {
                        // Do nothing
                    } else if (c == 1) {
                        msgClass = character;
                    } else if (c == 2) {
                        if(character != 0)
                            byteCount = character << 8;
                    } else if (c == 3) {
                        if (byteCount == 65535) {
                            byteCount = character;
                        } else {
                            byteCount += character;
                        }
                    }

                    buffer[c++] = (byte) character;
                }

                owner.byteCount += c;

                if (msgClass == 1) {
                    // Message class 1 is ignored
                } else if (msgClass == 2) {

                    // Create output buffer, but remove the header information,
                    // first four bytes.
                    if(byteCount >= 5) {
                        // Shifts the payload to the start of the buffer so the header is not
                        // passed on.
                        int j = 0;
                        for(int i=4; i<c; ++i) {
                            buffer[j] = buffer[i];
                            j += 1;
                        }
                        c -= 4;
                    } else {
                        // Response message is too short... Ignore.
                        continue;
                    }

                    if(c > 0) {

                        // Framed payloads go to the shared codec, which reassembles its own
                        // packets across reads. The response text is passed only while a query is
                        // waiting.
                        if(owner.framed) {

                            if(owner.busy) {
                                owner.codec.decode(buffer, c, owner.responseText, 
                                        owner.responseSignal, owner.responses,
                                        owner.lineSignal);
                            } else {
                                owner.codec.decode(buffer, c, null, null, owner.responses,
                                        owner.lineSignal);
                            }
                        } else {
                            try {
                                // Unframed, each packet becomes one response entry as received; no
                                // line splitting is done here.
                                String text = new String(buffer, 0, c, owner.charset);
                                if (owner.busy) {
                                    owner.responseText.append(text);
                                    owner.responseSignal.release();
                                }
                                owner.responses.add(text);
                                owner.lineSignal.release();
                            } catch (IndexOutOfBoundsException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A read failure ends the loop; nothing here closes the stream or informs the
                // owner.
                stopRequested = true;
            }
        }
    }
}
