// Stand-in for the evaluation board (a device this machine lacks), written from the program's side of the protocol.
package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * The boards that speak the macro language (MEMS evaluation board, SCA3000 USB interface card,
 * SCA3200 evaluation board). Commands run from '*' to '#'; a '*' on its own stops a running
 * macro. Replies end with "\r\nDONE\r\n" markers: one for the command and, on the MEMS and SCA3200
 * boards, one more for the target that ran a macro (*10, *11, *24). The SCA3000 card is the older
 * single-line firmware and sends one marker per command.
 */
final class MacroBoard implements StandInBoard.Device
{
    private static final String DONE = "\r\nDONE\r\n";

    /** The macro commands this firmware runs, as the *80# reply lists them. */
    private static final String[] KEYWORDS = {
        "TIMESTAMP", "SEND", "SENDSTR", "SPI", "POUT", "PIN", "PINWAIT", "PWR", "VMEAS", "IMEAS",
        "ZERO", "WAIT", "REPEAT", "I2C"
    };

    /** With -Dstandin.trace=true the commands received are printed. */
    private static final boolean TRACE = Boolean.getBoolean("standin.trace");

    /** The clock the SPI clock is divided from, in Hz. */
    private static final long SPI_BASE_CLOCK_HZ = 64000000;

    /** Period of the data-ready pulses that PINWAIT waits for on pins no POUT drives, in us. */
    private static final long DATA_READY_US = 10000;

    private final String type;
    private final StandInBoard.Link link;
    private final SensorModel sensor;

    /** Stored macros (*21), run in the order they were stored. */
    private final List<Macro> macros = new ArrayList<Macro>();

    private StringBuilder pending;

    /** Register r0 of the macro machine. */
    private long r0;

    /** Output pin levels set with POUT; -1 for a pin no POUT drove. */
    private final int[] pins = new int[32];

    private long clockStartNanos = System.nanoTime();

    /** Loop period set by WAIT,INTERVAL in us, 0 for none. */
    private long intervalUs;

    private Thread streamer;
    private volatile boolean stopRequested;

    MacroBoard(String type, StandInBoard.Link link, SensorModel sensor)
    {
        this.type = type;
        this.link = link;
        this.sensor = sensor;
        for (int i = 0; i < pins.length; i++) {
            pins[i] = -1;
        }
    }

    @Override
    public void receive(byte[] data, int length)
    {
        for (int i = 0; i < length; i++) {
            int b = data[i] & 0xFF;
            if (b == 0xFF) {
                // the tester's stop prefix
                continue;
            }
            char c = (char) b;
            if (c == '*') {
                // every command starts with '*', so a running macro stops first
                stopStreaming();
                pending = new StringBuilder("*");
            } else if (pending != null) {
                pending.append(c);
                if (c == '#') {
                    String command = pending.toString();
                    pending = null;
                    execute(command);
                }
            }
        }
    }

    @Override
    public void close()
    {
        stopStreaming();
    }

    // ---------------------------------------------------------------------------------------------
    // Top-level commands
    // ---------------------------------------------------------------------------------------------

    private void execute(String command)
    {
        String body = command.substring(1, command.length() - 1);
        if (TRACE) {
            System.out.println("< " + command);
        }
        if (body.isEmpty()) {
            return;
        }
        String code = body;
        String rest = "";
        int comma = body.indexOf(',');
        if (comma >= 0) {
            code = body.substring(0, comma);
            rest = body.substring(comma + 1);
        }
        switch (code) {
        case "29A":
            macros.clear();
            link.send(DONE);
            break;
        case "29":
            removeMacro(rest);
            link.send(DONE);
            break;
        case "21":
            storeMacro(rest);
            break;
        case "10":
        case "11":
            runStored(code.equals("11") ? rest.substring(rest.indexOf(',') + 1) : rest);
            break;
        case "24":
            runDirect(rest);
            break;
        case "80":
            link.send(status() + DONE);
            break;
        case "87":
            selectExtensionBoard(rest);
            break;
        case "79":
            link.send(DONE);
            break;
        default:
            link.send("<Error> Unknown command '*" + code + "'" + DONE);
            break;
        }
    }

