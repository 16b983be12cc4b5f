/*
 * Describes a three-axis sensor with an optional temperature channel. It produces the CSV header
 * and data rows for recorded readings, and it assembles the text command sequences that poll axis
 * registers, read and write single registers over SPI, and reset the part. buildMeasurementMacros
 * stores the extended flag that formatHeader later reads, so the Temperature column follows the
 * most recent macro build. Axis columns are emitted in Z, Y, X order in both formatHeader and
 * writeRecord, which keeps header and rows aligned. The channel number given to the constructor
 * selects the output line toggled around register reads.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.math.RoundingMode;
import java.util.Locale;

public abstract class AbstractSensor extends AbstractImuSensor {

	/**
	 * Passes the fixed label XYZT to the parent, leaves model null and stores ch as the output
	 * channel that buildReadRegisterMacros pulls low and high around each read.
	 */
	public AbstractSensor(final int ch) {
		super("XYZT");
		this.model = null;
		this.count = ch;
	} 
	
	/**
	 * Fixed type code 0 for this sensor; the method is final, so subclasses cannot change it.
	 */
	@Override
	public final int getDeviceTypeCode() {
		return 0;
	}

    /**
     * Builds one header line ending in the platform line separator. The columns are Timestamp, the
     * enabled axes in Z, Y, X order, optional Resultant and Temperature, one PIN(name) column per
     * typeCodes entry, and last either the entry titles or a StatusOK column.
     */
    @Override
    public final String formatHeader(boolean accAdded, boolean resultantAdded)
    {
        String lineSep = System.getProperty("line.separator");
        StringBuilder items = new StringBuilder();
        items.append("% Timestamp");

        // Index 2 of accAxisEnabled is Z and index 0 is X, so the columns run Z, Y, X to match the
        // value order in writeRecord.
        if(accAxisEnabled[2])
        {
       	items.append(separator).append("Z");
       }
       
       if(accAxisEnabled[1])
       {
       	items.append(separator).append("Y");
       }
       
       if(accAxisEnabled[0])
       {
       	items.append(separator).append("X");
       }
        

        String res;
        // Resultant appears only when resultantAdded is true and accAdded is false; accAdded also
        // suppresses the StatusOK column further down.
        if (!resultantAdded)
            res = "";
        else
            if (accAdded)
                res = "";
            else
                res = separator+"Resultant";

   
        items.append(res);
 
        String temp;
       // extended is set by buildMeasurementMacros, so this column follows the last call to it.
       if(!this.extended)
       {
               temp= "";
       }
       else
       {
               temp = separator+"Temperature";
       }
       
       items.append(temp);
        
        String pins = "";

		Integer pin;
		// A pin index past the name table makes getPinName return null, and string concatenation
		// then writes the column as PIN(null).
		for (Object typeCode : typeCodes) {
			pin = (Integer) typeCode;
			pins = pins.concat(separator + "PIN("
					+ PinCommand.getPinName(pin) + ")");
		}

		items.append(pins);

		String diOrStatus = "";

		Setting setting;

		String label;

		String replaced;

		// Entry titles become column names after trimming and removing every space, e.g. " Door
		// State " becomes DoorState.
		if (hasSecondary) {
			for (int i = 0; i < entries.size(); i++) {
				setting = (Setting) entries.get(i);
				label = ((Setting) setting).title;
				replaced = label.trim();
				replaced = replaced.replaceAll(" ", "");

				diOrStatus = diOrStatus.concat(separator + replaced);

			}
		} else if (!accAdded) {
			// Without secondary entries and without accAdded, a single StatusOK column is added,
			// paired with the 1 or 0 status flag that writeRecord writes last.
			diOrStatus = separator + "StatusOK";
		}

		items.append(diOrStatus);

		items.append(lineSep);

		return items.toString();
    }

	/**
	 * Both arguments are ignored; this returns the same as buildMeasurementMacros(3, 0, false).
	 */
	public final Command[] buildPollCommands(int mode, boolean flag) 
    {
		return buildMeasurementMacros(3, 0, false);
    }
	
    /**
     * Builds the polling sequence in this order: an optional leading protocol command when started
     * is set, three register pairs each followed by a 32-bit hex read, and an 8-bit register pair
     * with a 16-bit read when extended is true. Then come a pin query and an 8-bit read per
     * typeCodes entry, the protocol command for code, and a closing wait.
     */
    @Override
    public final Command[] buildMeasurementMacros(final int intval, final int floatval, final boolean extended)
    {
            // Capacity 15 plus 2 per pin is the maximum. With started and extended both true the
            // slots fill exactly (1 + 9 + 3 + 2n + 1 + 1); otherwise the trailing slots stay null.
            // The local count shadows the channel field of the same name.
            final Command aCommand[] = new Command[15 + (typeCodes.size() << 1)];
            int count = 0;
            // Stored before building, so formatHeader adds the Temperature column only when the
            // last build included the extra register reads.
            this.extended = extended;
            
            if(started)
            {
            	aCommand[count++] = new ProtocolCommand(null, false);
            }

            aCommand[count++] = new ScriptCommand(8, "0x15", 8, "0xFFFF", "cs1");
            aCommand[count++] = new ScriptCommand(8, "0x10", 8, "0xFFFF", "cs1");
            aCommand[count++] = new ProtocolCommand("HEX", 0, 32);

            aCommand[count++] = new ScriptCommand(8, "0x1C", 8, "0xFFFF", "cs1");
            aCommand[count++] = new ScriptCommand(8, "0x19", 8, "0xFFFF", "cs1");
            aCommand[count++] = new ProtocolCommand("HEX", 0, 32);

            aCommand[count++] = new ScriptCommand(8, "0x25", 8, "0xFFFF", "cs1");
            aCommand[count++] = new ScriptCommand(8, "0x20", 8, "0xFFFF", "cs1");
            aCommand[count++] = new ProtocolCommand("HEX", 0, 32);

            if(extended){
            	aCommand[count++] = new ScriptCommand(8, "0x4C", 8, "0xFF", "cs1");
            	aCommand[count++] = new ScriptCommand(8, "0x49", 8, "0xFF", "cs1");
            	aCommand[count++] = new ProtocolCommand("HEX", 0, 16);
            }

            Integer pin;
            
            for(Object typeCode : typeCodes){
            	pin = (Integer)typeCode;
            	aCommand[count++] = new PinCommand(pin);
            	aCommand[count++] = new ProtocolCommand("HEX", 0, 8);
            }
            
            
            aCommand[count++] = new ProtocolCommand(code);
            
           
            // The closing wait is written at count without incrementing it. When done is false it
            // is WAIT,intval with .floatval only if positive, e.g. (3, 0) gives WAIT,3;. When done
            // is true it is an interval in thousandths, e.g. (3, 0) gives WAIT,INTERVAL,3000;.
            if(!done)
            {
            	aCommand[count] = new ScriptCommand(intval, floatval);
            }
            else
            {
            	aCommand[count] = new ScriptCommand(intval * 1000 + floatval);
            }

            computeDataLength(aCommand);

            return aCommand;

    }

    
   /**
    * Reads one register: it pulls output channel count low, sends the encoded address twice in
    * manual mode, reads 8 hex bits, then drives the channel high again. Returns null when the
    * address is not hexadecimal.
    */
   @Override
   public final Command[] buildReadRegisterMacros(final String s, final String unused)
   {
	   
	  	 int i = 0;
	  	 
	  	 try
	  	 {
			 i = Integer.parseInt(s, 16);
	     }
	     catch(NumberFormatException p)
	     {
	    	 log.severe("Invalid register address: " + p.getMessage());
	         return null;
	     }

	     // address shifted left by two, then the parity bit is added
	     int j = 2;
	     int k = i << j;
	     int l = 0;
	     // Only bits 2 to 7 survive the mask, so addresses 0x00 to 0x3F map one to one. For
	     // example, "15" gives 0x54 and "3F" gives 0xFC, while "40" shifts to 0x100 and masks to
	     // 0.
	     int i1 = k & 0xfc;

	     int j1 = ChecksumUtil.evenParity(i1, 8, false);
	     j1 = i1 | j1;
	     String s1 = Integer.toHexString(j1);

	     // Pads a single hex digit to two, e.g. 0x4 becomes 04, so the address byte keeps its
	     // width in the SPI field.
	     if(s1.length() == 1)
	     {
	         s1 = "0" + s1;
	     }

	     Command aCommand[] = new Command[5];
	     aCommand[l++] = new OutputCommand(count, 0);
	     aCommand[l++] = new ScriptCommand(8, "0x" + s1, 0, "0", true);
	     aCommand[l++] = new ScriptCommand(8, "0x" + s1, 0, "0xFF", true);
	     aCommand[l++] = new ProtocolCommand("HEX", 0, 8);
	     aCommand[l++] = new OutputCommand(count, 1);
	     return aCommand;

   }
	
   @Override
   public final Command[] buildMacrosFromArray(final String[] arr, final String unused) {
			// Array-based macros are not supported by this sensor; every call throws
			// IllegalArgumentException.
			throw new IllegalArgumentException(
					"Not implemented for this sensor type");
   }
	
   @Override
   public final Command[] buildResetMacros() {
	   
	   
	   // Reset sequence of three 16-bit SPI writes on chip select cs1, sent in array order with no
	   // read width.
	   Command aCommand[] = new Command[3];
	   
	   aCommand[0] = new ScriptCommand(16, "0x0E0C", 0, "0", "cs1");
	   aCommand[1] = new ScriptCommand(16, "0x0E05", 0, "0", "cs1");
	   aCommand[2] = new ScriptCommand(16, "0x0E0F", 0, "0", "cs1");
	   
	   return aCommand;
   }
	
   @Override
   public final int getMinVoltageMv() {
	    // Minimum and maximum supply are both 3300 mV, so the allowed range is a single value.
	    return 3300;
   }

   @Override
   public final int getMaxVoltageMv() {
	    return 3300;
   }

   
   /**
    * Writes one register as a single 16-bit SPI word on cs1, made of the encoded address byte
    * followed by the data byte. Returns null when the address is not hexadecimal.
    */
   @Override
   public final Command[] buildWriteRegisterMacros(final String s, String s1, final String unused)
   {
         String s3 = "";
         int i = 0;
         int j = 0;
         int i1 = 0;
         int j1 = 0;

         try
         {
        	 i = Integer.parseInt(s, 16);
         }
         catch(NumberFormatException p)
         {
             log.severe((new StringBuilder()).append("Invalid register address: ").append(p.getMessage()).toString());
             return null;
         }

         // address shifted left by two with bit 1 set, then the parity bit is added
         i1 = 2;
         j = i << i1;
         j = j & 0xfc;
         // Bit 1 (i1 = 2) is set on top of the masked address, so "15" gives 0x54 | 2 = 0x56
         // before the parity bit is added.
         j1 = j | i1;
         int parity = ChecksumUtil.evenParity(j1, 8, false);
         j1 = j1 | parity;
         s3 = Integer.toHexString(j1);

         // Data may be given with or without a 0x prefix, so "0x7" and "7" both become 07 after
         // padding. Data longer than two digits passes through unchanged and lengthens the word.
         if(s1.startsWith("0x"))
         {
             s1 = s1.substring(2);
         }

         if(s3.length() == 1)
         {
               s3 = "0" + s3;
         }

         if(s1.length() == 1)
         {
               s1 = "0" + s1;
         }

         Command aCommand[] = new Command[1];
         aCommand[0] = new ScriptCommand(16, "0x" + s3 + s1, 0, "0xFFFF", "cs1");
         return aCommand;

    }

    
    /**
     * Writes one data row without a line terminator. Each non-null value is followed by the
     * separator, in the same Z, Y, X order as the header; raw lines come next, and last either the
     * device name or a status flag.
     */
    @Override
    public final void writeRecord(final BufferedWriter bufferedwriter, final SensorReading sensorentry, final String s) throws IOException
    {
        if(sensorentry.timeStamp!=null)
        {
            bufferedwriter.write((new StringBuilder()).append(sensorentry.timeStamp).append(separator).toString());
        }

        if(sensorentry.accelZ!=null)
        {
        	// Axis values use the caller's pattern s with the US locale, a dot as decimal sign and
        	// half-up rounding.
        	bufferedwriter.write((new StringBuilder()).append(ChecksumUtil.formatDecimalLocale(Locale.US,'.',s, sensorentry.accelZ, RoundingMode.HALF_UP)).append(separator).toString());
        }

        if(sensorentry.accelY!=null)
        {
        	bufferedwriter.write((new StringBuilder()).append(ChecksumUtil.formatDecimalLocale(Locale.US,'.',s, sensorentry.accelY, RoundingMode.HALF_UP)).append(separator).toString());
        }

        if(sensorentry.accelX!=null)
        {
        	bufferedwriter.write((new StringBuilder()).append(ChecksumUtil.formatDecimalLocale(Locale.US,'.',s, sensorentry.accelX, RoundingMode.HALF_UP)).append(separator).toString());
        }

        if(sensorentry.resultantAccel!=null)
        {
        	bufferedwriter.write((new StringBuilder()).append(ChecksumUtil.formatDecimalLocale(Locale.US,'.',s, sensorentry.resultantAccel, RoundingMode.HALF_UP)).append(separator).toString());
        }

        if(sensorentry.accelTemperature!=null)
        {
        	// Temperature ignores s and always uses two decimals, e.g. 23.456 becomes 23.46.
        	bufferedwriter.write((new StringBuilder()).append(ChecksumUtil.formatDecimalLocale(Locale.US,'.',"#0.00", sensorentry.accelTemperature, RoundingMode.HALF_UP)).append(separator).toString());
        }

        if(sensorentry.rawDataLines!=null)
        {
          for(int i = 0; i < sensorentry.rawDataLines.length; i++)
          {
              bufferedwriter.write((new StringBuilder()).append(sensorentry.rawDataLines[i]).append(separator).toString());
          }
        }


        if(hasSecondary)
        {
            bufferedwriter.write(sensorentry.deviceName);
        }
        else if(sensorentry.status!=null)
        {
            // Status 0 is written as 1 under the StatusOK column and any other value as 0; nothing
            // is written when status is null.
            if(sensorentry.status == 0)
            {
                bufferedwriter.write("1");
            }
            else
            {
                bufferedwriter.write("0");
            }
        }
    }
      
}
