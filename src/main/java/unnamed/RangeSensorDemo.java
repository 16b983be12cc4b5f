package unnamed;

import java.io.IOException;

/**
 * Controls the demo specific current FPGA sensor system
 */
public final class RangeSensorDemo extends DemoSensorBase
{

	/**
	 * Creates the demo environment to control the current FPGA sensor evaluation system.
	 */
	public RangeSensorDemo(DemoCallbacks callbackInterface, boolean isFftRequired) throws IOException
	{
		super(callbackInterface, isFftRequired, false, true);
	}

    @Override
    public final String[] getUserModes()
    {
    	// Labels follow the order of the ids in getMeasurementRangeIds and the cases of
    	// getScaleFactor.
    	String modes[] = {
    			//Select between the different measurement ranges
    			"1: 3g 70Hz", 
    			"2: 6g 70Hz", 
    			"3: 1.5g 70Hz", 
    			"4: 1.5g 10Hz"
    			};
    	return modes;
    }

	
	@Override
	public final int[] getUserModeValues()
	{
		int result[] = {0, 1, 2, 3};
		return result;
	}
	
	@Override
	public final double getScaleFactor(int range)
	{
		// Scale times range stays 8100: 2700 × 3 g, 1350 × 6 g, 5400 × 1.5 g. Any other id returns
		// 0.0.
		switch(range)
		{    
			case 0: return 2700.0;
			case 1: return 1350.0;
			case 2: return 5400.0;
			case 3: return 5400.0;
		}
		
		return 0.0;
	}


}
