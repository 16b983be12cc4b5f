package unnamed;

import java.io.OutputStream;

public final class StringOutputStream extends OutputStream {
	public StringBuilder buffer = new StringBuilder();

	public final void appendLine(String s) {
		byte[] bs = s.getBytes();
		// Each byte is taken as 0 to 255 here, e.g. 0xC3 gives U+00C3, just as write(0xC3)
		// stores U+00C3.
		for (byte b : bs) this.buffer.append((char)(b & 0xFF));
		bs = System.getProperty("line.separator").getBytes();
		for (byte b : bs) this.buffer.append((char)b);
	}

	public final void write(int b) { this.buffer.append((char)b); }
}
