/*
 * Keeps an Ethernet link alive by sending a four-byte packet every 3000 ms until stopRequested is
 * set. Each send holds the owner's lock, and an interrupt during the wait restarts the full
 * interval. EthernetDevice.write interrupts this thread after every packet, so heartbeats only go
 * out after 3000 ms without other writes.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Sends a heartbeat message to the device at given time interval.
 */
public final class HeartbeatThread extends Thread {

    boolean stopRequested = false;
    /**
     * Same header layout as EthernetDevice.write: two type bytes (class 1 here) and a 16-bit total
     * length of 4, so the packet is a bare header.
     */
    private byte[] heartbeatBytes = { 0x00, 0x01, 0x00, 0x04 };
    private OutputStream output;
    private int interval;
    private EthernetDevice owner;

    /**
     * Create a new heart beat thread object.
     * @param interval Not used; the interval is always 3000 ms
     */
    public HeartbeatThread(EthernetDevice device, OutputStream stream, int interval) {
        super();
        owner = device;
        output = stream;
        this.interval = 3000;

    }

    @Override
    public final void run() {

        while (!stopRequested) {
            try {
                
                // Holding the shared lock keeps heartbeat bytes from interleaving with a packet
                // that query or send is writing.
                owner.lock.acquire();

                if (output != null) {

                    try {
                        for(int i=0; i<4; ++i) {
                            output.write(heartbeatBytes[i]);
                        }
                        output.flush();
                        owner.bytesSent += 4;
                    } catch(IOException e) {
                        System.err.println("<Error> Faile)d to send heart beat.");
                        e.printStackTrace();
                        stopRequested = true;
                    }
                }

                owner.lock.release();
            } catch (InterruptedException ex) {
                if (stopRequested == true) {
                    ex.printStackTrace();
                }
            }
            // An interrupt during the sleep makes the loop sleep again for the whole interval
            // instead of sending at once.
            boolean sleeping = false;
            while (!sleeping && !stopRequested) {
                try {
                    sleeping = true;
                    Thread.sleep(interval);
                } catch(InterruptedException ex) {
                    if (stopRequested == true) {
                        ex.printStackTrace();
                    }
                    sleeping = false;
                }
            }
        }
    }
}
