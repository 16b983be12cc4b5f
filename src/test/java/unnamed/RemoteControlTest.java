package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static unnamed.DemoFixture.freePort;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import standin.StandInBoard;

public class RemoteControlTest
{
    @Test(timeout = 30000)
    public void clientGetsVersionAndTheStreamingDemosReadingThenExitStopsTheServer() throws Exception
    {
        // Started first, so that connectBoard below has a listening port to reach.
        StandInBoard board = StandInBoard.start("mems", 0, "SCA3300");
        int port = freePort();
        RemoteControlServer server = start(port);
        Socket client = connect(port);
        assertEquals("1.0", ask(client, "MFIDEMO:VERSION"));

        // The SCA3300 demo on the MEMS board over TCP, connected and started as MFIDemo does it
        RangeSensorDemo demo = new RangeSensorDemo(null, false);
        demo.createBoard(DemoBaseSystem.findBoardId("MEMS Evaluation board"), 3);
        assertNotNull(demo.connectBoard("127.0.0.1:" + board.getPort()));
        for (Object item : DemoDescriptor.parseDemos("etc/data/demos.xml"))
        {
            DemoDescriptor descriptor = (DemoDescriptor) item;
            if (descriptor.demoName.equals("SCA3300"))
            {
                descriptor.config = demo.getBoard();
                descriptor.sensorType = "SCA3300";
                demo.setConfig(descriptor);
            }
        }
        // A copy-on-write list, because addSample runs on the demo's reader thread while this
        // thread polls isEmpty and contains.
        final List<String> readings = new CopyOnWriteArrayList<String>();
        demo.addReadingListener(new ChartController() {
            @Override
            public void addSample(SensorReading reading)
            {
                // Builds the same six-field text the server replies with, using zeros for the last
                // three fields, so a reply can be matched as a string.
                readings.add(reading.accelX + "," + reading.accelY + "," + reading.accelZ + ",0,0,0");
            }
        });
        demo.addReadingListener(server);
        demo.startMeasurement();
        // No reading has been published until startReader runs, so the next DATA request is
        // answered from the initial zero values.
        server.setListener(demo);
        // Asked before the first reading, the values read 0
        assertEquals("0,0,0,0,0,0", ask(client, "MFIDEMO:GET:OUTPUT:DATA"));
        demo.startReader();

        // The client connected before the demo started gets the reading the demo has just published
        while (readings.isEmpty())
        {
            Thread.sleep(10);
        }
        String values = ask(client, "MFIDEMO:GET:OUTPUT:DATA");
        // The test uses contains rather than the last element, because more readings may arrive
        // between the poll and the reply.
        assertTrue(values + " in " + readings, readings.contains(values));

        // EXIT ends the session and the server
        send(client, frame("MFIDEMO:EXIT", -1));
        // A read of -1 means the server closed the connection without sending a reply frame.
        assertEquals(-1, client.getInputStream().read());
        client.close();
        demo.stopDemo(true);
        board.close();
        try
        {
            // A refused connection throws IOException, which is the passing case.
            new Socket("127.0.0.1", port).close();
            fail("the server still accepts clients");
        }
        catch (IOException e)
        {
        }
    }

    @Test(timeout = 10000)
    public void dataNeedsAStreamingDemoAndOtherCommandsAreAcceptedOrNamed() throws Exception
    {
        int port = freePort();
        RemoteControlServer server = start(port);
        try (Socket client = connect(port))
        {
            assertEquals("Error: demo system was null", ask(client, "MFIDEMO:GET:OUTPUT:DATA"));
            // A demo that is not started
            server.setListener(new RangeSensorDemo(null, false));
            assertEquals("Error: demo is not collecting data", ask(client, "MFIDEMO:GET:OUTPUT:DATA"));
            // Accepted commands have no reply, so the next reply is the one of the unknown command
            send(client, frame("MFIDEMO:START:DATA:COLLECTION", -1));
            send(client, frame("MFIDEMO:CONNECTION:USB:LIST", -1));
            // The spaces around the command do not appear in the reply, so the server trims the
            // text before matching it.
            assertEquals("Unknown command: MFIDEMO:SHUTDOWN", ask(client, "  MFIDEMO:SHUTDOWN "));
        }
    }

