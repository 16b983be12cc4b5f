/*
 * Drives a three-axis accelerometer. It builds the command sequences that read its axis, status
 * and I/O pin registers over SPI or I2C, and turns each returned comma-separated record into
 * scaled acceleration values and an output line. parseConfig sets useSpi, and the register,
 * measurement and reset builders check it to choose SPI script frames with shifted register
 * addresses or I2C protocol frames. The header, the raw data stream built in parse and writeRecord
 * all list the axes as Z, Y, X, so these three must change together. The "Motion detect (MD) mode"
 * label swaps the polling sequence for a fixed setup sequence, and parse passes the records of
 * that mode through unchanged.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * Three-axis "XYZ" sensor, accessed over SPI or I2C.
 */
public final class AccelerometerSensor extends AbstractImuSensor
{
	/* Communication mode: SPI unless the configuration selects I2C. */
	private boolean useSpi;
	
	/* Motion detect pin and reset output. */
	private int motionChannel;
	private int outputIndex;
	
	/**
	 * Instantiate a {@link AccelerometerSensor} object.
	 * 
	 * @param count Sensor count.
	 * @param mdChannel Pin used in motion detect mode.
	 * @param outputChannel Output toggled to reset the sensor.
	 */
	public AccelerometerSensor(int count, int mdChannel, int outputChannel)
	{
		super("XYZ");
		
		headers = new String[] {"Measurement mode", "Wide band measurement mode", 
			"Motion detect (MD) mode"};
		
		this.count = count;
		this.motionChannel = mdChannel;
		this.outputIndex = outputChannel;
		
		// Runs at construction, before parseConfig, so useSpi is still false and the I2C frames
		// are built, and label may still be null; the null check at the top of
		// buildMeasurementMacros covers that case.
		buildMeasurementMacros(3, 0, false);
	}
	
	@Override
	public final int getDeviceTypeCode()
	{
		return 0;
	}
	
	@Override
	public final String formatHeader(boolean numbered, boolean is6d)
	{
		final String newline = System.getProperty("line.separator");
		
		String axis = "";
		String resultant = "";
		
		String pins = "";
		
		// Axes are appended Z first, the same order that parse and writeRecord use; a disabled
		// axis gets no column.
		if (this.accAxisEnabled[2]) axis += separator + "Z";
		if (this.accAxisEnabled[1]) axis += separator + "Y";
		if (this.accAxisEnabled[0]) axis += separator + "X";
		
		// The Resultant column is listed only for 6D output that is not numbered.
		if (is6d && !numbered)
		{
			resultant = separator + "Resultant";
		}
		
		// One PIN column per configured pin type, in the order parse stores pin values in
		// rawDataLines.
		for (Integer type : this.typeCodes)
		{
			pins += separator + "PIN(" + PinCommand.getPinName(type.intValue()) + ")";
		}
		
		String statusFields = "";
		
		// With secondary entries, each entry title becomes a column with all spaces removed, so "
		// Status Flag " becomes "StatusFlag"; writeRecord writes record.deviceName where the
		// status column would otherwise go.
		if (this.hasSecondary)
		{
			for (int i = 0; i < this.entries.size(); i++)
			{
				final Setting setting = this.entries.get(i);
				
				String title = setting.title;
				title = title.trim();
				title = title.replaceAll(" ", "");
				
				statusFields += separator + title;
			}
		}
		else
		{
			// The StatusOK column is added only when output is not numbered; writeRecord fills it
			// with 1 for status 0 and 0 otherwise.
			if (!numbered)
			{
				statusFields += separator + "StatusOK";
			}
		}
		
		return new StringBuilder("% Timestamp")
			.append(axis)
			.append(resultant)
			.append(pins)
			.append(statusFields)
			.append(newline)
			.toString();
	}
	
