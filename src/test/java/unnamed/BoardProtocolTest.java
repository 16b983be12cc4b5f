/*
 * Tests the board protocol at several levels. CommandFormatter and ResponseParser are checked as
 * plain string functions. TcpTransport, UsbTransport and EthernetDevice, and the MemsBoard and
 * Sca3000Board classes, are driven against a socket on the loopback address. The register map and
 * SPI frame XML parsers read temporary files. Each socket test starts its own LoopbackBoard, which
 * takes a single connection, records every complete "*...#" request and writes back the reply the
 * test put in its map for that exact text.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

public class BoardProtocolTest
{
    @Test
    public void batchJoinsCommandsBetweenStarCodeAndHash()
    {
        // The null in the middle is skipped: the expected batch holds only the two commands, each
        // closed by ';', between the name and the final '#'.
        Command[] commands = { new ProtocolCommand(new int[] { 3300 }), null, new ProtocolCommand("HEX", 0, 16) };
        assertEquals("*21,outs,PWR,3300;SEND,HEX,r0,16;#", CommandFormatter.formatBatch("outs", commands));
        // The named form changes the code from *21 to *24 and puts the second argument, prefixed
        // with 'c', after the name.
        assertEquals("*24,all,c1,PWR,3300;SEND,HEX,r0,16;#", CommandFormatter.formatNamedBatch("all", "1", commands));
    }

    @Test
    public void doneMarkersAQueryWaitsFor()
    {
        // computeCommandLength gives the number of DONE markers a request waits for. With 1 as the
        // second argument, a formatted query waits for 2 and "*29A#" for 1; "*12,1101,c1#" with 5
        // waits for 4.
        assertEquals(2, ResponseParser.computeCommandLength(CommandFormatter.formatQuery("1"), 1));
        assertEquals(1, ResponseParser.computeCommandLength("*29A#", 1));
        assertEquals(4, ResponseParser.computeCommandLength("*12,1101,c1#", 5));
        assertEquals(2, ResponseParser.countDoneMarkers("\r\nDONE\r\nDONE\r\n"));
        // Only the data before the markers comes back; the DONE lines and the empty line between
        // them are removed.
        assertEquals("0x0CE4,", ResponseParser.joinChunks("0x0CE4,\r\nDONE\r\n\r\nDONE\r\n"));
    }

    @Test
    public void statusReplyGivesBoardName()
    {
        // Across these cases, the text after a dash is returned, trimmed, from whichever line
        // holds it ("FW-1.2" gives "1.2"), and null comes back when no line has a dash.
        assertEquals("MEMS Evaluation Board", ResponseParser.parseVersion("\r\nEVB - MEMS Evaluation Board\r\nSW Version: 2.4\r\n"));
        assertEquals("1.2", ResponseParser.parseVersion("Board\r\nFW-1.2\r\n"));
        assertNull(ResponseParser.parseVersion("no dash\r\nnone here"));
        // The macro list is the line that follows "Macro commands:".
        assertEquals("POUT, PIN, VMEAS", ResponseParser.parseMacroCommand("EVB - X\r\nMacro commands:\r\nPOUT, PIN, VMEAS\r\n"));
    }

    /**
     * The timeout turns a read that never ends into a failed test rather than a hung build.
     */
    @Test(timeout = 10000)
    public void queryOverTcpReturnsOnceTheExpectedMarkersArrived() throws Exception
    {
        LoopbackBoard board = new LoopbackBoard();
        // The PAUSE holds the second marker back by 100 ms, so a query that waits for both markers
        // must keep reading after the first one arrives.
        board.replies.put("*10,c1#", "0x0CE4,\r\nDONE\r\n" + LoopbackBoard.PAUSE + "\r\nDONE\r\n");
        board.replies.put("*29A#", "partial");
        TcpTransport tcp = new TcpTransport(Logger.getLogger("test"));
        // The 500 bounds how long the "*29A#" query below waits when no marker ever arrives.
        tcp.setTimeouts(50, 500);
        assertTrue(tcp.open(board.address(), false));

        // Multi-line with frame length 1, as for the MEMS board: *10 waits for both markers
        tcp.setSingleLine(false);
        tcp.setFrameLength(1);
        assertEquals("0x0CE4,\r\nDONE\r\n\r\nDONE\r\n", tcp.query("*10,c1#", '\0'));
        // No marker at all: the partial text comes back after the wait timeout
        assertEquals("partial", tcp.query("*29A#", '\0'));
        // Single-line mode returns at the first marker
        tcp.setSingleLine(true);
        assertEquals("0x0CE4,\r\nDONE\r\n", tcp.query("*10,c1#", '\0'));

        tcp.close(false);
        // After close, a query returns an error text instead of throwing.
        assertEquals("<Error> Device is closed.", tcp.query("*80#", '\0'));
    }

    @Test(timeout = 10000)
    public void usbTransportTalksToTheDeviceTheListNames() throws Exception
    {
        LoopbackBoard board = new LoopbackBoard();
        // UsbTransport is pointed at the loopback board through this system property. The finally
        // block clears it so that later tests do not see it.
        System.setProperty("javad2xx.devices", board.address());
        try
        {
            UsbTransport usb = new UsbTransport(50, 2);
            usb.setTimeouts(50, 1000);
            assertEquals(1, usb.getPortCount());
            assertTrue(usb.open("0", false));
            // No reply is set for "*29A#", so the board's default single DONE comes back.
            assertEquals("\r\nDONE\r\n", usb.query("*29A#", '\0'));
            assertTrue(usb.close(false));
            // Only one device is listed, so port "1" cannot be opened.
            assertFalse(new UsbTransport(50, 2).open("1", false));
        }
        finally
        {
            System.clearProperty("javad2xx.devices");
        }
    }

    @Test(timeout = 10000)
    public void memsBoardPassesTheConnectionTestAndReadsItsStatus() throws Exception
    {
        LoopbackBoard board = new LoopbackBoard();
        // testConnection sends the batch checked below, and this reply echoes "OKRXYZ" back with
        // two markers.
        board.replies.put("*10,c1#", "OKRXYZ\r\n\r\nDONE\r\n\r\nDONE\r\n");
        board.replies.put("*80#", "EVB - MEMS Evaluation Board\r\nSW Version: EVB_2.3\r\nHW Version: A\r\n"
                + "Macro commands:\r\nPOUT, PIN, VMEAS\r\nSupported extension boards:\r\nX_PCB_29875CX, Y_PCB_29875BX\r\n\r\nDONE\r\n");
        MemsBoard mems = new MemsBoard("MEMS", 3, false);
        mems.getConnection().setSingleLine(false);
        mems.getConnection().setFrameLength(1);
        mems.getConnection().setTimeouts(50, 1000);
        assertTrue(mems.open(board.address(), false));
        mems.stopDevice();
        assertTrue(mems.testConnection());
        assertTrue(board.requests.contains("*21,test,SENDSTR,OKRXYZ;#"));

        // initialize still reports an error for the selected product. The asserts that follow show
        // that the name, version, macro list and extension boards are read anyway, and that the
        // init batch is sent with the 250K speed that was passed in.
        assertTrue(mems.initialize("250K", true, true).startsWith("ERROR: Selected product requires 64-bit FW"));
        assertEquals("MEMS Evaluation Board", mems.getName());
        // The "EVB_" prefix is dropped from the software version, and the hardware letter is added
        // in parentheses.
        assertEquals("2.3 (A)", mems.getVersion());
        assertArrayEquals(new String[] { "POUT", "PIN", "VMEAS" }, mems.features);
        assertArrayEquals(new String[] { "X_PCB_29875CX", "Y_PCB_29875BX" }, mems.getExtensionBoards());
        assertTrue(board.requests.contains("*21,Init board,POUT,1,1;POUT,0,1;POUT,4,1;SPI,SETUP,250K;#"));

        // VMEAS is in the listed macro commands, so the supply voltage is read from the board
        board.replies.put("*10,c1#", "0x0CE4,\r\nDONE\r\n\r\nDONE\r\n");
        // The hex word 0x0CE4 is 3300 in decimal, which is the millivolt value expected back.
        assertEquals(Integer.valueOf(3300), mems.readSupplyVoltage(0));
        mems.close(false);
    }

    @Test(timeout = 10000)
    public void sca3000BoardLeavesSingleLineOnlyForAnSvnLine() throws Exception
    {
        LoopbackBoard board = new LoopbackBoard();
        board.replies.put("*80#", "SCA3000 - Interface\r\nVersion: 1.2\r\nSVN: 7\r\n\r\nDONE\r\n");
        Sca3000Board sca = new Sca3000Board("SCA3000", 3, false);
        sca.getConnection().setTimeouts(50, 250);
        assertTrue(sca.open(board.address(), false));

        // A plain "Version:" line ends the parse before the SVN line
        assertNull(sca.initialize("250K", false, true));
        assertEquals("1.2", sca.getVersion());
        assertTrue(sca.isSingleLine());

        // With an "SW Version:" line the parse reads on through SVN and HW. The result is "1.3
        // (B)", and single-line mode is switched off.
        board.replies.put("*80#", "SCA3000 - Interface\r\nSW Version: 1.3\r\nSVN: 7\r\nHW Version: B\r\n\r\nDONE\r\n");
        sca.initialize("250K", false, true);
        assertEquals("1.3 (B)", sca.getVersion());
        assertFalse(sca.isSingleLine());
        sca.close(false);
    }

    @Test(timeout = 10000)
    public void ethernetPacketsCarryTheFourByteHeader() throws Exception
    {
        // Port 0 takes a free port, and a backlog of 1 suffices for the one connection.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        EthernetDevice device = new EthernetDevice();
        // The address as the address prompt takes it, "host:port"
        assertTrue(device.open("127.0.0.1:" + server.getLocalPort(), false));
        Socket socket = server.accept();
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();

        // Application to board: 00 02 lenHi lenLo payload, the length counting the header
        String command = "*21,outs," + "SEND,HEX,r0,16;".repeat(20) + "#";
        device.send(command, '\0');
        byte[] packet;
        // Headers with class 1 and length 4 carry no payload. They are skipped until the header of
        // the command arrives.
        do
        {
            packet = new byte[4];
            in.readFully(packet);
        } while (packet[1] == 1 && packet[3] == 4);  // heartbeats
        // The command is 9 + 20 × 15 + 1 = 310 characters. With the header, the length is 314 = 1
        // × 256 + 58.
        assertArrayEquals(new byte[] { 0, 2, 1, 58 }, packet);
        byte[] payload = new byte[command.length()];
        in.readFully(payload);
        assertEquals(command, new String(payload, StandardCharsets.US_ASCII));

        // Board to application: class 1 and packets shorter than 5 bytes are dropped
        String reply = "0x1234,".repeat(40) + "\r\nDONE\r\n";
        // The class 1 packet with "abc" and the four-byte class 2 packet are dropped. The last
        // header announces 1 × 256 + 36 = 292 bytes: 4 for the header plus the 288 reply
        // characters (40 × 7 + 8).
        out.write(new byte[] { 0, 1, 0, 7, 'a', 'b', 'c', 0, 2, 0, 4, 0, 2, 1, 36 });
        out.write(reply.getBytes(StandardCharsets.US_ASCII));
        out.flush();
        assertEquals(reply, device.readLine());
        assertTrue(device.responses.isEmpty());

        // A lost board: what it no longer takes stays unsent, and the device closes all the same
        socket.close();
        // These sends go to a peer that has closed. The test fails if any of them throws.
        for (int i = 0; i < 3; i++)
        {
            Thread.sleep(50);
            device.send(command, '\0');
        }
        assertTrue(device.close(false));
        assertFalse(device.isOpen());
        server.close();
    }

    @Test
    public void registerMapGivesTheVisibleRegistersOfEachMemory() throws Exception
    {
        File file = File.createTempFile("registers", ".xml");
        file.deleteOnExit();
        Files.write(file.toPath(), ("<registers><memory id=\"Main\" cs=\"1\">"
                + "<register name=\"CTRL\" address=\"0x1F\" width=\"8\" status=\"00\"><description>Control</description>"
                + "<bit id=\"7:4\"><name>MODE</name><description>Mode</description><accessMode>RW</accessMode></bit>"
                + "<status product=\"A, B\">5A</status></register>"
                + "<register name=\"HIDDEN\" address=\"20\" width=\"8\" hide=\"true\"/>"
                + "<register name=\"ID\" address=\"21\" width=\"16\"/>"
                + "</memory></registers>").getBytes(StandardCharsets.UTF_8));
        RegisterMapParser parser = new RegisterMapParser();
        // The document is set directly, so the parse runs without any file loading step in the
        // parser.
        parser.document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);

        List memories = parser.parseMemories();
        assertEquals(1, memories.size());
        Option memory = (Option) memories.get(0);
        assertEquals("Main", memory.label);
        assertEquals("1", memory.value);
        // The register marked hide="true" is left out, so only CTRL and ID remain.
        assertEquals(2, memory.items.size());
        Setting ctrl = (Setting) memory.items.get(0);
        assertEquals(0x1F, ctrl.index);
        assertEquals(8, ctrl.position);
        assertEquals("Control", ctrl.key);
        assertEquals("7:4", ((AddressRange) ctrl.entries.get(0)).address);
        // Product "B" is found in the comma-separated list "A, B". Product "C" is not in the list
        // and falls back to the register's status attribute "00".
        assertEquals("5A", ctrl.getValueFor("B"));
        assertEquals("00", ctrl.getValueFor("C"));
        // The address "21" has no prefix and is still read as hex, the same as "0x1F".
        assertEquals(0x21, ((Setting) memory.items.get(1)).index);
    }

    @Test
    public void spiFrameFileGivesInterfacesFramesAndBits() throws Exception
    {
        File file = File.createTempFile("spi_frame_structure", ".xml");
        file.deleteOnExit();
        Files.write(file.toPath(), ("<spi><interface protocol=\"off-frame\">"
                + "<frame id=\"Frame 1\" visibility=\"yes\"><description> Register read </description>"
                + "<bit id=\"31:26\" name=\"OP\"/><bit id=\"25\" name=\"RW\"/></frame>"
                + "</interface></spi>").getBytes(StandardCharsets.UTF_8));
        SpiXmlParser parser = new SpiXmlParser();
        // A missing file makes load return false without throwing. The real file is then loaded
        // with the same parser.
        assertFalse(parser.load(file.getPath() + ".missing"));
        assertTrue(parser.load(file.getPath()));

        List interfaces = parser.parseInterfaces();
        assertEquals(1, interfaces.size());
        SpiInterface spi = (SpiInterface) interfaces.get(0);
        assertEquals("off-frame", spi.protocol);
        Frame frame = spi.frames.get(0);
        assertEquals("Frame 1", frame.frameId);
        // The description is trimmed of the spaces around it in the file.
        assertEquals("Register read", frame.description);
        assertEquals("yes", frame.visibility);
        assertEquals(2, frame.bits.size());
        assertEquals("31:26", ((AddressRange) frame.bits.get(0)).address);
        assertEquals("RW", ((AddressRange) frame.bits.get(1)).name);
    }

    /**
     * A board on a loopback socket. It answers each "*...#" request with the reply set for it, or
     * with one DONE marker, and records the requests. A PAUSE in a reply sends the text before it
     * 100 ms ahead of the rest.
     */
    private static final class LoopbackBoard extends Thread
    {
        /**
         * PAUSE is also the pattern used to split replies, so a NUL character in a reply marks
         * each place where the board waits.
         */
        static final String PAUSE = "\0";
        /**
         * Tests write to replies while the board thread reads it, and the board appends requests
         * while tests search them, hence the concurrent collections.
         */
        final Map<String, String> replies = new ConcurrentHashMap<String, String>();
        final List<String> requests = new CopyOnWriteArrayList<String>();
        private final ServerSocket server;

        LoopbackBoard() throws IOException
        {
            server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            // A daemon thread still blocked in accept or read does not keep the JVM alive after
            // the tests finish.
            setDaemon(true);
            start();
        }

        /**
         * This host:port form is the one the transports' open methods take.
         */
        String address()
        {
            return "127.0.0.1:" + server.getLocalPort();
        }

        @Override
        public void run()
        {
            // Only one connection is accepted, and the socket is closed when its stream ends.
            try (Socket socket = server.accept())
            {
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                StringBuilder request = new StringBuilder();
                for (int c; (c = in.read()) != -1;)
                {
                    // A '*' restarts the buffer, so bytes outside "*...#" are dropped.
                    if (c == '*')
                    {
                        request.setLength(0);
                    }
                    request.append((char) c);
                    if (c == '#')
                    {
                        requests.add(request.toString());
                        // A request without a set reply gets a single DONE marker.
                        String[] parts = replies.getOrDefault(request.toString(), "\r\nDONE\r\n").split(PAUSE);
                        for (int i = 0; i < parts.length; i++)
                        {
                            if (i > 0)
                            {
                                Thread.sleep(100);
                            }
                            out.write(parts[i].getBytes(StandardCharsets.US_ASCII));
                            out.flush();
                        }
                    }
                }
                // Once the client closes its end, the server socket is closed too. I/O errors and
                // interruption end the thread with nothing reported.
                server.close();
            }
            catch (IOException | InterruptedException e)
            {
            }
        }
    }
}
