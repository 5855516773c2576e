/*
 * A view that draws video stickers visible at the current play time and lets the user move, scale
 * or rotate a selected sticker with one finger. playTime sets the time that both drawing and hit
 * testing use. On a down event the first visible sticker under the finger is selected. If that
 * sticker shows its border, its location state at the current time becomes the editable state,
 * whose matrix each move event changes step by step. Stickers without a border are only reported
 * to the listener.
 */
package mobi.alriro.myscreenrecorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.sticker.util.Vector2;

public class DrawStickerView extends View {
    private List<VideoSticker> videoStickerList;

    /**
     * The location entry being edited; move events change its matrix in place, and getSpriteCenter
     * reads it.
     */
    private StickerShowState nowSL = null;// 当前编辑的属性

    private VideoSticker seletVideoSticker;   //选中的贴纸

    private PointF touchPoint; // 触摸的点

    /**
     * Time used both to choose which stickers are drawn and which can be hit; the range check
     * includes the start and end times.
     */
    private long nowTime;//当前的时间点

    private float mScaleFactor = 1f;

    private PointF mCenter;// 贴纸中心点

    private PointF sCenter;
    private DrawStickerListener listener;

    public DrawStickerView(Context context) {
        super(context);
        iniView();
    }

    public DrawStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        videoStickerList = new ArrayList<>();
        touchPoint = new PointF();
        sCenter = new PointF();
    }

    /**
     * Adding or removing a sticker clears the selection, so a stale sticker is never edited.
     */
    public void addVideoSticker(VideoSticker sticker) {
        videoStickerList.add(sticker);
        seletVideoSticker = null;
        invalidate();
    }

    public void delVideoSticker(VideoSticker videoSticker) {
        videoStickerList.remove(videoSticker);
        // The removed sticker is released here, so callers must not use it afterwards.
        videoSticker.release();
        seletVideoSticker = null;
        invalidate();
    }

    public List<VideoSticker> getVideoStickerList() {
        return videoStickerList;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (VideoSticker videoSticker : videoStickerList) {

            if (videoSticker.getStartTime() <= nowTime && nowTime <= videoSticker.getEndTime()) {
                videoSticker.draw(canvas, nowTime);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {

            if(listener != null) {
                listener.onTouch();
            }

            // The first visible hit whose border is shown takes the gesture and returns true. A
            // hit without a border only notifies the listener, and the loop goes on; if no
            // bordered sticker is hit, false is returned and the view gets no further events of
            // this gesture.
            for (VideoSticker videoSticker : videoStickerList) {

                if (videoSticker.getStartTime() <= nowTime && nowTime <= videoSticker.getEndTime()) {

                    if (videoSticker.contains(event.getX(), event.getY(), nowTime)) {
                        seletVideoSticker = videoSticker;
                        if(videoSticker.isShowBorder()) {
                            // When the entry before nowTime is not the last entry, its matrix is
                            // replaced with the matrix shown at nowTime, so editing starts from
                            // what is on screen.
                            nowSL = seletVideoSticker.getPreviousStickerLocation(nowTime);
                            if (seletVideoSticker.getLastStickerLocation() != nowSL) {
                                nowSL.matrix = videoSticker.getShowMatrix(nowTime);
                            }

                            touchPoint.x = event.getX();
                            touchPoint.y = event.getY();
                            if (seletVideoSticker.getTouchType() == VideoSticker.TouchType.ROTATE) {
                                mCenter = getSpriteCenter();
                                if (mCenter != null && sCenter != null) {
                                    sCenter.set(mCenter);
                                }
                            }
                            return true;
                        } else {
                            if(listener != null) {
                                listener.selectSticker(seletVideoSticker);
                                invalidate();
                            }
                        }

                    }
                }
            }
        } else if (action == MotionEvent.ACTION_MOVE) {

            // Offsets are measured from the previous event, not from the down point, because
            // touchPoint is updated at the end of every move.
            float offsetX = event.getX() - touchPoint.x;
            float offsetY = event.getY() - touchPoint.y;

            if (seletVideoSticker != null && nowSL != null) {

                mCenter = getSpriteCenter();
                if (seletVideoSticker.getTouchType() == VideoSticker.TouchType.ROTATE) {
                    //缩放的比例
                    float beforeLenght = distance(mCenter, touchPoint);//触摸点与sprite中心点的距离
                    float afterLenght = distance(mCenter, new PointF(event.getX(), event.getY()));//手指移动后与sprite的距离
                    // Scale is the ratio of the finger's distance from the centre before and after
                    // the move. For example, 100px growing to 150px gives 1.5.
                    mScaleFactor = afterLenght / beforeLenght;


                    Vector2 v = new Vector2(mCenter.x, mCenter.y);
                    Vector2 v1 = new Vector2(touchPoint.x, touchPoint.y);
                    v1.sub(v);
                    Vector2 v2 = new Vector2(event.getX(), event.getY());
                    v2.sub(v);
                    // Rotation is the angle from the previous touch vector to the current one,
                    // both taken relative to the sticker centre, converted to degrees.
                    float angle = (float) Math.toDegrees(v2.angle(v1));

                    // Scale and rotation are applied about the mapped centre, so the sticker stays
                    // in place while it turns and grows.
                    nowSL.matrix.postScale(mScaleFactor, mScaleFactor, mCenter.x, mCenter.y);
                    nowSL.matrix.postRotate(angle, mCenter.x, mCenter.y);

                } else {
                    nowSL.matrix.postTranslate(offsetX, offsetY);
                }
            }

            // Saving the position here makes the next move apply only the change since this event.
            touchPoint.x = event.getX();
            touchPoint.y = event.getY();
            invalidate();
            return true;
        }
        return false;
    }


    /**
     * Maps the sticker's local centre through the edited matrix; for example, a 200 by 100 sticker
     * maps the point (100, 50). It returns null when nothing is selected or no location is being
     * edited.
     */
    private PointF getSpriteCenter() {
        if (nowSL != null && seletVideoSticker != null) {
            RectF rect = new RectF(0, 0, seletVideoSticker.getWidth(), seletVideoSticker.getHeight());
            float[] pts = new float[]{rect.centerX(), rect.centerY()};
            nowSL.matrix.mapPoints(pts);
            return new PointF(pts[0], pts[1]);
        }
        return null;
    }

    public void playTime(long nowTime) {
        this.nowTime = nowTime;
        invalidate();
    }


    /**
     * Euclidean distance between the two points.
     */
    private float distance(PointF p1, PointF p2) {
        return (float) Math.sqrt((p2.x - p1.x) * (p2.x - p1.x) + (p2.y - p1.y)
                * (p2.y - p1.y));
    }

    public interface DrawStickerListener {

        void changeLocation();

        void onTouch();

        void selectSticker(VideoSticker videoSticker);
    }

    public void setListener(DrawStickerListener listener) {
        this.listener = listener;
    }

    /**
     * The view and the caller then share the same list object, and getVideoStickerList returns
     * that object itself.
     */
    public void setVideoStickerList(List<VideoSticker> videoStickerList) {
        this.videoStickerList = videoStickerList;
    }
}
