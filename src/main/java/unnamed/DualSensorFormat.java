/*
 * Dual-chip-select variant of RegisterOutputProtocol that resets both chips with one command list
 * and reports fixed accelerometer and gyro spec strings.
 */
package unnamed;

public final class DualSensorFormat extends RegisterOutputProtocol {

    public DualSensorFormat(int type, int count) {
        super("Z");
        // Both ScaleFlags instances are created here without being stored in a field of this
        // class.
        new ScaleFlags(this);
        new ScaleFlags(this);
        // The type argument is stored in count and the count argument in index.
        this.count = type;
        this.index = count;
    }

    @Override
    public final Command[] buildResetMacros() {
        // Writes 0001 to register 0x18 on cs2 and then on cs1, and returns the cs2 commands
        // followed by the cs1 commands in one array.
        Command[] acc = buildWriteRegisterMacros(Integer.toHexString(0x18), "0001", "cs2");
        Command[] gyro = buildWriteRegisterMacros(Integer.toHexString(0x18), "0001", "cs1");
        Command[] all = new Command[acc.length + gyro.length];

        int index = 0;
        for (int i = 0; i < acc.length; i++) {
            all[index++] = acc[i];
        }
        for (int i = 0; i < gyro.length; i++) {
            all[index++] = gyro[i];
        }
        return all;
    }

    @Override
    public final void setRevision(String s) {
        this.revision = s;
    }

    @Override
    public final void setLabel(String s) {
        this.label = s;
        if (this.label != null) { 
            if (!this.label.equals("Rate2 output data")) {
                if (!this.label.equals("LGS output data")) {
                    if (!this.label.equals("Rate2 with LGS output data")) {
                    }
                }
            }
        }
    }

    @Override
    public final String getAccSpec() {
        return "DUE";
    }

    @Override
    public final String getGyroSpec() {
        return "UNO";
    }
}
