/*
 * Defines a sensor configuration that passes the connection callbacks and SPI flag to
 * DemoSensorBase with both extra flags false. It offers two user modes with values 0 and 3.
 */
package unnamed;

import java.io.IOException;

public final class GyroRangeSettings extends DemoSensorBase 
{
    public GyroRangeSettings(final DemoCallbacks connectionSettings, final boolean spiConnected) throws IOException 
    {
        super(connectionSettings, spiConnected, false, false);
    }
    
    @Override
    public final String[] getUserModes() 
    {
        return new String[] { "A: 0.5g / \u00b130\u00b0 10Hz", "B: 1.1g / \u00b190\u00b0 40Hz"};
    }

    @Override
    public final double getScaleFactor(final int rate) 
    {
        double intervalMs = 0.0;
	
        // Rate 0 gives 32768.0 and rate 1 gives 16384.0; any other rate keeps 0.0.
        switch (rate) 
        {
        case 0:
            intervalMs = 32768.0;
            break;
        case 1:
            intervalMs = 16384.0;
        }
	
        return intervalMs;
    }

    @Override
    public final int[] getUserModeValues() 
    {
        return new int[] { 0, 3 };
    }
}
