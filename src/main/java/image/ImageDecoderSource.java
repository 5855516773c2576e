package image;

import app.media.pool.ImageSource;
import app.player.GlobalConfig;

/**
 * A still picture opened without a file check, kept in the pool's shared image entries.
 */
public class ImageDecoderSource extends ImageSource {

    public ImageDecoderSource() {
        super(GlobalConfig.context);
    }
}
