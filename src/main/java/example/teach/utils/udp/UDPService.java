/*
 * Receives a screen image sent as UDP fragments, rebuilds it and hands it to the main thread, and
 * answers each datagram with a receipt packet. initRecive starts a thread that binds port 9001 and
 * loops. A header packet (tag 3) resets the byte buffer and reports the image size, and tag 4
 * packets append their payload. A tag 5 packet appends the last piece and posts the whole array
 * for decoding. The main-thread Handler turns the bytes into a Bitmap and forwards results to the
 * Inside callback. sendD is shared by the receive loop and initSend, so it is synchronized.
 */
package example.teach.utils.udp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import example.teach.base.DesktopBase;
import example.teach.base.DesktopSendBase;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UDPService {

    private static final String TAG = "---UDPService";


    /**
     * Reused for each Handler message; it is only touched on the receive thread.
     */
    private Message message;

    /**
     * Unbound socket used only for outgoing packets; it stays null if construction fails.
     */
    private DatagramSocket socket;
    /**
     * Volatile so that closeRecive, called from another thread, sees the socket the receive thread
     * created; closing it makes the blocked receive throw and ends the loop.
     */
    private volatile DatagramSocket receivedSocket;
    private DatagramPacket outPacket;


    /**
     * Image bytes gathered so far; null at start (mergeByte accepts null) and reset to an empty
     * array by each header packet.
     */
    private byte[] date;
    /**
     * Id of the last fragment appended; it starts at 0, and a fragment whose id equals it is not
     * appended again.
     */
    private int count;

    /**
     * Single instance that the parse methods fill in and return, so assigning their result to db
     * rebinds the same object.
     */
    private DesktopBase db = new DesktopBase();
    private DesktopSendBase dsb = new DesktopSendBase();

    public UDPService() {
        try {
            socket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }


    /**
     * Each call starts another receive thread on the same fixed port; a second live one fails to
     * bind, and recive catches the SocketException.
     */
    public void initRecive(String ip) {

        new Thread(new ReceviceThread(ip)).start();
    }

    //关闭接收屏幕的套接字，接收线程随之结束
    public void closeRecive() {
        if (receivedSocket != null)
            receivedSocket.close();
    }

    /**
     * Runs on its own thread because Android forbids network access on the main thread.
     */
    public void initSend(String ip, DesktopSendBase dsb) {

        new Thread(new SendThread(ip, dsb)).start();
    }


    //接收数据线程
    private void recive(String ip) {
        boolean flags = true;
        // Datagrams longer than 1012 bytes are cut to this size by receive.
        byte[] inBuff = new byte[Tcl.SEND_DATA_MIX_SIZE];
        DatagramPacket inPacket = null;
        // Holds bytes 4 to 7 of each datagram, the little-endian tag that selects the packet type.
        byte[] tmp = new byte[4];

        try {
            //创建一个UDP数据报套接字的DatagramSocket对象,并指定监听端口

            receivedSocket = new DatagramSocket(Tcl.SEND_SCREEN_NOTIFICATION);
            if (receivedSocket != null) {
                inPacket = new DatagramPacket(inBuff, inBuff.length);
            }

            while (flags) {
                Log.e(TAG, "recive: 开始监听");
                // Blocks until a datagram arrives or the socket is closed.
                receivedSocket.receive(inPacket);
                Log.e(TAG, "recive: 有数据");


                System.arraycopy(inPacket.getData(), 4, tmp, 0, tmp.length);

                if (bytesToInt(tmp, 0) == 3) {

                    db = parsePByte(inPacket.getData());
                    Log.e(TAG, "收到");
                    // Starts a fresh buffer for the new image; earlier posted arrays are not
                    // touched because mergeByte always allocates a new one.
                    date = new byte[0];
                    message = handler.obtainMessage();
                    message.what = 1;
                    // Width and height travel in arg1 and arg2 and reach Inside.imageSize in case
                    // 1 of the handler.
                    message.arg1 = db.getImageWith();
                    message.arg2 = db.getImageHeight();
                    message.obj = "宽：" + db.getImageWith() + "==" + "高：" + db.getImageHeight();
                    message.sendToTarget();
                } else if (bytesToInt(tmp, 0) == 4) {
                    db = parsePackByte(inPacket.getData());
                    Log.e(TAG, "收一次");

                    // A repeated datagram with the same id as the previous fragment is skipped, so
                    // a resend is not appended twice.
                    if (count != db.getId()) {
                        count = db.getId();
                        date = mergeByte(date, db.getData());
                    }

                } else if (bytesToInt(tmp, 0) == 5) {
                    db = parsePackByte(inPacket.getData());
                    Log.e(TAG, "收完 ");
                    if (count != db.getId()) {
                        count = db.getId();
                        date = mergeByte(date, db.getData());

                        message = handler.obtainMessage();
                        message.what = 0;
                        // The posted array is never written again, because the next append or
                        // header replaces date with a new array.
                        message.obj = date;
                        message.sendToTarget();
                    }
                }

                // A receipt goes out for every datagram, unknown tags included, echoing the id in
                // db (the previous one if nothing was parsed) with all other fields zero.
                dsb.setId(db.getId());
                dsb.setPost(receivedSocket.getLocalPort());
                dsb.setIp(ip);
                dsb.setCheckTag(0);
                dsb.setxCoord(0);
                dsb.setyCoord(0);
                dsb.setMouseFrom(0);
                // The reply goes to the sender's host on port 9011; getHostName may do a reverse
                // DNS lookup on this thread.
                sendD(inPacket.getAddress().getHostName(), dsb);
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException ioe) {

            ioe.printStackTrace();
        } finally {
            // Also runs after closeRecive, so the socket is closed on every exit path.
            if (receivedSocket != null)
                receivedSocket.close();
        }
    }


    //发送数据

    // 接收线程的回执和触摸的发送共用 outPacket，一次只让一个线程发
    private synchronized void sendD(String ip, DesktopSendBase dsb) {

        //获得发送数据
        byte[] data = dsb.toPacketBytes();
        //创建数据包
        outPacket = new DatagramPacket(data, data.length, getIP(ip), Tcl.RECEIPT_SCREEN_NOTIFICATION);
        //发送

        try {
            // Send errors are printed and dropped; no retry is made.
            socket.send(outPacket);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null when the name cannot be resolved.
     */
    private InetAddress getIP(String ip) {
        InetAddress ips = null;
        try {
            ips = InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return ips;
    }

    /**
     * Header layout is six little-endian ints at offsets 0, 4, 8, 12, 16 and 20: vaild, tag, id,
     * file size, width, height; with 25 bytes or fewer, db is returned unchanged.
     */
    private DesktopBase parsePByte(byte... data) {
        if (data.length > 25) {
            byte[] vaild = new byte[4];
            for (int i = 0; i < 4; i++)
                vaild[i] = data[i];
            db.setVaild(bytesToInt(vaild, 0));
            byte[] tag = new byte[4];
            for (int i = 0; i < 4; i++)
                tag[i] = data[i + 4];
            db.setTag(bytesToInt(tag, 0));

            byte[] id = new byte[4];
            for (int i = 0; i < 4; i++)
                id[i] = data[i + 8];
            db.setId(bytesToInt(id, 0));

            byte[] fileSize = new byte[4];
            for (int i = 0; i < 4; i++)
                fileSize[i] = data[i + 12];
            db.setFileSize(bytesToInt(fileSize, 0));

            byte[] imageWith = new byte[4];
            for (int i = 0; i < 4; i++)
                imageWith[i] = data[i + 16];
            db.setImageWith(bytesToInt(imageWith, 0));

            byte[] imageHeight = new byte[4];
            for (int i = 0; i < 4; i++)
                imageHeight[i] = data[i + 20];
            db.setImageHeight(bytesToInt(imageHeight, 0));
            Log.e(TAG, "这个文件长:" + db.getFileSize());

        }
        return db;
    }


    /**
     * Fragment layout is vaild (payload length), tag and id as little-endian ints at offsets 0, 4
     * and 8, then the payload from offset 12.
     */
    private DesktopBase parsePackByte(byte[] date) {

        byte[] vaild = new byte[4];
        for (int i = 0; i < 4; i++)
            vaild[i] = date[i];
        db.setVaild(bytesToInt(vaild, 0));
        byte[] tag = new byte[4];
        for (int i = 0; i < 4; i++)
            tag[i] = date[i + 4];
        db.setTag(bytesToInt(tag, 0));

        byte[] id = new byte[4];
        for (int i = 0; i < 4; i++)
            id[i] = date[i + 8];
        db.setId(bytesToInt(id, 0));


        // Clamps the payload length to what the array holds: with a 1012-byte array, vaild 2000
        // gives 1000 and a negative vaild gives 0.
        int length = Math.max(0, Math.min(db.getVaild(), date.length - 12));
        byte tmp[] = new byte[length];
        for (int i = 0; i < tmp.length; i++) {
            tmp[i] = date[i + 12];
        }

        db.setData(tmp);
        return db;

    }


    /**
     * Always returns a new array, start followed by endData; 3 bytes plus 2 bytes gives 5, and a
     * null start gives a copy of endData.
     */
    private byte[] mergeByte(byte[] start, byte[] endData) {
        byte data[];
        if (start == null) {
            data = new byte[endData.length];
            System.arraycopy(endData, 0, data, 0, endData.length);
        } else {
            data = new byte[start.length + endData.length];
            System.arraycopy(start, 0, data, 0, start.length);
            System.arraycopy(endData, 0, data, start.length,
                    endData.length);
        }
        return data;

    }


    /**
     * Reads four bytes little-endian: {0x00, 0x01, 0x00, 0x00} gives 256, and {0x03, 0, 0, 0}
     * gives 3.
     */
    private int bytesToInt(byte[] src, int offset) {
        int value;
        value = src[offset] & 0xFF | (src[offset + 1] & 0xFF) << 8 | (src[offset + 2] & 0xFF) << 16 | (src[offset + 3] & 0xFF) << 24;
        return value;
    }


    /**
     * Wraps recive so the blocking loop runs off the caller's thread.
     */
    private class ReceviceThread implements Runnable {
        private String ip;

        public ReceviceThread(String ip) {
            this.ip = ip;
        }

        @Override
        public void run() {

            recive(ip);
        }
    }

    /**
     * Carries one receipt object to sendD on a background thread.
     */
    private class SendThread implements Runnable {
        private String ip;
        private DesktopSendBase dsb;

        public SendThread(String ip, DesktopSendBase dsb) {
            this.ip = ip;
            this.dsb = dsb;
        }

        @Override
        public void run() {


            sendD(ip, dsb);
        }
    }


    /**
     * The handler calls this without a null check, so setInside must run before any packet
     * arrives.
     */
    private Inside inside;
    /**
     * Bound to the main looper so every Inside callback runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:

                    Bitmap bitmap = null;
                    InputStream is = null;
                    try {
                        byte[] date = (byte[]) msg.obj;
                        is = new ByteArrayInputStream(date);
                        // Returns null when the bytes are not a decodable image, and then nothing
                        // is shown.
                        bitmap = BitmapFactory.decodeStream(is);
                        if (bitmap != null) {
                            inside.showImage(bitmap);
                        }
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        bitmap = null;
                    }


                    break;


                case 1:
                    String s = (String) msg.obj;
                    inside.imageSize(msg.arg1, msg.arg2);
                    inside.imagePrint(s);
                    break;

                case 5:

                    // Passes the number in arg1 to the callback.
                    inside.starts(msg.arg1);

                    break;

            }
        }
    };


    public void setInside(Inside s) {
        this.inside = s;
    }

    public interface Inside {
        void showImage(Bitmap bitmap);

        void imagePrint(String str);

        void imageSize(int x, int y);

        void starts(int num);


    }


    /**
     * Port numbers and the receive buffer size shared by the receive and send paths.
     */
    private static final class Tcl {
        //数据分片每个包的长度
        private static final int SEND_DATA_MIX_SIZE = 1012;
        private static final int SEND_DATA_DEFAULT = 0;
        private static final int IMAGE_DATA_YES = 1;
        private static final int YES = 0;
        //接收屏幕消息 端口
        private static final int SEND_SCREEN_NOTIFICATION = 9001;
        //发送回执 端口
        private static final int RECEIPT_SCREEN_NOTIFICATION = 9011;

    }
}
