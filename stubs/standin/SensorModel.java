// Stand-in for the evaluation board (a device this machine lacks), written from the program's side of the protocol.
package standin;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The sensor on the stand-in board, as the SPI and I2C transfers of the macros see it. Each chip
 * select has a small chip model: a function from the command word the program sends to the bits
 * the chip shifts back, plus a register file for the registers the program writes and reads back.
 * The sample values vary slowly with time and are made up; where the program's sensor class checks
 * a CRC, a parity bit or status bits on a word, the word carries valid ones.
 * <p>
 * A chip-select frame starts with the first SPI transfer to a chip and ends with that transfer,
 * or, for transfers marked "manual", when a POUT drives a pin high. In-frame chips answer the
 * command word of the frame itself; off-frame chips answer, in each frame, the command word of the
 * frame before (the program sends a read frame twice, or reads the answer with the next command).
 */
final class SensorModel
{
    /**
     * The sensor names the stand-in knows: the demo names of DemoBaseSystem.setConfig, which pick
     * the program's sensor class.
     */
    static final String[] NAMES = {
        "SCA3300", "SCL3300", "SCL3400", "SCR3XXX", "SCR2XXX", "SCC2XXX", "SCC2XXX6DOF", "SCC3XXX",
        "SCHA63X", "SCH16XX", "SCC1XXX", "SCA8X0", "SCA21X0", "SCA3100", "CMR3100", "SCA3060",
        "SCA100T", "SCA103T", "SCA1000", "PintraMintra", "SCC400T", "SMI130", "SCA3200"
    };

    private static final long START = System.nanoTime();

    /**
     * Temperature words of the address-byte chips for about 25 degC: 23 + ((code &amp; 0x3FFF) >> 4
     * - 512) / 3.2 degC (SCA21X0, SCA3100, SCC1XXX) and 45 + (code >> 4) / 3.1 degC (SCA8X0).
     */
    private static final int TEMPERATURE_23C = (512 + 6) << 4;
    private static final int TEMPERATURE_45C = (-62 << 4) & 0xFFFF;

    private final String name;

    private final Map<String, Chip> chips = new HashMap<String, Chip>();

    /** Chip that a "manual" transfer goes to: the one whose chip-select pin was last driven low. */
    private String selected = "cs1";

    private Chip frameChip;
    private boolean frameManual;
    private Bits reply;
    private int replyPosition;
    private long request;
    private int requestBits;

    /** Name of the extension board selected with *87, or null. */
    private String extensionBoard;

    private SensorModel(String name)
    {
        this.name = name;
    }

    /**
     * Builds the model of the named sensor, or returns null for an unknown name.
     */
    static SensorModel create(String sensorName)
    {
        String key = null;
        for (String known : NAMES) {
            if (known.equalsIgnoreCase(sensorName)) {
                key = known;
            }
        }
        if ("SCC2XXX inclinometer".equalsIgnoreCase(sensorName)) {
            key = "SCC2XXX";
        }
        if (key == null) {
            return null;
        }
        SensorModel model = new SensorModel(key);
        Map<String, Chip> c = model.chips;
        switch (key) {
        case "SCA3300":
            c.put("cs1", new SccaChip(0x51, new int[] {2700, 1350, 5400, 5400}));
            break;
        case "SCL3300":
            c.put("cs1", new SccaChip(0xC1, new int[] {6000, 3000, 12000, 12000}));
            break;
        case "SCL3400":
            c.put("cs1", new SccaChip(0xC2, new int[] {32768, 32768, 32768, 16384}));
            break;
        case "SCR3XXX":
            c.put("cs1", new RateChip(RateChip.SCR3, 0));
            break;
        case "SCR2XXX":
            c.put("cs1", new RateChip(RateChip.SCR2, 0));
            break;
        case "SCC2XXX":
            c.put("cs1", new RateChip(RateChip.SCC2, 0));
            break;
        case "SCC2XXX6DOF":
            c.put("cs1", new RateChip(RateChip.SCC2, 0));
            c.put("cs2", new RateChip(RateChip.SCC2, 1));
            c.put("cs3", new RateChip(RateChip.SCC2, 2));
            break;
        case "SCC3XXX":
        case "SCHA63X":
            c.put("cs1", new RateChip(RateChip.DUAL, 0));
            c.put("cs2", new RateChip(RateChip.DUAL, 1));
            break;
        case "SCH16XX":
            c.put("cs1", new Crc48Chip());
            break;
        case "SCC1XXX":
            c.put("cs1", new ParityGyroChip());
            c.put("cs2", new AddressChip(AddressChip.SCA3000, 0x2E, TEMPERATURE_23C));
            break;
        case "SCA8X0":
            c.put("cs1", new AddressChip(AddressChip.SCA3000, 0x28, TEMPERATURE_45C));
            break;
        case "SCA21X0":
            c.put("cs1", new AddressChip(AddressChip.SCA3000, 0x2A, TEMPERATURE_23C));
            break;
        case "SCA3100":
            c.put("cs1", new AddressChip(AddressChip.SCA3000, 0x2C, TEMPERATURE_23C));
            break;
        case "CMR3100":
            c.put("cs1", new AddressChip(AddressChip.CMR3100, 0x30, TEMPERATURE_23C));
            break;
        case "SCA3060":
            c.put("cs1", new AddressChip(AddressChip.SCA3060, 0x32, TEMPERATURE_23C));
            break;
        case "SCA100T":
        case "SCA103T":
        case "SCA1000":
            c.put("cs1", new InclinometerChip());
            c.put("cs3", new TemperatureChip());
            break;
        case "PintraMintra":
        case "SCC400T":
            c.put("cs1", new AngleChip());
            break;
        case "SMI130":
            c.put("cs1", new ByteRegisterChip(0x0F, false));
            c.put("cs2", new ByteRegisterChip(0xFA, true));
            break;
        case "SCA3200":
            c.put("cs1", new FpgaChip());
            break;
        default:
            break;
        }
        return model;
    }

