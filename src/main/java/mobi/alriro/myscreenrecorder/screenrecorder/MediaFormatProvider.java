package mobi.alriro.myscreenrecorder.screenrecorder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;

/**
 * Builds the format of one encoder track and the encoder configured with it.
 */
abstract class MediaFormatProvider {
    final String mimeType;

    MediaFormatProvider(String mimeType) {
        this.mimeType = mimeType;
    }

    protected abstract MediaFormat createFormat();

    /**
     * The named codec when a name is given, otherwise the first encoder for the mime type.
     */
    MediaCodec createEncoder(String codecName) throws IOException {
        MediaCodec codec = codecName != null ? MediaCodec.createByCodecName(codecName)
                : MediaCodec.createEncoderByType(mimeType);
        codec.configure(createFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return codec;
    }
}
