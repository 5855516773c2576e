/*
 * Models one span of media placed on a timeline: its timeline start and end, the matching start
 * and end inside the source file, the path, an optional parent and child parts, and a MediaSource
 * that is renewed once disposed. Subclasses decide how children are stored, how the source is
 * created and how a play time is applied. Mementos capture children, path and all four times
 * recursively, and restoring matches child mementos to existing children before creating new ones.
 * Splitting clones the part and divides both the timeline and source ranges at the cut.
 */
package biz.renvania.ffplayerlibx.medias.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import biz.renvania.ffplayerlibx.PartX;
import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.mementos.medias.MediaPartXMeo;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.MaterialCopy;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;

/**
 * 媒体片段
 */
public abstract class MediaPart2 implements PartX, ObjectOriginator {

    /**
     * Shared by all parts; the no-argument constructor pre-increments it, so ids assigned there
     * start at 1.
     */
    protected static int instanceCount;

    protected long originatorMark;

    /**
     * 素材在起始时间，时间轴的帧
     */
    private long startTime;
    /**
     * 素材结束时间码
     */
    private long endTime;

    /**
     * 素材所在的资源路径
     */
    private MediaPath mediaPath;
    /**
     * 素材的原持续时长
     */
    private double sourceDuration;

    /**
     * 速率
     */
    private long speed = 100;
    /**
     * 素材在在原媒体开始帧
     */
    private long startSourceTime;
    /**
     * 素材在在原媒体结束帧
     */
    private long endSourceTime;
    /**
     * 父资源
     */
    private MediaPart2 parent;

    /**
     * 源对象
     */
    private MediaSource mediaSource;

    protected int id;

    protected MediaPart2() {
        this.id = ++instanceCount;
        this.originatorMark = this.hashCode();
    }

    /**
     * initList and createMediaSource run here, during construction, so subclass overrides see
     * fields that subclass field initializers have not set yet.
     */
    public MediaPart2(MediaPath mediaPath) {
        this.mediaPath = mediaPath;
        initList(mediaPath);
        mediaSource = createMediaSource(mediaPath);
    }

    /**
     * Source times are stored directly, without the clamping that setSourceTimes applies.
     */
    public MediaPart2(MediaPath mediaPath, long startSourceTime, long endSourceTime) {
        this(mediaPath);
        this.startSourceTime = startSourceTime;
        this.endSourceTime = endSourceTime;
    }

    public abstract boolean addChild(MediaPart2 child);

    /**
     * Both ends are inclusive: a part from 0 to 100 contains 0 and 100.
     */
    @Override
    public boolean contains(long playTime) {
        return startTime <= playTime && playTime <= endTime;
    }

    @Override
    public MediaPartXMeo createMemento() {
        MediaPartXMeo memento = createEmptyMemento();
        if (memento == null) {
            return null;
        }

        // 添加子部件
        for (int i = 0; i < this.getChildCount(); i++) {
            MediaPart2 child = this.getChild(i);
            if (child == null) {
                continue;
            }
            memento.addChildren(child.createMemento());
        }

        // 设置备忘录对象
        memento.setOriginatorMark(this.originatorMark);
        // 设置空间信息
        if (mediaPath != null) {
            memento.setMediaPath(mediaPath.clone());
        }
        // 设置时间信息
        memento.setStartSourceTime(startSourceTime);
        memento.setEndSourceTime(endSourceTime);
        memento.setStartTime(startTime);
        memento.setEndTime(endTime);

        return memento;
    }

    protected abstract MediaPartXMeo createEmptyMemento();

    public MediaPart2 getSourcePart() {
        return this;
    }

    /**
     * Timeline length only; the source length is endSourceTime minus startSourceTime.
     */
    @Override
    public long getDuration() {
        return this.endTime - this.startTime;
    }

    @Override
    public long getEndTime() {
        return this.endTime;
    }

    @Override
    public long getOriginatorMark() {
        return this.originatorMark;
    }

    @Override
    public long getStartTime() {
        return this.startTime;
    }

    public long getEndSourceTime() {
        return endSourceTime;
    }

    /**
     * 获取素材路径
     *
     * @return 素材路径
     */
    public MediaPath getMediaPath() {
        return mediaPath;
    }

    /**
     * The kind of media of the path; null without a path.
     */
    public MediaPath.MediaType getMediaType() {
        MediaPath path = getMediaPath();
        return path == null ? null : path.getMediaType();
    }

    /**
     * Depth first, with leaves before their ancestors and this part last; a child with children is
     * added by its own recursive call, not by this loop. Example: A holding leaf B and C, where C
     * holds D, gives B, D, C, A.
     */
    public List flattenParts() {
        List<MediaPart2> list = new ArrayList<>();
        for (int i = 0; i < this.getChildCount(); i++) {
            MediaPart2 part = this.getChild(i);
            if (part.getChildCount() > 0) {
                list.addAll(part.flattenParts());
            } else {
                list.add(part);
            }
        }

        // 自己本身
        list.add(this);
        return list;
    }

    /**
     * A source released with the project's resources (ProjectX.destroy) is obtained again on first
     * use, so a destroyed project can still be exported or played.
     */
    @Nullable
    public MediaSource getMediaSource() {
        // A disposed source is replaced through createMediaSource when the path is known; without
        // a path the disposed source is returned as is.
        if (this.mediaSource != null && this.mediaSource.isDisposed() && this.mediaPath != null) {
            this.mediaSource = createMediaSource(this.mediaPath);
        }
        return this.mediaSource;
    }

    public long getStartSourceTime() {
        return startSourceTime;
    }

