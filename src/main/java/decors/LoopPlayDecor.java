/*
 * A media group with a single child whose path, source and source part it reports as its own.
 * updatePlayTime maps each play time that falls inside the decor into the child's range through
 * toContentTime and passes it on, so the child is driven only through this mapping. The loop
 * settings travel through a LoopPlayDecorMeo, which clone() also uses to copy them before cloning
 * the child.
 */
package decors;

import biz.renvania.ffplayerlibx.MappedPlayOptions;
import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.medias.base.MediaGroup;
import biz.renvania.ffplayerlibx.medias.base.MediaPart2;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.base.MediaSource;
import biz.renvania.ffplayerlibx.mementos.medias.MediaPartXMeo;
import biz.renvania.ffplayerlibx.mementos.medias.decors.LoopPlayDecorMeo;

/**
 * Plays its child part over and over for as long as the decor lasts. The child keeps its own
 * times; the decor's play time is wrapped into them, sped up by the speed multiple. With stillEnd
 * set the child plays once and then holds its last moment.
 */
public class LoopPlayDecor extends MediaGroup {

    /**
     * Used only as a flag: any non-zero value makes the child hold its last moment.
     */
    private int stillEnd;
    /**
     * When false, restoring resets the speed to 1 whatever the memento holds.
     */
    private boolean setSpeedMultiple;
    private float speedMultiple = 1f;

    public LoopPlayDecor() {
        // Has no media of its own; everything comes from the child.
        super((MediaPath) null);
    }

    private MediaPart2 getContent() {
        // Only the first child is played; null when the decor has no child yet.
        return getChild(0);
    }

    @Override
    public MediaPath getMediaPath() {
        MediaPart2 content = getContent();
        return content == null ? null : content.getMediaPath();
    }

    @Override
    public MediaSource getMediaSource() {
        MediaPart2 content = getContent();
        return content == null ? null : content.getMediaSource();
    }

    @Override
    public MediaPart2 getSourcePart() {
        MediaPart2 content = getContent();
        // With no child the decor stands as its own source part.
        return content == null ? this : content.getSourcePart();
    }

    @Override
    protected MediaSource createMediaSource(MediaPath mediaPath) {
        return null;
    }

    /**
     * For a decor at 0..10000 over a child at 0..999 (1000 units long), play time 2500 reaches the
     * child as 500.
     */
    private long toContentTime(long time) {
        MediaPart2 content = getContent();
        // Start and end are both inclusive, so the child 0..999 has duration 999 and a loop length
        // of 1000.
        long length = content.getDuration() + 1;
        // The cast truncates; at speed 2 with the decor starting at 0, time 2500 gives offset
        // 5000.
        long offset = (long) ((time - getStartTime()) * speedMultiple);
        if (stillEnd != 0) {
            // With stillEnd that 5000 is capped at 999, which the modulo leaves as is, so the last
            // moment holds.
            offset = Math.min(offset, length - 1);
        }
        // Without stillEnd, 5000 % 1000 = 0, so the child is back at its start.
        return content.getStartTime() + offset % length;
    }

    @Override
    public void updatePlayTime(PlayOptions playTime) {
        MediaPart2 content = getContent();
        // Times outside the decor leave the child where it was.
        if (content == null || !contains(playTime.getPlayTime())) {
            return;
        }
        // The child receives the play options through toContentTime rather than the decor's own
        // times.
        MappedPlayOptions contentTime = new MappedPlayOptions(this::toContentTime);
        contentTime.setTarget(playTime);
        content.updatePlayTime(contentTime);
    }

    @Override
    protected void applyPlayTime(PlayOptions playTime) {
    }

    @Override
    protected MediaPartXMeo createEmptyMemento() {
        LoopPlayDecorMeo meo = new LoopPlayDecorMeo();
        meo.setStillEnd(stillEnd);
        meo.setSetSpeedMultiple(setSpeedMultiple);
        meo.setSpeedMultiple(speedMultiple);
        return meo;
    }

    @Override
    protected void restoreExtra(MediaPartXMeo memento) {
        // Any other memento type leaves the three fields unchanged.
        if (!(memento instanceof LoopPlayDecorMeo)) {
            return;
        }
        LoopPlayDecorMeo meo = (LoopPlayDecorMeo) memento;
        stillEnd = meo.getStillEnd();
        setSpeedMultiple = meo.isSetSpeedMultiple();
        speedMultiple = setSpeedMultiple ? meo.getSpeedMultiple() : 1f;
    }

    @Override
    public LoopPlayDecor clone() {
        LoopPlayDecor decor = new LoopPlayDecor();
        // Settings are copied by a memento round trip, the same path used for saving.
        decor.restoreExtra(createEmptyMemento());
        MediaPart2 content = getContent();
        if (content != null) {
            // The child is cloned so the copy does not share it with this decor.
            decor.addChild(content.clone());
        }
        decor.setStartTime(getStartTime());
        decor.setEndTime(getEndTime());
        return decor;
    }
}
