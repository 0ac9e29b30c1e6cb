/*
 * Sends control orders to one target host as single UDP datagrams, each on its own thread, from
 * local port 7979 to the target's port 1922. init turns an OrderBase into bytes and starts a
 * ThreadBeg, which calls send. If send yields bytes, ThreadBeg decodes an int from them and posts
 * it to handler, which hands it to the Spread set by setSp. colosSocket waits briefly for the last
 * thread, then closes the shared socket.
 */
package example.teach.utils.udp;

import android.os.Handler;
import android.os.Message;

import example.teach.base.OrderBase;
import example.teach.utils.ConvertUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * function : 此功能是创建UDP的服务器可以向指定端口发送信息，一般用于发送控制指令
 */
public class UDPSend {
    private final static class UdpConstants{
        private static final int SEND_NOTIFICATION = 1922; //信息推送端口号
        private static final int RECEIPT_NOTIFICATION = 7979;  //返回信息端口号
        private static final int HANDLE_LOGO_ONE = 1;  //处理信息发送返回
    }

    private InetAddress goalAddress;
    private DatagramSocket socket;
    private DatagramPacket transferPacket;
    private Spread spreadCallback;
    /**
     * Holds only the thread from the latest init call, and colosSocket waits for that one alone.
     */
    private Thread thread;

    private byte[] toByte= new byte[4];

    private ConvertUtils converter;

    /**
     * 初始化UDP服务器
     */
    public UDPSend(String ip)  {
        try {
            goalAddress=getIP(ip);// 获取IP地址

            // If binding fails, the exception is only printed and socket stays null; send binds
            // it when it is next needed.
            socket = new DatagramSocket(UdpConstants.RECEIPT_NOTIFICATION);
            converter=new ConvertUtils();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建线程向服务器发送信息
     */
    public void init(OrderBase ob) {
        // toPacketBytes runs on the caller's thread. Each call starts a new thread and replaces
        // thread, so several sends can run at once over the one socket.
        thread=new Thread(new ThreadBeg(ob.toPacketBytes()));  //开始运行
        thread.start();
    }

    /**
     * 发送信息
     * @param data 要发送的byte数组
     */
    private byte[] send(byte[] data) {
        if (goalAddress == null) {
            return null; // 地址解析不了，getIP 已打印原因
        }
        // A new packet per call, addressed to port 1922 of goalAddress.
        transferPacket=new DatagramPacket(data, data.length,goalAddress,UdpConstants.SEND_NOTIFICATION);
        try {
            if (socket == null) {
                socket = new DatagramSocket(UdpConstants.RECEIPT_NOTIFICATION);
            }
            socket.send(transferPacket);
            transferPacket.setLength(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 关闭此UDP服务器
     */
    public void colosSocket(){
        // Waits for the last order to leave before closing.
        try {
            if (thread != null) thread.join(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (socket != null) {
            socket.close();
        }
    }

    private class ThreadBeg implements Runnable {
        byte[] beg;
        Message message;

        public ThreadBeg(byte[] beg) {
            super();
            this.beg = beg;
        }

        @Override
        public void run() {
            byte[] d=send(beg);
            if (d!=null){
                int num=converter.byte_Int(d,0);
                message = handler.obtainMessage();
                message.what = UdpConstants.HANDLE_LOGO_ONE;
                message.obj=num;
                message.sendToTarget();
            }
        }
    }

    /**
     * new Handler() binds to the looper of the thread that constructs UDPSend, so the object must
     * be built on a thread with a Looper, such as the main thread; messages are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UdpConstants.HANDLE_LOGO_ONE: {
                    int num= (int) msg.obj;
                    // spreadCallback must be set with setSp before a reply is posted, as it is not
                    // checked for null.
                    spreadCallback.reception(num);
                    break;
                }
            }
        }
    };

    public interface Spread{
        void reception(int date);
    }

    public void setSp(Spread sp){
        this.spreadCallback=sp;
    }

    private InetAddress getIP(String s){
        InetAddress ip=null;
        try {
            ip = InetAddress.getByName(s);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return ip;
    }

}
