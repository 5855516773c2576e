package mobi.alriro.ffplayerlib.part;

import java.util.ArrayList;
import java.util.List;

import app.animation.TransformState2;
import app.animation.VideoAnimator;
import mobi.alriro.ffplayerlib.core.MaterialCopy;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.core.VideoTransition;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.VideoAnimBuilderType;
import mobi.alriro.ffplayerlib.mementos.VideoPartMemento;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * A run of frames of one video source, from startFrameIndex (included) to endFrameIndex (not
 * included), played at playSpeedMultiple. The crop values place the frame inside the output, the
 * video values move the whole picture; an animation (pan or zoom) changes the crop values over
 * the part's time. Parts that follow it (filters, stickers) move with it.
 */
public class VideoPart extends MediaPart {

    protected VideoSource videoSource;
    protected int startFrameIndex;
    protected int endFrameIndex;
    protected float playSpeedMultiple = 1f;
    protected float volume = 1f;
    protected int rotate;
    protected boolean mirror, flip;
    protected float scaleCrop = 1f, translateXCrop, translateYCrop, rotateXCrop, rotateYCrop, rotateZCrop;
    protected float translateXVideo, translateYVideo, scaleVideo = 1f, rotateVideo;
    protected float validWidthScale = 1f, validHeightScale = 1f;
    private VideoTransition headTransition;
    private VideoTransition endTransition;
    private final List<MaterialCopy> followParts = new ArrayList<>();
    protected final VideoPartFilters videoPartFilters = new VideoPartFilters();
    protected boolean aloneFilter;
    private VideoAnimBuilderType animType;
    private VideoAnimator animator;
    private float syncedSpeed = -1f, syncedVolume = -1f;

    public VideoPart(VideoSource videoSource) {
        this.videoSource = videoSource;
        this.endFrameIndex = videoSource.getFrameCount();
        this.endTime = startTime + (long) getLengthInTime();
    }

    public VideoSource getVideoSource() {
        return videoSource;
    }

    public void replaceVideoSource(VideoSource source) {
        this.videoSource = source;
    }

    public int getStartFrameIndex() {
        return startFrameIndex;
    }

    public int getEndFrameIndex() {
        return endFrameIndex;
    }

    public int getFrameLength() {
        return endFrameIndex - startFrameIndex;
    }

    /**
     * Milliseconds between two frames on the timeline: the source's frame time over the speed.
     */
    public double getFrameWaitTime() {
        return videoSource.getFrameDuration() / playSpeedMultiple;
    }

    @Override
    public double getLengthInTime() {
        return getFrameLength() * getFrameWaitTime();
    }

    public float getPlaySpeedMultiple() {
        return playSpeedMultiple;
    }

    public void setPlaySpeedMultiple(float playSpeedMultiple) {
        this.playSpeedMultiple = playSpeedMultiple;
        endTime = startTime + (long) getLengthInTime();
    }

    public int getVideoWidth() {
        return videoSource.getVideoWidth();
    }

    public int getVideoHeight() {
        return videoSource.getVideoHeight();
    }

    public int getRotate() {
        return rotate;
    }

    public boolean isMirror() {
        return mirror;
    }

    public boolean isFlip() {
        return flip;
    }

    public float getScaleCrop() { return scaleCrop; }
    public float getTranslateXCrop() { return translateXCrop; }
    public float getTranslateYCrop() { return translateYCrop; }
    public float getRotateXCrop() { return rotateXCrop; }
    public float getRotateYCrop() { return rotateYCrop; }
    public float getRotateZCrop() { return rotateZCrop; }
    public float getTranslateXVideo() { return translateXVideo; }
    public float getTranslateYVideo() { return translateYVideo; }
    public float getScaleVideo() { return scaleVideo; }
    public float getRotateVideo() { return rotateVideo; }

    /**
     * The share of the frame's width (height) that holds picture.
     */
    public float getValidWidthScale() {
        return validWidthScale;
    }

    public float getValidHeightScale() {
        return validHeightScale;
    }

    public VideoPartFilters getVideoPartFilters() {
        return videoPartFilters;
    }

    /**
     * True when the part keeps a filter of its own instead of the project's.
     */
    public boolean isAloneFilter() {
        return aloneFilter;
    }

    public VideoTransition getHeadTransition() {
        return headTransition;
    }

    public void setHeadTransition(VideoTransition headTransition) {
        this.headTransition = headTransition;
    }

    public VideoTransition getEndTransition() {
        return endTransition;
    }

    /**
     * aligned (the transition plays over the end of this part instead of after it) is the
     * project's setting, which the codec reads from VideoProject.isTransitionAligned().
     */
    public void setEndTransition(VideoTransition endTransition, boolean aligned) {
        this.endTransition = endTransition;
    }

    public void addFollowPart(MaterialCopy part) {
        if (!followParts.contains(part))
            followParts.add(part);
    }

    public void delFollowPart(MaterialCopy part) {
        followParts.remove(part);
    }

    /**
     * The source's audio moves to what the part plays at the timeline time.
     */
    public void seekAudioByTime(long time) {
        int frame = startFrameIndex + (int) Math.max(0, Math.round((time - startTime) / getFrameWaitTime()));
        videoSource.seekAudioFrame(frame);
    }

    public void syncAudioVolume() {
        if (videoSource.getAudioInfo() != null && videoSource.getAudioInfo().getVolume() != volume) {
            videoSource.getAudioInfo().setVolume(volume);
            videoSource.getAudioInfo().configureFilters();
        }
    }

    public float getVolume() {
        return volume;
    }

