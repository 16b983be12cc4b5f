/*
 * Abstract Swing panel base whose static helpers turn view ids into resource-bundle keys and parse
 * a comma-separated id list. getTitleKey and getTooltipKey both send a 1-based id through
 * ViewIdMap.indexMap, so one table decides which case each id reaches and the two methods stay
 * aligned. A slot left at 0 falls to the unknown key. parseIds maps its own 0-based token numbers
 * straight to ViewIds constants without using the table.
 */
package unnamed;

import javax.swing.JPanel;

public abstract class BaseView extends JPanel {

	/**
	 * Returns a title key for a view id, which must be 1 to 20: id - 1 indexes the 20-slot
	 * indexMap, and any other id throws ArrayIndexOutOfBoundsException. Example: id 19 reads
	 * indexMap[18], which holds 8 when CUSTOM_REGISTER_SETUP_VIEW exists, so it gets the same key
	 * as case 7.
	 */
	public static String getTitleKey(int id) {

		String retval = null;

        // case numbers come from ViewIdMap
        switch (ViewIdMap.indexMap[id - 1]) {
            case 1:
                retval = "View_setup_title_text";
                break;
            case 2:
                retval = "View_acc_title_text";
                break;
            case 3:
                retval = "View_gyro_title_text";
                break;
            case 4:
                retval = "View_acc_gyro_title_text";
                break;
            case 5:
                retval = "View_fft_title_text";
                break;
            case 6:
                retval = "View_gauges_title_text";
                break;
            // Cases 7 and 8 share one key, so the REGISTER_SETUP_VIEW and
            // CUSTOM_REGISTER_SETUP_VIEW slots give the same title.
            case 7:
            case 8:
                retval = "View_register_setup_title_text";
                break;
            case 9:
                retval = "View_sensor_status_title_text";
                break;
            case 10:
                retval = "View_pressure_title_text";
                break;
            case 11:
                retval = "View_inclino_title_text";
                break;
            case 12:
                retval = "View_macros_title_text";
                break;
            case 13:
                retval = "View_mems_tester_title_text";
                break;
            case 14:
                retval = "View_acc_angle_title_text";
                break;
            case 15:
                retval = "View_angle_meter_title_text";
                break;
            // Case 16 comes from the ACC_ANGLE_GAUGE_VIEW slot and reuses the key of case 14.
            case 16:
                retval = "View_acc_angle_title_text";
                break;
            // Case 17 comes from the ACC_GAUGE_VIEW slot and reuses the key of case 2.
            case 17:
                retval = "View_acc_title_text";
                break;
            case 18:
                retval = "View_gyro_inc_title_text";
                break;
            case 19:
                retval = "View_spi_frame_title_text";
                break;
            case 20:
                retval = "View_spi_test_title_text";
                break;
            // Reached when the slot is 0, meaning the ViewIds field for that position was missing
            // when ViewIdMap was built.
            default:
                retval = "View_unknown_title_text";
                break;
        }

        return retval;
	}

	/**
	 * Tooltip counterpart of getTitleKey with the same id range and the same indexMap lookup, so a
	 * given id reaches the same case number in both methods. When a case is added, keep the two
	 * switches in step.
	 */
	public static String getTooltipKey(int id) {

		String retval = null;

        // case numbers come from ViewIdMap
        switch (ViewIdMap.indexMap[id - 1]) {
            case 1:
                retval = "View_setup_tooltip_text";
                break;
            case 2:
                retval = "View_acc_tooltip_text";
                break;
            case 3:
                retval = "View_gyro_tooltip_text";
                break;
            case 4:
                retval = "View_acc_gyro_tooltip_text";
                break;
            case 5:
                retval = "View_fft_tooltip_text";
                break;
            case 6:
                retval = "View_gauges_tooltip_text";
                break;
            case 7:
            case 8:
                retval = "View_register_setup_tooltip_text";
                break;
            case 9:
                retval = "View_sensor_status_tooltip_text";
                break;
            case 10:
                retval = "View_pressure_tooltip_text";
                break;
            case 11:
                retval = "View_inclino_tooltip_text";
                break;
            case 12:
                retval = "View_macros_tooltip_text";
                break;
            case 13:
                retval = "View_mems_tester_tooltip_text";
                break;
            case 14:
                retval = "View_acc_angle_tooltip_text";
                break;
            case 15:
                retval = "View_angle_meter_tooltip_text";
                break;
            case 16:
                retval = "View_acc_angle_tooltip_text";
                break;
            case 17:
                retval = "View_acc_tooltip_text";
                break;
            case 18:
                retval = "View_gyro_inc_tooltip_text";
                break;
            case 19:
                retval = "View_spi_frame_title_tooltip_text";
                break;
            case 20:
                retval = "View_spi_test_title_tooltip_text";
                break;
            default:
                retval = "View_unknown_tooltip_text";
                break;
        }

        return retval;
	}

