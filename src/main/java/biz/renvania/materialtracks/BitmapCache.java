package biz.renvania.materialtracks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.media.VideoMediaPart;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import executor.TaskHandle;
import mobi.alriro.ffplayerlib.core.VideoGrabber;

/**
 * Makes the square thumbnails of the clips on the tracks. A video frame is decoded by a grabber
 * kept open per video and turned by the video's rotation; a picture is decoded from its file. Each
 * is cut to the thumbnail's size from its centre. Positions are in 5-second steps, as FrameLoader
 * counts them.
 */
public class BitmapCache {
    private static BitmapCache instance;
    private final Map<String, VideoGrabber> grabbers = new HashMap<>();

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    /**
     * Tiles are as wide as the thumbnails are high.
     */
    public int getThumbWidth() {
        int h = TrackResources.getThumbHeight();
        return h > 0 ? h : 100;
    }

    /**
     * Hands the callback a provider that decodes the frame when asked (FrameLoader asks on its
     * own threads).
     */
    public void loadBitmap(VideoMediaPart part, int position, BitmapLoadCallback callback) {
        String path = part.getMediaPath().getPath();
        if (part.getMediaPath().getMediaType() == MediaPath.MediaType.VIDEO) {
            callback.onLoad(() -> decodeFrame(path, position * 5000L));
        } else {
            callback.onLoad(() -> decodePicture(path));
        }
    }

    private Bitmap decodePicture(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int size = getThumbWidth();
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / size);
        options.inJustDecodeBounds = false;
        Bitmap picture = BitmapFactory.decodeFile(path, options);
        if (picture == null) {
            return null;
        }
        Bitmap thumb = cropToThumb(picture, 0);
        picture.recycle();
        return thumb;
    }

    private Bitmap decodeFrame(String path, long timeMs) {
        VideoGrabber grabber;
        synchronized (grabbers) {
            grabber = grabbers.get(path);
            if (grabber == null) {
                grabber = new VideoGrabber(path);
                grabber.start();
                grabbers.put(path, grabber);
            }
        }
        synchronized (grabber) {
            boolean released;
            synchronized (grabbers) {
                released = grabbers.get(path) != grabber;
            }
            if (released) {
                return decodeFrame(path, timeMs);
            }
            int w = grabber.getImageWidth();
            int h = grabber.getImageHeight();
            if (w <= 0 || h <= 0) {
                return null;
            }
            grabber.setTimestamp(timeMs);
            byte[] buffer = new byte[w * h * 2];
            grabber.readFrameToArray(buffer);
            Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            frame.copyPixelsFromBuffer(ByteBuffer.wrap(buffer));

            Bitmap thumb = cropToThumb(frame, grabber.getVideoRotate());
            frame.recycle();
            return thumb;
        }
    }

    /**
     * The square of the thumbnail's size from the centre of the image turned by rotate degrees.
     */
    private Bitmap cropToThumb(Bitmap image, int rotate) {
        int w = image.getWidth();
        int h = image.getHeight();
        int size = getThumbWidth();
        float scale = size / (float) Math.min(w, h);
        Matrix matrix = new Matrix();
        matrix.postTranslate(-w / 2f, -h / 2f);
        matrix.postRotate(rotate);
        matrix.postScale(scale, scale);
        matrix.postTranslate(size / 2f, size / 2f);
        Bitmap thumb = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        new Canvas(thumb).drawBitmap(image, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return thumb;
    }

    public void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Closes the grabbers; thumbnails asked for later open them again.
     */
    public void clear() {
        List<VideoGrabber> closing;
        synchronized (grabbers) {
            closing = new ArrayList<>(grabbers.values());
            grabbers.clear();
        }
        for (VideoGrabber grabber : closing) {
            synchronized (grabber) {
                grabber.release();
            }
        }
    }

    public static void clear(BitmapCache cache, TaskHandle task) {
        cache.clear();
    }

    public interface BitmapProvider {
        Bitmap getBitmap();
    }

    public interface BitmapLoadCallback {
        void onLoad(BitmapProvider provider);
    }
}
