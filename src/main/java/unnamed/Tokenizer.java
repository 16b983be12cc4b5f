/*
 * Splits a character stream into tokens, one per nextToken call. nextChar is the single reader: it
 * advances a seekable buffer, tracks line and column, and gives a lowercased code for matching
 * while keeping the original character for token text. nextToken skips whitespace and comments,
 * picks a start state from the static character table, then runs a state machine that remembers
 * the last accepted prefix and rewinds to it when a longer match dead-ends. Identifier results are
 * finally looked up in the keyword map.
 */
package unnamed;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final
class Tokenizer
{
	/**
	 * Replaced by a UTF-8 decoding wrapper when a byte order mark is found; every read, peek,
	 * position and seek below goes through this field.
	 */
	public SeekableBuffer charStream;
	/**
	 * Token being built by nextToken; checkKeyword may rewrite its kind.
	 */
	private Token currentToken;
	/**
	 * Lowercased code of the current character, used for all matching; 65536 is kept as is and
	 * makes appendChar stop advancing.
	 */
	private int curCode;
	/**
	 * Buffer position the current character was read from; seeking to it and calling nextChar
	 * re-reads that character.
	 */
	private int bufPos;
	/**
	 * Characters read since the start (after any byte order mark), starting at -1 so the first
	 * gets 0; newlines do not reset it.
	 */
	private int prevColumn;
	/**
	 * Column within the line: 0 on a newline character, 1 on the first character after it.
	 */
	private int column;
	/**
	 * One-based line number, bumped when nextChar reads a newline or a lone carriage return.
	 */
	private int line;
	/**
	 * Newlines still owed after a skipped comment; nextChar returns them before reading again.
	 */
	private int pendingLines;

	/**
	 * Maps each character that can start a token to its start state; built once in the static
	 * block.
	 */
	private static CharTable charTable;
	/**
	 * Lowercase identifier text to token kind; consulted only for kind 1 results.
	 */
	private static Map keywords;

	private Token lookahead;

	/**
	 * Current character in its original case, copied into token text.
	 */
	private char curChar;
	/**
	 * Text of the token in progress; doubled when full.
	 */
	private char[] tokenBuffer;
	private int tokenLength;

	static
	{
		// Values stored here are start states for nextToken, not token kinds: letters, '_' and '|'
		// start identifiers (1), '1' to '9' decimals (2), '0' the hex-or-decimal state (5), '*'
		// the star state (24), and '#', ',', '.', ';' the one-character states 20 to 23.
		charTable = new CharTable();
		keywords = new HashMap();
		for (int code = (int)'_'; code <= (int)'_'; code += 1)
			charTable.addEntry(code, 1);
		for (int code = (int)'a'; code <= (int)'z'; code += 1)
			charTable.addEntry(code, 1);
		for (int code = (int)'|'; code <= (int)'|'; code += 1)
			charTable.addEntry(code, 1);
		for (int code = (int)'0'; code <= (int)'0'; code += 1)
			charTable.addEntry(code, 5);
		for (int code = (int)'1'; code <= (int)'9'; code += 1)
			charTable.addEntry(code, 2);
		charTable.addEntry((int)'*', 24);
		charTable.addEntry((int)'#', 20);
		charTable.addEntry((int)',', 21);
		charTable.addEntry((int)'.', 22);
		charTable.addEntry((int)';', 23);
		// 65536 maps to state -1, which yields kind 0 with empty text; it lands in bucket 0 since
		// 65536 % 128 is 0.
		charTable.addEntry(65536, -1);
		// Keys are lowercase because checkKeyword lowercases the text first; '*' is reached when
		// the star state returns a lone '*'.
		keywords.put("*", new Integer(4));
		keywords.put("add", new Integer(22));
		keywords.put("i2c", new Integer(23));
		keywords.put("addr", new Integer(24));
		keywords.put("all", new Integer(25));
		keywords.put("none", new Integer(26));
		keywords.put("pin", new Integer(27));
		keywords.put("pinwait", new Integer(28));
		keywords.put("s", new Integer(29));
		keywords.put("ms", new Integer(30));
		keywords.put("pout", new Integer(31));
		keywords.put("pwr", new Integer(32));
		keywords.put("repeat", new Integer(33));
		keywords.put("end", new Integer(34));
		keywords.put("send", new Integer(35));
		keywords.put("raw", new Integer(36));
		keywords.put("dec", new Integer(37));
		keywords.put("hex", new Integer(38));
		keywords.put("sendstr", new Integer(39));
		keywords.put("spi", new Integer(40));
		keywords.put("setup", new Integer(41));
		keywords.put("k", new Integer(42));
		keywords.put("m", new Integer(43));
		keywords.put("mode", new Integer(44));
		keywords.put("stop", new Integer(45));
		keywords.put("sweep", new Integer(46));
		keywords.put("list", new Integer(47));
		keywords.put("query", new Integer(48));
		keywords.put("timestamp", new Integer(49));
		keywords.put("start", new Integer(50));
		keywords.put("delta", new Integer(51));
		keywords.put("updater", new Integer(52));
		keywords.put("fixed", new Integer(53));
		keywords.put("vmeas", new Integer(54));
		keywords.put("v", new Integer(55));
		keywords.put("mv", new Integer(56));
		keywords.put("uv", new Integer(57));
		keywords.put("wait", new Integer(58));
		keywords.put("interval", new Integer(60));
		keywords.put("sync", new Integer(61));
		keywords.put("char", new Integer(62));
		keywords.put("zero", new Integer(63));
		keywords.put("i", new Integer(65));
	}

