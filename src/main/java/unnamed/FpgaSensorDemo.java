package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.logging.Level;

/** 
 * Controls the demo specific current FPGA sensor system
 */
public final class FpgaSensorDemo extends DemoBaseSystem {
    /**
     * Set by onBoardSelected; every board access below needs it set first.
     */
    private Sca3200Board fpga;
    /**
     * Set by setSensorDevice or attachSensorDevice; a device that is not an AxisSensor makes the
     * cast throw ClassCastException.
     */
    private AxisSensor sensorConfig;

    /**
     * Creates the demo environment to control the sensor 
     */
    public FpgaSensorDemo(DemoCallbacks callbackInterface, boolean isFftRequired) throws IOException
    {
        super(callbackInterface, isFftRequired);
    }

    @Override
    public final void setSensorDevice(ProbeBase sensor)
    {
        sensorConfig = (AxisSensor) sensor;

    }

    /**
     * Creates header text for the current data table
     */
    @Override
    protected final String formatHeaderLine(boolean isRaw, String timeStamp)
    {
        String lineReturn = System.getProperty("line.separator");
        StringBuilder headerBuf = new StringBuilder();
        writeFileHeader(headerBuf);

        headerBuf.append("% "+lineReturn);
        String fpgaVersion = fpga.fpgaVersion;
        headerBuf.append("% FPGA version: "+ fpgaVersion+lineReturn);
        headerBuf.append("% "+lineReturn);

        writeUnitInfo(isRaw, headerBuf);

        //Get operation mode
        headerBuf.append("% "+lineReturn);
        headerBuf.append("% Operation mode: "+fpga.getSensor().getLabel()+lineReturn);

        // Filter corner and sample rate from the configured decimation rate
        String output = getDemoProperty("demo.fpga.dec.rate");
        // parseInt throws NumberFormatException for a non-numeric setting. Only 0 to 4 add the
        // corner and rate lines; any other value leaves them out. The rate is 2000 / 2^n, e.g. 3
        // gives 250 Hz, and must agree with the table in setOperationMode.
        int currentFilterValue=Integer.parseInt(output);
        if(currentFilterValue==0){
            headerBuf.append("% -3dB point: 370 Hz" + lineReturn);
            headerBuf.append("% Sample rate: 2000 Hz" + lineReturn);
        } else if(currentFilterValue==1){
            headerBuf.append("% -3dB point: 185 Hz" + lineReturn);
            headerBuf.append("% Sample rate: 1000 Hz" + lineReturn);
        } else if(currentFilterValue==2){
            headerBuf.append("% -3dB point: 90 Hz" + lineReturn);
            headerBuf.append("% Sample rate: 500 Hz" + lineReturn);
        } else if(currentFilterValue==3){
            headerBuf.append("% -3dB point: 45 Hz" + lineReturn);
            headerBuf.append("% Sample rate: 250 Hz" + lineReturn);
        } else if(currentFilterValue==4){
            headerBuf.append("% -3dB point: 20 Hz" + lineReturn);
            headerBuf.append("% Sample rate: 125 Hz" + lineReturn);
        }
        headerBuf.append("% "+lineReturn);

        String legend = sensorConfig.formatHeader(isRaw, accResultant);
        if(isRaw){
            headerBuf.append("% Streaming raw data (HEX) received from the SPI bus"+lineReturn);
            headerBuf.append("% except temperature which is converted to degrees"+lineReturn);
            headerBuf.append("% ----------------------------------------------"+lineReturn);
            headerBuf.append("% Timestamp" +legend+lineReturn);
        } else {
            // channelCount is the averaging buffer length used by processMeasurement.
            headerBuf.append("% Accelerometer average sample count: "+ channelCount+lineReturn);
            // rawOutput is the flag that makes processMeasurement subtract channelOffsets, so this
            // note marks the columns as offset-nulled.
            if(rawOutput){
                headerBuf.append("% NOTE: Offset nulled values!"+lineReturn);
            }
            headerBuf.append("% ----------------------------------------------"+lineReturn);
            headerBuf.append("% Timestamp" +legend+lineReturn);
        }

        return headerBuf.toString();
    }

