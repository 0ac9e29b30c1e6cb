/*
 * Sends one integer command over UDP and tells the main thread whether the peer answered. run()
 * sends logo as a little-endian int padded to MAX_SIZE bytes from local port 9898 to port 8989 on
 * ip. It then waits up to 3 seconds per try for an 8-byte reply and resends after each failed
 * wait. The outcome goes as message 0 or 1 to a main-looper Handler, which calls the HelpReturn
 * from setHelp, so setHelp must come before that message is handled.
 */
package example.teach.utils.udp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import example.teach.base.ParseBase;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class ShutWindows implements Runnable {
	private static final int IPPUT = 9898; // 发送命令端口
	private static final int IPSEND = 8989; // 接受的端口

	public static final int MAX_SIZE = 2012;

	private int logo;
	private String ip;
	private Message message;
	/**
	 * Bound to the main looper, so help() runs on the UI thread; what 0 means failure, 1 success,
	 * and other values are ignored.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				helpCallback.help(false);
				break;
			case 1:
				helpCallback.help(true);
				break;
			}
		}
	};
	private HelpReturn helpCallback;
	private ParseBase parseResult;
	private Context context;

	public ShutWindows(Context context, int logo, String ip) {
		this.context = context;
		this.logo = logo;
		this.ip = ip;
		parseResult = new ParseBase();
	}

	private void send() {
		int errorNum = 0;
		DatagramSocket datagramSocket = null;
		try {
			// 需要发送的数据
			byte[] data = intToByteLow(logo);
			InetAddress ia = getIP(ip);
			if (ia == null) {
				throw new UnknownHostException(ip);
			}
			// A second bind to 9898 while another instance runs throws SocketException. That is
			// caught, and failure is posted.
			datagramSocket = new DatagramSocket(IPPUT);
			// 把服务器IP和端口号输入
			DatagramPacket sendDp = new DatagramPacket(data, data.length, ia,
					IPSEND);
			datagramSocket.send(sendDp);
			// 调用反馈函数
			while (receive(datagramSocket) == -1) {
				// receive returns -1 on a timeout or read error. The tenth such failure posts 0
				// and stops; a reply on the third wait leaves errorNum at 2, so 1 is posted below.
				// Any tag other than -1, including 0, counts as an answer.
				if (++errorNum == 10) {
					// 需要用消息队列在主线程实现回调函数
					message = handler.obtainMessage();
					message.what = 0;
					message.sendToTarget();
					break;
				}
				datagramSocket.send(sendDp);
			}
			if (errorNum < 10) {
				message = handler.obtainMessage();
				message.what = 1;
				message.sendToTarget();
			}
		} catch (SocketException e) {
			e.printStackTrace();
			// An unresolved host or a failed bind also ends here, so failure is still reported.
			handler.sendEmptyMessage(0);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		} finally {
			// 释放端口,以便下次还能绑定
			if (datagramSocket != null) {
				datagramSocket.close();
			}
		}
	}

	private int receive(DatagramSocket datagramSocket) {
		// 初始化数据
		byte[] recvBuffer = new byte[8];
		DatagramPacket receDp = new DatagramPacket(recvBuffer,
				recvBuffer.length);
		int tag;
		// 调用接收方法
		try {
			// After 3 seconds without a datagram, receive throws SocketTimeoutException, an
			// IOException, which becomes -1.
			datagramSocket.setSoTimeout(3000);
			datagramSocket.receive(receDp);
			// 解析并获取服务器传递回来的数据
			parseResult = parseByte(receDp.getData());
			tag = parseResult.getTag();
		} catch (IOException e) {
			e.printStackTrace();
			tag = -1;
		}
		return tag;
	}

	/** 设置帮助反馈接口 */
	public void setHelp(HelpReturn hr) {
		this.helpCallback = hr;
	}

	/** 帮助反馈接口 */
	public interface HelpReturn {
		void help(boolean hr);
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

	/** 将int转为低字节在前，高字节在后的byte数组 */
	public byte[] intToByteLow(int n) {
		// Only the first four bytes carry n and the rest stay zero, so each datagram is MAX_SIZE
		// long. For n = 258, src[0] = 2 and src[1] = 1.
		byte[] src = new byte[MAX_SIZE];
		src[3] = (byte) ((n >> 24) & 0xFF);
		src[2] = (byte) ((n >> 16) & 0xFF);
		src[1] = (byte) ((n >> 8) & 0xFF);
		src[0] = (byte) (n & 0xFF);
		return src;
	}

	/** 解析字节 */
	private ParseBase parseByte(byte[] date) {
		// 获取结果的标记,创建足够的byte容纳标记
		byte[] tag = new byte[4];
		// 把服务器传进来的数据填入前四个位置
		for (int i = 0; i < 4; i++) {
			tag[i] = date[i];
		}
		// Bytes 0 to 3 give the tag and bytes 4 to 7 the id; the shared parseResult is updated in
		// place and returned.
		parseResult.setTag(bytesToIntLow(tag, 0));
		// 获取返回的id,创建足够的byte容纳id
		byte[] id = new byte[4];
		// 把服务器传进来的数据往后顺延输入
		for (int i = 0; i < 4; i++) {
			id[i] = date[i + 4];
		}
		parseResult.setId(bytesToIntLow(id, 0));
		return parseResult;
	}

	/** 从byte数组中取int数值，本方法适用于(低位在前，高位在后)的顺序 */
	private int bytesToIntLow(byte[] src, int offset) {
		int value;
		// Masking with 0xFF stops sign extension, so a byte of -1 adds 0xFF rather than all ones.
		// Bytes {2, 1, 0, 0} give 258.
		value = (src[offset] & 0xFF) | ((src[offset + 1] & 0xFF) << 8)
				| ((src[offset + 2] & 0xFF) << 16) | ((src[offset + 3] & 0xFF) << 24);
		return value;
	}

	@Override
	public void run() {
		send();
	}
}
