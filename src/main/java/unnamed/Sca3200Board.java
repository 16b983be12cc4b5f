package unnamed;

/**
 * The Class Sca3200Board provides methods for initializing and using the SCA3200 evaluation board.
 */
public final class Sca3200Board extends EvaluationBoard
{
	/**
	 * Instantiates a new SCA3200 evaluation board.
	 * 
	 * @param interfaceName the interface name
	 * @param logLevel the logging level
	 * @param noTimestamping the disable timestamping
	 */
	public Sca3200Board(final String interfaceName, final int logLevel, final boolean noTimestamping)
   	{
   		super(interfaceName, logLevel, noTimestamping);
   		
   		// evaluation board supports timestamping
		timestampSupported = true;
   	}
	/**
	 * Stays null until initialize runs; it then holds the text read by readVersionString with any
	 * leading "GEO" removed.
	 */
	public String fpgaVersion=null;
    
	/**
	 * Trims the current bias or sets ADC trim value.
	 * 
	 * @param doBiasTrimming the do bias trimming
	 * 
	 * @return the error message on error or null on success
	 */
	public final String trimBias(final boolean doBiasTrimming)
	{
		// Throws ClassCastException if the monitor is not an AxisSensor, before any register is
		// touched.
		final AxisSensor sensor = (AxisSensor) monitor;
		
		// get the ADC trimming value
		final int trimValue = sensor.trimAdc;
		
		// Without trimming, the stored trimAdc value is written to register 0x21 unchanged and
		// nothing is read back.
		if (!doBiasTrimming)
		{
			// write the ADC trimming value to the device
			// indicate the loaded value
			logger.info("Loaded trimValue " + Integer.toBinaryString(trimValue));
         	// A null response throws on contains() and is caught below, so it counts as success;
         	// only text containing "<Error>" fails.
         	String ret = sendRegister(Integer.toHexString(0x21), Integer.toHexString(trimValue));
			try
			{
				if (ret.contains("<Error>"))
				{
					ret = "TRIMADC write error: " + ret;
					logger.severe(ret);
					return ret;
				}
			}
			catch (NullPointerException e)
			{
				// do nothing
			}
			return null;
		}
		else
		{
			// bias trimming enabled
			logger.info("Executing bias trimming...");
			String errorMsg = "Current BIAS trimming failed: ";
	    	// Register 0x10 goes to 0x00 before trimming starts.
	    	String ret = sendRegister(Integer.toHexString(0x10), "0x00");
			try
			{
				if (ret.contains("<Error>"))
				{
					// This early failure writes 0x01 back to register 0x10 and leaves register
					// 0x21 alone, so abortTrim is not used here.
					sendRegister(Integer.toHexString(0x10), "0x01");
					errorMsg += "write error";
					return errorMsg;
				}
			}
			catch (NullPointerException e)
			{
				// do nothing
			}
				
			// enable the trim
	    	ret = sendRegister(Integer.toHexString(0x21), "0x40");
			// From here on every failure goes through abortTrim, which puts 0x50 back into
			// register 0x21.
			try
			{
				if (ret.contains("<Error>"))
				{
					errorMsg += "Enabling bias trimming failed";
					return abortTrim(errorMsg);
				}
			}
			catch (NullPointerException e)
			{
				// do nothing
			}
	
			// start the trim
			ret = sendRegister(Integer.toHexString(0x21), "0x50");
			try
			{
				if (ret.contains("<Error>"))
				{
					errorMsg += "Starting bias trimming failed";
					return abortTrim(errorMsg);
				}
			}
			catch (NullPointerException e)
			{
				// do nothing
			}
			
			/*
			 * read the TRIM_ADC register; if bit5 = 1, clear the current trim bit, otherwise keep it set,
			 * then move on to the next bit in binary search manner
			 */
			int trimValue2 = 0x50; // start from 101 0000
			// trim bits are [0,4]
			int bit = 0x10; // initial value: 1_0000
			// Binary search over trim bits 4..0: bit is 0x10, 0x08, 0x04, 0x02, 0x01. Each step
			// reads bit 5 (0x20) of register 0x21. If it is set, the bit under test is cleared;
			// otherwise it stays set. Then the next lower bit is set for the next trial. Example:
			// 0x50 with bit 5 read as 1 gives 0x40, then 0x48 is written.
			for (int i = 0; i < 5; bit = bit >> 1, i++)
			{
				// poll for status register bit
				final String theValue = cleanResponse(Integer.toHexString(0x21));
		        // Any read that cleans to "00" aborts the trim, including a register that really
		        // holds 0x00.
		        if (theValue.equals("00"))
		        {
		        	// response is null
		       		errorMsg += "null value received for TRIM_ADC register";
		       		return abortTrim(errorMsg);
		        }
		        
		        // cleanResponse may return error text instead of hex digits; parseInt then throws
		        // and the trim is aborted.
		        try
				{
					// parse the register value
					final int regVal = Integer.parseInt(theValue, 16);
	
					// what to do on this bit?
					final int mask = 0x20;
					if ((regVal & mask) == 0x20)
					{
						// clear the bit (reset)
						trimValue2 = trimValue2 & (~bit & 0xFF);
					}
					else
					{
						// set the bit (set)
						trimValue2 = trimValue2 | bit;
					}
				}
				catch (NumberFormatException nfe)
				{
					errorMsg += "parsing error: " + nfe.getMessage();
					return abortTrim(errorMsg);
				}
				catch (StringIndexOutOfBoundsException nfe)
				{
					errorMsg += "parsing error: " + nfe.getMessage();
					return abortTrim(errorMsg);
				}
				
				// On the last step no further trial bit is set. Masking with 0xBF clears bit 6
				// (0x40), the enable bit set by the 0x40 write. Example: 0x5B becomes 0x1B.
				if (i == 4)
				{
					// last one - set the trim enable bit low
					trimValue2 = trimValue2 & 0xBF;
				}
				else
				{
					// turn on the next bit
					trimValue2 = trimValue2 | (bit >> 1);
				}

				// indicate the loaded trim value 
				logger.info("Step " + i + " trimValue " + Integer.toBinaryString(trimValue2));
	
				// write the register value
				ret = sendRegister(Integer.toHexString(0x21), Integer.toHexString(trimValue2));
				try
				{
					if (ret.contains("<Error>"))
					{
						errorMsg += "write error";
						return abortTrim(errorMsg);
					}
				}
				catch (NullPointerException e)
				{
					// do nothing
				}
	
				// Each trial value is written before the pause, so the next read of register 0x21
				// reflects it.
				pause(10);
			}
		}

		// Both the load path and a completed trim return null.
		return null;
	}

