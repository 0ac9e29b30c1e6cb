/*
 * Copies the bundled region database from assets into the app's database folder on first use, then
 * opens it. openDatabase must run before getDatabase returns anything.
 */
package example.teach.utils.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 打开随应用发布的省市区数据库（首次使用时从 assets 复制）
 */
public class DBManager {

    private static final String DB_NAME = "region.db";
    private Context context;
    private SQLiteDatabase database;

    public DBManager(Context context) {
        this.context = context;
    }

    public void openDatabase() {
        File file = context.getDatabasePath(DB_NAME);
        // The copy runs only when the file is missing, so a later asset change does not replace an
        // existing copy.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                InputStream in = context.getAssets().open(DB_NAME);
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
                out.close();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // If the asset could not be opened, no file exists, and openOrCreateDatabase creates an
        // empty database here.
        database = SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void closeDatabase() {
        if (database != null) {
            database.close();
        }
    }
}
