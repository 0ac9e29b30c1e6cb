/*
 * Decodes a tag and an id from the front of a byte buffer. Each is a little-endian int, read with
 * bytesToIntLow, at offsets 0 and 4. Bytes after offset 7 are ignored.
 */
package example.teach.base;

public class ParseBase {
    private int tag;
    private int id;

    public ParseBase(int tag, int id) {
        this.tag = tag;
        this.id = id;
    }

    public ParseBase() {
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns a new ParseBase and leaves this one unchanged. data must hold at least 8 bytes, or
     * indexing throws ArrayIndexOutOfBoundsException; {1,0,0,0, 2,0,0,0} gives tag 1 and id 2.
     */
    public ParseBase parseByte(byte[] data) {
        ParseBase pb = new ParseBase();
        byte[] c_byte = new byte[4];
        for (int i = 0; i < 4; i++) {
            c_byte[i] = data[i];
        }
        int t = bytesToIntLow(c_byte, 0);
        pb.setTag(t);

        c_byte = new byte[4];
        for (int i = 0; i < 4; i++) {
            c_byte[i] = data[i + 4];
        }
        t = bytesToIntLow(c_byte, 0);
        pb.setId(t);

        return pb;
    }

    /**
     * 字节数组到整形的转换(小端法)
     *
     * @param src    字节数组
     * @param offset 开始的下标
     * @return 整形值
     */
    public int bytesToIntLow(byte[] src, int offset) {
        // The 0xFF masks stop negative bytes from sign-extending into the higher bits.
        return 0xFF & src[offset] | (0xFF & src[(offset + 1)]) << 8 | (0xFF & src[(offset + 2)]) << 16 | (0xFF & src[(offset + 3)]) << 24;
    }

    @Override
    public String toString() {
        return "ParseBase{" +
                "tag=" + tag +
                ", id=" + id +
                '}';
    }
}
