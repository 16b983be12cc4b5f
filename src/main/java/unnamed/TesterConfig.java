/*
 * Assigns all six indexes 0 through 5, in order: primary, secondary, read, write, enable, reset.
 */
package unnamed;

public final class TesterConfig extends DeviceConfig 
{
	public TesterConfig(BoardRegistry br) 
	{
		super(br);
		primaryIndex = new Integer(0);
		secondaryIndex = new Integer(1);
		readIndex = new Integer(2);
		writeIndex = new Integer(3);
		enableIndex = new Integer(4);
		resetIndex = new Integer(5);
		new Integer(6);
	}
}
