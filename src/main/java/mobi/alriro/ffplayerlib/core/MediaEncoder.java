package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Writes pictures and PCM sound into a video file. Picture times are in ms, sound times in µs.
 */
public interface MediaEncoder {

    /**
     * Where the file goes when it is a media store entry; otherwise prepare's path is used.
     */
    void setOutputUri(Uri uri);

    boolean prepare(String path);

    boolean encodeFrame(Bitmap bitmap, long timestamp);

    boolean writeAudioSamples(byte[] samples, long timestampUs);

    /**
     * Drains what is left, closes the file and frees the encoders.
     */
    void finish();

    void releaseEncoders();
}
