package unnamed;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public abstract class SerialDevice {

    /**
     * Port baudrate.
     */
    protected int baudRate = 115200;

    /**
     * Buffer size used for receiving serial data.
     */
    protected int bufferSize;

    /**
     * Read timeout in milli seconds
     */
    private int readTimeout;

    /**
     * Wait timeout in milli seconds
     */
    private int waitTimeout;

    /**
     * true if waiting for device to respond
     */
    protected boolean busy;
    /**
     * Response content of a "query" call.
     */
    protected StringBuilder responseText;

    /**
     * Signals when data is received and appended to the content field.
     */
    protected Semaphore responseSignal;

    /**
     * Response vector containing the responses of a "query" call and response
     * data of a measurement.
     */
    protected Vector responses;

    /**
     * Semaphore signals when a complete line is added to the responses
     * strings.
     */
    protected Semaphore lineSignal;

    /**
     * Received bytes counter.
     */
    protected int byteCount;

    /**
     * Locker: must be owned while writing to the output stream.
     */
    protected Semaphore lock;

    /**
     * Sent bytes counter.
     */
    protected int bytesSent;

    /**
     * True if expects single line respnses.
     */
    private boolean singleLine;

    /**
     * Used when parsing responses expecting several output messages.
     */
    private ResponseParser matcher;

    /**
     * Expected message lenght if singleLine is false.
     */
    private int frameLength;

    /**
     * Use frame encoded data.
     */
    protected boolean framed;

    /**
     * Use text data, false for binary data
     */
    private boolean textMode;

    protected FrameCodec codec;
    
    protected boolean opened;
    
    protected static final Logger log = Logger.getLogger(SerialDevice.class.getName());

    /**
     * Pending event listeners; while any are registered, received data is not parsed as responses.
     */
    protected Vector pendingListeners;
    
    protected Charset charset;

    /**
     * Creates a new object.
     */
    public SerialDevice() {
        
        try {
            charset = Charset.forName("UTF-8");
        } catch(Exception ex) {
            charset = Charset.defaultCharset();
        }
        
        pendingListeners = new Vector();
        
        opened = false;
        framed = false;
        textMode = true;
        lineSignal = new Semaphore(0, true);
        lock = new Semaphore(1, true);
        responseSignal = new Semaphore(0, true);
        responses = new Vector();
        responseText = new StringBuilder();
        matcher = new ResponseParser();
        bytesSent = 0;
        byteCount = 0;
        singleLine = true;
        frameLength = 0;

        codec = new FrameCodec();
    }
    
    /**
     * Clears responses
     */
    public final void clearResponses() {
        responses.clear();
    }


    /**
     * Open device connection for use
     * @param portNameIp Depending on device: serial port name or host and port
     * @param verbose Indicates if log needs to be verbose
     * @return true if the connection was successful.
     */
    public abstract boolean open(String portNameIp, boolean verbose);
    
    /**
     * Open device connection.
     * @param portNameIp Port name or IP address
     * @param baud Baud rate if applicable. Use -1 for the default rate
     * @param verbose Indicate if the connection needs to be verbose
     * @return true if the connection was successful.
     */
    public abstract boolean open(String portNameIp, int baud, boolean verbose);

    /**
     * Close current connection.
     * @param verbose Indicates if log needs to be verbose
     * @return returns true if the closing was successful.
     */
    public abstract boolean close(boolean verbose);

    /**
     * Returns number of serial ports listed in the system.
     * @return Number of (serial) ports
     */
    public abstract int getPortCount();
    
    /**
     * Reads the next response message and returns it.
     * @return The next response, or null if none is queued
     * @throws InterruptedException
     */
    public final String readLine() throws InterruptedException {
        lineSignal.acquire();
        if(responses.size() > 0) {
            return (String) responses.remove(0);
        }
        return null;
    }
    
    /**
     * Returns single line indicator.
     * @return true if single line responses are expected.
     */
    public final boolean isSingleLine() {
        return singleLine;
    }
    
    public boolean isOpen() {
        return opened;
    }
    
    protected abstract void write(String text) throws IOException;

    /**
     * Sends a query request to the device and waits for a response. Clears any
     * data in the content buffer.
     * @param command Command to be sent to the device.
     * @param commandLetter Command letter used when the data is frame encoded
     * @return The response from the device.
     */
    public final String query(String command, char commandLetter) {
        String output = "";
        if (!opened) {
            String error = "<Error> Device is closed.";
            log.severe(error);
            return error;
        }

        try {
            lock.acquire();
            try {
                
                // clear existing content, if any
                responseText.delete(0, responseText.length());
                responseSignal.drainPermits();

                // Wrap data if required
                String text = command;
                if(framed) {
                    text = FrameCodec.encode(command, commandLetter);
                }

                busy = true;
                write(text);
                bytesSent += text.length();

                boolean filled = false;
                try {
                    int responseCount = ResponseParser.computeCommandLength(command, frameLength);

                    if(this.singleLine) {
                        responseCount = 1;
                    }

                    long startTime = System.nanoTime();
                    while (!filled) {
                        boolean acquired = responseSignal.tryAcquire(readTimeout, TimeUnit.MILLISECONDS);
                        if (acquired == true) {

                            responseSignal.drainPermits();
                            if (textMode) {
                                int count = ResponseParser.countDoneMarkers(responseText.toString());
                                if (count >= responseCount) {
                                    filled = true;
                                }
                            } else {
                                int count = matcher.countFrames(responseText.toString());
                                if (count >= responseCount) {
                                    filled = true;
                                }
                            }
                        }
                        if (filled == false) {
                            long endTime = System.nanoTime();
                            long doneInMeantime = (endTime - startTime) / 1000000;
                            if (doneInMeantime > waitTimeout) {
                                log.severe("Reading data from device timed out! Command: '" + command + "'");
                                filled = true;
                            }
                        }
                    }
                } catch (InterruptedException ex) {
                    log.severe("Reading data from device was interrupted!" + ex.getMessage());
                    Thread.currentThread().interrupt();
                    responseText.delete(0, responseText.length());
                    responseText.append("<Error> Reading data from device was interrupted.");
                }
            } catch (Exception ex) {
                log.severe("Sending data to the device failed! " + ex.getMessage());
                this.close(false);
            }
            output = responseText.toString();
            busy = false;
            responseText.delete(0, responseText.length());
            lock.release();
        } catch (InterruptedException ex) {
            log.severe(ex.getMessage());
            Thread.currentThread().interrupt();
            output = "<Error> Reading data from device was interrupted.";
        }
        return output;
    }

    /**
     * Sets baud rate
     * @param rate Value
     */
    public final void setBaudRate(int rate) {
        this.baudRate = rate;
    }
    
    public final void setSingleLine(boolean value) {
        this.singleLine = value;
    }
    
    public final void setFrameLength(int lengthBytes) {
        this.frameLength = lengthBytes;
    }
    
    public final void setTimeouts(int readTimeoutMs, int waitTimeoutMs) {
        this.readTimeout = readTimeoutMs;
        this.waitTimeout = waitTimeoutMs;
    }
    
    public final void setTextMode(boolean value) {
        this.textMode = value;
    }
    
    public final void setFramed(boolean value) {
        this.framed = value;    
    }
    
    public final void setBufferSize(int size) {
        bufferSize = size;
    }
    
    public final void send(String command, char commandLetter) {
        if (!opened) {
            log.severe("<Error> Device is closed.");
            return;
        }

        try {
            lock.acquire();

            // Wrap data if required
            String text = command;
            if(framed) {
                text = FrameCodec.encode(command, commandLetter);
            }
            try {
                write(text);
                bytesSent += text.length();
            } catch(Exception ex) {
                log.severe("Writing data to the device failed " + ex.getMessage());
            }
            lock.release();
        } catch (InterruptedException ex) {
            log.severe(ex.getMessage());
        }   
    }
    
}
