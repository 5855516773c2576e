/*
 * Abstract base for painting the tracks of a MyTracksView. draw copies the view's current
 * selected, moving and add/remove-animating items into fields and then calls the subclass's
 * onDraw, which reads them together with mainTracks and the scroll helpers. Subclasses also supply
 * the thumbnail row size and the track dimensions. Every helper goes through tracksView, so
 * setTracksView must be called before draw or any helper; setVideoTracks supplies the list to
 * draw.
 */
package mobi.alriro.myscreenrecorder.view.trackstrategy;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

import biz.renvania.materialtracks.TrackResources;
import biz.renvania.materialtracks.tracks.TrackItem;

import project.BaseProject;

import java.util.List;

import mobi.alriro.myscreenrecorder.tracks.AbstractTrackView;
import mobi.alriro.myscreenrecorder.view.MyTracksView;

import app.media.ui.GradientStrokePaint;

/**
 * 绘制轨道的策略
 */
public  abstract class TrackDrawStrategy  {
    //主视频或者是轨道
    protected List<AbstractTrackView> mainTracks;

    //正在移动的视频轨道片段
    protected AbstractTrackView moveMainTrackPart;

    //选择的视频或者是音乐类
    protected TrackItem selectStreamer;
    //添加/删除视频或音乐类
    protected TrackItem animDelayStreamer;

    //画线
    protected GradientStrokePaint centerLine = new GradientStrokePaint();

    /**
     * Fill paint in the track background colour with a 10 px normal blur mask, so shapes painted
     * with it get soft edges.
     */
    protected Paint bgMaskPaint;

    //工程
    protected  BaseProject projectX;

    //轨道绘制的View
    protected MyTracksView tracksView;

    public TrackDrawStrategy(){
        //轨道背景
        bgMaskPaint = new Paint();
        bgMaskPaint.setColor(TrackResources.getBackgroundColor());
        bgMaskPaint.setStyle(Paint.Style.FILL);
        bgMaskPaint.setMaskFilter(new BlurMaskFilter(10,BlurMaskFilter.Blur.NORMAL));
    }

    /**
     * Every project gets a VideoDrawStrategy; the caller still has to set the tracks view and the
     * track list.
     */
    public static TrackDrawStrategy createStrategy(BaseProject projectX){
        TrackDrawStrategy strategy;
        //视频
        strategy = new VideoDrawStrategy();
        strategy.setProjectX(projectX);
        return strategy;
    }

    /**
     * 多少个图片为一个
     */
    public abstract int getThumbRowSize();

    /**
     * 获得轨道的高度
     */
    public abstract int getMainTrackHeight();

    /**
     * Top offset of the video track in pixels, supplied by the subclass.
     */
    public abstract float getVideoTrackTopValue();

    /**
     * 绘制
     */
    public void draw(Canvas canvas) {
        // Refreshed on every draw so that onDraw works on the view's state for this frame.
        selectStreamer = tracksView.getSelectStreamer();
        moveMainTrackPart = tracksView.getMoveVideoTrackPart();
        animDelayStreamer =tracksView.getAnimDelayStreamer();
        onDraw(canvas);
    }

    /**
     * 子类的重写
     */
    protected abstract void onDraw(Canvas canvas);

    public GradientStrokePaint getCenterLine() {
        return centerLine;
    }

    public Context getContext(){
        return tracksView.getContext();
    }

    public float getStartLocation(){
        return tracksView.getStartLocation();
    }

    public int getHeight() {
        return tracksView.getHeight();
    }

    public Resources getResources()
    {
        return tracksView.getResources();
    }

    public double getXScroll() {
        return tracksView.getXScroll();
    }

    public double getYScroll() {
        return tracksView.getYScroll();
    }

    public void setProjectX(BaseProject projectX) {
        this.projectX = projectX;
    }

    /**
     * Returns this so the setters can be chained; the list is kept by reference.
     */
    public TrackDrawStrategy setVideoTracks(List<AbstractTrackView> videoTracks) {
        this.mainTracks = videoTracks;
        return this;
    }

    public TrackDrawStrategy setTracksView(MyTracksView tracksView) {
        this.tracksView = tracksView;
        return this;
    }
}
