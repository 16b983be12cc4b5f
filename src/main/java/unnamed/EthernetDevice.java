package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * The class communicates with device using an ethernet connection.
 */
public final class EthernetDevice extends SerialDevice {

    private Socket socket = null;
    private InputStream input;
    private OutputStream output;
    private ReaderThread reader = null;
    private HeartbeatThread heartbeat = null;


    /**
     * Opens a connection to the device.
     * @param hostAndPort Target host address e.g. "localhost,1234"
     * @param verbose Indicate if log needs to be verbose
     * @return true if the connection was established.
     */
    @Override
    public final boolean open(String hostAndPort, boolean verbose) {

        try {
            
            if(verbose) {
                System.err.println("Connecting to Ethernet target: " + hostAndPort);
            }

            String[] params = hostAndPort.split("[,:]");
            String host = params[0];
            int port = 10001;

             // Current port. Used when opening the connection.
            
            try {
                port = Integer.parseInt(params[1]);
            } catch(NumberFormatException | ArrayIndexOutOfBoundsException ex) {
            }

            InetAddress hostAddr = InetAddress.getByName(host);
            InetSocketAddress socketAddr = new InetSocketAddress(hostAddr, port);

            socket = new Socket();
            socket.connect(socketAddr, 2000);
            
            if(!socket.isBound()) {
                
                InetAddress localHostAddr = InetAddress.getByName("192.168.128.2");
                InetSocketAddress localSocketAddr = new InetSocketAddress(localHostAddr, port);
                socket.bind(localSocketAddr);
            }

            socket.setKeepAlive(true);
            input = new BufferedInputStream(socket.getInputStream());
            output = new BufferedOutputStream(socket.getOutputStream());

            reader = new ReaderThread(this, input);
            reader.start();

            heartbeat = new HeartbeatThread(this, output, 3000);
            heartbeat.start();

            if(verbose) {
                System.err.println("Ethernet host connected");
            }

            opened = true;
            return true;

        } catch (UnknownHostException e) {
            if(verbose) {
                System.err.println("Error: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        } catch (SocketTimeoutException e) {
            if(verbose) {
                System.err.println("Error: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        } catch (IOException e) {
            if(verbose) {
                System.err.println("Error: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public final boolean open(String hostAndPort, int baudRate, boolean verbose) {
        // Not supported here.
        return false;
    }

    /**
     * Closes current connection (open or not): stops the reader and
     * heartbeat threads and closes the streams and the socket.
     */
    @Override
    public final boolean close(boolean verbose) {

        try {
            // Stop heartbeat thread
            if (heartbeat != null) {
                heartbeat.stopRequested = true;
                heartbeat.interrupt();
            }

            // Stop reader
            if (reader != null) {
                reader.stopRequested = true;
                reader.interrupt();
            }

            // Close io streams
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    // A lost board: the bytes left unsent cannot be flushed, the rest still closes
                }
            }
            if (input != null) {
                input.close();
            }

            // Close the socket
            if (socket != null) {

                socket.close();
                socket = null;
            }

            opened = false;
            return true;

        } catch (IOException e) {
            if(verbose) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Ethernet has no serial ports.
     * @return Zero.
     */
    @Override
    public final int getPortCount() {
        return 0;
    }

    @Override
    protected final void write(String text) throws IOException {

        // Total length of the packet including the four header bytes
        int dataLength = text.length() + 4;

        // Header type bytes
        output.write(0x00);
        output.write(0x02);

        // Data length
        output.write(dataLength / 256);
        output.write(dataLength % 256);
        for (int i = 0; i < text.length(); i++) {
            output.write((int) text.charAt(i));
        }
        output.flush();
        heartbeat.interrupt();
    }
}
