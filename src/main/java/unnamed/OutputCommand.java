/*
 * Holds a pin-output command string of the form POUT,index,state; in the inherited text field,
 * e.g. index 2 and state 1 give POUT,2,1;.
 */
package unnamed;

public final class OutputCommand extends PinMapping {

    public OutputCommand(int index, int state)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("POUT");
        sb.append(",");
        sb.append(String.valueOf(index));
        sb.append(",");
        sb.append(String.valueOf(state));
        sb.append(";");
        text = sb.toString();
    }
}
