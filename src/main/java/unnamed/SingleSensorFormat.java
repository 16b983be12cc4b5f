/*
 * Single-chip variant of AbstractSensorOutput whose reset writes 0001 to register 0x18 with no
 * chip select.
 */
package unnamed;

public final class SingleSensorFormat extends AbstractSensorOutput {

    public SingleSensorFormat(int type) {
        super("Z");
        // This RangeIndices is not stored; parse uses the inherited rangeIndices field.
        new RangeIndices(this);
        this.model = null;
        this.count = type;
    }

    @Override
    public final Command[] buildResetMacros() {
        // Goes through buildWriteRegisterMacros, so it needs paused and otherwise throws
        // IllegalArgumentException.
        return buildWriteRegisterMacros(Integer.toHexString(0x18), "0001", null);
    }

    @Override
    public final void setRevision(String s) {
        this.revision = s;
    }

    @Override
    public final void setLabel(String s) {
        this.label = s;
        if (this.label != null) {
            if (!this.label.equals("Decimated output")) {
                if (!this.label.equals("Redundant Interpolated output")) {
                }
            }
        }
    }

    @Override
    protected final void parseConfig(IniConfig cfg) {
        super.parseConfig(cfg);
    }
}
