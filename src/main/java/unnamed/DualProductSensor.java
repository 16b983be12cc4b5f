package unnamed;

/**
 * A gyroscope and accelerometer product with one ASIC on cs1 or, as a dual product, a second ASIC
 * on cs2. Which ASICs are read follows from the "gyro.csb" and "acc.csb" configuration.
 */
public final class DualProductSensor extends RegisterOutputProtocol {

    /**
     * True when an enabled axis is read from cs2, so the product has a second ASIC. Set by
     * loadConfig.
     */
    public boolean dualProduct;

    /**
     * cs1 and cs2 become the output pins driven around split frames of each chip select.
     */
    public DualProductSensor(int cs1, int cs2) {
        super("Z");
        this.model = null;
        this.count = cs1;
        this.index = cs2;
    }

    /** {@inheritDoc} */
    @Override
    protected final void parseConfig(IniConfig config) {
        super.parseConfig(config);
        dualProduct = false;
        for (int i = 0; i < 6; i++) {
            if ((gyroAxisEnabled[i] && "cs2".equals(gyroChannelIds[i]))
                    || (accAxisEnabled[i] && "cs2".equals(accChannelIds[i]))) {
                dualProduct = true;
            }
        }
    }

    /**
     * Resets each ASIC by writing 0001 to register 0x18, the one on cs2 first when there are two.
     */
    @Override
    public final Command[] buildResetMacros() {
        Command[] gyro = buildWriteRegisterMacros(Integer.toHexString(0x18), "0001", "cs1");
        if (!dualProduct) {
            return gyro;
        }
        Command[] second = buildWriteRegisterMacros(Integer.toHexString(0x18), "0001", "cs2");
        Command[] all = new Command[second.length + gyro.length];
        System.arraycopy(second, 0, all, 0, second.length);
        System.arraycopy(gyro, 0, all, second.length, gyro.length);
        return all;
    }
}
