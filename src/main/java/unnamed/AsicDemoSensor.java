/*
 * Configures and reads an angle-sensing ASIC through an evaluation board using named macros, then
 * averages its acceleration, angle and temperature channels. onBoardSelected supplies the board
 * and attachSensorDevice or setSensorDevice supplies the sensor codec. initialize powers the chip,
 * reads its identity and writes calibration. setOperationMode programs decimation, range and
 * sampling frequency from demo properties into fields that formatHeaderLine later prints, so the
 * header reflects the chip only after setOperationMode. processMeasurement runs once per reading
 * and advances the ring indices shared with the base class.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

public final class AsicDemoSensor extends DemoBaseSystem {

    /**
     * Indexed by decimationIndex, the 3-bit field of register 2, so every value 0..7 has an entry;
     * index 3 means rate 16.
     */
    private static String[] decimationRates = new String[]{"2", "4", "8", "16", "32", "64", "128", "256"};
    /**
     * Sampling frequencies in kHz for the 3-bit field of register 12, with only indexes 0..6
     * present and each entry half the previous one; index 2 is 100 kHz.
     */
    private static String[] frequenciesHigh = new String[]{"400", "200", "100", "50", "25", "12.5", "6.25"};
    /**
     * Chosen instead of frequenciesHigh when the codec's sensorType is 1; each entry is a quarter
     * of the matching high entry, e.g. index 0 is 100 against 400 kHz.
     */
    private static String[] frequenciesLow = new String[]{"100", "50", "25", "12.5", "6.25", "3.125", "1.5625"};

    /**
     * decimationIndex, rangeIndex and samplingFrequency are written only by setOperationMode and
     * read by formatHeaderLine; until then they are 0, so the header reports 8 g, rate 2 and 0.0
     * kHz.
     */
    private int decimationIndex;
    private int rangeIndex;
    private double samplingFrequency;
    /**
     * Set by setSensorDevice or attachSensorDevice; the methods that use it need one of those to
     * have run first.
     */
    private AngleSensorCodec device;

    public AsicDemoSensor(DemoCallbacks listener, boolean reading) throws IOException {
        super(listener, reading);
    }

    /**
     * Only stores the codec; unlike attachSensorDevice it leaves the board untouched.
     */
    @Override
    public final void setSensorDevice(ProbeBase sensor) {
        this.device = (AngleSensorCodec) sensor;
    }

    /**
     * Builds the '%'-prefixed text header: base header and units, then the ASIC settings, the
     * derived output rate and bandwidth, the saved-data decimation text, a block that depends on
     * raw, and last the codec's column header.
     */
    @Override
    protected final String formatHeaderLine(boolean raw, String decimationString) {
        final String lineSeparator = System.getProperty("line.separator");
        final StringBuilder buffer = new StringBuilder();

        writeFileHeader(buffer);
        buffer.append(new StringBuilder("% ").append(lineSeparator).toString());
        writeUnitInfo(raw, buffer);

        buffer.append(new StringBuilder("% ").append(lineSeparator).toString());

        // The range field maps in reverse: 3 is 2 g, 2 is 4 g, 1 is 6 g, 0 is 8 g; any other value
        // prints unknown.
        if (rangeIndex == 3) {
            buffer.append(new StringBuilder("% Signal range: 2 g").append(lineSeparator).toString());
        } else if (rangeIndex == 2) {
            buffer.append(new StringBuilder("% Signal range: 4 g").append(lineSeparator).toString());
        } else if (rangeIndex == 1) {
            buffer.append(new StringBuilder("% Signal range: 6 g").append(lineSeparator).toString());
        } else if (rangeIndex == 0) {
            buffer.append(new StringBuilder("% Signal range: 8 g").append(lineSeparator).toString());
        } else {
            buffer.append(new StringBuilder("% Signal range: unknown").append(lineSeparator).toString());
        }

        buffer.append(new StringBuilder("% Decimation rate: ").append(decimationRates[decimationIndex]).append(lineSeparator).toString());
        buffer.append(new StringBuilder("% Sampling frequency: ").append(samplingFrequency).append(" kHz").append(lineSeparator).toString());

        final double decimationRate = Double.parseDouble(decimationRates[decimationIndex]);
        // Output rate in kHz; 400 kHz sampling with decimation index 2 (rate 8) gives 50 kHz.
        final double outputRate = (samplingFrequency / decimationRate);

        buffer.append(new StringBuilder("% ASIC output data rate: ")
                .append(ChecksumUtil.formatDecimal("0.0###", outputRate)).append(" kHz")
                .append(lineSeparator).toString());
        // Bandwidth is 0.262 times the output rate in Hz, e.g. 50 kHz gives 0.262 × 50000 = 13100
        // Hz.
        buffer.append(new StringBuilder("% ASIC output bandwidth: ")
                .append(ChecksumUtil.formatDecimal("0.0###", (0.262 * (outputRate * 1000.0)))).append(" Hz")
                .append(lineSeparator).toString());
        buffer.append(new StringBuilder("% Decimate saved output data by: ").append(decimationString).append(lineSeparator).toString());
        buffer.append(new StringBuilder("% ").append(lineSeparator).toString());

        if (raw) {
            buffer.append(new StringBuilder("% Streaming raw data (HEX) received from the SPI bus.").append(lineSeparator).toString());
            buffer.append(new StringBuilder("% Acceleration values are in 2's complement format (ACC[25:0]).").append(lineSeparator).toString());
        } else {
            // Processed output reports the accelerometer averaging length channelCount, and adds a
            // note when offset subtraction is on.
            buffer.append(new StringBuilder("% Accelerometer average sample count: ").append(channelCount).append(lineSeparator).toString());

            if (rawOutput) {
                buffer.append(new StringBuilder("% NOTE: Offset nulled values!").append(lineSeparator).toString());
            }
        }

        buffer.append(new StringBuilder("% ----------------------------------------------").append(lineSeparator).toString());
        buffer.append(this.device.formatHeader(raw, accResultant));

        return buffer.toString();
    }

    @Override
    public final String[] getMeasurementModes() {
        return device.getHeaders();
    }

    /**
     * Stores the codec, hands it to the board and starts the board; demoBoard must already be set
     * by onBoardSelected.
     */
    @Override
    public final void attachSensorDevice(ProbeBase sensor) {
        this.device = (AngleSensorCodec) sensor;
        this.demoBoard.setSensor(device);
        this.demoBoard.initialize("1", false, true);
    }

    /**
     * Power-cycles the sensor, identifies it and writes its calibration. The order matters:
     * outputs off, 100 ms wait, supply on, 10 ms wait, then the reads, so the chip is only queried
     * once powered. The serial must be stored before the properties path is built from it.
     */
    @Override
    public final void initialize() {
        String line = demoBoard.clearOutputs();
        logErrorResult(line, "initializeSensor(): Failed to power OFF");
        sleepMs(100);

        // Channel 1 supply set to 3300, followed by a short settling wait before the first macro.
        line = demoBoard.setDefaultVoltage(1, 3300);
        logErrorResult(line, "initializeSensor(): Failed to power ON");
        sleepMs(10);

        final DemoDescriptor config = demoConfig;
        String _type = config.sensorType;

        device.setModel(_type);
        logger.info(new StringBuilder().append("Sensor type: ").append(device.getModel()).toString());

        // The same readRevisionId macro is sent with argument 0, logged as REVID and stored on the
        // codec, and below with 3, logged as STATUS.
        line = demoBoard.sendMacro("readRevisionId", "0", null);

        logger.info(new StringBuilder().append("REVID: ").append(line).toString());
        device.setRevision(line);
        logErrorResult(line, "initializeSensor(): Failed to create macro");

        line = demoBoard.sendMacro("readRevisionId", "3", null);

        logger.info(new StringBuilder().append("STATUS: ").append(line).toString());
        logErrorResult(line, "initializeSensor(): Failed to create macro");

        final String serial = readSerialNumber();

        logger.info(new StringBuilder().append("Sensor serial number: ").append(serial).toString());
        device.setSerial(serial);

        device.loadConfig(demoPath);
        // Path is demoPath/Parameters/<serial>.properties, built from the serial just read.
        String sensofFile = new StringBuilder()
                .append(demoPath).append(File.separator)
                .append("Parameters").append(File.separator)
                .append(device.getSerial())
                .append(".properties").toString();

        // A true result from checkConfig ends initialization with an error dialog, so no
        // calibration is written.
        if (device.checkConfig(sensofFile)) {
            ui.showErrorKey("Error_sensor_property_file_load_failed", sensofFile);
            return;
        }

        // Calibration entry i goes to register 0x20 + i, e.g. entry 0 to "20" and entry 10 to
        // "2A", with address and value both sent as uppercase hex.
        for (int i = 0; i < device.calibrationBits.length; i++) {
            writeRegister(null, Integer.toHexString(i + 32).toUpperCase(), Integer.toHexString(device.calibrationBits[i]).toUpperCase());
        }
    }

    /**
     * Filters one reading in place and returns the same object. Channels 0..2 are acceleration and
     * 3..5 angles, averaged over channelCount positions at startIndex; channel 9 is temperature
     * over dataRate positions at sampleIndex. After pushSample the result fields are replaced with
     * channelAverages.
     */
    @Override
    public final SensorReading processMeasurement(final SensorReading result) {
        for (int i = 0; i < 3; i++) {
            double value = 0;

            // A missing axis is pushed as 0 instead of being skipped, so every axis window
            // advances on each reading.
            if (i == 0 && result.accelX != null) {
                value = result.accelX;
            } else if (i == 1 && result.accelY != null) {
                value = result.accelY;
            } else if (i == 2 && result.accelZ != null) {
                value = result.accelZ;
            }

            // With offset nulling on, the offset captured by an earlier zeroing request is
            // subtracted before averaging.
            if (rawOutput) {
                value = value - channelOffsets[i];
            }

            pushSample(value, i, startIndex, channelCount);
            if (stdevEnabled) {
                updateStdev(value, i, extraOutput);
            }
        }

        if (result.accelTemperature != null) {
            final double temperature = result.accelTemperature;

            pushSample(temperature, 9, sampleIndex, dataRate);
            result.accelTemperature = channelAverages[9];
        }

        // Angle offsets are captured before the subtraction below, so when rawOutput is also on
        // the three angles of the zeroing reading become exactly 0.
        if (rawOutputPending) {
            channelOffsets[3] = result.angleX;
            channelOffsets[4] = result.angleY;
            channelOffsets[5] = result.angleXMax;
        }

        if (rawOutput) {
            result.angleX = result.angleX - channelOffsets[3];
            result.angleY = result.angleY - channelOffsets[4];
            result.angleXMax = result.angleXMax - channelOffsets[5];
        }

        pushSample(result.angleX.doubleValue(), 3, startIndex, channelCount);
        pushSample(result.angleY.doubleValue(), 4, startIndex, channelCount);
        pushSample(result.angleXMax.doubleValue(), 5, startIndex, channelCount);

        // Acceleration offsets come from the unfiltered fields and only affect later readings,
        // since this reading's acceleration is already pushed. An absent unfiltered axis keeps its
        // old offset, and clearing the flag makes the capture happen once per request.
        if (rawOutputPending) {
            for (int i = 0; i < 3; i++) {
                if (i == 0 && result.accelXUnfiltered != null) {
                    channelOffsets[i] = result.accelXUnfiltered;
                } else if (i == 1 && result.accelYUnfiltered != null) {
                    channelOffsets[i] = result.accelYUnfiltered;
                } else if (i == 2 && result.accelZUnfiltered != null) {
                    channelOffsets[i] = result.accelZUnfiltered;
                }
            }
            rawOutputPending = false;
        }

        result.accelX = channelAverages[0];
        result.accelY = channelAverages[1];
        result.accelZ = channelAverages[2];

        result.angleX = channelAverages[3];
        result.angleY = channelAverages[4];
        result.angleXMax = channelAverages[5];

        // channelValues for channels 0..2 go into the offset fields and, after updateAverageStdev
        // is fed the averaged angles, channels 3..5 go into angleXMin, resultant and angleYMin.
        if (stdevEnabled) {
            result.accelXOffset = channelValues[0];
            result.accelYOffset = channelValues[1];
            result.accelZOffset = channelValues[2];

            updateAverageStdev(result.angleX, 3);
            updateAverageStdev(result.angleY, 4);
            updateAverageStdev(result.angleXMax, 5);

            result.angleXMin = channelValues[3];
            result.resultant = channelValues[4];
            result.angleYMin = channelValues[5];
        }

        // Magnitude of the three averaged accelerations, e.g. 0.6, 0.0 and 0.8 give 1.0.
        if (accResultant) {
            final double resultAccel = Math.sqrt(
                    Math.pow(channelAverages[0], 2)
                    + Math.pow(channelAverages[1], 2)
                    + Math.pow(channelAverages[2], 2));
            result.resultantAccel = resultAccel;
        }

        // Each ring index wraps to 0 at its own length, e.g. channelCount 4 gives startIndex 0, 1,
        // 2, 3, 0; the >= test also resets an index left past a length that was reduced.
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

        return result;
    }

    @Override
    public final String readRegister(String cmd, String arg) {
        // A reply like "0x1400," is stripped to "1400" and gives 0x1400 >> 10 = 5. There is no
        // null check here, unlike readSerialNumber.
        String line = demoBoard.sendMacro("readReg", arg, null);
        if (line.startsWith("0x")) {
            line = line.substring(2);
        }
        if (line.endsWith(",")) {
            line = line.substring(0, line.length() - 1);
        }
        // Register value is held in bits 10..17 of the reply
        return Integer.toHexString((Integer.parseInt(line, 16) >> 10) & 0xff);
    }

    /**
     * No operation mode list exists for this system; every call throws IllegalArgumentException.
     */
    @Override
    public final String[] getOperationModes() {
        throw new IllegalArgumentException("Not supported for this demo system");
    }

    private String readSerialNumber() {
        // Addresses are overwritten in place by the byte read from each, so after the loop the
        // array holds the four serial bytes in the order 0x30, 0x31, 0x3E, 0x3F.
        final int[] registerValues = new int[]{0x30, 0x31, 0x3e, 0x3f};

        for (int i = 0; i < registerValues.length; i++) {
            // The address is sent as lowercase hex, e.g. 0x3e as "3e".
            final String value = Integer.toHexString(registerValues[i]);
            String line = demoBoard.sendMacro("readReg", value, null);

            // Any null reply abandons the whole serial and returns null, which initialize then
            // logs and stores on the codec.
            if (line == null) {
                return null;
            }

            if (line.startsWith("0x")) {
                line = line.substring(2);
            }
            if (line.endsWith(",")) {
                line = line.substring(0, line.length() - 1);
            }

            // Shift binds tighter than &, so this equals (v >> 10) & 0xff, as in readRegister.
            registerValues[i] = Integer.parseInt(line, 16) >> 10 & 0xff;
        }

        return AngleSensorCodec.formatRegisterKey(registerValues);
    }

    /**
     * Sends the same status macro as initialize and returns the reply unparsed; verify is not
     * used.
     */
    @Override
    public final String readStatusRegisters(boolean verify) {
        String line = demoBoard.sendMacro("readRevisionId", "3", null);

        logger.info(new StringBuilder().append("STATUS: ").append(line).toString());
        logErrorResult(line, "initializeSensor(): Failed to create macro");

        return line;
    }

    /**
     * Must run before attachSensorDevice or initialize, both of which call the board.
     */
    @Override
    public final void onBoardSelected(EvaluationBoard board) {
        demoBoard = board;
    }

    /**
     * Each setting is a read-modify-write: the register is read, the bits outside the field kept,
     * and the demo property index ORed in. Sets started at the end.
     */
    @Override
    public final void setOperationMode(String command) {
        logger.info(new StringBuilder()
                .append("Setting operation mode: ").append(command).toString());
        this.device.setLabel(command);

        // Decimation rate
        String line = readRegister(null, "2");
        int x = Integer.parseInt(line, 16);

        // Retain first 5 bits, clear lowest 3 bits
        x &= 0xf8;

        decimationIndex = Integer.parseInt(getDemoProperty("demo.asic.dec.rate"));
        // E.g. register value 0x5D masks to 0x58, and index 3 writes 5B.
        writeRegister(null, "2", Integer.toHexString(x | decimationIndex).toUpperCase());

        // Signal range
        line = readRegister(null, "3B");
        x = Integer.parseInt(line, 16);
        // Clear bits 1 and 2
        x &= 0xf9;
        rangeIndex = Integer.parseInt(getDemoProperty("demo.asic.g.range"));
        // rangeIndex is shifted into bits 1..2, e.g. 0xFF masks to 0xF9 and rangeIndex 2 writes
        // FD.
        writeRegister(null, "3B", Integer.toHexString(x | (rangeIndex << 1)).toUpperCase());

        // Sampling frequency
        line = readRegister(null, "12");
        x = Integer.parseInt(line, 16);
        // Retain 5, clear 3 bits
        x &= 0xf8;

        final int frequencyIndex = Integer.parseInt(getDemoProperty("demo.asic.sampling.freq"));

        // The table lookup comes before the write, so an index of 7 throws
        // ArrayIndexOutOfBoundsException and register 12 stays unchanged.
        if (device.sensorType == 1) {
            samplingFrequency = Double.parseDouble(frequenciesLow[frequencyIndex]);
        } else {
            samplingFrequency = Double.parseDouble(frequenciesHigh[frequencyIndex]);
        }
        writeRegister(null, "12", Integer.toHexString(x | frequencyIndex).toUpperCase());
        started = true;
    }

    /**
     * arg1 is ignored; arg2 is the register address and arg3 the value, both hex strings, and the
     * board's reply is returned.
     */
    @Override
    public final String writeRegister(String arg1, String arg2, String arg3) {
        final String val = demoBoard.sendMacroWithArgs("writeReg", arg2, arg3, null);
        return val;
    }
}
