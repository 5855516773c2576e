package codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.Range;

import java.io.IOException;
import java.util.Arrays;

/**
 * What the device's first H.264 encoder can take: sizes and bit rates. That encoder is opened and
 * held while the export screen is set up; prepare() frees it for the export.
 */
public class CodecSupport {

    private static final String MIME = "video/avc";

    private MediaCodec encoder;
    private MediaCodecInfo.VideoCapabilities capabilities;

    public CodecSupport() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder() && Arrays.asList(info.getSupportedTypes()).contains(MIME)) {
                capabilities = info.getCapabilitiesForType(MIME).getVideoCapabilities();
                try {
                    encoder = MediaCodec.createByCodecName(info.getName());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return;
            }
        }
    }

    /**
     * false when the device has no H.264 encoder.
     */
    public boolean supports(int width, int height) {
        return capabilities != null && capabilities.isSizeSupported(width, height);
    }

    /**
     * null when the device has no H.264 encoder.
     */
    public Range<Integer> getBitrateRange() {
        return capabilities == null ? null : capabilities.getBitrateRange();
    }

    public void prepare() {
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
    }
}
