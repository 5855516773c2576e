/*
 * Paints the main video tracks under the horizontal scroll and layers them so the selected track
 * draws over the others, the dragged track over the selected one, and the add/remove-animating
 * item over everything. The canvas translations in onDraw add up to zero, so the canvas leaves
 * onDraw with the transform it came in with.
 */
package mobi.alriro.myscreenrecorder.view.trackstrategy;

import android.graphics.Canvas;

import biz.renvania.materialtracks.tracks.TrackItem;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.animtext.R;
import mobi.alriro.myscreenrecorder.tracks.AbstractTrackView;

//视频轨道的绘制策略
public class VideoDrawStrategy extends TrackDrawStrategy{
    /**
     * Per-frame copy of mainTracks, refilled at the start of each onDraw.
     */
    private List<AbstractTrackView> drawVideoPartHolders = new ArrayList<>();
    private List<TrackItem> drawPartHolders = new ArrayList<>();
    /**
     * 每个版块保持多少图片
     */
    @Override
    public int getThumbRowSize() {
        return 0;
    }

    @Override
    public int getMainTrackHeight() {
        // Pixel size of the track_video dimension, truncated to int.
        return (int)getResources().getDimension(R.dimen.track_video);
    }

    @Override
    public float getVideoTrackTopValue() {
        return getResources().getDimension(R.dimen.track_video_top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //绘制轨道
        float translateX = -(float)getXScroll()+getStartLocation();
        float translateY = -(float)getYScroll();
        //清空绘制List
        drawPartHolders.clear();
        drawVideoPartHolders.clear();
        drawVideoPartHolders.addAll(mainTracks);

        canvas.translate(translateX,translateY);
        //默认先绘制非视频部分除了垂直轨道动画part,再其他轨道
        for(TrackItem part:drawPartHolders){
            //不绘制选择的part
            if(selectStreamer != part && !part.isMove()){
                part.draw(canvas);
            }
        }
        //绘制选择的part如果是垂直轨道动画part，要优先绘制
        if(selectStreamer != null&&selectStreamer.isMoveVertical()){
            selectStreamer.draw(canvas);
        }
        // Undoes the vertical scroll, so the main tracks below move only horizontally.
        canvas.translate(0,-translateY);
        //绘制其他轨道
        for(TrackItem part:drawVideoPartHolders){
            // The selected and moving tracks are skipped here and painted later so they end up on
            // top.
            if(part!= selectStreamer && part!=moveMainTrackPart)
                part.draw(canvas);
        }
        //绘制选择的part如果是非垂直轨道动画part，移动的part滞后面绘制
        if(selectStreamer != null && !selectStreamer.isMoveVertical()){
            selectStreamer.draw(canvas);
        }
        //移动中的part在此绘制保证在选中part之上
        if(moveMainTrackPart != null){
            moveMainTrackPart.draw(canvas);
        }

        if(animDelayStreamer != null){
            animDelayStreamer.draw(canvas);
        }
        // Undoes the horizontal shift; the canvas is not saved and restored here, so this step is
        // what returns it to its incoming transform.
        canvas.translate(-translateX,0);
    }

}
