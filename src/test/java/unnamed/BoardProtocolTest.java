package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class BoardProtocolTest
{
    @Test
    public void batchJoinsCommandsBetweenStarCodeAndHash()
    {
        Command[] commands = { new ProtocolCommand(new int[] { 3300 }), null, new ProtocolCommand("HEX", 0, 16) };
        assertEquals("*21,outs,PWR,3300;SEND,HEX,r0,16;#", CommandFormatter.formatBatch("outs", commands));
        assertEquals("*24,all,c1,PWR,3300;SEND,HEX,r0,16;#", CommandFormatter.formatNamedBatch("all", "1", commands));
    }

    @Test
    public void doneMarkersAQueryWaitsFor()
    {
        assertEquals(2, ResponseParser.computeCommandLength(CommandFormatter.formatQuery("1"), 1));
        assertEquals(1, ResponseParser.computeCommandLength("*29A#", 1));
        assertEquals(4, ResponseParser.computeCommandLength("*12,1101,c1#", 5));
        assertEquals(2, ResponseParser.countDoneMarkers("\r\nDONE\r\nDONE\r\n"));
        assertEquals("0x0CE4,", ResponseParser.joinChunks("0x0CE4,\r\nDONE\r\n\r\nDONE\r\n"));
    }

    @Test
    public void statusReplyGivesBoardName()
    {
        assertEquals("MEMS Evaluation Board", ResponseParser.parseVersion("\r\nEVB - MEMS Evaluation Board\r\nSW Version: 2.4\r\n"));
        assertEquals("1.2", ResponseParser.parseVersion("Board\r\nFW-1.2\r\n"));
        assertNull(ResponseParser.parseVersion("no dash\r\nnone here"));
        assertEquals("POUT, PIN, VMEAS", ResponseParser.parseMacroCommand("EVB - X\r\nMacro commands:\r\nPOUT, PIN, VMEAS\r\n"));
    }
}