	/**
	 * Clear up the trim process.
	 * @param errorMsg the error message
	 * @return the error message
	 */
	private String abortTrim(String errorMsg)
   	{
		// write 0x50 to register 21h
 		sendRegister(Integer.toHexString(0x21), "0x50");
		// The message is logged and returned unchanged, so callers can return abortTrim(...)
		// directly. Register 0x21 gets 0x50 whichever step failed.
		logger.severe(errorMsg);
		return errorMsg;
   	}
  
	/**
	 * Stops the SCA3200 evaluation board and clears the pending responses.
	 * 
	 * @return a string describing the error or null on success
	 */
   	@Override
   	public final String stopDevice()
   	{
   		// are we open?
   		if (!connection.isOpen())
   		{
   			final String ret = errorTag + " Device is closed.";
   			logger.severe(ret);
   			return ret;		
   		}

  		// stop the board and quit
  		writeRaw("*");
   		// The result of this read is ignored; the responses are cleared after the stop command, the
   		// read and the pause.
   		readRegister(Integer.toHexString(0x00));
   		pause(100);

   		connection.clearResponses();
  		
   		return null;
   	}
   	
   	@Override
   	public final int mapChannel(int channel)
   	{
   		int theChannel = -1;
   		// Only channel 1 is mapped, to 0; every other channel gives -1.
   		switch (channel)
   		{
   		case 1:
   			theChannel = 0;
   			break;
   		default:
   			break;
   		}
   		return theChannel;
   	}

