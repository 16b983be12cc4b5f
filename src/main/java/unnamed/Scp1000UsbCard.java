package unnamed;

/**
 * <p>The Class Scp1000UsbCard provides methods for using a serial COM port device.
 * <p><p>On initialization the class:
 * <li>resets the device
 * <li>reads the device's name and version
 */
public final class Scp1000UsbCard extends EvaluationBoard
{
	/**
	 * Instantiates a new serial interface device.
	 * 
	 * @param interfaceName the interface name
	 * @param logLevel the logging level
	 * @param noTimestamping the disable timestamping
	 */
	public Scp1000UsbCard(final String interfaceName, final int logLevel, final boolean noTimestamping)
   	{
   		super(interfaceName, logLevel, noTimestamping);
   	}

	/**
	 * Opens the connection to the device.
	 * 
     * @param portName - the port name to connect to
     * @param verbose - true for verbose logging
     * 
     * @return the result reported by the connection
     */
	@Override
	public final boolean open(final String portName, final boolean verbose)
	{
    	// The baud rate is fixed at 38400 for this interface.
    	return connection.open(portName, 38400, verbose);
	}
 
	/**
	 * Not supported by this interface.
	 * 
	 * @param command the command
	 * @param theSteps the steps
	 * 
	 * @return null
	 */
	@Override
    public final String createMacro(String command, final Command[] theSteps)
    {
    	// Macro commands are not used on this interface; callers get null.
    	return null;
    }

	@Override
	public final String deleteMacros()
	{
		return null;
	}
  
	/**
	 * This interface does not utilize channels.
	 * 
	 * @param theChannel the channel
	 * 
	 * @return -1
	 */
	@Override
	public final int mapChannel(int theChannel)
	{
		return -1;
	}

	/**
	 * Gets the interface type.
	 * 
	 * @return -1 as this interface does not use a specific interface type
	 */
	@Override
	public final int getInterfaceType()
	{
		return -1;
	}

	/**
	 * Determines whether the board supports pin control.
	 * 
	 * @return false
	 */
	@Override
	public final boolean hasPinControl()
	{
		return false;
	}

	/**
	 * Gets the number of channels found on the board.
	 * 
	 * @return -1
	 */
	@Override
	public final int getChannelCount()
	{
		return -1;
	}
    
	/**
	 * Initializes the interface.
	 * 
	 * @param theSpiSpeed not used
	 * @param keepClockRunning not used
	 * @param writeCS not used
	 * 
	 * @return null
	 */
	@Override
	public final String initialize(final String theSpiSpeed, final boolean keepClockRunning, final boolean writeCS)
	{
		// reset the device
		resetDevice2();

		// get the identity of the external board
		final String message = sendRaw("VD");
		// Lines are split on "\r" only. A null response, or fewer than seven parts, throws out of
		// initialize. A "\n" after a "\r" stays at the start of the next part.
		final String[] messages = message.split("\r");

		name = messages[2];
		version = messages[6];
		return null;
	}
    
    /**
     * Resets the device.
     */
    private void resetDevice2()
    {
        // "##" followed by "*", each followed by a pause, makes up the reset used before every hex
        // command.
        writeRaw("##");
        pause(10);
    
        // restart device
        final Scp1000UsbCard dev=this;
		dev.writeRaw("*");
        dev.pause(100);
    }
 
	/**
	 * Resets the device and sends a command.
	 * 
	 * @param theHexCommand the command
	 */
	public void sendHexCommand(String theHexCommand)
	{
		final Scp1000UsbCard dev=this;
       	// Every hex command, and so every sendMessage, starts with a full device reset.
       	dev.resetDevice2();
    
    	dev.pause(100);
    
    	// start writing commands
        writeRaw("FF");
        dev.pause(100);

        // The command is sent after "FF" and a pause.
        writeRaw(theHexCommand);
    }

	/**
	 * Sends a message.
	 * 
	 * @param theHexCommand the command
	 */
	public final void sendMessage(String theHexCommand)
	{
		sendHexCommand(theHexCommand);
	}

	/**
	 * SPI bus speed setting is not supported with this interface.
	 * 
	 * @param theSpiSpeed the SPI bus speed
	 * 
	 * @return a message saying that this interface doesn't support SPI
	 */
	@Override
	public final String setSpiFrequency(final String theSpiSpeed)
	{
		return "SPI not supported";
	}

	/**
	 * Starting the device is not supported with this interface.
	 * 
	 * @return null
	 */
	@Override
	public final String startDevice()
	{
		return null;
	}

	/**
	 * Writes the supplied command to the connection.
	 * 
     * @param command the command
	 */
	@Override
	public final void writeRaw(final String command)
	{
		// Writes the command with a char 0 argument and no other framing.
		connection.send(command, (char)0);
		pause(0);
	}
}
