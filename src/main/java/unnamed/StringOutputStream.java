package unnamed;

import java.io.OutputStream;

public final class StringOutputStream extends OutputStream {
	public StringBuilder buffer = new StringBuilder();

	public final void appendLine(String s) {
		byte[] bs = s.getBytes();
		// A negative byte becomes U+FF80 to U+FFFF here, e.g. 0xC3 gives U+FFC3, while write(0xC3)
		// stores U+00C3.
		for (byte b : bs) this.buffer.append((char)b);
		bs = System.getProperty("line.separator").getBytes();
		for (byte b : bs) this.buffer.append((char)b);
	}

	public final void write(int b) { this.buffer.append((char)b); }
}
