/*
 * Builds the text of single protocol commands, one constructor per command type. Each text is a
 * keyword, comma-separated fields and a closing ';', and CommandFormatter concatenates these texts
 * into batches.
 */
package unnamed;

public class ProtocolCommand extends Command
{
    public ProtocolCommand(int bus, int uadd, String txBuffer)
    {
        // Only txBuffer reaches the text: "0A" gives "I2C,ADDR,1,10,0A;" for any bus and uadd.
        text = "I2C";
        text += "," + "ADDR";
        text += "," + "1";
        text += "," + "10";
        text += "," + txBuffer;
        text += ";";
    }

    public ProtocolCommand(int bus, String sadd, int sadds, String txBuffer)
    {
        text = "I2C";
        text += "," + "2";
        text += "," + sadd;
        text += "," + String.valueOf(sadds);
        text += "," + txBuffer;
        text += ";";
    }

    public ProtocolCommand(int ipcId, String uadd, int uaddsizebytes, int times, String rst)
    {
        text = "IMEAS";
        text += "," + "0";
        text += "," + uadd;
        text += "," + "100";
        text += "," + "0";
        // "AUTO" leaves out the last field. For example, uadd "3" with rst "5" gives
        // "IMEAS,0,3,100,0,5;". A null rst throws NullPointerException.
        if (!rst.equals("AUTO"))
        {
            text += "," + rst;
        }
        text += ";";
    }

    public ProtocolCommand(int []muxBatch)
    {
        text = "PWR";
        // {1,0,1} gives "PWR,1,0,1;", and an empty array gives "PWR;".
        for (int j : muxBatch)
        {
            text += "," + String.valueOf(j);
        }
        text += ";";
    }

    public ProtocolCommand(int beginLoop, int endLoop)
    {
        // Opens a loop, "REPEAT,4;" for beginLoop 4; the no-argument constructor writes the
        // closing "REPEAT,END;".
        text = "REPEAT" + "," + String.valueOf(beginLoop);
        text += ";";
    }

    public ProtocolCommand()
    {
        text = "REPEAT" + "," + "END";
        text += ";";
    }

    public ProtocolCommand(String rMuxBit, int state, int retryCount)
    {
        text = "SEND";
        text += "," + rMuxBit;
        // The second field is always "r0", whatever state is passed, so "B",1,3 gives
        // "SEND,B,r0,3;".
        text += "," + "r" + String.valueOf(0);
        text += "," + String.valueOf(retryCount);
        text += ";";
    }

    public ProtocolCommand(String message)
    {
        text = "SENDSTR";
        text += "," + message;
        text += ";";
    }

    public ProtocolCommand(String mode, boolean tiq)
    {
        text = "TIMESTAMP";
        // A null mode gives just "TIMESTAMP;".
        if (mode != null)
        {
            text += "," + mode;
            if (mode.equals("DELTA"))
            {
                // Nothing else is added for the delta mode.
            }
        }
        text += ";";
    }

    public ProtocolCommand(int p)
    {
        // The text is always "ZERO,R0;" whatever p is.
        text = "ZERO" + "," + "R" + String.valueOf(0);
        text += ";";
    }
}