	public
	Tokenizer(InputStream in)
	{
		tokenBuffer = new char[16];
		charStream = new SeekableBuffer(in);
		// bufPos -1 before any read, and prevColumn -1 so the first character gets index 0.
		bufPos = -1;
		line = 1;
		column = 0;
		prevColumn = -1;
		pendingLines = 0;
		// Primes curCode with the first character, which the byte order mark check and nextToken
		// both need.
		nextChar();
		// a UTF-8 byte order mark switches the input to UTF-8 decoding
		if (curCode == 0xEF)
		{
			nextChar();
			int nextByte = curCode;
			nextChar();
			// The two following bytes must complete the EF BB BF mark, otherwise BufferException.
			if (nextByte != 0xBB || curCode != 0xBF)
				throw new BufferException("Illegal byte order mark at start of file");
			charStream = new Utf8CharStream(charStream);
			// Resets the column counters so the mark is not counted, then reads the first decoded
			// character.
			column = 0;
			prevColumn = -1;
			nextChar();
		}
		lookahead = new Token();
	}

	private
	void nextChar()
	{
		if (pendingLines > 0)
		{
			// Owed newlines leave line and column untouched, since the comment's real newlines
			// were already counted.
			curCode = (int)'\n';
			pendingLines -= 1;
		}
		else
		{
			// bufPos is taken before the read, so it names where the new current character sits.
			bufPos = charStream.position();
			curCode = charStream.read();
			column += 1;
			prevColumn += 1;
			// A lone carriage return counts as a newline; in CR LF the CR stays and only the LF
			// bumps the line, so each break counts once.
			if (curCode == (int)'\r' && ((int)charStream.peek() != (int)'\n'))
				curCode = (int)'\n';
			if (curCode == (int)'\n')
			{
				line += 1;
				column = 0;
			}
		}
		// 65536 is outside the char range, so it is neither narrowed nor lowercased; 'A' matches
		// as 'a' but stays 'A' in the token text.
		if (curCode != 65536)
		{
			curChar = (char)curCode;
			curCode = Character.toLowerCase(curCode);
		}
	}

	/**
	 * Moves the current character into the token text and advances; at 65536 it appends nothing
	 * and stays put, so repeated calls cannot run past the end.
	 */
	private
	void appendChar()
	{
		// Grows before writing, so the store below always has room: 16, 32, 64 and so on.
		if (tokenLength >= tokenBuffer.length)
		{
			char[] newBuffer = new char[2 * tokenBuffer.length];
			System.arraycopy(tokenBuffer, 0, newBuffer, 0, tokenBuffer.length);
			tokenBuffer = newBuffer;
		}
		if (curCode != 65536)
		{
			tokenBuffer[tokenLength++] = curChar;
			nextChar();
		}
	}

