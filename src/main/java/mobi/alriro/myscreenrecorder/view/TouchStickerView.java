/*
 * Draws the project's stickers that are visible at the current playback time and turns touches on
 * a bordered TouchVideoSticker into placement data. A press starts LONG_TOUCH. Moving past a small
 * threshold within 200ms switches to CHANGE_STICKER_LOCATION, which adds a new show state at the
 * current time and then either scales and rotates its matrix or records positions. Holding longer
 * switches to RECORD_ING, which asks the listener to play and records the sticker center on each
 * move and each playTime tick. Lifting, cancelling or nearing the project end pauses and resets,
 * and playTime must be fed from playback for nowTime to advance.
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

import util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.sticker.util.Vector2;

public class TouchStickerView extends View {
    private VideoProject videoProject;
    private TouchStickerListener listener;
    /**
     * Replaced by the project's sticker list in setVideoProject, so add and delete then work on
     * that list.
     */
    private List<VideoSticker> videoStickerList;
    /**
     * Current playback time in the units used by sticker start/end times and the project duration;
     * it changes only through playTime.
     */
    private long nowTime;

    private float mScaleFactor = 1f;
    private long longTouchTime = 200;//长触动作时间间隔限制 毫秒
    /**
     * Set on press and reset to -1 once the gesture type is decided or stopped.
     */
    private long firstTimestamp;//长触动作用到 第一次事件时间戳
    /**
     * Matrix of the selected sticker captured on press; CHANGE_STICKER_LOCATION replaces it with a
     * copy and then mutates that copy.
     */
    private Matrix scaleAndRotateMat;
    private TouchVideoSticker seletVideoSticker;


    private PointF touchPoint;    //实时的触摸点
    /**
     * stickerCenter accumulates finger deltas, so recorded points keep the offset between the
     * finger and the sticker's start point.
     */
    private PointF sCenter, stickerCenter;  //行为对象中心点、实际标签中心点
    private PointF mCenter;


    protected enum ActionType {
        NONE, //无
        LONG_TOUCH, // 长按
        RECORD_ING,//录制中，开启了录制
        CHANGE_STICKER_LOCATION//改变标签位置 只能是 长按时调用
    }

    private ActionType actionType = ActionType.NONE;

    /**
     * Converted to px in iniView, e.g. 1dp becomes 3px at density 3.
     */
    private float longTouchLocationBorder = 1;//长触动作时 判断开始改变实际位置的移动距离 dp
    /**
     * E.g. with a duration of 10000, presses are refused and recording stops once nowTime passes
     * 9900.
     */
    private long timeBorderOffset = 100;//长触动作时 判断时间 到 视频结尾 偏移限制 当前时间+offset大于时长 视为结束

    public TouchStickerView(Context context) {
        super(context);
        iniView();
    }

    public TouchStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }


    /**
     * 两点之间的距离
     */
    private float distance(PointF p1, PointF p2) {
        // Euclidean distance between the two points.
        float mx = p2.x, my = p2.y;
        return (float) Math.sqrt((mx - p1.x) * (mx - p1.x) + (my - p1.y) * (my - p1.y));
    }

    /**
     * 获取标签界面中心点
     */
    private PointF getSpriteCenter() {
        // Returns null unless a press on a bordered sticker captured a matrix.
        if (scaleAndRotateMat == null || seletVideoSticker == null) {
            return null;
        }
        // Maps the sticker's local center through its show matrix at nowTime into view
        // coordinates.
        RectF rect = new RectF(0, 0, seletVideoSticker.getWidth(), seletVideoSticker.getHeight());
        Matrix usedMatrix = seletVideoSticker.getShowMatrix(nowTime);
        float[] pts = new float[2];
        pts[0] = rect.centerX();
        pts[1] = rect.centerY();
        usedMatrix.mapPoints(pts);
        return new PointF(pts[0], pts[1]);
    }

    private void iniView() {
        videoStickerList = new ArrayList<>();
        touchPoint = new PointF();
        sCenter = new PointF();
        longTouchLocationBorder = DensityUtil.dip2px(getContext(), longTouchLocationBorder);
    }

    /**
     * Clears the selection, so the next press has to hit a sticker again.
     */
    public void addVideoSticker(VideoSticker videoSticker) {
        videoStickerList.add(videoSticker);
        seletVideoSticker = null;

        invalidate();
    }

    /**
     * The sticker is released after it is removed from the list.
     */
    public void delVideoSticker(VideoSticker videoSticker) {
        videoStickerList.remove(videoSticker);
        videoSticker.release();
        seletVideoSticker = null;
        invalidate();
    }

    /**
     * Resets the gesture to NONE and tells the listener to pause.
     */
    private void stopRecord() {
        if (listener != null) {
            listener.onPause();
        }
        firstTimestamp = -1;
        scaleAndRotateMat = null;
        actionType = ActionType.NONE;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        for (VideoSticker vs : videoStickerList) {
            // Visibility is inclusive at both the start and end times.
            if (vs.getStartTime() <= nowTime && nowTime <= vs.getEndTime()) {
                vs.draw(canvas, nowTime);

            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (videoProject == null) {
                return false;
            }
            // Returning false here means the view receives no further events for this gesture.
            if (nowTime > videoProject.getDuration() - timeBorderOffset) {
                return false;
            }
            firstTimestamp = System.currentTimeMillis();
            this.actionType = ActionType.LONG_TOUCH;
            // Scans in list order. A bordered TouchVideoSticker under the finger is captured and
            // consumes the gesture. An unbordered one is reported through selectSticker and the
            // scan goes on, and any other sticker type ends the scan.
            for (VideoSticker vs : videoStickerList) {


                if (vs.getStartTime() <= nowTime && nowTime <= vs.getEndTime() && vs.contains(event.getX(), event.getY(), nowTime)) {
                    if (vs instanceof TouchVideoSticker) {
                        seletVideoSticker = (TouchVideoSticker) vs;

                        if (seletVideoSticker.isShowBorder()) {
                            scaleAndRotateMat = seletVideoSticker.getScaleAndRotateMat(nowTime);
                            touchPoint.x = event.getX();
                            touchPoint.y = event.getY();
                            PointF pointF = seletVideoSticker.getPointLocation(nowTime);
                            if (pointF != null) {
                                // Dragging starts from the sticker's recorded point if it has one,
                                // otherwise from the touch point.
                                stickerCenter = new PointF(pointF.x, pointF.y);
                            } else {
                                stickerCenter = new PointF(touchPoint.x, touchPoint.y);
                            }
                        } else {

                            if (listener != null) {
                                listener.selectSticker(seletVideoSticker);
                                invalidate();
                            }
                            continue;
                        }
                        return true;
                    }
                    break;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {    //手指在屏幕移动
            float x, y;
            // Offset since the last processed touch point.
            x = event.getX() - touchPoint.x;
            y = event.getY() - touchPoint.y;
            float diffX = Math.abs(x);
            float diffY = Math.abs(y);
            stickerCenter.x = stickerCenter.x + x;
            stickerCenter.y = stickerCenter.y + y;

            //判断当前的行为类型
            if (actionType == ActionType.LONG_TOUCH) {
                // Within 200ms, movement beyond the threshold on either axis starts a relocation;
                // the first move after 200ms starts recording, even if the finger has not moved.
                if ((System.currentTimeMillis() - firstTimestamp) < longTouchTime) {  //时间判断

                    if (diffX > longTouchLocationBorder || diffY > longTouchLocationBorder) {
                        actionType = ActionType.CHANGE_STICKER_LOCATION;
                        firstTimestamp = -1;
                        // The copy becomes both the new show state's matrix and scaleAndRotateMat,
                        // so later scale and rotate steps change that state from nowTime onward.
                        Matrix newMat = new Matrix(scaleAndRotateMat);
                        // If the sticker has been recorded before, its touch data is cut at
                        // nowTime and the listener refreshes the sticker's times.
                        if (seletVideoSticker.isChangeEndTime()) {
                            if (seletVideoSticker.reTouchDataEnd(nowTime)) {
                                if (listener != null) {
                                    listener.updateStickerTime();
                                }
                            }
                        }
                        StickerShowState stickerShowState = new StickerShowState();
                        stickerShowState.matrix = newMat;
                        stickerShowState.startTime = nowTime;
                        seletVideoSticker.addStickerLocat(stickerShowState);
                        scaleAndRotateMat = newMat;
                    }
                } else {
                    actionType = ActionType.RECORD_ING;
                    firstTimestamp = -1;
                    // Marks the sticker so a later relocation truncates this recording.
                    seletVideoSticker.setChangeEndTime(true);
                    if (listener != null) {
                        listener.onPlay();
                    }
                }
            }
            //判断动作
            if (seletVideoSticker != null) {
                if (actionType == ActionType.CHANGE_STICKER_LOCATION) {
                    //如果已经开始了改变位置
                    if (scaleAndRotateMat != null) {
                        mCenter = getSpriteCenter();
                        if (seletVideoSticker.getTouchType() == VideoSticker.TouchType.ROTATE) {
                            //旋转
                            float mDist = distance(mCenter, touchPoint);
                            float cDist = distance(mCenter, new PointF(event.getX(), event.getY()));
                            mScaleFactor = cDist / mDist;


                            PointF pf1 = mCenter;
                            PointF pf2 = touchPoint;
                            Vector2 s = new Vector2(pf1.x, pf1.y);
                            Vector2 e1 = new Vector2(pf2.x, pf2.y);
                            e1.sub(s);
                            Vector2 e2 = new Vector2(event.getX(), event.getY());
                            e2.sub(s);
                            // 两个向量夹角的弧度
                            float cos = e2.angle(e1);
                            float rotAngle = (float) Math.toDegrees(cos);

                            // Scale is applied first, then rotation, both about the sticker
                            // center.
                            scaleAndRotateMat.postScale(mScaleFactor, mScaleFactor, mCenter.x, mCenter.y);//基于中心缩放
                            scaleAndRotateMat.postRotate(rotAngle, mCenter.x, mCenter.y);//基于中心旋转
                        } else {
                            seletVideoSticker.addTouchPoint(stickerCenter.x, stickerCenter.y, nowTime);
                        }
                    }
                } else if (actionType == ActionType.RECORD_ING) {
                    seletVideoSticker.addTouchPoint(stickerCenter.x, stickerCenter.y, nowTime);
                }
                // The reference point advances only while a sticker is selected.
                touchPoint.x = event.getX();
                touchPoint.y = event.getY();
            }
            invalidate();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Lifting the finger or a cancelled gesture ends any drag or recording and calls onPause.
            stopRecord();
        }
        return false;
    }


    public void playTime(long time) {
        nowTime = time;
        if (videoProject != null) {
            // Playback reaching the end threshold ends any ongoing gesture.
            if (nowTime > videoProject.getDuration() - timeBorderOffset) {
                stopRecord();
            } else if (actionType == ActionType.RECORD_ING) {
                if (seletVideoSticker != null && stickerCenter != null) {
                    // Also records on each time tick, so a finger held still still produces points
                    // over time.
                    seletVideoSticker.addTouchPoint(stickerCenter.x, stickerCenter.y, nowTime);
                }

            }
        }

        invalidate();
    }

    public void setListener(TouchStickerListener listener) {
        this.listener = listener;
    }

    public void setVideoProject(VideoProject videoProject) {
        this.videoProject = videoProject;
        // Needs a non-null project.
        videoStickerList = videoProject.getVideoStickers();
    }

    public interface TouchStickerListener {
        public void updateStickerTime();

        public void selectSticker(VideoSticker videoSticker);

        public void onPlay();

        public void onPause();
    }

}
