/*
 * Defines a sensor configuration that passes the connection callbacks and SPI flag to
 * DemoSensorBase with both extra flags set to true. It offers four user modes whose values 0 to 3
 * select a scale factor in getScaleFactor.
 */
package unnamed;

import java.io.IOException;

public final class AccelRangeSettings extends DemoSensorBase 
{
    public AccelRangeSettings(final DemoCallbacks connectionSettings, final boolean spiConnected) throws IOException 
    {
        super(connectionSettings, spiConnected, true, true);
    }
    
    @Override
    public final double getScaleFactor(final int rate) 
    {
        double intervalMs = 0.0;
	
        // Rates 2 and 3 both give 12000.0. Any rate outside 0..3 matches no case and leaves the
        // initial 0.0.
        switch (rate) 
        {
        case 0:
            intervalMs = 6000.0;
            break;
        case 1:
            intervalMs = 3000.0;
            break;
        case 2:
            intervalMs = 12000.0;
            break;
        case 3:
            intervalMs = 12000.0;
            break;
        }
	
        return intervalMs;
    }
    
    @Override
    public final String[] getUserModes() 
    {
        return new String[] { "1: 1.8g / \u00b190\u00b0 40Hz", "2: 3.6g / \u00b190\u00b0 70Hz", "3: \u00b110\u00b0 10Hz",
                "4: \u00b110\u00b0 10Hz low noise"};
    }

    @Override
    public final int[] getUserModeValues() 
    {
        return new int[] { 0, 1, 2, 3 };
    }
}
