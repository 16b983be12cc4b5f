/*
 * Holds the gyro and accelerometer indices parse uses to pick sensitivities; both start at 0.
 */
package unnamed;

public final class RangeIndices {

    public int gyroIndex;
    public int accIndex;

    public RangeIndices(AbstractSensorOutput fb) {
    }
}
