package unnamed;

import java.util.logging.Logger;

/**
 * This Abstract Class provides the default behaviour for communicating with the Boards.
 * Classes Extending this class must implement the methods.<br>
 * It is used to connect, send, query as well as to change board states.
 */
public abstract class EvaluationBoard {

    /**
     * Static, so every subclass logs through the one logger named after this class.
     */
    protected static final Logger logger = Logger.getLogger(EvaluationBoard.class.getName());

    /**
     * Prefix of the error strings built in this class. Several checks search for the literal
     * "<Error>" instead, so the two must stay equal.
     */
    public final String errorTag; //Stores the Error tag
    protected String name; //Board Name
    protected String version;
    protected String hwVersion;
    /**
     * Only clearOutputs and setDefaultVoltage use this value. It is separate from
     * getChannelCount(), which each subclass answers with its own constant.
     */
    private int channelCount; //No of output channels
    protected String svnVersion; //Stores SVN version
    protected SerialDevice connection; //Stores the connection to the board
    protected ProbeBase monitor;
    protected boolean timestampSupported;
    protected String[] features;
    protected String[] capabilities;
    protected ResponseParser macros;
    protected char terminator;
    /**
     * Private and never reassigned, so the TesterDevice setting and identity commands always
     * address channel "1".
     */
    private String channel = "1";
    /**
     * Replaced by each batch sent through createMacro, runMacro and runReadRegisterMacro.
     * executeMacros and startDevice append to it, so it can hold a batch followed by the query
     * that came after it.
     */
    protected String commandLog;
    /**
     * Static and read only when a USB transport is built in the constructor. Changing it affects
     * boards created later, not existing ones.
     */
    private static int retryCount = 1;
    private static int timeoutMs = 1000;

    /**
     * Default Constructor
     * 
     * @param interfaceType  Interface Type, 0 is for usb HID, 1 is for serial port type
     * @param tcp can communication will be via TCP port
     */
    public EvaluationBoard(String serialPort, int interfaceType, boolean tcp) {
        // Holds the port name until a subclass's initialize replaces it with a board name.
        name = serialPort;
        terminator = '\0';
        errorTag = "<Error>";
        version = "-";
        hwVersion = "-";
        macros = new ResponseParser();

        // interfaceType must be 0 to 3. Any other value leaves connection null, and every method
        // below dereferences it.
        if (interfaceType == 1) {
            connection = new SerialPortDevice();

        } else if (interfaceType == 0) {
            connection = new UsbTransport(timeoutMs, retryCount);

        } else if (interfaceType == 2) {
            connection = new EthernetDevice();

        } else if (interfaceType == 3) {
            connection = new TcpTransport(logger);
        }
        // Zero here is raised to 1 by clearOutputs before it builds its channel array.
        channelCount = 0;
        timestampSupported = false;
    }

    /**
     * Special Macro (TIMESTAMP) to execute it in SingleLine mode, it will
     * timestamps the samples in the recording.
     * 
     * @return retData - on error message if known or null.
     */
    public final String resetTimestamp() {

        // Support is checked before the open state, so an unsupported board reports that even when
        // it is closed.
        if (!timestampSupported) {
            String error = errorTag + " TIMESTAMP macro is not supported.";
            logger.severe(error);
            return error;
        } else if (!connection.isOpen()) {
            String error = errorTag + " Device is closed.";
            logger.severe(error);
            return error;
        }

        String timestampCmd = ResponseParser.formatNamedBatch("all", "1", new Command[] {
            new ProtocolCommand("START", false)
        });
        String response = sendRaw(timestampCmd);

        // create TimestampMacro
        if (response.contains("<Error>")) {
            String error = "Failed to execute macro";
            logger.severe(error);
            // Clear the input buffer
            deleteMacros();
            return error;
        }

        // A reply that joins to an empty string is returned as null, so null means the macro ran
        // but gave no data.
        String response2 = ResponseParser.joinChunks(response);

        if (!response2.equals("")) {
            return response2;
        }
        return null;
    }

