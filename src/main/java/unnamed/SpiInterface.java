package unnamed;

import java.util.ArrayList;

/**
 * One SPI interface of a sensor as read from spi_frame_structure.xml: its protocol and the frames
 * a transfer is made of.
 */
public final class SpiInterface {
	/**
	 * "off-frame" when the response to a request comes in the next frame.
	 */
	public String protocol;
	public ArrayList<Frame> frames;

	public SpiInterface(String protocol_) {
		protocol = protocol_;
		frames = new ArrayList<Frame>();
	}
}