    /**
     * Demo specific array of available FPGA decimation rates
     */
    public static String[] getFpgaDecimationRates()
    {
        // Powers of two, 2^9 to 2^13.
        String[] modes = {"512", "1024", "2048", "4096", "8192"};
        return modes;
    }

    /**
     * Demo specific array of available measurement terminations
     */
    @Override
    public final String[] getMeasurementModes()
    {
        // setOperationMode compares these labels literally. Renaming one here only drops that
        // mode's specific register writes.
        String modes[] = {"Data monitoring", "Data acquisition",
                          "Positive feedback", "Standby mode",
                          "Power down mode"
                         };
        return modes;
    }

    /**
     * Return currently used sensor device
     */
    @Override
    public final ProbeBase getSensorDevice()
    {
        return sensorConfig;
    }


    /**
     * Attaches the sensor device to the evaluation board and
     * writes the demo specific start up settings to the FPGA.
     */
    @Override
    public final void attachSensorDevice(ProbeBase probeDevice)
    {
        sensorConfig = (AxisSensor) probeDevice;

        fpga.setSensor(sensorConfig);

        fpga.initialize("1", false, true);

        // Write 1 g value for FPGA angle calculation...
        logger.info("Set 1 g value for FPGA angle calculation...");
        // Integer.toHexString gives unpadded lowercase text, e.g. 0x07 is sent as "7" and 0x0F as
        // "f".
        String address = Integer.toHexString(0x07);
        // A non-null result is treated as error text. Each failure is only logged and the
        // remaining writes still run.
        String result = fpga.writeRegister(address, "40");
        if(result != null) {
            logger.severe("Failed to write 1 g value angle calculation control register: " + result);
        }

        //Write default for FPGA angle control register
        logger.info("Set default value for FPGA angle control register...");
        address = Integer.toHexString(0x06);
        result = fpga.writeRegister(address, "F0");
        if(result != null) {
            logger.severe("Failed to write default value for angle control register: " + result);
        }

        // Enable FPGA filters
        logger.info("Enabling FPGA filters...");
        address = Integer.toHexString(0x02);
        result = fpga.writeRegister(address, "0F");
        if(result != null) {
            logger.severe("Failed to write operation mode register: " + result);
        }
        address = Integer.toHexString(0x0F);
        result = fpga.readRegister(address);
        // The status must read exactly "0x01," including the trailing comma; anything else is only
        // logged.
        if(!result.equals("0x01,")) {
            logger.severe("FPGA status register: " + result);
        }            

        logger.info("Enabling FPGA data interrupt...");
        address = Integer.toHexString(0x05);
        result = fpga.writeRegister(address, "C0");
        if(result != null) {
            logger.severe("Failed to write output mode register: " + result);
        }

        String prop = demoProperties.getProperty("demo.fpga.dec.rate");
        // Integer.valueOf throws NumberFormatException when the property is missing or not a
        // number.
        int filterValue=Integer.valueOf(prop);

        address = Integer.toHexString(0x03);

        // Only 0 to 4 are written, each as the same digit; any other value leaves register 3
        // unwritten.
        if(filterValue==0) {
            result = fpga.writeRegister(address, "0");
        } else if(filterValue==1) {
            result = fpga.writeRegister(address, "1");
        } else if(filterValue==2) {
            result = fpga.writeRegister(address, "2");
        } else if(filterValue==3) {
            result = fpga.writeRegister(address, "3");
        } else if(filterValue==4) {
            result = fpga.writeRegister(address, "4");
        }

        if(result != null) {
            logger.severe("Failed to write decimation rate: " + result);
        }

        //Set proper PWB type
        boolean shakerPWB = Boolean.valueOf(demoProperties.getProperty("demo.shaker.pwb"));
        if(shakerPWB){
            result = fpga.sendRaw("*87,SCA3200_PWB_29868AX#");
            // Success is detected only by this text in the reply.
            if(!result.contains("Extension board change OK")){
                logger.log(Level.SEVERE, "Failed to set shaker PWB type");
            }
        }

    }

