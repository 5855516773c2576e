package mobi.alriro.ffplayerlib.core;

import android.content.Context;

/**
 * Converts media for the recorder service, which keeps one for its lifetime.
 */
public class MediaConverter {
    private final Context context;

    public MediaConverter(Context context) {
        this.context = context;
    }
}
