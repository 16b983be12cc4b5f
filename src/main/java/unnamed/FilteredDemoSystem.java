/*
 * Extends the demo system with an angle filter. processMeasurement repeats the parent's averaging
 * and write-back, then on every fifth reading feeds a timestamp, a gyro rate and two accelerometer
 * values to AngleFilter.update. It stores the two outputs in the reading and copies each filter
 * history row 2 into row 1. setOperationMode matches the parent's mode switching, after loading
 * the filter shift from demo.inc.filter and resetting the filter's sample count.
 */
package unnamed;

import java.io.IOException;

public final class FilteredDemoSystem extends DemoSystem {

    public FilteredDemoSystem(DemoCallbacks connectionSettings, boolean headless) throws IOException {
        super(connectionSettings, headless);
        // The filter exists from construction, so setOperationMode and processMeasurement can use
        // it without a null check.
        filterState = new AngleFilter();
    }
    
    public AngleFilter filterState;
    /**
     * Counts readings since the last filter update. It reaches 5 on the fifth reading, triggers an
     * update and is reset to 0.
     */
    private int sampleCount = 0;

    @Override
    public final SensorReading processMeasurement(SensorReading reading) {
        // Same slot handling as DemoSystem.processMeasurement: slot 0 takes the first non-null
        // gyro axis, slots 1 to 3 take accel X/Y/Z. A change to one copy needs the same change in
        // the other.
        for(int i = 0; i < 4; i++) {
           double sensorValue;
           if (i == 0 && reading.gyroX != null) {
               sensorValue = reading.gyroX;
           } else if (i == 0 && reading.gyroY != null) {
               sensorValue = reading.gyroY;
           } else if (i == 0 && reading.gyroZ != null) {
               sensorValue = reading.gyroZ;
           } else if (i == 1 && reading.accelX != null) {
               sensorValue = reading.accelX;
           } else if (i == 2 && reading.accelY != null) {
               sensorValue = reading.accelY;
           } else if (i == 3 && reading.accelZ != null) {
               sensorValue = reading.accelZ;
           } else {
               continue;
           }
           
           if (rawOutput) sensorValue -= channelOffsets[i];
               int offset = 0;
               double stdFlags = channelCount;
               
               if(i == 0) {
                 offset = endIndex;
                 stdFlags = outputIndex;
               } else {
                 offset = startIndex;
               }
            
            super.pushSample(sensorValue, i, offset, stdFlags);
            if(super.stdevEnabled)super.updateStdev(sensorValue, i, extraOutput);
        }

        // Packet counter (slot 8) and temperature (slot 9) use sampleIndex and dataRate, as in the
        // parent.
        super.pushSample(reading.packetCount.intValue(), 8, sampleIndex, dataRate);
        sensorModel.setYValues(new double[] {channelAverages[8]});

        if(reading.gyroTemperature != null)  {
          super.pushSample(reading.gyroTemperature, 9, sampleIndex, dataRate);
          reading.gyroTemperature = channelAverages[9];
        }
        
        // Offsets from this reading apply from the next reading on.
        if(super.rawOutputPending) {
            for(int j = 0; j < 4; ++j) {
                if(j == 0 && reading.gyroXUnfiltered != null) {
                    channelOffsets[j] = reading.gyroXUnfiltered;
                } else if(j == 0 && reading.gyroYUnfiltered != null) {
                    channelOffsets[j] = reading.gyroYUnfiltered;
                } else if(j == 0 && reading.gyroZUnfiltered != null) {
                    channelOffsets[j] = reading.gyroZUnfiltered;
                } else if(j == 1 && reading.accelXUnfiltered != null) {
                    channelOffsets[j] = reading.accelXUnfiltered;
                } else if(j == 2 && reading.accelYUnfiltered != null) {
                    channelOffsets[j] = reading.accelYUnfiltered;
                } else if(j == 3 && reading.accelZUnfiltered != null) {
                    channelOffsets[j] = reading.accelZUnfiltered;
                }
            }

            super.rawOutputPending = false;
        }
        
        if(sensorModel.isGyroAxisEnabled(0)) {
            reading.gyroX = channelAverages[0];
            if(super.stdevEnabled) {
                reading.gyroXOffset = channelValues[0];
            }
        }

        if(sensorModel.isGyroAxisEnabled(1)) {
            reading.gyroY = channelAverages[0];
            if(super.stdevEnabled) {
                reading.gyroYOffset = channelValues[0];
            }
        }

        if(sensorModel.isGyroAxisEnabled(2)) {
            reading.gyroZ = channelAverages[0];
            if (stdevEnabled) {
                reading.gyroZOffset = channelValues[0];
            }
        }

        // Accelerometer values are replaced by averages only with compensation; otherwise the
        // filter below receives the reading's own values.
        if(sensorModel.hasCompensation()) {
            if(sensorModel.isAccAxisEnabled(0)) {
                reading.accelX = channelAverages[1];
                if(stdevEnabled) {
                    reading.accelXOffset = channelValues[1];
                }
            }

            if(sensorModel.isAccAxisEnabled(1)) {
                reading.accelY = channelAverages[2];
                if(super.stdevEnabled) {
                    reading.accelYOffset = channelValues[2];
                }
            }

            if(sensorModel.isAccAxisEnabled(2)) {
                reading.accelZ = channelAverages[3];
                if(super.stdevEnabled) {
                    reading.accelZOffset = channelValues[3];
                }
            }
        }

        if(sensorModel.getAccAxisCount() > 2 && accResultant) {
            reading.resultantAccel = Math.sqrt(Math.pow(channelAverages[1], 2.0D) + Math.pow(channelAverages[2], 2.0D) + Math.pow(channelAverages[3], 2.0D));
        }
        
        double[] input;
        // Pre-increment: counts 1 to 4 skip, count 5 updates the filter and resets, so the filter
        // runs on readings 5, 10, 15 and so on.
        if(++sampleCount > 4) {
            double timestamp = Double.valueOf(reading.timeStamp);
            if(sensorModel.isGyroAxisEnabled(2)) {
                // With gyro Z enabled, the filter gets Z rate with accel Y and X. Otherwise it
                // gets negated X rate with accel Y and Z. When gyroX is null, the averaged gyro
                // channel is used as the rate instead.
                input = filterState.update(timestamp, reading.gyroZ, reading.accelY, reading.accelX);
            } else {
                input = filterState.update(timestamp, -(reading.gyroX != null ? reading.gyroX : channelAverages[0]), reading.accelY, reading.accelZ);
            }
            
            // The first two values returned by update go into accelZMin and angleZ.
            reading.accelZMin = input[0];
            reading.angleZ = input[1];

            // Shift the filter history by one step
            filterState.measuredHistory[1][1] = filterState.measuredHistory[2][1];
            
            int index;
            // The histories are indexed from 1: derivative and variance shift indices 1 to 6,
            // angle 1 to 5, phase 1 to 8, and measured, velocity and gain index 1. Index 0 is left
            // unchanged.
            for(index = 1; index <= 6; ++index) {
                filterState.derivativeHistory[1][index] = filterState.derivativeHistory[2][index];
                filterState.varianceHistory[1][index] = filterState.varianceHistory[2][index];
            }
            
            for(index = 1; index <= 5; ++index) {
                filterState.angleHistory[1][index] = filterState.angleHistory[2][index];
            }
            
            for(index = 1; index <= 8; ++index) {
                filterState.phaseHistory[1][index] = filterState.phaseHistory[2][index];
            }
            
            // This loop body runs exactly once, with index 1.
            for(index = 1; index <= 1; ++index) {
                filterState.velocityHistory[1][1] = filterState.velocityHistory[2][1];
                filterState.gainHistory[1][1] = filterState.gainHistory[2][1];
            }
            
            sampleCount = 0;
        }
        
        // The indices wrap exactly as in the parent so the windows used by pushSample stay
        // aligned.
        ++startIndex;
        if(startIndex >= super.channelCount) {
            startIndex = 0;
        }
        
        ++endIndex;
        if(endIndex >= super.outputIndex) {
            endIndex = 0;
        }
        
        ++writeIndex;
        if(writeIndex >= super.windowSize) {
            writeIndex = 0;
        }
        
        ++sampleIndex;
        if(sampleIndex >= super.dataRate) {
            sampleIndex = 0;
        }
        
        return reading;
     }