    /**
     * Handles demo specific start up initialization for the FPGA and the sensor
     */
    @Override
    public final void initialize()
    {
        DemoDescriptor descriptor = demoConfig;
        String type = descriptor.sensorType;

        // Set sensor type for the current configuration
        sensorConfig.setModel(type);
        logger.info("Sensor type: " + type);

        // The serial is read from the board when the property is missing or empty.
        String prop = demoProperties.getProperty("demo.use.serial.num");
        if(prop != null && prop.equals("") == false) {
            sensorConfig.setSerial(prop);
        } else {
            // Read and set sensor serial number
            try {
                // The placeholder is set before the board is asked. If getSerialNumber throws,
                // caught or not, the serial is "-" and not an earlier value.
                sensorConfig.setSerial("-");
                sensorConfig.setSerial(fpga.getSerialNumber());
            } catch(NumberFormatException nfe) {
                logger.severe(nfe.getMessage());
                sensorConfig.setSerial("-");
            } catch(StringIndexOutOfBoundsException se) {
                logger.severe(se.getMessage());
                sensorConfig.setSerial("-");
            }
        }
        sensorConfig.loadConfig(demoPath);
        // The parameter file is named after the serial, e.g. Parameters/-.properties when the
        // serial could not be read.
        String propertyFile = demoPath + File.separator + "Parameters" + File.separator + sensorConfig.getSerial() + ".properties";
        // A true result shows the load error with the file path; initialization continues either
        // way.
        boolean flag = sensorConfig.checkConfig(propertyFile);
        if(flag){
            ui.showErrorKey("Error_sensor_property_file_load_failed", propertyFile);
        }

        //Reading start up values
        String cidAddress = Integer.toHexString(0x00);
        String cidResult = fpga.cleanResponse(cidAddress);
        logger.info("CID: " + cidResult);
        //Read status
        String readAddress = Integer.toHexString(0x0F);
        // Status is read again after each sensor access, so the log shows which step left an
        // unexpected status.
        String status = fpga.readRegister(readAddress);
        if(!status.equals("0x01,")) {
            logger.severe("FPGA status register: " + status);
        }

        String opmAddress = Integer.toHexString(0x10);
        String opmResult = fpga.cleanResponse(opmAddress);
        logger.info("OPM: " + opmResult);

        //Read status
        readAddress = Integer.toHexString(0x0F);
        status = fpga.readRegister(readAddress);
        if(!status.equals("0x01,")) {
            logger.severe("FPGA status register: " + status);
        }

        //Write register values
        logger.info("Writing sensor configuration values...");
        // Writes the parameter files listed in startup.txt, between the initial reads and bias
        // trimming.
        writeStartupConfig();

        //Read status
        readAddress = Integer.toHexString(0x0F);
        status = fpga.readRegister(readAddress);
        if(!status.equals("0x01,")) {
            logger.severe("FPGA status register: " + status);
        }            

        // Current (BIAS) trimming
        logger.info("Current BIAS trimming");
        // A missing property gives false.
        fpga.trimBias(Boolean.valueOf(demoProperties.getProperty("demo.exec.bias.trim")).booleanValue());
    }

