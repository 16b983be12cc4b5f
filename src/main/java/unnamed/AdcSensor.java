/*
 * Reads one sensor value either from two SPI register reads, whose difference is the result, or
 * from a board ADC channel reported in microvolts. Supply voltage, a second amplifier input, a
 * temperature word and I/O pin states can be requested as well. buildMeasurementMacros appends
 * these requests in a fixed order, and parse consumes the returned comma-separated fields by
 * position in that same order, so the two must change together. The last supply voltage read is
 * kept in timeout and reused to scale ADC readings to a 5000 mV supply on later records. The
 * result is stored as both accelZMin and accelZMax, which writeRecord prints along with the
 * supply, temperature and pin values.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * Sensor on the "XT" channel, read over SPI or through a differential ADC input.
 */
public final class AdcSensor extends AbstractIncSensor
{
	/**
	 * Instantiate a {@link AdcSensor} object.
	 * 
	 * @param count Sensor count.
	 * @param hasSpi Whether SPI mode is offered.
	 */
	public AdcSensor(int count, boolean hasSpi)
	{
		super("XT");
		
		// The SPI mode is offered in headers only when hasSpi is true.
		if (hasSpi)
		{
			headers = new String[] {"SPI", "ADC (Differential)"};
		}
		else
		{
			headers = new String[] {"ADC (Differential)"};
		}
		
		model = null;
		this.count = count;
	}
	
	@Override
	public final int getDeviceTypeCode()
	{
		return 3;
	}
	
	@Override
	public final String formatHeader(boolean numbered, boolean is6d)
	{
		StringBuilder buf = new StringBuilder();
		String newline = System.getProperty("line.separator");
				
		String supplyVoltage = separator + "VDD";
		String temperature = "";
		String pins = "";
		
		if (this.extended)
		{
			temperature = separator + "Temperature";
		}
		
		for (Integer type : this.typeCodes)
		{
			pins += separator + "PIN(" + PinCommand.getPinName(type.intValue()) + ")";
		}
				
		// Numbered output lists the raw RDAX and RDAY values. SPI mode lists RDAY before RDAX and
		// adds OUT and ANGLE. ADC mode lists only OUT and ANGLE. VDD is always listed, and
		// Temperature only when extended is set.
		if (numbered)
		{
			buf.append("% Timestamp");
			buf.append(separator); buf.append("RDAX");
			buf.append(separator); buf.append("RDAY");
			buf.append(supplyVoltage);
			buf.append(temperature);
			buf.append(pins);
		}
		else if (this.getLabel().equals("SPI"))
		{
			buf.append("% Timestamp");
			buf.append(separator); buf.append("RDAY");
			buf.append(separator); buf.append("RDAX");
			buf.append(separator); buf.append("OUT");
			buf.append(separator); buf.append("ANGLE");
			buf.append(supplyVoltage);
			buf.append(temperature);
			buf.append(pins);
		}
		else
		{
			buf.append("% Timestamp");
			buf.append(separator); buf.append("OUT");
			buf.append(separator); buf.append("ANGLE");
			buf.append(supplyVoltage);
			buf.append(temperature);
			buf.append(pins);
		}
		
		buf.append(newline);
		
		return buf.toString();
	}
	
