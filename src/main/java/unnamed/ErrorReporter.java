/*
 * Formats parser error reports as text lines, appends them to a StringOutputStream and counts
 * them. Both public report methods go through writeMessage, which fills the line/column/message
 * template and hands the result to the sink's appendLine. errorCount rises by one per report,
 * after the line is written. reportErrorCode turns a numeric code into text first, while
 * reportError takes the text as given.
 */
package unnamed;

public final class ErrorReporter { 
	/**
	 * Running total of reports. It starts at 0, is never reset here and rises even for repeated
	 * position or text, so callers can test it against 0 after a parse.
	 */
	public int errorCount = 0;
	/**
	 * Output target supplied by the creator. Every message ends up in its buffer, followed by the
	 * system line separator.
	 */
	private StringOutputStream sink;
	/**
	 * Placeholders {0}, {1} and {2} take the line, column and message. writeMessage replaces only
	 * the first occurrence of each and skips any placeholder that is missing.
	 */
	private String messageTemplate = "-- line {0} col {1}: {2}";

	public ErrorReporter(StringOutputStream sink) {
		this.sink = sink;
	}
	
	private void writeMessage(int line, int col, String msg) {
        StringBuffer b = new StringBuffer(messageTemplate);
        int pos;
        
        // Each placeholder's 3 characters are deleted first, then the number is inserted as
        // decimal text at the same index, so it lands where the braces were.
        pos = b.indexOf("{0}");
        if (pos >= 0) {
        	b.delete(pos, pos + 3);
        	b.insert(pos, line);
        }
        pos = b.indexOf("{1}");
        if (pos >= 0) {
        	b.delete(pos, pos + 3);
        	b.insert(pos, col);
        }
        // {2} is handled last, so braces inside msg are never scanned. A message containing "{0}"
        // stays literal, and the inserted numbers cannot contain braces either.
        pos = b.indexOf("{2}");
        if (pos >= 0) {
        	b.replace(pos, pos + 3, msg);
        }

        // appendLine encodes the text with the platform charset, stores each byte as one char and
        // then adds the line separator.
        this.sink.appendLine(b.toString());
    }	

