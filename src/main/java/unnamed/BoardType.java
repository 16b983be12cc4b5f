/*
 * Lists six board kinds, and copyValues hands each caller its own array of them.
 */
package unnamed;

public enum BoardType {
    SCA3000_USB_INTERFACE_CARD,
    MEMS_EVALUATION_BOARD,
    SCA3200_EVALUATION_BOARD,
    SCP1000_USB_INTERFACE_CARD,
    TESTER_ELECTRONICS,
    MURATA_6DOF_MODULE;

    /**
     * Writes to the returned array never change the enum's constants.
     */
    public static BoardType[] copyValues() {
        return values().clone();
    }

}
