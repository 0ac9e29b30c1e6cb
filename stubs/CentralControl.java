/*
 * STAND-IN, not part of the app. Replaces the classroom's central control device
 * for local runs and tests: it only receives and records frames.
 *
 * Start:  java stubs/CentralControl.java [host=127.0.0.1]   (UDP host:20108)
 * Tests:  CentralControl cc = CentralControl.start("127.0.0.1"); cc.received.poll(5, SECONDS); cc.close();
 */
package stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class CentralControl {

    /** Every frame received, trimmed to its length. */
    public final BlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();

    private final DatagramSocket socket;
    private volatile boolean closed;

    private CentralControl(String host) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(host, 20108));
        Thread t = new Thread(new Runnable() {
            public void run() {
                byte[] buf = new byte[65536];
                while (!closed) {
                    try {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        socket.receive(p);
                        byte[] d = Arrays.copyOf(p.getData(), p.getLength());
                        StringBuilder hex = new StringBuilder();
                        for (byte b : d) hex.append(String.format("%02X ", b & 255));
                        System.out.println("central control <- " + p.getSocketAddress() + ": " + hex.toString().trim());
                        received.add(d);
                    } catch (IOException e) {
                        if (!closed) System.out.println("error: " + e);
                    }
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    public static CentralControl start(String host) throws IOException {
        return new CentralControl(host);
    }

    public void close() {
        closed = true;
        socket.close();
    }

    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        start(host);
        System.out.println("CentralControl stand-in on udp " + host + ":20108");
        Thread.currentThread().join();
    }
}