	@Override
	public final Command[] buildMeasurementMacros(int interval, int pauseYield, boolean extended)
	{
		// The longest sequence is one stop command, eight register reads and replies, two entries
		// per pin, the stream command and the timing command, that is 11 plus two per pin; slots
		// that are not filled stay null.
		Command[] macros = new Command[15 + (2 * this.typeCodes.size())];
		int index = 0;
		// The extended argument is not read here; the flag is cleared on every build.
		this.extended = false;
		
		// Motion detect mode sends five fixed commands that configure the device and start the
		// stream, with no register polling and no timing command.
		if (this.label != null && this.label.equals("Motion detect (MD) mode"))
		{
			if (this.useSpi)
			{
				// Register 0x16 goes through encodeAddress, which gives "0x58".
				macros[0] = new ScriptCommand(8, "0x5203", 8, "0xFF");
				macros[1] = new PinCommand(motionChannel,1);
				macros[2] = new ScriptCommand(8, encodeAddress(0x16), 8, "0xFF");
			}
			else
			{
				// The I2C path builds addresses by text concatenation: "0x17" plus "16" gives
				// "0x1716".
				macros[0] = new ProtocolCommand(2, "0x1403", 0, "0x00");
				macros[1] = new PinCommand(motionChannel,1);
				macros[2] = new ProtocolCommand(2, "0x17" + Integer.toHexString(0x16), 1, "0xFF");
			}
			
			macros[3] = new ProtocolCommand("HEX", 0, 8);
			macros[4] = new ProtocolCommand("XYZ");
		}
		else
		{
			/* Stop streaming */
			if (this.started)
			{
				// A running stream is stopped first so the new sequence starts from a stopped
				// device.
				macros[index++] = new ProtocolCommand(null, false);
			}
		
			if (this.useSpi)
			{
				// Reads registers 0x05, 0x07 and 0x09 as 16-bit values, then 0x02 as 8 bits, each
				// followed by a HEX reply command of matching width. parse expects the three axis
				// values and then the status in this order. The encoded addresses are 0x14, 0x1C,
				// 0x24 and 0x08.
				macros[index++] = new ScriptCommand(8, encodeAddress(0x05), 16, "0xFFFF");
				macros[index++] = new ProtocolCommand("HEX", 0, 16);
				macros[index++] = new ScriptCommand(8, encodeAddress(0x07), 16, "0xFFFF");
				macros[index++] = new ProtocolCommand("HEX", 0, 16);
				macros[index++] = new ScriptCommand(8, encodeAddress(0x09), 16, "0xFFFF");
				macros[index++] = new ProtocolCommand("HEX", 0, 16);
				macros[index++] = new ScriptCommand(8, encodeAddress(0x02), 8, "0xFF");
				macros[index++] = new ProtocolCommand("HEX", 0, 8);
			}
			else
			{
				// "0x170" plus a single hex digit gives "0x1705"; the result has four digits only
				// because every register here is below 0x10.
				macros[index++] = new ProtocolCommand(2, "0x170" + Integer.toHexString(0x05), 2, "0xFFFF");
				macros[index++] = new ProtocolCommand("HEX", 0, 16);
				macros[index++] = new ProtocolCommand(2, "0x170" + Integer.toHexString(0x07), 2, "0xFFFF");
				macros[index++] = new ProtocolCommand("HEX", 0, 16);
				macros[index++] = new ProtocolCommand(2, "0x170" + Integer.toHexString(0x09), 2, "0xFFFF");
				macros[index++] = new ProtocolCommand("HEX", 0, 16);
				macros[index++] = new ProtocolCommand(2, "0x170" + Integer.toHexString(0x02), 1, "0xFF");
				macros[index++] = new ProtocolCommand("HEX", 0, 8);
			}
			
			/* Request I/O pin states. */
			for (Integer type : this.typeCodes)
			{
				// Each pin type adds a state request and an 8-bit reply; parse reads these fields
				// after the status field.
				macros[index++] = new PinCommand(type.intValue());
				macros[index++] = new ProtocolCommand("HEX", 0, 8);
			}
			
			macros[index++] = new ProtocolCommand("XYZ");
			
			// Without done, interval and pause go to the script command as separate values; with
			// done, both are folded into milliseconds, so interval 3 and pause 50 give 3050.
			if (!this.done)
			{
				macros[index] = new ScriptCommand(interval, pauseYield);
			}
			else
			{
				/* ms setting. */
			
				macros[index] = new ScriptCommand(interval * 1000 + pauseYield);
			}
		}
		
		// computeDataLength runs on the finished array, after the last command has been placed.
		computeDataLength(macros);
		return macros;
	}
	