    String getName()
    {
        return name;
    }

    void setExtensionBoard(String board)
    {
        extensionBoard = board;
    }

    // ---------------------------------------------------------------------------------------------
    // The bus as the macros drive it
    // ---------------------------------------------------------------------------------------------

    /**
     * One SPI transfer: txBits bits of tx go out, then rxBits zero bits; as many bits come back.
     *
     * @param cs chip select name of the macro ("cs1", "CS3", ...) or null
     * @param manual the transfer is part of a frame whose chip select the macro drives with POUT
     * @return the last (up to 64) bits received
     */
    long transfer(int txBits, long tx, int rxBits, String cs, boolean manual)
    {
        Chip chip = chipFor(manual ? selected : cs);
        if (!manual || frameChip != chip || !frameManual) {
            endFrame();
            frameChip = chip;
            frameManual = manual;
            reply = chip.open(tx, txBits);
            replyPosition = 0;
            request = 0;
            requestBits = 0;
        }
        long received = 0;
        int clocks = txBits + rxBits;
        for (int i = 0; i < clocks; i++) {
            received = (received << 1) | (reply.get(replyPosition++) ? 1 : 0);
            long out = (i < txBits) ? ((tx >>> (txBits - 1 - i)) & 1) : 0;
            if (requestBits < 64) {
                request = (request << 1) | out;
                requestBits++;
            }
        }
        if (!manual) {
            endFrame();
        }
        return received;
    }

    /**
     * A POUT: a chip-select pin driven low selects its chip for manual transfers, any pin driven
     * high ends a manual frame.
     */
    void pinChanged(int pin, int level)
    {
        if (level == 0) {
            if (pin == 0) {
                selected = "cs1";
            } else if (pin == 4) {
                selected = "cs2";
            }
        } else if (frameManual) {
            endFrame();
        }
    }

    /**
     * A PWR command switched the supply: the chips start again from their reset state.
     */
    void powerChanged()
    {
        endFrame();
        for (Chip chip : chips.values()) {
            chip.reset();
        }
    }

    /**
     * I2C transfer: writes the given bytes (the first may be the device address 0x17), then reads
     * readCount bytes.
     */
    long i2c(int[] bytes, int readCount)
    {
        Chip chip = chipFor("cs1");
        int first = 0;
        if (bytes.length > 1 && bytes[0] == 0x17) {
            first = 1;
        }
        if (first >= bytes.length) {
            return 0;
        }
        int reg = bytes[first];
        for (int i = first + 1; i < bytes.length; i++) {
            chip.i2cWrite(reg + i - first - 1, bytes[i]);
        }
        long value = 0;
        for (int i = 0; i < readCount; i++) {
            value = (value << 8) | (chip.i2cRead(reg + i) & 0xFF);
        }
        return value;
    }

    /**
     * VMEAS: the voltage of a measurement channel in mV. With the BX extension board channel 0 is
     * the supply and channel 5 the differential input; otherwise (CX or none) channel 2 is the
     * supply and channel 3 the differential input. The other channels are sensor outputs near
     * mid-supply.
     */
    double measureMillivolts(int channel)
    {
        boolean bx = extensionBoard != null && extensionBoard.endsWith("BX");
        int supply = bx ? 0 : 2;
        int differential = bx ? 5 : 3;
        if (channel == supply) {
            return 3300.0;
        }
        if (channel == differential) {
            return 2.0 * wave(0, 400, 20, 0);
        }
        return wave(2500, 400, 20, channel);
    }

    private Chip chipFor(String cs)
    {
        String key = (cs == null || cs.isEmpty()) ? "cs1" : cs.toLowerCase(Locale.ROOT);
        Chip chip = chips.get(key);
        if (chip == null) {
            chip = chips.get("cs1");
        }
        if (chip == null) {
            chip = Chip.SILENT;
        }
        return chip;
    }

    private void endFrame()
    {
        if (frameChip != null) {
            frameChip.close(request, requestBits);
            frameChip = null;
        }
        frameManual = false;
    }

    // ---------------------------------------------------------------------------------------------
    // Values, checksums
    // ---------------------------------------------------------------------------------------------

