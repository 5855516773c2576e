package image;

import app.media.pool.ImageSource;
import app.player.GlobalConfig;

/**
 * A still picture used as a frame. MediaSourcePool keeps it in its shared image entries, apart
 * from the per-clip ImageSource entries.
 */
public class FrameSource extends ImageSource {

    public FrameSource() {
        super(GlobalConfig.context);
    }
}