    /**
     * Interprets data values as they are from the hardware accelerometer cluster.
     * Filter buffers into average and stdev with buffer length defined in configuration.
     * a1 = an x-axis value that is read from the accelerometer cluster
     * a2 = an y-axis value that is read from the accelerometer cluster
     * a3 = an z-axis value that is read from the accelerometer cluster
     * resultant = a resultant value.
     */
    @Override
    public final SensorReading processMeasurement(SensorReading readings)
    {
        int dataAxisCount = sensorConfig.getAccAxisCount();  
        int axisIndex=0;

        // Use a Java data buffer for the filtering. The offset for raw data is compensated first
        for(axisIndex=0; axisIndex<3; axisIndex++)
        {
            // An axis with no value is skipped, so its buffer and filter state stay untouched for
            // this sample.
            Double originalAxisValue = null;
            if(axisIndex == 0 && readings.accelX != null){
                originalAxisValue = readings.accelX;
            }else if (axisIndex == 1 && readings.accelY != null){
                originalAxisValue = readings.accelY;	
            } else if(axisIndex == 2 && readings.accelZ != null){
                originalAxisValue = readings.accelZ;
            } else {
                // Go to next axis
                continue;
            }

            double axisValue = originalAxisValue.doubleValue();
            if(rawOutput) {
                // Subtract the nulled offset value from the raw data
                axisValue -= channelOffsets[axisIndex];
            }
            pushSample(axisValue, axisIndex, startIndex, channelCount);

            if(stdevEnabled){
                updateStdev(axisValue, axisIndex, extraOutput);
            }

        }

        // Store the resultant average value separately. Stdev for the resultant value is not calculated
        if(readings.resultant != null){
            double resultantAxisValue = readings.resultant.doubleValue();
            // The resultant has its own average in slot 9, positioned by sampleIndex and sized by
            // dataRate rather than the axis counters. Its instantaneous value is then replaced by
            // that average.
            pushSample(resultantAxisValue, 9, sampleIndex, dataRate);

            // Copy the final resultant value to the data structure
            readings.resultant = (channelAverages[9]);
        }

        // Store the nulled offset value after filtering if necessary
        if(rawOutputPending == true){
            // Offsets are captured only after this sample was filtered with the old offsets, so
            // new offsets apply from the next call. Clearing the flag makes this happen once per
            // request.
            Double axisValue=null;

            for(axisIndex=0; axisIndex<3; axisIndex++)
            {
                axisValue = null;

                if(axisIndex==0 && readings.accelXUnfiltered != null){
                    axisValue = readings.accelXUnfiltered;
                }else if(axisIndex==1 && readings.accelYUnfiltered != null){
                    axisValue = readings.accelYUnfiltered;
                }else if(axisIndex==2 && readings.accelZUnfiltered != null){
                    axisValue = readings.accelZUnfiltered;
                } else {
                    continue;
                }

                channelOffsets[axisIndex] = axisValue.doubleValue();
            }

            rawOutputPending = false;
        }

        // Update values in the temporary data holding record
        //------------------------------------------------------------------------
        if(sensorConfig.angleMode){
            // Copy the values from the local buffer and use that to update the data struct
            if(sensorConfig.isAccAxisEnabled(0)) {
                // Set the A1 value to null
                readings.accelX = null;
                // Update the A1 value instead to the angle field
                readings.angleX =((channelAverages[0]));

                // In angle mode the stdev goes to the angle stdev field and the acceleration stdev
                // fields are left unset.
                if(stdevEnabled) {
                    readings.angleXMin =((channelValues[0]));
                }
            }

            if(sensorConfig.isAccAxisEnabled(1)) {
                readings.accelY = null;
                readings.angleY=((channelAverages[1]));

                if(stdevEnabled) {
                    readings.angleYMin=((channelValues[1]));
                }
            }

            if(sensorConfig.isAccAxisEnabled(2)) {
                readings.accelZ = null;
                readings.angleXMax=(channelAverages[2]);

                if(stdevEnabled) {
                    readings.angleYMax=((channelValues[2]));
                }
            }
        }else {

            // Filter and copy the values from the local buffer and use that to update the data struct
            if(sensorConfig.isAccAxisEnabled(0)) {
                // Outside angle mode the averages overwrite the incoming values of enabled axes. A
                // disabled axis keeps its unaveraged incoming value.
                readings.accelX=(channelAverages[0]);

                if(stdevEnabled) {
                    readings.accelXOffset=((channelValues[0]));
                }

            }

            if(sensorConfig.isAccAxisEnabled(1)) {
                readings.accelY=((channelAverages[1]));

                if (stdevEnabled){
                    readings.accelYOffset=((channelValues[1]));
                }

            }

            if(sensorConfig.isAccAxisEnabled(2)) {
                readings.accelZ = (channelAverages[2]);
                if(stdevEnabled) {
                    readings.accelZOffset=((channelValues[2]));
                }
            }

            // Get resultant value if needed...
            if(dataAxisCount>2 && accResultant) { 
                // Magnitude of the three averages, e.g. 0.6, 0.8 and 0 give 1.0. It is computed
                // only with more than two axes and the resultant option on.
                readings.resultantAccel=((Math.sqrt( Math.pow(channelAverages[0], 2) + Math.pow(channelAverages[1], 2) + Math.pow(channelAverages[2], 2) )));
            }

        }

        // Update indexes
        startIndex++;
        // The three ring positions wrap at their own lengths, e.g. with channelCount 4 startIndex
        // runs 0, 1, 2, 3, 0. They advance once per call even when axes were skipped.
        if(startIndex>=channelCount) {
            startIndex = 0;
        }
        writeIndex++;
        if(writeIndex>=windowSize) {
            writeIndex = 0;
        }
        sampleIndex++;
        if(sampleIndex>=dataRate) {
            sampleIndex = 0;
        }

        return readings;
    }