	@Override
	public final Command[] buildStatusMeasurementMacros(int interval, int pauseYield, boolean extended)
	{
		return buildMeasurementMacros(interval, pauseYield, extended);
	}
	
	@Override
	public final Command[] buildReadRegisterMacros(String address, String encoding)
	{
		Command[] macros;
		
		if (this.useSpi)
		{
			final int value;
			
			try
			{
				// The address text is parsed as hex; invalid text is logged and null is returned.
				value = Integer.parseInt(address, 16);
			}
			catch (NumberFormatException e)
			{
				log.severe("Invalid register address: "
						+ e.getMessage());
				return null;
			}
			
			// Shifts the address two bits left and keeps one byte with its low two bits clear, so
			// "0A" becomes 0x28; address bits above 0x3F are lost, and 0x40 encodes as 0x00.
			String encodedAddress = Integer.toHexString((value << 2) & 0x000000FC);
			
			// Pads to two digits, so address "02" encodes as 0x08 and is written "08".
			if (encodedAddress.length() == 1)
			{
				encodedAddress = "0" + encodedAddress;
			}
			
			macros = new Command[2];
			
			macros[0] = new ScriptCommand(8, "0x" + encodedAddress, 8, "0xFF");
			macros[1] = new ProtocolCommand("HEX", 0, 8);
		}
		else
		{
			macros = new Command[2];
			
			// Over I2C the address text is used without parsing, padded to two characters, so "5"
			// gives "0x1705".
			if (address.length() == 1)
			{
				address = "0" + address;
			}
			
			macros[0] = new ProtocolCommand(2, "0x17" + address, 1, "0xFF");
			macros[1] = new ProtocolCommand("HEX", 0, 8);
		}
		
		return macros;
	}
	
	/**
	 * Encode a register address by shifting it two bits left, as a hex string
	 * of at least two digits.
	 * 
	 * @param address Decimal value of address to encode.
	 * @return Encoded address.
	 */
	private static String encodeAddress(int address)
	{
		// Unlike buildReadRegisterMacros there is no mask here; 0x02 shifts to 8 and is returned
		// as "0x08".
		String encodedAddress = Integer.toHexString(address << 2);
		
		if (encodedAddress.length() == 1)
		{
			encodedAddress = "0" + encodedAddress;
		}
		
		return "0x" + encodedAddress;
	}
	
	@Override
	public final Command[] buildMacrosFromArray(String[] macrosData, String baseAddress)
	{
		throw new IllegalArgumentException("Not implemented for this sensor type");
	}
	
	@Override
	public final Command[] buildResetMacros()
	{
		// Drives the reset output low, waits, drives it high and waits again; over I2C the second
		// wait in slot 3 is replaced by a protocol command.
		Command[] macros = new Command[5];
		
		macros[0] = new OutputCommand(this.outputIndex, 0);
		macros[1] = new ScriptCommand(10, 0);
		macros[2] = new OutputCommand(this.outputIndex, 1);
		macros[3] = new ScriptCommand(200, 0);
		
		if (!this.useSpi)
		{
			macros[3] = new ProtocolCommand(1, 10, "0x1F1");
		}
		
		return macros;
	}
	
	@Override
	public final int getMinVoltageMv()
	{
		// The supply range is fixed at 3300 mV, for both the minimum and the maximum.
		return 3300;
	}

	@Override
	public final int getMaxVoltageMv()
	{
		return 3300;
	}
	
