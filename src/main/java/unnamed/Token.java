/*
 * Holds one scanned token: kind, text and where it starts.
 */
package unnamed;

public final
class Token
{
	public int kind;
	public String image;
	public int startPos;
	public int savedBufColumn;
	public int startColumn;
	public int startLine;

	public Token()
	{
	}
}
