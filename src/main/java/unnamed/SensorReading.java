/*
 * Holds one sensor sample as nullable public boxed fields, together with the raw text it came
 * from. The fields cover acceleration, angular rate, angles with offsets and min/max,
 * temperatures, pressure, counters and status. The constructor sets only rawData and decoder, so
 * every other field starts null until it is assigned from outside. toString renders a fixed subset
 * of the fields as lines ending in CRLF, and any field that was never set prints as null.
 */
package unnamed;

import java.io.Serializable;

public final class SensorReading implements Serializable {
    public Double accelX;
    public Double accelXUnfiltered;

    public Double accelXOffset;

    public Double accelY;
    public Double accelYUnfiltered;

    public Double accelYOffset;

    public Double accelZ;
    public Double accelZUnfiltered;

    public Double accelZOffset;

    public Double accelXMin;
    public Double accelXMax;

    public Double accelYMin;
    public Double accelYMax;

    public Double resultantAccel;

    public Double gyroX;
    public Double gyroXUnfiltered;

    public Double gyroXOffset;

    public Double gyroY;
    public Double gyroYUnfiltered;

    public Double gyroYOffset;

    public Double gyroZ;
    public Double gyroZUnfiltered;

    public Double gyroZOffset;

    public Double gyroXMin;
    public Double gyroYMin;
    public Double gyroZMin;

    public Double gyroXMax;
    public Double gyroYMax;
    public Double gyroZMax;

    public Double accelZMin;
    public Double accelZMax;

    public Double angleZ;

    public Double angleX;
    /**
     * X has its own unit field, while angleUnit is a separate field with no axis in its name;
     * toString prints neither.
     */
    public String angleXUnit;
    public Double angleXMin;
    public Double angleXMax;

    public Double angleYMin;
    public Double angleYMax;

    public Double angleY;
    public String angleUnit;

    public Double resultant;

    public Integer packetCount;

    public Integer errorCount;

    public Integer sequenceNumber;

    public Double accelTemperature;
    public Double gyroTemperature;

    public String temperatureUnit;

    public Double pressure;

    public Double altitude;

    public Boolean ready;

    public Integer status;

    public Boolean filterEnabled;

    public Integer batteryLevel;

    public String timeStamp;

    public String rawDataStream;

    public Integer samplesPerSecond;

    public Double supplyVoltage;

    public String[] rawDataLines;

    /**
     * Private and never read except by toString, which prints it on the "Raw data" line.
     */
    private String rawData;

    public String deviceName;

    public int[] rawSamples;

    /**
     * Created in the constructor with this reading passed in, so the decoder holds a reference
     * back to the reading that owns it.
     */
    public ReadingDecoder decoder;

    /** 
     * Construct and set the decoding strategy.
     */
    public SensorReading(String rawData) {
        this.rawData = rawData;
        decoder = new ReadingDecoder(this);
    }

    @Override
    public final String toString() {
        StringBuilder b = new StringBuilder();

        // Boxed values are concatenated directly, so an unset field prints as the text "null"; for
        // example, an unset supplyVoltage gives "xVDD = null".
        b.append("Samples / s: " + samplesPerSecond + "\r\n");
        
        b.append("Raw data: " + rawData + "\r\n");
        
        b.append("xVDD = " + this.supplyVoltage + "\r\n");
        b.append("Time stamp = " + this.timeStamp + "\r\n");
        // Always printed as null, because no field of this class supplies an overflow value.
        b.append("Overflow = " + (Object) null + "\r\n");
        
        b.append("Acceleration:" + "\r\n");
        b.append("x = " + this.accelX 
                 + " (unfiltered " + this.accelXUnfiltered + ")"
                 + "\r\n");

        b.append("y = " + this.accelY
                 + " (unfiltered " + this.accelYUnfiltered + ")"
                 + "\r\n");

        b.append("z = " + this.accelZ 
                 + " (unfiltered " + this.accelZUnfiltered + ")" 
                 + "\r\n");

        b.append("Resultant = " + this.resultantAccel + "\r\n");

        b.append("Angular rate:" + "\r\n");
        b.append("x = " + this.gyroX 
                 + " (unfiltered " + this.gyroXUnfiltered + ")"
                 + "\r\n");

        b.append("y = " + this.gyroY
                 + " (unfiltered " + this.gyroYUnfiltered + ")"
                 + "\r\n");

        b.append("z = " + this.gyroZ 
                 + " (unfiltered " + this.gyroZUnfiltered + ")"
                 + "\r\n");

        // Both temperature lines share temperatureUnit; for example, accelTemperature 25.0 with
        // unit "C" prints "ACC temperature = 25.0 C".
        b.append("ACC temperature = " + this.accelTemperature 
                 + " " + this.temperatureUnit + "\r\n");

        b.append("GYRO temperature = " + this.gyroTemperature
                 + " " + this.temperatureUnit + "\r\n");

        // Only the angles, status, pressure and raw stream follow. Offsets, min/max values,
        // counts, altitude, battery level, timestamp-free fields such as device name, and sample
        // arrays are not printed.
        b.append("Angle (X) = " + this.angleX + "\r\n");
        b.append("Angle (Y) = " + this.angleY + "\r\n");
        b.append("Status = " + this.status + "\r\n");
        b.append("Pressure = " + this.pressure + "\r\n");
        b.append("Raw data stream = " + this.rawDataStream + "\r\n");
        
        return b.toString();
    }

}
