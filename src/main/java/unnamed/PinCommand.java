/*
 * Builds pin commands in the inherited text field: PIN,type; queries one pin, and the two-argument
 * form gives PINWAIT,type,timeout;, e.g. (4, 100) gives PINWAIT,4,100;.
 */
package unnamed;

public class PinCommand extends PinMapping {
    
    public PinCommand(int type)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("PIN");
        sb.append(",");
        sb.append(String.valueOf(type));
        sb.append(";");
        text = sb.toString();
    }
    
    public PinCommand(int type, int timeout)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("PINWAIT");
        sb.append(",");
        sb.append(String.valueOf(type));
        sb.append(",");
        sb.append(String.valueOf(timeout));
        sb.append(";");
        text = sb.toString();
    }
}