    @Test(timeout = 10000)
    public void malformedFramesAreReportedOrTakeTheFollowingBytes() throws Exception
    {
        int port = freePort();
        start(port);
        try (Socket client = connect(port))
        {
            // Each byte where a marker should start is reported
            send(client, "AB".getBytes(StandardCharsets.US_ASCII));
            // The two bytes each produce their own reply, so two receives are needed.
            assertEquals("SOF missing", receive(client));
            assertEquals("SOF missing", receive(client));
            // A length past the end takes the next frame's first 14 bytes into the command; the rest
            // of that frame has no marker
            send(client, frame("MFIDEMO:XYZ", 25));
            send(client, frame("MFIDEMO:VERSION", -1));
            // startsWith is used because the rest of that command holds the marker and length
            // bytes taken from the following frame.
            assertTrue(receive(client).startsWith("Unknown command: MFIDEMO:XYZ"));
            for (int i = 0; i < "VERSION".length(); i++)
            {
                assertEquals("SOF missing", receive(client));
            }
            // The server is in step again
            assertEquals("1.0", ask(client, "MFIDEMO:VERSION"));
        }
    }

    /**
     * Starts the server as MFIDemo.startWorker does.
     */
    private static RemoteControlServer start(int port)
    {
        // "1.0" is the text the server returns for MFIDEMO:VERSION.
        RemoteControlServer server = new RemoteControlServer(port, "1.0", false);
        Thread thread = new Thread(server, "RemoteControlServer");
        // A daemon thread, so the tests that never send EXIT do not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    private static Socket connect(int port) throws Exception
    {
        // The server thread may not be listening yet. Up to 51 attempts are made 20 ms apart, and
        // the last failure is rethrown.
        for (int i = 0;; i++)
        {
            try
            {
                Socket socket = new Socket("127.0.0.1", port);
                // With this read timeout, a missing reply fails the test after 3 s instead of
                // blocking until the JUnit timeout.
                socket.setSoTimeout(3000);
                return socket;
            }
            catch (IOException e)
            {
                if (i == 50)
                {
                    throw e;
                }
                Thread.sleep(20);
            }
        }
    }

    /**
     * A frame: marker, 2-byte length (the text length unless given) and the text.
     */
    private static byte[] frame(String command, int length)
    {
        byte[] text = command.getBytes(StandardCharsets.US_ASCII);
        if (length < 0)
        {
            length = text.length;
        }
        // The buffer size follows the real text, not the declared length, so a larger declared
        // length produces a short frame.
        byte[] frame = new byte[6 + text.length];
        frame[0] = (byte) 0xCA;
        frame[1] = (byte) 0xFE;
        frame[2] = (byte) 0xBA;
        frame[3] = (byte) 0xBE;
        // Big-endian; for example, 25 is sent as 0x00, 0x19. Only the low 16 bits survive.
        frame[4] = (byte) (length >> 8);
        frame[5] = (byte) length;
        System.arraycopy(text, 0, frame, 6, text.length);
        return frame;
    }

    private static void send(Socket client, byte[] bytes) throws IOException
    {
        OutputStream out = client.getOutputStream();
        out.write(bytes);
        out.flush();
    }

    private static String ask(Socket client, String command) throws IOException
    {
        send(client, frame(command, -1));
        return receive(client);
    }

    private static String receive(Socket client) throws IOException
    {
        // An unbuffered DataInputStream, so each call consumes exactly one reply and leaves the
        // following bytes on the socket. readInt is big-endian, which matches the marker.
        DataInputStream in = new DataInputStream(client.getInputStream());
        assertEquals(0xCAFEBABE, in.readInt());
        byte[] text = new byte[in.readUnsignedShort()];
        in.readFully(text);
        // Replies are decoded as UTF-8, while commands are sent as US-ASCII.
        return new String(text, StandardCharsets.UTF_8);
    }
}
