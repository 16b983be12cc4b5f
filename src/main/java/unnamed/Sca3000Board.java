package unnamed;

/**
 * This class extends the EvaluationBoard class, providing the specific
 * implementations and variable definitions
 */
public final class Sca3000Board extends EvaluationBoard {

    public Sca3000Board(String name, int interfaceType, boolean isTCP) {
        super(name, interfaceType, isTCP);
    }

    /**
     * This method is used to map the channel number to the device channel
     *
     * @return channel - 0 for Channel 1, 4 for Channel 2, -1 for Not Connected
     */
    @Override
    public final int mapChannel(int channel) {
        int channelNum = -1;
        switch (channel) {
            case 1:
                channelNum = 0;
                break;
            case 2:
                channelNum = 4;
                break;
            default:
                break;
        }
        return channelNum;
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
     * Get pin control
     *
     * @return boolean - for this class default false
     */
    @Override
    public final boolean hasPinControl() {
        // setSensor therefore unpauses the monitor for this board.
        return false;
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
     * @return null, or an error message if the device is closed
     */
    @Override
    public final String initialize(String setup, boolean requireFw24, boolean initWithPin4High) {
        String retData;
        String response;

        if (!connection.isOpen()) {
            String error = errorTag + " Device is closed.";
            logger.severe(error);
            return error;
        }
        logger.info("Initializing SCA3000 USB interface board:");

        //Delete All Macro
        logger.info("Deleting all macros...");
        deleteMacros();
        logger.info("Done");

        {
            //build OutputCommand
            Command[] wr = new Command[] {
                new OutputCommand(1, 1),
                new OutputCommand(0, 1),
                new OutputCommand(4, 1)
            };

            // Pins 1, 0 and 4 are all driven high. Unlike the MEMS board, no SETUP command is
            // sent.
            response = createMacro("Init board", wr);

            // create BoardInit
            if (response != null) {
                logger.info("Failed to create initialize command, response: "
                        + response);
                
            }

            //Get Response
            retData = executeMacros();

        }

        logger.info("Initialize response: "
                + retData);

        //Delete All Macro
        deleteMacros();

        //Collect information about device
        logger.info("Collecting device information...");

        version = "-"; // SW-version
        hwVersion = "-";

        // Frame length 0 here, where the MEMS board uses 1.
        connection.setFrameLength(0);

        name = "SCA3000 USB interface board";
        // Set before the status request. It is turned off only when an "SVN" line appears, so
        // boards without one stay in single-line mode and later commands do not read replies.
        connection.setSingleLine(true);
        response = sendStatusRequest();
        if (response != null) {
            String str = ResponseParser.parseMacroCommand(response);
            if (str != null) {
                features = str.split("\\,");
                for (int ii = 0; ii < features.length; ii++) {
                    features[ii] = features[ii].trim();
                }
            }


            String[] res = response.split("\r\n");
            for (String line : res) {
                // A plain "Version:" line ends parsing, so later SVN or HW lines are skipped. "SW
                // Version:" does not match this prefix.
                if (line.startsWith("Version:")) {
                    version = line.split(":")[1].trim();
                    logger.info("SW Version:" + version);
                    break; // Stop at the first "Version:" line
                } else if (line.startsWith("SW Version:") || line.startsWith("FW Version:")) {
                    version = line.split(":")[1].trim();
                    logger.info("SW Version:" + version);
                } else if (line.startsWith("SVN")) {
                    svnVersion = line.split(":")[1].trim();
                    logger.info("SVN Version:" + svnVersion);
                    connection.setSingleLine(false);
                } else if (line.startsWith("HW Version:")) {
                    String[] hwVerArray = line.split(":");
                    // Worked example: version "1.2" becomes "1.2 (B)" for an HW line of "B".
                    version += " (" + hwVerArray[1].trim() + ")"; // HW-version
                    hwVersion = hwVerArray[1].trim();
                    logger.info("HW Version:" + hwVersion);
                } else if (line.startsWith("Compile date:")) {
                    logger.info(line);
                }
            }
        }

        if (version.equals("-")) {
            version = "Error";
        }
        // Always null once the device is open; failures show only in the log and in version.
        return null;
    }
}