	@Override
	public final Command[] buildWriteRegisterMacros(String address, String value, String mask)
	{
		Command[] controlMacros = new Command[1];
		
		// The "0x" prefix is removed so the value digits can be appended directly to the encoded
		// address.
		if (value.startsWith("0x"))
		{
			value = value.substring(2);
		}
		
		if (this.useSpi)
		{
			final int controlAddress;
			
			try
			{
				controlAddress = Integer.parseInt(address, 16);
			}
			catch (NumberFormatException e)
			{
				log.severe("Invalid register address: "
						+ e.getMessage());
				return null;
			}
			
			/* Write flag in bit 1. */
			String encodedAddress = Integer.toHexString((controlAddress << 2 & 0x000000FC) | 0x02);
			
			if (encodedAddress.length() == 1)
			{
				encodedAddress = "0" + encodedAddress;
			}
			
			if (value.length() == 1)
			{
				value = "0" + value;
			}
			
			// Example: address "0A" gives 0x28 with write flag 0x02, which is 0x2A; value "5" is
			// padded to "05", so the frame text is "0x2A05".
			controlMacros[0] = new ScriptCommand(16, "0x" + encodedAddress + value, 0, "0");
		}
		else
		{
			// Over I2C the address and value text are concatenated as given. The mask argument is
			// not used in either path.
			if (address.length() == 1)
				address = "0" + address;
			
			controlMacros[0] = new ProtocolCommand(2, "0x" + address + value, 0, "0x00"); 
		}
		
		return controlMacros;
	}
	
	@Override
	public final SensorReading parse(String record, long localTimeMillis)
	{
		final SensorReading data = new SensorReading(record);
		
		final StringBuilder builder = new StringBuilder();
		
		// In motion detect mode the record is copied into rawDataStream as it is, and no fields
		// are parsed; label must be set before this call.
		if (this.label.equals("Motion detect (MD) mode"))
		{
			builder.append(record);
			data.rawDataStream = builder.toString();
		
			return data;
		}
		
		final String splitter = "\\,";
		
		String[] samples = null;
		
		String status = null;
		
		samples = record.split(splitter);
		
		String[] measure = new String[3];
		
		/* X, Y, Z raw values */
		try
		{
			// While streaming, field 0 is the device time stamp, fields 1 to 3 are the axes, field
			// 4 is the status and the pins start at field 5.
			if (this.started)
			{
				/* First sample is the time stamp; shift the axes down. */
				data.timeStamp = accumulateTime(samples[0]);
				samples[0] = samples[1];
				samples[1] = samples[2];
				samples[2] = samples[3];
				// The status is the two characters after the "0x" prefix, so "0x01" gives "01".
				status = samples[4].substring(2, 4);
			}
			else
			{
				// Outside streaming, the local clock in ms is cast to int and written as hex, so
				// that accumulateTime gets the same form as a device stamp. The axes are then at
				// fields 0 to 2 and the status at field 3.
				final String stamp = "0x" + Integer.toHexString((int)localTimeMillis);
				data.timeStamp = accumulateTime(stamp);
				status = samples[3].substring(2, 4);
			}
		
			for (int j = 0; j < 3; j++)
			{
				measure[j] = samples[j].substring(2);
			}
			
			/* I/O pin states follow the status field. */
			data.rawDataLines = new String[this.typeCodes.size()];
			for (int s = 0; s < this.typeCodes.size(); s++)
			{
				data.rawDataLines[s] = samples[(this.started ? 5 : 4) + s].substring(2);
			}
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			// A record with too few fields, or a field too short for substring, is logged and
			// parse returns null. The second catch covers string index failures as well.
			log.severe(e.getMessage());
			return null;
		}
		catch (IndexOutOfBoundsException e)
		{
			log.severe(e.getMessage());
			return null;
		}
		
		int number = 0;
		
		try
		{
			// If the status cannot be parsed, it is logged and the status stays 0.
			number = Integer.parseInt(status, 16);
		}
		catch (NumberFormatException e)
		{
			log.severe(e.getMessage());
		}
		
		// The status field is filled only if the reading does not already hold one.
		if (data.status == null)
		{
			data.status = number;
		}
		
		builder.append(data.timeStamp); builder.append(separator);
		// The raw stream lists the axes Z, Y, X, matching the header.
		builder.append(measure[2]); builder.append(separator);
		builder.append(measure[1]); builder.append(separator);
		builder.append(measure[0]);
		for (int s = 0; s < data.rawDataLines.length; s++)
		{
			builder.append(separator); builder.append(data.rawDataLines[s]);
		}
		data.rawDataStream = builder.toString();
		
		/* Acceleration. */
		double[] acc = new double[3];
		
		for (int j = 0; j < 3; j++)
		{
			// Each axis value is parsed by parseHexUnwrap with limit 0x7FFF and then shifted right
			// by accLsbShift. The int cast makes >> an arithmetic shift that keeps the sign.
			// Example: 0x0400 with shift 2 gives 256, and a divisor of 256 gives 1.0.
			double accRaw = ChecksumUtil.parseHexUnwrap(measure[j], 0x7FFF);
			
			accRaw = (int)accRaw >> this.accLsbShift;
			
			/* Scale by the divisor unless raw values are requested. */
			double divisor = this.divisor;
			
			// When enabled is set, the divisor is 1, so the shifted counts are stored unscaled.
			if (this.enabled) divisor = 1d;
			
			acc[j] = accRaw / divisor;
		}
		
		// Any non-zero status marks the reading ready.
		if (data.status.intValue() != 0)
		{
			data.ready = true;
		}
		
		if (data.batteryLevel != null)
		{
			data.filterEnabled = true;
		}
		
		// A disabled axis is left unset, so writeRecord skips its column.
		if (this.accAxisEnabled[0])
		{
			/* Ax: Acceleration */
			data.accelX = acc[0];
			data.accelXUnfiltered = acc[0];
		}
		
		if (this.accAxisEnabled[1])
		{
			/* Ay: Acceleration */
			data.accelY = acc[1];
			data.accelYUnfiltered = acc[1];
		}
		
		if (this.accAxisEnabled[2])
		{
			/* Az: Acceleration */
			data.accelZ = acc[2];
			data.accelZUnfiltered = acc[2];
		}
		
		return data;
	}
	
