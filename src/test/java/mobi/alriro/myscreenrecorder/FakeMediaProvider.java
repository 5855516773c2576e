package mobi.alriro.myscreenrecorder;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The "media" provider for tests: one in-memory table of media rows, queried with the caller's
 * selection (and the row id at the end of the uri, if any); the video and images uris see only
 * the rows of their mime type. As the media store does, a row
 * inserted without a file path gets one under external storage from its relative path and name,
 * its file is opened for the caller, and deleting the row deletes the file. Install it with
 * {@link #install()}.
 */
public class FakeMediaProvider extends ContentProvider {
    private SQLiteDatabase db;

    public static FakeMediaProvider install() {
        return Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                + " album TEXT, artist TEXT, _display_name TEXT, mime_type TEXT, _size INTEGER,"
                + " duration INTEGER, date_added INTEGER, relative_path TEXT, is_pending INTEGER, datetaken INTEGER,"
                + " width INTEGER, height INTEGER)");
        return true;
    }

    private static String where(Uri uri, String selection) {
        String id = uri.getLastPathSegment();
        String kind = uri.getPathSegments().contains("images") ? "image/" : uri.getPathSegments().contains("video") ? "video/" : null;
        if (kind != null) selection = "mime_type LIKE '" + kind + "%'" + (selection == null ? "" : " AND (" + selection + ")");
        return id == null || !id.matches("\\d+") ? selection : "_id=" + id + (selection == null ? "" : " AND (" + selection + ")");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query("files", projection, where(uri, selection), args, null, null, order);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            File file = new File(c.getString(0));
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("date_added")) {
            row.put("date_added", System.currentTimeMillis() / 1000);
        }
        if (!row.containsKey("_data") && row.containsKey("_display_name")) {
            row.put("_data", new File(Environment.getExternalStorageDirectory(),
                    row.getAsString("relative_path") + "/" + row.getAsString("_display_name")).getPath());
        }
        return ContentUris.withAppendedId(uri, db.insert("files", null, row));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        try (Cursor c = query(uri, new String[]{"_data"}, selection, args, null)) {
            while (c.moveToNext()) {
                if (c.getString(0) != null) new File(c.getString(0)).delete();
            }
        }
        return db.delete("files", where(uri, selection), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("files", values, where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