	@Override
	public final Command[] buildMeasurementMacros(int interval, int pauseYield, boolean extended)
	{
		// 20 slots plus two per pin cover the longest sequence: a stop command, six SPI commands,
		// a supply pair, a temperature triple, the pin pairs, the stream command and the timing
		// command.
		Command[] macros = new Command[20 + (2 * this.typeCodes.size())];
		
		int index = 0;
		
		// Stored so that parse and formatHeader know whether a temperature field is present.
		this.extended = extended;
		
		/* Stop streaming */
		if (this.started)
		{
			macros[index++] = new ProtocolCommand(null, false);
		}

		/* Select communication mode */
		if (this.label.equals("SPI"))
		{
			/* Configure SPI protocol */
			macros[index++] = new ProtocolCommand(0);
			
			/* Request data (register read) at 0x10 */
			final StringBuilder out1 = new StringBuilder();
			out1.append("0x"); out1.append(Integer.toHexString(0x10));
			// Reads register 0x10 with mask 0x7FF on chip select cs1; the read at 0x11 below
			// repeats the protocol setup before its request.
			macros[index++] = new ScriptCommand(8, out1.toString(), 11, "0x7FF", "cs1");
			macros[index++] = new ProtocolCommand("HEX", 0, 16);
			
			/* Request data (register read) at 0x11 */
			final StringBuilder out2 = new StringBuilder();
			out2.append("0x"); out2.append(Integer.toHexString(0x11));
			macros[index++] = new ProtocolCommand(0);
			macros[index++] = new ScriptCommand(8, out2.toString(), 11, "0x7FF", "cs1");
			macros[index++] = new ProtocolCommand("HEX", 0, 16);
		}
		else if (this.label.equals("ADC (Differential)"))
		{
			// Differential mode averages (MEAN) the board channel from BoardRegistry.getResetIndex
			// in microvolts, scaled by scale. Any other label, including "External amplifier",
			// takes the else branch and uses getSecondaryIndex.
			macros[index++] = new ScriptCommand(BoardRegistry.getResetIndex().intValue(),
					"uV", this.scale, 0, "MEAN");
			macros[index++] = new ProtocolCommand("HEX", 0, 32);
		}
		else /* Any other mode */
		{
			macros[index++] = new ScriptCommand(BoardRegistry.getSecondaryIndex().intValue(),
					"uV", this.scale, 0, "MEAN");
			macros[index++] = new ProtocolCommand("HEX", 0, 32);
		}
		
		/* Supply voltage */
		if (this.verify)
		{
			// The supply voltage is read with scale 1; parse stores it in timeout for the supply
			// scaling.
			macros[index++] = new ScriptCommand(BoardRegistry.getPrimaryIndex().intValue(),
					"uV", 1, 0, "MEAN");
			macros[index++] = new ProtocolCommand("HEX", 0, 32);
		}
		
		/* External differential amplifier */
		if (this.label.equals("External amplifier"))
		{
			// The second amplifier input is read here; parse subtracts it from the main reading.
			macros[index++] = new ScriptCommand(BoardRegistry.getEnableIndex().intValue(),
					"uV", this.scale, 0, "MEAN");
			macros[index++] = new ProtocolCommand("HEX", 0, 32);
		}
		
		/* Temperature */
		if (this.extended)
		{
			// Sets mode 3 and then reads 16 bits on CS3; parse divides this word by 32 to get
			// degrees.
			macros[index++] = new ScriptCommand("SETUP,MODE", "3");
			macros[index++] = new ScriptCommand(16, "0x0000", 0, "0xFFFF", "CS3");
			macros[index++] = new ProtocolCommand("HEX", 0, 16);
		}
		
		/* Request I/O pin states. */
		for (Integer type : this.typeCodes)
		{
			macros[index++] = new PinCommand(type.intValue());
			macros[index++] = new ProtocolCommand("HEX", 0, 8);
		}
		
		/* Stream sensor data */
		macros[index++] = new ProtocolCommand("XT");
		
		if (!this.done)
		{
			macros[index] = new ScriptCommand(interval, pauseYield);
		}
		else
		{
			/* ms setting. */
			if (this.label.equals("SPI") && !this.verify && interval == 0 && pauseYield < 200)
			{
				/* Ensure sampling rate is not exceeding 5 Hz. */
				pauseYield = 200;
			}
		
			// Example: SPI without verify, with interval 0 and pause 50, has its pause raised to
			// 200, so the command gets 200 ms, which is at most 5 samples per second.
			macros[index] = new ScriptCommand(interval * 1000 + pauseYield);
		}
		computeDataLength(macros);
		return macros;
	}
	
