/*
 * STAND-IN, not part of the app. Replaces the classroom PC's receiving program
 * (a host program that is not rebuilt here) for local runs and tests.
 * Serves one mode at a time; every socket is bound to the given loopback address.
 *
 * Start:  java stubs/ClassroomPc.java files    <host> <dir>        (UDP host:9898)
 *         java stubs/ClassroomPc.java screen   <host> <imageFile>  (UDP host:1922 orders, host:9011 image)
 *         java stubs/ClassroomPc.java shutdown <host>              (UDP host:8989)
 *   e.g.  java stubs/ClassroomPc.java files 127.0.0.2 /tmp/received
 * Tests:  ClassroomPc pc = ClassroomPc.files("127.0.0.2", dir); pc.files.poll(5, SECONDS); pc.close();
 * All integers are little-endian, 4 bytes.
 */
package stubs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;

public class ClassroomPc {

    /** Every datagram received (trimmed to its length), answers included. */
    public final BlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();
    /** files mode: each file written. */
    public final BlockingQueue<File> files = new LinkedBlockingQueue<File>();
    /** screen mode: each order received on 1922. */
    public final BlockingQueue<byte[]> orders = new LinkedBlockingQueue<byte[]>();

    private final List<DatagramSocket> sockets = new ArrayList<DatagramSocket>();
    private volatile boolean closed;

    private ClassroomPc() {
    }

    public void close() {
        closed = true;
        synchronized (this) {
            notifyAll();
        }
        for (DatagramSocket s : sockets) s.close();
    }

    public static void main(String[] args) throws Exception {
        String mode = args.length > 0 ? args[0] : "";
        if (mode.equals("files") && args.length == 3) files(args[1], new File(args[2]));
        else if (mode.equals("screen") && args.length == 3) screen(args[1], new File(args[2]));
        else if (mode.equals("shutdown") && args.length == 2) shutdown(args[1]);
        else {
            System.out.println("usage: files <host> <dir> | screen <host> <imageFile> | shutdown <host>");
            return;
        }
        System.out.println("ClassroomPc stand-in: " + mode + " on " + args[1]);
        Thread.currentThread().join(); // threads are daemons; keep the JVM alive
    }

    // ---------------------------------------------------------------- helpers