    /**
     * Board time in seconds, in 5 ms steps, so reads of the parts of one sample (MSB and LSB)
     * see the same value.
     */
    static double seconds()
    {
        double s = (System.nanoTime() - START) / 1e9;
        return Math.floor(s * 200.0) / 200.0;
    }

    /** mean + amplitude * sin(2 pi t / period + phase of the channel). */
    static double wave(double mean, double amplitude, double periodSeconds, int channel)
    {
        return mean + amplitude * Math.sin(2.0 * Math.PI * seconds() / periodSeconds + channel * 1.3);
    }

    /** 1 when the low bitCount bits hold an even number of ones, 0 otherwise. */
    static int evenParity(long value, int bitCount)
    {
        int ones = Long.bitCount(value & ((1L << bitCount) - 1));
        return (ones & 1) == 0 ? 1 : 0;
    }

    /** CRC-8, polynomial 0x1D, start 0xFF, inverted result, over bits 31..8 of word. */
    static int crc8(long word)
    {
        int crc = 0xFF;
        for (int bit = 31; bit >= 8; bit--) {
            int in = (int) ((word >>> bit) & 1);
            int top = (crc >> 7) & 1;
            crc = (crc << 1) & 0xFF;
            if ((top ^ in) != 0) {
                crc ^= 0x1D;
            }
        }
        return ~crc & 0xFF;
    }

    /**
     * CRC-8 of the 48-bit frames: polynomial 0x2F, start 0xFF, over bits 47..8 followed by eight
     * zero bits, not inverted.
     */
    static int crc48(long word)
    {
        word &= 0xFFFFFFFFFF00L;
        int crc = 0xFF;
        for (int bit = 47; bit >= 0; bit--) {
            int in = (int) ((word >>> bit) & 1);
            int top = (crc >> 7) & 1;
            crc = ((crc << 1) & 0xFF) | (in ^ top);
            if (top != 0) {
                crc ^= 0x2E;
            }
        }
        return crc;
    }

    /** Two's complement of value in the given number of bits. */
    static long bits(long value, int count)
    {
        return value & ((1L << count) - 1);
    }

    // ---------------------------------------------------------------------------------------------
    // Chips
    // ---------------------------------------------------------------------------------------------

    /**
     * Bits shifted out by a chip, most significant first; bits past the end are zero.
     */
    static final class Bits
    {
        private final boolean[] data = new boolean[256];
        private int length;

        static Bits of(long value, int count)
        {
            return new Bits().then(value, count);
        }

        Bits then(long value, int count)
        {
            for (int i = count - 1; i >= 0 && length < data.length; i--) {
                data[length++] = ((value >>> i) & 1) != 0;
            }
            return this;
        }

        boolean get(int index)
        {
            return index < length && data[index];
        }
    }

    /**
     * A chip on one chip select.
     */
    abstract static class Chip
    {
        static final Chip SILENT = new Chip() {
            @Override
            Bits open(long tx, int txBits)
            {
                return new Bits();
            }
        };

        /** Registers written by the program, read back unchanged. */
        final int[] registers = new int[256];

        /** The bits the chip shifts out in a frame that starts with the transfer tx. */
        abstract Bits open(long tx, int txBits);

        /** Power-on reset of the volatile state (register bank, locks). */
        void reset()
        {
        }

        /** The frame has ended; request holds the (first 64) bits the program sent in it. */
        void close(long request, int bits)
        {
        }

        int i2cRead(int reg)
        {
            return registers[reg & 0xFF];
        }

        void i2cWrite(int reg, int value)
        {
            registers[reg & 0xFF] = value & 0xFF;
        }

        /** The top count bits of a request of the given length. */
        static long top(long request, int bits, int count)
        {
            if (bits >= count) {
                return (request >>> (bits - count)) & ((1L << count) - 1);
            }
            return (request << (count - bits)) & ((1L << count) - 1);
        }
    }

    /**
     * Chips addressed with one command byte, register number in bits 7..2 and bit 1 set for a
     * write (SCA3000 family, CMR3100, SCA3060, the accelerometer of SCC1XXX). During the command
     * byte the chip sends a status byte: bit 1 set (frame ok) and bit 0 the parity bit that makes
     * the following data byte plus the bit odd (what the program's parse checks); then the data
     * bytes of the register and the registers after it.
     */
    static final class AddressChip extends Chip
    {
        static final int SCA3000 = 0;
        static final int CMR3100 = 1;
        static final int SCA3060 = 2;

        private final int map;
        private final int temperature;

        /**
         * @param productId value of register 0x27, the product id register the SCA3000 demos read
         *            (fixed, made up)
         * @param temperature temperature word for about 25 degC
         */
        AddressChip(int map, int productId, int temperature)
        {
            this.map = map;
            this.temperature = temperature;
            registers[0x00] = 0x12; // revision id, fixed
            registers[0x01] = 0x02; // control register
            registers[0x27] = productId;
            // serial number 0123456789A0B: registers 0x2A..0x2D (number, LSB first), 0x2E, 0x2F
            int[] serial = {0x15, 0xCD, 0x5B, 0x07, 'A', 0x0B};
            for (int i = 0; i < serial.length; i++) {
                registers[0x2A + i] = serial[i];
            }
        }

