/*
 * Plays a target material at a speed multiple while keeping its own span on the outer timeline.
 * The decor's startTime and endTime are its own; the target's span is the decor's duration times
 * the multiple, and start and end changes are pushed into the target through onSetStartTime and
 * onSetEndTime. Four MappedPlayOptions wrap incoming times: play-time wrappers map through
 * toSourceTime for updatePlayTime, visit-time wrappers through toScaledTime for visitors, with
 * separate frame and audio wrappers so one mode never repoints the other's. During audio updates
 * each AudioMediaPart of the target gets the multiple as its playback speed, and release resets it
 * to 1.
 */
package app.decor;

import biz.renvania.ffplayerlibx.DelegatingPlayOptions;
import biz.renvania.ffplayerlibx.MappedPlayOptions;
import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.materials.base.MaterialDecorator;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.MaterialDecorMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.PlaySpeedDecorMeo;
import biz.renvania.ffplayerlibx.medias.base.MediaPart2;

import java.util.List;

import audio.AudioMediaPart;

public class PlaySpeedDecor extends MaterialDecorator {
    /**
     * Set to 1 in onIniMaterial; zero is rejected by applySpeedMultiple. A multiple of 2 halves
     * the decor's duration relative to the target.
     */
    private float speedMultiple;

    /**
     * The decor's own span on the outer timeline; getDuration is endTime minus startTime.
     */
    private long startTime, endTime;

    /**
     * Each wrapper is repointed at the incoming options before use, so its play time is the mapped
     * value of that caller's time.
     */
    private DelegatingPlayOptions framePlayTime;

    private DelegatingPlayOptions frameVisitTime;
    private DelegatingPlayOptions audioPlayTime;
    private DelegatingPlayOptions audioVisitTime;

    public PlaySpeedDecor(Material target) {
        super(target);
    }

    public PlaySpeedDecor() {
    }

    @Override
    public void acceptAction(MaterialVisitor visitor) {
        PlayOptions visitTime = visitor.getVisitTime();
        // Without a visit time nothing is visited, not even the decor itself.
        if (visitTime == null) {
            return;
        }
        // The wrapper matching the visit mode is pointed at the visitor's time so its play time is
        // the scaled value.
        DelegatingPlayOptions visitSpeedTime = visitTime.getMode() == PlayOptions.PlayMode.FRAME ? frameVisitTime : audioVisitTime;
        visitSpeedTime.setTarget(visitTime);
        long time = visitTime.getPlayTime();
        // Visits happen when the target is infinite, when the time is -1, or when the time falls
        // in the decor's span.
        if (target.isInfinite() || time == -1 || contains(time)) {
            visitGuard.collectAnimations(this);
            // The target and the collected animations see the mapped time, the decor itself sees
            // the raw time, and the raw time is put back last so the caller's visitor ends
            // unchanged.
            visitor.setVisitTime(visitSpeedTime);//目标素材使用映射后的播放时间
            target.acceptAction(visitor);
            visitor.setVisitTime(visitTime);//自身使用未映射的播放时间
            onAcceptAction(visitor);
            visitor.setVisitTime(visitSpeedTime);
            visitGuard.dispatchAction(visitor);
            visitor.setVisitTime(visitTime);
        }
    }

    @Override
    protected void onTargetChanged(Material target) {
        // The decor adopts the target's start, then recomputes its end from the target's duration;
        // while speedMultiple is still 0, applySpeedMultiple changes nothing.
        startTime = target.getStartTime();
        applySpeedMultiple(speedMultiple);
    }

    @Override
    public PlaySpeedDecor clone() {
        return (PlaySpeedDecor) super.clone();
    }

    public long toScaledTime(long t) {
        // Stretches offsets from the decor's start, rounded; e.g. start 1000, t 3000, multiple 2
        // gives 1000 + 4000 = 5000.
        return getStartTime() + Math.round((t - getStartTime()) * speedMultiple);
    }

