/*
 * Turns the values its superclass reads into code points by decoding UTF-8 sequences, so each read
 * returns one character.
 */
package unnamed;

final
class Utf8CharStream extends SeekableBuffer
{
	Utf8CharStream(SeekableBuffer charStream)
	{
		super(charStream);
	}

	@Override
	public final
	int read()
	{
		// Stray continuation bytes are skipped.
		int c;
		while ((c = super.read()) >= 128 && (c & 0xC0) != 192 && c != 65536);
		if (c >= 128 && c != 65536)
			if ((c & 0xF0) == 240)
			{
				// Four-byte lead, e.g. F0 9F 98 80 decodes to 0x1F600.
				c = (c & 7) << 6 | super.read() & 0x3F;
				c = c << 6 | super.read() & 0x3F;
				c = c << 6 | super.read() & 0x3F;
			} else
			if ((c & 0xE0) == 224)
			{
				c = (c & 0xF) << 6 | super.read() & 0x3F;
				c = c << 6 | super.read() & 0x3F;
			} else
			if ((c & 0xC0) == 192)
				c = (c & 0x1F) << 6 | super.read() & 0x3F;
		return c;
	}
}
