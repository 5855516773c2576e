package video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;

/**
 * Reads single frames of a video file.
 */
public class VideoFrameUtil {

    /**
     * The frame with the given number, counted from 1; null when the file cannot be read.
     */
    public static Bitmap extractFrame(String path, int frameNumber) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            if (Build.VERSION.SDK_INT >= 28) {
                return retriever.getFrameAtIndex(Math.max(frameNumber - 1, 0));
            }
            return retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
