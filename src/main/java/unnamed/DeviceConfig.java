/*
 * Holds six Integer indexes that subclass constructors assign and BoardRegistry's static getters
 * read back.
 */
package unnamed;

public abstract class DeviceConfig
{
	protected Integer primaryIndex;
	protected Integer secondaryIndex;
	protected Integer readIndex;
	protected Integer writeIndex;
	protected Integer enableIndex;
	protected Integer resetIndex;
	
	public DeviceConfig(BoardRegistry br)
	{
		
	}
}
