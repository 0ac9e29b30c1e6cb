/*
 * Builds paths under a "teach" folder on external storage.
 */
package example.teach.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * 外部存储中新文件的路径
     */
    public static String getPath(String fileName) {
        File dir = new File(Environment.getExternalStorageDirectory(), "teach");
        // Creates the folder if absent; the file itself is not created.
        dir.mkdirs();
        return new File(dir, fileName).getAbsolutePath();
    }
}
