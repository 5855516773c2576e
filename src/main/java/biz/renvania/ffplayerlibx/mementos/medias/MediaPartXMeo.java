package biz.renvania.ffplayerlibx.mementos.medias;

import biz.renvania.ffplayerlibx.medias.base.MediaPart2;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * Saved state of a media part: path, timeline and source times, and the children's mementos.
 * Each subclass names the part it restores through {@link #instanceMediaObject()}.
 */
public abstract class MediaPartXMeo extends ObjectMemento {

    private static final long serialVersionUID = 1L;

    private MediaPath mediaPath;

    private long startTime;
    private long endTime;
    private long startSourceTime;
    private long endSourceTime;

    private final List<MediaPartXMeo> childrenMeo = new ArrayList<>();

    /**
     * A new part of the saved kind; restoreFromMemento fills its times and children.
     */
    public abstract MediaPart2 instanceMediaObject();

    public MediaPath getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(MediaPath mediaPath) {
        this.mediaPath = mediaPath;
    }

    /**
     * A null memento (a part that saves none) is not added.
     */
    public void addChildren(MediaPartXMeo meo) {
        if (meo != null) {
            childrenMeo.add(meo);
        }
    }

    public List<MediaPartXMeo> getChildrenMeo() {
        return childrenMeo;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartSourceTime() {
        return startSourceTime;
    }

    public void setStartSourceTime(long startSourceTime) {
        this.startSourceTime = startSourceTime;
    }

    public long getEndSourceTime() {
        return endSourceTime;
    }

    public void setEndSourceTime(long endSourceTime) {
        this.endSourceTime = endSourceTime;
    }
}
