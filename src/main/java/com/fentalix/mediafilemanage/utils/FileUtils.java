/*
 * Judges media by file suffix, decodes a picture into a Bitmap, and turns content Uris from the
 * system picker into file paths. The suffix checks all compare the lower-cased text after the last
 * dot with two fixed lists.
 */
package com.fentalix.mediafilemanage.utils;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import image.ImageRecycler;

public class FileUtils {
    /**
     * Entries are lower case because suffix() lower-cases before comparing.
     */
    private static final List<String> IMAGE_SUFFIXES = Arrays.asList("jpg", "jpeg", "png", "webp", "bmp", "gif", "heic", "heif");
    private static final List<String> VIDEO_SUFFIXES = Arrays.asList("mp4", "m4v", "3gp", "mov", "mkv", "webm", "avi", "flv", "ts");

    private static String suffix(String path) {
        // No dot, or a null path, gives an empty suffix, which is in neither list; "a/Clip.MP4"
        // gives "mp4".
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static boolean isImageFile(String path) {
        return IMAGE_SUFFIXES.contains(suffix(path));
    }

    /**
     * True for the picture and video types the editor opens.
     */
    public static boolean isSupMedia(String path) {
        String suffix = suffix(path);
        return IMAGE_SUFFIXES.contains(suffix) || VIDEO_SUFFIXES.contains(suffix);
    }

    public static boolean checkIsImageAndNoGif(String path) {
        // A gif passes isImageFile but is refused here.
        return isImageFile(path) && !"gif".equals(suffix(path));
    }

    /**
     * Decodes the whole picture; null when the file is missing or not a picture.
     */
    public static Bitmap getLocalBitmap(String path) {
        try {
            // decodeFile itself returns null for a missing or undecodable file; the catch covers
            // anything it throws.
            return BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The file path behind a content Uri from the system picker: a document of the external
     * storage or of the media store, or any provider that has a _data column.
     */
    public static String getPath(Context context, Uri uri) throws Exception {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // A document id has the form type-or-volume:rest, e.g. "primary:DCIM/a.jpg" gives the
            // external storage directory plus "/DCIM/a.jpg".
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                // Other volumes are placed under /storage by their volume id.
                return "/storage/" + split[0] + "/" + split[1];
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // An id such as "image:42" names the table and the row; any type other than video
                // or audio is looked up among images.
                Uri contentUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // A non-numeric row id makes parseLong throw, which leaves the method.
                return ImageRecycler.getPathFromUri(context, ContentUris.withAppendedId(contentUri, Long.parseLong(split[1])));
            }
        }
        // Every other Uri, including documents of other providers, goes to ImageRecycler
        // unchanged.
        return ImageRecycler.getPathFromUri(context, uri);
    }
}