        @Override
        Bits open(long tx, int txBits)
        {
            int command = (int) top(tx, txBits, 8);
            int address = (command >> 2) & 0x3F;
            if ((command & 2) != 0) {
                return Bits.of(0x02, 8);
            }
            int first = read(address);
            Bits bits = Bits.of(0x02 | evenParity(first, 8), 8);
            for (int i = 0; i < 4; i++) {
                bits.then(read(address + i), 8);
            }
            return bits;
        }

        @Override
        void close(long request, int bits)
        {
            int command = (int) top(request, bits, 8);
            if ((command & 2) != 0 && bits >= 16) {
                registers[(command >> 2) & 0x3F] = (int) top(request, bits, 16) & 0xFF;
            }
        }

        @Override
        int i2cRead(int reg)
        {
            return read(reg);
        }

        private int read(int address)
        {
            int sample = sample(address);
            return sample >= 0 ? sample : registers[address & 0xFF];
        }

        /** Byte of a sample register, or -1 for a plain register. */
        private int sample(int address)
        {
            int value;
            boolean high;
            switch (map) {
            case SCA3000:
                // X 5:4, Y 7:6, Z 9:8 (MSB:LSB), temperature 0x13:0x12, 2 status 0, 0x16 status 0
                if (address >= 4 && address <= 9) {
                    value = accel((address - 4) / 2);
                    high = (address & 1) != 0;
                } else if (address == 0x12 || address == 0x13) {
                    value = temperature + (int) wave(0, 32, 60, 3);
                    high = address == 0x13;
                } else if (address == 0x02 || address == 0x16) {
                    return 0;
                } else {
                    return -1;
                }
                break;
            case CMR3100:
                // rates X 0x0D:0x0C, Y 0x0F:0x0E, Z 0x11:0x10
                if (address >= 0x0C && address <= 0x11) {
                    value = (int) wave(0, 300, 12, (address - 0x0C) / 2);
                    high = (address & 1) != 0;
                } else {
                    return -1;
                }
                break;
            case SCA3060:
                // X 5:6, Y 7:8, Z 9:10 (MSB first), status 2 = 0
                if (address >= 5 && address <= 10) {
                    value = accel((address - 5) / 2);
                    high = (address & 1) != 0;
                } else if (address == 0x02 || address == 0x16) {
                    return 0;
                } else {
                    return -1;
                }
                break;
            default:
                return -1;
            }
            return high ? (value >> 8) & 0xFF : value & 0xFF;
        }

        /** Acceleration counts of an axis, 1000 counts per g. */
        private static int accel(int axis)
        {
            double[] mean = {50, -30, 1000};
            return (int) wave(mean[axis], 20, 10 + 3 * axis, axis);
        }
    }

    /**
     * Chips with off-frame answers: a frame shifts out the answer to the previous one, which close
     * puts in pending.
     */
    abstract static class OffFrameChip extends Chip
    {
        private final int frameBits;

        /** Answer to the previous frame; before the first frame, the answer to a read of 0. */
        Bits pending;

        OffFrameChip(int frameBits)
        {
            this.frameBits = frameBits;
        }

        @Override
        final Bits open(long tx, int txBits)
        {
            if (pending == null) {
                close(0, frameBits);
            }
            return pending;
        }
    }

    /**
     * 32-bit frame chips with off-frame answers: command byte (register number in bits 6..2, bit 7
     * set for a write), 16 data bits and a CRC-8 byte. The answer is the command byte with return
     * status 01 in its low bits, the 16 register bits and the CRC over the first three bytes.
     */
    abstract static class Crc32Chip extends OffFrameChip
    {
        Crc32Chip()
        {
            super(32);
        }

        @Override
        final void close(long request, int bits)
        {
            long word = top(request, bits, 32);
            int command = (int) (word >>> 24);
            int register = (command >> 2) & 0x1F;
            int data = (int) ((word >> 8) & 0xFFFF);
            int value;
            if ((command & 0x80) != 0) {
                write(register, data);
                value = data;
            } else {
                value = read(register);
            }
            long answer = ((long) ((command & 0xFC) | 1)) << 24;
            if (isWide(register)) {
                answer |= bits(value, 24);
            } else {
                answer |= bits(value, 16) << 8;
                answer |= crc8(answer);
            }
            pending = Bits.of(answer, 32);
        }

        /** Register write. */
        void write(int register, int data)
        {
            registers[register] = data;
        }

        /** Registers answered with 24 data bits and no CRC. */
        boolean isWide(int register)
        {
            return false;
        }

        /** Register value. */
        abstract int read(int register);
    }

