/*
 * Keeps one shared DeviceConfig, stored by setConfig, and returns its six index values through
 * static getters; it also accepts board names by their suffix.
 */
package unnamed;

public final class BoardRegistry 
{
	/**
	 * Null until setConfig is called, so every getter called before then throws a
	 * NullPointerException.
	 */
	private static DeviceConfig config = null;
	
	public static Integer getPrimaryIndex() 
	{
		return config.primaryIndex;
	}
	
	public static Integer getSecondaryIndex() 
	{
		return config.secondaryIndex;
	}
	
	public static Integer getReadIndex() 
	{
		return config.readIndex;
	}
	
	public static Integer getWriteIndex() 
	{
		return config.writeIndex;
	}
	
	public static Integer getEnableIndex() 
	{
		return config.enableIndex;
	}
	
	public static Integer getResetIndex() 
	{
		return config.resetIndex;
	}
	
	public static void setConfig(DeviceConfig c) 
	{
		config = c;
	}
	
	public static boolean isSupportedBoard(String boardName) 
	{
		boolean supported = false;
		// Matches only the ending, so a name such as "X_PCB_29875CX" is accepted.
		if (boardName.endsWith("PCB_29875BX")) 
		{
			supported = true;
		} 
		else if (boardName.endsWith("PCB_29875CX")) 
		{
			supported = true;
		}
		return supported;
	}
}
