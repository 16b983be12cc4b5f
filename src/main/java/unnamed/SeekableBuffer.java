package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Buffers an InputStream or a RandomAccessFile
 */

public class SeekableBuffer {
	// buffered part of input
	public byte[] buffer;
	// position of buffered part in input
	private int bufferStart;
	// position of end of buffer relative to input
	private int bufferEnd;
	// end of input (in absolute position)
	private int limit;
	// current position in input (relative to buffer)
	private int bufferPos;
	// input
	private RandomAccessFile file;
	private InputStream input;

	public SeekableBuffer(InputStream input) {
		this.input = input;
		this.bufferPos = 0;
		this.bufferStart = 0;
		this.bufferEnd = 0;
		this.limit = 0;
		this.buffer = new byte[1024];
	}

	protected SeekableBuffer(SeekableBuffer b) {
		// The byte array itself is shared, not copied.
		this.buffer = b.buffer;
		this.bufferStart = b.bufferStart;
		this.bufferEnd = b.bufferEnd;
		this.limit = b.limit;
		this.bufferPos = b.bufferPos;
		this.file = b.file;
		this.input = b.input;
		b.file = null; // file is now shared - it must only be closed once
	}

	protected void finalize() throws Throwable {
	    super.finalize();
		SeekableBuffer buffer = this;
		if (buffer.file != null) {
			try { buffer.file.close(); buffer.file = null; }
			catch (IOException ex) { throw new BufferException(ex.getMessage()); }
		}
	}

	/**
	 * Returns 0..255, or 65536 once input is exhausted; this is never -1.
	 */
	public int read() {
		if (this.bufferPos < this.bufferEnd) {
			return this.buffer[this.bufferPos++] & 0xff;  // mask out sign bits
		} else if (this.position() < this.limit) {
			// Reached only when a file backs the buffer; in stream mode the buffer always ends at
			// limit.
			this.seek(this.position());  // buffer next part
			return this.buffer[this.bufferPos++] & 0xff;  // mask out sign bits
		} else if (this.input != null && this.fill() > 0) {
			return this.buffer[this.bufferPos++] & 0xff;  // mask out sign bits
		} else {
			return 65536;  // end of input
		}
	}

	public final int peek() {
		int currPos = this.position();
		int ch = this.read();
		this.seek(currPos);
		return ch;
	}

	public final int position() {
		return this.bufferPos + this.bufferStart;
	}

	public final void seek(int pos) {
		// Stream mode keeps all input in the buffer from position 0. A forward seek first reads
		// until pos is buffered or the stream ends.
		if (pos >= this.limit && this.input != null) {
			while (pos >= this.limit && this.fill() > 0);  // must read stream completely to pos
		}
		if (pos < 0 || pos > this.limit) {
			throw new BufferException("buffer out of bounds access, position: " + pos);
		}
		if (pos >= this.bufferStart && pos < this.bufferStart + this.bufferEnd) {  // already in buffer
			this.bufferPos = pos - this.bufferStart;
		} else if (this.file != null) {
			try {
				this.file.seek(pos);
				this.bufferEnd = this.file.read(this.buffer);
				this.bufferStart = pos;
				this.bufferPos = 0;
			} catch (IOException ex) { throw new BufferException(ex.getMessage()); }
		} else {  // must be a buffered stream
			// In stream mode only pos == limit gets here. Parking at the end makes the next read
			// call fill.
			this.bufferPos = this.limit - this.bufferStart;
		}
	}

	// only called for stream from input
	private int fill() {
		int freeLen = this.buffer.length - this.bufferEnd;
		if (freeLen == 0) {  // buffer full, need to expand it
			// Doubling keeps appends cheap: 1024 bytes grow to 2048, then 4096.
			byte[] newBuf = new byte[this.bufferEnd << 1];
			System.arraycopy(this.buffer, 0, newBuf, 0, this.bufferEnd);
			this.buffer = newBuf;
			freeLen = this.bufferEnd;
		}
		int len = 0;
		try { len = this.input.read(this.buffer, this.bufferEnd, freeLen); }
		catch (IOException ex) { throw new BufferException(ex.getMessage()); }
		// The -1 returned at end of stream becomes 0. So a positive return always means new bytes,
		// and limit stays equal to bufferEnd.
		if (len > 0) this.limit = this.bufferEnd += len; else len = 0;
		return len;
	}
}
