package unnamed;

import java.io.InputStream;

public final class StringInputStream extends InputStream {
	private byte[] data;
	private int position = 0;
	
	/**
	 * Bytes use the platform default charset; an empty string reads -1 at once.
	 */
	public StringInputStream(String s) {
		this.data = s.getBytes();
	}
	
	public final int read() {
		if (this.position > this.data.length - 1) return -1;
		else return data[this.position++] & 0xff;  // a 0xFF byte must not read as end of stream
	}
}