    /**
     * SCA3300, SCL3300, SCL3400. Normal output: 16-bit registers 1..3 acceleration X, Y, Z (counts
     * per g of the mode in the low bits of MODE register 0x0D, the sensor's data sheet values), 4 STO, 5 temperature, 9..11 angles, 0x10 WHOAMI. Extended output ("Extended
     * output data" mode, whose macros read registers 7..11): 24-bit X, Y, Z, STO and temperature
     * without CRC. Registers 9..11 are in both lists, so the chip answers in extended form from a
     * read of register 7 or 8 until the next read of registers 1..5.
     */
    static final class SccaChip extends Crc32Chip
    {
        private boolean extended;

        private final int[] countsPerG;

        /**
         * @param whoAmI value of register 0x10 (fixed, made up; the demo masks it with 0xFF and
         *            looks it up in product_codes.properties)
         * @param countsPerG counts per g of the modes 0..3
         */
        SccaChip(int whoAmI, int[] countsPerG)
        {
            this.countsPerG = countsPerG;
            registers[0x10] = whoAmI;
            registers[0x0F] = 0x0012; // revision, fixed
        }

        @Override
        boolean isWide(int register)
        {
            return extended && register >= 7 && register <= 11;
        }

        @Override
        int read(int register)
        {
            if (register == 7 || register == 8) {
                extended = true;
            } else if (register >= 1 && register <= 5) {
                extended = false;
            }
            double[] g = {wave(0.05, 0.02, 10, 0), wave(-0.03, 0.02, 13, 1), wave(1.0, 0.01, 17, 2)};
            if (extended && register >= 7 && register <= 11) {
                switch (register) {
                case 7:
                case 8:
                case 9:
                    return (int) (g[register - 7] * 600000);
                case 10:
                    return 0x100;
                case 11:
                    // ((raw << 2) / 2^25) / 0.000577 - 273.15 = about 25 degC
                    return (int) ((298.15 + wave(0, 0.5, 60, 3)) * 0.000577 * (1 << 23));
                default:
                    return registers[register];
                }
            }
            switch (register) {
            case 1:
            case 2:
            case 3:
                return (int) (g[register - 1] * countsPerG[registers[0x0D] & 3]);
            case 4:
                return 0x0010;
            case 5:
                // ((raw << 2) / 2^17) / 0.000577 - 273.15 = about 25 degC
                return (int) ((298.15 + wave(0, 0.5, 60, 3)) * 0.000577 * (1 << 15));
            case 9:
            case 10:
            case 11:
                // angle in 1/65536 of a full turn
                return (int) (Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, g[register - 9])))) / 360.0 * 65536);
            default:
                return registers[register];
            }
        }
    }

    /**
     * Gyroscopes and combined sensors with 32-bit CRC frames: SCR3XXX (rates 1..3, temperature 7
     * as 23 + code / 30 degC), SCR2XXX (rate 1, temperature 7 as 60 + code / 14.7 degC), SCC2XXX
     * (rate 1, acceleration 4..6, temperature 7 as 60 + code * 0.072 degC, combo id 0x1D) and the
     * two chips of SCC3XXX/SCHA63X (sample registers 1..6 and 8..13, temperature 7 as 23 + code
     * / 30 degC). The identification registers the demos read hold fixed, made-up values:
     * SCR3XXX, SCC3XXX, SCHA63X component id 0x1B, IC id 0x1C, T_ID 0x1D/0x1E and the mode
     * register 0x19, whose low bits read 7 once the lock keys 0x10, 0x08, 0x20 are written in turn;
     * SCC2XXX, SCR2XXX T_ID 0x18/0x19, combo id 0x1D, IC id 0x1E. All have the bank select 0x1F
     * and in bank 2 the NVM words 0x7C..0x7E (index written to 0x1B, data read from 0x1C).
     */
    static final class RateChip extends Crc32Chip
    {
        static final int SCR3 = 0;
        static final int SCR2 = 1;
        static final int SCC2 = 2;
        static final int DUAL = 3;

        private final int kind;
        private final int phase;

        /**
         * @param phase shifts the waves, so chips of one sensor give different values
         */
        RateChip(int kind, int phase)
        {
            this.kind = kind;
            this.phase = phase;
            // fixed, made-up identification registers
            if (kind == SCR3 || kind == DUAL) {
                registers[0x1B] = 0x0024; // component id
                registers[0x1C] = 0x0043; // IC id: version 2, revision 3
                registers[0x1D] = 0x1234; // T_ID0
                registers[0x1E] = 0x0A5C; // T_ID1
            } else {
                registers[0x18] = 0x1234; // T_ID0
                registers[0x19] = 0x0A5C; // T_ID1
                registers[0x1D] = 0x0A3F; // combo id
                registers[0x1E] = 0x0043; // IC id
            }
            if (kind == SCR2) {
                registers[0x17] = 0x0010; // mode: gyro only
            }
        }

        private int bank;
        private int lockStep;
        private int nvmIndex;

        @Override
        void reset()
        {
            bank = 0;
            lockStep = 0;
            if (kind == SCR3 || kind == DUAL) {
                registers[0x19] = 0;
            }
        }

        @Override
        void write(int register, int data)
        {
            if (register == 0x1F && (kind == SCC2 || kind == SCR2)) {
                // status summary: keeps the output filter setting in its top bits
                super.write(register, data);
                return;
            }
            if (register == 0x1F) {
                bank = data;
            } else if (bank == 2 && register == 0x1B) {
                nvmIndex = data >> 5;
            } else if (register == 0x19 && (kind == SCC2 || kind == SCR2)) {
                return;
            } else if (register == 0x17 && kind == SCR2) {
                // the lock keys written here leave the gyro-only mode as it is
                return;
            } else if (register == 0x19) {
                int[] keys = {0x0010, 0x0008, 0x0020};
                lockStep = data == keys[lockStep] ? lockStep + 1 : (data == keys[0] ? 1 : 0);
                if (lockStep == keys.length) {
                    lockStep = 0;
                    data = 0x0007;
                }
                super.write(register, data);
            } else if (bank == 0) {
                super.write(register, data);
            }
        }

        @Override
        int read(int register)
        {
            if (bank == 2) {
                // NVM: LOT_WAFER_0, LOT_WAFER_1, chip X/Y
                switch (register == 0x1C ? nvmIndex : -1) {
                case 0x7C:
                    return 0x3225;
                case 0x7D:
                    return 0x0A2C;
                case 0x7E:
                    return 0x0C22;
                default:
                    return 0;
                }
            }
            if (register == 7) {
                switch (kind) {
                case SCR2:
                    return (int) ((25.0 - 60.0) * 14.7 + wave(0, 5, 60, 3));
                case SCC2:
                    return (int) ((25.0 - 60.0) / 0.072 + wave(0, 5, 60, 3));
                default:
                    return (int) ((25.0 - 23.0) * 30.0 + wave(0, 5, 60, 3));
                }
            }
            boolean rate = register >= 1 && register <= 3 || register >= 8 && register <= 10;
            boolean accel = kind != SCR3 && kind != SCR2
                    && (register >= 4 && register <= 6 || register >= 11 && register <= 13);
            if (rate) {
                return (int) wave(0, 250, 8 + register, register + 2 * phase);
            }
            if (accel) {
                int axis = (register - 4) % 7;
                return (int) wave(axis == 2 ? 2000 : 0, 40, 11 + register, register + 2 * phase);
            }
            return registers[register];
        }
    }

    /**
     * SCH16XX: 48-bit frames with off-frame answers. A frame holds the register number in bits
     * 45..38, the write bit 37, a 20-bit value in bits 27..8 and the CRC-8 of the 48-bit frames.
     * The answer repeats the register number, has status bits 36..33 clear, and carries the value:
     * rates (1..3, 0x0A..0x0C), accelerations (4..9, 0x0D..0x0F), temperature 0x10 (hundredths of
     * a degree shifted left by 4), IC id 0x3C and the T_ID serial words 0x3D..0x3F.
     */
    static final class Crc48Chip extends OffFrameChip
    {
        Crc48Chip()
        {
            super(48);
            // fixed, made-up identification registers
            registers[0x3C] = 0x00061;
            registers[0x3D] = 0x0A5C3;
            registers[0x3E] = 0x00102;
            registers[0x3F] = 0x04D2;
        }

        @Override
        void close(long request, int bits)
        {
            long word = top(request, bits, 48);
            int register = (int) ((word >>> 38) & 0xFF);
            int value;
            if ((word & 0x2000000000L) != 0) {
                registers[register] = (int) ((word >> 8) & 0xFFFFF);
                value = registers[register];
            } else {
                value = read(register);
            }
            long answer = ((long) register << 38) | (bits(value, 20) << 8);
            answer |= crc48(answer);
            pending = Bits.of(answer, 48);
        }

        private int read(int register)
        {
            if (register == 0x10) {
                return (int) (2500 + wave(0, 50, 60, 3)) << 4;
            }
            // counts halve with each range step: gyro range index + 1 in bits 11..9 of 0x28,
            // accelerometer range index in bits 11..9 of 0x29
            int gyroRange = Math.max(0, ((registers[0x28] >> 9) & 7) - 1);
            int accRange = (registers[0x29] >> 9) & 7;
            if (register >= 1 && register <= 3 || register >= 0x0A && register <= 0x0C) {
                return (int) wave(0, 1600 >> gyroRange, 9 + register, register);
            }
            if (register >= 4 && register <= 9 || register >= 0x0D && register <= 0x0F) {
                boolean z = register == 6 || register == 9 || register == 0x0F;
                return (int) wave(z ? 31381 >> accRange : 0, 300 >> accRange, 11 + register, register);
            }
            return registers[register];
        }
    }

    /**
     * Gyroscope of SCC1XXX: 32-bit in-frame words. The first 16 bits hold the register number in
     * bits 15..3 and bit 2 set for a write; the chip answers with two 16-bit words, each with odd
     * parity over its 16 bits (bit 0 the parity bit). The rate word (register 0) has bit 1 set; the
     * temperature word (register 10) reads as 50 + (code >> 2) / 65 degC.
     */
    static final class ParityGyroChip extends Chip
    {
        @Override
        Bits open(long tx, int txBits)
        {
            int command = (int) top(tx, txBits, 16);
            int register = (command >> 3) & 0x1FFF;
            int data;
            if (register == 0) {
                data = ((int) wave(0, 500, 9, 0) << 2) | 2;
            } else if (register == 10) {
                data = (int) ((25.0 * 65 - 3250) + wave(0, 10, 60, 3)) << 2 | 2;
            } else {
                data = (registers[register & 0xFF] << 1) & 0xFFFE;
            }
            return Bits.of(withParity(register << 3), 16).then(withParity(data), 16);
        }

        @Override
        void close(long request, int bits)
        {
            int command = (int) top(request, bits, 16);
            if ((command & 4) != 0 && bits >= 32) {
                registers[(command >> 3) & 0xFF] = ((int) top(request, bits, 32) & 0xFFFF) >> 1;
            }
        }

        /** The word with bit 0 set so that its 16 bits hold an odd number of ones. */
        private static int withParity(int word)
        {
            word &= 0xFFFE;
            return word | evenParity(word, 16);
        }
    }

    /**
     * Digital output of the SCA100T/SCA103T/SCA1000 inclinometers: command 0x10 reads X, 0x11
     * reads Y, each as 11 bits after the command byte (1024 at level).
     */
    static final class InclinometerChip extends Chip
    {
        @Override
        Bits open(long tx, int txBits)
        {
            int command = (int) top(tx, txBits, 8);
            int value = 1024;
            if (command == 0x10) {
                value = (int) wave(1024, 200, 20, 0);
            } else if (command == 0x11) {
                value = (int) wave(1024, 200, 20, 2);
            }
            return Bits.of(0, 8).then(value, 11);
        }
    }

    /**
     * Temperature sensor of the inclinometer extension board (CS3): a 16-bit word in 1/32 degC.
     */
    static final class TemperatureChip extends Chip
    {
        @Override
        Bits open(long tx, int txBits)
        {
            return Bits.of((int) ((25.0 + wave(0, 0.5, 60, 3)) * 32), 16);
        }
    }

    /**
     * PintraMintra/SCC400T: 32-bit frames with off-frame answers. Frames starting 0x2, 0x6 and 0xA
     * read the Z, Y and X channels (the TYPE 1 order of the calibration file, 400000 counts per
     * g); the answer holds the 25-bit value and bit 29 set. Register
     * frames hold the register number in bits 25..18 (bit 30 set for a write, data in bits 17..10);
     * the answer carries the register in bits 17..10. Registers 0x30, 0x31, 0x3E and 0x3F make up
     * the serial number (fixed, made up).
     */
    static final class AngleChip extends OffFrameChip
    {
        AngleChip()
        {
            super(32);
            registers[0x00] = 0x03; // revision id
            registers[0x30] = 0x12;
            registers[0x31] = 0x34;
            registers[0x3E] = 0x56;
            registers[0x3F] = 0x78;
        }

        @Override
        void close(long request, int bits)
        {
            long word = top(request, bits, 32);
            int opcode = (int) (word >>> 29);
            long answer;
            if (opcode == 1 || opcode == 3 || opcode == 5) {
                int channel = opcode / 2;
                answer = (1L << 29) | bits((long) wave(channel == 0 ? 400000 : 0, 30000, 15 + channel, channel), 25);
            } else {
                int register = (int) ((word >>> 18) & 0xFF);
                if ((word & 0x40000000L) != 0) {
                    registers[register] = (int) ((word >>> 10) & 0xFF);
                }
                answer = ((long) register << 18) | ((long) registers[register] << 10);
            }
            pending = Bits.of(answer, 32);
        }
    }

    /**
     * SMI130 gyroscope (cs1) and accelerometer (cs2): 16-bit frames of a command byte (bit 7 set
     * for a read, register in bits 6..0) and a data byte; a read answers the register in the data
     * byte. Registers 2..7 hold X, Y, Z (LSB, MSB); register 0x0F of the accelerometer is its range; register 8 of the accelerometer is the
     * temperature (23 + count / 2 degC); register 0 is the chip id (fixed, made up).
     */
    static final class ByteRegisterChip extends Chip
    {
        private final boolean accelerometer;

        ByteRegisterChip(int chipId, boolean accelerometer)
        {
            this.accelerometer = accelerometer;
            registers[0] = chipId;
        }

        @Override
        Bits open(long tx, int txBits)
        {
            int command = (int) top(tx, txBits, 8);
            int register = command & 0x7F;
            if ((command & 0x80) == 0) {
                return Bits.of(0, 16);
            }
            return Bits.of(0, 8).then(read(register), 8);
        }

        @Override
        void close(long request, int bits)
        {
            int command = (int) top(request, bits, 8);
            if ((command & 0x80) == 0 && bits >= 16) {
                registers[command & 0x7F] = (int) top(request, bits, 16) & 0xFF;
            }
        }

        private int read(int register)
        {
            if (register >= 2 && register <= 7) {
                int axis = (register - 2) / 2;
                // the accelerometer's 12 bits stand in bits 15..4, counts per g of the range code
                // in register 0x0F (0x03, 0x05, 0x08, 0x0C: 1024, 512, 256, 128)
                int countsPerG = registers[0x0F] == 0x05 ? 512 : registers[0x0F] == 0x08 ? 256
                        : registers[0x0F] == 0x0C ? 128 : 1024;
                int value = accelerometer ? (int) (wave(axis == 2 ? 1.0 : 0, 0.02, 10 + axis, axis) * countsPerG) << 4
                        : (int) wave(0, 300, 8 + axis, axis);
                return (register & 1) != 0 ? (value >> 8) & 0xFF : value & 0xFF;
            }
            if (accelerometer && register == 8) {
                return (int) wave(4, 1, 60, 3) & 0xFF;
            }
            return registers[register];
        }
    }

    /**
     * The FPGA of the SCA3200 board and the SCA3200 behind it. FPGA frames start with a command
     * byte (register in bits 7..2, bit 1 set for a write) followed by a data byte:
     * register 0x01 reads the version text byte by byte (zero after the last), 0x02 is the SPI
     * multiplexer, 0x0F the status (1 once the multiplexer is set), writes of 0x08 and 0x0A write
     * a sensor register (address, then data), a write of 0x09 reads a sensor register whose value
     * register 0x0A then returns, and register 0x1B streams the Z, Y, X samples as 32-bit words
     * (2^31 per g). Sensor registers: 0x31/0x32 temperature (low/high byte), 0x81/0x82 trim index
     * and trim data (the serial number cells; fixed, made up), others read back what was written.
     */
    static final class FpgaChip extends Chip
    {
        private static final String VERSION = "GEO1.0";

        private final int[] sensor = new int[256];
        private final int[] trim = new int[32];
        private int versionIndex;
        private int sensorAddress;
        private int sensorData;

        FpgaChip()
        {
            sensor[0x21] = 0x50;
            trim[0x00] = 0x2D;
            trim[0x01] = 0x11;
            trim[0x02] = 0x22;
            // lot id: twelve 6-bit codes (1..26 = A..Z, 48..57 = '0'..'9') in the 72 bits of
            // cells 11 (top byte) down to 3
            String lot = "STANDINLOT42";
            BigInteger codes = BigInteger.ZERO;
            for (int i = 0; i < lot.length(); i++) {
                char ch = lot.charAt(i);
                int code = Character.isLetter(ch) ? ch - 'A' + 1 : ch;
                codes = codes.shiftLeft(6).or(BigInteger.valueOf(code));
            }
            for (int i = 0; i < 9; i++) {
                trim[3 + i] = codes.shiftRight(8 * i).intValue() & 0xFF;
            }
            trim[12] = 0;
            trim[0x0D] = 'A' - 64;      // first serial letter
            trim[0x0E] = 0x01;          // 0x01E240 = 123456
            trim[0x0F] = 0xE2;
            trim[0x10] = 0x40;
            trim[0x11] = 'B' - 64;      // second serial letter
            trim[0x12] = 0x07;
        }

        @Override
        Bits open(long tx, int txBits)
        {
            int command = (int) top(tx, txBits, 8);
            int register = (command >> 2) & 0x3F;
            if ((command & 2) != 0) {
                return Bits.of(0, 16);
            }
            switch (register) {
            case 0x01:
                int ch = versionIndex < VERSION.length() ? VERSION.charAt(versionIndex) : 0;
                versionIndex = ch == 0 ? 0 : versionIndex + 1;
                return Bits.of(0, 8).then(ch, 8);
            case 0x0F:
                return Bits.of(0, 8).then(registers[0x02] & 1, 8);
            case 0x0A:
                return Bits.of(0, 8).then(sensorData, 8);
            case 0x1B:
                Bits bits = Bits.of(0, 8);
                double[] g = {wave(0.9, 0.01, 17, 2), wave(-0.05, 0.02, 13, 1), wave(0.1, 0.02, 10, 0)};
                for (double value : g) {
                    bits.then((long) (value * 2147483648.0), 32);
                }
                return bits;
            default:
                return Bits.of(0, 8).then(registers[register], 8);
            }
        }

        @Override
        void close(long request, int bits)
        {
            int command = (int) top(request, bits, 8);
            if ((command & 2) == 0 || bits < 16) {
                return;
            }
            int register = (command >> 2) & 0x3F;
            int data = (int) top(request, bits, 16) & 0xFF;
            registers[register] = data;
            if (register == 0x08) {
                sensorAddress = data;
            } else if (register == 0x0A) {
                sensor[sensorAddress] = data;
            } else if (register == 0x09) {
                sensorData = readSensor(data);
            }
        }

        private int readSensor(int address)
        {
            // 3.3 * (0.5 - code / 32767) * -543 + 382 = about 25 degC for code 9855
            int temperature = 9855 + (int) wave(0, 20, 60, 3);
            switch (address) {
            case 0x31:
                return temperature & 0xFF;
            case 0x32:
                return (temperature >> 8) & 0xFF;
            case 0x82:
                return trim[sensor[0x81] & 0x1F];
            default:
                return sensor[address];
            }
        }
    }
}
