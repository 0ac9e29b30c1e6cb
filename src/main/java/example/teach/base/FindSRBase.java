/*
 * Holds the name, IP string and type of one classroom. The values are filled through the
 * three-argument constructor or the setters and read back through the getters. toString prints all
 * three values for logging.
 */
package example.teach.base;

import android.os.Parcel;
import android.os.Parcelable;

public class FindSRBase implements Parcelable {
    private String className;  // 教室名
    private String calssIp;     // 教室的IP
    private String classType;       // 教室的类型

    public FindSRBase() {
    }

    /**
     * Stores the three strings exactly as given, null included.
     */
    public FindSRBase(String className, String calssIp, String classType) {
        this.className = className;
        this.calssIp = calssIp;
        this.classType = classType;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getCalssIp() {
        return calssIp;
    }

    public void setCalssIp(String calssIp) {
        this.calssIp = calssIp;
    }

    public String getClassType() {
        return classType;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }

    @Override
    public String toString() {
        // Each field is wrapped in single quotes, and a null field prints as the text null inside
        // them, e.g. className='null'.
        return "FindSRBase{" +
                "className='" + className + '\'' +
                ", calssIp='" + calssIp + '\'' +
                ", classType='" + classType + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    protected FindSRBase(Parcel in) {
    }

    public static final Creator<FindSRBase> CREATOR = new Creator<FindSRBase>() {
        @Override
        public FindSRBase createFromParcel(Parcel in) {
            return new FindSRBase(in);
        }

        @Override
        public FindSRBase[] newArray(int size) {
            return new FindSRBase[size];
        }
    };

}
