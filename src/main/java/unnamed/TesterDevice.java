package unnamed;

/**
 * The Class TesterDevice provides methods for initializing and using the TesterDevice.
 */
public final class TesterDevice extends EvaluationBoard
{
	/**
	 * Instantiates a new tester device.
	 * 
	 * @param interfaceName the interface name
	 * @param logLevel the logging level
	 * @param noTimestamping the disable timestamping
	 */
	public TesterDevice(final String interfaceName, final int logLevel, final boolean noTimestamping)
   	{
   		super(interfaceName, logLevel, noTimestamping);
        // Multi-target and raw mode are set at construction, before initialize runs.
        connection.setFramed(true);
   		connection.setTextMode(true);
   	}
	
   	@Override
   	public final int mapChannel(int theChannel)
   	{
   		// Every channel maps to 0.
   		int theValue=0;
   		return theValue;
   	}

   	/**
   	 * Gets the interface type.
   	 * 
   	 * @return the interface type
   	 */
   	@Override
   	public final int getInterfaceType()
   	{
   		return -1;
   	}
    

   	/**
   	 * Determines if the device has pin controller.
   	 * 
   	 * @return true
   	 */
   	@Override
   	public final boolean hasPinControl()
   	{
   		return true;
   	}

   	@Override
   	public final int getChannelCount()
   	{
   		return -1;
   	}
    
	/**
	 * Initializes the tester and reads its basic details.
	 * 
	 * @param theSpiSpeed not used
	 * @param keepClockRunning not used
	 * @param writeCS not used
	 * 
	 * @return a string describing the error or null if everything went OK
	 */
	@Override
	public final String initialize(String theSpiSpeed, boolean keepClockRunning, final boolean writeCS)
	{
   		// are we open?
   		if (!connection.isOpen())
   		{
   			final String ret = errorTag + " Device is closed.";
   			System.err.println(ret);
   			return ret;		
   		}
   		

   		System.out.println("Initializing Tester:");

   		System.out.print("Deleting all macros...");

		// first delete all user macros from the device
		deleteMacros();
		
		System.out.println("Done");
 		
   		System.out.println("Collecting device information...");

   		// collect the device details
   		
   		version = "-";
   		hwVersion = "-";
		// The default of one target is replaced when a "Number of DUTs:" line is present. A
		// non-numeric count makes parseInt throw out of initialize.
		connection.setFrameLength(1);
		// interface name
		name = "Tester";
		
		String message = sendStatusRequest();
		// Verbose output is switched off even when there is no status response.
		connection.setSingleLine(false);
		if (message != null)
		{
			// parse the supported macro commands
			String macroTypes = ResponseParser.parseMacroCommand(message);
			if (macroTypes != null)
			{
				features = macroTypes.split("\\,");
				for (int i = 0; i < features.length; i++)
				{
					features[i] = features[i].trim();
				}
			}
			
			final String[] list = message.split("\r\n");
			
			// print device information
	   		for (final String s : list)
	   		{
	   			if (s.startsWith("SW Version:") || s.startsWith("FW Version:"))
	   			{
	   				final String[] parts = s.split(":");
	   				version = parts[1].trim();
	   				System.out.println("SW Version:" + version);
	   			}
	   			else  if (s.startsWith("SVN"))
	   			{
	   				// SVN version available
	   				final String[] parts = s.split(":");
	   				svnVersion = parts[1].trim();
	   				System.out.println("SVN Version:" + svnVersion);
	   			}
	   			else if (s.startsWith("HW Version:"))
	   			{
	   				final String[] parts = s.split(":");
	   				// This expects the SW/FW line to come first. Example: SW "EVB_1.0" and HW
	   				// "A_B" become "1.0 (A_B)".

					// get the string after "_" of the SW/FW version
					final String[] verStringParts = version.split("_"); 
					if (verStringParts.length > 1)
					{
						version = verStringParts[1].trim();
					}
	   				version += " (" + parts[1].trim() + ")";
	   				hwVersion=parts[1].trim();
					
					name = ResponseParser.parseVersion(message);
					
	   				System.out.println("HW Version:" + hwVersion);
	   			}

                else if (s.startsWith("Number of DUTs:")) {
	   				final String[] parts = s.split(":");
                    this.connection.setFrameLength(Integer.parseInt(parts[1].trim()));
                }
            }
		}
   		
   		if (version.equals("-"))
   		{
   			// no version string found at all
   			version="Error";
   		}

   		System.out.println("Powering the DUT");
        Command[] steps = new Command[1]; 
        // The DUT is powered before the current range is selected.
        setDefaultVoltage(1, 3300);
        pause(100);

        
   		System.out.println("Selecting current range");

        steps[0] = new ProtocolCommand(0, "mA", 100, 0, "AUTO");

        // The buffer is cleared so executeMacros picks up the reply to this PWR command; the reply
        // is not used.
        deleteMacros();
            
        // send the command and read the response
        createMacro("PWR", steps);
        executeMacros();

        pause(100);

   		System.out.println("DUT Reset");
        // Reset comes last, after power and current range are set.
        resetDevice();
        pause(100);
        
        // Returns null once the connection is open, whatever the device replied.
        return null;
	}
}
