/*
 * Runs an inertial sensor with three gyroscope and three acceleration axes over an Scp1000Board,
 * configured by plain text commands rather than register writes. onBoardSelected supplies the
 * board, attachSensorDevice sets up its connection, initialize reads the sensor id, and
 * setOperationMode sends the averaging, fusion and filter values held in the public fields.
 * processMeasurement averages gyros and accelerometers over separate ring windows shared with the
 * base class.
 */
package unnamed;

import java.io.IOException;

public final class FusionDemoSensor extends DemoBaseSystem {

    /**
     * Sent by setOperationMode and printed in the header; set them through the setters before
     * setOperationMode, or 0 is sent.
     */
    public int averageCount, fusionDynamics, filterFrequency;
    private Scp1000Board connection;
    private AbstractImuSensor device;

    public FusionDemoSensor(DemoCallbacks listener, boolean reading) throws IOException {
        super(listener, reading);
    }

    @Override
    public final void setSensorDevice(ProbeBase sensor) {
        this.device = (AbstractImuSensor) sensor;
    }

    @Override
    protected final String formatHeaderLine(boolean raw, String decimationString) {
        final String lineSeparator = System.getProperty("line.separator");
        final StringBuilder buffer = new StringBuilder();

        writeFileHeader(buffer);
        buffer.append(new StringBuilder("% ").append(lineSeparator).toString());
        writeUnitInfo(raw, buffer);

        buffer.append(new StringBuilder("% ").append(lineSeparator).toString());
        buffer.append(new StringBuilder("% Data rate: ").append(dataRate).append(" Hz").append(lineSeparator).toString());
        buffer.append(new StringBuilder("% Average: ").append(averageCount).append(" samples").append(lineSeparator).toString());
        // Floating-point division, e.g. dataRate 1000 with averageCount 4 prints 250.0 Hz.
        buffer.append(new StringBuilder("% ODR: ").append((double) dataRate / averageCount).append(" Hz").append(lineSeparator).toString());
        buffer.append(new StringBuilder("% Fusion dynamics: ").append(fusionDynamics).append(lineSeparator).toString());
        buffer.append(new StringBuilder("% Filter: ").append(filterFrequency).append(" Hz").append(lineSeparator).toString());
        buffer.append(new StringBuilder("% Decimate saved output data by: ").append(decimationString).append(lineSeparator).toString());
        buffer.append(new StringBuilder("% ").append(lineSeparator).toString());

        if (raw) {
            buffer.append(new StringBuilder("% Streaming raw data (HEX) received from the SPI bus.").append(lineSeparator).toString());
            buffer.append(new StringBuilder("% Acceleration and temperature data values are in 2's complement format.").append(lineSeparator).toString());
        } else {
            buffer.append(new StringBuilder("% Accelerometer average sample count: ").append(channelCount).append(lineSeparator).toString());
            // outputIndex is the gyroscope averaging length, the same window processMeasurement
            // uses for channels 0..2.
            buffer.append(new StringBuilder("% Gyroscope average sample count: ").append(outputIndex).append(lineSeparator).toString());
            if (rawOutput) {
                buffer.append(new StringBuilder("% NOTE: Offset nulled values!").append(lineSeparator).toString());
            }
        }

        buffer.append(new StringBuilder("% ----------------------------------------------").append(lineSeparator).toString());
        buffer.append(this.device.formatHeader(raw, accResultant));

        return buffer.toString();
    }

    /**
     * A single fixed mode name is offered.
     */
    @Override
    public final String[] getMeasurementModes() {
        return new String[]{"Measurement mode"};
    }

    /**
     * Needs connection from onBoardSelected; timeouts are set before the board is started with
     * "250K" so start-up already uses them.
     */
    @Override
    public final void attachSensorDevice(ProbeBase sensor) {
        this.device = (AbstractImuSensor) sensor;
        this.connection.setSensor(this.device);
        this.connection.getConnection().setTimeouts(1, 100);
        this.connection.initialize("250K", false, true);
    }

    /**
     * Unlike the ASIC variant there is no power cycling or calibration write; the serial comes
     * from the board's readId.
     */
    @Override
    public final void initialize() {
        final DemoDescriptor config = demoConfig;
        String _type = config.sensorType;

        this.device.setModel(_type);
        this.device.setSerial(connection.readId());
        this.device.loadConfig(demoPath);
    }

