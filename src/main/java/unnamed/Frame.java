package unnamed;

import java.util.ArrayList;

/**
 * One SPI frame of an interface. bits holds AddressRange entries whose address is a single bit
 * number or "high:low", from the most significant bit down.
 */
public final class Frame {
	public String frameId;
	public String description;
	/**
	 * "yes" when the frame is shown.
	 */
	public String visibility;
	public ArrayList bits;

	public Frame(String frameId_, String description_, String visibility_) {
		frameId = frameId_;
		description = description_;
		visibility = visibility_;
		bits = new ArrayList();
	}
}
