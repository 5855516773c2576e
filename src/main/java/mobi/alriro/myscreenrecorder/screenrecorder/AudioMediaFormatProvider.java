/*
 * Adapts an AudioEncodeConfig to the MediaFormatProvider base: it passes the AAC MIME type up and
 * builds the format from the config when asked.
 */
package mobi.alriro.myscreenrecorder.screenrecorder;

import android.media.MediaFormat;

class AudioMediaFormatProvider extends MediaFormatProvider {
    private final AudioEncodeConfig config;

    AudioMediaFormatProvider(AudioEncodeConfig config) {
        super(MediaFormat.MIMETYPE_AUDIO_AAC);
        this.config = config;
    }

    @Override
    protected MediaFormat createFormat() {
        return config.createMediaFormat();
    }
}