   	/**
   	 * Gets the interface type.
   	 * 
   	 * @return the interface type
   	 */
   	@Override
   	public final int getInterfaceType()
   	{
   		return 0x01;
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
	 * Initializes the SCA3200 evaluation board and reads its basic details.
	 * 
	 * @param spiSpeed the SPI bus speed
	 * @param keepClockRunning not used
	 * @param writeCS not used
	 * 
	 * @return a string describing the error or null if everything went OK
	 */
	@Override
	public final String initialize(final String spiSpeed, final boolean keepClockRunning, final boolean writeCS)
	{
   		// are we open?
   		if (!connection.isOpen())
   		{
   			final String ret = errorTag + " Device is closed.";
   			logger.severe(ret);
   			return ret;		
   		}
   		
   		logger.info("Initializing SCA3200 evaluation board:");

   		logger.info("Deleting all macros...");

		// first delete all user macros from the macroboard
		deleteMacros();
		
		logger.info("Done");

 		// set the CS pin high
   		String ret;	   	
   		// Pin and SPI-speed failures are only logged; initialization continues in either case.
   		ret = setPinLevel(0, 1);
		try
		{
			// A null response throws here and the exception message is logged instead of the
			// "<Error>" text.
			if (ret.contains("<Error>"))
			{
		   		logger.severe("Error: Failed to set CS pin");
			}
		}
		catch (NullPointerException ne)
		{
			logger.severe(ne.getMessage());
		}
  	    
  	    // set SPI bus speed
   		ret = setSpiFrequency(spiSpeed);
   		try
   		{
   			if (ret.contains("<Error>"))
   			{
   		    	logger.severe("Error: Failed to set SPI bus speed");
   			}
   		}
   		catch (NullPointerException ne)
   		{
   			logger.severe(ne.getMessage());
   		}

   		deleteMacros();
   		
   		// collect the device details
   		
   		logger.info("Collecting device information...");
   		
   		// "-" marks "not found yet"; if no version line replaces it, it becomes "Error" below.
   		version = "-";
   		hwVersion = "-";
		connection.setFrameLength(1);
		// interface name
		name = "SCA3200 evaluation board";

		// With no status response, only the defaults set above remain and the FPGA sequence still
		// runs.
		final String message = sendStatusRequest();
		if (message != null)
		{
			// parse the supported macro commands
			String macroTypes = ResponseParser.parseMacroCommand(message);
			if (macroTypes != null)
			{
				// Comma-separated entries are trimmed, so "A, B" gives {"A", "B"}.
				features = macroTypes.split("\\,");
				for (int i = 0; i < features.length; i++)
				{
					features[i] = features[i].trim();
				}
			}
			
			// parse the installed extension board names
			String expansionList = ResponseParser.parseExtensionBoards(message);
			if (expansionList != null)
			{
				capabilities = expansionList.split("\\,");
				 for (int i = 0; i < capabilities.length; i++)
				 {
					 capabilities[i] = capabilities[i].trim();
				 }
			}
			
			final String[] list = message.split("\r\n");
			
			connection.setSingleLine(false);
			
			// print device information
	   		for (final String s : list)
	   		{
	   			if (s.startsWith("SW Version:") || s.startsWith("FW Version:"))
	   			{
	   				// A line with nothing after the colon gives a one-element array, and parts[1]
	   				// throws. A value containing another colon is cut at it.
	   				final String[] parts = s.split(":");
	   				version = parts[1].trim();
	   				logger.info("SW Version:" + version);
	   			}
	   			else if (s.startsWith("SVN"))
	   			{
	   				// SVN version available
	   				final String[] parts = s.split(":");
	   				svnVersion = parts[1].trim();
	   				logger.info("SVN Version:" + svnVersion);
	   			}
	   			else if (s.startsWith("HW Version:"))
	   			{
	   				final String[] parts = s.split(":");
	   				// This expects the SW/FW line to come earlier in the response; a later SW/FW
	   				// line overwrites the combined text. Example: "EVB_1.0" and HW "A_B" give
	   				// "1.0 (A_B)"; the split below takes the SW/FW text after "_".

					// get the string after "_"
					final String[] verStringParts = version.split("_"); 
					if (verStringParts.length > 1)
					{
						version = verStringParts[1].trim();
					}
	   				version += " (" + parts[1].trim() + ")";
	   				hwVersion = parts[1].trim();
					
					// The name is taken from the parser only when an HW line is present; otherwise
					// it stays "SCA3200 evaluation board".
					name = ResponseParser.parseVersion(message);
	   				logger.info("HW Version:" + hwVersion);
	   			}
                else if (s.startsWith("Compile date:")) {
                    logger.info(s);
                }
	   		}
		}
		
   		if (version.equals("-"))
   		{
   			// no version string found at all
   			version="Error";
   		}
   		
   		logger.info("Processing FPGA powerup sequence");
		// FPGA reseting; 
		// FPGA CONFIG: 0 -> 1;			
   		final Sca3200Board dev=this;
		logger.info("FPGA reset: ");
		// Order matters: pin 4 is held high while pin 5 is pulsed low then high and pin 6 is
		// configured. Pin 4 is released last. Only the first pin write is checked.
		ret=dev.setPinLevel(4, 1); 
		try
		{
			if (ret.contains("<Error>"))
				{
	   		    	logger.severe("\nFailed to reset FPGA");
				}
		}
		catch (NullPointerException ne)
		{
		}
		logger.info("Done");
		logger.info("FPGA configuration: ");
		dev.setPinLevel(5, 0);
		pause(1);
		dev.setPinLevel(5, 1);
		logger.info("Done");


		// wait for FPGA_DONE to go high
		logger.info("Waiting for FPGA_DONE: ");

        dev.configurePins(6, 1);

		pause(1);
		dev.setPinLevel(4, 0);
		logger.info("Done");

		// Read the version only after pin 4 is released.
		fpgaVersion=readVersionString();

		// strip away "GEO" prefix if present
		if (fpgaVersion.startsWith("GEO"))
		{
			fpgaVersion = fpgaVersion.substring(3);
		}
		logger.info ("FPGA version: "+fpgaVersion);
		
		
		// set FPGA SPI MUX
		dev.writeRegister(Integer.toHexString(0x02), "00");
		
		// also clear any status errors
		dev.writeRegister(Integer.toHexString(0xF), "00");
		// finally set FPGA SPI MUX to use SPI
		dev.writeRegister(Integer.toHexString(0x02), "01");
		// test that FPGA status is OK
		String status=dev.readRegister(Integer.toHexString(0xF));
		// readRegister returns "0xnn," with a trailing comma, so the expected text is exactly
		// "0x01,". A mismatch is only logged; initialize still returns null.
		if (!status.equals("0x01,"))
		{
			logger.severe("FPGA status errors: "+status);
		}
		return null;
		
	}
	
     /**
      * Reads the FPGA version string byte by byte from register 0x01 until a zero byte is received.
      * 
      * @return the version string
      */
     private String readVersionString()
      {
    		byte[] byteValues=new byte[10];
    		// i starts at -1 because the first pass has ret "" and stores nothing. Each update
    		// reads one byte and increments i, so byteValues[i] lines up with the latest read.
    		// Example: "0x47," then "0x00," ends with i = 1 and a one-character string. At most 10
    		// bytes are kept.
    		int i=-1;
    		
    		for (String ret = ""; !ret.equals("0x00,") && i<10; ret = readRegister(Integer.toHexString(0x01)), i++)
    		{
            	if (ret.startsWith("0x"))
            	{
            		try
            		{
            			// parseByte with radix 16 accepts only 00..7F. Larger bytes, and responses
            			// without a "0x" prefix, still use up a slot but leave it 0.
            			byteValues[i]=Byte.parseByte(ret.substring(2,ret.length()-1), 16);
	                }
					catch (IndexOutOfBoundsException ioe)
					{
						logger.severe(ioe.getMessage());
					}
					catch (NumberFormatException nfe)
					{
						logger.severe(nfe.getMessage());
					}
            	}
    		}

	       return new String(byteValues,0,i);
    		
      }


	/**
	 * Read a register value from a sensor. If the register number is greater than 63 or negative, an error is returned.
	 * 
	 * @param theReg the register number in form 0xnn or nn
	 * @return the register value in the form 0xnn or an error message if failed
	 */
	public final String readRegister(final String theReg)
	{
    	if (theReg == null)
    	{
    		final String errorMsg = "null parameter error";
    		logger.severe(errorMsg);
    		return errorMsg;
    	}
    	
    	int regVal;
    	String regValStr;
    	
    	if (theReg.startsWith("0x"))
    	{
    		regValStr = theReg.substring(2);
    	}
    	else
    	{
    		regValStr = theReg;
    	}

		try
		{
			// The number is always hex: "10" is register 16, and toHexString(0xF) gives "f", which
			// is 15.
			regVal = Integer.parseInt(regValStr, 16);
		}
		catch (NumberFormatException nfe)
		{
			logger.severe(nfe.getMessage());
			return nfe.getLocalizedMessage();
		}
   
	    // must be within the range [0, 63]
		if (regVal > 63 || regVal < 0)
		{
			final String errorMsg = "Invalid register number";
			logger.severe(errorMsg);
			return errorMsg;
		}
	
		// the register number starts from bit2
	   	regVal = regVal << 2;
		// mask the reserved bits
	   	regVal &= 0xFC;
	   	
	   	String modTheReg = Integer.toHexString(regVal);
	   	// Keeps two hex digits. Example: register 0 gives "0", which becomes "00".
	   	if (modTheReg.length() == 1)
	   	{
	   		// instances where register number starts with zero
	   		modTheReg = "0" + modTheReg;
	   	}

		// select, send the read command, deselect and read the result as hex
		final Command[] steps = new Command[4];
		// Channel-select level 0 before the command and 1 after it frame the transfer; the HEX
		// step collects the reply as "0xnn,".
		steps[0] = new OutputCommand(0, 0);
		steps[1] = new ScriptCommand(8, "0x" + modTheReg, 8, "0xFF", true);
		steps[2] = new OutputCommand(0, 1);
		steps[3] = new ProtocolCommand("HEX", 0, 8);
		return runReadRegisterMacro(steps);
	}

    /**
     * Sets the trim index and reads the various trim values.
     * 
     * @param trimIndex the trim index
     * 
     * @return the read value
     */
    private String setAndRead(final int trimIndex)
    {
        // set trim index
    	String ret;
    	// Any non-null response from the index write is returned in place of trim data. Callers
    	// parse it as hex, so it surfaces as a NumberFormatException.
    	if ((ret = sendRegister(Integer.toHexString(0x81), Integer.toHexString(trimIndex))) != null)
    	{
    		return ret;
    	}

        // and wait a while
        pause(10);
        // read the trim data
        return cleanResponse(Integer.toHexString(0x82));
    }

    /**
     * Reads a register and strips the hex prefix and the trailing comma from the response.
     * 
     * @param theReg the register number in form 0xnn or nn
     * @return the register value in the form nn or an error message if failed
     */
    public final String cleanResponse(final String theReg)
    {
    	if (theReg == null)
    	{
    		final String errorMsg = "null parameter error";
    		logger.severe(errorMsg);
    		return errorMsg;
    	}

    	// This uses the monitor's read macro, not readRegister's encoding. Example: "0x3a,"
    	// becomes "3a". Error text passes through unchanged.
    	String theResponse = runReadRegisterMacro(monitor.buildReadRegisterMacros(theReg, null));
    	
		// strip the hex value prefix
		if (theResponse.startsWith("0x"))
		{
			try
			{
				theResponse = theResponse.substring(2);
			}
			catch (IndexOutOfBoundsException ioe)
			{
				logger.severe(ioe.getMessage());
				return ioe.getLocalizedMessage();
			}
		}
		if (theResponse.endsWith(","))
		{
			try
			{
				theResponse = theResponse.substring(0, theResponse.length() - 1);
			} 
			catch (IndexOutOfBoundsException ioe)
			{
				logger.severe(ioe.getMessage());
				return ioe.getLocalizedMessage();
			}
		}

		// done
		return theResponse;
    }

    /**
     * Reads the LOT ID of the device from ten trim cells and combines them into a single string.
     * 
     * @return the LOT ID
     */
    private String readLotId()
    {
        // Trim cells 3..12 hold the ten LOT ID bytes.
        int trimIndex = 3;
        String lotId="";
        for (int i=0; i < 10; i++) // lotID has 10 bytes
        {
            // read the trim data
            String hexData = setAndRead(trimIndex++);

            // and parse it
            final int intData=Integer.parseInt(hexData, 16);

			String binString = Integer.toBinaryString(intData);
			// normalise the string to 8 bits
			if (binString.length() < 8)
			{
    			final int count = 8 - binString.length();
    			for (int index = 0; index < count; index++)
    			{
    				binString = "0" + binString;
    			}
			}

			// combine the strings from all the trim value readings
			lotId = binString + lotId;
        }
    	
    	final StringBuilder lotIDstr = new StringBuilder();

    	// the last 72 bits hold 12 six-bit values, each mapped to a letter; zero codes are skipped
    	String batch = lotId.substring(lotId.length() - 72);

        for (int i = 0; i < 12; i++) {
        	String cut = batch.substring(0, 6);
        	int cutNumber = Integer.parseInt(cut, 2);
			int aLetter = AxisSensor.toLetterCode(cutNumber);
        	if (aLetter != 0) {
        		lotIDstr.append((char) aLetter);
        	}
        	batch = batch.substring(6, batch.length());
        }
        int bl = lotIDstr.toString().length();
        // A "." goes before the last two letters, e.g. "ABCDE" becomes "ABC.DE". Fewer than two
        // non-zero codes make substring throw.
        String lotID = lotIDstr.toString().substring(0, bl-2) + "." + lotIDstr.toString().substring(bl-2, bl);
        return lotID;
    }

    /**
     * Reads the serial number from SCA3200's registers. The serial number is a combination of the values
     * of six trim cells.
     * 
     * @return the serial number of the sensor
     */
    private String readSerialFromRegisters()
    {
       
    	final StringBuilder serialNumber = new StringBuilder();
       
    	// first letter
        String hexData = setAndRead(0x0D);
        int intData = Integer.parseInt(hexData, 16);
        // Unlike readLotId, a zero code is appended here as char 0.
        int aLetter = AxisSensor.toLetterCode(intData);
        serialNumber.append((char) aLetter);
    	// three bytes combined into a decimal number
    	hexData = setAndRead(0x0E);
    	hexData += setAndRead(0x0F);
    	hexData += setAndRead(0x10);
    	// Three cells are joined as hex. Example: "01", "E2", "40" give 0x01E240 = 123456, padded
    	// to "00123456". The largest value, 0xFFFFFF = 16777215, already has 8 digits.
    	intData = Integer.parseInt(hexData, 16);
    	String s = String.valueOf(intData);
       	if (s.length() < 8)
       	{
   			final int count = 8 - s.length();
   			for (int index = 0; index < count; index++)
   			{
   				s = "0" + s;
   			}
      	}
    	serialNumber.append(s);

       // second letter
        hexData = setAndRead(0x11);
        intData = Integer.parseInt(hexData, 16);
		aLetter = AxisSensor.toLetterCode(intData);
		serialNumber.append((char) aLetter);
            
        // Number ( 1 byte )
        s = setAndRead(0x12);
        // This byte is appended as its two hex digits in upper case, not as a decimal number.
        serialNumber.append(s.toUpperCase());
			
		final String result = serialNumber.toString();
		
		logger.info("SCA3200 serial number: " + result);
        return result;
    }
    
    /**
     * Gets the serial number. Logs the identification fields and the LOT ID
     * and then reads the serial number from the registers.
     * 
     * @return the serial number of the sensor
     */
   	public final String getSerialNumber()
   	{
    	String hexData = setAndRead(0);
    	int intData = Integer.parseInt(hexData, 16);

		// Bits 1..0 are logged as FID and bits 6..2 as WID. Example: 0x2D gives FID 1 and WID 11.
		final int pidSetting = intData & 0x03;
		logger.fine("FID: " +pidSetting);

		final int wid = (intData >> 2) & 0x1F;
		logger.fine("WID: " +wid);

    	hexData = setAndRead(0x01);
    	final int diex = Integer.parseInt(hexData, 16);
		logger.fine("DIEX: " +diex);

    	hexData = setAndRead(0x02);
    	final int diey = Integer.parseInt(hexData, 16);
		logger.fine("DIEY: " +diey);
		
		// The LOT ID and the fields above are only logged; only the serial number is returned.
		final String lid = readLotId();
		logger.fine("LID: " + lid);

    	final String serialNumber = readSerialFromRegisters();

    	return serialNumber;
   	}
    
   	/**
   	 * Writes the value 0x7B to register 0x10.
   	 * 
   	 * @return the response
   	 */
   	public final String readSettings()
   	{
   	    // Returns the write response; nothing is read back.
   	    return sendRegister(Integer.toHexString(0x10), "0x7B");
   	}
    
	/**
	 * Write a register value to a sensor. If the register number is greater than 63 or negative, an error is returned.
	 * 
	 * @param theReg the register number in form 0xnn or nn
	 * @param regVal the register value in form 0xnn or nn
	 * 
	 * @return the response or an error message if failed
	 */
	public final String writeRegister(final String theReg, final String regVal)
	{
    	if (regVal == null)
    	{
    		final String errorMsg = "null parameter error";
    		logger.severe(errorMsg);
    		return errorMsg;
    	}
    	
    	if (theReg == null)
    	{
    		final String errorMsg = "null parameter error";
    		logger.severe(errorMsg);
    		return errorMsg;
    	}
    	
    	int regNumber;
    	String regNumberStr;
    	
    	if (theReg.startsWith("0x"))
    	{
    		regNumberStr = theReg.substring(2);
    	}
    	else
    	{
    		regNumberStr = theReg;
    	}

		try
		{
			// parse the register number
			regNumber = Integer.parseInt(regNumberStr, 16);
		}
		catch (NumberFormatException nfe)
		{
			logger.severe(nfe.getMessage());
			return nfe.getLocalizedMessage();
		}

	    // must be within the range [0, 63]
		if (regNumber > 63 || regNumber < 0)
		{
			final String errorMsg = "Invalid register number";
			logger.severe(errorMsg);
			return errorMsg;
		}
	
		// the register number starts from bit2
	   	regNumber = regNumber << 2;
	   	// set the write bit (bit1)
	   	regNumber = regNumber | 0x02;
		// mask the reserved bits
	   	regNumber &= 0xFE;
	   	
	   	String modTheReg = Integer.toHexString(regNumber);
	   	if (modTheReg.length() == 1)
	   	{
	   		// instances where register number starts with zero
	   		modTheReg = "0" + modTheReg;
	   	}
	   	
	   	String modifiedValue = regVal;
		if (modifiedValue.startsWith("0x"))
		{
			modifiedValue = modifiedValue.substring(2);
		}
		// modify the register value to match the register size when the length of the value does not match register size
		if (modifiedValue.length() == 1)
		{
			// one hex number needs to be prefixed by 0
			modifiedValue = "0" + modifiedValue;
		}
		else if (modifiedValue.length() > 2)
		{
			// more than 2 hex numbers need to be trimmed to 2
			modifiedValue = modifiedValue.substring(0, 2);
		}

		final Command[] steps = new Command[3];
		steps[0] = new OutputCommand(0, 0);
		// A 16-bit frame made of the command byte and then the value byte. Example: register 0x02
		// with "01" sends "0x0A01". runMacro reads nothing back.
		steps[1] = new ScriptCommand(16, "0x" + modTheReg + modifiedValue, 0, "0", true);
		steps[2] = new OutputCommand(0, 1);
		return runMacro(steps);
	}

	/**
	 * Writes a register value using the write macro built by the monitor.
	 * 
	 * @param theReg the register number in form 0xnn or nn
	 * @param regVal the register value in form 0xnn or nn
	 * 
	 * @return the response of the macro
	 */
    public final String sendRegister(final String theReg, final String regVal)
    {
    	// Encoding is left to the monitor, so register numbers outside 0..63, such as 0x81 in
    	// setAndRead, go through here.
    	return runMacro(monitor.buildWriteRegisterMacros(theReg, regVal, null));
    }
}