	@Override
	public final void parseConfig(IniConfig iniFile)
	{
		super.parseConfig(iniFile);
		
		/* SPI unless the configuration selects I2C. */
		this.useSpi = true;
		
		try
		{
			// Only the exact value "i2c" turns SPI off; any other value keeps the SPI default.
			String spi = iniFile.getProperty("acc.comm.mode");
			
			if (spi.equals("i2c"))
			{
				this.useSpi = false;
			}
		}
		catch (NumberFormatException e)
		{
			log.severe(e.getMessage());
		}
	}
	
	@Override
	public final void setModel(String model)
	{
		// A null model is stored as "Unknown".
		if (model == null)
		{
			this.model = "Unknown";
		}
		else
		{
			this.model = model;
		}
	}
	
	@Override
	public final void writeRecord(BufferedWriter writer, SensorReading record,
			String decimalPattern) throws IOException
	{
		if (record.timeStamp != null)
		{
			writer.write(record.timeStamp + separator);
		}
		
		if (record.accelZ != null)
		{
			// Axes are written Z, Y, X in US format with '.' as the decimal point and HALF_UP
			// rounding, matching the header column order.
			writer.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', decimalPattern, 
					record.accelZ.doubleValue(), RoundingMode.HALF_UP) + separator);
		}
		
		if (record.accelY != null)
		{
			writer.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', decimalPattern, 
					record.accelY.doubleValue(), RoundingMode.HALF_UP) + separator);
		}
		
		if (record.accelX != null)
		{
			writer.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', decimalPattern, 
					record.accelX.doubleValue(), RoundingMode.HALF_UP) + separator);
		}
		
		if (record.resultantAccel != null)
		{
			writer.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', decimalPattern, 
					record.resultantAccel.doubleValue(), RoundingMode.HALF_UP) + separator);
		}
		
		if (record.rawDataLines != null)
		{
			for (int i = 0; i < record.rawDataLines.length; i++)
			{
				writer.write(record.rawDataLines[i] + separator);
			}
		}
		
		if (this.hasSecondary)
		{
			writer.write(record.deviceName);
		}
		else
		{
			if (record.status != null)
			{
				// Status 0 is written as "1" and any other status as "0"; parse marks the reading
				// ready only when the status is non-zero.
				if (record.status.intValue() == 0)
				{
					writer.write("1");
				}
				else
				{
					writer.write("0");
				}
			}
		}
	}
}
