/*
 * Loads GLSL sources from the app's assets as UTF-8 text and keeps each one in a static map by
 * asset name, so later calls for the same name do not read the file again.
 */
package app.shader;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * GLSL sources kept in the assets, read once each.
 */
public class ShaderSource {
    private static final Map<String, String> cache = new HashMap<>();

    /**
     * Returns null when the asset cannot be read.
     */
    public static synchronized String loadAsset(Context context, String name) {
        // Synchronized, so two callers never read the same asset at once; a read that failed is
        // not cached and is tried again on the next call.
        String source = cache.get(name);
        if (source != null) {
            return source;
        }
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The read loop ends when read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            source = new String(out.toByteArray(), StandardCharsets.UTF_8);
            cache.put(name, source);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return source;
    }
}