    private void removeMacro(String name)
    {
        for (int i = 0; i < macros.size(); i++) {
            if (macros.get(i).name.equals(name)) {
                macros.remove(i);
                return;
            }
        }
    }

    /** *21,name,cmd;cmd;...# */
    private void storeMacro(String rest)
    {
        int comma = rest.indexOf(',');
        if (comma < 0) {
            link.send("<Error> Missing macro body" + DONE);
            return;
        }
        String name = rest.substring(0, comma);
        List<String[]> steps = new ArrayList<String[]>();
        String error = parse(rest.substring(comma + 1), steps);
        if (error != null) {
            link.send("<Error> " + error + DONE);
            return;
        }
        removeMacro(name);
        macros.add(new Macro(name, steps));
        link.send(DONE);
    }

    /** *10,c<n># runs the stored macros n times; *10,I# runs them until '*'. */
    private void runStored(String argument)
    {
        if (argument.equals("I")) {
            startStreaming();
            return;
        }
        int count = parseCount(argument);
        if (count < 0) {
            link.send("<Error> Invalid count '" + argument + "'" + targetDone() + DONE);
            return;
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count && !stopRequested; i++) {
            for (Macro macro : macros) {
                runSteps(macro.steps, out);
            }
        }
        link.send(out + targetDone() + DONE);
    }

    /** *24,place,c<n>,cmd;cmd;...# runs the commands directly. */
    private void runDirect(String rest)
    {
        String[] head = rest.split(",", 3);
        if (head.length < 3) {
            link.send("<Error> Missing commands" + targetDone() + DONE);
            return;
        }
        int count = parseCount(head[1]);
        List<String[]> steps = new ArrayList<String[]>();
        String error = count < 0 ? "Invalid count '" + head[1] + "'" : parse(head[2], steps);
        if (error != null) {
            link.send("<Error> " + error + targetDone() + DONE);
            return;
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) {
            runSteps(steps, out);
        }
        link.send(out + targetDone() + DONE);
    }

    /** The marker of the target that ran the macro; the single-line SCA3000 card sends none. */
    private String targetDone()
    {
        return type.equals("sca3000") ? "" : DONE;
    }

