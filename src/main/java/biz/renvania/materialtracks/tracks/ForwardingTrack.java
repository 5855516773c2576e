/*
 * Wraps another MaterialTrack and passes nearly every query, edit and draw call to it; its own
 * drawBody, drawOverlay and update do nothing. It handles only dragging itself. movePart applies
 * each move along a single axis chosen by comparing dx with dy. For vertical moves it stores the
 * wrapped track's new top in pendingTop and notifies a MoveCallback. setTopMobile likewise writes
 * pendingTop instead of moving the wrapped track.
 */
package biz.renvania.materialtracks.tracks;

import android.graphics.Canvas;

import biz.renvania.ffplayerlibx.materials.base.Material;
import util.DensityUtil;

/**
 * 一个不能独立显示的轨道, 将所有主要行为转发给被封装的轨道
 * 其本身只负责处理单轨道时无法处理的行为
 */
public class ForwardingTrack extends MaterialTrack {

    /**
     * Assigned once in the constructor. Every delegating method except setAlpha uses it without a
     * null check.
     */
    protected MaterialTrack wrapped;

    boolean lockedHorizontal = false;
    /**
     * When true, movePart passes only dx on; when false, only dy. It starts false, so moves stay
     * vertical until the horizontal component clearly dominates.
     */
    boolean lockedVertical = false;
    /**
     * Measured in pixels; a value of 0 or below falls back to 2dp inside movePart.
     */
    private float moveAxisThreshold;
    private MoveCallback moveCallback;

    public ForwardingTrack(MaterialTrack material) {
        wrapped = material;
        this.level = -1;
    }

    @Override
    public float getBottomValue() {
        return wrapped.getBottomValue();
    }

    @Override
    public float getTopValue() {
        return wrapped.getTopValue();
    }

    @Override
    public float getTrackHeight() {
        return wrapped.getTrackHeight();
    }

    @Override
    public void changeEndTime(long end) {
        wrapped.changeEndTime(end);
    }

    @Override
    public void changeStartTime(long start) {
        wrapped.changeStartTime(start);
    }

    @Override
    public boolean contains(TrackItem trackItem) {
        return wrapped.contains(trackItem);
    }

    @Override
    protected void drawBody(Canvas canvas) {

    }

    /**
     * Skips this class's empty drawBody/drawOverlay and draws the wrapped track as a whole.
     */
    @Override
    public void draw(Canvas canvas) {
        wrapped.draw(canvas);
    }

    @Override
    protected void drawOverlay(Canvas canvas) {

    }

    @Override
    public float getPxTimeScale() {
        return wrapped.getPxTimeScale();
    }

    @Override
    public float getLeftValue() {
        return wrapped.getLeftValue();
    }

    @Override
    public float getRightValue() {
        return wrapped.getRightValue();
    }

    @Override
    public float getLeftPadding() {
        return wrapped.getLeftPadding();
    }

    @Override
    public float getRightPadding() {
        return wrapped.getRightPadding();
    }

    @Override
    public double getTrackWidth() {
        return wrapped.getTrackWidth();
    }

    @Override
    public Material getPart() {
        return wrapped.getPart();
    }

    @Override
    public boolean isMove() {
        return wrapped.isMove();
    }

    @Override
    public boolean isVisible() {
        return wrapped.isVisible();
    }

    @Override
    public boolean isSmall() {
        return wrapped.isSmall();
    }
    @Override
    public boolean isMoveVertical() {
        return wrapped.isMoveVertical();
    }

    @Override
    public boolean isSelect() {
        return wrapped.isSelect();
    }

    @Override
    public void movePart(float dx, float dy) {
        float absHorizontal = Math.abs(dx);
        float absVertical = Math.abs(dy);
        // Pick the dominant axis once the difference exceeds the configured threshold (2dp if unset)
        float threshold = moveAxisThreshold > 0 ? moveAxisThreshold : DensityUtil.dpToPx(context, 2);
        // When the axes differ by the threshold or less, the previous choice stands, so small jitter does
        // not flip the axis. Example with the 2dp default at 3px per dp: dx 10, dy 3 differ by 7 > 6, so only dx is
        // applied.
        if (Math.abs(absHorizontal - absVertical) > threshold) {
            lockedVertical = absHorizontal > absVertical;
        }

        // The flag set above persists between calls, so a move with no clear dominant axis reuses
        // the previous axis.
        if (lockedVertical) {
            wrapped.movePart(dx, 0);
        } else {
            wrapped.movePart(0, dy);
            // getTopValue reads from the wrapped track, so pendingTop records where the vertical
            // move left it.
            wrapped.pendingTop = getTopValue();
            if (moveCallback != null) {
                moveCallback.onMove();
            }
        }
    }

    @Override
    public synchronized void postBottomMobile(float my) {
        wrapped.postBottomMobile(my);
    }

    @Override
    public synchronized void postLeftMobile(float mx) {
        wrapped.postLeftMobile(mx);
    }

    @Override
    public void postLeftThumb(float dx) {
        wrapped.postLeftThumb(dx);
    }

    @Override
    public synchronized void postRightMobile(float mx) {
        wrapped.postRightMobile(mx);
    }

    @Override
    public void postRightThumb(float dx) {
        wrapped.postRightThumb(dx);
    }

    public MaterialTrack getWrapped() {
        return wrapped;
    }

    public void setMoveAxisThreshold(float moveAxisThreshold) {
        this.moveAxisThreshold = moveAxisThreshold;
    }

    /**
     * Fired only for vertical moves, after pendingTop has been updated; null turns it off.
     */
    public void setMoveCallback(MoveCallback moveCallback) {
        this.moveCallback = moveCallback;
    }

    public interface MoveCallback {
        void onMove();
    }

    @Override
    public boolean selectLeftThumb(float mx, float my) {
        return wrapped.selectLeftThumb(mx, my);
    }

    @Override
    public boolean selectRightThumb(float mx, float my) {
        return wrapped.selectRightThumb(mx, my);
    }

    @Override
    public boolean selectTrackPart(float mx, float my) {
        return wrapped.selectTrackPart(mx, my);
    }

    @Override
    public void setAlpha(int alpha) {
        // This is the only delegation here guarded against a null wrapped track.
        if (wrapped != null) {
            wrapped.setAlpha(alpha);
        }
    }

    @Override
    public synchronized void setLocation(float left, float top) {
        wrapped.setLocation(left, top);
    }

    @Override
    public void setMove(boolean move) {
        wrapped.setMove(move);
    }

    @Override
    public void setMoveVertical(boolean moveVertical) {
        wrapped.setMoveVertical(moveVertical);
    }

    @Override
    public void setPxTimeScale(float pxTimeScale) {
        wrapped.setPxTimeScale(pxTimeScale);
    }

    @Override
    public void setSelect(boolean select) {
        wrapped.setSelect(select);
    }

    @Override
    public void setSmall(boolean small) {
        wrapped.setSmall(small);
    }


    @Override
    public void setTopMobile(float top) {
        // Only stores the value; the wrapped track's own setTopMobile is not called.
        wrapped.pendingTop = top;
    }

    @Override
    public void setVisibleRange(float visibleTop, float visibleBottom) {
        wrapped.setVisibleRange(visibleTop, visibleBottom);
    }

    /**
     * Left empty, so calling update on the wrapper does not update the wrapped track.
     */
    @Override
    public void update() {

    }
}
