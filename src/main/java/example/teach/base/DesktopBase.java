/*
 * Mutable holder for the fields of one parsed screen-image packet, with a getter and setter per
 * field and no checks of its own.
 */
package example.teach.base;

/**
 * 屏幕图像数据包解析的结果
 */
public class DesktopBase {
    private int vaild;
    private int tag;
    private int id;
    private int fileSize;
    private int imageWith;
    private int imageHeight;
    /**
     * getData returns the same array that setData stored, not a copy, so writes through either
     * reference are shared; it is null until set.
     */
    private byte[] data;

    public int getVaild() {
        return vaild;
    }

    public void setVaild(int vaild) {
        this.vaild = vaild;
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

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getImageWith() {
        return imageWith;
    }

    public void setImageWith(int imageWith) {
        this.imageWith = imageWith;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
