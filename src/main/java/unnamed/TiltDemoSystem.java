package unnamed;

import java.io.IOException;

/**
 * Demo system for demos with two axis tilt sensors.
 */
public final class TiltDemoSystem extends DemoBaseSystem {

    /**
     * Null until setSensorDevice or attachSensorDevice runs. The header, mode and initialize
     * methods all dereference it.
     */
    private AbstractIncSensor device;
    
    /**
     * Creates an instance of two axis tilt demo system
     * @param callbacks Callback interface of demo system client.
     * @param errorLog passed on to the base class
     * @throws IOException from the base class constructor
     */   
    public TiltDemoSystem(DemoCallbacks callbacks, boolean errorLog) throws IOException {
        super(callbacks, errorLog);
    }

    /**
     * @inheritDoc
     */
    @Override
    protected final String formatHeaderLine(boolean raw, String timeStamp) {
        
        String newLine = System.getProperty("line.separator");
        StringBuilder sb = new StringBuilder();
        
        // file header for MATLAB
        writeFileHeader(sb);
        sb.append("% ").append(newLine);
        writeUnitInfo(raw, sb);
        sb.append("% VDD unit: mV").append(newLine);
        sb.append("% ").append(newLine);
        writeAcquisitionInfo(sb, timeStamp);
        sb.append("% ").append(newLine);
        if (raw) {
            sb.append("% Streaming raw data (HEX) received from demo board").append(newLine);
            sb.append("% A/D-conversion sample count: ").append(device.getScale()).append(newLine);
        } else {
            sb.append("% Moving average sample count: ").append(channelCount).append(newLine);
            sb.append("% A/D-conversion sample count: ").append(device.getScale()).append(newLine);
            if (rawOutput) {
                sb.append("% NOTE: Offset nulled values!").append(newLine);
            }
        }
        sb.append("% ----------------------------------------------").append(newLine);
        sb.append(this.device.formatHeader(raw, this.accResultant));
        return sb.toString();
    }

