/*
 * Builds and reads fixed-size packets whose header is a run of little-endian ints. getSByte writes
 * tag, vaild and id followed by the raw date bytes. getPByte writes those three ints plus fileSize
 * and fileNameSize, followed by the file name bytes. Both builders zero-pad the result up to
 * MAX_SIZE. parsePByte reverses the getPByte layout into a new object, and uses bytesToIntLow for
 * every header field.
 */
package example.teach.base;

import java.util.Arrays;

/*
   数据包的封装与解析，整数按小端法存放。
 */
public class PacketSealing {
    private static final String TAG = "PacketSeaing";
    private int tag;    // 是否有效包的标识tag
    private int vaild;  // 发包还是收包的依据
    private int id;     // 该包的标识
    private int fileSize;   // 文件的大小
    private int fileNameSize;   // 文件名的大小
    private String fileName;    // 文件的名称
    private byte[] date;        // 包的实际数据
    /**
     * Both builders pad shorter packets up to this size but never cut longer ones.
     */
    public static final int MAX_SIZE = 2012;    // 数据包 的最大值

    public PacketSealing() {
    }

    /**
     * Sets the fields getSByte needs; fileSize and fileNameSize stay 0 and fileName null.
     */
    public PacketSealing(int tag, int vaild, int id, byte[] date) {
        this.tag = tag;
        this.vaild = vaild;
        this.id = id;
        this.date = date;
    }

