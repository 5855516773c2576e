/*
 * A media part that holds child parts in a list: adding sets the child's parent, removing clears
 * it only when the child was present, and moves, releases and play time updates are passed on to
 * every child.
 */
package biz.renvania.ffplayerlibx.medias.base;

import androidx.annotation.Nullable;

import biz.renvania.ffplayerlibx.PlayOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 媒体片段组
 */
public abstract class MediaGroup extends MediaPart2 {
    /**
     * Has no initializer because initList fills it during the base constructor; an initializer
     * here would overwrite that value afterwards.
     */
    protected List children;

    public MediaGroup(MediaPath mediaPath) {
        super(mediaPath);
    }

    public MediaGroup(MediaPath mediaPath, long startSourceTime, long endSourceTime) {
        super(mediaPath, startSourceTime, endSourceTime);
    }

    @Override
    public boolean addChild(MediaPart2 child) {
        this.children.add(child);
        child.setParent(this);
        return true;
    }

    @Override
    public boolean removeChild(MediaPart2 child) {
        boolean ret = this.children.remove(child);
        if (ret) {
            child.setParent(null);
        }
        return ret;
    }

    @Override
    public int getChildCount() {
        return this.children.size();
    }

    @Nullable
    @Override
    public MediaPart2 getChild(int index) {
        if (index < 0 || index >= this.children.size()) {
            return null;
        }
        return (MediaPart2) this.children.get(index);
    }

    @Override
    public void move(long startTime) {
        super.move(startTime);
        for (Object obj : children) {
            MediaPart2 child = (MediaPart2) obj;
            child.move(startTime);
        }
    }

    @Override
    protected void initList(MediaPath mediaPath) {
        // A copy-on-write list lets the loops below iterate while children are added or removed.
        children = new CopyOnWriteArrayList();
    }

    @Override
    public void release() {
        for (Object obj : children) {
            MediaPart2 part = (MediaPart2) obj;
            part.release();
        }
    }

    @Override
    public void updatePlayTime(PlayOptions playTime) {
        // Outside the group's own range neither the group nor any child is updated, even when a
        // child's range would contain the time.
        boolean ret = this.contains(playTime.getPlayTime());
        if (!ret) {
            return;
        }
        super.updatePlayTime(playTime);
        for (Object obj : children) {
            MediaPart2 part = (MediaPart2) obj;
            part.updatePlayTime(playTime);
        }
    }
}
