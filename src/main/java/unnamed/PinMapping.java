/*
 * Base for pin commands, with a name table indexed by pin number 0 to 10.
 */
package unnamed;

public abstract class PinMapping extends Command {

    public static final String[] pinNames = new String[] {
        "CSB", 
        "RESET/EXTRA4", 
        "INT/EXTRA5", 
        "EXTRA6", 
        "EXTRA1", 
        "EXTRA2", 
        "EXTRA3", 
        "PD/EXTRA7", 
        "SCK",
        "MOSI",
        "MISO"
    };

    /**
     * Indices past the table return null, and a negative index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getPinName(int pin)
   {
    	if(pin >= pinNames.length)
    	{
    		return null;
    	}
   
    	return pinNames[pin];
   }

}