    /**
     * Sets the fields getPByte needs. date stays null, so getSByte on such an object throws
     * NullPointerException.
     */
    public PacketSealing(int tag, int vaild, int id, int fileSize, int fileNameSize, String fileName) {
        this.tag = tag;
        this.vaild = vaild;
        this.id = id;
        this.fileSize = fileSize;
        this.fileNameSize = fileNameSize;
        this.fileName = fileName;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getVaild() {
        return vaild;
    }

    public void setVaild(int vaild) {
        this.vaild = vaild;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getFileNameSize() {
        return fileNameSize;
    }

    public void setFileNameSize(int fileNameSize) {
        this.fileNameSize = fileNameSize;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public byte[] getDate() {
        return date;
    }

    public void setDate(byte[] date) {
        this.date = date;
    }

    /**
     * 发送数据时使用的数据包，长度不足 MAX_SIZE 时补零
     *
     * @return 数据包
     */
    public byte[] getSByte() {
        // The layout is tag at offset 0, vaild at 4, id at 8, and date from 12 onward; date must
        // be non-null.
        byte[] tag_byte = intToByteLow(tag);
        byte[] valid_byte = intToByteLow(vaild);
        byte[] id_byte = intToByteLow(id);

        byte[] all_byte = mergeByte(tag_byte, valid_byte);
        all_byte = mergeByte(all_byte, id_byte);
        all_byte = mergeByte(all_byte, date);

        // A 100-byte date gives 112 bytes, which are padded with 1900 zeros to 2012. A date longer
        // than 2000 bytes gives a packet above MAX_SIZE, which is returned without padding.
        if (all_byte.length < MAX_SIZE) {
            byte[] real_all = new byte[MAX_SIZE];
            System.arraycopy(all_byte, 0, real_all, 0, all_byte.length);
            all_byte = real_all;
        }
        return all_byte;
    }

    /**
     * 包含文件大小和文件名的数据包，长度不足 MAX_SIZE 时补零
     *
     * @return 数据包
     */
    public byte[] getPByte() {
        // Ints sit at offsets 0, 4, 8, 12 and 16, and the name starts at 20. fileNameSize is
        // written as set rather than taken from fileName, and parsePByte reads exactly that many
        // name bytes, so the value has to equal the encoded name length.
        byte[] tag_byte = intToByteLow(tag);
        byte[] valid_byte = intToByteLow(vaild);
        byte[] id_byte = intToByteLow(id);
        byte[] filesize_byte = intToByteLow(fileSize);
        byte[] filenameSize_byte = intToByteLow(fileNameSize);
        // getBytes uses the platform default charset, and so does new String(byte[]) in
        // parsePByte. Names therefore round-trip only when both sides use the same charset.
        // "a.txt" is 5 bytes, which gives a 25-byte body padded to 2012.
        byte[] fileName_byte = fileName.getBytes();
        byte[] all_byte = mergeByte(tag_byte, valid_byte);
        all_byte = mergeByte(all_byte, id_byte);
        all_byte = mergeByte(all_byte, filesize_byte);
        all_byte = mergeByte(all_byte, filenameSize_byte);
        all_byte = mergeByte(all_byte, fileName_byte);

        if (all_byte.length < MAX_SIZE) {
            // 不够数据包长度, 就将其扩大为数据包的长度
            byte[] real_all = new byte[MAX_SIZE];
            System.arraycopy(all_byte, 0, real_all, 0, all_byte.length);
            all_byte = real_all;
        }
        return all_byte;
    }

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
    public byte[] intToByteLow(int value) {
        // Shifts bind tighter than &, so each byte is (value >> n) & 0xFF; 0x12345678 yields
        // {0x78, 0x56, 0x34, 0x12}.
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
    public int bytesToIntLow(byte[] src, int offset) {
        // Masks each byte with 0xFF so that negative bytes do not sign-extend; {0xFF,0,0,0} gives
        // 255. Needs offset + 3 < src.length.
        return 0xFF & src[offset] | (0xFF & src[(offset + 1)]) << 8 | (0xFF & src[(offset + 2)]) << 16 | (0xFF & src[(offset + 3)]) << 24;
    }

    /**
     * 对文件名称进行相关的解析
     *
     * @param data 解析的数据
     * @return 解析出的数据包
     */
    public PacketSealing parsePByte(byte... data) {
        // Fills a fresh packet from data and leaves this object untouched; fields that are not
        // read stay 0 or null.
        PacketSealing packet = new PacketSealing();
        byte[] c_byte;
        // Needs at least 26 bytes. A short unpadded body is rejected and an all-default packet is
        // returned, while any packet padded to 2012 passes.
        if (data.length > 25) {
            c_byte = new byte[4];
            for (int i = 0; i < 4; i++) {
                c_byte[i] = data[i];
            }
            int t = bytesToIntLow(c_byte, 0);
            packet.setTag(t);

            c_byte = new byte[4];
            for (int i = 0; i < 4; i++) {
                c_byte[i] = data[i + 4];
            }
            t = bytesToIntLow(c_byte, 0);
            packet.setVaild(t);

            c_byte = new byte[4];
            for (int i = 0; i < 4; i++) {
                c_byte[i] = data[i + 8];
            }
            t = bytesToIntLow(c_byte, 0);
            packet.setId(t);

            c_byte = new byte[4];
            for (int i = 0; i < 4; i++) {
                c_byte[i] = data[i + 12];
            }
            t = bytesToIntLow(c_byte, 0);
            packet.setFileSize(t);

            c_byte = new byte[4];
            for (int i = 0; i < 4; i++) {
                c_byte[i] = data[i + 16];
            }
            t = bytesToIntLow(c_byte, 0);
            packet.setFileNameSize(t);

            // The name is read only when 0 <= nameSize <= data.length - 20, which keeps every
            // index inside data. Otherwise fileName stays null while fileNameSize keeps the raw
            // value. For a 2012-byte packet with nameSize 5, bytes 20 to 24 become the name.
            int nameSize = packet.getFileNameSize();
            if (nameSize >= 0 && nameSize <= data.length - 20) {
                c_byte = new byte[nameSize];
                for (int i = 0; i < nameSize; i++) {
                    c_byte[i] = data[i + 20];
                }
                packet.setFileName(new String(c_byte));
            }
        }
        return packet;
    }

    @Override
    public String toString() {
        return "PacketSealing{" +
                "tag=" + tag +
                ", vaild=" + vaild +
                ", id=" + id +
                ", fileSize=" + fileSize +
                ", fileNameSize=" + fileNameSize +
                ", fileName='" + fileName + '\'' +
                ", date=" + Arrays.toString(date) +
                '}';
    }
}
