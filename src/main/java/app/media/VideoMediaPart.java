/*
 * Holds a video clip's picture as a TextureMediaPart and pushes every change of timeline or source
 * times down to its children, so the sound parts under it start, end and trim in step. Its clone
 * copies the media path, source range, children and timeline times, and its memento is a
 * VideoMediaPartMeo.
 */
package app.media;

import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.mementos.medias.MediaPartXMeo;
import biz.renvania.ffplayerlibx.mementos.medias.VideoMediaPartMeo;
import parts.TextureMediaPart;

/**
 * The picture of a video clip; its size is the video's. Its children (the clip's sound) keep its
 * times: a trim or a new place on the timeline reaches them too.
 */
public class VideoMediaPart extends TextureMediaPart {

    public VideoMediaPart(MediaPath mediaPath) {
        super(mediaPath);
    }

    public VideoMediaPart(MediaPath mediaPath, long startSourceTime, long endSourceTime) {
        super(mediaPath, startSourceTime, endSourceTime);
    }

    @Override
    public void setStartTime(long startTime) {
        super.setStartTime(startTime);
        // The part's own time is set before its children get the same value.
        for (int i = 0; i < getChildCount(); i++) getChild(i).setStartTime(startTime);
    }

    @Override
    public void setEndTime(long endTime) {
        super.setEndTime(endTime);
        for (int i = 0; i < getChildCount(); i++) getChild(i).setEndTime(endTime);
    }

    @Override
    public void setSourceTimes(long startSourceTime, long endSourceTime) {
        super.setSourceTimes(startSourceTime, endSourceTime);
        // Each child gets the same source range as the picture.
        for (int i = 0; i < getChildCount(); i++) getChild(i).setSourceTimes(startSourceTime, endSourceTime);
    }

    @Override
    public VideoMediaPart clone() {
        // Children are added before the times are set, so the overriding setters also give the
        // copied children the clone's start and end.
        VideoMediaPart part = new VideoMediaPart(getMediaPath().clone(), getStartSourceTime(), getEndSourceTime());
        for (int i = 0; i < getChildCount(); i++) part.addChild(getChild(i).clone());
        part.setStartTime(getStartTime());
        part.setEndTime(getEndTime());
        return part;
    }

    @Override
    protected MediaPartXMeo createEmptyMemento() {
        return new VideoMediaPartMeo();
    }
}
