/*
 * Carries an id, a post value, a dotted IPv4 string, a check tag, two coordinates and a mouseFrom
 * value, and flattens them into bytes for sending. toPacketBytes first turns the IP string into
 * one int with resoleString. It then encodes every value with intToByteLow and joins the pieces in
 * field order through repeated mergeByte calls. The fields come from the seven-argument
 * constructor or the setters, and must be set before toPacketBytes runs.
 */
package example.teach.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the fields of one desktop message. toPacketBytes packs seven of them into a 28-byte
 * little-endian record.
 */
public class DesktopSendBase implements Parcelable {
    private int data_mix_size;
    private int id;
    private int post;
    private String ip;
    private int checkTag;
    private int xCoord;
    private int yCoord;
    private int mouseFrom;

    public DesktopSendBase() {
    }

    /**
     * Sets every field except data_mix_size, which stays 0 until setData_mix_size is called.
     */
    public DesktopSendBase(int id, int post, String ip, int checkTag, int xCoord, int yCoord, int mouseFrom) {
        this.id = id;
        this.post = post;
        this.ip = ip;
        this.checkTag = checkTag;
        this.xCoord = xCoord;
        this.yCoord = yCoord;
        this.mouseFrom = mouseFrom;
    }

    public int getData_mix_size() {
        return data_mix_size;
    }

    public void setData_mix_size(int data_mix_size) {
        this.data_mix_size = data_mix_size;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPost() {
        return post;
    }

    public void setPost(int post) {
        this.post = post;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getCheckTag() {
        return checkTag;
    }

    public void setCheckTag(int checkTag) {
        this.checkTag = checkTag;
    }

    public int getxCoord() {
        return xCoord;
    }

    public void setxCoord(int xCoord) {
        this.xCoord = xCoord;
    }

    public int getyCoord() {
        return yCoord;
    }

    public void setyCoord(int yCoord) {
        this.yCoord = yCoord;
    }

    public int getMouseFrom() {
        return mouseFrom;
    }

    public void setMouseFrom(int mouseFrom) {
        this.mouseFrom = mouseFrom;
    }

    /**
     * The offsets in the result are id 0, post 4, ip 8, checkTag 12, xCoord 16, yCoord 20 and
     * mouseFrom 24. ip must be non-null with at least four numeric dot-separated parts, or
     * resoleString throws and no record is built.
     */
    public byte[] toPacketBytes() {
        byte[] id_byte = intToByteLow(id);
        byte[] post_byte = intToByteLow(post);
        byte[] ip_byte = intToByteLow(resoleString(ip));
        byte[] checkTag_byte = intToByteLow(checkTag);
        byte[] xCoord_byte = intToByteLow(xCoord);
        byte[] yCoord_byte = intToByteLow(yCoord);
        byte[] mouseFrom_byte = intToByteLow(mouseFrom);

        // Each mergeByte call allocates a new array 4 bytes longer, so the length grows 8, 12, 16,
        // 20, 24, 28.
        byte[] all_byte = mergeByte(id_byte, post_byte);
        all_byte = mergeByte(all_byte, ip_byte);
        all_byte = mergeByte(all_byte, checkTag_byte);
        all_byte = mergeByte(all_byte, xCoord_byte);
        all_byte = mergeByte(all_byte, yCoord_byte);
        all_byte = mergeByte(all_byte, mouseFrom_byte);

        return all_byte;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    protected DesktopSendBase(Parcel in) {
    }

    public static final Creator<DesktopSendBase> CREATOR = new Creator<DesktopSendBase>() {
        @Override
        public DesktopSendBase createFromParcel(Parcel in) {
            return new DesktopSendBase(in);
        }

        @Override
        public DesktopSendBase[] newArray(int size) {
            return new DesktopSendBase[size];
        }
    };

    private byte[] mergeByte(byte[] buff1, byte[] buff2) {
        byte[] buff = new byte[buff1.length + buff2.length];
        System.arraycopy(buff1, 0, buff, 0, buff1.length);
        System.arraycopy(buff2, 0, buff, buff1.length, buff2.length);
        return buff;
    }

    /**
     * 低字节1在前,低字节2在后...，低字节3在前，低字节4在后
     *
     * @param value 需要转换的数字
     * @return 返回长度为4的byte数组
     */
    private byte[] intToByteLow(int value) {
        // Shifts bind tighter than &, so each line masks (value >> n) down to one byte. For
        // example, 0x12345678 gives {0x78, 0x56, 0x34, 0x12}, least significant byte first.
        byte[] src = new byte[4];
        src[3] = ((byte) (0xFF & value >> 24));
        src[2] = ((byte) (0xFF & value >> 16));
        src[1] = ((byte) (0xFF & value >> 8));
        src[0] = ((byte) (0xFF & value));
        return src;
    }

    /**
     * 字节数组到整形的转换(小端法)
     *
     * @param src    字节数组
     * @param offset 开始的下标
     * @return 整形值
     */
    private int bytesToIntLow(byte[] src, int offset) {
        // Each byte is masked with 0xFF before shifting so that a negative byte does not
        // sign-extend: {0xFF,0,0,0} reads as 255, not -1. offset + 3 must lie inside src.
        return 0xFF & src[offset] | (0xFF & src[(offset + 1)]) << 8 | (0xFF & src[(offset + 2)]) << 16 | (0xFF & src[(offset + 3)]) << 24;
    }

    /**
     * Octet k is weighted by 256^k. A fourth octet of 128 or more overflows int and wraps
     * negative, but the low 32 bits still hold the four octets, so their bytes come out unchanged.
     * Parts beyond the fourth are ignored.
     */
    private int resoleString(String str) {
        String temp[] = str.split("\\.");
        int sum = 0;
        sum += Integer.parseInt(temp[0]);
        sum += Integer.parseInt(temp[1]) * 256;
        sum += Integer.parseInt(temp[2]) * 256 * 256;
        sum += Integer.parseInt(temp[3]) * 256 * 256 * 256;
        return sum;
    }
}