	@Override
	public final Command[] buildStatusMeasurementMacros(int interval, int pauseYield, boolean extended)
	{
		// The status measurement uses the same sequence as the measurement.
		return buildMeasurementMacros(interval, pauseYield, extended);
	}
	
	@Override
	public final Command[] buildReadRegisterMacros(String address, String encoding)
	{
		/* Not supported on this sensor. */
		return null;
	}
	
	@Override
	public final Command[] buildMacrosFromArray(String[] macrosData, String baseAddress)
	{
		/* Not supported on this sensor. */
		return null;
	}
	
	@Override
	public final Command[] buildResetMacros()
	{
		/* Not supported on this sensor. */
		return null;
	}
	
	@Override
	public final int getMinVoltageMv()
	{
		return 5000;
	}
	
	@Override
	public final int getMaxVoltageMv()
	{
		return 0;
	}
	
	@Override
	public final Command[] buildWriteRegisterMacros(String address, String value, String mask)
	{
		/* Not supported on this sensor. */
		return null;
	}
	
	@Override
	public final SensorReading parse(String record, long localTimeMillis)
	{
		final SensorReading data = new SensorReading(record);
		
		final StringBuilder builder = new StringBuilder();
		
		final String splitter = "\\,";
		
		String[] samples = null;
		
		String rdax = "-";
		String rday = "-";
		String temperature = "-";
		
		/* Second input of the external amplifier */
		String reference = null;
		
		double sensorData = 0;
		
		int i = 0;
		
		samples = record.split(splitter);
		
		// A record with no fields returns the reading without any parsed values.
		if (samples == null || samples.length == 0)
		{
			return data;
		}
		
		// The time stamp is taken from the record only while streaming; otherwise the local clock
		// is used in the same hex form.
		if (this.started)
		{
			final String stamp = samples[i++];
			data.timeStamp = accumulateTime(stamp);
		}
		else
		{
			final String stamp = "0x" + Integer.toHexString((int)localTimeMillis);
			data.timeStamp = accumulateTime(stamp);
		}
		
		// SPI records carry two register values. Other modes carry one ADC value in rdax and leave
		// rday as "-".
		if (this.label.equals("SPI"))
		{
			rdax = samples[i++].substring(2);
			rday = samples[i++].substring(2);
		}
		else
		{
			rdax = samples[i++].substring(2);
		}
		
		/* Supply voltage */
		if (this.verify)
		{
			// The supply voltage persists in timeout, so when verify is off the last measured
			// value is reused.
			final String v = samples[i++].substring(2);
			this.timeout = parseScaled(v);
		}
		
		// The reported supply is the value before the guard below raises anything under 1 to 1.
		data.supplyVoltage = this.timeout;
		
		/* External instrumentation input */
		if (this.label.equals("External amplifier"))
		{
			reference = samples[i++].substring(2);
		}
		
		/* Temperature */
		if (this.extended)
		{
			temperature = samples[i++].substring(2);
			
			try
			{
				// Example: temperature word 0x0320 is 800, and 800 / 32 gives 25.00 °C.
				data.accelTemperature = (double)ChecksumUtil.parseHexUnwrap(temperature, 8191);
				data.accelTemperature /= 32d;
				data.temperatureUnit = "\u00B0C";
			}
			catch (NumberFormatException e)
			{
				log.severe(e.getMessage());
			}
		}
		
		/* I/O pin states */
		data.rawDataLines = new String[this.typeCodes.size()];
		for (int s = 0; s < this.typeCodes.size(); s++)
		{
			// Each field is read by position, so the record must hold one field for each value the
			// macro sequence requests, in the same order.
			data.rawDataLines[s] = samples[i++].substring(2); 
		}
		
		/* Compute raw data stream */
		
		builder.append(data.timeStamp); builder.append(separator);
		// Outside SPI mode rday stays "-", so the raw stream keeps the same column count in every
		// mode.
		builder.append(rdax);  builder.append(separator);
		builder.append(rday);  builder.append(separator);
		builder.append(data.supplyVoltage);
		if (this.extended)
		{
			builder.append(separator);
			builder.append(temperature);
		}
		
		/* Append I/O pin states. */
		if (data.rawDataLines != null)
		{
			for (int channel = 0; channel < data.rawDataLines.length; channel++)
			{
				builder.append(separator);
				builder.append(data.rawDataLines[channel]);
			}
		}
		
		data.rawDataStream = builder.toString();
		
		/* Guard. */
		if (this.timeout < 1) this.timeout = 1d;
		
		/* Scale readings to a 5,000 mV supply. */
		double vAdjustment = 5000d / this.timeout;
		
		// Example: a 4900 mV supply gives 5000 / 4900 ≈ 1.0204, which scales the ADC reading to a
		// 5000 mV supply.
		if (vAdjustment == 0d) vAdjustment = 1d;
		
		if (this.label.equals("SPI"))
		{
			try
			{
				// The SPI result is rdax minus rday read as hex, divided by divisor; for example,
				// 0x3E8 minus 0x1F4 is 500. vAdjustment is not applied in this mode.
				sensorData = Integer.parseInt(rdax, 16);
				sensorData -= Integer.parseInt(rday, 16);
				sensorData /= this.divisor;
				
				data.accelZMin = data.accelZMax = sensorData;
			}
			catch (NumberFormatException e)
			{
				log.severe(e.getMessage());
			}
		}
		else /* ADC-based input handler */
		{
			// The ADC value is in microvolts, as the macros request, and dividing by 1e3 gives mV,
			// so 2500000 becomes 2500. With the external amplifier, the reference is subtracted
			// and the difference multiplied by 5 before supply scaling and division by
			// scaleFactor.
			sensorData = ChecksumUtil.parseHexLongUnwrap(rdax, 0x7FFFFFFFL) / 1e3;
			
			if (this.label.equals("External amplifier"))
			{
				sensorData -= ChecksumUtil.parseHexLongUnwrap(reference, 0x7FFFFFFFL) / 1e3;
				sensorData *= 5d; /* Amplifier gain of 5. */
			}
			
			sensorData = sensorData * vAdjustment / this.scaleFactor;
			
			// The same value is stored as both minimum and maximum.
			data.accelZMin = data.accelZMax = sensorData;
		}
		
		return data;
	}
	
