package mobi.alriro.myscreenrecorder.screenrecorder;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the device's encoders and builds profile levels by name.
 */
public class CodecHelper {

    public interface Callback {
        void onResult(MediaCodecInfo[] codecInfos);
    }

    /**
     * Lists the encoders of the mime type on a background thread and hands them to the callback
     * on the main thread. The array is empty when the device has none.
     */
    public static void queryCodecs(String mimeType, Callback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            MediaCodecInfo[] infos = findEncoders(mimeType);
            main.post(() -> callback.onResult(infos));
        }, "CodecQuery").start();
    }

    static MediaCodecInfo[] findEncoders(String mimeType) {
        List<MediaCodecInfo> found = new ArrayList<>();
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    found.add(info);
                    break;
                }
            }
        }
        return found.toArray(new MediaCodecInfo[0]);
    }

    /**
     * "Default" gives null, which leaves the profile and level to the encoder. Any other name is
     * "<profile>-<level>" with the field names of CodecProfileLevel, e.g. "AVCProfileHigh-AVCLevel4";
     * an unknown name also gives null.
     */
    public static MediaCodecInfo.CodecProfileLevel createProfileLevel(String name) {
        if (name == null || "Default".equals(name)) {
            return null;
        }
        String[] parts = name.split("-");
        if (parts.length != 2) {
            return null;
        }
        try {
            MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
            level.profile = MediaCodecInfo.CodecProfileLevel.class.getField(parts[0]).getInt(null);
            level.level = MediaCodecInfo.CodecProfileLevel.class.getField(parts[1]).getInt(null);
            return level;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
