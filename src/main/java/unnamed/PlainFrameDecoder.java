/*
 * Builds the command list that polls a three-axis device and decodes each comma-separated reply
 * into a SensorReading. buildStatusMeasurementMacros queues register reads, an optional extra
 * group, one read per pin and a closing command, and stores serial_timestamp in the shared field
 * extended that parse later reads. parse locates the axes and optional fields from started,
 * extended and hasSecondary, and turns two status bytes per axis into decoder flags and status
 * bits. It converts the extra field to Celsius, writes a raw stream with all three axes in fixed
 * order, and scales axis values. The device pair is read only when started is set.
 */
package unnamed;

import java.util.List;

/**
 * Three-axis frame decoder that appends all axes to the raw data stream
 */
public final class PlainFrameDecoder extends AbstractSensor
{
  	/**
  	 * Java runs the superclass constructor first, so buildPollCommands(3, false) runs after that
  	 * state is set up.
  	 */
  	public PlainFrameDecoder(int displayTypeCode)
  	{
  			super(displayTypeCode);
  			buildPollCommands(3, false);
  	}
  	
    /**
     * Provides commands to request sensor data
     */
    @Override
    public final Command[] buildStatusMeasurementMacros(int result_id, int data_id, boolean serial_timestamp)
    {
        // 16 fixed slots, plus 3 for the timestamp group and 2 per pin, so 1 pin and
        // serial_timestamp give 21 slots. When serial_timestamp is clear, the last three stay
        // null.
        final Command[] pollCommands = new Command[19 + (typeCodes.size() << 1)];
        int i = 0;
        // parse reads this to expect one extra field after the axes, so call this method before
        // parse.
        extended = serial_timestamp;

				pollCommands[i++] = new ProtocolCommand(null, false);
			
        pollCommands[i++] = new ScriptCommand(8, "0x15", 8, "0xFFFF", "cs1");
        pollCommands[i++] = new ScriptCommand(8, "0x10", 8, "0xFFFF", "cs1");
        pollCommands[i++] = new ProtocolCommand("HEX", 0, 0x20);
            
        pollCommands[i++] = new ScriptCommand(8, "0x1C", 8, "0xFFFF", "cs1");
        pollCommands[i++] = new ScriptCommand(8, "0x19", 8, "0xFFFF", "cs1");
        pollCommands[i++] = new ProtocolCommand("HEX", 0, 0x20);
            
        pollCommands[i++] = new ScriptCommand(8, "0x25", 8, "0xFFFF", "cs1");
        pollCommands[i++] = new ScriptCommand(8, "0x20", 8, "0xFFFF", "cs1");
        pollCommands[i++] = new ProtocolCommand("HEX", 0, 0x20);
            
        // Exactly three slots, already counted in the array length.
        if (serial_timestamp)
        {
        		pollCommands[i++] = new ScriptCommand(8, "0x4C", 8, "0xFF", "cs1");
        		pollCommands[i++] = new ScriptCommand(8, "0x49", 8, "0xFF", "cs1");
        		pollCommands[i++] = new ProtocolCommand("HEX", 0, 0x10);
        }
            
        pollCommands[i++] = new ScriptCommand(8, "0x08", 8, "0xFFFF", "cs1");
        pollCommands[i++] = new ProtocolCommand("HEX", 0, 0x10);
            
        pollCommands[i++] = new ScriptCommand(8, "0x58", 8, "0xFFFF", "cs1");
        pollCommands[i++] = new ProtocolCommand("HEX", 0, 0x10);
            
        // Two slots per typeCodes entry, matching the << 1 in the size. A null entry fails at
        // intValue().
        for (Integer pin : (List<Integer>) typeCodes)
        {
        		pollCommands[i++] = new PinCommand(pin.intValue());
        		pollCommands[i++] = new ProtocolCommand("HEX", 0, 0x08);
    		}
        		
        pollCommands[i++] = new ProtocolCommand(code);
        // i is not advanced for the final slot. The id packs both arguments, for example result_id
        // 2 and data_id 15 give 2015.
        pollCommands[i]   = new ScriptCommand(result_id * 1000 + data_id);

        computeDataLength(pollCommands);

        return pollCommands;
    }

