package unnamed;

/** Range flags used when scaling the raw readings of one chip select. */
public final class ScaleFlags {
    /** A value of 1 applies the configured range multiplier. */
    public int accRangeFlag, gyroRangeFlag;

    /**
     * Both flags start at 0, so no multiplier applies until set.
     */
    public ScaleFlags(RegisterOutputProtocol protocol) {}
}
