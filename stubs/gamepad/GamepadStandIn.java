// Stand-in (stubs/): a Bluetooth SPP gamepad at the far end of the socket.
package gamepad;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for a Bluetooth SPP gamepad, a plain class at the far end of the socket: it reads the
 * app's GB commands ("GB", version, size, type, arguments) from one stream and writes its packets
 * to the other. It answers hardware info (0x06 with 0xF6: name, vendor, product, motor and sensor
 * flags), state (0x03 with 0x05) and hardware id (0x13 with 0x14); once input is switched on
 * (0x08, mode 1) it sends an input packet (0x01) whenever its keys or sticks change; it records
 * each vibrate command (0x02). A silent pad answers nothing.
 */
public class GamepadStandIn {

    /** Offsets in an input packet: keys bits (up, down, left, right, start, back, L3, R3). */
    public static final int KEYS = 5;
    public static final int A = 7;
    public static final int B = 8;
    /** The first of the four sticks (left x, left y, right x, right y), two bytes each. */
    public static final int LEFT_X = 15;

    private static final int VERSION = 0x23;
    private static final int INPUT_SIZE = 23;
    private static final byte[] END = new byte[0];

    private final InputStream fromApp;
    private final OutputStream toApp;
    private final String name;
    private final byte[] vendor;
    private final byte[] product;
    private final byte[] hardwareId;
    private final boolean silent;
    private final byte[] input = new byte[INPUT_SIZE];
    private final List<int[]> vibrations = new ArrayList<>();
    private final BlockingQueue<byte[]> outbox = new LinkedBlockingQueue<>();
    private volatile boolean inputOn;
    private volatile boolean closed;

    public GamepadStandIn(InputStream fromApp, OutputStream toApp, String name, byte[] vendor,
            byte[] product, byte[] hardwareId, boolean silent) {
        this.fromApp = fromApp;
        this.toApp = toApp;
        this.name = name;
        this.vendor = vendor;
        this.product = product;
        this.hardwareId = hardwareId;
        this.silent = silent;
        for (int stick = LEFT_X; stick < INPUT_SIZE; stick++) {
            input[stick] = (byte) 128;
        }
    }

    /** Starts reading commands and writing packets, each on a thread of its own. */
    public void start() {
        new Thread(this::readCommands, "pad-read").start();
        new Thread(this::writePackets, "pad-write").start();
    }

    /** Ends both threads; the app's side of the link reads its end. */
    public void close() {
        closed = true;
        outbox.add(END);
    }

    /** Sets one byte of the input (a key bit set, a pressure or a stick) and sends it if on. */
    public synchronized void setInput(int offset, int value) {
        input[offset] = (byte) value;
        if (offset >= LEFT_X) {
            input[offset + 1] = (byte) value;
        }
        if (inputOn) {
            outbox.add(packet(0x01, Arrays.copyOfRange(input, 5, INPUT_SIZE)));
        }
    }

    public boolean isInputOn() {
        return inputOn;
    }

    /** Each vibrate command received, as {left, right} from 0 to 255. */
    public synchronized List<int[]> getVibrations() {
        return new ArrayList<>(vibrations);
    }

    private static byte[] packet(int type, byte... arguments) {
        byte[] packet = new byte[5 + arguments.length];
        packet[0] = 'G';
        packet[1] = 'B';
        packet[2] = (byte) VERSION;
        packet[3] = (byte) packet.length;
        packet[4] = (byte) type;
        System.arraycopy(arguments, 0, packet, 5, arguments.length);
        return packet;
    }

    private byte[] hardwareInfo() {
        byte[] info = new byte[21];
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(nameBytes, 0, info, 0, Math.min(16, nameBytes.length));
        System.arraycopy(vendor, 0, info, 16, 2);
        System.arraycopy(product, 0, info, 18, 2);
        info[20] = 0x1;
        return packet(0xF6, info);
    }

    private synchronized void command(int type, byte[] arguments) {
        if (type == 0x02 && arguments.length >= 2) {
            vibrations.add(new int[]{arguments[0] & 0xFF, arguments[1] & 0xFF});
        } else if (type == 0x08 && arguments.length >= 1) {
            inputOn = arguments[0] == 1;
        } else if (silent) {
            return;
        } else if (type == 0x06) {
            outbox.add(hardwareInfo());
        } else if (type == 0x03) {
            outbox.add(packet(0x05, (byte) 200, (byte) 0x1));
        } else if (type == 0x13) {
            outbox.add(packet(0x14, hardwareId));
        }
    }

    private int next() throws IOException {
        while (!closed) {
            try {
                int b = fromApp.read();
                if (b >= 0) {
                    return b;
                }
            } catch (IOException e) {
                // A pipe reports its writer gone between two writes; the link goes on.
            }
            sleep();
        }
        throw new IOException("closed");
    }

    private void readCommands() {
        try {
            while (!closed) {
                if (next() != 'G' || next() != 'B') {
                    continue;
                }
                next();
                int size = next();
                int type = next();
                byte[] arguments = new byte[Math.max(0, size - 5)];
                for (int i = 0; i < arguments.length; i++) {
                    arguments[i] = (byte) next();
                }
                command(type, arguments);
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void writePackets() {
        try {
            for (byte[] packet = outbox.take(); packet != END; packet = outbox.take()) {
                toApp.write(packet);
                toApp.flush();
            }
            toApp.close();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
