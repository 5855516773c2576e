package mobi.alriro.ffplayerlib.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads video rows from the media store and deletes videos.
 */
public class VideoInfoProvider {
    private final Context context;

    public VideoInfoProvider(Context context) {
        this.context = context;
    }

    /**
     * Videos whose rows match the selection, newest first. Rows whose file is gone or empty are
     * left out, and a file listed twice (as after a rename) appears once. The size is the file's;
     * the name is the file name with its extension. Null when the media store cannot be read.
     */
    public List<VideoItemInfo> queryVideos(String selection) {
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE, MediaStore.Video.Media.ALBUM, MediaStore.Video.Media.ARTIST,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.DURATION};
        List<VideoItemInfo> videos = new ArrayList<>();
        Set<String> paths = new HashSet<>();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, selection, null, MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                if (path == null || !paths.add(path)) {
                    continue;
                }
                File file = new File(path);
                if (!file.exists() || file.length() <= 0) {
                    continue;
                }
                VideoItemInfo info = new VideoItemInfo(
                        cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM)),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST)),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)),
                        path,
                        file.length(),
                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
                info.setName(file.getName());
                info.setVideo(true);
                videos.add(info);
            }
        } catch (RuntimeException e) {
            return null;
        }
        return videos;
    }

    /**
     * Deletes the video's file and its media store rows. True when the file is gone; false when
     * the app may not delete it itself (the caller then asks the system).
     */
    public boolean isDeleteBlocked(VideoItemInfo info) {
        File file = new File(info.getPath());
        try {
            ContentResolver resolver = context.getContentResolver();
            resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.Media.DATA + "=?", new String[]{info.getPath()});
        } catch (RuntimeException e) {
            return false;
        }
        file.delete();
        return !file.exists();
    }
}
