/*
 * Assigns primary 2, read 0, write 1 and reset 3; secondary and enable stay null.
 */
package unnamed;

public final class Sca3200Config extends DeviceConfig 
{
	public Sca3200Config(BoardRegistry br) 
	{
		super(br);
		primaryIndex = new Integer(2);
		secondaryIndex = null;
		readIndex = new Integer(0);
		writeIndex = new Integer(1);
		enableIndex = null;
		resetIndex = new Integer(3);
		new Integer(4);
	}
}
