/*
 * One bucket-chain node linking a character code to its start state.
 */
package unnamed;

final
class TableEntry
{
	public int ch;
	public int kind;
	public TableEntry next;

	public
	TableEntry(int ch, int kind)
	{
		this.ch = ch;
		this.kind = kind;
	}
}
