package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Media made at test time with Debian's ffmpeg. The tests that load the native library keep
 * Robolectric's default sandbox: a JNI library binds to one class loader.
 */
public final class TestMedia {
    private TestMedia() {
    }

    /** ffmpeg -f lavfi -i source, then the given output options and file. */
    public static File make(File out, String source, String... options) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", source));
        cmd.addAll(Arrays.asList(options));
        cmd.add(out.getPath());
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        return out;
    }

    /** Root mean square of signed 16-bit little-endian samples. */
    public static double rms(byte[] pcm, int length) {
        double sum = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            short s = (short) (pcm[i] & 255 | pcm[i + 1] << 8);
            sum += (double) s * s;
        }
        return Math.sqrt(sum / (length / 2));
    }
}