    /**
     * Filters a reading in place. Channels 0..2 are gyros averaged over outputIndex positions at
     * endIndex, 3..5 accelerations over channelCount positions at startIndex, and channel 9 gyro
     * temperature over dataRate positions at sampleIndex.
     */
    @Override
    public final SensorReading processMeasurement(final SensorReading result) {
        for (int i = 0; i < 6; i++) {
            double value;
            if (i == 0 && result.gyroX != null) {
                value = result.gyroX;
            } else if (i == 1 && result.gyroY != null) {
                value = result.gyroY;
            } else if (i == 2 && result.gyroZ != null) {
                value = result.gyroZ;
            } else if (i == 3 && result.accelX != null) {
                value = result.accelX;
            } else if (i == 4 && result.accelY != null) {
                value = result.accelY;
            } else if (i == 5 && result.accelZ != null) {
                value = result.accelZ;
            } else {
                // A null axis is skipped entirely, so its window and stdev receive no sample for
                // this reading.
                continue;
            }

            if (rawOutput) {
                value = value - channelOffsets[i];
            }

            double range = channelCount;
            int index = startIndex;
            if (i < 3) {
                /* Gyroscopes */
                range = outputIndex;
                index = endIndex;
            }

            pushSample(value, i, index, range);
            if (stdevEnabled) {
                updateStdev(value, i, extraOutput);
            }
        }

        if (result.gyroTemperature != null) {
            final double temperature = result.gyroTemperature;

            pushSample(temperature, 9, sampleIndex, dataRate);
            result.gyroTemperature = channelAverages[9];
        }

        // Zeroing stores the unfiltered values as offsets; they apply from the next reading, since
        // this one is already pushed, and the flag is cleared so capture happens once.
        if (rawOutputPending) {
            for (int i = 0; i < 6; i++) {
                if (i == 0 && result.gyroXUnfiltered != null) {
                    channelOffsets[i] = result.gyroXUnfiltered;
                } else if (i == 1 && result.gyroYUnfiltered != null) {
                    channelOffsets[i] = result.gyroYUnfiltered;
                } else if (i == 2 && result.gyroZUnfiltered != null) {
                    channelOffsets[i] = result.gyroZUnfiltered;
                } else if (i == 3 && result.accelXUnfiltered != null) {
                    channelOffsets[i] = result.accelXUnfiltered;
                } else if (i == 4 && result.accelYUnfiltered != null) {
                    channelOffsets[i] = result.accelYUnfiltered;
                } else if (i == 5 && result.accelZUnfiltered != null) {
                    channelOffsets[i] = result.accelZUnfiltered;
                }
            }
            rawOutputPending = false;
        }

        // Only enabled gyro axes get their averages written back; a disabled axis keeps its
        // incoming value.
        if (device.isGyroAxisEnabled(0)) {
            result.gyroX = channelAverages[0];
            if (stdevEnabled) {
                result.gyroXOffset = channelValues[0];
            }
        }
        if (device.isGyroAxisEnabled(1)) {
            result.gyroY = channelAverages[1];
            if (stdevEnabled) {
                result.gyroYOffset = channelValues[1];
            }
        }
        if (device.isGyroAxisEnabled(2)) {
            result.gyroZ = channelAverages[2];
            if (stdevEnabled) {
                result.gyroZOffset = channelValues[2];
            }
        }

        // Accelerometer averages and the resultant are written only when the sensor reports
        // compensation; otherwise the incoming acceleration fields pass through.
        if (device.hasCompensation()) {
            if (device.isAccAxisEnabled(0)) {
                result.accelX = channelAverages[3];
                if (stdevEnabled) {
                    result.accelXOffset = channelValues[3];
                }
            }
            if (device.isAccAxisEnabled(1)) {
                result.accelY = channelAverages[4];
                if (stdevEnabled) {
                    result.accelYOffset = channelValues[4];
                }
            }
            if (device.isAccAxisEnabled(2)) {
                result.accelZ = channelAverages[5];
                if (stdevEnabled) {
                    result.accelZOffset = channelValues[5];
                }
            }

            // Requires a third axis; averages 3, 4 and 0 give 5.0.
            if (device.getAccAxisCount() > 2 && accResultant) {
                final double resultant = Math.sqrt(
                        Math.pow(channelAverages[3], 2)
                        + Math.pow(channelAverages[4], 2)
                        + Math.pow(channelAverages[5], 2));

                result.resultantAccel = resultant;
            }
        }

        // Four ring indices advance once per reading and wrap at their own lengths, so gyro and
        // accelerometer windows can differ in size.
        startIndex++;
        if (startIndex >= channelCount) {
            startIndex = 0;
        }

        endIndex++;
        if (endIndex >= outputIndex) {
            endIndex = 0;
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

    /**
     * Register reads, operation modes and status reads are not available on this board; these
     * return null.
     */
    @Override
    public final String readRegister(String cmd, String arg) {
        return null;
    }

    @Override
    public final String[] getOperationModes() {
        return null;
    }

    @Override
    public final String readStatusRegisters(boolean verify) {
        return null;
    }

    /**
     * These setters only store; the board receives the values at the next setOperationMode.
     */
    public final void setAverageCount(final int count) {
        this.averageCount = count;
    }

    public final void setFusionDynamics(final int value) {
        this.fusionDynamics = value;
    }

    public final void setFilterFrequency(final int value) {
        this.filterFrequency = value;
    }

    public static void computeFftSize() {
    }

    /**
     * The cast accepts only an Scp1000Board; any other board type throws ClassCastException.
     */
    @Override
    public final void onBoardSelected(EvaluationBoard board) {
        this.connection = (Scp1000Board) board;
    }

    /**
     * Sends three CRLF-terminated commands such as "avg 4\r\n", "fusion 2\r\n" and "filter
     * 50\r\n", with 10 ms pauses between them, then marks the demo started.
     */
    @Override
    public final void setOperationMode(String command) {
        logger.info(new StringBuilder()
                .append("Setting operation mode: ").append(command).toString());

        this.device.setLabel(command);

        writeRaw(new StringBuilder("avg ").append(averageCount).append("\r\n").toString());
        sleepMs(10);

        writeRaw(new StringBuilder("fusion ").append(fusionDynamics).append("\r\n").toString());
        sleepMs(10);

        writeRaw(new StringBuilder("filter ").append(filterFrequency).append("\r\n").toString());
        started = true;
    }

    /**
     * Register writes are also unsupported; returns null whatever is passed.
     */
    @Override
    public final String writeRegister(String macro, String register, String value) {
        return null;
    }
}