	/**
	 * Called with curCode on '/'. Returns true after consuming a '//' comment through its newline;
	 * returns false with the input consumed if 65536 comes first, or after restoring the '/' as
	 * current when the next character is not '/'.
	 */
	private
	boolean skipLineComment()
	{
		int oldBufferPos = bufPos;
		int oldLine = line;
		int oldColumn = column;
		int oldPrevColumn = prevColumn;
		nextChar();
		if (curCode == (int)'/')
		{
			nextChar();
			while (true)
			{
				if (curCode == (int)'\n')
				{
					// The newline just read is already counted in line, so this is 1; the next
					// nextChar yields it as a '\n' and the comment reads as whitespace.
					pendingLines = line - oldLine;
					nextChar();
					return true;
				}
				else if (curCode == 65536)
					return false;
				else
					nextChar();
			}
		}
		// Seeks back to the '/' and re-reads it, then restores the counters after nextChar because
		// that call bumped them.
		charStream.seek(oldBufferPos);
		nextChar();
		line = oldLine;
		column = oldColumn;
		prevColumn = oldPrevColumn;
		return false;
	}

	private
	boolean skipBlockComment()
	{
		int commentLevel = 1;
		int oldBufferPos = bufPos;
		int oldLine = line;
		int oldColumn = column;
		int oldPrevColumn = prevColumn;
		nextChar();
		if (curCode == (int)'*')
		{
			nextChar();
			while (true)
			{
				if (curCode == (int)'*')
				{
					nextChar();
					if (curCode == (int)'/')
					{
						commentLevel -= 1;
						if (commentLevel == 0)
						{
							// Equals the lines the comment spanned, e.g. 2 for one running over
							// three lines, 0 for one on a single line; those newlines come back as
							// whitespace.
							pendingLines = line - oldLine;
							nextChar();
							return true;
						}
						else
							nextChar();
					}
				}
				else if (curCode == (int)'/')
				{
					nextChar();
					if (curCode == (int)'*')
					{
						commentLevel += 1;
						nextChar();
					}
				}
				else if (curCode == 65536)
					return false;
				else
					nextChar();
			}
		}
		// Not a comment: restore the '/' and the counters as in skipLineComment.
		charStream.seek(oldBufferPos);
		nextChar();
		line = oldLine;
		column = oldColumn;
		prevColumn = oldPrevColumn;
		return false;
	}

	/**
	 * Replaces kind 1 with the keyword kind when the lowercased text is in the map, e.g. 'Repeat'
	 * becomes 33; other identifiers keep kind 1.
	 */
	private
	void checkKeyword()
	{
		String image;
		image = currentToken.image;
		String key = image.toLowerCase();
		Object obj = keywords.get(key);
		if (obj != null)
			currentToken.kind = ((Integer)obj).intValue();
	}