    /**
     * Using this method one can open the connection to the board.
     * 
     * @param portName - port name, or host and port, to connect to
     * @param verbose - verbose logging flag passed to the connection
     * @return success - true if the connection was opened
     */
    public boolean open(String portName, boolean verbose) {
        // Scp1000Board overrides this to pass an extra -1 argument to open.
        return connection.open(portName, verbose);
    }

    /**
     * Creates a macro on the board.
     * 
     * @param macroName Command Name
     * @param cmds Command that should be send to the EvaluationBoard
     * @return acknowledge successful creation of macro, if any error occurs it
     *         will return error message
     */
    public String createMacro(String macroName, Command[] cmds) {
        String retData;

        if (cmds == null) {
            String error = errorTag + " Sending null command.";
            logger.severe(error);
        }

        if (!connection.isOpen()) {
            String error = errorTag + " Device is closed.";
            logger.severe(error);
            return error;
        }

        // In single-line mode the batch is written without reading a reply, and null is returned
        // after 25 ms. Callers therefore test isSingleLine before inspecting the reply.
        if (connection.isSingleLine()) {
            commandLog = ResponseParser.formatBatch(macroName, cmds);
            writeRaw(commandLog);
            pause(25);
            return null;

        } else {
            // In multi-line mode the creation reply is returned; the macro helpers look for "DONE"
            // or "<Error>" in it.
            commandLog = ResponseParser.formatBatch(macroName, cmds);
            retData = sendRaw(commandLog);
            return retData;
        }
    }

