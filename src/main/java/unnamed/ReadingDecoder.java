package unnamed;

import java.io.Serializable;

/**
 * The status flags of one reading. The sensor that parses a frame sets a flag to true for each
 * fault it finds; a flag it never sets stays null, which the status view reads as "not reported".
 * Serializable, because the reading that holds it is.
 */
public final class ReadingDecoder implements Serializable {

    /* Return status of the frame: 00 initialization, 10 self check, 11 error. */
    public Boolean initError;
    public Boolean selfcheckError;
    public Boolean channelError;

    /** The checksum or CRC of the frame does not match its contents. */
    public Boolean crcError;

    /* Status byte faults: framing (bit 1 clear or bit 2 set), data parity, bits 5 and 6. */
    public Boolean framingError;
    public Boolean accelParityError;
    public Boolean gyroParityError;
    public Boolean overflow;
    public Boolean underflow;

    /* Faults the status view reports that no sensor in this tree sets. */
    public Boolean porstError;
    public Boolean saturatedError;
    public Boolean selfTestError;
    public Boolean fixedBitError;
    public Boolean commandError;

    /* Flags that only the sensor setting them names; the status view does not show them. */
    public Boolean statusBit0;
    public Boolean statusBit1;
    public Boolean statusBit2;
    public Boolean statusBit3;
    public Boolean statusBit4;
    public Boolean statusBit5;
    public Boolean accRangeFlag;
    public Boolean mixedRangeFlag;
    public Boolean gyroRangeFlag;
    public Boolean extendedFlag;
    public Boolean accelBit3Flag;
    public Boolean accelBit4Flag;

    /**
     * Creates a decoder with no flag set.
     *
     * @param reading the reading the flags belong to; it is not kept
     */
    public ReadingDecoder(SensorReading reading) {
    }
}