	/**
	 * At end of input each call yields kind 0 with empty text, and a first character whose
	 * lowercase is not in the table yields kind 66 holding just that character.
	 */
	final
	Token nextToken()
	{
		while (true)
		{
			// Skips space, tab, LF and CR, plus comments; a '/' that starts neither comment falls
			// through and becomes a kind 66 token.
			if (curCode == (int)' ' || (curCode >= (int)'\011' && curCode <= (int)'\012') || curCode == (int)'\015')
			{
				nextChar();
				continue;
			}
			if (curCode == (int)'/' && skipLineComment())
				continue;
			if (curCode == (int)'/' && skipBlockComment())
				continue;
			break;
		}
		// 66 means no accepting prefix yet; accepting states store their kind in token and the
		// position just after their text in tokenPos.
		int token = 66;
		int tokenPos = bufPos;
		currentToken = new Token();
		// Start position and counters are saved so state 0 can rewind here.
		currentToken.startPos = bufPos;
		currentToken.startColumn = column;
		currentToken.startLine = line;
		currentToken.savedBufColumn = prevColumn;
		// initial state from the character table, 0 for characters not listed
		TableEntry entry;
		// The chain walk compares exact codes because unrelated codes share buckets, e.g. 'a' (97)
		// and 225.
		for (entry = charTable.buckets[curCode % 128]; entry != null && entry.ch != curCode; entry = entry.next)
			;
		int state = entry == null ? 0 : entry.kind;
		// The first character is consumed before the loop, so the states below test the second one
		// onward.
		tokenLength = 0;
		appendChar();
		while (true)
		{
			switch (state)
			{
			case -1:
				currentToken.kind = 0;
				currentToken.image = new String(tokenBuffer, 0, tokenLength);
				return currentToken;
			// Dead end: if an earlier state accepted, rewind and re-read just the accepted prefix;
			// e.g. '*2x' accepts '*' at the '2', fails at 'x', returns '*' (keyword kind 4) and
			// the next token starts at '2'.
			case 0:
				if (token != 66)
				{
					tokenLength = tokenPos - currentToken.startPos;
					charStream.seek(currentToken.startPos);
					nextChar();
					// Counters are restored after the re-reading nextChar, which bumped them; the
					// loop below then advances them over the prefix.
					line = currentToken.startLine;
					column = currentToken.startColumn;
					prevColumn = currentToken.savedBufColumn;
					int i;
					// After the first character is re-read, tokenLength more calls leave curCode
					// on the first character past the prefix.
					for (i = 0; i < tokenLength; i += 1)
						nextChar();
				}
				currentToken.kind = token;
				currentToken.image = new String(tokenBuffer, 0, tokenLength);
				// Only identifier prefixes get keyword lookup; other remembered kinds are returned
				// as is.
				if (token == 1)
					checkKeyword();
				return currentToken;
			// Identifier: letters, digits, '_' and '|' after the first character; checkKeyword
			// settles the kind.
			case 1:
				tokenPos = bufPos;
				token = 1;
				if (curCode >= (int)'0' && curCode <= (int)'9' || curCode == (int)'_' || curCode >= (int)'a' && curCode <= (int)'z' || curCode == (int)'|')
				{
					appendChar();
					state = 1;
				}
				else
				{
					currentToken.kind = 1;
					currentToken.image = new String(tokenBuffer, 0, tokenLength);
					checkKeyword();
					return currentToken;
				}
				continue;
			// Decimal digits; a leading '0' goes to state 5 instead.
			case 2:
				tokenPos = bufPos;
				token = 2;
				if (curCode >= (int)'0' && curCode <= (int)'9')
				{
					appendChar();
					state = 2;
				}
				else
				{
					currentToken.kind = 2;
					currentToken.image = new String(tokenBuffer, 0, tokenLength);
					return currentToken;
				}
				continue;
			// After '0x' a hex digit is required; without one state 0 rewinds to the '0' held as
			// kind 2, so '0xg' gives '0' then 'xg'.
			case 3:
				if (curCode >= (int)'0' && curCode <= (int)'9' || curCode >= (int)'a' && curCode <= (int)'f')
				{
					appendChar();
					state = 4;
				}
				else
					state = 0;
				continue;
			// Hex digits in either case, since curCode is lowercased; kind 3.
			case 4:
				tokenPos = bufPos;
				token = 3;
				if (curCode >= (int)'0' && curCode <= (int)'9' || curCode >= (int)'a' && curCode <= (int)'f')
				{
					appendChar();
					state = 4;
				}
				else
				{
					currentToken.kind = 3;
					currentToken.image = new String(tokenBuffer, 0, tokenLength);
					return currentToken;
				}
				continue;
			// A lone '0' is kind 2 and does not take more digits, so '012' scans as '0' then '12'.
			case 5:
				tokenPos = bufPos;
				token = 2;
				if (curCode == (int)'x')
				{
					appendChar();
					state = 3;
				}
				else
				{
					currentToken.kind = 2;
					currentToken.image = new String(tokenBuffer, 0, tokenLength);
					return currentToken;
				}
				continue;
			// States 6 to 23 accept at once with the fixed kind shown; 22 and 23, reached from '.'
			// and ';', give kinds 59 and 64.
			case 6:
				currentToken.kind = 5;
				currentToken.image = new String(tokenBuffer, 0, tokenLength);
				return currentToken;
			case 7:
				currentToken.kind = 6;
				currentToken.image = new String(tokenBuffer, 0, tokenLength);
				return currentToken;
			case 8:
				currentToken.kind = 7;
				currentToken.image = new String(tokenBuffer, 0, tokenLength);
				return currentToken;
			case 9:
				currentToken.kind = 8;
				currentToken.image = new String(tokenBuffer, 0, tokenLength);
				return currentToken;
			case 10:
				currentToken.kind = 10;
				currentToken.image = new String(tokenBuffer, 0, tokenLength);
				return currentToken;
			case 11:
				currentToken.kind = 11;
				currentToken.image = new String(tokenBuffer, 0, tokenLength);
				return currentToken;
			case 12:
				currentToken.kind = 12;
				currentToken.image = new String(tokenBuffer, 0, tokenLength);
				return currentToken;
			case 13:
				currentToken.kind = 13;
				currentToken.image = new String(tokenBuffer, 0, tokenLength);
				return currentToken;
			case 14:
				currentToken.kind = 14;
				currentToken.image = new String(tokenBuffer, 0, tokenLength);
				return currentToken;
			case 15:
				currentToken.kind = 15;
				currentToken.image = new String(tokenBuffer, 0, tokenLength);
				return currentToken;
			case 16:
				currentToken.kind = 16;
				currentToken.image = new String(tokenBuffer, 0, tokenLength);
				return currentToken;
			case 17:
				currentToken.kind = 17;
				currentToken.image = new String(tokenBuffer, 0, tokenLength);
				return currentToken;
			case 18:
				currentToken.kind = 18;
				currentToken.image = new String(tokenBuffer, 0, tokenLength);
				return currentToken;
			case 19:
				currentToken.kind = 19;
				currentToken.image = new String(tokenBuffer, 0, tokenLength);
				return currentToken;
			case 20:
				currentToken.kind = 20;
				currentToken.image = new String(tokenBuffer, 0, tokenLength);
				return currentToken;
			case 21:
				currentToken.kind = 21;
				currentToken.image = new String(tokenBuffer, 0, tokenLength);
				return currentToken;
			case 22:
				currentToken.kind = 59;
				currentToken.image = new String(tokenBuffer, 0, tokenLength);
				return currentToken;
			case 23:
				currentToken.kind = 64;
				currentToken.image = new String(tokenBuffer, 0, tokenLength);
				return currentToken;
			// After '*': '#', '1', '2' or '8' lead to the longer '*' forms; anything else returns
			// '*' alone, which checkKeyword turns into kind 4, and a later dead end rewinds to
			// that same '*'.
			case 24:
				tokenPos = bufPos;
				token = 1;
				if (curCode == (int)'#')
				{
					appendChar();
					state = 6;
				}
				else if (curCode == (int)'1')
				{
					appendChar();
					state = 25;
				}
				else if (curCode == (int)'2')
				{
					appendChar();
					state = 26;
				}
				else if (curCode == (int)'8')
				{
					appendChar();
					state = 27;
				}
				else
				{
					currentToken.kind = 1;
					currentToken.image = new String(tokenBuffer, 0, tokenLength);
					checkKeyword();
					return currentToken;
				}
				continue;
			// '*1' needs 0, 1 or 2 next (kinds 6, 7, 8); otherwise rewind to '*'.
			case 25:
				if (curCode == (int)'0')
				{
					appendChar();
					state = 7;
				}
				else if (curCode == (int)'1')
				{
					appendChar();
					state = 8;
				}
				else if (curCode == (int)'2')
				{
					appendChar();
					state = 9;
				}
				else
					state = 0;
				continue;
			// '*2' takes 0, 1 to 4 or 9: '*21' to '*24' give kinds 12 to 15, '*29' kind 16, and
			// '*20' goes on to state 28.
			case 26:
				if (curCode == (int)'0')
				{
					appendChar();
					state = 28;
				}
				else if (curCode == (int)'1')
				{
					appendChar();
					state = 12;
				}
				else if (curCode == (int)'2')
				{
					appendChar();
					state = 13;
				}
				else if (curCode == (int)'3')
				{
					appendChar();
					state = 14;
				}
				else if (curCode == (int)'4')
				{
					appendChar();
					state = 15;
				}
				else if (curCode == (int)'9')
				{
					appendChar();
					state = 16;
				}
				else
					state = 0;
				continue;
			// '*8' takes 0, 1 or 7 for kinds 17, 18 and 19.
			case 27:
				if (curCode == (int)'0')
				{
					appendChar();
					state = 17;
				}
				else if (curCode == (int)'1')
				{
					appendChar();
					state = 18;
				}
				else if (curCode == (int)'7')
				{
					appendChar();
					state = 19;
				}
				else
					state = 0;
				continue;
			// '*20' alone is kind 9, with 's' kind 10 and with 'm' kind 11; matching is
			// lowercased, so '*20S' also gives kind 10.
			case 28:
				tokenPos = bufPos;
				token = 9;
				if (curCode == (int)'s')
				{
					appendChar();
					state = 10;
				}
				else if (curCode == (int)'m')
				{
					appendChar();
					state = 11;
				}
				else
				{
					currentToken.kind = 9;
					currentToken.image = new String(tokenBuffer, 0, tokenLength);
					return currentToken;
				}
				continue;
			default:
				continue;
			}
		}
	}
}
