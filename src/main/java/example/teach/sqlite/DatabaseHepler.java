/*
 * Opens the local SQLite database whose name and version come from Tcl. On first creation it
 * builds two tables: User_Icon, with a required name and an optional blob, and Ip_Charts, with
 * classroom name, class name and two IP text columns, all required. onUpgrade runs no statements.
 */
package example.teach.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 创建一个简单的sqlite数据库，数据库名称为ip_save_u
 * 创建表格
 */

public class DatabaseHepler extends SQLiteOpenHelper {
    /**
     * 创建User_Icon表格，存储用户昵称
     * 创建Ip_Charts表格，存储教室名称，班级名称，教室wifi列表及ip列表
     */
    public DatabaseHepler(Context context) {

        super(context, Tcl.SQL_NAME, null, Tcl.SQL_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order in Ip_Charts is what ZKTFragment.getdata relies on when it reads
        // columns by index.
        db.execSQL("Create table User_Icon ( _id INTEGER PRIMARY KEY AUTOINCREMENT,USERNAME TEXT not null,USERICON BLOB );");
        db.execSQL("CREATE TABLE Ip_Charts(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, CLASSOOMNAME TEXT not null, CLASSNAME TEXT not null," +
                "IPSITE TEXT not null,LINKIP TEXT not null);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Holds the file name and schema version given to SQLiteOpenHelper.
     */
    private static final class Tcl {
        private static final String SQL_NAME = "ip_save_u";
        private static final int SQL_VERSION = 1;
    }

}
