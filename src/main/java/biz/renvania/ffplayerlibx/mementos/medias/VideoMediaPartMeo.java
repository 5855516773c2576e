package biz.renvania.ffplayerlibx.mementos.medias;

import app.media.VideoMediaPart;
import biz.renvania.ffplayerlibx.medias.base.MediaPart2;

/**
 * A clip's picture part, restored as a {@link VideoMediaPart} so the clip keeps its video media.
 */
public class VideoMediaPartMeo extends TextureMediaPartMeo {

    private static final long serialVersionUID = 1L;

    @Override
    public MediaPart2 instanceMediaObject() {
        return new VideoMediaPart(getMediaPath());
    }
}
