/*
 * Uploads one file to a host over UDP, one packet at a time, and shows progress in a
 * ProgressDialog. run calls send on the caller's thread. send first reports the file size to
 * handler so the dialog exists. It then sends a header packet, 2000-byte data packets and an end
 * packet, resending each until an 8-byte reply from the target address acknowledges it, or until
 * nine waits in a row fail. A reply naming another packet id moves the file position to that
 * packet, so the receiver decides where the transfer resumes. All UI work and the Fruit callbacks
 * run through handler on the main looper, while off and stopped carry cancellation between
 * threads.
 */
package example.teach.utils.udp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import example.teach.R;
import example.teach.base.PacketSealing;
import example.teach.base.ParseBase;
import example.teach.utils.HanziToPinyin;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UDPIamgeSend implements Runnable {

    private final static String TAG = "-UDPIamgeSend.class";
    private String path;
    private InetAddress ip;
    private Context context;
    /**
     * Sized for the 8-byte reply that parseByte reads: a little-endian tag followed by a
     * little-endian packet id.
     */
    private byte[] acceptBuffer = new byte[SendConstants.RETURN_DATE];
    /**
     * Each read fills at most one data packet.
     */
    private byte[] sendBuffer = new byte[SendConstants.ONCE_SIZE];
    /**
     * sendPacket is built on the first send and afterwards only given new data with setData, which
     * also resets its length to the new array's. acceptPacket is reused for every receive, so
     * after a timeout its address still holds the last sender.
     */
    private DatagramPacket sendPacket,acceptPacket = new DatagramPacket(acceptBuffer, acceptBuffer.length);
    /**
     * Shared with receiveMessage: parseByte overwrites this object in place, so send reads the
     * latest reply's id from it after each receiveMessage call.
     */
    private ParseBase parseBase = new ParseBase();
    /**
     * fileSize is set on the sender thread before HANDLE_PROGR is posted and is read by handler;
     * progress is touched only by handler and counts the bytes shown in the dialog.
     */
    private int fileSize,progress;

    /**
     * send builds packets with its own local PacketSealing, so this field is used only by
     * parsePByte and parsePackByte, which overwrite it and return it.
     */
    private PacketSealing packetSealing = new PacketSealing();
    private Message message;
    private ProgressDialog mypDialog;
    /**
     * Optional; handler checks it for null before each callback.
     */
    private Fruit fruit;

    /**
     * off is set by the dialog's cancel button and stopped by stopRun or the send loop, both from
     * other threads than the sender's. The retransmit loop checks only off, so stopRun takes
     * effect once the current packet is answered or given up.
     */
    private volatile boolean off,stopped,isloop;

    public UDPIamgeSend() {
    }

    /**
     * The address is resolved here on the constructing thread; if resolution fails, this.ip is
     * null.
     */
    public UDPIamgeSend(String path, String ip, Context context) {
        this.path = path;
        this.ip = getIP(ip);
        this.context = context;
    }

    public void setFruit(Fruit fruit) {
        this.fruit = fruit;
    }

    /**
     * 显示上传的进度条
     *
     * @param fileSize 传递的文件的大小
     */
    private void showPlan(int fileSize) {
        // Runs on the main thread from the HANDLE_PROGR case; the maximum is the file size in
        // bytes, so progress values count bytes.
        mypDialog = new ProgressDialog(context);
        mypDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mypDialog.setTitle(context.getString(R.string.upload_plan));
        mypDialog.setMessage(context.getString(R.string.is_start_links));
        mypDialog.setIcon(R.mipmap.new_logo);
        mypDialog.setMax(fileSize);
        mypDialog.setProgress(0); //设置当前的进度，改变这个值，即可改变ProgressDialog的进度
        mypDialog.setIndeterminate(false); //设置进度条是否明显启动
        mypDialog.setCancelable(false); //是否能按确定取消
        // The button only raises off; the sender notices it at its next check and posts
        // HANDLE_DEFEAT from the outer loop, which dismisses this dialog.
        mypDialog.setButton(context.getString(R.string.is_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                off = true;
            }
        });
        mypDialog.show();
    }

    /**
     * 发送照片
     *
     * @param path 图片所在的路径
     * @param ip   发送的目标的地址
     */
    private void send(String path, InetAddress ip) throws FileNotFoundException {
        FileInputStream fileInputStream = null;
        DatagramSocket datagramSocket = null;
        try {
            // Binds the fixed local port 8989, so only one upload can run at a time. A bind
            // failure is an IOException, which is caught below, ends the send and reports failure.
            datagramSocket = new DatagramSocket(SendConstants.IPSEND);
            fileInputStream = new FileInputStream(path);
            String suf = getSuffix(path);
            // Example: for "/sdcard/a b[1].jpg" the suffix is "jpg" and the name "a b[1]", which
            // is cut to "a b", giving "a b.jpg" before cn2Spell; dashes and spaces are then
            // removed from its result. A path without a '/' or '.' makes getFileName return null.
            String fileName = stripBracketSuffix(getFileName(path)) + "." + suf;
            fileName = stripDashesAndSpaces(HanziToPinyin.cn2Spell(fileName));

            int fileSize_name = fileName.length();  //文件的名字的长度
            message = handler.obtainMessage();
            // On a FileInputStream that was just opened, available() gives the bytes left to read,
            // here the whole file; the dialog maximum and the packet count both come from it.
            fileSize = fileInputStream.available();
            message.what = SendConstants.HANDLE_PROGR;
            message.obj = fileSize;
            // This is posted before any other message from this send, so showPlan has created
            // mypDialog before the handler's progress cases use it.
            message.sendToTarget();
            int index = 0;
            int packetId = 0;
            // Counts the attempts for the current packet: 1 on the first send, plus one for each
            // missing or out-of-range reply, until it reaches FAIL.
            int verify = 1;
            final int FAIL = 10;  //发送失败

            // Example: fileSize 4500 gives piece 3 and finalFinishPiece 500. Id 0 is the header,
            // ids 1 and 2 carry 2000 bytes each, and id 3 is the end packet carrying 500. With
            // fileSize 4000 the file ends with id 2, so the loop runs once more for an empty end
            // packet (id 3, valid 0).
            final int piece = (fileSize / SendConstants.ONCE_SIZE) + 1;
            final int finalFinishPiece = fileSize % SendConstants.ONCE_SIZE;

            PacketSealing packetSealing = new PacketSealing();

            // Each pass reads the next chunk into sendBuffer before any packet is built from it.
            // Once read returns -1, the loop keeps going while packetId <= piece, so the end
            // packet still goes out with the last chunk still in the buffer.
            while ((index = fileInputStream.read(sendBuffer)) != -1 || packetId <= piece) {
                if (off) {
                    message = handler.obtainMessage();
                    message.what = SendConstants.HANDLE_DEFEAT;
                    message.sendToTarget();
                    break;
                }

                boolean flag = true;
                // flag stays true only after the header, so the header and data packet 1 (carrying
                // the first chunk) go out in one pass. Data, end and resync cases clear it, so
                // each later chunk becomes one packet.
                while (flag) {
                    verify = 1;
                    flag = true;
                    boolean isNext = true;
                    byte[] bytes = null;

                    //发送包头
                    if (packetId == 0) {
                        packetSealing.setTag(SendConstants.BAV_HEAD);
                        packetSealing.setVaild(17 + fileName.length());
                        packetSealing.setId(packetId);
                        packetSealing.setFileSize(fileSize);
                        packetSealing.setFileNameSize(fileSize_name);
                        packetSealing.setFileName(fileName);
                        bytes = packetSealing.getPByte();
                    } else if (packetId == piece) {  //发送包尾
                        // Its valid length is the remainder, e.g. 500 of 4500. For an exact
                        // multiple of 2000 the final read returned -1, so the buffer still holds
                        // the previous chunk, sent with valid 0.
                        packetSealing.setTag(SendConstants.BAV_END);
                        packetSealing.setVaild(finalFinishPiece);
                        packetSealing.setId(packetId);
                        packetSealing.setDate(sendBuffer);
                        bytes = packetSealing.getSByte();
                        flag = false;
                    } else {  //发送包中
                        packetSealing.setTag(SendConstants.BAV_START);
                        packetSealing.setVaild(SendConstants.ONCE_SIZE);
                        packetSealing.setId(packetId);
                        packetSealing.setDate(sendBuffer);
                        bytes = packetSealing.getSByte();
                        flag = false;
                    }
                    if (sendPacket == null) {
                        sendPacket = new DatagramPacket(bytes, bytes.length, ip, SendConstants.IPPUT);
                    } else {
                        sendPacket.setData(bytes);
                    }


                    while (isNext && !off) { //重发直到收到回复或被取消
                        datagramSocket.send(sendPacket);
                        //接收信号
                        int rm = receiveMessage(datagramSocket);

                        if (rm == -1) { //超时未收到回复
                            verify++;
                            isNext = true;
                        } else if (rm == SendConstants.BAV_END) { //接收包尾 文件转送结束
                            // A reply tagged as end means the receiver has finished; stopped ends
                            // both loops, and HANDLE_END closes the dialog.
                            stopped = true;
                            isNext = false;
                            message = handler.obtainMessage();
                            message.what = SendConstants.HANDLE_END;
                            message.sendToTarget();
                        } else if (parseBase.getId() < 0 || parseBase.getId() > piece) { //包号超出文件范围,视为未收到回复
                            verify++;
                            isNext = true;
                        } else if (parseBase.getId() != packetId) {  //包不对,以服务器的为主

                            //获取包头的第一个数据
                            int ID = parseBase.getId();
                            // Go on from packet ID: packetId++ below makes it ID, and the next read
                            // starts at its data, (ID - 1) * 2000 from the file's start (0 for the
                            // header, which carries none).
                            packetId = ID - 1;
                            fileInputStream.getChannel().position((long) Math.max(ID - 1, 0) * SendConstants.ONCE_SIZE);
                            isNext = false;
                            flag = false;

                            // CONTIN moves the dialog to ID * 2000 bytes, e.g. 6000 for ID 3.
                            message = handler.obtainMessage();
                            message.what = SendConstants.CONTIN;
                            message.obj = ID;
                            message.sendToTarget();
                        } else {   //准确收到包头 继续发送包中
                            //更新进度
                            message = handler.obtainMessage();
                            // Each acknowledged packet, the header included, adds 2000 to the
                            // shown progress.
                            message.what = SendConstants.HANDLE_START;
                            message.sendToTarget();

                            verify = 1;
                            isNext = false;
                        }
                        // verify reaches FAIL (10) after nine failed replies for one packet;
                        // setting stopped then breaks the inner and outer loops.
                        if (verify < FAIL) {
                            continue;
                        } else {
                            stopped = true;
                            message = handler.obtainMessage();
                            message.what = SendConstants.HANDLE_DEFEAT;
                            message.sendToTarget();
                            break;
                        }
                    }
                    // Runs after every inner pass, including cancelled and failed ones; the resync
                    // branch relies on it to land on ID.
                    packetId++;
                    if (stopped){
                        break;
                    }
                }
                if (stopped) {
                    break;
                }
            }
            // verify is 1 after an acknowledged packet and 10 after a failure, so HANDLE_INFO
            // follows a normal finish but not a failure or a cancellation.
            if (verify< 2&&!off) {
                message = handler.obtainMessage();
                message.what = SendConstants.HANDLE_INFO;
                message.sendToTarget();
            }
            if (!off){
                off = false;
            }
        } catch (IOException e) {
            // Covers a missing file (FileNotFoundException is an IOException), a failed bind and
            // socket errors; each is reported as HANDLE_DEFEAT.
            e.printStackTrace();
            handler.sendEmptyMessage(SendConstants.HANDLE_DEFEAT);
        } finally {
            if (datagramSocket != null) {
                // Closing here releases port 8989 on every exit path, so a later upload can bind
                // it again.
                datagramSocket.close();
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.i(TAG, "-->发送结束");
    }

    /**
     * 通道接收有没有信息
     *
     * @param datagramSocket 通道
     * @return 是否收到数据 收到返回要收到的Tag 否则返回-1
     */
    private int receiveMessage(DatagramSocket datagramSocket) throws SocketException, UnknownHostException {
        int rm = -1;
        isloop = true;


        if (isloop) {
            long startTime = System.currentTimeMillis();
            try {
                // Waits at most 3000 ms; a timeout throws SocketTimeoutException, an IOException
                // that is only printed, and the checks below then decide.
                datagramSocket.setSoTimeout(3000);
                datagramSocket.receive(acceptPacket);
            } catch (IOException e) {
                e.printStackTrace();
            }
            long endTime = System.currentTimeMillis();

            // A reply counts only if it came at least 10 ms before the timeout and from the target
            // address. Example: a reply after 1200 ms passes (3000 >= 1210), while a timeout after
            // about 3000 ms fails, so the address a past reply left in acceptPacket is not taken
            // as new.
            if (datagramSocket.getSoTimeout() >= endTime - startTime + 10
                    && acceptPacket.getAddress() != null && acceptPacket.getAddress().equals(ip)) {
                parseBase = parseByte(acceptPacket.getData());

                // Only head, start and end tags are returned. Any other tag still updates
                // parseBase but yields -1, which send counts as a missing reply.
                if (parseBase.getTag() == SendConstants.BAV_HEAD) {
                    rm = parseBase.getTag();
                } else if (parseBase.getTag() == SendConstants.BAV_START) {
                    rm = parseBase.getTag();
                } else if (parseBase.getTag() == SendConstants.BAV_END) {
                    rm = parseBase.getTag();
                }
            }
        }

        return rm;
    }

    /**
     * Holds the port numbers, the 2000-byte chunk size, the 8-byte reply size, the packet tags
     * (BAV_*) compared with reply tags, and the handler codes (HANDLE_*, CONTIN) compared with
     * msg.what. Values such as 3 appear in both groups but are never compared across them.
     */
    final class SendConstants {
        private static final int IPSEND = 8989;  // 发送的端口号
        private static final int IPPUT = 9898;   // 接收的端口号
        private static final int ONCE_SIZE = 2000; //每一包的字节数
        private static final int RETURN_DATE = 8;
        private static final int BAV_HEAD = 3;
        private static final int BAV_START = 4;
        private static final int BAV_END = 5;
        private static final int CONTIN = 7;
        private static final int HANDLE_INFO = 1;
        private static final int HANDLE_RECE = 2;
        private static final int HANDLE_PROGR = 3;
        private static final int HANDLE_START = 4;
        private static final int HANDLE_END = 5;
        private static final int HANDLE_DEFEAT = 6;
    }

    /**
     * 获取对应的IP地址
     *
     * @param s 字符串
     * @return 对应的IP地址，解析失败返回null
     */
    private InetAddress getIP(String s) {
        InetAddress ip = null;
        try {
            // A literal IP address is parsed without a lookup; a host name is resolved through
            // DNS.
            ip = InetAddress.getByName(s);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return ip;
    }


    /**
     * Runs the whole upload on the calling thread and blocks on socket waits, so it is meant to be
     * run by a worker Thread, with only handler touching the UI.
     */
    @Override
    public void run() {
        try {
            send(path, ip);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从路径中获取文件的名字
     *
     * @param path 路径
     * @return 返回文件的名字
     */
    private String getFileName(String path) {
        // Takes the text between the last '/' and the last '.', e.g. "/a/b.c/photo.jpg" gives
        // "photo"; returns null when either character is missing.
        int firstIndex = path.lastIndexOf("/");
        int endIndex = path.lastIndexOf(".");
        return (firstIndex != -1 && endIndex != -1) ? path.substring(firstIndex + 1, endIndex) : null;
    }

    private String stripBracketSuffix(String path) {
        // Cuts everything from the last '[' on, e.g. "img[2]" gives "img"; a name without '[' is
        // returned as is.
        int endIndex = path.lastIndexOf("[");
        return endIndex != -1 ? path.substring(0, endIndex) : path;
    }


    /**
     * 从路径中获取文件的后缀
     *
     * @param path 路径
     * @return 返回文件的后缀
     */
    private String getSuffix(String path) {
        // Returns everything after the last '.', e.g. "x.tar.gz" gives "gz", or null when there is
        // no dot.
        int endIndex = path.lastIndexOf(".");
        return endIndex != -1 ? path.substring(endIndex + 1, path.length()) : null;
    }


    private int bytesToIntLow(byte[] src, int offset) {
        int value;
        // Little-endian: src[offset] is the lowest byte. Example: bytes 10 27 00 00 (hex) give
        // 0x2710 = 10000. Four bytes from offset must exist.
        value = ((src[offset] & 0xFF)
                | ((src[offset + 1] & 0xFF) << 8)
                | ((src[offset + 2] & 0xFF) << 16)
                | ((src[offset + 3] & 0xFF) << 24));
        return value;
    }


    /**
     * 解析包头的数据
     *
     * @param data 要解析的数据
     * @return 返回解析的数据
     */
    private PacketSealing parsePByte(byte... data) {
        // Reads the header layout: tag at 0, valid at 4, id at 8, file size at 12 and name length
        // at 16, all little-endian ints, then the name from offset 20. An array of 25 bytes or
        // fewer leaves packetSealing as it was.
        if (data.length > 25) {
            byte[] tag_bt = new byte[4];
            for (int i = 0; i < 4; i++) {
                tag_bt[i] = data[i];
            }
            int tag = bytesToIntLow(tag_bt, 0);
            packetSealing.setTag(tag);


            byte[] valid_bt = new byte[4];
            for (int i = 0; i < 4; i++) {
                valid_bt[i] = data[i + 4];
            }
            int valid = bytesToIntLow(valid_bt, 0);
            packetSealing.setVaild(valid);


            byte[] id_bt = new byte[4];
            for (int i = 0; i < 4; i++) {
                id_bt[i] = data[i + 8];
            }
            int id = bytesToIntLow(id_bt, 0);
            packetSealing.setId(id);

            byte[] fileSize_bt = new byte[4];
            for (int i = 0; i < 4; i++) {
                fileSize_bt[i] = data[i + 12];
            }
            int fileSize = bytesToIntLow(fileSize_bt, 0);
            packetSealing.setFileSize(fileSize);


            byte[] fileSize_name_bt = new byte[4];
            for (int i = 0; i < 4; i++) {
                fileSize_name_bt[i] = data[i + 16];
            }
            int fileSize_name = bytesToIntLow(fileSize_name_bt, 0);
            packetSealing.setFileNameSize(fileSize_name);

            byte[] fileName_bt = new byte[packetSealing.getFileNameSize()];
            for (int i = 0; i < packetSealing.getFileNameSize(); i++) {
                fileName_bt[i] = data[i + 20];
            }
            // Decodes with the platform's default charset.
            String fileName = new String(fileName_bt);
            packetSealing.setFileName(fileName);
        }

        return packetSealing;
    }

    /**
     * 解析包中的数据
     *
     * @param date 要解析的数据
     * @return 返回解析的数据
     */
    private PacketSealing parsePackByte(byte[] date) {
        // Reads the same first three fields as the header, then copies valid payload bytes from
        // offset 12, so valid must not exceed the array length minus 12.
        byte[] tag_bt = new byte[4];
        for (int i = 0; i < tag_bt.length; i++) {
            tag_bt[i] = date[i];
        }
        int tag = bytesToIntLow(tag_bt, 0);
        packetSealing.setTag(tag);


        byte[] valid_bt = new byte[4];
        for (int i = 0; i < valid_bt.length; i++) {
            valid_bt[i] = date[i + 4];
        }
        int valid = bytesToIntLow(valid_bt, 0);
        packetSealing.setVaild(valid);

        byte[] id_bt = new byte[4];
        for (int i = 0; i < id_bt.length; i++) {
            id_bt[i] = date[i + 8];
        }
        int id = bytesToIntLow(id_bt, 0);
        packetSealing.setId(id);

        byte[] date_bt = new byte[packetSealing.getVaild()];
        for (int i = 0; i < date_bt.length; i++) {
            date_bt[i] = date[i + 12];
        }
        packetSealing.setDate(date_bt);
        return packetSealing;
    }

    /**
     * 去除字符串中的-和空格
     *
     * @param c 要去除的字符串
     * @return 去除后的字符串
     */
    private String stripDashesAndSpaces(String c) {
        // Removes every occurrence, e.g. "a-b c" becomes "abc".
        return c.replace("-", "").replace(" ", "");
    }

    /**
     * 解析数据
     *
     * @param date 要解析的数据
     * @return 返回解析的数据
     */
    private ParseBase parseByte(byte[] date) {
        // Reads only the first 8 bytes: the tag at 0 and the id at 4, both little-endian, into the
        // shared parseBase.
        byte[] tag_bt = new byte[4];
        for (int i = 0; i < 4; i++) {
            tag_bt[i] = date[i];
        }
        int tag = bytesToIntLow(tag_bt, 0);
        parseBase.setTag(tag);

        byte[] id_bt = new byte[4];
        for (int i = 0; i < 4; i++) {
            id_bt[i] = date[i + 4];
        }
        int id = bytesToIntLow(id_bt, 0);
        parseBase.setId(id);
        return parseBase;
    }

    /**
     * Bound to the main looper, so messages from the sender thread run on the UI thread in the
     * order they were sent; the progress cases rely on HANDLE_PROGR having run showPlan first.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SendConstants.HANDLE_INFO:   //发送成功
                    if (fruit != null) {
                        fruit.fileOK();
                    }
                    if (mypDialog.isShowing()) {
                        mypDialog.dismiss();
                    }
                    break;
                case SendConstants.HANDLE_PROGR:
                    showPlan(fileSize);
                    break;
                case SendConstants.HANDLE_START: {
                    mypDialog.setMessage(context.getString(R.string.links_yes_satrt));
                    progress += SendConstants.ONCE_SIZE;
                    // The cap keeps the bar within its maximum. With fileSize 4500, acks raise
                    // progress to 2000, 4000, 6000 and 8000, and only the first two are shown.
                    if (progress <= fileSize) {
                        mypDialog.setProgress(progress);
                    }
                    break;
                }
                case SendConstants.HANDLE_END:
                    mypDialog.setMessage(context.getString(R.string.upload_yes));
                    if (mypDialog.isShowing()) {
                        mypDialog.dismiss();
                    }
                    break;

                case SendConstants.HANDLE_DEFEAT:
                    if (fruit != null) {
                        fruit.fileFail();
                    }
                    // No dialog yet when the send failed before the file was opened.
                    if (mypDialog != null) {
                        mypDialog.setMessage(context.getString(R.string.send_no_stop));
                        mypDialog.dismiss();
                    }
                    break;

                case SendConstants.CONTIN: {  //继续发送


                    int ID = (Integer) msg.obj;
                    // Resets progress to the resumed packet, e.g. ID 3 gives 6000, which is shown
                    // only if it does not exceed fileSize.
                    progress = SendConstants.ONCE_SIZE * ID;
                    if (progress <= fileSize) {
                        mypDialog.setProgress(progress);
                    }
                    break;
                }
            }
        }
    };

    /**
     * 退出重传
     */
    public void stopRun() {
        stopped = true;
    }

    /**
     * Both callbacks run on the main thread from handler: fileFail on HANDLE_DEFEAT and fileOK on
     * HANDLE_INFO.
     */
    public interface Fruit {
        void fileFail();//发送失败

        void fileOK();//发送成功
    }
}
