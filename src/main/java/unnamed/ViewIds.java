/*
 * Defines fixed integer ids 1 to 20 for the views a demo can open, and values() returns every id
 * in ascending order. Nothing else is held, and no instance can be made.
 */
package unnamed;

/**
 * The ids of the views a demo opens. Token n of a demo's view list is the id n + 1; 0 means
 * unknown (BaseView, ViewIdMap).
 */
public final class ViewIds {

    public static final int SETUP_VIEW = 1;
    public static final int ACC_VIEW = 2;
    public static final int GYRO_VIEW = 3;
    public static final int ACC_GYRO_VIEW = 4;
    public static final int FFT_VIEW = 5;
    public static final int ACC_GYRO_GAUGE_VIEW = 6;
    public static final int REGISTER_SETUP_VIEW = 7;
    public static final int SENSOR_STATUS_VIEW = 8;
    public static final int PRESSURE_VIEW = 9;
    public static final int INCLINOMETER_VIEW = 10;
    public static final int SETUP_MACROS_VIEW = 11;
    public static final int MEMS_TESTER_VIEW = 12;
    public static final int ACC_ANGLE_VIEW = 13;
    public static final int ANGLE_METER_VIEW = 14;
    public static final int ACC_ANGLE_GAUGE_VIEW = 15;
    public static final int ACC_GAUGE_VIEW = 16;
    public static final int GYRO_INC_VIEW = 17;
    public static final int SPI_FRAME_TEST_VIEW = 18;
    public static final int CUSTOM_REGISTER_SETUP_VIEW = 19;
    public static final int SPI_TEST_VIEW = 20;

    private ViewIds() {
    }

    public static int[] values() {
        // The length is taken from SPI_TEST_VIEW, so values() gives 1 through 20 only while the
        // ids stay contiguous from 1 and SPI_TEST_VIEW stays the highest; an id added above it
        // would be left out.
        int[] ids = new int[SPI_TEST_VIEW];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = i + 1;
        }
        return ids;
    }
}
