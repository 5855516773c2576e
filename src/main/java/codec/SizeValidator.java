/*
 * Creates one H.264 encoder up front and reuses it for every check. Each check configures it for a
 * surface-input format of the given size, and the finally block resets it so the next check starts
 * unconfigured. If creating the encoder failed, or after close, every size is reported invalid.
 */
package codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;

/**
 * Tries an output size on the H.264 encoder itself: a size is valid when the encoder accepts a
 * surface-input configuration for it. close() frees the encoder.
 */
public class SizeValidator {

    private static final String MIME = "video/avc";

    private MediaCodec encoder;

    public SizeValidator() {
        try {
            encoder = MediaCodec.createEncoderByType(MIME);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isValid(int width, int height) {
        if (encoder == null) {
            return false;
        }
        MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Four bits per pixel; for example, 1920×1080 asks for 8,294,400 bits per second.
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        try {
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            encoder.reset();
        }
    }

    public void close() {
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
    }
}
