/*
 * Chained hash table, bucketed by code modulo 128, mapping character codes to tokenizer start
 * states.
 */
package unnamed;

final
class CharTable
{
	TableEntry[] buckets;

	CharTable()
	{
		buckets = new TableEntry[128];
	}

	public final
	void addEntry(int ch, int kind)
	{
		TableEntry entry = new TableEntry(ch, kind);
		int index = ch % 128;
		entry.next = buckets[index];
		buckets[index] = entry;
	}
}