	/**
	 * Maps error code n to message text and reports it the same way reportError does. Codes 0 to
	 * 66 name a symbol the parser expected, and 67 to 87 name a construct that failed to parse.
	 * Any other value, negative included, gives "error n". Example: n 21 gives "\",\" expected"
	 * and n 200 gives "error 200".
	 */
	public final void reportErrorCode(int line, int col, int n) {
	    String msg;        
        switch (n) {
            case 0: 
            	msg = "EOF expected";
            	break;
            case 1:
            	msg = "identifier expected";
            	break;
            case 2:
            	msg = "decNumber expected";
            	break;
            case 3:
            	msg = "hexNumber expected";
            	break;
            case 4:
            	msg = "\"*\" expected";
            	break;
            case 5:
            	msg = "\"*#\" expected";
            	break;
            case 6:
            	msg = "\"*10\" expected";
            	break;
            case 7:
            	msg = "\"*11\" expected";
            	break;
            case 8:
            	msg = "\"*12\" expected";
            	break;
            case 9:
            	msg = "\"*20\" expected";
            	break;
            case 10:
            	msg = "\"*20s\" expected";
            	break;
            case 11:
            	msg = "\"*20m\" expected";
            	break;
            case 12:
            	msg = "\"*21\" expected";
            	break;
            case 13:
            	msg = "\"*22\" expected";
            	break;
            case 14:
            	msg = "\"*23\" expected";
            	break;
            case 15:
            	msg = "\"*24\" expected";
            	break;
            case 16:
            	msg = "\"*29\" expected";
            	break;
            case 17:
            	msg = "\"*80\" expected";
            	break;
            case 18:
            	msg = "\"*81\" expected";
            	break;
            case 19:
            	msg = "\"*87\" expected";
            	break;
            case 20:
            	msg = "\"#\" expected";
            	break;
            case 21:
            	msg = "\",\" expected";
            	break;
            case 22:
            	msg = "\"add\" expected";
            	break;
            case 23:
            	msg = "\"i2c\" expected";
            	break;
            case 24:
            	msg = "\"addr\" expected";
            	break;
            case 25:
            	msg = "\"all\" expected";
            	break;
            case 26:
            	msg = "\"none\" expected";
            	break;
            case 27:
            	msg = "\"pin\" expected";
            	break;
            case 28:
            	msg = "\"pinwait\" expected";
            	break;
            case 29:
            	msg = "\"s\" expected";
            	break;
            case 30:
            	msg = "\"ms\" expected";
            	break;
            case 31:
            	msg = "\"pout\" expected";
            	break;
            case 32:
            	msg = "\"pwr\" expected";
            	break;
            case 33:
            	msg = "\"repeat\" expected";
            	break;
            case 34:
            	msg = "\"end\" expected";
            	break;
            case 35:
            	msg = "\"send\" expected";
            	break;
            case 36:
            	msg = "\"raw\" expected";
            	break;
            case 37:
            	msg = "\"dec\" expected";
            	break;
            case 38:
            	msg = "\"hex\" expected";
            	break;
            case 39:
            	msg = "\"sendstr\" expected";
            	break;
            case 40:
            	msg = "\"spi\" expected";
            	break;
            case 41:
            	msg = "\"setup\" expected";
            	break;
            case 42:
            	msg = "\"k\" expected";
            	break;
            case 43:
            	msg = "\"m\" expected";
            	break;
            case 44:
            	msg = "\"mode\" expected";
            	break;
            case 45:
            	msg = "\"stop\" expected";
            	break;
            case 46:
            	msg = "\"sweep\" expected";
            	break;
            case 47:
            	msg = "\"list\" expected";
            	break;
            case 48:
            	msg = "\"query\" expected";
            	break;
            case 49:
            	msg = "\"timestamp\" expected";
            	break;          
            case 50:
            	msg = "\"start\" expected";
            	break;
            case 51:
            	msg = "\"delta\" expected";
            	break;
            case 52:
            	msg = "\"updater\" expected";
            	break;
            case 53:
            	msg = "\"fixed\" expected";
            	break;
            case 54:
            	msg = "\"vmeas\" expected";
            	break;
            case 55:
            	msg = "\"v\" expected";
            	break;
            case 56:
            	msg = "\"mv\" expected";
            	break;
            case 57:
            	msg = "\"uv\" expected";
            	break;
            case 58:
            	msg = "\"wait\" expected";
            	break;
            case 59:
            	msg = "\".\" expected";
            	break;
            case 60:
            	msg = "\"interval\" expected";
            	break;
            case 61:
            	msg = "\"sync\" expected";
            	break;
            case 62:
            	msg = "\"char\" expected";
            	break;
            case 63:
            	msg = "\"zero\" expected";
            	break;
            case 64:
            	msg = "\";\" expected";
            	break;
            case 65:
            	msg = "\"i\" expected";
            	break;
            case 66:
            	msg = "??? expected";
            	break;
            case 67:
            	msg = "invalid ComfCmdDecl";
            	break;
            case 68:
            	msg = "invalid CmdDecNumDecl";
            	break;
            case 69:
            	msg = "invalid ExecLoopCountDecl";
            	break;
            case 70:
            	msg = "invalid RemoveMacroDecl";
            	break;
            // Codes 71 to 86 share one text, so the report alone does not tell which of them
            // occurred. Only the default branch puts the number in the message.
            case 71:
            	msg = "invalid DataTransCmdDecl";
            	break;
            case 72:
            	msg = "invalid DataTransCmdDecl";
            	break;
            case 73:
            	msg = "invalid DataTransCmdDecl";
            	break;
            case 74:
            	msg = "invalid DataTransCmdDecl";
            	break;
            case 75:
            	msg = "invalid DataTransCmdDecl";
            	break;
            case 76:
            	msg = "invalid DataTransCmdDecl";
            	break;
            case 77:
            	msg = "invalid DataTransCmdDecl";
            	break;
            case 78:
            	msg = "invalid DataTransCmdDecl";
            	break;
            case 79:
            	msg = "invalid DataTransCmdDecl";
            	break;
            case 80:
            	msg = "invalid DataTransCmdDecl";
            	break;
            case 81:
            	msg = "invalid DataTransCmdDecl";
            	break;
            case 82:
            	msg = "invalid DataTransCmdDecl";
            	break;
            case 83:
            	msg = "invalid DataTransCmdDecl";
            	break;
            case 84:
            	msg = "invalid DataTransCmdDecl";
            	break;
            case 85:
            	msg = "invalid DataTransCmdDecl";
            	break;
            case 86:
            	msg = "invalid DataTransCmdDecl";
            	break;
            case 87:
            	msg = "invalid NumericParameter";
            	break;
            default:
            	msg = new StringBuilder("error ").append(n).toString();
            	break;
        }
        // The message is written before errorCount is incremented, so an exception thrown while
        // writing leaves the count unchanged.
        writeMessage(line, col, msg);
        errorCount++;
    }

	/**
	 * Reports free-form text with the same template and counting as reportErrorCode, for errors
	 * that have no numeric code.
	 */
	public final void reportError(int line, int col, String msg) {
        writeMessage(line, col, msg);
        errorCount++;
    }
}
