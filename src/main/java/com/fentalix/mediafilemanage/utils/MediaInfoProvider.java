/*
 * Reads videos and images from the Android MediaStore external tables and either groups them into
 * per-folder counts or turns each row into a MediaItemInfo. findFolder queries one table, hands
 * the cursor to getCursorData (which uses containsPath to add or bump folder entries in the
 * caller's list), then moves the first DCIM folder to the front, drops empty folders, sorts by
 * count and prepends a summary entry. getVideoList and getImageList need GlobalConfig.context to
 * be set, skip rows whose file is missing or empty, and sort newest first with SortComparator. The
 * folder and path variants build SQL LIKE filters for those two methods.
 */
package com.fentalix.mediafilemanage.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.fentalix.mediafilemanage.R;
import com.fentalix.mediafilemanage.bean.MediaFolderBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mobi.alriro.ffplayerlib.core.ImageItemInfo;
import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;

import app.player.GlobalConfig;

/**
 * 查找视频和图片工具
 */

public class MediaInfoProvider {

    // 排序
    public static class MediaFolderComparator implements Comparator<MediaFolderBean> {
        /**
         * Orders folders by video plus image count, largest first; for example totals 5 and 3 give
         * -1, so the folder with 5 comes first.
         */
        @Override
        public int compare(MediaFolderBean o1, MediaFolderBean o2) {
            int number1 = o1.getVideoNumber() + o1.getImageNumber();
            int number2 = o2.getVideoNumber() + o2.getImageNumber();
            if (number1 > number2) {
                return -1;
            } else if (number1 < number2) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Parses both added-time strings as longs and orders newest first; if either string is null
     * both are treated as 0, so the pair compares equal. A non-numeric string makes Long.valueOf
     * throw, which is why callers wrap the sort in a try.
     */
    private static class SortComparator implements Comparator<MediaItemInfo> {
        @Override
        public int compare(MediaItemInfo o1, MediaItemInfo o2) {
            String time1 = o1.getAddedTime();
            String time2 = o2.getAddedTime();
            long mill1 = 0, mill2 = 0;
            if (time1 != null && time2 != null) {
                mill1 = Long.valueOf(time1);
                mill2 = Long.valueOf(time2);
            }
            if (mill1 > mill2) {
                return -1;
            } else if (mill1 < mill2) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Appends folder entries to the caller's list rather than building a new one; isVideo picks
     * which MediaStore table is scanned. A failure during the query or cursor walk is only
     * printed, and the steps below still run on whatever entries were collected.
     */
    public static void findFolder(Context context, List<MediaFolderBean> allMediaFolderList, boolean isVideo) {

        try {
            ContentResolver resolver = context.getContentResolver();
            if (isVideo) {
                String videoProjection[] = {MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DATE_ADDED};
                Cursor videoCursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, null, null, null);
                getCursorData(videoCursor, allMediaFolderList, true);
            } else {
                String projection[] = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
                Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                getCursorData(cursor, allMediaFolderList, false);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Collections.sort below is stable, so the DCIM folder moved here keeps its front place
        // only among folders with the same total.
        toTopDCIM(allMediaFolderList);
        // Entries created by getCursorData always start at a count of 1, so this only removes
        // zero-count entries that the caller's list already held.
        for (Iterator<MediaFolderBean> iterator = allMediaFolderList.iterator(); iterator.hasNext(); ) {
            MediaFolderBean bean = iterator.next();
            if (bean.getVideoNumber() + bean.getImageNumber() <= 0) {
                iterator.remove();
            }
        }
        MediaFolderComparator comparator = new MediaFolderComparator();
        try {
            Collections.sort(allMediaFolderList, comparator);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Totals are summed after the empty folders are dropped and become the counts of the
        // summary entry.
        int imageNum = 0;
        int videoNum = 0;
        for (MediaFolderBean bean : allMediaFolderList) {
            videoNum += bean.getVideoNumber();
            imageNum += bean.getImageNumber();
        }

        MediaFolderBean allMedia = new MediaFolderBean();
        if (isVideo) {
            allMedia.setName(context.getString(R.string.all_videos));
        } else {
            allMedia.setName(context.getString(R.string.all_photos));
        }
        allMedia.setVideoNumber(videoNum);
        allMedia.setImageNumber(imageNum);
        allMedia.setVideo(true);
        // Inserted at index 0 after sorting so the summary entry stays first; it has no path set.
        allMediaFolderList.add(0, allMedia);
    }


    /**
     * Column 1 is DATA in both projections built by findFolder. Each accepted file adds to the
     * count of its parent folder, keyed by full folder path, so two folders with the same name in
     * different places stay separate.
     */
    private static void getCursorData(Cursor cursor, List<MediaFolderBean> allMediaFolderList, boolean isVideo) {
        if (cursor != null) {
            try {
            // An empty cursor returns early, and the finally block still closes it.
            if (!cursor.moveToFirst()) {
                return;
            }
            do {
                String path = cursor.getString(1);
                if (path != null) {
                    File file = new File(path);
                    // Skips a path whose last slash is at index 0 or absent, such as "/a.mp4",
                    // since it has no parent folder to name; also skips missing or zero-length
                    // files. A continue inside this do-while jumps to the moveToNext condition, so
                    // the walk carries on.
                    if (path.lastIndexOf("/") < 1 || !file.exists() || file.length() <= 0) {
                        continue;
                    }
                    if (!FileUtils.isSupMedia(path)) {
                        continue;
                    }
                    // For "/sdcard/DCIM/Camera/a.jpg" this gives folder "/sdcard/DCIM/Camera",
                    // folderName "Camera", name "a.jpg" and suffix "jpg".
                    String folder = path.substring(0, path.lastIndexOf("/"));
                    String folderName = folder.substring(folder.lastIndexOf("/") + 1);
                    String name = path.substring(path.lastIndexOf("/") + 1, path.length());
                    String suffix = name.substring(name.lastIndexOf(".") + 1, name.length());
                    // Only the exact forms "gif" and "GIF" are compared here.
                    if (TextUtils.equals(suffix, "gif") || TextUtils.equals(suffix, "GIF")) {
                        continue;
                    }

                    if (!containsPath(folder, allMediaFolderList)) {
                        MediaFolderBean bean = new MediaFolderBean();
                        bean.setName(folderName);
                        bean.setPath(folder);
                        bean.setVideo(isVideo);
                        if (isVideo) {
                            bean.setVideoNumber(1);
                        } else {
                            bean.setImageNumber(1);
                        }

                        allMediaFolderList.add(bean);
                    } else {
                        // Every entry whose path equals the folder is incremented, not just the
                        // first one found.
                        for (MediaFolderBean bean : allMediaFolderList) {
                            if (folder.equals(bean.getPath())) {
                                if (isVideo) {
                                    bean.setVideoNumber(bean.getVideoNumber() + 1);
                                } else {
                                    bean.setImageNumber(bean.getImageNumber() + 1);
                                }
                            }
                        }
                    }
                }
            } while (cursor.moveToNext());
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Linear scan comparing full folder paths; called once per accepted cursor row.
     */
    private static boolean containsPath(String path, List<MediaFolderBean> allMediaFolderList) {
        for (MediaFolderBean bean : allMediaFolderList) {
            if (bean.getPath().equals(path)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 查找所有带路径的视频信息
     */
    public static List<MediaItemInfo> getVideoForPath(String path) {
        // An empty or null path returns null instead of an empty list.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // 转义单引号,避免破坏查询语句
        String escapedPath = path.replace("'", "''");
        // Matches the path as a substring anywhere in the file's DATA column, limited to video
        // MIME types; the result of getVideoList is returned as is, without the copy the folder
        // variant makes.
        return getVideoList("_data LIKE '%" + escapedPath + "%'" + " AND " + "mime_type LIKE 'video/%'");
    }

    /**
     * 查找所有带路径的视频信息
     */
    public static List<MediaItemInfo> getVideoListForFolder(String folder) {
        List<MediaItemInfo> videoInfos;
        // An empty folder means no filter, so every video is returned.
        if (TextUtils.isEmpty(folder)) {
            videoInfos = getVideoList(null);
        } else {
            // 转义单引号,避免破坏查询语句
            String escapedFolder = folder.replace("'", "''");
            // The first LIKE accepts any file under folder/ and the NOT LIKE rejects ones a
            // further level down; for folder "/sdcard/Movies", "/sdcard/Movies/a.mp4" passes while
            // "/sdcard/Movies/x/b.mp4" is excluded.
            videoInfos = getVideoList("_data LIKE '%" + escapedFolder + "/%' AND " +
                    "_data NOT LIKE '%" + escapedFolder + "/%/%' AND " + "mime_type LIKE 'video/%'");
        }
        if (videoInfos != null) {
            // Copies the sorted list into a CopyOnWriteArrayList; a null result from getVideoList
            // stays null.
            return new CopyOnWriteArrayList<>(videoInfos);
        } else {
            return null;
        }
    }

    //将路径中有DCIM的目录置顶
    private static void toTopDCIM(List<MediaFolderBean> allMediaFolderList) {
        // Finds the first folder whose path contains "DCIM", matching case-sensitively.
        int indexOf = -1;
        for (MediaFolderBean mediaFolderBean : allMediaFolderList) {
            if (mediaFolderBean.getPath().contains("DCIM")) {
                indexOf = allMediaFolderList.indexOf(mediaFolderBean);
                break;
            }
        }

        //置顶
        if (indexOf != -1) {
            // Removes the entry and reinserts it at index 0, shifting the entries that were before
            // it down by one.
            allMediaFolderList.add(0, allMediaFolderList.remove(indexOf));
        }
    }

    /**
     * 查找所有视频信息
     */
    public List<MediaItemInfo> getVideoList() {
        // Instance form of the static query with no filter.
        return getVideoList(null);
    }


    /**
     * 查找所有视频信息
     */
    public static List<MediaItemInfo> getVideoList(String where) {
        // Uses the application-wide context; until it is set this returns null.
        Context context = app.player.GlobalConfig.context;
        if (context == null) {
            return null;
        }
        List<MediaItemInfo> video = null;
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.DATE_ADDED, MediaStore.Video.VideoColumns.DATE_TAKEN,
                    MediaStore.Video.VideoColumns.ALBUM, MediaStore.Video.VideoColumns.TITLE, MediaStore.Video.VideoColumns.ARTIST,
                    MediaStore.Video.VideoColumns.SIZE, MediaStore.Video.VideoColumns.DISPLAY_NAME, MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.MIME_TYPE};

            // The where string is passed as the raw selection with no selection arguments.
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, where, null, null);
            if (cursor != null) {
                video = new ArrayList<MediaItemInfo>();
                // A query that matches nothing returns null rather than an empty list.
                cursor.moveToFirst();
                if (cursor.getCount() == 0) {
                    cursor.close();
                    return null;
                }
                do {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
                    String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                    String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    // Duration is read with getInt and widened to long.
                    long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    File file = new File(path);
                    if (!file.exists() || file.length() <= 0) {
                        // Skipped rows still advance through the while condition below.
                        continue;
                    }
                    VideoItemInfo item = new VideoItemInfo(id, title, album, artist, displayName, mimeType, path, size, duration);
                    // Strips the directory and the last extension; "clip.final.mp4" becomes
                    // "clip.final", and a name with no dot is kept whole.
                    String name = path.substring(path.lastIndexOf("/") + 1, path.length());
                    if (name.lastIndexOf(".") >= 0) {
                        name = name.substring(0, name.lastIndexOf("."));
                    }
                    item.setName(name);
                    item.setType(2);
                    // The added time comes from the file's last-modified milliseconds, not the
                    // DATE_ADDED column, stored as a string so SortComparator can parse it.
                    item.setAddedTime(file.lastModified() + "");
                    item.setVideo(true);
                    // Only rows whose MIME type contains "video/" are kept.
                    if (mimeType.contains("video/")) {
                        video.add(item);
                    }
                }
                while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        // If an exception stops the walk partway, the rows read so far are still sorted and
        // returned.
        if (video != null) {
            SortComparator comparator = new SortComparator();
            try {
                Collections.sort(video, comparator);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return video;
    }

    /**
     * 查找所有图像的信息
     */
    public static List<MediaItemInfo> getImageList(String where) {
        // Unlike getVideoList, only the query is inside a try; the cursor walk below is not.
        List<MediaItemInfo> image = null;
        Cursor cursor = null;
        Context context = app.player.GlobalConfig.context;
        if(context == null) {
        	return null;
        }
        try {
            String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.WIDTH, MediaStore.Images.ImageColumns.HEIGHT};
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, where, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (cursor != null) {
            image = new ArrayList<MediaItemInfo>();
            cursor.moveToFirst();
            // A query that matches nothing returns null rather than an empty list.
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }
            // Created on first need and reused for every later row lacking a stored width.
            BitmapFactory.Options options=null;
            do {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                if (path != null) {
                    File file = new File(path);
                    if (!file.exists() || file.length() <= 0) {
                        continue;
                    }
                    // Drops paths that FileUtils does not accept as a non-GIF image.
                    if (!FileUtils.checkIsImageAndNoGif(path)) {
                        continue;
                    }
                    ImageItemInfo item = new ImageItemInfo(id, "", "", "", path, 0L);
                    int width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH));
                    int height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT));
                    // When MediaStore holds no width, the file is decoded with inJustDecodeBounds,
                    // which fills outWidth and outHeight without loading pixels.
                    if (width <= 0) {
                        if (options == null) {
                            options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                        }
                        BitmapFactory.decodeFile(path, options);
                        width = options.outWidth;
                        height = options.outHeight;
                    }
                    item.setWidth(width);
                    item.setHeight(height);

                    // Added time is the file's last-modified milliseconds as a string, the same
                    // form that SortComparator parses.
                    long mill = file.lastModified();
                    item.setAddedTime(String.valueOf(mill));
                    item.setType(1);
                    // Every image gets the fixed name "name"; the real file name is not used here.
                    item.setName("name");
                    item.setPath(path);
                    image.add(item);
                }
            }
            while (cursor.moveToNext());
            cursor.close();
        }
        // Sorted newest first by modification time; a parse failure leaves the list unsorted.
        if (image != null) {
            SortComparator comparator = new SortComparator();
            try {
                Collections.sort(image, comparator);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return image;
    }

    /**
     * 查找文件夹中所有图像的信息
     */
    public static List<MediaItemInfo> getImageListForFolder(String folder) {
        List<MediaItemInfo> imageInfos;
        // An empty folder means no filter, so every image is returned.
        if (TextUtils.isEmpty(folder)) {
            imageInfos = getImageList(null);
        } else {
            // 转义单引号,避免破坏查询语句
            String escapedFolder = folder.replace("'", "''");
            // Same one-level folder filter as getVideoListForFolder, restricted to image MIME
            // types; single quotes are doubled so the folder stays inside the SQL string literal.
            imageInfos = getImageList("_data LIKE '%" + escapedFolder + "/%' AND " +
                    "_data NOT LIKE '%" + escapedFolder + "/%/%' AND mime_type LIKE 'image/%'");
        }
        if (imageInfos != null) {
            // Copies the sorted list into a CopyOnWriteArrayList; a null result stays null.
            return new CopyOnWriteArrayList<>(imageInfos);
        } else {
            return null;
        }
    }

}
