/*
 * Variant of MultipleTracksView whose overrides return null from track creation and the add-button
 * factory and give empty bodies to cursor drawing, moving and dragging. It adds accessors for a
 * current track holder and for the overlay track list. The top margin is fixed at 67 sp converted
 * to pixels.
 */
package biz.renvania.materialtracks;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.materialtracks.tracks.TrackItem;
import biz.renvania.materialtracks.tracks.VideoTrackPart;

import util.DensityUtil;

import java.util.List;

import mobi.alriro.ffplayerlib.core.MaterialCopy;

/**
 * 多轨道视图类
 */
public class RecorderMultipleTracksView extends MultipleTracksView {
    /**
     * Only written and read through setCurrentPartHolder and getCurrentPartHolder in this class.
     */
    protected TrackItem currentPartHolder;

    public RecorderMultipleTracksView(Context context) {
        super(context);
    }

    public RecorderMultipleTracksView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected float updateTopMargin() {
        return DensityUtil.sp2px(getContext(), 67);
    }

    @Override
    protected TrackItem createTrack(Material part) {
        return null;
    }

    @Override
    protected void startMoveTrack(VideoTrackPart videoPart, float velocity) {

    }

    @Override
    public List<TrackItem> getAllTrackList() {
        return super.getAllTrackList();
    }

    @Override
    protected void drawCursor(Canvas canvas) {

    }

    @Override
    protected AddVideoButton createAnimController() {
        return null;
    }


    /**
     * 开始拖动轨道
     * @param touchTrack     拖动的轨道项目
     */
    @Override
    public void startDragTrack(TrackItem touchTrack) {

    }

    public TrackItem getCurrentPartHolder() {
        return currentPartHolder;
    }


    public MaterialCopy getNewEffectTracks() {
        // Returns null when overlayTracks is null or empty; otherwise it returns the part of the
        // last overlay track in list order.
        if(overlayTracks == null || overlayTracks.size() < 1){
            return null;
        }

        return overlayTracks.get(overlayTracks.size()-1).getPart();
    }

    public void setCurrentPartHolder(TrackItem currentPartHolder) {
        this.currentPartHolder = currentPartHolder;
    }

    /**
     * An unset overlay list counts as 0, so callers need no null check.
     */
    public int getOverlayVideoTracksSize(){
        if(overlayTracks != null){
            return overlayTracks.size();
        }
        return 0;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