	/**
	 * Parses text such as "0,5,99" into view ids, one output slot per token, in order. That
	 * example gives SETUP_VIEW, ACC_GYRO_GAUGE_VIEW and 0, and the array length always equals the
	 * token count.
	 */
	public static int[] parseIds(String ids) {
        int[] retval = null;
        // split drops trailing empty strings, so "1,2," yields two tokens. An empty input or a
        // leading comma leaves an empty token, and parseInt throws NumberFormatException on it.
        // Spaces around a number make it throw too.
        String[] tokens = ids.split("\\,");
        retval = new int[tokens.length];

        int s = 0;

        for (String t: tokens) {
            int viewId = Integer.parseInt(t);
            switch (viewId) {
                case 0:
                    retval[s] = ViewIds.SETUP_VIEW;
                    break;
                case 1:
                    retval[s] = ViewIds.ACC_VIEW;
                    break;
                case 2:
                    retval[s] = ViewIds.GYRO_VIEW;
                    break;
                case 3:
                    retval[s] = ViewIds.ACC_GYRO_VIEW;
                    break;
                case 4:
                    retval[s] = ViewIds.FFT_VIEW;
                    break;
                case 5:
                    retval[s] = ViewIds.ACC_GYRO_GAUGE_VIEW;
                    break;
                case 6:
                    retval[s] = ViewIds.REGISTER_SETUP_VIEW;
                    break;
                case 7:
                    retval[s] = ViewIds.SENSOR_STATUS_VIEW;
                    break;
                case 8:
                    retval[s] = ViewIds.PRESSURE_VIEW;
                    break;
                case 9:
                    retval[s] = ViewIds.INCLINOMETER_VIEW;
                    break;
                case 10:
                    retval[s] = ViewIds.SETUP_MACROS_VIEW;
                    break;
                case 11:
                    retval[s] = ViewIds.MEMS_TESTER_VIEW;
                    break;
                case 12:
                    retval[s] = ViewIds.ACC_ANGLE_VIEW;
                    break;
                case 13:
                    retval[s] = ViewIds.ANGLE_METER_VIEW;
                    break;
                case 14:
                    retval[s] = ViewIds.ACC_ANGLE_GAUGE_VIEW;
                    break;
                case 15:
                    retval[s] = ViewIds.ACC_GAUGE_VIEW;
                    break;
                case 16:
                    retval[s] = ViewIds.GYRO_INC_VIEW;
                    break;
                case 17:
                    retval[s] = ViewIds.SPI_FRAME_TEST_VIEW;
                    break;
                // Token k picks the same view that ViewIdMap stores in slot k. For example, token
                // 18 is CUSTOM_REGISTER_SETUP_VIEW, which sits in slot 18 with case 8.
                case 18:
                    retval[s] = ViewIds.CUSTOM_REGISTER_SETUP_VIEW;
                    break;
                case 19:
                    retval[s] = ViewIds.SPI_TEST_VIEW;
                    break;
            }
            // unknown ids leave their slot at 0
            s++;
        }

        return retval;
    }
}
