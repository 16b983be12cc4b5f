// Stand-in for the evaluation board (a device this machine lacks), written from the program's side of the protocol.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in evaluation board. It answers as one board type on two loopback ports:
 * <ul>
 * <li>port: raw bytes, as TcpTransport, the D2XX library replacement and a serial port made by
 * socat send them;</li>
 * <li>port + 1: the framed Ethernet transport of EthernetDevice (4-byte packet header, class 2
 * data, class 1 heartbeat).</li>
 * </ul>
 * One client per port at a time; a new client replaces the previous one. A serial port for the
 * program's port scan: {@code socat pty,link=/dev/ttyUSB42,raw,echo=0 tcp:127.0.0.1:<port>}.
 * <p>
 * Usage: {@code java -cp target/classes standin.StandInBoard <boardType> <port> [<sensor>]} with
 * boardType one of mems, sca3000, sca3200, scp1000, sixdof, and sensor one of the demo names of
 * {@link SensorModel#NAMES} (the sensor whose SPI frames the board answers; default SCA3300 on
 * the MEMS board, SCA8X0 on the SCA3000 card, SCA3200 on the SCA3200 board). A test can start
 * one with {@link #start(String, int, String)} (port 0: any free ports) and stop it with
 * {@link #close()}.
 */
public final class StandInBoard
{
    private static final Logger logger = Logger.getLogger(StandInBoard.class.getName());

    /**
     * Board side of one connection: gets the bytes the program sends.
     */
    interface Device
    {
        void receive(byte[] data, int length);

        void close();
    }

    /**
     * Sends text to the program (ASCII only).
     */
    interface Link
    {
        void send(String text);
    }

    private final String boardType;
    private final String sensorName;
    private final ServerSocket raw;
    private final ServerSocket framed;

    private StandInBoard(String boardType, String sensorName, ServerSocket raw, ServerSocket framed)
    {
        this.boardType = boardType;
        this.sensorName = sensorName;
        this.raw = raw;
        this.framed = framed;
    }

    /**
     * Starts the board and returns; the listening threads keep running (a BindException is
     * thrown when a port is taken).
     */
    public static void main(String[] args) throws IOException
    {
        if (args.length < 2) {
            usage();
            return;
        }
        String type = args[0].toLowerCase();
        String sensor = args.length > 2 ? args[2] : null;
        StandInBoard board;
        try {
            board = start(type, Integer.parseInt(args[1]), sensor);
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
            usage();
            return;
        }
        System.out.println("Stand-in " + type + " board (sensor " + board.sensorName + ") on "
                + InetAddress.getLoopbackAddress().getHostAddress() + ": raw " + board.getPort()
                + ", Ethernet " + board.getEthernetPort());
    }

    /**
     * Starts a stand-in board on the loopback address: raw bytes on port, Ethernet on port + 1.
     * With port 0 both take free ports (see {@link #getPort()}, {@link #getEthernetPort()}).
     *
     * @param sensor sensor name of {@link SensorModel#NAMES}, or null for the board's default
     */
    public static StandInBoard start(String boardType, int port, String sensor) throws IOException
    {
        String type = boardType.toLowerCase();
        if (!type.equals("mems") && !type.equals("sca3000") && !type.equals("sca3200")
                && !type.equals("scp1000") && !type.equals("sixdof")) {
            throw new IllegalArgumentException("Unknown board type '" + boardType + "'");
        }
        if (sensor == null) {
            sensor = type.equals("sca3000") ? "SCA8X0" : type.equals("sca3200") ? "SCA3200" : "SCA3300";
        }
        SensorModel model = SensorModel.create(sensor);
        if (model == null) {
            throw new IllegalArgumentException("Unknown sensor '" + sensor + "'");
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        ServerSocket raw = new ServerSocket(port, 4, loopback);
        ServerSocket framed;
        try {
            framed = new ServerSocket(port == 0 ? 0 : port + 1, 4, loopback);
        } catch (IOException e) {
            raw.close();
            throw e;
        }
        StandInBoard board = new StandInBoard(type, model.getName(), raw, framed);
        board.serve(raw, false);
        board.serve(framed, true);
        return board;
    }

    /** Port of the raw transport (TCP, D2XX replacement, socat). */
    public int getPort()
    {
        return raw.getLocalPort();
    }

    /** Port of the framed Ethernet transport. */
    public int getEthernetPort()
    {
        return framed.getLocalPort();
    }

    /** Stops listening and ends the connected sessions. */
    public void close() throws IOException
    {
        raw.close();
        framed.close();
    }

    private static void usage()
    {
        System.err.println("usage: java -cp target/classes standin.StandInBoard"
                + " mems|sca3000|sca3200|scp1000|sixdof <port> [<sensor>]");
        System.err.println("sensors: " + String.join(", ", SensorModel.NAMES));
    }

    /**
     * Accepts clients on the socket, one at a time, each with a fresh board.
     */
    private void serve(final ServerSocket server, final boolean framed)
    {
        Thread acceptor = new Thread(new Runnable() {
            private Socket current;

            @Override
            public void run()
            {
                while (true) {
                    try {
                        final Socket socket;
                        try {
                            socket = server.accept();
                        } catch (IOException e) {
                            // closed
                            if (current != null) {
                                current.close();
                            }
                            return;
                        }
                        socket.setTcpNoDelay(true);
                        if (current != null) {
                            current.close();
                        }
                        current = socket;
                        Thread session = new Thread(new Runnable() {
                            @Override
                            public void run()
                            {
                                session(socket, framed);
                            }
                        }, "stand-in session " + server.getLocalPort());
                        session.setDaemon(true);
                        session.start();
                    } catch (IOException e) {
                        logger.log(Level.WARNING, "client setup failed", e);
                    }
                }
            }
        }, "stand-in port " + server.getLocalPort());
        acceptor.start();
    }

    private void session(Socket socket, boolean framed)
    {
        String peer = socket.getRemoteSocketAddress() + (framed ? " (Ethernet)" : " (raw)");
        System.out.println("client connected: " + peer);
        Device device = null;
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            Link link = framed ? new FramedLink(out) : new RawLink(out);
            device = createDevice(link);
            if (framed) {
                readFramed(in, out, device);
            } else {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    device.receive(buffer, count);
                }
            }
        } catch (IOException e) {
            logger.fine("session ended: " + e.getMessage());
        } finally {
            if (device != null) {
                device.close();
            }
            try {
                socket.close();
            } catch (IOException e) {
                logger.fine(e.getMessage());
            }
            System.out.println("client disconnected: " + peer);
        }
    }

    private Device createDevice(Link link)
    {
        if (boardType.equals("scp1000")) {
            return new PressureCard(link);
        }
        if (boardType.equals("sixdof")) {
            return new SixDofModule(link);
        }
        return new MacroBoard(boardType, link, SensorModel.create(sensorName));
    }

    /**
     * Ethernet packets from the program: 00, class (2 data, 1 heartbeat), length high, length low
     * (the length counts the 4 header bytes), payload. A heartbeat is answered with one.
     */
    private static void readFramed(InputStream in, OutputStream out, Device device) throws IOException
    {
        byte[] header = new byte[4];
        while (readFully(in, header, 4)) {
            int packetClass = header[1] & 0xFF;
            int length = ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);
            int payloadLength = Math.max(0, length - 4);
            byte[] payload = new byte[payloadLength];
            if (!readFully(in, payload, payloadLength)) {
                return;
            }
            if (packetClass == 2) {
                device.receive(payload, payloadLength);
            } else if (packetClass == 1) {
                synchronized (out) {
                    out.write(new byte[] {0, 1, 0, 4});
                    out.flush();
                }
            }
        }
    }

    private static boolean readFully(InputStream in, byte[] buffer, int length) throws IOException
    {
        int done = 0;
        while (done < length) {
            int count = in.read(buffer, done, length - done);
            if (count < 0) {
                return false;
            }
            done += count;
        }
        return true;
    }

    /**
     * Raw bytes, for TcpTransport, the D2XX replacement and serial through socat.
     */
    private static final class RawLink implements Link
    {
        private final OutputStream out;

        RawLink(OutputStream out)
        {
            this.out = out;
        }

        @Override
        public synchronized void send(String text)
        {
            try {
                out.write(text.getBytes(StandardCharsets.US_ASCII));
                out.flush();
            } catch (IOException e) {
                logger.fine("send failed: " + e.getMessage());
            }
        }
    }

    /**
     * Ethernet packets to the program: 00 02 length (payload + 4) payload, at most 1024 payload
     * bytes each.
     */
    private static final class FramedLink implements Link
    {
        private final OutputStream out;

        FramedLink(OutputStream out)
        {
            this.out = out;
        }

        @Override
        public void send(String text)
        {
            byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
            try {
                synchronized (out) {
                    for (int start = 0; start < bytes.length; start += 1024) {
                        int count = Math.min(1024, bytes.length - start);
                        int length = count + 4;
                        out.write(new byte[] {0, 2, (byte) (length >> 8), (byte) length});
                        out.write(bytes, start, count);
                    }
                    out.flush();
                }
            } catch (IOException e) {
                logger.fine("send failed: " + e.getMessage());
            }
        }
    }

    /**
     * A device that takes text commands from its link and streams lines on it at a fixed rate
     * until stopped.
     */
    private abstract static class LineStreamer implements Device
    {
        final Link link;
        final StringBuilder input = new StringBuilder();
        private Thread thread;
        private volatile boolean running;

        LineStreamer(Link link)
        {
            this.link = link;
        }

        abstract String nextLine();

        synchronized void start(final long periodMillis)
        {
            stop();
            running = true;
            thread = new Thread(new Runnable() {
                @Override
                public void run()
                {
                    while (running) {
                        link.send(nextLine());
                        try {
                            Thread.sleep(periodMillis);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }, "stand-in stream");
            thread.setDaemon(true);
            thread.start();
        }

        synchronized void stop()
        {
            running = false;
            if (thread != null) {
                thread.interrupt();
                try {
                    thread.join(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                thread = null;
            }
        }

        @Override
        public void close()
        {
            stop();
        }
    }

    /**
     * SCP1000 USB interface card (Scp1000UsbCard). Commands have no terminator: "##" resets, "*"
     * restarts (stops measuring), "VD" asks for the identity ('\r'-separated parts, the third the
     * name and the seventh the firmware version), "FF" then two hex digits writes the sensor's
     * operation mode: 0A high resolution, 09 high speed, 0B ultra low power, 05/0D low power;
     * the card then streams "%&lt;pressure Pa&gt; &lt;temperature 0.1 degC&gt;$" lines.
     */
    private static final class PressureCard extends LineStreamer
    {
        private boolean modeNext;

        PressureCard(Link link)
        {
            super(link);
        }

        @Override
        public void receive(byte[] data, int length)
        {
            input.append(new String(data, 0, length, StandardCharsets.ISO_8859_1));
            while (input.length() > 0) {
                if (input.charAt(0) == '*') {
                    stop();
                    modeNext = false;
                    input.delete(0, 1);
                } else if (input.length() < 2) {
                    return;
                } else if (input.indexOf("##") == 0) {
                    stop();
                    modeNext = false;
                    input.delete(0, 2);
                } else if (input.indexOf("VD") == 0) {
                    link.send("\rVD\rSCP1000 USB interface card\rSN 00000042\rSCP1000-D01\rHW A\r1.07\r\n");
                    input.delete(0, 2);
                } else if (!modeNext && input.indexOf("FF") == 0) {
                    modeNext = true;
                    input.delete(0, 2);
                } else if (modeNext && isHex(input.charAt(0)) && isHex(input.charAt(1))) {
                    int mode = Integer.parseInt(input.substring(0, 2), 16);
                    if (Boolean.getBoolean("standin.trace")) {
                        System.out.println("< FF" + input.substring(0, 2));
                    }
                    input.delete(0, 2);
                    modeNext = false;
                    long period = mode == 0x09 ? 110 : mode == 0x0A ? 550 : 1000;
                    start(period);
                } else {
                    input.delete(0, 1);
                }
            }
        }

        private static boolean isHex(char c)
        {
            return Character.digit(c, 16) >= 0;
        }

        @Override
        String nextLine()
        {
            double pascal = SensorModel.wave(101325, 40, 30, 0);
            int tenths = (int) SensorModel.wave(235, 5, 60, 3);
            return String.format(Locale.ROOT, "%%%.2f %d$\r\n", pascal, tenths);
        }
    }

    /**
     * 6-DOF module (Scp1000Board): text commands ending "\r\n". "version" and "id" answer one
     * line, "meas" starts and "stop" ends streaming of "gx gy gz ax ay az t" lines (rates and
     * accelerations in counts, temperature in 0.1 degC); "avg n", "fusion n" and "filter n" are
     * taken without an answer.
     */
    private static final class SixDofModule extends LineStreamer
    {
        SixDofModule(Link link)
        {
            super(link);
        }

        @Override
        public void receive(byte[] data, int length)
        {
            input.append(new String(data, 0, length, StandardCharsets.ISO_8859_1));
            int end;
            while ((end = input.indexOf("\n")) >= 0) {
                String line = input.substring(0, end).trim();
                input.delete(0, end + 1);
                String[] words = line.split("\\s+");
                if (Boolean.getBoolean("standin.trace")) {
                    System.out.println("< " + line);
                }
                switch (words[0]) {
                case "version":
                    link.send("6DOF module 1.2\r\n");
                    break;
                case "id":
                    link.send("MDM-00000042\r\n");
                    break;
                case "meas":
                    start(20);
                    break;
                case "stop":
                    stop();
                    break;
                default:
                    break;
                }
            }
        }

        @Override
        String nextLine()
        {
            StringBuilder sb = new StringBuilder();
            for (int axis = 0; axis < 3; axis++) {
                sb.append((int) SensorModel.wave(0, 200, 9 + axis, axis)).append(' ');
            }
            for (int axis = 0; axis < 3; axis++) {
                sb.append((int) SensorModel.wave(axis == 2 ? 1000 : 0, 20, 11 + axis, axis)).append(' ');
            }
            sb.append((int) SensorModel.wave(235, 5, 60, 3)).append("\r\n");
            return sb.toString();
        }
    }
}
