package app.media;

import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.mementos.medias.MediaPartXMeo;
import biz.renvania.ffplayerlibx.mementos.medias.VideoMediaPartMeo;
import parts.TextureMediaPart;

/**
 * The picture of a video clip; its size is the video's.
 */
public class VideoMediaPart extends TextureMediaPart {

    public VideoMediaPart(MediaPath mediaPath) {
        super(mediaPath);
    }

    public VideoMediaPart(MediaPath mediaPath, long startSourceTime, long endSourceTime) {
        super(mediaPath, startSourceTime, endSourceTime);
    }

    @Override
    public VideoMediaPart clone() {
        VideoMediaPart part = new VideoMediaPart(getMediaPath().clone(), getStartSourceTime(), getEndSourceTime());
        part.setStartTime(getStartTime());
        part.setEndTime(getEndTime());
        return part;
    }

    @Override
    protected MediaPartXMeo createEmptyMemento() {
        return new VideoMediaPartMeo();
    }
}