    /**
     * This method takes a integer as a parameter and sleeps for that much
     * milliseconds
     * 
     * @param ms - time period for the thread to sleep
     */
    public static void pause(int ms) {
        // Zero or negative values return at once. An interrupt ends the wait early, is only
        // logged, and the method still returns normally.
        if (ms > 0) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException ex) {
                logger.severe(ex.getMessage());
            }
        }
    }

    /**
     * This method is used to delete all macros on the board
     * 
     * @return retData - reply of the board, null in single-line mode
     */
    public String deleteMacros() {
        String retData;

        if (!connection.isOpen()) {
            String error = errorTag + " Device is closed.";
            logger.severe(error);
            return error;
        }

        // This follows createMacro's pattern: the error string when closed, null in single-line
        // mode, otherwise the board's reply.
        if (connection.isSingleLine()) {
            writeRaw("*29A#");
            pause(25);
            return null;

        } else {
            //Delete All Macro
            retData = sendRaw("*29A#");
            return retData;
        }
    }

    /**
     * This method is used to close the connection to the board.
     * 
     * @param verbose - verbose logging flag passed to the connection
     * @return true if the connection was closed
     */
    public final boolean close(boolean verbose) {
        boolean retVal;
        // The versions are reset whenever the connection call reports true, so getVersion shows
        // "-" until initialize reads them again.
        retVal = connection.close(verbose);
        if (retVal) {
            version = "-"; // SW-version
            hwVersion = "-";
        }
        return retVal;
    }

    /**
     * This method is used to stop the connected board. It sends command *
     * (Asterisk) followed by pause for 100 milliseconds.
     * 
     * @return null, or an error message if the device is closed
     */
    public String stopDevice() {
        // Never reassigned, so the method returns null whenever the device is open.
        String retData = null;

        if (!connection.isOpen()) {
            String error = errorTag + " Device is closed.";
            logger.severe(error);
            return error;
        }
        String cmd = "*";

        // TesterDevice first gets three characters of value 255 and a 200 ms wait, then the common
        // "*" below.
        if (this instanceof TesterDevice) {
            StringBuilder sb;
            sb = new StringBuilder();
            sb.append((char) 255);
            sb.append((char) 255);
            sb.append((char) 255);
            writeRaw(sb.toString());
            pause(200);
        } else if (this instanceof Scp1000Board) {
            // Scp1000Board gets a text command in place of "*". Its writeRaw adds its own 25 ms
            // wait before the 100 ms below.
            cmd = "stop\r\n";
        }

        // Stop device and wait 100ms
        writeRaw(cmd);
        // The wait comes before clearResponses, so the board has 100 ms to react to the stop
        // first.
        pause(100);

        connection.clearResponses();
        return retData;
    }

    /**
     * This method executes the macros on the board once.
     * 
     * @return Command Response - Data retrieved from the connected board
     */
    public final String executeMacros() {
        String response;

        if (!connection.isOpen()) {
            String error = errorTag + " Device is closed.";
            logger.severe(error);
            return error;
        }

        // TesterDevice is read through a channel setting command; other boards use a plain query.
        // Either way the command is appended to commandLog.
        if (this instanceof TesterDevice) {
            String cmd = ResponseParser.formatSetting(channel, "1");
            commandLog += cmd;
            response = sendRaw(cmd);
        } else {
            String cmd = ResponseParser.formatQuery("1");
            commandLog += cmd;
            response = sendRaw(cmd);
        }

        // A null reply is passed through unchanged; anything else is joined into one string.
        if (response != null) {
            return ResponseParser.joinChunks(response);
        }

        return response;
    }

    /**
     * This Accepts no parameter
     * 
     * @return Name - Of Connected Board or Port
     */
    public final String getName() {
        return name;
    }

    /**
     * This method is used to map the channel number to the device channel
     * 
     * @return value - 0 for Channel 1, 4 for Channel 2, -1 for Not Connected
     */
    public abstract int mapChannel(int channelNum);

    /**
     * This method is used to get the number of ports
     * 
     * @return int - Ports which were recognized by the Java on this pc
     */
    public final int getPortCount() {
        return connection.getPortCount();
    }

    /**
     * This method is used to get the Connection type (What Interface it is
     * connected to) and also the information of the connected board
     * 
     * @return connection - Connection Type and Path
     */
    public final SerialDevice getConnection() {
        return connection;
    }

    /**
     * This method is used to get the type of the connected board
     * 
     * @return int - Integer code for the Interface board type
     */
    public abstract int getInterfaceType();

    /**
     * This method is used to get the Version of the board
     * 
     * @return version - Version of the evaluation board connected
     */
    public final String getVersion() {
        return version;
    }

    /**
     * Tells whether the board supports pin control; the value is passed to
     * the monitor when it is set.
     * 
     * @return true if the board supports pin control
     */
    public abstract boolean hasPinControl();

    /**
     * This method is used to get the command that was last sent to the board
     * 
     * @return commandLog - The last command Issued
     */
    public final String getCommandLog() {
        return commandLog;
    }

    /**
     * This method is used to get the number of channels
     * 
     * @return channelCount - Returns number of channels
     */
    public abstract int getChannelCount();

    /**
     * @return the Probe instance set for this board
     */
    public final ProbeBase getSensor() {
        return monitor;
    }

    /**
     * This method is used to get the extension boards of the board
     * 
     * @return Capabilities - Array of extension boards
     */
    public final String[] getExtensionBoards() {
        return capabilities;
    }

    /**
     * This method is used to initialize the connected evaluation board.
     * 
     * @param setup SPI setup value
     * @param requireFw24 whether the selected product requires firmware 2.4 or later
     * @param initWithPin4High whether pin 4 is set high during initialization
     * @return retData String containing the initialize status
     */
    public abstract String initialize(String setup, boolean requireFw24, boolean initWithPin4High);

    /**
     * @return true if the connection is open
     */
    public final boolean isOpen() {
        return connection.isOpen();
    }

    /**
     * @return true if the TIMESTAMP macro is supported
     */
    public final boolean isTimestampSupported() {
        return timestampSupported;
    }

    /**
     * @return true if the connection is in single line mode
     */
    public final boolean isSingleLine() {
        return connection.isSingleLine();
    }

    /**
     * Runs a register read macro and returns its data.
     * 
     * @param cmds macro commands
     * @return data read from the device, or an error message
     */
    protected final String runReadRegisterMacro(Command[] cmds) {
        String cmd = ResponseParser.formatNamedBatch("all", "1", cmds);
        commandLog = cmd;
        String response = sendRaw(cmd);

        // The error strings here carry no errorTag prefix.
        if (response.contains("<Error>")) {
            String error = "Failed to execute macro";
            logger.severe(error);
            deleteMacros();
            return error;
        }
        // An empty reply is the only sign of a timeout this method gets.
        if (response.equals("")) {
            String error = "Timeout while executing read FPGA register macro";
            logger.severe(error);
            deleteMacros();
            return error;
        }

        String data = ResponseParser.joinChunks(response);
        // An overlong reply is only logged; the data is still returned.
        if (data.length() > 5) {
            logger.warning("Invalid response from the device (data.length > 5)");
        }
        return data;
    }

    /**
     * Reads the supply voltage if the board supports the VMEAS feature.
     * 
     * @param measurementChannel channel to measure
     * @return the measured value, or null if not supported or on failure
     */
    public final Integer readSupplyVoltage(int measurementChannel) {
        boolean supported = false;
        // features is filled by a subclass's initialize from the status reply. initialize must run
        // before this method.
        for (String feature : features) {
            if (feature.equals("VMEAS")) {
                supported = true;
                break;
            }
        }
        // Every failure, including missing support, yields null, because the return type cannot
        // carry an error string.
        if (!supported) {
            return null;
        }

        if (!connection.isOpen()) {
            String error = errorTag + " Device is closed.";
            logger.severe(error);
            return null;
        }

        Command[] cmds = new Command[] {
            new ScriptCommand(measurementChannel, "mV", 1, 0, "MEAN"),
            new ProtocolCommand("HEX", 0, 16)
        };
        deleteMacros();
        String response = createMacro("ReadVDD", cmds);
        // create Macro
        if (!connection.isSingleLine() && (response.contains("<Error>") || !response.contains("DONE"))) {
            String error = "Failed to create macro:" + response;
            logger.severe(error);
            deleteMacros();
            return null;
        }

        //Get Response
        String retData = executeMacros();
        if (retData.contains("<Error>")) {
            String error = "Failed to execute macro:" + retData;
            logger.severe(error);
            deleteMacros();
            return null;
        }
        if (retData.equals("")) {
            logger.severe("Failed to execute macro: data is empty");
            deleteMacros();
            return null;
        }
        // Worked example: the reply "0x0CE4," becomes "0CE4" and parses to 3300. A reply that is
        // not hex throws NumberFormatException instead of returning null.
        if (retData.startsWith("0x")) {
            retData = retData.substring(2);
        }
        if (retData.endsWith(",")) {
            retData = retData.substring(0, retData.length() - 1);
        }
        return Integer.parseInt(retData, 16);
    }

    /**
     * Creates and executes a macro with a hex operand.
     * 
     * @param macroName - Name of the command ex. "RDSPI"
     * @param operand - operand, sent as hex
     * @param delay - The delay parameter of the macro
     * @return acknowledge of successful creation of macro and execution also.
     */
    public final String sendHexCommand(String macroName, int operand, String delay) {
        // Lower case and unpadded, with negatives in two's complement: 255 gives "ff" and -1 gives
        // "ffffffff".
        String operandStr = Integer.toHexString(operand);
        return sendMacro(macroName, operandStr, delay);
    }

    /**
     * Creates and executes a macro.
     * 
     * @param macroName - Name of the command ex. "RDSPI"
     * @param operand - command operand
     * @param delay -The delay parameter of the macro
     * @return retData data of the executed macro, or an error message
     */
    public final String sendMacro(String macroName, String operand, String delay) {
        // Starts from an empty macro list, so a leftover macro cannot answer the query below.
        deleteMacros();
        {
            String response = createMacro(macroName, monitor.buildReadRegisterMacros(operand, delay));
            // create Macro
            if (!connection.isSingleLine() && (response.contains("<Error>") || !response.contains("DONE"))) {
                String error = "Failed to create macro:" + response;
                logger.severe(error);
                deleteMacros();
                return error;
            }

            //Get Response
            String retData = executeMacros();
            if (retData.contains("<Error>")) {
                String error = "Failed to execute macro:" + retData;
                logger.severe(error);
                deleteMacros();
                return error;
            } else if (retData.equals("")) {
                String error = "Failed to execute macro: data is empty";
                logger.severe(error);
                deleteMacros();
                return error;
            }
            return retData;
        }
    }

    /**
     * Creates and executes a macro with several operands.
     * 
     * @param cmdName - Name of the command ex. "RDSPI"
     * @param operandsAsVector array of macro operands
     * @param delay -The delay parameter of the macro
     * @return retData the comma separated data values, or an error message
     */
    public final String[] sendMacroWithResult(String cmdName, String[] operandsAsVector, String delay) {
        deleteMacros();
        {
            String response = createMacro(cmdName, monitor.buildMacrosFromArray(operandsAsVector, delay));
            // create Macro
            if (!connection.isSingleLine() && (response.contains("<Error>") || !response.contains("DONE"))) {
                String error = "Failed to create macro:" + response;
                logger.severe(error);
                deleteMacros();
                // Errors come back as a one-element array. Callers must inspect the content,
                // because the length alone does not distinguish an error from a single value.
                return new String[] {
                    error
                };
            }

            //Get Response
            String retData = executeMacros();
            if (retData.contains("<Error>")) {
                String error = "Failed to execute macro:" + retData;
                logger.severe(error);
                deleteMacros();
                return new String[] {
                    error
                };
            } else if (retData.equals("")) {
                String error = "Failed to execute macro: data is empty";
                logger.severe(error);
                deleteMacros();
                return new String[] {
                    error
                };
            }

            // Worked example: "12,34," splits to {"12", "34"}. String.split drops the trailing
            // empty element.
            return retData.split(",");
        }
    }

    /**
     * Creates and executes the reset macro.
     * 
     * @return null on success, error message string on failure
     */
    public final String resetDevice() {
        deleteMacros();
        {
            String response = createMacro("rst", monitor.buildResetMacros());
            // create Macro
            if (!connection.isSingleLine() && response.contains("<Error>")) {
                String error = "Failed to create macro:" + response;
                logger.severe(error);
                deleteMacros();
                return error;
            }

            //Get Response
            String retData = executeMacros();
            if (retData.contains("<Error>")) {
                String error = "Failed to execute macro:" + retData;
                logger.severe(error);
                deleteMacros();
                return error;
            }
            // Any data in the execution reply is discarded; only "<Error>" matters.
            return null;
        }
    }

    /**
     * This method transmits the specified command to the board and returns
     * the response
     * 
     * @param cmd Command to be send to the connected board
     * @return retData String containing the device response
     */
    public final String sendRaw(String cmd) {
        return connection.query(cmd, '\0');
    }

    /**
     * Direct macro execution for setting desired pin level
     * 
     * @param pin - number of the pin
     * @param level - Level of the pin
     * @return Return Data from the Connected board.
     */
    protected final String setPinLevel(int pin, int level) {
        if (!connection.isOpen()) {
            String error = errorTag + " Device is closed.";
            logger.severe(error);
            return error;
        }
        return sendRaw(ResponseParser.formatNamedBatch("all", "1", new Command[] {
            new OutputCommand(pin, level)
        }));
    }

    /**
     * Sets all outputs to zero
     * 
     * @return null on success, error message string on failure
     */
    public final String clearOutputs() {
        String retData;
        if (!connection.isOpen()) {
            String error = errorTag + " Device is closed.";
            logger.severe(error);
            return error;
        }
        //Force channel count to be atleast 1,if its zero.
        if (channelCount == 0) {
            channelCount = 1;
        }

        int[] channels = new int[channelCount];
        for (int ii = 0; ii < channels.length; ii++) {
            channels[ii] = 0;
        }

        String cmd = ResponseParser.formatNamedBatch("all", "1", new Command[] {
            new ProtocolCommand(channels)
        });

        retData = sendRaw(cmd);

        // If sendRaw returned null, the exception is logged and an error string is returned.
        try {
            if (!retData.contains(errorTag)) {
                return null;
            }
        } catch (NullPointerException ex) {
            logger.severe(ex.getMessage());
            retData = errorTag + " No response from device.";
        }

        logger.severe(retData);
        return retData;
    }

    /**
     * Sets a single output to 3300; the arguments are not used.
     * 
     * @return null on success, error message string on failure
     */
    public final String setDefaultVoltage(int addr, int level) {
        String retData;

        if (!connection.isOpen()) {
            String error = errorTag + " Device is closed.";
            logger.severe(error);
            return error;
        }

        // This overwrites the shared count permanently, so later clearOutputs calls zero exactly
        // one channel.
        channelCount = 1;


        int[] channels = new int[channelCount];
        for (int ii = 0; ii < channels.length; ii++) {
            channels[ii] = 3300;
        }

        String cmd = ResponseParser.formatNamedBatch("all", "1", new Command[] {
            new ProtocolCommand(channels)
        });

        retData = sendRaw(cmd);

        // A null reply is logged and null is returned, the same value that means success.
        try {
            if (!retData.contains(errorTag)) {
                return null;
            }
        } catch (NullPointerException ex) {
            logger.severe(ex.getMessage());
        }

        logger.severe(retData);
        return retData;
    }

    /**
     * Writes the given output values to the device
     * 
     * @param channels output values to be written
     * @return null on success, error message string on failure
     */
    public final String writeOutputs(int[] channels) {
        String retData;

        if (!connection.isOpen()) {
            String error = errorTag + " Device is closed.";
            logger.severe(error);
            return error;
        }

        String cmd = ResponseParser.formatNamedBatch("all", "1", new Command[] {
            new ProtocolCommand(channels)
        });

        retData = sendRaw(cmd);

        // A null reply is logged and null is returned, the same value that means success.
        try {
            if (!retData.contains(errorTag)) {
                return null;
            }
        } catch (NullPointerException ex) {
            logger.severe(ex.getMessage());
        }

        logger.severe(retData);
        return retData;
    }

    /**
     * This method is used store the instance of Probe
     * 
     * @param monitor - instance of the Probe class
     */
    public final void setSensor(ProbeBase monitor) {
        this.monitor = monitor;
        // monitor must not be null. Boards with pin control leave it paused; the others unpause
        // it.
        this.monitor.setPaused(hasPinControl());
    }

    /**
     * This method is for sending the SPI configuration command 'SETUP'
     * 
     * @param spiFreq the desired SPI frequency
     */
    public String setSpiFrequency(String spiFreq) {
        if (!connection.isOpen()) {
            String error = errorTag + " Device is closed.";
            logger.severe(error);
            return error;
        } else if (connection.isSingleLine()) {
            return null;
        }
        if (spiFreq == null) {
            String error = "SPI frequency null parameter error";
            logger.severe(error);
            return error;
        }

        return runMacro(new Command[] {
            new ScriptCommand("SETUP", spiFreq)
        });

    }

    /**
     * setRetryCount
     * 
     * @param c retry count
     */
    public static void setRetryCount(int c) {
        // Only boards built with interfaceType 0 after this call use the new value.
        retryCount = c;
    }

    /**
     * setTimeout
     * 
     * @param t timeout in milliseconds
     */
    public static void setTimeoutMs(int t) {
        // Only boards built with interfaceType 0 after this call use the new value.
        timeoutMs = t;
    }

    /**
     * Sends a status request to the evaluation board
     * 
     * @return content Response of evaluation board, containing the information
     *         of extension board capabilities
     */
    public final String sendStatusRequest() {
        if (!connection.isOpen()) {
            String error = errorTag + " Device is closed.";
            logger.severe(error);
            return error;
        }
        // The raw reply is returned unparsed; each subclass's initialize extracts features and
        // versions from it.
        return sendRaw("*80#");
    }

    /**
     * This method starts the continuous execution of the macros on the device.
     * 
     * @return null on success, error message string on failure
     */
    public String startDevice() {
        String command;

        if (!connection.isOpen()) {
            String error = errorTag + " Device is closed.";
            logger.severe(error);
            return error;
        }

        if (this instanceof TesterDevice) {
            //Tester: execute the macros continuously

            command = "*11," + channel + ",I" + "#";
            // Write-only: no reply is read here.
            writeRaw(command);

        } else //EvaluationBoard: execute the macros continuously
        {
            command = "*10,I#";
            writeRaw(command);
        }

        commandLog += command;
        return null;
    }

    /**
     * Runs a test macro on the board, up to 10 times. Before each retry the
     * board is stopped and reinitialized.
     * 
     * @return true if the board returns the expected test response
     */
    public final boolean testConnection() {
        String response, command;
        Command[] cmds;
        boolean connected;
        int n = 0;

        // At most 10 attempts. A failing run lasts about 40 s in waits alone: 1.2 s for the first
        // attempt plus 4.3 s for each of the nine retries.
        while (n < 10) {
            if (n > 0) {
                //Try reinitializing board, if testConnection fails
                stopDevice();
                deleteMacros();
                pause(1000);

                // This is the same string sendStatusRequest sends. In multi-line mode the reply is
                // read and discarded.
                if (connection.isSingleLine()) {
                    writeRaw("*80#");
                } else {
                    sendRaw("*80#");
                }

                pause(1000);
                if (connection.isSingleLine()) {
                    writeRaw("*79#");
                } else {
                    sendRaw("*79#");
                }
                pause(1000);
            }

            // A closed connection counts as a failed attempt and still pays every retry wait.
            if (!connection.isOpen()) {
                String error = errorTag + " Device is closed.";
                logger.severe(error);
                connected = false;
            } else {
                deleteMacros();
                pause(100);

                cmds = new Command[] {
                    new ProtocolCommand("OKRXYZ")
                };

                // The test macro is sent as the reset commands are: written blind in single-line
                // mode, otherwise with its reply discarded.
                if (connection.isSingleLine()) {
                    writeRaw(ResponseParser.formatBatch("test", cmds));
                } else {
                    sendRaw(ResponseParser.formatBatch("test", cmds));
                }

                pause(100);

                // The query always uses sendRaw, even in single-line mode, because its answer
                // decides the result.
                command = ResponseParser.formatQuery("1");
                response = sendRaw(command);
                // Both the echoed test token and "DONE" must be present.
                if (response.contains("OKRXYZ") && response.contains("DONE")) {
                    connected = true;
                } else {
                    logger.severe(
                            "testConnection(): Invalid response from the device after executing test macro, response: '"
                                    + response + "'");
                    connected = false;
                }
            }

            if (connected) {
                return true;
            }

            String message = "testConnection: testConnectionInternal failed, try "
                    + (n + 1) + " of 10";
            // Only the tenth failure is logged as severe; earlier ones are warnings.
            if (n == 9) {
                logger.severe(message);
            } else {
                logger.warning(message);
            }
            pause(1000);

            n++;
        }

        return false;
    }

    /**
     * Sends a fixed pin configuration command (6, 1); the arguments are not
     * used.
     * 
     * @param pin1
     * @return retData String containing the device response
     */
    protected final String configurePins(int pin1, int pin) {
        if (!connection.isOpen()) {
            String error = errorTag + " Device is closed.";
            logger.severe(error);
            return error;
        }

        return sendRaw(ResponseParser.formatNamedBatch("all", "1", new Command[] {
            new PinCommand(6, 1)
        }));
    }

    /**
     * This method runs macro without any parameters
     * 
     * @param cmd Command object reference
     * @return retData String containing the device response
     */
    protected final String runMacro(Command[] cmd) {
        // commandLog is replaced, not appended to.
        commandLog = ResponseParser.formatNamedBatch("all", "1", cmd);
        String response = sendRaw(commandLog);

        // create Macro
        if (response.contains("<Error>")) {
            String error = "Failed to execute macro";
            logger.severe(error);
            // Clear the input buffer
            deleteMacros();
            return error;
        }

        // An empty joined reply becomes null, so null means success with no data.
        String response2 = ResponseParser.joinChunks(response);

        if (!response2.equals("")) {
            return response2;
        }
        return null;
    }

    /**
     * This method transmits the specified command to the board without any
     * terminator
     * 
     * @param cmd Command to be send to the connected board
     */
    public void writeRaw(String cmd) {
        // Every write-only path in this class goes through this method, so a subclass override
        // such as Scp1000Board's delay applies to all of them.
        connection.send(cmd, '\0');
    }

    /**
     * Creates and executes a macro with two operands, the second one written
     * as four hex digits.
     * 
     * @param macroName - Name of the command ex. "RDSPI"
     * @param operand1 - first command operand
     * @param operand2 - second command operand
     * @param delay -The delay parameter of the macro
     * @return null on success, error message string on failure
     */
    public final String sendHexCommandWithWidth(String macroName, int operand1, int operand2, String delay) {
        // A minimum of four upper-case digits: 0x1A gives "001A", 0x12345 gives "12345", and -1
        // gives "FFFFFFFF". operand1 stays lower case and unpadded.
        String operand2str = String.format("%04X", operand2);
        return sendMacroWithArgs(macroName, Integer.toHexString(operand1), operand2str, delay);
    }

    /**
     * Creates and executes a macro with two operands.
     * 
     * @param macroName - Name of the command ex. "RDSPI"
     * @param arg0 - Command argument
     * @param arg1 - Command argument
     * @param arg2 - Delay parameter
     * @return null on success, error message string on failure
     */
    public final String sendMacroWithArgs(String macroName, String arg0, String arg1, String arg2) {
        deleteMacros();
        {
            String response = createMacro(macroName, monitor.buildWriteRegisterMacros(arg0, arg1, arg2));
            // create Macro
            if (!connection.isSingleLine() && response.contains("<Error>")) {
                String error = "Failed to create macro: " + response;
                logger.severe(error);
                deleteMacros();
                return error;
            }

            //Get Response
            String retData = executeMacros();
            if (retData.contains("<Error>")) {
                String error = "Failed to execute macro: " + retData;
                logger.severe(error);
                deleteMacros();
                return error;
            }
            // Reply data is discarded; the only outcomes are null or an error string.
            return null;
        }
    }

    /**
     * This macro is for executing the command that has various number of
     * parameters in its parameter list.
     * 
     * @param commandName - Name of the command (ex. RDINT)
     * @param cmds - Operands to the given command
     * @return data of the executed macro, or an error message
     */
    public final String createAndRunMacro(String commandName, Command[] cmds) {
        deleteMacros();
        {
            String response = createMacro(commandName, cmds);
            // create Macro
            if (!connection.isSingleLine() && response.contains("<Error>")) {
                String error = "Failed to create macro: " + response;
                logger.severe(error);
                deleteMacros();
                return error;
            }

            //Get Response
            String retData = executeMacros();
            if (retData.contains("<Error>")) {
                String error = "Failed to execute macro: " + retData;
                logger.severe(error);
                deleteMacros();
                return error;
            }
            // An empty reply is returned unchanged here, not turned into an error.
            return retData;
        }
    }

}