    /**
     * Reads a register of the given memory through the evaluation board.
     * Returns a status response
     */
    @Override
    public final String readRegister(String memid, String argument)
    {
        String returnValue = null;

        if(memid.equals("FPGA")) {
            returnValue = fpga.readRegister(argument);
        } else if(memid.equals("SCA3200")) {
            returnValue = fpga.cleanResponse(argument);
        } else if(memid.equals("SCA3200 OTP")) { 
            // Read OTP address and wait for a while, then read actual result
            String register = Integer.toHexString(0x81);
            // The OTP address goes to register 0x81 first. Only if that write reports no error is
            // the value read from 0x82 after pause(10). Otherwise the write's error text is
            // returned instead of data.
            String ret = fpga.sendRegister(register, argument);

            if( ret != null){
                returnValue = ret;
            } else {
                Sca3200Board.pause(10);
                register = Integer.toHexString(0x82);
                returnValue = fpga.cleanResponse(register);
            }

        } else {
            // An unknown memory ID shows a dialog and returns null.
            ui.setValue("Error",
                            "Invalid memory ID: " + memid + " from registers.xml");
        }

        return returnValue;
    }

    /**
     * Returns demo specific operation modes
     */
    @Override
    public final String[] getOperationModes()
    {
        // Always throws IllegalArgumentException; this demo lists its modes in
        // getMeasurementModes.
        throw new IllegalArgumentException("Not supported for this demo system");
    }

