/*
 * Connects the serial device protocol to a COM port through the jssc library. open configures the
 * port and registers this object as its event listener. serialEvent then runs on each event:
 * received bytes are counted and queued as responses and signalled through the shared semaphores,
 * raw or decoded through the FrameCodec. write sends command text encoded with the device's
 * charset. portName records the open port and blocks a second open until close or an error event
 * clears it.
 */
package unnamed;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;
import jssc.SerialPortList;

/**
 * Implements serial port (COM) communication for the devices.
 */
public final class SerialPortDevice extends SerialDevice implements SerialPortEventListener {

    private SerialPort port;
    /**
     * Non-null exactly while a port opened by this object is held; both open methods refuse while
     * it is set.
     */
    private String portName = null;    
    
    public SerialPortDevice() {
        port = null;
        if(bufferSize == 0)
            bufferSize = 8092;
    }

    /**
     * Connects to a serial (COM) port.
     * @param portNameIp Name of the port to connect to.
     */
    @Override
    public final boolean open(String portNameIp, boolean verbose) {

        try {

            log.info("Opening serial port: " + portNameIp);
            if (portName != null) {
                log.severe("Serial port is connected to " + portName);
                return false;
            }

            port = new SerialPort(portNameIp);
            port.openPort();
            try {
                // This overload always uses 230400 baud, 8 data bits, 1 stop bit and no parity,
                // ignoring the baudRate field.
                port.setParams(230400, 8, 1, 0);
                port.addEventListener(this);
            } catch (SerialPortException ex) {
                // Closes the port when setup fails, so a failed open does not leave it held, then
                // rethrows to the shared failure log.
                port.closePort();
                throw ex;
            }
            portName = portNameIp;
            log.info("Serial port opened successfully");
            opened = true;
            
        } catch (Exception ex) {
            log.severe("Failed to open serial port " + portNameIp);
            log.severe(ex.getMessage());
        }
        return opened;
    }

    @Override
    public final boolean open(String portNameIp, int baudRate, boolean verbose) {
        try {

            log.info("Opening serial port: " + portNameIp);
            // -1 selects the baudRate field, 115200 unless setBaudRate changed it.
            if(baudRate == -1) {
                baudRate = this.baudRate;
            }
            if (portName != null) {
                log.severe("Serial port is connected to " + portName);
                return false;
            }

            port = new SerialPort(portNameIp);
            port.openPort();
            try {
                port.setParams(baudRate, 8, 1, 0);
                port.addEventListener(this);
            } catch (SerialPortException ex) {
                port.closePort();
                throw ex;
            }
            portName = portNameIp;
            log.info("Serial port opened successfully");
            opened = true;
            
        } catch (Exception ex) {
            log.severe("Failed to open serial port " + portNameIp);
            log.severe(ex.getMessage());
        }
        return opened;
    }

    @Override
    public final boolean close(boolean verbose) {

        log.info("Closing serial port " + portName);

        // Can't close if port has not been opened
        if (portName == null) {
            return false;
        }

        // Cleared first so query and send refuse new traffic while the listener and port are being
        // torn down.
        opened = false;
        
        // Remove listener
        try {
            port.removeEventListener();
            log.info("Serial port data listener removed");
        } catch (SerialPortException ex) {
            log.severe(ex.getLocalizedMessage());
        }

        // Close port
        try {
            port.closePort();
        } catch (SerialPortException ex) {
            log.severe(ex.getLocalizedMessage());
        }

        // Clearing the name allows a later open even if removing the listener or closing the port
        // failed.
        portName = null;
        log.info("Serial port is now closed");
        return true;
    }

    @Override
    public final int getPortCount() {
        String[] portNames = SerialPortList.getPortNames();
        return portNames.length;
    }

    /**
     * Returns list of currently available serial ports
     * @return string array of port names
     */
    public static String[] listPorts() {
        String[] portNames = SerialPortList.getPortNames();
        return portNames;
    }
    
    @Override
    public final boolean isOpen() {
        // Asks the port itself rather than the opened flag.
        if(port == null)
            return false;
        return port.isOpened();
    }
    
    @Override
    protected final void write(String text) {

        // Without an open port the text is dropped silently and no exception reaches query or
        // send.
        if (port == null)
            return;
        if (port.isOpened() == false)
            return;

        try {
            port.writeBytes(text.getBytes(charset));
        } catch (SerialPortException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void serialEvent(SerialPortEvent event) {
        if (event.isRXCHAR()) {

            try {
                // For a receive event the value is the number of bytes available, and exactly that
                // many are read.
                int eventValue = event.getEventValue();
                byte[] bytes = port.readBytes(eventValue);
                byteCount += eventValue;

                if(pendingListeners.size() > 0) {

                    for(Object os : pendingListeners) {
                    }

                } else if (framed) {

                    // While a query is busy the codec also fills responseText and releases
                    // responseSignal, which the query's wait loop watches.
                    if(busy) {
                        codec.decode(bytes, eventValue, responseText, responseSignal, responses, lineSignal);
                    } else {
                        codec.decode(bytes, eventValue, null, null, responses, lineSignal);
                    }

                } else {

                    try {
                        // Each received chunk becomes one response entry, so a line may be split
                        // over several entries or several lines may share one.
                        String text = new String(bytes, 0, eventValue, charset);
                        if (busy) {
                            responseText.append(text);
                            responseSignal.release();
                        }
                        responses.add(text);
                        lineSignal.release();
                    } catch (IndexOutOfBoundsException ex) {
                        log.severe(ex.getMessage());
                    }
                }
            } catch (SerialPortException ex) {
                log.severe(ex.getMessage());
            } catch(NullPointerException ex) {
                log.severe(ex.getMessage());
            }
        } else if (event.isCTS()) {
            // Control line changes are only printed.
            if (event.getEventValue() == 1) {
                System.out.println("CTS - ON");
            } else {
                System.out.println("CTS - OFF");
            }
        } else if (event.isDSR()) {
            if (event.getEventValue() == 1) {
                System.out.println("DSR - ON");
            } else {
                System.out.println("DSR - OFF");
            }
        } else if (event.isERR()) {
            // On an error event the port is closed and all connection state reset, so isOpen
            // reports false and open can be called again.
            try {
                port.closePort();
                port = null;
                portName = null;
                opened = false;
            } catch (SerialPortException ex) {
            }
        }
    }
}
