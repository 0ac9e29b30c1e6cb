/*
 * Builds a command packet from a prefix byte array (spare), an int code (valid) and a dotted IPv4
 * string. The order of calls matters: setSpare must run before toPacketBytes, since no constructor
 * sets spare. setData_mix_size may optionally set a minimum packet length. toPacketBytes writes
 * spare unchanged, then valid in little-endian order via intToByteLow, then the four IP octets via
 * getByte. It zero-pads the result when it is shorter than data_mix_size.
 */
package example.teach.base;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * 进行命令的解析
 */
public class OrderBase implements Parcelable {
    public static final byte[] SPARE_YES = {0x00, 0x00, 0x10, 0x01};
    /**
     * SPARE_YES and SPARE_NO differ only in their last byte.
     */
    public static final byte[] SPARE_NO = {0x00, 0x00, 0x10, 0x02};
    private byte[] spare;       // 命令高三字节的值（一般是固定值）
    private int valid;                  // 最后一个字节对应的值
    private String ip;                   // 对应的IP
    private int data_mix_size; // 解析完成后数据的长

    public OrderBase() {
    }

    /**
     * Leaves spare null and data_mix_size 0.
     */
    public OrderBase(int valid, String ip) {
        this.valid = valid;
        this.ip = ip;
    }

    /**
     * 组装命令数据包，长度不足 data_mix_size 时补零
     *
     * @return 命令数据包
     */
    public byte[] toPacketBytes() {
        // mergeByte reads the length of spare and throws NullPointerException when it is null. The
        // length of spare is not checked: a four-byte spare puts valid at offset 4 and the IP at
        // offset 8.
        byte[] spare_byte = getSpare();
        byte[] valid_byte = intToByteLow(getValid());
        // Octets above 127 become negative bytes with the same bits, e.g. 200 becomes -56.
        byte[] ip_byte = getByte(getIp());

        byte[] all_byte = mergeByte(spare_byte, valid_byte);
        all_byte = mergeByte(all_byte, ip_byte);
        // With a four-byte spare the body is 12 bytes. A data_mix_size of 64 adds 52 trailing
        // zeros. A data_mix_size of 12 or less, including the default 0, leaves the body as is,
        // and nothing is ever truncated.
        if (all_byte.length < getData_mix_size()) {
            // 不够数据包长度, 就将其扩大为数据包的长度
            byte[] real_all = new byte[getData_mix_size()];
            System.arraycopy(all_byte, 0, real_all, 0, all_byte.length);
            all_byte = real_all;
        }
        return all_byte;
    }

    @Override
    public String toString() {
        return "OrderBase{" +
                "spare=" + Arrays.toString(spare) +
                ", valid=" + valid +
                ", ip='" + ip + '\'' +
                ", data_mix_size=" + data_mix_size +
                '}';
    }

    public byte[] getSpare() {
        return spare;
    }

    public void setSpare(byte[] spare) {
        this.spare = spare;
    }

    public int getValid() {
        return valid;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getData_mix_size() {
        return data_mix_size;
    }

    public void setData_mix_size(int data_mix_size) {
        this.data_mix_size = data_mix_size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    protected OrderBase(Parcel in) {
    }

    public static final Creator<OrderBase> CREATOR = new Creator<OrderBase>() {
        @Override
        public OrderBase createFromParcel(Parcel in) {
            return new OrderBase(in);
        }

        @Override
        public OrderBase[] newArray(int size) {
            return new OrderBase[size];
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
        // Shifts bind tighter than &, so each line keeps one byte of value; 0x01020304 gives {4,
        // 3, 2, 1}.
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
        // Masking with 0xFF keeps negative bytes from sign-extending; offset + 3 must lie inside
        // src.
        return 0xFF & src[offset] | (0xFF & src[(offset + 1)]) << 8 | (0xFF & src[(offset + 2)]) << 16 | (0xFF & src[(offset + 3)]) << 24;
    }

    /**
     * 解析IP
     *
     * @param ip ip地址
     * @return 返回byte数组类型的ip
     */
    private byte[] getByte(String ip) {
        // ip must be non-null with at least four integer parts, or split, indexing or parseInt
        // throws. Extra parts are ignored, and values outside 0 to 255 keep only their low 8 bits.
        String temp[] = ip.split("\\.");
        byte[] bytes = new byte[4];
        bytes[0] = (byte) Integer.parseInt(temp[0]);
        bytes[1] = (byte) Integer.parseInt(temp[1]);
        bytes[2] = (byte) Integer.parseInt(temp[2]);
        bytes[3] = (byte) Integer.parseInt(temp[3]);
        return bytes;
    }
}
