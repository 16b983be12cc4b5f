/*
 * Logs pressure from a sensor attached to a Scp1000UsbCard board. onBoardSelected stores the
 * board, and it must run before attachSensorDevice, formatHeaderLine or setOperationMode, all of
 * which use it. initialize copies the model name from the configuration, and setOperationMode
 * sends the command for the chosen mode. processMeasurement converts pascals to hPa, keeps a
 * running average with an optional offset, and derives altitude; the register and status calls
 * return null.
 */
package unnamed;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public final class PressureSensorLogger extends DemoBaseSystem 
{
    /**
     * Assigned only in onBoardSelected.
     */
    private Scp1000UsbCard modeController;
    private Abstract250KSensor sensor5;
    
    public PressureSensorLogger(final DemoCallbacks connectionSettings, final boolean spiConnected) throws IOException 
    {
        super(connectionSettings, spiConnected);
    }

    @Override
    public final void setSensorDevice(final ProbeBase sensor2) 
    {
        sensor5 = (Abstract250KSensor)sensor2;
    }

    @Override
    protected final String formatHeaderLine(final boolean spiMode, final String samplingTimeText) 
    {
        StringBuilder headerText = new StringBuilder();
        
        Date date = new Date();
        DateFormat format;
        // Style 0 is DateFormat.FULL for both date and time, formatted in the system's locale.
        String timestampString = (format = DateFormat.getDateTimeInstance(0, 0, locale)).format(date);
        
        String lineSeparator = System.getProperty("line.separator");
        String sensorID = sensor5.getModel();
	
        // A model left as "default" is shown as "Sensor" in the title line.
        if (sensorID.equals("default")) 
        {
            sensorID = "Sensor";
        }
	
        headerText.append(new StringBuilder().append("# ").append(sensorID).append(" measurement data file").append(lineSeparator).toString());
        headerText.append(new StringBuilder().append("# ----------------------------------------------").append(lineSeparator).toString());
        headerText.append(new StringBuilder().append("# ").append(timestampString).append(lineSeparator).toString());
        headerText.append(new StringBuilder().append("# ").append(System.getProperty("os.name")).append(" ")
                .append(System.getProperty("os.version")).append(lineSeparator).toString());
	
        String deviceName = modeController.getName();
        String fwVersion = modeController.getVersion();
        headerText.append(new StringBuilder().append("# ").append(deviceName).append(" version ").append(fwVersion).append(lineSeparator).toString());
	String sn;
        // The serial number line is written only when the sensor reports a non-null serial.
        if ((sn = sensor5.getSerial()) != null) 
        {
            headerText.append(new StringBuilder().append("# Sensor serial number: ").append(sn).append(lineSeparator).toString());
        }
	
        headerText.append(new StringBuilder().append("# ").append(lineSeparator).toString());
	
        if (spiMode) 
        {
            headerText.append(new StringBuilder().append("# Streaming raw data values.").append(lineSeparator).toString());
        } 
        else 
        {
            // In averaging mode the header gives channelCount, the window size used in
            // processMeasurement.
            headerText.append(new StringBuilder().append("# Average sample count: ").append(channelCount).append(lineSeparator).toString());
          
            if (rawOutput) 
            {
                headerText.append(new StringBuilder().append("# NOTE: Offset nulled values!").append(lineSeparator).toString());
            }
        }
	
        headerText.append(new StringBuilder().append("# ----------------------------------------------").append(lineSeparator).toString());
        // The column order matches the pressure, altitude and temperature values a reading
        // carries.
        headerText.append(new StringBuilder().append("# Timestamp (s), Pressure, Altitude, Temperature").append(lineSeparator).toString());
        return headerText.toString();
    }

    @Override
    public final String[] getMeasurementModes() 
    {
        return new String[] { "High resolution", "High speed",	"Ultra low power", "Low power (17-bits)", "Low power (15-bits)" };
    }

    /**
     * Attaches the sensor device to the board.
     */
    @Override
    public final void attachSensorDevice(final ProbeBase sensor2) 
    {
        // The sensor is given to the board and the board's timeouts are set before the board is
        // initialized with "250K".
        sensor5 = (Abstract250KSensor)sensor2;
        modeController.setSensor(sensor5);
        modeController.getConnection().setTimeouts(1, 100);
        modeController.initialize("250K", false, true);
    }

    /**
     * Initializes a sensor module.
     */
    @Override
    public final void initialize() 
    {
        String sensor_model = demoConfig.sensorType;
        // The model set here is what formatHeaderLine later prints, so this must run before a
        // header is built.
        sensor5.setModel(sensor_model);
    }
    
    /**
     * Processes a pressure and temperature measurement.
     */
    @Override
    public final SensorReading processMeasurement(SensorReading m) 
    {
	// Convert Pa to hPa
        double pressure = m.pressure / 100.0;
        
	// Apply pressure offset.
        if (rawOutput && !rawOutputPending) 
        {
            // The offset is subtracted only while raw output is on and no new offset capture is
            // pending, so the sample that triggers a capture is averaged without an offset.
            pressure -= channelOffsets[0];
        }
	
        // Calculate average pressure.
        pushSample(pressure, 0, startIndex, channelCount);
        
	// Calculate standard deviation.
        if (stdevEnabled) 
        {
            // Standard deviation is updated from the same hPa value pushed into the average.
            updateStdev(pressure, 0, extraOutput);
        }
	
        // Calculate sea level altitude in km.
        double pressureRatio = m.pressure / 101325.0; // ISA sea level pressure
        // This uses the unconverted pascal value, not the offset-corrected hPa value. For example,
        // 89875 Pa gives a ratio of about 0.887, a power of 0.19 near 0.9775, and 44.33 * 0.0225 ≈
        // 0.998 km.
        double fromSeaLevel = 44.33 * (1.0 - Math.pow(pressureRatio, 0.19));
        // The altitude field holds metres, so the example above becomes about 998 m.
        double altitude = fromSeaLevel * 1000.0;
        
	// Set pressure offset.
        if (rawOutputPending) 
        {
            // A pending capture takes the current average as the offset for later samples and then
            // clears the request.
            channelOffsets[0] = channelAverages[0];
            rawOutputPending = false;
        }
	
        // The pressure field is replaced by the running average in hPa. When standard deviation is
        // on, channelValues[0] goes into accelXOffset.
        m.pressure = channelAverages[0];
        if (stdevEnabled) 
        {
            m.accelXOffset = channelValues[0];
        }
        
        m.altitude = altitude;
	
        // Update write index.
        ++startIndex;
        
	// startIndex wraps at channelCount, so with a count of 4 it cycles 0, 1, 2, 3, 0.
	if (startIndex >= channelCount) 
        {
            startIndex = 0;
        }
	
        return m;
    }
  
    @Override
    public final String readRegister(String mode, String param) 
    {
        return null;
    }
    
    @Override
    public final String[] getOperationModes() 
    {
        return null;
    }

    @Override
    public final String readStatusRegisters(boolean summary) 
    {
        return null;
    }
    
    @Override
    public final void onBoardSelected(EvaluationBoard board) 
    {
        // The cast throws ClassCastException for any board that is not a Scp1000UsbCard.
        modeController = (Scp1000UsbCard)board;
    }
    
    @Override
    public final void setOperationMode(String key) 
    {
        logger.info(new StringBuilder().append("Setting operation mode: ").append(key).toString());
        // The label is set even when the key matches none of the modes; in that case no command is
        // sent.
        sensor5.setLabel(key);
        
        if (key.equals("High resolution")) 
        {
            // The first three modes use sendHexCommand and the two low-power modes use
            // sendMessage.
            modeController.sendHexCommand("0A");
        }
        else if (key.equals("High speed")) 
        {
            modeController.sendHexCommand("09");
        }
        else if (key.equals("Ultra low power")) 
        {
            modeController.sendHexCommand("0B");
        }
        else if (key.equals("Low power (17-bits)")) 
        {
            modeController.sendMessage("05");
        }
        else if (key.equals("Low power (15-bits)")) 
        {
            modeController.sendMessage("0D");
        }
    }

    @Override
    public final String writeRegister(String command, String dataRate, String ID) 
    {
        return null;
    }
}