    /**
     * @inheritDoc
     */
    @Override
    public final String[] getMeasurementModes() {
        return this.device.getHeaders();
    }

    
    /**
     * Set sensor operation mode
     * @param mode measurement mode from list
     */
    @Override
    public final void setOperationMode(String mode) {
        logger.info("Setting operation mode: " + mode);
        device.setLabel(mode);
        started = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setSensorDevice(ProbeBase s) {
        // Throws ClassCastException unless s is an AbstractIncSensor.
        device = (AbstractIncSensor) s;
    }

    /**
     * Attach AbstractIncSensor sensor device to the demo system
     * and initialize the demo board
     * @param sensorDevice sensor device
     */
    @Override
    public final void attachSensorDevice(ProbeBase sensorDevice) {
        // add AbstractIncSensor monitor into demo board
        device = (AbstractIncSensor) sensorDevice;
        demoBoard.setSensor(this.device);

        // initialize demo board
        demoBoard.initialize("250K", false, true);
    }

    /**
     * Sets the sensor model from the demo descriptor and loads the extension board.
     */
    @Override    
    public final void initialize() {
        DemoDescriptor descriptor = this.demoConfig;
        String sensorType = descriptor.sensorType;
        this.device.setModel(sensorType);
        logger.info("Sensor type: " + sensorType);

        this.device.loadConfig(super.demoPath);
        loadExtensionBoard();
    }

    /**
     * Apply calculations on moving averages and standard variation.
     * @param m measurement
     * @return results object
     */
    @Override
    public final SensorReading processMeasurement(SensorReading m) {

        // accelX and accelY are unboxed without a null check, so both must be set.
        double sample = m.accelX;

        if (rawOutput) {
            sample = sample - channelOffsets[0];
        }

        pushSample(sample, 0, this.startIndex, this.channelCount);
        if (stdevEnabled) {
            updateStdev(sample, 0, extraOutput);
        }

        sample = m.accelY;

        if (rawOutput) {
            sample = sample - channelOffsets[1];
        }
        pushSample(sample, 1, this.startIndex, this.channelCount);

        // The Y channel's stdev goes through updateAverageStdev, while X uses updateStdev with
        // extraOutput.
        if (stdevEnabled) {
            // calculate stdev
            updateAverageStdev(sample, 1);
        }

        // Averages are clamped to -1..1 so asin stays defined. Example: 0.5 gives 30 degrees, and
        // 1.2 gives 90 degrees instead of NaN.
        m.angleX = Math.toDegrees(Math.asin(ChecksumUtil.clamp(this.channelAverages[0], -1.0, 1.0)));
        m.angleY = Math.toDegrees(Math.asin(ChecksumUtil.clamp(this.channelAverages[1], -1.0, 1.0)));

        if (m.accelTemperature != null) {
            pushSample(m.accelTemperature, 9, sampleIndex, dataRate);
            m.accelTemperature = channelAverages[9];
        }
        
        // update offset nulling values if required
        if (this.rawOutputPending) {
            // This sample was already pushed with the old offsets, so the new ones apply from the
            // next measurement.
            channelOffsets[0] = m.accelXUnfiltered;
            channelOffsets[1] = m.accelYUnfiltered;
            this.rawOutputPending = false;
        }
        
        // The angles above were already computed from these same averages.
        m.accelX = channelAverages[0];
        m.accelY = channelAverages[1];
        
        if (stdevEnabled) {
            m.accelXOffset = channelValues[0];
            m.accelYOffset = channelValues[1];

            // The stdev values go through the same clamp and degree conversion as the averages.
            m.angleXMin = Math.toDegrees(Math.asin(ChecksumUtil.clamp(m.accelXOffset, -1.0, 1.0)));
            m.resultant = Math.toDegrees(Math.asin(ChecksumUtil.clamp(m.accelYOffset, -1.0, 1.0)));
        }
        
        // The formatted strings come from the angles, not from the accel averages.
        m.angleXUnit = ChecksumUtil.formatDecimal(decimalFormat, m.angleX);
        m.angleUnit = ChecksumUtil.formatDecimal(decimalFormat, m.angleY);
        
        startIndex++;

        if (startIndex >= channelCount) {
            startIndex = 0;
        }
        
        writeIndex++;

        if (writeIndex >= windowSize) {
            writeIndex = 0;
        }
        
        sampleIndex++;

        if (sampleIndex >= dataRate) {
            sampleIndex = 0;
        }

        // Below 3300 mV the warning is shown once and logging is switched on. extBoardWarned is
        // never cleared in this class.
        if (m.supplyVoltage < 3300d) {
            if (!this.extBoardWarned) {
                ui.showConfirmation("DemoSetupDialog_extBoardPowerSupplyError", true, true);
                this.extBoardWarned = true;
                this.logEnabled = true;
            }
        }

        return m;
    }
    // Unsupported functionality:
    
    /**
     * Functionality not supported
     * @param str1 not used
     * @param str2 not used
     * @return unsupported, always null
     */
    @Override
    public final String readRegister(String str1, String str2) {
        // Callers get null here rather than an exception.
        return null;
    }

    /**
     * Functionality not supported
     * @param str1 not used
     * @param str2 not used
     * @param str3 not used
     * @return unsupported, always null
     */
    @Override
    public final String writeRegister(String str1, String str2, String str3) {
        return null;
    }

    /**
     * Functionality not supported
     * @return unsupported operation mode list; always null
     */
    @Override
    public final String[] getOperationModes() {
        return null;
    }

    /**
     * Functionality not supported
     * @param raw not used
     * @return unsupported, always null
     */
    @Override
    public final String readStatusRegisters(boolean raw) {
        return null;
    }    

    /**
     * Board selection is ignored
     */
    @Override
    public final void onBoardSelected(EvaluationBoard newBoard) {
        
    }
}
