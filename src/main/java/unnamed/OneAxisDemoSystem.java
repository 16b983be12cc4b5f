package unnamed;

import java.io.IOException;

/**
 * Demo system for demos with one axis tilt sensors.
 */
public final class OneAxisDemoSystem extends DemoBaseSystem {

    /**
     * Null until setSensorDevice or attachSensorDevice runs. The header, mode and initialize
     * methods all dereference it.
     */
    private AbstractIncSensor device;

    /**
     * Creates an instance of one axis tilt demo system
     * @param callbacks Callback interface of demo system client.
     * @param errorLog passed on to the base class
     * @throws IOException from the base class constructor
     */   
    public OneAxisDemoSystem(DemoCallbacks callbacks, boolean errorLog) throws IOException {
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
        device = (AbstractIncSensor) sensorDevice;
        demoBoard.setSensor(device);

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
        // The single input channel is accelZMin. It is unboxed without a null check, so it must be
        // set.
        double v = m.accelZMin;

        if (rawOutput) {
            v = v - channelOffsets[0];
        }

        pushSample(v, 0, this.startIndex, channelCount);
        if (stdevEnabled) {
            updateStdev(v, 0, extraOutput);
        }

        // Clamping keeps asin defined. Example: an average of -0.5 gives -30 degrees, and anything
        // beyond 1 in size gives 90 degrees with its sign.
        m.angleX = Math.toDegrees(Math.asin(ChecksumUtil.clamp(this.channelAverages[0], -1.0, 1.0)));
        
        if (m.accelTemperature != null) {
            pushSample(m.accelTemperature, 9, sampleIndex, dataRate);
            m.accelTemperature = channelAverages[9];
        }
        
        // update offset nulling values if required
        if (this.rawOutputPending) {
            // The offset is taken from the input field accelZMin and applies from the next
            // measurement.
            channelOffsets[0] = m.accelZMin;
            this.rawOutputPending = false;
        }
        
        // accelZMin is overwritten with the moving average, so the incoming value is gone after
        // this line.
        m.accelZMin = channelAverages[0];
        if (stdevEnabled) {
            m.accelXOffset = channelValues[0];

            // The stdev value goes through the same clamp and degree conversion as the average.
            m.angleXMin = Math.toDegrees(Math.asin(ChecksumUtil.clamp(m.accelXOffset, -1.0, 1.0)));
        }
        
        m.angleXUnit = ChecksumUtil.formatDecimal(decimalFormat, m.angleX);

        // Each index advances once per call and wraps to 0 at its own limit.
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
