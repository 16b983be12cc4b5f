package unnamed;

/**
 * This class extends the EvaluationBoard class, providing the specific
 * implementations and variable definitions
 */
public final class MemsBoard extends EvaluationBoard {

    public MemsBoard(String name, int interfaceType, boolean tcp) {
        super(name, interfaceType, tcp);
        // Lets resetTimestamp run on this board; the base class leaves this false.
        timestampSupported = true;
    }

    @Override
    public final int mapChannel(int channelNum) {
        int channel = -1;
        switch (channelNum) {
            case 1:
                channel = 0;
                break;
            case 2:
                channel = 4;
                break;
            default:
                break;
        }
        return channel;
    }

    /**
     * This method is used to get the type of the connected board
     *
     * @return 2 for this board
     */
    @Override
    public final int getInterfaceType() {
        return 2;
    }

    /**
     * @return always true for this board
     */
    @Override
    public final boolean hasPinControl() {
        return true;
    }

    /**
     * This method is used to get the number of channels
     *
     * @return Returns number of channels
     */
    @Override
    public final int getChannelCount() {
        return 1;
    }

    /**
     * This method is used to initialize the connected evaluation board and to
     * collect the device information.
     *
     * @return null, or an error message if the device is closed, the init
     *         command fails or the firmware is too old for the selected product
     */
    @Override
    public final String initialize(String setup, boolean requireFw24, boolean initWithPin4High) {
        String retData = null;
        String initResponse;
        String response, response2;

        if (!connection.isOpen()) {
            String error = errorTag + " Device is closed.";
            logger.severe(error);
            return error;
        }
        logger.info("Initializing MEMS evaluation board:");

        //Delete All Macro
        logger.info("Deleting all macros...");
        // Clears every macro first, so the init batch is the only macro on the board.
        deleteMacros();
        logger.info("Done");

        {
            //build OutputCommand
            Command[] wr = new Command[] {
                new OutputCommand(1, 1),
                new OutputCommand(0, 1),
                new OutputCommand(4, initWithPin4High ? 1 : 0),
                new ScriptCommand("SETUP", setup)
            };

            logger.info("Initializing board pins...");
            // Pins 1 and 0 are driven high, pin 4 follows initWithPin4High, and SETUP gets the
            // caller's setup value, in that order.
            response = createMacro("Init board", wr);
            // create BoardInit
            if (response != null && !(response2 = ResponseParser.joinChunks(response)).equals("")) {
                logger.info("Failed to create initialize command, response: "
                        + response2);
                retData = errorTag + " Failed to create initialize command, response: " + response2;
            }

            //Get Response
            initResponse = executeMacros();
            if (initResponse != null) {
                initResponse = ResponseParser.joinChunks(initResponse);
            }

        }

        logger.info("Response to initialize command: "
                + initResponse);

        //Delete All Macro
        deleteMacros();

        //Collect information about device
        logger.info("Collecting device information...");

        version = "-"; // SW-version
        hwVersion = "-";

        connection.setFrameLength(1);

        // Used as the name unless an "HW Version:" line replaces it through parseVersion.
        name = "MEMS evaluation board";
        response = sendStatusRequest();
        if (response != null) {
            String str = ResponseParser.parseMacroCommand(response);
            if (str != null) {
                // Entries are trimmed, so "A, VMEAS" gives {"A", "VMEAS"} and readSupplyVoltage
                // can compare them exactly.
                features = str.split("\\,");
                for (int ii = 0; ii < features.length; ii++) {
                    features[ii] = features[ii].trim();
                }
            }
            str = ResponseParser.parseExtensionBoards(response);
            if (str != null) {
                capabilities = str.split("\\,");
                for (int ii = 0; ii < capabilities.length; ii++) {
                    capabilities[ii] = capabilities[ii].trim();
                }
            }


            String[] res = response.split("\r\n");
            // Single-line mode is turned off after the status reply is in, so later commands read
            // their replies.
            connection.setSingleLine(false);
            for (String line : res) {
                if (line.startsWith("SW Version:") || line.startsWith("FW Version:")) {
                    version = line.split(":")[1].trim();
                    logger.info("SW Version:" + version);
                } else if (line.startsWith("SVN")) {
                    svnVersion = line.split(":")[1].trim();
                    logger.info("SVN Version:" + svnVersion);
                } else if (line.startsWith("HW Version:")) {
                    // This relies on the SW/FW line coming first; the hardware version is appended
                    // to what that line stored.
                    String[] hwVerArray = line.split(":");
                    // Parse firmware version
                    String[] fwVer = version.split("_");
                    if (fwVer.length > 1) {
                        version = fwVer[1].trim();
                    }
                    version += " (" + hwVerArray[1].trim() + ")"; // HW-version
                    hwVersion = hwVerArray[1].trim();
                    // check if SW version is ok
                    if (requireFw24) {
                        int verNum;
                        // Worked example: "2.4 (B)" yields "2.4" and 2*10+4 = 24, which passes;
                        // 2.3 gives 23, which fails. A version without a numeric "major.minor"
                        // throws.
                        String[] str2 = version.split("\\s+");
                        String[] versionStr = str2[0].split("\\.");
                        verNum = Integer.parseInt(versionStr[0]) * 10;
                        verNum += Integer.parseInt(versionStr[1]);
                        if (verNum < 24) {
                            // Only the return value records the problem; parsing and the stored
                            // version carry on.
                            retData = "ERROR: Selected product requires 64-bit FW, version 2.4 or later. Current FW version: " + version;
                        }
                    }
                    // Read board name from the status response
                    name = ResponseParser.parseVersion(response);
                    logger.info("HW Version:" + hwVersion);
                } else if (line.startsWith("Compile date:")) {
                    logger.info(line);
                }
            }

        }

        // "Error" marks that no version line changed the default.
        if (version.equals("-")) {
            version = "Error";
        }
        return retData;
    }

    /**
     * This method is used to select the desired extension board.
     * 
     * @param str - name of the extension boards
     */
    public final void selectExtensionBoard(String str) {
        String response = sendRaw(CommandFormatter.formatReset(str));
        if (response.startsWith("Extension board change OK")) {
            logger.info(str
                    + " extension board selected");
        } else {
            logger.severe("system.error.selecting.extension.board.failed");
        }
    }

    /**
     * This method is used to initialize the SPI bus clock of the connected
     * evaluation board.
     * 
     * @param spiClockFreq SPI frequency to set
     * @return retData Response from Evaluation board, Error message or null if
     *         no response from the board
     */
    public final String initSpiClock(int spiClockFreq) {

        String retData;
        String response, response2;

        logger.info("Initializing MEMS evaluation board SPI bus clock:");

        //Delete All Macro
        deleteMacros();

        {
            //build OutputCommand
            Command[] wr = new Command[] {
                new ScriptCommand("SETUP", String.valueOf(spiClockFreq))
            };

            response = createMacro("SPISETUP", wr);
            // create BoardInit
            if (response != null && !(response2 = ResponseParser.joinChunks(response)).equals("")) {
                logger.info("Failed to create SPI initialize command, response: "
                        + response2);
                return null;
            }

            //Get Response
            retData = executeMacros();
            if (retData != null) {
                retData = ResponseParser.joinChunks(retData);
            }

        }

        //Delete All Macro
        deleteMacros();

        return retData;
    }
}