    /**
     * Uses the target's start as origin and truncates; e.g. decor start 1000, target start 0, t
     * 3000, multiple 2 gives 4000. Without a target the time passes through unchanged.
     */
    public long toSourceTime(long t) {
        if (target == null) {
            return t;
        }
        return target.getStartTime() + (long) ((t - startTime) * speedMultiple);
    }

    public long toUnscaledTime(long t) {
        // Divides the offset instead, rounded; e.g. start 1000, t 5000, multiple 2 gives 3000.
        return getStartTime() + Math.round((t - getStartTime()) / speedMultiple);
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public void setStartTime(long startTime) {
        // Only the start moves, so the duration changes, and the hook then refits the target.
        this.startTime = startTime;
        onSetStartTime(startTime);
    }

    @Override
    public void move(long offset) {
        // Both ends shift by the offset; onMove then realigns the target to the new start.
        startTime += offset;
        endTime += offset;
        onMove(offset);
    }

    @Override
    public long getDuration() {
        return getEndTime() - getStartTime();
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public void setEndTime(long endTime) {
        this.endTime = endTime;
        onSetEndTime(endTime);
    }

    public float getSpeedMultiple() {
        return speedMultiple;
    }

    public void applySpeedMultiple(float multiple) {
        // A zero multiple is ignored and the previous value kept, since the duration below is
        // divided by it.
        if (multiple == 0f) {
            return;
        }
        speedMultiple = multiple;
        if (target == null) {
            return;
        }
        // E.g. a target lasting 10000 at multiple 2 gives a decor duration of 5000; setEndTime
        // then sets the target's end to decor start + 10000.
        long orgDuration = target.getDuration();//获取子素材的持续时长
        //改变倍速会影响持续时长，只需改变结束时间
        long scaledDuration = Math.round(orgDuration / multiple);//等比例
        setEndTime(getStartTime() + scaledDuration);
    }

    @Override
    public boolean contains(long time) {
        if (isInfinite()) {
            return true;
        }
        // Both ends are inclusive.
        return startTime <= time && time <= endTime;
    }

    @Override
    public PlaySpeedDecor splitByTime(long time) {
        if (!contains(time)) {
            return null;
        }
        // The split time is mapped into target time, e.g. decor start 0 and multiple 2 turn 3000
        // into 6000; if the target refuses the split, this decor is left unchanged.
        long targetTime = toScaledTime(time);
        Material targetNext = target.splitByTime(targetTime);
        if (targetNext == null) {
            return null;
        }

        // This decor is cut at the split time and the new decor takes the remainder up to the old
        // end.
        long oldEndTime = endTime;
        setEndTime(time);

        PlaySpeedDecor dup = new PlaySpeedDecor();
        // The multiple is applied before the target is attached, and the explicit start and end
        // set afterwards take precedence over any span derived from the target.
        dup.applySpeedMultiple(speedMultiple);
        dup.setTarget(targetNext);
        dup.setStartTime(time);
        dup.setEndTime(oldEndTime);
        return dup;
    }

    @Override
    public String toString() {
        return "PlaySpeedDecor{" +
                "speedMultiple=" + speedMultiple +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", playTime=" + framePlayTime +
                '}';
    }

    @Override
    public void updatePlayTime(PlayOptions playOptions) {
        // Outside the decor's span the target gets no update.
        if (!contains(playOptions.getPlayTime())) {
            return;
        }
        DelegatingPlayOptions speedPlayTime = playOptions.getMode() == PlayOptions.PlayMode.FRAME ? framePlayTime : audioPlayTime;

        speedPlayTime.setTarget(playOptions);
        // Audio parts play at the multiple only while audio-mode updates reach them.
        if (playOptions.getMode() == PlayOptions.PlayMode.AUDIO && target.getMediaPart() != null) {
            for (MediaPart2 part : (List<MediaPart2>) target.getMediaPart().flattenParts()) {
                if (part instanceof AudioMediaPart) {
                    ((AudioMediaPart) part).setPlaySpeed(speedMultiple);
                }
            }
        }

        // The target gets mapped time while the decor's own hook gets the raw options.
        target.updatePlayTime(speedPlayTime);
        onUpdatePlayTime(playOptions);
    }

    @Override
    protected MaterialDecorMeo instanceCreateMemento() {
        return new PlaySpeedDecorMeo();
    }

    @Override
    protected void onAcceptAction(MaterialVisitor visitor) {
        visitor.onPlaySpeedDecor(this);
    }

    @Override
    protected void onClone(Material target) {
        super.onClone(target);
        if (!(target instanceof PlaySpeedDecor)) {
            return;
        }
        PlaySpeedDecor speedDecor = (PlaySpeedDecor) target;
        // applySpeedMultiple also recomputes the clone's end from its own target's duration.
        speedDecor.applySpeedMultiple(speedMultiple);
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        super.onCreateMemento(materialPartMeo);

        if (!(materialPartMeo instanceof PlaySpeedDecorMeo)) {
            return;
        }
        PlaySpeedDecorMeo playSpeedDecorMeo = (PlaySpeedDecorMeo) materialPartMeo;
        playSpeedDecorMeo.setSpeedMultiple(speedMultiple);
        playSpeedDecorMeo.setStartTime(startTime);
        playSpeedDecorMeo.setEndTime(endTime);
    }

    @Override
    protected void onIniMaterial() {
        speedMultiple = 1;
        // Play-time wrappers map through toSourceTime, visit-time wrappers through toScaledTime.
        framePlayTime = new MappedPlayOptions(this::toSourceTime);
        audioPlayTime = new MappedPlayOptions(this::toSourceTime);

        frameVisitTime = new MappedPlayOptions(this::toScaledTime);
        audioVisitTime = new MappedPlayOptions(this::toScaledTime);
    }

    @Override
    protected void onMove(long offset) {
        // The offset argument is not used; the target is moved by the gap between the two starts
        // so its start matches the decor's start.
        long offsetTarget = this.getStartTime() - target.getStartTime();
        target.move(offsetTarget);
    }

    @Override
    protected void onRelease() {
        // Audio parts are reset to normal speed so they do not keep the multiple after release.
        if (target.getMediaPart() == null) {
            return;
        }
        for (MediaPart2 part : (List<MediaPart2>) target.getMediaPart().flattenParts()) {
            if (part instanceof AudioMediaPart) {
                ((AudioMediaPart) part).setPlaySpeed(1f);
            }
        }
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo materialPartMeo) {
        super.onRestoreFromMemento(materialPartMeo);

        if (!(materialPartMeo instanceof PlaySpeedDecorMeo)) {
            return;
        }
        PlaySpeedDecorMeo playSpeedDecorMeo = (PlaySpeedDecorMeo) materialPartMeo;
        // The span is restored first; applySpeedMultiple then recomputes the end from the target's
        // duration when a target exists, which can replace the stored end.
        startTime = materialPartMeo.getStartTime();
        endTime = materialPartMeo.getEndTime();
        applySpeedMultiple(playSpeedDecorMeo.getSpeedMultiple());
    }

    @Override
    protected void onSetEndTime(long endTime) {
        if (target == null) {
            return;
        }
        // E.g. start 1000, end 6000, multiple 2 gives a target end of 1000 + 10000 = 11000.
        long scaledDuration = Math.round(this.getDuration() * speedMultiple);
        long targetEnd = this.getStartTime() + scaledDuration;
        target.setEndTime(targetEnd);
    }

    @Override
    protected void onSetStartTime(long startTime) {
        if (target == null) {
            return;
        }

        // The target's start is worked back from its end, e.g. target end 11000, decor duration
        // 5000, multiple 2 gives 1000; the move then aligns it with the decor's start.
        long scaledDuration = Math.round(this.getDuration() * speedMultiple);
        long targetStart = target.getEndTime() - scaledDuration;
        target.setStartTime(targetStart);
        target.move(this.getStartTime() - target.getStartTime());
    }

    @Override
    protected void onUpdatePlayTime(PlayOptions playOptions) {
    }

    @Override
    protected Material instanceCloneMaterial() {
        return new PlaySpeedDecor(target.clone());
    }
}