    public void syncAudioSpeed() {
        videoSource.setPlaySpeed(playSpeedMultiple);
    }

    /**
     * True when speed or volume changed since the last call, so buffered sound is stale.
     */
    public boolean checkAudioStatusChanges() {
        boolean changed = syncedSpeed != playSpeedMultiple || syncedVolume != volume;
        syncedSpeed = playSpeedMultiple;
        syncedVolume = volume;
        return changed;
    }

    public boolean isUseAnimators() {
        return animType != null;
    }

    /**
     * The animation moves to the given time into the part, setting the crop values.
     */
    public void setCurrentPlayTime(long time) {
        if (animType == null)
            return;
        if (animator == null) {
            AnimState state = new AnimState(this);
            state.setDuration((long) getLengthInTime());
            state.setRotation(rotate);
            animator = VideoAnimator.create(animType);
            animator.setTarget(state);
        }
        animator.seek(time);
    }

    /**
     * Splits after the given number of frames from the part's start: this part keeps the frames
     * before, the returned part gets the rest. Null when nothing would be left on either side.
     */
    public VideoPart split(int frame) {
        if (frame <= 0 || frame >= getFrameLength())
            return null;
        VideoPart second = cloneCopy();
        second.startFrameIndex = startFrameIndex + frame;
        endFrameIndex = startFrameIndex + frame;
        second.headTransition = null;
        second.endTransition = endTransition;
        this.endTransition = null;
        animator = null;
        second.animator = null;
        endTime = startTime + (long) getLengthInTime();
        second.startTime = endTime;
        second.endTime = second.startTime + (long) second.getLengthInTime();
        return second;
    }

    @Override
    public VideoPart splitCopyByTime(long time) {
        if (!contains(time))
            return null;
        return split((int) Math.round((time - startTime) / getFrameWaitTime()));
    }

    @Override
    public VideoPart cloneCopy() {
        return (VideoPart) super.cloneCopy();
    }

    @Override
    protected MediaPart instanceCopy() {
        return new VideoPart(videoSource);
    }

    protected VideoPartMemento instanceMemento() {
        return new VideoPartMemento();
    }

    @Override
    public VideoPartMemento createMemento() {
        VideoPartMemento m = instanceMemento();
        saveMark(m);
        m.videoSourcePath = videoSource.getPath();
        m.startFrameIndex = startFrameIndex;
        m.endFrameIndex = endFrameIndex;
        m.playSpeedMultiple = playSpeedMultiple;
        m.volume = volume;
        m.rotate = rotate;
        m.mirror = mirror;
        m.flip = flip;
        m.aloneFilter = aloneFilter;
        m.scaleCrop = scaleCrop;
        m.translateXCrop = translateXCrop;
        m.translateYCrop = translateYCrop;
        m.rotateXCrop = rotateXCrop;
        m.rotateYCrop = rotateYCrop;
        m.rotateZCrop = rotateZCrop;
        m.translateXVideo = translateXVideo;
        m.translateYVideo = translateYVideo;
        m.scaleVideo = scaleVideo;
        m.rotateVideo = rotateVideo;
        m.filterType = videoPartFilters.getFilterType() != null ? videoPartFilters.getFilterType().name() : null;
        if (headTransition != null) {
            m.headTransitionType = headTransition.getType() != null ? headTransition.getType().name() : null;
            m.headTransitionDuration = headTransition.getDuration();
        }
        m.animType = animType;
        return m;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (!(memento instanceof VideoPartMemento))
            return;
        VideoPartMemento m = (VideoPartMemento) memento;
        loadMark(m);
        startFrameIndex = m.startFrameIndex;
        endFrameIndex = m.endFrameIndex;
        playSpeedMultiple = m.playSpeedMultiple;
        volume = m.volume;
        rotate = m.rotate;
        mirror = m.mirror;
        flip = m.flip;
        aloneFilter = m.aloneFilter;
        scaleCrop = m.scaleCrop;
        translateXCrop = m.translateXCrop;
        translateYCrop = m.translateYCrop;
        rotateXCrop = m.rotateXCrop;
        rotateYCrop = m.rotateYCrop;
        rotateZCrop = m.rotateZCrop;
        translateXVideo = m.translateXVideo;
        translateYVideo = m.translateYVideo;
        scaleVideo = m.scaleVideo;
        rotateVideo = m.rotateVideo;
        videoPartFilters.setFilterType(m.filterType != null ? GPUFilterType.valueOf(m.filterType) : null);
        headTransition = m.headTransitionType != null
                ? new VideoTransition(GPUFilterType.valueOf(m.headTransitionType), m.headTransitionDuration) : null;
        animType = m.animType;
        animator = null;
        endTime = startTime + (long) getLengthInTime();
    }

    /**
     * The animation's target: what the animators set goes into the part's crop values.
     */
    public static class AnimState extends TransformState2 {
        private final VideoPart part;

        AnimState(VideoPart part) {
            this.part = part;
        }

        @Override
        public void setScaleCrop(float scale) {
            super.setScaleCrop(scale);
            part.scaleCrop = scale;
        }

        @Override
        public void setTranslateXCrop(float translateX) {
            super.setTranslateXCrop(translateX);
            part.translateXCrop = translateX;
        }

        @Override
        public void setTranslateYCrop(float translateY) {
            super.setTranslateYCrop(translateY);
            part.translateYCrop = translateY;
        }

        /**
         * The values are read from the part; there is no texture matrix to write.
         */
        @Override
        public void applyMatrix() {
        }
    }
}
