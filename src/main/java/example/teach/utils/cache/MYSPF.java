/*
 * Reads and writes Boolean and String values in one private preferences file. The type of the
 * value or the default picks the typed getter or setter.
 */
package example.teach.utils.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取（String 与 Boolean）
 */
public class MYSPF {

    private static final String FILE_NAME = "teach_data";

    public static void setParam(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else {
            // Anything that is not Boolean is cast to String, so another type such as Integer
            // throws ClassCastException.
            editor.putString(key, (String) object);
        }
        // commit writes synchronously before returning.
        editor.commit();
    }

    public static Object getParam(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        }
        return sp.getString(key, (String) defaultObject);
    }
}