	@Override
	public final void writeRecord(BufferedWriter writer, SensorReading record, String decimalPattern) throws IOException
	{
		if (record.timeStamp != null)
		{
			writer.write(record.timeStamp + separator);
		}
		
		// The value, unit and supply columns end with a tab, while the time stamp, temperature and
		// pin columns end with separator.
		if (record.accelZMin != null)
		{
			writer.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', decimalPattern, 
					record.accelZMin.doubleValue(), RoundingMode.HALF_UP) + "\t");
		}
		
		if (record.angleUnit != null)
		{
			writer.write(record.angleUnit + "\t");
		}
		
		if (record.angleXUnit != null)
		{
			writer.write(record.angleXUnit + "\t");
		}
		
		if (record.supplyVoltage != null)
		{
			// The supply voltage is written with one decimal and the temperature with two, both in
			// US format with HALF_UP rounding.
			writer.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', "0.0", 
					record.supplyVoltage.doubleValue(), RoundingMode.HALF_UP) + "\t");
		}
		
		if (record.accelTemperature != null)
		{
			writer.write(ChecksumUtil.formatDecimalLocale(Locale.US, '.', "#0.00", 
					record.accelTemperature.doubleValue(), RoundingMode.HALF_UP) + separator);
		}
		
		if (record.rawDataLines != null)
		{
			for (int i = 0; i < record.rawDataLines.length; i++)
			{
				writer.write(record.rawDataLines[i] + separator);
			}
		}
	}
}