    private DatagramSocket bind(String host, int port) throws IOException {
        DatagramSocket s = new DatagramSocket(new InetSocketAddress(host, port));
        sockets.add(s);
        return s;
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    private static ByteBuffer le(byte[] b) {
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static void send(DatagramSocket s, SocketAddress to, int a, int b) throws IOException {
        byte[] out = new byte[8];
        le(out).putInt(a).putInt(b);
        s.send(new DatagramPacket(out, out.length, to));
    }

    private interface Handler {
        void on(DatagramPacket p, byte[] data) throws IOException;
    }

    /** Receive loop: trims each datagram, stores it in `received`, hands it on. */
    private void loop(final DatagramSocket s, final Handler h) {
        daemon(new Runnable() {
            public void run() {
                byte[] buf = new byte[65536];
                while (!closed) {
                    try {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        s.receive(p);
                        byte[] data = Arrays.copyOf(p.getData(), p.getLength());
                        received.add(data);
                        h.on(p, data);
                    } catch (IOException e) {
                        if (!closed) System.out.println("error: " + e);
                    }
                }
            }
        });
    }

    // ---------------------------------------------------------------- files

    private String name;
    private byte[] content;
    private final Set<Integer> ids = new HashSet<Integer>();
    private boolean written;

    public static ClassroomPc files(String host, final File dir) throws IOException {
        final ClassroomPc pc = new ClassroomPc();
        final DatagramSocket s = pc.bind(host, 9898);
        pc.loop(s, new Handler() {
            public void on(DatagramPacket p, byte[] d) throws IOException {
                ByteBuffer b = le(Arrays.copyOf(d, Math.max(d.length, 12)));
                int tag = b.getInt(0), vaild = b.getInt(4), id = b.getInt(8);
                System.out.println("files: tag=" + tag + " vaild=" + vaild + " id=" + id + " len=" + d.length);
                if (tag == 3 && d.length >= 20) {
                    int size = b.getInt(12), nameSize = b.getInt(16);
                    pc.name = new String(d, 20, Math.min(nameSize, d.length - 20), "US-ASCII");
                    pc.content = new byte[size];
                    pc.ids.clear();
                    pc.written = false;
                    System.out.println("  file " + pc.name + " size " + size);
                } else if ((tag == 4 || tag == 5) && pc.content != null && id >= 1) {
                    int off = (id - 1) * 2000;
                    int n = Math.min(tag == 5 ? vaild : 2000, pc.content.length - off);
                    n = Math.min(n, d.length - 12);
                    if (n > 0 && pc.ids.add(id)) System.arraycopy(d, 12, pc.content, off, n);
                }
                send(s, p.getSocketAddress(), tag, id);
                if (pc.content != null && !pc.written && tag == 5) { // the end packet ends the file
                    pc.written = true;
                    File f = new File(dir, pc.name);
                    FileOutputStream out = new FileOutputStream(f);
                    out.write(pc.content);
                    out.close();
                    System.out.println("  wrote " + f + " (" + pc.content.length + " bytes)");
                    pc.files.add(f);
                }
            }
        });
        return pc;
    }

    // ---------------------------------------------------------------- screen

    private volatile InetSocketAddress target; // null = not streaming
    private final BlockingQueue<Integer> acks = new LinkedBlockingQueue<Integer>();
    private int nextId = 1;

    public static ClassroomPc screen(String host, File image) throws IOException {
        final ClassroomPc pc = new ClassroomPc();
        final byte[] bytes = Files.readAllBytes(image.toPath());
        BufferedImage img = ImageIO.read(image);
        final int w = img == null ? 0 : img.getWidth(), h = img == null ? 0 : img.getHeight();
        final DatagramSocket orderSock = pc.bind(host, 1922);
        final DatagramSocket imageSock = pc.bind(host, 9011);

        pc.loop(orderSock, new Handler() {
            public void on(DatagramPacket p, byte[] d) {
                pc.orders.add(d);
                if (d.length < 12) {
                    System.out.println("order (short): " + Arrays.toString(d));
                    return;
                }
                int valid = le(d).getInt(4);
                String ip = (d[8] & 255) + "." + (d[9] & 255) + "." + (d[10] & 255) + "." + (d[11] & 255);
                boolean start = d[0] == 0 && d[1] == 0 && d[2] == 0x10 && d[3] == 0x01;
                boolean stop = d[0] == 0 && d[1] == 0 && d[2] == 0x10 && d[3] == 0x02;
                System.out.println("order: " + (start ? "start" : stop ? "stop" : "unknown")
                        + " valid=" + valid + " ip=" + ip);
                synchronized (pc) {
                    if (start) pc.target = new InetSocketAddress(ip, 9001);
                    if (stop) pc.target = null;
                    pc.notifyAll();
                }
            }
        });

        pc.loop(imageSock, new Handler() {
            public void on(DatagramPacket p, byte[] d) {
                if (d.length >= 28) {
                    ByteBuffer b = le(d);
                    System.out.println("9011: id=" + b.getInt(0) + " post=" + b.getInt(4) + " ip=" + b.getInt(8)
                            + " checkTag=" + b.getInt(12) + " x=" + b.getInt(16) + " y=" + b.getInt(20)
                            + " mouseFrom=" + b.getInt(24));
                } else {
                    System.out.println("9011: " + d.length + " bytes " + Arrays.toString(d));
                }
                if (d.length >= 4) pc.acks.add(le(d).getInt(0));
            }
        });

        daemon(new Runnable() {
            public void run() {
                try {
                    while (!pc.closed) {
                        InetSocketAddress to;
                        synchronized (pc) {
                            while (!pc.closed && pc.target == null) pc.wait();
                            to = pc.target;
                        }
                        if (to == null) continue;
                        pc.sendFrame(imageSock, to, bytes, w, h);
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                    if (!pc.closed) System.out.println("screen stream error: " + e);
                }
            }
        });
        return pc;
    }

    private void sendFrame(DatagramSocket s, InetSocketAddress to, byte[] bytes, int w, int h)
            throws IOException, InterruptedException {
        byte[] head = new byte[32];
        int id = nextId++;
        le(head).putInt(0).putInt(3).putInt(id).putInt(bytes.length).putInt(w).putInt(h);
        sendReliably(s, to, head, id);
        for (int off = 0; off < bytes.length && target != null && !closed; off += 1000) {
            int n = Math.min(1000, bytes.length - off);
            byte[] pkt = new byte[12 + n];
            id = nextId++;
            le(pkt).putInt(n).putInt(off + n >= bytes.length ? 5 : 4).putInt(id);
            System.arraycopy(bytes, off, pkt, 12, n);
            sendReliably(s, to, pkt, id);
        }
        System.out.println("screen: frame sent to " + to + " (" + bytes.length + " bytes, last id " + id + ")");
    }

    private void sendReliably(DatagramSocket s, InetSocketAddress to, byte[] pkt, int id)
            throws IOException, InterruptedException {
        acks.clear();
        for (int attempt = 0; attempt <= 10 && !closed; attempt++) {
            s.send(new DatagramPacket(pkt, pkt.length, to));
            long end = System.currentTimeMillis() + 300;
            long left;
            while ((left = end - System.currentTimeMillis()) > 0) {
                Integer a = acks.poll(left, TimeUnit.MILLISECONDS);
                if (a != null && a == id) return;
            }
        }
    }

    // ---------------------------------------------------------------- shutdown

    public static ClassroomPc shutdown(String host) throws IOException {
        final ClassroomPc pc = new ClassroomPc();
        final DatagramSocket s = pc.bind(host, 8989);
        pc.loop(s, new Handler() {
            public void on(DatagramPacket p, byte[] d) throws IOException {
                int order = d.length >= 4 ? le(d).getInt(0) : -1;
                System.out.println("shutdown: order=" + order + (order == 6 ? " (shut down)" : "")
                        + " from " + p.getSocketAddress());
                send(s, p.getSocketAddress(), order, 0);
            }
        });
        return pc;
    }
}
