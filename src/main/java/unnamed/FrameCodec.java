package unnamed;

import java.util.Vector;
import java.util.concurrent.Semaphore;

/**
 * Handles decoding/encoding packets for devices that use frame encoding.
 */
public final class FrameCodec {

    private byte[] buffer;
    private int length = 0;

    /**
     * Create an object to handle the device frame codec.
     */
    public FrameCodec() {
        buffer = new byte[16384];
    }

    /**
     * Wrap output data to packets with command string so that it can be sent to a device that uses frame codec
     * @param terminator Command letter placed in the header of each packet
     * @param output Unwrapped output in ASCII string encoding
     * @return Wrapped output
     */
    public static String encode(String output, char terminator) {
        StringBuilder wrap = new StringBuilder();
        while(output.length() > 0) {
            String packet = "";
            wrap.append((char)0xff);

            if(output.length() > 250) {
                packet = output.substring(0, 250);
                output = output.substring(250, output.length());
            } else {
                packet = output.substring(0, output.length());
                output = output.substring(output.length());
            }

            // Add length of the message
            wrap.append((char)packet.length());
            
            // Append command letter
            wrap.append(terminator);

            // append content string
            wrap.append(packet);
        }
        return wrap.toString();
    }

    /**
     * Decodes UART frame packets
     * @param input The received bytes.
     * @param count Number of bytes in the input array.
     * @param textData The collected text data is appended into this StringBuilder object.
     * @param lineSignal A line has been received if this semaphore is signalled.
     * @param textSignal The content is signalled by this.
     * @param responses Contains vector of complete lines of strings.
     */
    public final void decode(byte[] input, int count, StringBuilder textData, Semaphore textSignal, 
            Vector responses, Semaphore lineSignal)
    {
        // Parse bytes to the holding buffer
        for(int i=0; i<count; ++i) {
            buffer[length] = (byte)input[i];
            length += 1;

            int dataLength = (buffer[1] & 0xff) + 3;
            if(dataLength == length) {

                // Cut the message to a string
                String queueData = new String(buffer, 0, dataLength);

                // And return the message only
                String msg = queueData.substring(3, dataLength);
                
                if(textData != null) {
                    textData.append(msg);
                    textSignal.release();
                }

                // Append data
                responses.add(msg);

                // A complete packet has been received
                lineSignal.release();

                // Reset counter
                length = 0;
            }
        }
    }

}
