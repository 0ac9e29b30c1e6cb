/*
 * Reads little-endian 32-bit integers from bytes.
 */
package example.teach.utils;

public class ConvertUtils {

    /**
     * 字节数组到整形的转换(小端法)
     */
    public int byte_Int(byte[] src, int offset) {
        // Bytes 01 02 00 00 give 513; the 0xFF masks stop sign extension.
        return 0xFF & src[offset] | (0xFF & src[offset + 1]) << 8 | (0xFF & src[offset + 2]) << 16 | (0xFF & src[offset + 3]) << 24;
    }
}
