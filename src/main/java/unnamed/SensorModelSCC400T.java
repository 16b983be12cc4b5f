package unnamed;

/**
 * The SCC400T sensor. Its demo is the ASIC accelerometer and angle demo (AsicDemoSensor), which
 * drives it as an AngleSensorCodec: the same SPI frames, axis words, status bits and angle formulas
 * as the PintraMintra part. The tree holds nothing that sets it apart from that part.
 */
public final class SensorModelSCC400T extends AngleSensorCodec {

	/**
	 * cs is kept in count, the output pin of every OutputCommand, as in AngleSensorCodec.
	 */
	public SensorModelSCC400T(int cs) {
		super(cs);
	}
}