    private static int parseCount(String text)
    {
        if (text.length() < 2 || (text.charAt(0) != 'c' && text.charAt(0) != 'C')) {
            return -1;
        }
        try {
            return Integer.parseInt(text.substring(1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** *87,name# selects an extension board of the *80# list. */
    private void selectExtensionBoard(String board)
    {
        for (String known : extensionBoards()) {
            if (known.equals(board)) {
                sensor.setExtensionBoard(board);
                link.send("Extension board change OK" + DONE);
                return;
            }
        }
        link.send("<Error> Extension board '" + board + "' not supported" + DONE);
    }

    private String[] extensionBoards()
    {
        if (type.equals("mems")) {
            return new String[] {
                "SCA100T_PCB_29875CX", "SCA100T_PCB_29875BX", "SCA103T_PCB_29875CX", "SCA103T_PCB_29875BX"
            };
        }
        if (type.equals("sca3200")) {
            return new String[] {"SCA3200_PWB_29868AX"};
        }
        return new String[0];
    }

    /**
     * The *80# reply: a name line (the name between the first and second '-'), the versions, the
     * macro commands and the extension boards.
     */
    private String status()
    {
        StringBuilder sb = new StringBuilder();
        if (type.equals("mems")) {
            sb.append("EVB - MEMS Evaluation Board - stand-in\r\n");
            sb.append("SW Version: 2.6\r\n");
            sb.append("HW Version: C\r\n");
        } else if (type.equals("sca3200")) {
            sb.append("EVB - SCA3200 Evaluation Board - stand-in\r\n");
            sb.append("SW Version: 1.3\r\n");
            sb.append("HW Version: B\r\n");
        } else {
            // no "SVN" line: the program keeps this card in single-line mode
            sb.append("USB - SCA3000 USB Interface Card - stand-in\r\n");
            sb.append("Version: 1.4\r\n");
        }
        sb.append("Compile date: Jan 01 2024\r\n");
        sb.append("Macro commands:\r\n");
        sb.append(String.join(", ", KEYWORDS)).append("\r\n");
        String[] boards = extensionBoards();
        if (boards.length > 0) {
            sb.append("Supported extension boards:\r\n");
            sb.append(String.join(", ", boards)).append("\r\n");
        }
        sb.append("Sensor: ").append(sensor.getName()).append("\r\n");
        return sb.toString();
    }

    // ---------------------------------------------------------------------------------------------
    // Macros
    // ---------------------------------------------------------------------------------------------

    private static final class Macro
    {
        final String name;
        final List<String[]> steps;

        Macro(String name, List<String[]> steps)
        {
            this.name = name;
            this.steps = steps;
        }
    }

    /**
     * Splits "cmd,arg,...;cmd;..." into steps. Returns an error text, or null.
     */
    private static String parse(String text, List<String[]> steps)
    {
        int depth = 0;
        for (String part : text.split(";")) {
            String item = part.trim();
            if (item.isEmpty()) {
                continue;
            }
            String[] fields = item.split(",", -1);
            for (int i = 0; i < fields.length; i++) {
                fields[i] = fields[i].trim();
            }
            String keyword = fields[0].toUpperCase();
            boolean known = false;
            for (String k : KEYWORDS) {
                known |= k.equals(keyword);
            }
            if (!known) {
                return "Unknown macro command '" + fields[0] + "'";
            }
            fields[0] = keyword;
            if (keyword.equals("REPEAT")) {
                if (fields.length < 2) {
                    return "REPEAT needs a count or END";
                }
                depth += fields[1].equalsIgnoreCase("END") ? -1 : 1;
                if (depth < 0) {
                    return "REPEAT,END without REPEAT";
                }
            }
            if (keyword.equals("SENDSTR")) {
                // the text may hold commas
                fields = new String[] {keyword, item.substring(item.indexOf(',') + 1)};
            }
            steps.add(fields);
        }
        return null;
    }

    /**
     * Runs the steps once, appending their output.
     */
    private void runSteps(List<String[]> steps, StringBuilder out)
    {
        runBlock(steps, 0, steps.size(), out);
    }

    private void runBlock(List<String[]> steps, int from, int to, StringBuilder out)
    {
        int i = from;
        while (i < to && !stopRequested) {
            String[] f = steps.get(i);
            if (f[0].equals("REPEAT") && !f[1].equalsIgnoreCase("END")) {
                int end = matchingEnd(steps, i, to);
                int times = parseInt(f[1], 1);
                for (int n = 0; n < times && !stopRequested; n++) {
                    runBlock(steps, i + 1, end, out);
                }
                i = end + 1;
                continue;
            }
            step(f, out);
            i++;
        }
    }

    private static int matchingEnd(List<String[]> steps, int start, int to)
    {
        int depth = 0;
        for (int i = start; i < to; i++) {
            String[] f = steps.get(i);
            if (f[0].equals("REPEAT")) {
                depth += f[1].equalsIgnoreCase("END") ? -1 : 1;
                if (depth == 0) {
                    return i;
                }
            }
        }
        return to;
    }

    private void step(String[] f, StringBuilder out)
    {
        switch (f[0]) {
        case "TIMESTAMP":
            if (f.length > 1 && f[1].equalsIgnoreCase("START")) {
                clockStartNanos = System.nanoTime();
            } else {
                out.append(String.format("0x%08X,", clockMicros()));
            }
            break;
        case "SENDSTR":
            out.append(f[1]).append("\r\n");
            break;
        case "SEND":
            int bitCount = f.length > 3 ? parseInt(f[3], 32) : 32;
            int digits = (bitCount + 3) / 4;
            String hex = Long.toHexString(bitCount >= 64 ? r0 : r0 & ((1L << bitCount) - 1)).toUpperCase();
            StringBuilder field = new StringBuilder("0x");
            for (int k = hex.length(); k < digits; k++) {
                field.append('0');
            }
            out.append(field).append(hex).append(',');
            break;
        case "ZERO":
            r0 = 0;
            break;
        case "SPI":
            spi(f, out);
            break;
        case "POUT":
            if (f.length > 2) {
                int pin = parseInt(f[1], 0) & 31;
                pins[pin] = parseInt(f[2], 0);
                sensor.pinChanged(pin, pins[pin]);
            }
            break;
        case "PIN":
            r0 = readPin(parseInt(f.length > 1 ? f[1] : "0", 0) & 31);
            break;
        case "PINWAIT":
            pinWait(parseInt(f.length > 1 ? f[1] : "0", 0) & 31, parseInt(f.length > 2 ? f[2] : "1", 1));
            break;
        case "PWR":
            // the supply outputs are switched: the sensor restarts
            sensor.powerChanged();
            break;
        case "VMEAS":
            // VMEAS,<channel>,<mV|uV>,<samples>,0,MEAN
            double millivolts = sensor.measureMillivolts(parseInt(f.length > 1 ? f[1] : "0", 0));
            boolean micro = f.length > 2 && f[2].equalsIgnoreCase("uV");
            r0 = Math.round(micro ? millivolts * 1000.0 : millivolts);
            break;
        case "IMEAS":
            // supply current of the sensor, in the unit asked (mA or uA)
            r0 = f.length > 2 && f[2].equalsIgnoreCase("uA") ? 2500 : 3;
            break;
        case "WAIT":
            if (f.length > 2 && f[1].equalsIgnoreCase("INTERVAL")) {
                intervalUs = parseInt(f[2], 0);
            } else if (f.length > 1) {
                sleepMicros((long) (parseDouble(f[1]) * 1000.0));
            }
            break;
        case "I2C":
            i2c(f);
            break;
        default:
            break;
        }
    }

    /**
     * SPI,<txbits>,<tx>,<rxbits>,<mask>[,<cs>|,manual]: txbits bits of tx go out, then rxbits
     * more clocks; the received bits under the mask shift into r0. SPI,SETUP,<freq> sets the clock
     * and sends the one it gives, in Hz, as a field ("4000000,"); SPI,SETUP,MODE,<n> sends nothing.
     */
    private void spi(String[] f, StringBuilder out)
    {
        if (f.length > 1 && f[1].equalsIgnoreCase("SETUP")) {
            if (f.length > 2 && !f[2].equalsIgnoreCase("MODE")) {
                out.append(spiClock(f[2])).append(',');
            }
            return;
        }
        if (f.length < 5) {
            return;
        }
        int txBits = parseInt(f[1], 0);
        long tx = parseLong(f[2]);
        int rxBits = parseInt(f[3], 0);
        long mask = parseLong(f[4]);
        String cs = null;
        boolean manual = false;
        if (f.length > 5) {
            if (f[5].equalsIgnoreCase("manual")) {
                manual = true;
            } else {
                cs = f[5];
            }
        }
        long received = sensor.transfer(txBits, tx, rxBits, cs, manual);
        if (mask != 0) {
            int width = 64 - Long.numberOfLeadingZeros(mask);
            r0 = (width >= 64 ? 0 : r0 << width) | (received & mask);
        }
    }

    /**
     * The SPI clock for the frequency asked (Hz, or with K or M): 64 MHz divided by the whole
     * divider 64 MHz / freq, so 4000000 gives 4000000, 21333333 gives 21333333 and 250K gives
     * 250000.
     */
    private static long spiClock(String freq)
    {
        String t = freq.trim().toUpperCase();
        long unit = t.endsWith("M") ? 1000000 : t.endsWith("K") ? 1000 : 1;
        long hz = (long) (parseDouble(unit == 1 ? t : t.substring(0, t.length() - 1)) * unit);
        long divider = Math.max(1, SPI_BASE_CLOCK_HZ / Math.max(1, hz));
        return SPI_BASE_CLOCK_HZ / divider;
    }

    /**
     * I2C,ADDR,... selects the address; I2C,<bus>,<bytes>,<readcount>,<mask> writes the bytes
     * (device address, register, data) and reads readcount bytes into r0.
     */
    private void i2c(String[] f)
    {
        if (f.length < 5 || f[1].equalsIgnoreCase("ADDR")) {
            return;
        }
        String hex = f[2].startsWith("0x") || f[2].startsWith("0X") ? f[2].substring(2) : f[2];
        if ((hex.length() & 1) != 0) {
            hex = "0" + hex;
        }
        int[] bytes = new int[hex.length() / 2];
        for (int k = 0; k < bytes.length; k++) {
            bytes[k] = Integer.parseInt(hex.substring(2 * k, 2 * k + 2), 16);
        }
        int readCount = parseInt(f[3], 0);
        long mask = parseLong(f[4]);
        long value = sensor.i2c(bytes, readCount);
        if (mask != 0) {
            int width = 64 - Long.numberOfLeadingZeros(mask);
            r0 = (width >= 64 ? 0 : r0 << width) | (value & mask);
        }
    }

    private int readPin(int pin)
    {
        return pins[pin] < 0 ? 0 : pins[pin];
    }

    /**
     * Waits until the pin has the state. A pin driven with POUT is checked at once; any other pin
     * is an input that pulses with the sensor's data-ready period.
     */
    private void pinWait(int pin, int state)
    {
        if (pins[pin] >= 0) {
            return;
        }
        long now = clockMicros();
        sleepMicros(DATA_READY_US - (now % DATA_READY_US));
    }

    /** The microsecond clock of TIMESTAMP, wrapping at 2^31. */
    private long clockMicros()
    {
        return ((System.nanoTime() - clockStartNanos) / 1000) & 0x7FFFFFFFL;
    }

    private void sleepMicros(long micros)
    {
        if (micros <= 0) {
            return;
        }
        try {
            Thread.sleep(micros / 1000, (int) (micros % 1000) * 1000);
        } catch (InterruptedException e) {
            stopRequested = true;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Infinite execution
    // ---------------------------------------------------------------------------------------------

    /**
     * *10,I#: runs the stored macros until '*', sending each pass's output as it is made. Passes
     * start every WAIT,INTERVAL us (at most one pass per millisecond).
     */
    private void startStreaming()
    {
        stopRequested = false;
        streamer = new Thread(new Runnable() {
            @Override
            public void run()
            {
                long next = System.nanoTime();
                while (!stopRequested) {
                    StringBuilder out = new StringBuilder();
                    for (Macro macro : new ArrayList<Macro>(macros)) {
                        runSteps(macro.steps, out);
                    }
                    if (stopRequested) {
                        break;
                    }
                    if (out.length() > 0) {
                        link.send(out.toString());
                    }
                    long period = Math.max(intervalUs, 1000) * 1000L;
                    next += period;
                    long now = System.nanoTime();
                    if (next < now - period) {
                        next = now;
                    }
                    sleepMicros((next - now) / 1000);
                }
            }
        }, "stand-in macro loop");
        streamer.setDaemon(true);
        streamer.start();
    }

    private void stopStreaming()
    {
        Thread running = streamer;
        if (running != null) {
            stopRequested = true;
            running.interrupt();
            try {
                running.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            streamer = null;
        }
        stopRequested = false;
    }

    // ---------------------------------------------------------------------------------------------

    private static int parseInt(String text, int otherwise)
    {
        try {
            return (int) parseLong(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** A number written as 0x... hex or decimal. */
    private static long parseLong(String text)
    {
        String t = text.trim();
        if (t.startsWith("0x") || t.startsWith("0X")) {
            return t.length() == 2 ? 0 : Long.parseUnsignedLong(t.substring(2), 16);
        }
        return Long.parseLong(t);
    }

    private static double parseDouble(String text)
    {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