    /**
     * Writes the start up configuration to the sensor.
     * Parameter files and delays are listed in startup.txt
     */
    private void writeStartupConfig()
    {	        
        BufferedReader buffer = null;
        // All of startup.txt is read and closed before any parameter file is opened, because the
        // same reader variable is reused for each file.
        ArrayList<String> configFiles = new ArrayList<String>(1);
        try {
            buffer = new BufferedReader(new FileReader(demoPath + File.separator + "startup.txt"));
            String fileName = "";
            while((fileName = buffer.readLine()) != null) {
                configFiles.add(fileName);
            }
        } catch(FileNotFoundException fe) {
            logger.severe(fe.getMessage());
        } catch(IOException io) {
            logger.severe(io.getMessage());
        }

        if(buffer != null){
            try {
                buffer.close();
            }
            catch(IOException ioe)
            {
                logger.severe(ioe.getMessage());
            }
        }

        // Each startup.txt line is one step, run in file order. A line starting with "#" is
        // skipped and a line containing "." names a file under Parameters. Anything else must be a
        // whole number passed to sleepMs. An empty line falls through to the delay branch and only
        // logs a NumberFormatException.
        for(String fileName : configFiles)
        {
            if(fileName.startsWith("#")){
                continue;
            } else if (fileName.contains(".")){
                try {
                    buffer = new BufferedReader(new FileReader(demoPath + File.separator + "Parameters" + File.separator + fileName));

                    String line;
                    while ((line = buffer.readLine()) != null) {
                        if(line.startsWith("FUNCTION")){
                            continue;
                        } else if(line.contains("/*")){
                            // Skip comment lines
                            continue;
                            // Skip possible empty lines
                        } else if(line.equals("")) {
                            continue;
                        }
                    StringTokenizer st = new StringTokenizer(line);
                    int i=0;
                    String devName=null;            
                    String registerName=null;
                    String registerAddress=null;
                    String registerValue=null;

                    // Tokens are taken as device, register name, address and value. A fifth token
                    // logs an error and stops the scan, but the line is still sent. With fewer
                    // than four tokens the missing fields stay null and are sent as null.
                    while(st.hasMoreTokens()){
                        if(i==0){
                            devName = st.nextToken();
                        }else if(i==1){
                            registerName = st.nextToken();
                        }else if (i==2) {
                            registerAddress = st.nextToken();
                            // Check if address contains extra 'h' and remove it
                            if(registerAddress.endsWith("h")){
                                int len=registerAddress.length();
                                String newAddress=registerAddress.substring(0, len-1);
                                registerAddress = newAddress;
                            }

                        } else if (i==3) {
                            // Binary value is converted to hex
                            String binaryValue = st.nextToken();
                            // The value is binary text: "00010010" gives 18 and is sent as "12".
                            // toHexString gives lowercase without padding, so "00001010" is sent
                            // as "a". A non-binary token throws NumberFormatException, which is
                            // logged below and ends reading of that file.
                            int val=Integer.parseInt(binaryValue, 2);
                            registerValue = Integer.toHexString(val);
                        } else {
                            logger.severe("Uknown token");
                            break;
                        }
                        //Keep track of token
                        i++;
                    }

                    if(verbose){
                        logger.info(devName+","+registerName+","+registerAddress+","+registerValue);
                    }

                    // Each line is written as soon as it is parsed. A failed write shows a dialog
                    // and the remaining lines are still written.
                    String returnValue = fpga.sendRegister(registerAddress, registerValue);
                    if(returnValue!= null){
                        ui.setValue("Error", "Failed to write start up parameter to the sensor");
                    }

                }
                } catch(FileNotFoundException fe) {
                    logger.severe(fe.getMessage());
                } catch(IOException io) {
                    logger.severe(io.getMessage());
                } catch(NumberFormatException nfe) {
                    logger.severe(nfe.getMessage());
                }
                // Close a buffered reader
                if(buffer != null){
                    try {
                        buffer.close();
                    }
                    catch(IOException ioe)
                    {
                        logger.severe(ioe.getMessage());
                    }
                }

            } else {
                // Assume that the value is interpreted as a time value
                try{
                    sleepMs(Integer.parseInt(fileName));

                }catch(NumberFormatException ex){
                    logger.severe(ex.getMessage());
                }
            }
        }
    }


    @Override
    public final String readStatusRegisters(boolean showTimestamp) {
        // The result of the register 0 read is discarded and the returned text is always empty.
        fpga.readRegister(Integer.toHexString(0));
        return "";
    }



    /**
     * Stores the evaluation board in use
     */
    @Override
    public final void onBoardSelected(EvaluationBoard board) {
        fpga = (Sca3200Board) board;
    }


