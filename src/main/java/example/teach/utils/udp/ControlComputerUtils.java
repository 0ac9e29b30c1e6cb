package example.teach.utils.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Lazily created single instance. It sends each payload as one UDP datagram to port 20108 from a
 * socket bound to local port 8234.
 */
public class ControlComputerUtils {
	private static ControlComputerUtils instance = null;
	/**连接对方的InetAddress*/
	private InetAddress goalAddress = null;
	/**准备传输数据的DatagramPacket*/
	private DatagramPacket transferPacket = null;
	/**发送数据的DatagramSocket*/
	private DatagramSocket socket = null;

	private static final class Tcl {
		/**对方应答的端口号*/
		private static final int RECEIPT_NOTIFICATION = 8234;
		/**发送数据的端口号*/
		private static final int SEND_NOTIFICATION = 20108;
	}
	
	public static ControlComputerUtils getCCU() {
		if (instance == null) {
			instance = new ControlComputerUtils();
		}
		return instance;
	}
	
	/**开启线程通讯*/
	private class ThreadBeg implements Runnable {
		byte[] data;
		private String ip;
		public ThreadBeg(byte[] data, String ip) {
			this.data = data;
			this.ip = ip;
		}
		
		@Override
		public void run() {
			send(data, ip);
		}
	}
	
	/**初始化DatagramSocket*/
	private ControlComputerUtils() {
		try {
			// The socket is bound once and reused by every send for the life of the instance. If
			// the port is busy now, send binds it when it is next needed.
			socket = new DatagramSocket(Tcl.RECEIPT_NOTIFICATION);
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}
	
	/**开启线程发送数据*/
	public void init(byte[] data, String ip) {
		// Each call starts a new thread, so the lookup and send never run on the caller's thread.
		// Android forbids network calls on the main thread.
		new Thread(new ThreadBeg(data, ip)).start();
	}
	
	/**进行Socket通讯；一次一个线程，共用的包不会被另一次发送改掉*/
	private synchronized void send(byte[] data, String ip) {
		// Resolved on every send. A host name lookup can block, so this runs on the worker thread.
		this.goalAddress = getIP(ip);
		if (goalAddress == null) {
			return; // 地址解析不了，getIP 已打印原因
		}
		transferPacket = new DatagramPacket(data,
									data.length, 
									goalAddress, 
									Tcl.SEND_NOTIFICATION);
		try {
			if (socket == null) {
				socket = new DatagramSocket(Tcl.RECEIPT_NOTIFICATION);
			}
			socket.send(transferPacket);
			transferPacket.setLength(0);
			} catch (IOException e) {
				e.printStackTrace();
		}
	}
	
	/**
	 * Closes the socket and drops this instance, so the next getCCU() binds a new one.
	 */
	public void colosSocket() {
		if (socket != null) {
			socket.close();
		}
		instance = null;
	}
	
	private InetAddress getIP(String ip) {
		InetAddress address = null;
		try {
			address = InetAddress.getByName(ip);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return address;
	}
}