    /**
     * Parse sensor data
     */
    @Override
    public final SensorReading parse(String deviceString, long units)
    {
        final SensorReading reading = new SensorReading(deviceString);

        /**
         * Parse the input String into timestamp and x, y, z.
         */
        final StringBuilder stream_builder = new StringBuilder();
        String deviceFirstByte = null;
        String deviceThirdByte = null;
 			  // Trailing empty fields are discarded by String.split, which shortens the array the
 			  // indexed reads rely on.
 			  String[] splitData = deviceString.split("\\,");
        String temperatureString = null;

				/** 
				 * Index of the next non-axis value in the record.
				 */
				int offset = 0;

        // started means field 0 is a timestamp and the axes sit at 1 to 3. After the shifts,
        // offset is 4, the first optional field.
        if (started)
        {
            /**
             * Keep the timestamp for viewing purposes.
             */
            ++offset;
            reading.timeStamp = accumulateTime(splitData[0]);
							
						/**
						 * Slide axis data over the timestamp:
						 */
						++offset;
        		// Each ++offset matches one shift, keeping offset on the field after the axes.
        		// splitData[3] keeps its old value but is not used as an axis.
        		splitData[0] = splitData[1];
        		++offset;
        		splitData[1] = splitData[2];
        		++offset;
        		splitData[2] = splitData[3];

						// Optional fields are consumed as extra field, device pair, then pins,
						// each losing its first two characters.
						if (extended)
						{
								temperatureString = splitData[offset++].substring(2);
						}
		
						if (hasSecondary)
						{
								deviceFirstByte  = splitData[offset++].substring(2);
								deviceThirdByte  = splitData[offset++].substring(2);
								
								// Characters 2 and 3 of each trimmed field form deviceName, so
								// "0xCD34" adds "34" plus separator.
								reading.deviceName  = deviceFirstByte.substring(2, 4) + separator;
								reading.deviceName += deviceThirdByte.substring(2, 4) + separator;
        		}
        		
        		// Reads here are outside the later try, so too few fields throw to the caller
        		// instead of returning null.
        		reading.rawDataLines = new String[typeCodes.size()];
						
						for (int i = 0; i < typeCodes.size(); ++i)
						{
								reading.rawDataLines[i] = splitData[offset++].substring(2);
						}
        }
        else
        {
            // units is truncated to int and hex-formatted, so 4096 becomes "0x1000".
            reading.timeStamp = accumulateTime("0x"+Integer.toHexString((int) units));
        		
        		/**
        		 * Without a timestamp the first non-axis value is at index 3.
        		 */
        		offset = 3;
						// In this branch, only the extra field comes before the pin values; the
						// device pair is not read.
						if (extended)
						{
								temperatureString = splitData[offset++].substring(2);
						}
			
        		reading.rawDataLines = new String[typeCodes.size()];

						for (int i = 0; i < typeCodes.size(); ++i)
						{
								reading.rawDataLines[i] = splitData[offset++].substring(2);
						}
        }


						String[] offsetDecodedValues = new String[3];
			
				/** Defaults
				 */
				reading.status = 0;
				reading.ready  = false;
				reading.filterEnabled = false;
				
				try
				{
						// Axis field layout is a prefix (0-1), status (2-3), value byte (4-5),
						// status (6-7) and value remainder (8 on). For "0x03A105FF", the value
						// string is "A1FF".
						for (int i = 0; i < 3; i++)
						{
								/**
								 * The axis value is the 2nd byte and the bytes after the 3rd; the 1st and 3rd bytes carry status:
								 */
		   						offsetDecodedValues[i] = splitData[i].substring(4, 6) + splitData[i].substring(8);
	
								String byteTwoHEXString = splitData[i].substring(2, 4);
							
     						try
     						{
											// Bit 0 selects the parity for checkParity. Bits 1 to
											// 6 each set a decoder flag and the same status bit.
											int intStatusValue = Integer.parseInt(byteTwoHEXString, 16);
											int eightBitsParity = 8, parityBitAmount = 0;
									
											if ((intStatusValue & 1) == 1)
			    								parityBitAmount = 1;
					
											// This test is inverted: bit 1 clear (for example
											// 0x01) flags framing. Bit 2 set flags framing again,
											// as status bit value 4.
											if ((intStatusValue & 2) != 2)
											{
							    				reading.decoder.framingError      = true;
							    				reading.status = (reading.status | 2);
											}
												
											if ((intStatusValue & 4) == 4)
											{
							    				reading.decoder.framingError      = true;
							    				reading.status = (reading.status | 4);
											}
												
         							if ((intStatusValue & 8) == 8)
      							{
  											  reading.decoder.accelBit3Flag      = true;
       										reading.status = (reading.status | 8);
		 							  }
									
											if ((intStatusValue & 16) == 16)
      							{
  											  reading.decoder.accelBit4Flag      = true;
       										reading.status = (reading.status | 16);
		 							  }
									
											if ((intStatusValue & 32) == 32)
      							{
  											  reading.decoder.overflow      = true;
       										reading.status = (reading.status | 32);
		 							  }
									
											if ((intStatusValue & 64) == 64)
      							{
  											  reading.decoder.underflow      = true;
       										reading.status = (reading.status | 64);
		 							  }
			
       					  		// A true parity result on the value byte sets accelParityError and
       					  		// status bit value 1.
       					  		if (ChecksumUtil.checkParity(parityBitAmount, Integer.parseInt(splitData[i].substring(4,6), 16), eightBitsParity, false))
      							{
  											  reading.decoder.accelParityError      = true;
       										reading.status = (reading.status | 1);
		 							  }
							}
							catch(NumberFormatException nfex)
							{
									log.severe(nfex.getMessage());
									// Replaces the status with -2. Later ORs cannot make it
									// non-negative, and OR with 1 gives -1.
									reading.status = -2;
							}
					
						 /**
						  * Status from the 3rd byte:
						  */
								byteTwoHEXString = splitData[i].substring(6, 8);
							
     						try
     						{
											// The second status byte uses the same bit tests. Its
											// parity check parses all characters from index 8.
											int intStatusValue = Integer.parseInt(byteTwoHEXString, 16);
											int eightBitsParity = 8, parityBitAmount = 0;
									
											if ((intStatusValue & 1) == 1)
			    								parityBitAmount = 1;
													
											if ((intStatusValue & 2) != 2)
											{
							    				reading.decoder.framingError      = true;
							    				reading.status = (reading.status | 2);
											}
													
											if ((intStatusValue & 4) == 4)
											{
							    				reading.decoder.framingError      = true;
							    				reading.status = (reading.status | 4);
											}
										
	         							if ((intStatusValue & 8) == 8)
      								{
  				  								reading.decoder.accelBit3Flag      = true;
       												reading.status = (reading.status | 8);
				 							  }
												
										  if ((intStatusValue & 16) == 16)
     									  {
  			 								   	 reading.decoder.accelBit4Flag      = true;
      								 			   reading.status = (reading.status | 16);
				 							  }
										
										  if ((intStatusValue & 32) == 32)
     									  {
  			 								   reading.decoder.overflow      = true;
      								 			 reading.status = (reading.status | 32);
				 							  }
										
										  if ((intStatusValue & 64) == 64)
     									  {
  			 								   reading.decoder.underflow      = true;
      								 			 reading.status = (reading.status | 64);
				 							  }
			
       					  		if (ChecksumUtil.checkParity(parityBitAmount, Integer.parseInt(splitData[i].substring(8), 16), eightBitsParity, false))
      							{
  			 								   reading.decoder.accelParityError      = true;
      								 			 reading.status = (reading.status | 1);
				 							  }
							}
							catch(NumberFormatException nfex)
							{
									log.severe(nfex.getMessage());
									// -3 overwrites any -2 set earlier in the same record.
									reading.status = -3;
							}
					}
			}
			catch (ArrayIndexOutOfBoundsException aioobex)
			{
					// Caught before its superclass IndexOutOfBoundsException. Substring range
					// errors land in the second handler, and both drop the record by returning
					// null.
					log.severe(aioobex.getMessage());
					return null;
			}
			catch (IndexOutOfBoundsException ioobex)
			{
					log.severe(ioobex.getMessage());
					return null;
			}
			
			
			if (reading.status != 0)
			{
			   // Any non-zero status, including -2 or -3, sets ready.
			   reading.ready = true;
			}

			// Check temperature:
			if (extended)
			{
					// Temperature in degrees Celsius
					final int intTemperature  = ChecksumUtil.parseHexUnwrap(temperatureString, 32767);
					// Keeps the low 14 bits, shifts out 4, and subtracts 512. For example, 0x2000
					// gives 512 - 512 = 0, so the result is 23 degrees.
					final int temperaturePart = intTemperature & 0x00003FFF;
														
					reading.accelTemperature = (double) ((temperaturePart >> 4) - 512);
					reading.accelTemperature = (reading.accelTemperature) / 3.2 + 23;
					reading.temperatureUnit = "\u00B0C";
			}

			// All three axes are appended in Z, Y, X order regardless of accAxisEnabled, so column
			// positions stay fixed.
			stream_builder.append(reading.timeStamp).append(separator).append(offsetDecodedValues[2]);
			stream_builder.append(separator).append(offsetDecodedValues[1]);
			stream_builder.append(separator).append(offsetDecodedValues[0]);
			// The extra field is appended as read, not as the Celsius value.
			if (extended) stream_builder.append(separator).append(temperatureString);
		
 			if (reading.rawDataLines != null)
 			{
						/**
						 * Add the pin values as HEX strings:
						 */
						for (int i = 0; i < reading.rawDataLines.length; ++i)
						{
								stream_builder.append(separator).append(reading.rawDataLines[i]);
						}
			}
				
			if (hasSecondary)
			{						
						/**
						 * Device name bytes as hex strings:
						 */
						stream_builder.append(separator).append(deviceFirstByte).append(separator).append(deviceThirdByte);
			}

			reading.rawDataStream = stream_builder.toString();

			double[] distance = new double[3];
				
			/** Convert it to decimal
			 */
			for (int i = 0; i < 3; i++)
			{
	    		// The shift keeps the sign of a negative parsed value. A parsed 2048 with shift 4
	    		// gives 128.
	    		final int outputLSB = ChecksumUtil.parseHexUnwrap(offsetDecodedValues[i], 32767) >> accLsbShift;
	    		
	    		// Scale by sensitivity unless unscaled output is wanted:
	    		double calibration = divisor;
								
					   	// enabled keeps raw counts. Otherwise 128 with divisor 64 gives 2.0.
					   	if (enabled)
					   	{
					   			calibration = (double) 1;
					   	}
								
				  distance[i] = outputLSB / calibration;
			}
				
			// Only enabled axes receive values; the others are left as SensorReading holds them.
			if (accAxisEnabled[0])
       	{
         		reading.accelX = distance[0];
         		reading.accelXUnfiltered = distance[0];
       	}

       	if (accAxisEnabled[1])
       	{
         		reading.accelY = distance[1];
         		reading.accelYUnfiltered = distance[1];
      	}

       	if (accAxisEnabled[2])
       	{
         		reading.accelZ = distance[2];
         		reading.accelZUnfiltered = distance[2];
       	}

       	return reading;
    }
}
