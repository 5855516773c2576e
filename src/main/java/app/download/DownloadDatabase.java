/*
 * Keeps one SQLite table of finished downloads, keyed by file name and storing their byte size,
 * shared through a lazily created singleton. Inserts and lookups are serialized on one lock
 * object, and each call opens the database and closes it when done.
 */
package app.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDatabase extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 2;

    private final Object lock = new Object();
    private static volatile DownloadDatabase instance;

    private DownloadDatabase(Context context) {
        super(context, "downloaded_files.db", null, DATABASE_VERSION);
    }

    /**
     * Double-checked creation on the volatile field; only the application context is kept, so a
     * passed Activity is not retained.
     */
    public static DownloadDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadDatabase.class) {
                if (instance == null) {
                    instance = new DownloadDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 只存储文件名和文件大小
        String SQL_CREATE_TABLE = "CREATE TABLE downloaded_files (" +
                "file_name TEXT PRIMARY KEY," +
                "file_size INTEGER" +
                ")";
        db.execSQL(SQL_CREATE_TABLE);
    }

    /**
     * Any database older than version 2 loses all its rows, because the table is dropped and
     * recreated empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 从版本1升级时重建表
        if (oldVersion < 2) {
            db.execSQL("DROP TABLE IF EXISTS downloaded_files");
            onCreate(db);
        }
    }

    /**
     * file_name is the primary key, so a second insert for the same name replaces the old size.
     */
    public void insertRecord(String resName, long fileSize) {
        synchronized (lock) {
            try (SQLiteDatabase db = getWritableDatabase()) {
                ContentValues values = new ContentValues();
                values.put("file_name", resName);
                values.put("file_size", fileSize);
                db.insertWithOnConflict("downloaded_files", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }

    /**
     * True only when a row has this name and exactly this size, with the size bound as a string
     * argument; a name stored with size 1000 does not match a query for 999.
     */
    public boolean isRecorded(String resName, long fileSize) {
        synchronized (lock) {
            try (SQLiteDatabase db = getReadableDatabase();
                 Cursor cursor = db.query(
                         "downloaded_files",
                         new String[]{"file_name"},
                         "file_name=? AND file_size=?",
                         new String[]{resName, String.valueOf(fileSize)},
                         null, null, null)) {
                return cursor.moveToFirst();
            }
        }
    }
}
