/*
 * Describes one list entry: an int id, a classroom name, a class name, two IP strings and a
 * clicked flag. Three constructors fill progressively fewer of these fields. Whatever a
 * constructor leaves out stays null, or 0 for id, until its setter runs, so code reading the IP
 * getters has to allow for null.
 */
package example.teach.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * clicked starts false in every constructor and changes only through setClicked.
 */
public class IPListBase implements Parcelable {
    private boolean clicked;   // 是否被点击
    private int id;                     // 标号
    private String classRoomName;// 教室的名称
    private String className;    // 班级名称
    private String linkIP;            // 链接的IP
    private String zktIP;      // 老师的IP

    /**
     * Leaves id at 0 and every string null.
     */
    public IPListBase() {
    }

    /**
     * Sets every field except clicked.
     */
    public IPListBase(int id, String classRoomName, String className, String linkIP, String zktIP) {
        this.id = id;
        this.classRoomName = classRoomName;
        this.className = className;
        this.linkIP = linkIP;
        this.zktIP = zktIP;
    }

    /**
     * Leaves linkIP null. The fourth argument is stored as zktIP, not linkIP, unlike the
     * five-argument form where linkIP comes fourth.
     */
    public IPListBase(int id, String classRoomName, String className, String zktIP) {
        this.id = id;
        this.classRoomName = classRoomName;
        this.className = className;
        this.zktIP = zktIP;
    }

    /**
     * Fills only id and the two names; both linkIP and zktIP stay null.
     */
    public IPListBase(int id, String classRoomName, String className) {
        this.id = id;
        this.classRoomName = classRoomName;
        this.className = className;
    }

    public boolean isClicked() {
        return clicked;
    }

    /**
     * This setter is the only place clicked is changed after construction.
     */
    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public String getLinkIP() {
        return linkIP;
    }

    public void setLinkIP(String linkIP) {
        this.linkIP = linkIP;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getClassRoomName() {
        return classRoomName;
    }

    public void setClassRoomName(String classRoomName) {
        this.classRoomName = classRoomName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getZktIP() {
        return zktIP;
    }

    public void setZktIP(String zktIP) {
        this.zktIP = zktIP;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    protected IPListBase(Parcel in) {
    }

    public static final Creator<IPListBase> CREATOR = new Creator<IPListBase>() {
        @Override
        public IPListBase createFromParcel(Parcel in) {
            return new IPListBase(in);
        }

        @Override
        public IPListBase[] newArray(int size) {
            return new IPListBase[size];
        }
    };
}