     @Override
     public final void setOperationMode(final String operationMode) {
        logger.info("Setting operation mode: " + operationMode);
        // demo.inc.filter is reread on each mode change, and a missing or non-numeric value throws
        // NumberFormatException. The filter's own sampleCount is reset here; this class's
        // sampleCount is not.
        this.filterState.filterShift = Integer.valueOf(getDemoProperty("demo.inc.filter"));
        this.filterState.sampleCount = 0;
        // Mirrors the parent's return from external compensation: reset, reprogram 1F, two status
        // reads, then clear closing.
        if (sensorModel.getLabel().equals("External compensation enabled") && operationMode.equals("Normal output data")) {
            demoBoard.resetDevice();
                
            this.sleepMs(50);
            this.setComboSummaryRegister();
            sleepMs(10);
            readStatusRegisters(false);
            readStatusRegisters(false);
            super.closing = false;
        }
        
        final String macroName = "setMode";
        sensorModel.setLabel(operationMode);
        final String register = Integer.toHexString(23);
        boolean adaptiveMode = false;
        final String dataLength = "Don't care";
        final String operationModeBits = "0000";
        
        if(operationMode.equals("Normal output data")) {
            started = true;
        } else if(operationMode.equals("External compensation enabled")) {
            // As in the parent, the capture runs before closing is set, or it would return without
            // reading.
            captureTrimValues();
            super.closing = true;
            adaptiveMode = true;
            super.started = true;
        }
        
        sensorModel.setLocked(adaptiveMode);
        final String operationStatus;
        // Register 0x17 is written with "0000" in both modes, and the reply is checked only when
        // it is not null.
        if ((operationStatus = demoBoard.sendMacroWithArgs(macroName, register, operationModeBits, dataLength)) != null) {
            logErrorResult(operationStatus,
                    "setMeasurementMode(): Failed to set operating mode");
        }
    }

}
