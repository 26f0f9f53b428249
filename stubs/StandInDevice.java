/*
 * Stand-in for the devices this machine lacks: it plays the device on the far side of a
 * javax.comm serial port (serial) or of the USB keyboard unit (usb), over a loopback TCP port.
 *
 *   java StandInDevice PORT serial|usb [PREFIX=REPLY[/REPLY...]]...    (bytes in hex)
 *
 * It prints what it receives in hex with its printable text; it answers each received command
 * that contains (serial) or starts with (usb, the first rule that fits) a rule's PREFIX with the REPLY bytes (usb: each
 * REPLY as one zero-padded 64-byte report; the PREFIX * matches any report); and it sends each
 * hex line typed on its standard input to the host (usb: as one report).
 * Tests use the same class in-process: start(), send(hex), received(), close().
 */
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class StandInDevice {
    public static final int REPORT = 64;

    private final ServerSocket server;
    private final boolean usb;
    private final List<byte[][]> rules = new ArrayList<byte[][]>();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private volatile Socket host;

    public StandInDevice(int port, boolean usb, String... rules) throws IOException {
        this.server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
        this.usb = usb;
        for (String rule : rules) {
            String[] sides = rule.split("=", 2);
            String[] replies = sides[1].split("/");
            byte[][] r = new byte[replies.length + 1][];
            r[0] = sides[0].equals("*") ? new byte[0] : hex(sides[0]);
            for (int i = 0; i < replies.length; i++)
                r[i + 1] = hex(replies[i]);
            this.rules.add(r);
        }
    }

    public static void main(String[] args) throws Exception {
        String[] rules = new String[args.length - 2];
        System.arraycopy(args, 2, rules, 0, rules.length);
        StandInDevice device = new StandInDevice(Integer.parseInt(args[0]), args[1].equals("usb"), rules);
        device.start();
        System.out.println("listening on 127.0.0.1:" + args[0] + " as a " + args[1] + " device");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null;)
            if (line.trim().length() > 0)
                device.send(line);
        // no more input: keep serving until the process is stopped
        Thread.currentThread().join();
    }

    /** Accepts the host's connections, one at a time, on a daemon thread. */
    public StandInDevice start() {
        Thread t = new Thread("StandInDevice " + server.getLocalPort()) {
            public void run() {
                try {
                    while (true)
                        serve(server.accept());
                } catch (IOException e) {
                    // closed
                }
            }
        };
        t.setDaemon(true);
        t.start();
        return this;
    }

    private void serve(Socket s) {
        host = s;
        try {
            s.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] buf = new byte[usb ? REPORT : 4096];
            while (true) {
                int n;
                if (usb) {
                    in.readFully(buf);
                    n = REPORT;
                } else if ((n = in.read(buf)) < 0) {
                    break;
                }
                byte[] chunk = new byte[n];
                System.arraycopy(buf, 0, chunk, 0, n);
                synchronized (received) {
                    received.write(chunk, 0, n);
                    received.notifyAll();
                }
                System.out.println("<- " + show(chunk));
                answer(chunk);
            }
        } catch (IOException e) {
            // the host closed the port
        }
        try {
            s.close();
        } catch (IOException e) {
        }
    }

    private void answer(byte[] chunk) throws IOException {
        for (byte[][] rule : rules) {
            int times = usb ? (startsWith(chunk, rule[0]) ? 1 : 0) : count(chunk, rule[0]);
            for (int t = 0; t < times; t++)
                for (int i = 1; i < rule.length; i++)
                    send(rule[i]);
            if (usb && times > 0)
                return;
        }
    }

    private static boolean startsWith(byte[] data, byte[] prefix) {
        if (prefix.length > data.length)
            return false;
        for (int i = 0; i < prefix.length; i++)
            if (data[i] != prefix[i])
                return false;
        return true;
    }

    private static int count(byte[] data, byte[] part) {
        int n = 0;
        for (int i = 0; i + part.length <= data.length; i++) {
            byte[] rest = new byte[data.length - i];
            System.arraycopy(data, i, rest, 0, rest.length);
            if (startsWith(rest, part))
                n++;
        }
        return n;
    }

    /** Sends hex bytes to the host (usb: as one zero-padded report). */
    public void send(String hexBytes) throws IOException {
        send(hex(hexBytes));
    }

    public synchronized void send(byte[] data) throws IOException {
        Socket s = host;
        if (s == null)
            throw new IOException("no host connected");
        if (usb) {
            byte[] report = new byte[REPORT];
            System.arraycopy(data, 0, report, 0, Math.min(data.length, REPORT));
            data = report;
        }
        OutputStream out = s.getOutputStream();
        out.write(data);
        out.flush();
        System.out.println("-> " + show(data));
    }

    /** The loopback port it listens on (useful when it was made with port 0). */
    public int port() {
        return server.getLocalPort();
    }

    /** Everything received so far, in order. */
    public byte[] received() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    /** Waits until what was received contains the bytes, at most millis; true if it does. */
    public boolean waitFor(byte[] part, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        synchronized (received) {
            while (count(received.toByteArray(), part) == 0) {
                long left = end - System.currentTimeMillis();
                if (left <= 0)
                    return false;
                received.wait(left);
            }
        }
        return true;
    }

    public void clearReceived() {
        synchronized (received) {
            received.reset();
        }
    }

    public void close() throws IOException {
        server.close();
        Socket s = host;
        if (s != null)
            s.close();
    }

    public static byte[] hex(String text) {
        String h = text.replaceAll("[^0-9A-Fa-f]", "");
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static String show(byte[] data) {
        StringBuilder hexText = new StringBuilder();
        StringBuilder text = new StringBuilder();
        int last = data.length;
        if (data.length == REPORT)
            while (last > 1 && data[last - 1] == 0)
                last--;
        for (int i = 0; i < last; i++) {
            hexText.append(String.format("%02X ", data[i] & 0xff));
            text.append(data[i] >= 0x20 && data[i] < 0x7f ? (char) data[i] : '.');
        }
        return hexText + " |" + text + "|";
    }
}
