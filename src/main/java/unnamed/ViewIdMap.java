/*
 * Fills, once at class load, the 20-slot table BaseView uses to turn a 1-based view id into a case
 * number: slot id - 1 holds the case. Each ViewIds field is read inside its own try, so a field
 * missing at run time leaves its slot at 0. Both BaseView switches send a 0 slot to the unknown
 * key.
 */
package unnamed;

/**
 * Maps the view ids, by position, to the case numbers used in BaseView.
 */
final class ViewIdMap {
	/**
	 * Each slot holds 0 or a case number from 1 to 20.
	 */
	static final int[] indexMap;
	
    static {
       ViewIds.values();
       // Twenty slots match the twenty cases. An id outside 1 to 20 makes BaseView index past the
       // array and throw ArrayIndexOutOfBoundsException.
       indexMap = new int[20];
       // each field is read so that a missing one only skips its own entry
       try { int id = ViewIds.SETUP_VIEW; indexMap[0] = 1; } catch (java.lang.NoSuchFieldError ex) { }
       try { int id = ViewIds.ACC_VIEW; indexMap[1] = 2; } catch (java.lang.NoSuchFieldError ex) { }
       try { int id = ViewIds.GYRO_VIEW; indexMap[2] = 3; } catch (java.lang.NoSuchFieldError ex) { }
       try { int id = ViewIds.ACC_GYRO_VIEW; indexMap[3] = 4; } catch (java.lang.NoSuchFieldError ex) { }
       try { int id = ViewIds.FFT_VIEW; indexMap[4] = 5; } catch (java.lang.NoSuchFieldError ex) { }
       try { int id = ViewIds.ACC_GYRO_GAUGE_VIEW; indexMap[5] = 6; } catch (java.lang.NoSuchFieldError ex) { }
       try { int id = ViewIds.REGISTER_SETUP_VIEW; indexMap[6] = 7; } catch (java.lang.NoSuchFieldError ex) { }
       // Slot 18 gets case 8, so id 19 gets the register setup keys that id 7 also gets. Slot 17
       // is filled further down, with case 19.
       try { int id = ViewIds.CUSTOM_REGISTER_SETUP_VIEW; indexMap[18] = 8; } catch (java.lang.NoSuchFieldError ex) { }
       try { int id = ViewIds.SENSOR_STATUS_VIEW; indexMap[7] = 9; } catch (java.lang.NoSuchFieldError ex) { }
       try { int id = ViewIds.PRESSURE_VIEW; indexMap[8] = 10; } catch (java.lang.NoSuchFieldError ex) { }
       try { int id = ViewIds.INCLINOMETER_VIEW; indexMap[9] = 11; } catch (java.lang.NoSuchFieldError ex) { }
       try { int id = ViewIds.SETUP_MACROS_VIEW; indexMap[10] = 12; } catch (java.lang.NoSuchFieldError ex) { }
       try { int id = ViewIds.MEMS_TESTER_VIEW; indexMap[11] = 13; } catch (java.lang.NoSuchFieldError ex) { }
       try { int id = ViewIds.ACC_ANGLE_VIEW; indexMap[12] = 14; } catch (java.lang.NoSuchFieldError ex) { }
       try { int id = ViewIds.ANGLE_METER_VIEW; indexMap[13] = 15; } catch (java.lang.NoSuchFieldError ex) { }
       try { int id = ViewIds.ACC_ANGLE_GAUGE_VIEW; indexMap[14] = 16; } catch (java.lang.NoSuchFieldError ex) { }
       try { int id = ViewIds.ACC_GAUGE_VIEW; indexMap[15] = 17; } catch (java.lang.NoSuchFieldError ex) { }
       try { int id = ViewIds.GYRO_INC_VIEW; indexMap[16] = 18; } catch (java.lang.NoSuchFieldError ex) { }
       try { int id = ViewIds.SPI_FRAME_TEST_VIEW; indexMap[17] = 19; } catch (java.lang.NoSuchFieldError ex) { }
       try { int id = ViewIds.SPI_TEST_VIEW; indexMap[19] = 20; } catch (java.lang.NoSuchFieldError ex) { }
	}		
}