    @Override
    public final void setOperationMode(String operationModel)
    {
        logger.info("Setting operation mode: " + operationModel);

        // The previous label is taken before it is overwritten, so a return from "Power down mode"
        // can be detected below.
        String prevOperationMode = sensorConfig.getLabel();
        sensorConfig.setLabel(operationModel);
        // These steps run for every label, including unknown ones and power down.
        started = true;
        sensorConfig.angleMode = false;
        sensorConfig.setReadTemperature(readTemperature);

        // Clear registers 45h, 48h and 4Bh
        fpga.sendRegister("45","00" );
        fpga.sendRegister("48","00" );
        fpga.sendRegister("4B","00" );

        // Set the sample rate and self test time based on the acquisition settings
        int dataCount=3;
        int LP_NOTCH_value=0;
        // Any exception is swallowed, so a missing or non-numeric setting keeps rate 0 and
        // dataCount 3.
        try {
            LP_NOTCH_value=Integer.parseInt(getDemoProperty("demo.fpga.dec.rate"));
        }
        catch(Exception e2)
        {
            //Use default
        }

        try {
            dataCount=Integer.parseInt(getDemoProperty("demo.selftest.time.s"));
        }
        catch(Exception e2)
        {
            //Use default
        }

        // Same table as the header. E.g. rate setting 2 with dataCount 3 gives rowCount 500 and
        // colCount 3; an unknown rate keeps 2000.
        int sampleRate = 2000;
        switch(LP_NOTCH_value)
        {
        case 0: sampleRate = 2000; break;
        case 1: sampleRate = 1000; break;
        case 2: sampleRate = 500; break;
        case 3: sampleRate = 250; break;
        case 4: sampleRate = 125; break;
        default: break;
        }
        sensorConfig.rowCount = sampleRate;
        sensorConfig.colCount = dataCount;

        // Power down and standby send the same value to register 0x10; only the stored label
        // differs.
        if( operationModel.equals("Power down mode")){
            fpga.sendRegister(Integer.toHexString(0x10), "0x00");
        } else if (operationModel.equals("Standby mode")) {
            fpga.sendRegister(Integer.toHexString(0x10), "0x00");
        } else if (operationModel.equals("Data acquisition")) {
            sensorConfig.setReadTemperature(false);
            // Leaving power down reruns attachSensorDevice and initialize, which rewrites all
            // start-up registers and re-reads the serial.
            if(prevOperationMode.equals("Power down mode")) {
                //Restart run time environment
                restartSensor();
            }
        } else if (operationModel.equals("Data monitoring")) {
            fpga.readSettings();
            // Check if previous mode was power down and wake up if necessary
            if(prevOperationMode.equals("Power down mode")) {
                //Restart run time environment
                restartSensor();
            }
        } else if (operationModel.equals("Positive feedback")) {
            fpga.readSettings();
            // Check if previous mode was power down and wake up if necessary
            if( prevOperationMode.equals("Power down mode")) {
                //Restart run time environment
                restartSensor();
            }
        }   
    }

    private void restartSensor()
    {
        // Board set-up runs before sensor initialization, which then reads the board status.
        attachSensorDevice(sensorConfig);
        initialize();
    }

    /**
     * Writes a value to a register of the given memory through the evaluation board.
     * Returns a status response
     */
    @Override
    public final String writeRegister(String memid, String regid, String command)
    {
        String returnValue = null;
        // Writes to "SCA3200 OTP" are ignored and return null.
        if(memid.equals("SCA3200 OTP")){ 
            // OTP memory is not written
        } else {

            if(memid.equals("FPGA")) {
                returnValue= fpga.writeRegister(regid, command);
            } else if(memid.equals("SCA3200")) {
                returnValue= fpga.sendRegister(regid, command);
            } else {
                ui.setValue("Error",
                                "Invalid memory ID: " + memid + " from registers.xml");
            }
        }

        return returnValue;
    }
}