    /**
     * 时间片段平移
     *
     * @param startTime 平移的时长
     */
    @Override
    public void move(long startTime) {
        // The argument is an offset added to both ends: 100..200 moved by 50 becomes 150..250, and
        // a negative value shifts the part earlier.
        this.startTime += startTime;
        this.endTime += startTime;
    }

    protected abstract void restoreExtra(MediaPartXMeo memento);

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (!(memento instanceof MediaPartXMeo)) {
            return;
        }

        MediaPartXMeo mediaPartMeo = (MediaPartXMeo) memento;

        // 1、处理 children
        this.restoreChildren(mediaPartMeo);

        // 2、设置时间信息
        this.setSourceTimes(mediaPartMeo.getStartSourceTime(), mediaPartMeo.getEndSourceTime());
        this.setStartTime(mediaPartMeo.getStartTime());
        this.setEndTime(mediaPartMeo.getEndTime());

        this.restoreExtra(mediaPartMeo);
    }

    /**
     * Each child memento is matched against the current children with partMeo.contains; a match is
     * restored in place and kept, a miss instantiates and restores a new part. Children matched by
     * no memento are removed, and new parts are appended only after removals, so the matching loop
     * never sees the list change.
     */
    private void restoreChildren(MediaPartXMeo memento) {
        // 准备添加的newChildren
        List<MediaPart2> newChildren = new ArrayList<>();
        // 遍历子部分移除的
        List<MediaPart2> needDelChildren = new ArrayList<>();
        List<MediaPart2> notDelChildren = new ArrayList<>();

        for (int j = 0, size = this.getChildCount(); j < size; j++) {
            needDelChildren.add(this.getChild(j));
        }

        List<MediaPartXMeo> mementoChildren = memento.getChildrenMeo();
        for (MediaPartXMeo partMeo : mementoChildren) {
            boolean findAsChild = false;
            for (int j = 0, size = this.getChildCount(); j < size; j++) {
                MediaPart2 child = this.getChild(j);

                boolean isObjCreator = partMeo.contains(child);
                if (isObjCreator) {
                    // memento 是他的对象的创建 集
                    child.restoreFromMemento(partMeo);
                    notDelChildren.add(child);
                    findAsChild = true;
                    break;
                }
            }

            // A memento that cannot be instantiated is skipped.
            if (!findAsChild) {
                MediaPart2 child = partMeo.instanceMediaObject();
                if (child != null) {
                    child.restoreFromMemento(partMeo);
                    newChildren.add(child);
                }
            }
        }
        // 如果没有使用过，表示移除
        needDelChildren.removeAll(notDelChildren);
        for (MediaPart2 part : needDelChildren) {
            this.removeChild(part);
        }

        // 添加新的子片段
        for (MediaPart2 part : newChildren) {
            this.addChild(part);
        }
    }

    public abstract boolean removeChild(MediaPart2 child);

    /**
     * 不要修改片段的数据，请使用setter方法
     *
     * @param endTime 片段结束时间
     */
    @Override
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setParent(MediaPart2 parent) {
        this.parent = parent;
    }

    /**
     * 不要修改片段的数据，请使用setter方法
     *
     * @param startTime 片段开始时间
     */
    @Override
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * 设置原始资源的起始时刻
     *
     * @param startSourceTime 原始资源的开始时间
     * @param endSourceTime   原始资源的结束时间
     */
    public void setSourceTimes(long startSourceTime, long endSourceTime) {
        // A negative start is stored as 0. Example: (-20, 100) keeps start 0 and end 100, while
        // sourceDuration is taken from the arguments as given, 120 here.
        this.startSourceTime = startSourceTime;
        if (startSourceTime < 0) {
            this.startSourceTime = 0;
        }
        this.endSourceTime = endSourceTime;
        sourceDuration = endSourceTime - startSourceTime;
    }

    @Override
    public void updatePlayTime(PlayOptions playTime) {
        // Only times inside the inclusive range reach applyPlayTime.
        boolean ret = this.contains(playTime.getPlayTime());
        if (!ret) {
            return;
        }
        applyPlayTime(playTime);
    }

    protected abstract void applyPlayTime(PlayOptions playTime);

    @NonNull
    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " id=" + this.id + " startTime=" +
                this.startTime + " endTime=" + this.endTime + " startSourceTime=" +
                this.startSourceTime + " endSourceTime=" + this.endSourceTime + " mediaPath=" + mediaPath;
    }

    @Override
    public MediaPart2 splitByTime(long newStartTime) {
        if (this.contains(newStartTime)) {
            MediaPart2 copyPart = this.clone();
            copyPart.setStartTime(newStartTime + 1);
            // The clone's source range is anchored at its end: endSourceTime is kept and the start
            // moves back by the new duration.
            copyPart.setSourceTimes(copyPart.getEndSourceTime() - copyPart.getDuration(), copyPart.getEndSourceTime());

            this.setEndTime(newStartTime);
            long endSourceTime = this.getStartSourceTime() + this.getDuration();
            this.setSourceTimes(this.getStartSourceTime(), endSourceTime);

            return copyPart;
        }

        return null;
    }

    @Override
    public abstract MediaPart2 clone();

    @Override
    public MaterialCopy splitCopyByTime(long time) {
        return splitByTime(time);
    }

    @Override
    public MaterialCopy cloneCopy() {
        return clone();
    }

    protected abstract MediaSource createMediaSource(MediaPath mediaPath);

    public abstract int getChildCount();

    public abstract MediaPart2 getChild(int index);

    protected abstract void initList(MediaPath mediaPath);
}
