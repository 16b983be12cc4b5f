package unnamed;

/**
 * This class extends the EvaluationBoard class, providing the specific
 * implementations and variable definitions for SCP1000 USB interface board.
 */
public final class Scp1000Board extends EvaluationBoard {

    //Reply delay in milliseconds
    private int replyDelayMs = 25;

    /**
     * Default constructor
     * 
     * @param interfaceType Connection type
     * @param isTCP is connection available on TCP port
     */
    public Scp1000Board(String portName, int interfaceType, boolean isTCP) {
        super(portName, interfaceType, isTCP);
    }

    /**
     * @param portName port name, or host and port, to connect to
     * @param verbose - verbose logging flag passed to the connection
     * @return true - success if the connection was opened
     */
    @Override
    public final boolean open(String portName, boolean verbose) {
        // The extra -1 argument is the only difference from the base open.
        return connection.open(portName, -1, verbose);
    }

    /**
     * Dummy method, not available for SCP1000-D
     */
    @Override
    public final String createMacro(String name, Command[] cmds) {
        // Always null, so the base macro helpers get no creation reply from this board.
        return null;
    }

    /**
     * Dummy method, not available for SCP1000-D
     */
    @Override
    public final String deleteMacros() {
        // Always null, so the deleteMacros calls in the base class send nothing for this board.
        return null;
    }

    /**
     * Dummy method needed by interface
     */
    @Override
    public final int mapChannel(int channel) {
        return -1;
    }

    /**
     * Dummy method needed by interface
     */
    @Override
    public final int getInterfaceType() {
        return -1;
    }

    /**
     * Dummy method needed by interface
     */
    @Override
    public final boolean hasPinControl() {
        return false;
    }

    /**
     * Dummy method needed by interface
     */
    @Override
    public final int getChannelCount() {
        return -1;
    }

    /**
     * Initialize board.
     * The version is requested from the board and stored.
     * 
     * @param setup Unused in this instance
     * @param requireFw24 Unused in this instance
     * @param initWithPin4High Unused in this instance
     * @return null
     */
    @Override
    public final String initialize(String setup, boolean requireFw24, boolean initWithPin4High) {
        String out;
        if (!connection.isOpen()) {
            out = errorTag + " Device is closed.";
            logger.severe(out);
        } else {
            // version holds the raw reply, line endings included, or the error text when the
            // device is closed. Either way initialize returns null.
            out = sendRaw("version\r\n");
        }
        version = out;
        hwVersion = "-";
        return null;
    }

    /**
     * Set SPI frequency.
     * Not supported for SCP1000-D, returns error string
     * 
     * @param spiFreq the desired SPI frequency
     */
    @Override
    public final String setSpiFrequency(String spiFreq) {
        return "SPI not supported";
    }

    /**
     * This method is used to get the identity information from the connected SCP100D device
     *
     * @return identity - Identity of the current connected board
     */
    public final String readId() {
        String response;

        if (!connection.isOpen()) {
            String error = errorTag + " Device is closed.";
            logger.severe(error);
            return error;
        }

        response = sendRaw("id\r\n");
        // Worked example: "A\nB\n" becomes "A,B,".
        response = response.replaceAll("\n", ",");

        return response;
    }

    /**
     * This method requests the device to start a measurement.
     * 
     * @return null on success, error message string on failure
     */
    @Override
    public final String startDevice() {
        String command;

        if (!connection.isOpen()) {
            String error = errorTag + " Device is closed.";
            logger.severe(error);
            return error;
        }

        // This sends "meas"; the reply is not read here.
        command = "meas\r\n";

        // The replies to "version" and "id" stay queued, and the line reader would take them as
        // measurement lines.
        connection.clearResponses();
        writeRaw(command);

        commandLog += command;
        return null;
    }

    /**
     * Transmits the specified command to the board and waits for the reply delay
     * 
     * @param cmd command to transmit
     */
    @Override
    public final void writeRaw(String cmd) {
        connection.send(cmd, '\0');
        // Every write waits replyDelayMs, including stopDevice's "stop", which then waits another
        // 100 ms.
        pause(replyDelayMs);
    }
}
