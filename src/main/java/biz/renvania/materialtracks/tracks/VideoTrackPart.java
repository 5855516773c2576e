/*
 * Draws one video clip on a timeline track and lets the user trim it by dragging its edge thumbs.
 * update() reads the media range and finds neighbouring transitions, then sets totalTime, the clip
 * width and location. applyLayout() and layoutRects() derive the clip path and the drawing,
 * selection, thumb and touch rects from location. draw() paints inside that clip and adds the
 * outlines on top. updateMediaRange() turns the media range into pixel drag limits for
 * postLeftThumb() and postRightThumb(); it reads values that update() sets, so update() runs first
 * for the limits to be current. Selection changes fade the select and text alpha through
 * SelectFadeTask on animRepeater.
 */
package biz.renvania.materialtracks.tracks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.materialtracks.R;
import biz.renvania.materialtracks.TrackResources;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import app.player.GlobalConfig;
import app.decor.PlaySpeedDecor;
import app.material.VideoTransitionMaterial;
import biz.renvania.ffplayerlibx.medias.base.MediaPart2;
import util.DensityUtil;
import track.overlay.KeyframeTrack;
import track.overlay.ThumbnailTrack;

/**
 * 轨道Widget 视频片段
 *
 *
 */
public class VideoTrackPart extends TrackItem {

    /**
     * drawDurationLabel picks one of these four formats by the size of totalTime.
     */
    private SimpleDateFormat millisFormat;
    private  SimpleDateFormat secondsFormat;
    private SimpleDateFormat minutesFormat;
    private SimpleDateFormat hoursFormat;

    /**
     * These are given in dp here, and the constructor overwrites each one with its pixel size.
     */
    private int labelPadding = 18;
    private float labelOffsetY = 5f;
    private float labelGap = 3f;

    /**
     * Records which edge the last thumb drag moved, so onPostLRThumb keeps the other edge's media
     * bound fixed; update() resets it to NONE.
     */
    protected enum DragSide {
        NONE,
        LEFT,
        RIGHT
    }
    protected DragSide dragSide = DragSide.NONE;

    protected Context context;

    /**
     * Starts in dp and is converted to pixels in the constructor; it serves as both the clip
     * corner radius and an inset for the duration label.
     */
    private int cornerRadius = 4;
    /**
     * Thumbnail strip that is replaced on every setPart and painted as the clip body whenever
     * mediaPart is non-null.
     */
    protected ThumbnailTrack frameWidget;
    /**
     * Keyframe overlay that is created once, faded along with the selection and drawn only while
     * the clip is selected.
     */
    protected KeyframeTrack selectWidget;
    private AnimEndListener animEndListener;

    /**
     * Pixel margin that a dragged edge must keep from the opposite edge, checked in postLeftThumb
     * and postRightThumb.
     */
    private long edgeGap;

    /**
     * Set in setPart only when the source part is a MediaPart2; while it is null, draw paints a
     * black body and updateMediaRange leaves the drag limits open.
     */
    protected MediaPart2 mediaPart;
    /**
     * Set by update() when a transition overlaps this edge. Each one trims transitionSpace off the
     * drawn body and adds its duration to totalTime during a drag.
     */
    private Material leftTransition;
    private Material rightTransition;
    protected float transitionSpace;

    /**
     * Source-time range of the media. update() reads it from mediaPart, and thumb drags recompute
     * one end of it.
     */
    protected long mediaStart;
    protected long mediaEnd;

    /**
     * When true, the selection frame is drawn rounded and the edge thumbs are not drawn.
     */
    protected boolean roundCorners;
    private ThumbMoveListener thumbListener;

    // 可移动边界
    protected float leftLimit;
    /**
     * Both limits are pixel x positions. Images and clips without media use 0 and Long.MAX_VALUE.
     */
    protected float rightLimit;

    private float lastDrawWidth;

    private Drawable leftThumbDrawable;
    private Drawable rightThumbDrawable;

    /**
     * drawRect is the body left after the transition insets. innerRect is location shrunk by 1 dp
     * on each side. selectRect widens innerRect back out by 1 dp.
     */
    protected RectF drawRect;
    protected RectF innerRect;
    protected RectF selectRect;
    protected Rect leftThumbRect;
    protected Rect rightThumbRect;
    /**
     * Thumb rects grown by 2 dp so they are easier to hit; selectLeftThumb and selectRightThumb
     * test against these.
     */
    protected RectF leftTouchRect;
    protected RectF rightTouchRect;
    protected Path clipPath;
    protected float selectStroke = 1.7f;
    /**
     * Thumb height, 2 dp taller than the track. thumbWidth is 0.2777 of it, so an innerHeight of
     * 36 px gives a thumb about 10 px wide.
     */
    protected float innerHeight;
    protected float thumbOffset;
    protected float thumbWidth;
    protected Paint bodyPaint;
    private Paint backgroundPaint;
    private Paint textPaint;
    private Paint maskPaint;
    private Paint selectPaint;
    private Paint blankPaint;
    private Paint movePaint;
    private Paint capPaint;
    /**
     * Playback multiple from PlaySpeedDecor. Media time equals timeline time multiplied by speed.
     */
    protected float speed = 1;

    protected float leftInset = 1.5f;
    protected float rightInset = 1.5f;

    //动画开关
    protected boolean noAnim;
    /**
     * True while SelectFadeTask runs; during that time setAlpha leaves the select and text paints
     * alone so it does not override the fade.
     */
    protected boolean animating;

    /**
     * True when the width from the duration fell below minPartWidth and was raised to it.
     */
    protected boolean shortTrack;
    // 等待移动状态
    private boolean waitMobile = false;
    /**
     * While waiting, the clip uses the fixed waitWidth and lockedLeftPadding instead of its
     * duration width and leftInset.
     */
    private int waitWidth = 60;
    private int lockedLeftPadding = 12;

    /**
     * Smallest pixel width for a trim. update() resets it to minTrackWidth plus transitionSpace
     * for each transition.
     */
    protected int minPartWidth = 15;

    /**
     * 构建视频片段
     */
    public VideoTrackPart() {
        // TrackResources.context has to be set before construction, because the resource lookups
        // below dereference it.
        context = TrackResources.context;
        // Zeroing the insets makes both paddings 0, so contentRect matches location horizontally.
        leftInset = rightInset = 0;
        this.transitionSpace = context.getResources().getDimension(R.dimen.track_video_trans_space);
        this.lockedLeftPadding = DensityUtil.dp2px(context, lockedLeftPadding);
        this.leftPadding = leftInset;
        this.rightPadding = rightInset;
        minPartWidth = minTrackWidth = DensityUtil.dp2px(GlobalConfig.context, 50);
        this.selectStroke = context.getResources().getDimension(R.dimen.track_video_select_stroke);
        this.cornerRadius = DensityUtil.dp2px(context, cornerRadius);
        this.thumbOffset = DensityUtil.dp2px(context, 10);
        this.labelOffsetY = DensityUtil.dp2px(context, labelOffsetY);
        this.labelGap = DensityUtil.dp2px(context, labelGap);
        // Uses trackHeight as it is at construction; update() recomputes this and thumbWidth from
        // the current height.
        this.innerHeight = trackHeight + DensityUtil.dp2px(context, 2);
        this.thumbWidth = 0.2777f * innerHeight;

        bodyPaint = new Paint();
        bodyPaint.setStyle(Paint.Style.FILL);
        bodyPaint.setColor(Color.parseColor("#6E6E6E"));

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#ffffff"));
        textPaint.setTypeface(TrackResources.boldTypeface);
        textPaint.setTextSize(DensityUtil.sp2px(context, 9.5f));
        textPaint.setShadowLayer(10, 1, 1, Color.parseColor("#2c000000"));

        maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL);

        selectPaint = new Paint();
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(selectStroke);
        selectPaint.setColor(Color.parseColor("#ffffff"));
        // The selection frame starts invisible until a selection fade or setSelectNoAnim raises
        // its alpha.
        selectPaint.setAlpha(0);

        blankPaint = new Paint();
        blankPaint.setStyle(Paint.Style.FILL);
        blankPaint.setColor(Color.BLACK);

        movePaint = new Paint();
        movePaint.setStyle(Paint.Style.STROKE);
        movePaint.setStrokeWidth(DensityUtil.dp2px(context, 1));
        movePaint.setColor(Color.parseColor("#FFDD00"));

        capPaint = new Paint();
        capPaint.setStyle(Paint.Style.FILL);
        capPaint.setStrokeWidth(leftInset);
        capPaint.setColor(TrackResources.getBackgroundColor());
        capPaint.setStrokeCap(Paint.Cap.ROUND);


        isMoveVertical = false;

        drawRect = new RectF();
        innerRect = new RectF();
        selectRect = new RectF();
        clipPath = new Path();
        leftThumbRect = new Rect();
        rightThumbRect = new Rect();
        leftTouchRect = new RectF();
        rightTouchRect = new RectF();

        // These fields are declared further down but must be allocated here, before layoutRects
        // uses contentRect.
        tempRect = new RectF();
        contentRect = new RectF();

        waitWidth = DensityUtil.dp2px(context, waitWidth);
        labelPadding  = DensityUtil.dp2px(context, labelPadding);

        // A whole-hour zone offset leaves the second and millisecond fields of an elapsed-time
        // value unchanged, and these patterns print no hour. For example, 5000 ms prints as "5.000"
        // and 12050 ms as "12.050".
        millisFormat = new SimpleDateFormat("s.SSS", Locale.US);
        millisFormat.setTimeZone(TimeZone.getTimeZone("GMT+12:00"));

        // Two-digit seconds serve labels from 10 s up; 12050 ms prints as "12.050".
        secondsFormat = new SimpleDateFormat("ss.SSS", Locale.US);
        secondsFormat.setTimeZone(TimeZone.getTimeZone("GMT+12:00"));

        // A whole-hour offset also leaves minutes unchanged, so 75500 ms prints as "01:15.500".
        minutesFormat = new SimpleDateFormat("mm:ss.SSS", Locale.US);
        minutesFormat.setTimeZone(TimeZone.getTimeZone("GMT+12:00"));

        // The hour field would shift with any zone offset, so a zero offset is used here; 3723000
        // ms prints as "1:02:03.000".
        hoursFormat = new SimpleDateFormat("H:mm:ss.SSS", Locale.US);
        hoursFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

    }

    //<方法>---------------------------------------------------------------------

    protected RectF contentRect;
    protected RectF tempRect;

    /**
     * Only the rects derived from location are refreshed here. The clip width itself is recomputed
     * by update().
     */
    @Override
    public void changeEndTime(long time) {
        part.setEndTime(time);
        layoutRects();
    }

    @Override
    public void changeStartTime(long time) {
        part.setStartTime(time);
        layoutRects();
    }

    /**
     * Draws totalTime as text at the top right of the clip. Below 10 s it uses "s.SSS" plus "s",
     * so 4500 ms becomes "4.500s". Below 60 s it uses "ss.SSS" plus "s", below one hour
     * "mm:ss.SSS", and beyond that the hour format.
     */
    private void drawDurationLabel(Canvas canvas) {
        Rect rect = new Rect();
        String text;
        if (totalTime < 10000){
            text = millisFormat.format(totalTime);
            text += "s";
        }else if(totalTime < 60000){
            text = secondsFormat.format(totalTime);
            text += "s";
        }else if(totalTime < 60 * 60000){
            text = minutesFormat.format(totalTime);
        }else {
            text = hoursFormat.format(totalTime);
        }

        textPaint.getTextBounds(text, 0, text.length(), rect);
        float w = textPaint.measureText(text);
        // Right-aligns the label within trackWidth. With left 100, trackWidth 300, padding 0, text
        // width 40, gap 3 and radius 4, x is 353.
        double x, y;
        // 右 + 边距
        x = innerRect.left + trackWidth - getRightPadding() - w - labelGap - cornerRadius;
        // getTextBounds gives a negative top relative to the baseline, so subtracting it puts the
        // text's top edge labelOffsetY below innerRect.top.
        y = labelOffsetY + innerRect.top - rect.top;
        // Pulls the label back inside visibleEnd when the clip runs past the visible area.
        if (x + w > visibleEnd) {
            x = visibleEnd - w - labelGap;
        }
        // Skips the label when that clamp pushes it to or past the clip's left edge.
        if (innerRect.left < x)
            canvas.drawText(text, (float) x, (float) y, textPaint);
    }

    /**
     * Derives every hit and drawing rect from location and then refreshes the thumb icons. Touch
     * tests match the clip only after this has run.
     */
    private void layoutRects(){

        float z = DensityUtil.dp2px(context, 1);
        // 内容 边框 高度
        innerRect.set(location.left + z, location.top, location.right - z, location.bottom);

        // 内容缩进框 描边
        contentRect.set(
                location.left + leftPadding,
                location.top,
                location.right - rightPadding,
                location.bottom
        );

        // 选择边
        z = DensityUtil.dp2px(context, 1);
        // Widening by the same 1 dp puts selectRect's sides back on location's sides.
        selectRect.set(innerRect.left - z, innerRect.top, innerRect.right + z, innerRect.bottom);

        // 绘制圆角
        if (contentRect.width() > 0 && contentRect.height() > 0) {
            // A radius larger than the width or height is dropped to 0, so a 3 px wide body with a
            // 4 px radius gets square corners. clipPath keeps its old value when contentRect is
            // empty.
            Path path = new Path();
            float r = cornerRadius;
            if (contentRect.width() < r) {
                r = 0;
            } else if (contentRect.height() < r) {
                r = 0;
            }
            path.addRoundRect(contentRect, r, r, Path.Direction.CW);
            clipPath = path;
        }

        // Centres the taller thumb on innerRect; for a track-high innerRect, the thumb overhangs
        // by 1 dp at the top and at the bottom.
        int top = Math.round(innerRect.top + (innerRect.height() - innerHeight) / 2);
        int bottom = Math.round(top + innerHeight);
        // The left thumb sits entirely outside innerRect's left edge, and the right thumb starts
        // at its right edge.
        int left = Math.round(innerRect.left - thumbWidth + 0);
        int right = Math.round(innerRect.right - 0);

        leftThumbRect.set(
                left, top,
                (int) (left + thumbWidth), bottom
        );

        rightThumbRect.set(
                right, top,
                (int) (right + thumbWidth), bottom
        );

        // 触摸框
        float outer = DensityUtil.dp2px(context, 2);
        float inner = DensityUtil.dp2px(context, 2);
        float h = DensityUtil.dp2px(context, 2);
        // Each touch rect reaches 2 dp past its thumb on the outer side, the inner side, the top
        // and the bottom.
        leftTouchRect.set(
                leftThumbRect.left - outer,
                leftThumbRect.top - h,
                leftThumbRect.right + inner,
                leftThumbRect.bottom + h
        );

        rightTouchRect.set(
                rightThumbRect.left - inner,
                rightThumbRect.top - h,
                rightThumbRect.right + outer,
                rightThumbRect.bottom + h
        );

        updateThumbState();
    }

    /**
     * Pushes the media range, speed and location into the thumbnail strip; it does nothing without
     * one.
     */
    private void syncFrameWidget(){

        if(frameWidget!=null){
            frameWidget.setStartOffset(mediaStart);
            frameWidget.setEndOffset(mediaEnd);
            frameWidget.setScale(speed);
            frameWidget.setBounds(location);
        }

    }

    /**
     * Switches an edge to its stop icon when that edge is within 10 px of its limit; for example,
     * a left value of 105 against a limit of 100 shows the stop icon.
     */
    private void updateThumbState() {
        // 靠近可移动边界时使用停止图标
        if (Math.abs(getLeftValue() - leftLimit) < 10) {
            leftThumbDrawable = context.getResources().getDrawable(R.mipmap.img_main_ctrl_l_stop);
        } else {
            leftThumbDrawable = context.getResources().getDrawable(R.mipmap.img_main_ctrl_l);
        }
        if (Math.abs(getRightValue() - rightLimit) < 10) {
            rightThumbDrawable = context.getResources().getDrawable(R.mipmap.img_main_ctrl_r_stop);
        } else {
            rightThumbDrawable = context.getResources().getDrawable(R.mipmap.img_main_ctrl_r);
        }
    }

    /**
     * Returns early on an empty drawRect. Otherwise it paints the body, mask and overlay inside
     * clipPath, then adds a move or selection outline outside the clip.
     */
    @Override
    public void draw(Canvas canvas) {

        if (drawRect.width() <= 0 || drawRect.height() <= 0) {
            return;
        }

        // The save count lets restoreToCount undo exactly this clip.
        int checkp = canvas.save();

        // 裁剪
        canvas.clipPath(clipPath);

        // 绘制主体
        if (mediaPart == null) {
            canvas.drawRect(drawRect, backgroundPaint);
        } else {
            if(frameWidget!=null){
                frameWidget.draw(canvas);
            }
        }

        canvas.drawRect(drawRect, maskPaint);
        drawOverlay(canvas);

        // After the restore the clip no longer applies, so the outlines below can reach past the
        // rounded body.
        canvas.restoreToCount(checkp);

        // 绘制移动
        if (isMove) {
            // The move outline takes precedence; while moving, the selection frame, label and
            // thumbs are not drawn.
            canvas.drawRect(drawRect, movePaint);
        } else // 绘制选中
            if (isSelect) {
                if (roundCorners) {
                    canvas.drawRoundRect(selectRect,
                            this.cornerRadius * 1.2f,
                            this.cornerRadius * 1.2f,
                            selectPaint);
                } else {
                    canvas.drawRect(selectRect, selectPaint);
                }
                if(selectWidget != null) {
                    selectWidget.draw(canvas);
                }
                drawDurationLabel(canvas);

                if (!roundCorners) {
                    if (leftThumbDrawable != null) {
                        // The thumbs take selectPaint's alpha, so they fade in and out with the
                        // frame.
                        leftThumbDrawable.setAlpha(selectPaint.getAlpha());
                        leftThumbDrawable.setBounds(leftThumbRect);
                        leftThumbDrawable.draw(canvas);
                    }
                    if (rightThumbDrawable != null) {
                        rightThumbDrawable.setAlpha(selectPaint.getAlpha());
                        rightThumbDrawable.setBounds(rightThumbRect);
                        rightThumbDrawable.draw(canvas);
                    }
                }
            }
    }

    /**
     * @return 左侧转场
     */
    public Material getLeftTransition() {
        return leftTransition;
    }

    /**
     * @return 选中框透明度
     */
    public int getSelectAlpha() {
        return selectPaint.getAlpha();
    }

    /**
     * @return 右侧转场
     */
    public Material getRightTransition() {
        return rightTransition;
    }

    public boolean isShortTrack() {
        return shortTrack;
    }

    /**
     * @return 移动状态
     */
    @Override
    public boolean isMove() {
        return isMove;
    }

    /**
     * Hook for subclasses. It is drawn inside the clip, after the mask and before the restore.
     */
    protected void drawOverlay(Canvas canvas){

    }

    /**
     * 设置无动画
     */
    public void setNoAnim(boolean noAnim) {
        // With this set, setSelect and setSelectNoAnim return before scheduling, and a running
        // SelectFadeTask returns without rescheduling.
        this.noAnim = noAnim;
    }

    /**
     * 设置动画结束监听器
     */
    public void setAnimEndListener(AnimEndListener animEndListener) {
        this.animEndListener = animEndListener;
    }

    /**
     * @param roundCorners 设置圆角
     */
    public void setRoundCorners(boolean roundCorners) {
        this.roundCorners = roundCorners;
    }

    /**
     * Shifts location by the drag deltas, then rebuilds drawRect; the full rect layout runs only
     * while selected.
     */
    @Override
    public synchronized void movePart(float dx, float dy) {
        location.left += dx;
        location.right += dx;
        location.top += dy;
        location.bottom += dy;
        updateDrawRect();
    }

    public void setTextAlpha(int alpha) {
        textPaint.setAlpha(alpha);
    }

    /**
     * 缩放更新 选中无动画
     */
    public void applyLayout(boolean noAnim) {
        // The flag decides both the body span and how much gets laid out. Without animation, or
        // while waiting, the body is location minus the paddings. Otherwise each transition trims
        // transitionSpace, so location 100..400 with both transitions and a space of 20 gives
        // 120..380.
        float origin = 0, end = 0;
        if (noAnim || waitMobile) {

            origin = location.left + leftPadding;
            end = location.right - rightPadding;
        } else {

            origin = location.left + (leftTransition != null ? transitionSpace : 0);
            end = location.right - (rightTransition != null ? transitionSpace : 0);
        }

        drawRect.set(origin, location.top, end, location.bottom);
        lastDrawWidth = drawRect.width();

        // True runs the full layoutRects. False rebuilds only the clip path from drawRect, using
        // the same radius rule as layoutRects.
        if (noAnim) {
            layoutRects();
        } else {
            if (drawRect.width() > 0
                    && drawRect.height() > 0) {
                Path path = new Path();
                float r = cornerRadius;
                if (drawRect.width() < r) {
                    r = 0;
                } else if (drawRect.height() < r) {
                    r = 0;
                }
                path.addRoundRect(drawRect, r, r, Path.Direction.CW);
                clipPath = path;
            }

            // Seeds innerRect and selectRect from location the first time, so a fade has a frame
            // to draw before layoutRects has run.
            if (innerRect.width() == 0) {
                innerRect.set(this.location);
                selectRect.set(this.location);
            }
        }
        syncFrameWidget();

        if(selectWidget != null){
            selectWidget.setBounds(location);
        }
    }

    /**
     * This item never reports containing another item.
     */
    @Override
    public boolean contains(TrackItem trackItem) {
        return false;
    }

    /**
     * Runs after one edge moved. It converts the new width, less any transition spaces, into time,
     * adds the transition durations back, and moves the dragged media bound. For example, 300 px
     * with one transition of space 20 and duration 500 converts 280 px, then adds 500 ms.
     */
    protected void onPostLRThumb() {
        trackWidth = location.width();

        double width = trackWidth;
        if (leftTransition != null) {
            width -= transitionSpace;
        }
        if (rightTransition != null) {
            width -= transitionSpace;
        }
        if(timePixConvert instanceof TimeConverter){
            // 预览时间适配算法
            totalTime = ((TimeConverter) timePixConvert).pixToTime2(width);
        }else {
            totalTime = pix2time(width);
        }

        if (leftTransition != null) {
            totalTime += leftTransition.getDuration();
        }
        if (rightTransition != null) {
            totalTime += rightTransition.getDuration();
        }
        // The side not being dragged keeps its media bound, and timeline time is multiplied by speed.
        // For example, totalTime 4000, speed 2 and mediaEnd 10000 give mediaStart 2000.
        if (dragSide == DragSide.LEFT) {
            mediaStart = (long) (mediaEnd - totalTime * speed);
        } else if (dragSide == DragSide.RIGHT) {
            mediaEnd = (long) (mediaStart + totalTime * speed);
        }
        updateDrawRect();
        syncFrameWidget();

        if(frameWidget != null) {
            // Called after the offsets and bounds are synced, so the strip works from the new
            // range.
            frameWidget.getThumbnails();
        }

        layoutRects();
    }

    /**
     * The base class moves location, and drawRect is then rebuilt to follow it.
     */
    @Override
    public synchronized void postLeftMobile(float dx) {
        super.postLeftMobile(dx);
        updateDrawRect();
    }

    @Override
    public void postLeftThumb(float dx) {
        float newLeft = location.left + dx;
        // Rejects the drag when the new left passes leftLimit or comes within edgeGap of the right
        // edge, and tells the listener to stop.
        if ((leftLimit > newLeft) || (newLeft >= location.right - edgeGap)) { // 边界
            if (thumbListener != null) {
                thumbListener.onStopLeftThumb();
            }
            return;
        }

        // Only shrinking drags are checked against minPartWidth. With right 400, minPartWidth 60
        // and newLeft 350, 350 > 340 stops the drag.
        if (dx > 0 && newLeft > location.right - minPartWidth) { // 最小轨道宽度
            if (thumbListener != null) {
                thumbListener.onStopLeftThumb();
            }
            return;
        }
        // location must change before onPostLRThumb, which reads location.width().
        location.left += dx;

        dragSide = DragSide.LEFT;
        onPostLRThumb();
        if (thumbListener != null) {
            thumbListener.onLeftThumb(dx);
        }
    }

    @Override
    public synchronized void postLocationData(float dx, float dy, float left, float top) {
        super.postLocationData(dx, dy, left, top);
        updateDrawRect();
    }

    @Override
    public synchronized void postRightMobile(float dx) {
        super.postRightMobile(dx);
        updateDrawRect();
    }

    @Override
    public void postRightThumb(float dx) {
        float newRight = location.right + dx;
        // Mirrors the left thumb. With left 100 and minPartWidth 60, a shrinking newRight of 150
        // is below 160 and stops the drag.
        if ((rightLimit < newRight ) || (newRight <= location.left + edgeGap)) {
            if (thumbListener != null) {
                thumbListener.onStopRightThumb();
            }
            return;
        }

        if (dx < 0 && newRight < location.left + minPartWidth) {
            if (thumbListener != null) {
                thumbListener.onStopRightThumb();
            }
            return;
        }
        location.right += dx;
        dragSide = DragSide.RIGHT;
        onPostLRThumb();
        if (thumbListener != null) {
            thumbListener.onRightThumb(dx);
        }
    }

    @Override
    public synchronized void postTopMobile(float dy) {
        super.postTopMobile(dy);
        updateDrawRect();
    }

    /**
     * Computes the pixel drag limits from how much unused media lies before mediaStart and after
     * mediaEnd, scaled by speed. It also refreshes the speed and the widget bounds.
     */
    public void updateMediaRange() {

        if (part instanceof PlaySpeedDecor) {
            speed = ((PlaySpeedDecor) part).getSpeedMultiple();
        }
        if (mediaPart != null) {
            // Images have no source length to run out of, so their edges are left unbounded.
            if (mediaPart.getMediaType() == MediaPath.MediaType.IMAGE) {
                leftLimit = 0;
                rightLimit = Long.MAX_VALUE;
            } else {
                // left
                long start = Math.round(this.part.getStartTime() - mediaStart / speed);
                if (leftTransition != null) {
                    start += leftTransition.getDuration();
                }

                if(timePixConvert instanceof TimeConverter){
                    leftLimit = (float) (((TimeConverter) timePixConvert).timeToPix(start));
                } else {
                    leftLimit = (float) time2pix(start);
                }

                // right
                if(mediaPart.getMediaSource()==null){
                    // Returning here leaves rightLimit at its previous value, skips the
                    // transitionSpace adjustments and skips the widget bound updates below.
                    return;
                }
                long distance = mediaPart.getMediaSource().getSourceTime() - mediaEnd;
                // Adds the remaining source time, converted to timeline time. With source 20000,
                // mediaEnd 10000, speed 2 and end 9000, it gives 14000.
                long end = Math.round(this.part.getEndTime() + distance / speed);
                if (rightTransition != null) {
                    end -= rightTransition.getDuration();
                }
                if(timePixConvert instanceof TimeConverter){
                    rightLimit = (float) (((TimeConverter) timePixConvert).timeToPix(end));
                } else {
                    rightLimit = (float) time2pix(end);
                }

                if (leftTransition != null) {
                    // Transition widths are added only after both limits are in pixels, which
                    // widens the range by transitionSpace on each side that has a transition.
                    leftLimit -= transitionSpace;
                }
                if (rightTransition != null) {
                    rightLimit += transitionSpace;
                }
            }

        } else {
            leftLimit = 0;
            rightLimit = Long.MAX_VALUE;
        }

        // 边窗
        if (selectWidget != null) {
            selectWidget.setBounds(location);
        }
        // 画面
        if (frameWidget != null) {
            frameWidget.setBounds(location);
        }

    }

    /**
     * Uses the enlarged touch rect from the last layoutRects call.
     */
    @Override
    public boolean selectLeftThumb(float x, float y) {
        return this.leftTouchRect.contains(x, y);
    }

    @Override
    public boolean selectRightThumb(float x, float y) {
        return rightTouchRect.contains(x, y);
    }

    @Override
    public void setAlpha(int alpha) {
        bodyPaint.setAlpha(alpha);
        // Select and text alpha follow only while the clip is selected and not fading, so a
        // running fade keeps control of them.
        if (isSelect && !animating) {
            textPaint.setAlpha(alpha);
            selectPaint.setAlpha(alpha);
        }

        if (frameWidget != null) {
            frameWidget.setAlpha(alpha);
        }
    }

    public void setMaskColor(int color) {
        maskPaint.setColor(color);
    }

    /**
     * The body paint dims to alpha 200 while moving and returns to opaque afterwards.
     */
    @Override
    public void setMove(boolean isMove) {
        super.setMove(isMove);
        if (this.isMove) {
            bodyPaint.setAlpha(200);
        } else {
            bodyPaint.setAlpha(255);
        }
    }

    @Override
    public void setPart(Material part) {
        super.setPart(part);
        // mediaPart keeps its previous value when the source part is not a MediaPart2.
        if (part.getMediaPart() != null) {
            if (part.getMediaPart().getSourcePart() instanceof MediaPart2)
                this.mediaPart = part.getMediaPart().getSourcePart();
        }
        if (frameWidget != null) {
            removeTrackWidget(frameWidget);
        }
        // Each new part gets a fresh thumbnail strip, and the old one is removed first so only one
        // stays registered.
        frameWidget = new ThumbnailTrack(this);
        addTrackWidget(frameWidget);

        if (selectWidget == null) {
            selectWidget = new KeyframeTrack(this);
            addTrackWidget(selectWidget);
        }
    }

    /**
     * 播放选中动画
     *
     * @param select 选中
     */
    @Override
    public void setSelect(boolean select) {
        // A repeated request does nothing. Selecting sets the base state at once; deselecting
        // leaves it set until the fade finishes. With noAnim set, it returns after that step,
        // skipping layout and the fade.
        if (isSelect == select) {
            return;
        }
        if (select) {
            super.setSelect(true);
        }
        if (noAnim) {
            return;
        }

        // Selecting lays out the full rects; deselecting uses the transition-trimmed body.
        applyLayout(select);

        // Without animRepeater, no fade runs and the alphas stay where they are.
        if (animRepeater == null) return;

        animating = true;

        SelectFadeTask task = new SelectFadeTask(select);
        // 更红动画 开始
        animRepeater.runInMainAndRepaint(task);

    }

    public void setSelectNoAnim(boolean selected) {
        if (isSelect == selected) {
            return;
        }
        if (selected) {
            super.setSelect(true);
        }
        // While selecting, isSelect is already true here, so this runs the full layoutRects.
        updateDrawRect();
        if (noAnim) {
            return;
        }
        if (animRepeater == null) return;
        animRepeater.runInMainAndRepaint(new Runnable() {
            @Override
            public void run() {
                // Jumps the alphas straight to fully on or fully off in one posted frame, instead
                // of fading them.
                if (selected) {
                    selectPaint.setAlpha(255);
                    textPaint.setAlpha(255);
                    if (selectWidget != null)
                        selectWidget.setAlpha(255);
                } else {
                    selectPaint.setAlpha(0);
                    textPaint.setAlpha(0);
                    if (selectWidget != null)
                        selectWidget.setAlpha(0);
                }
                if (!selected) {
                    VideoTrackPart.super.setSelect(false);
                    updateDrawRect();
                }
                animRepeater.invalidate();
            }
        });
    }

    public void setThumbMoveListener(ThumbMoveListener thumbMoveListener) {
        this.thumbListener = thumbMoveListener;
    }

    @Override
    public void setTopMobile(float top) {
        // A new top also resets the bottom to top plus trackHeight.
        if (this.location.top == top){
            return;
        }
        this.location.top = top;
        this.location.bottom = top + trackHeight;
        updateDrawRect();
    }

    /**
     * Nothing is laid out here; update() picks up the new height for innerHeight, thumbWidth and
     * location.
     */
    public void setTrackHeight(float trackHeight) {
        this.trackHeight = trackHeight;
    }

    public void setWaitMobile(boolean waitMobile) {
        this.waitMobile = waitMobile;
    }

    /**
     * Media或Transition的信息变了，更新显示
     */
    @Override
    public void update() {
        // Recomputes everything with the clip placed at the origin.
        update(0, 0);
    }

    /**
     * Passes the selection state as the layout flag, so a selected clip gets its full rects
     * rebuilt.
     */
    public void updateDrawRect() {
        applyLayout(isSelect);
    }

    /**
     * 更新视图数据
     */
    public void update(float left, float top) {
        // Rebuilds the clip's state from its material. It reads the media range, finds the
        // transitions, sets totalTime and the minimum width, picks the width and padding, and
        // finally sets location.
        if (mediaPart != null) {
            this.mediaStart = mediaPart.getStartSourceTime();
            this.mediaEnd = mediaPart.getEndSourceTime();
        }
        leftTransition = null;
        rightTransition = null;
        Material parent = part.getParent();
        if (parent != null) {
            for (int i = 0; i < parent.getMaterialSize(); i++) {
                Material mat = parent.getMaterial(i);
                if (mat instanceof VideoTransitionMaterial) {
                    // A transition counts as the left one when it ends before this clip ends and
                    // covers the point half its duration after the clip starts. For a clip of
                    // 10000–20000 and a transition of 9600–10600, the point is 10500. When several
                    // transitions match, the last one wins.
                    if (mat.getEndTime() < part.getEndTime() &&
                            (mat.contains(part.getStartTime() + mat.getDuration() / 2))) {
                        leftTransition = mat;
                    }

                    if (mat.getStartTime() > part.getStartTime() &&
                            (mat.contains(part.getEndTime() - mat.getDuration() / 2))) {
                        rightTransition = mat;
                    }
                }
            }
        }

        // A trim recomputes totalTime in onPostLRThumb, and update() replaces it again with the
        // part's duration.
        this.totalTime = part.getDuration();
        dragSide = DragSide.NONE;
        innerHeight = trackHeight + DensityUtil.dp2px(context, 2);
        thumbWidth = 0.2777f * innerHeight;
        minPartWidth = minTrackWidth;
        if (leftTransition != null) {
            minPartWidth += transitionSpace;
        }
        if (rightTransition != null) {
            minPartWidth += transitionSpace;
        }

        if(this.waitMobile){
            trackWidth = waitWidth;
        }else {
            // pxTimeScale is pixels per second, so 2500 ms at 100 px/s gives 250 px. At 1000 ms
            // with minPartWidth 150, the 100 px is raised to 150 and the clip is marked short.
            trackWidth = (totalTime / 1000f) * pxTimeScale;
            if (trackWidth < minPartWidth) {
                shortTrack = true;
                trackWidth = minPartWidth;
            } else {
                shortTrack = false;

            }
        }

        if (waitMobile) {
            leftPadding = lockedLeftPadding;
        } else {
            this.leftPadding = leftInset;
        }

        // Width comes from trackWidth and height from trackHeight, placed at the given corner.
        location.set(left, top, (float) (left + trackWidth), top + trackHeight);

    }

    //<回调接口>-------------------------------------------------------------------------

    public interface TimeConverter extends TrackItem.TimePixConvert{

        /**
         * Used in place of the base conversions whenever timePixConvert implements this interface:
         * timeToPix for drag limits, pixToTime2 for trimmed widths.
         */
        double timeToPix(long time);

        long pixToTime2(double pix);

    }

    /**
     * Fired when a selection fade reaches its end, whether it was fading in or out.
     */
    public interface AnimEndListener {
        void onAnimEnd();
    }

    //<内部类>--------------------------------------------------------------------------

    public class SelectFadeTask implements Runnable {

        /**
         * Each run computes one frame and reposts itself until 300 ms have passed since its first
         * run.
         */
        final long durationMs = 300;
        long startTime = -1;
        boolean selecting;

        public SelectFadeTask(boolean selecting) {

            this.selecting = selecting;
        }

        @Override
        public void run() {
            // With noAnim set, the task stops without its end steps or the end callback.
            if (VideoTrackPart.this.noAnim) return;

            // The clock starts on the first frame that runs, not when the task is created.
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            }
            // 时间
            double _time = Math.min(durationMs, (System.currentTimeMillis() - startTime));

            // Elapsed time is capped at durationMs, so the last frame passes the full duration to
            // easeOut with start 0 and change 255.
            double cur = easeOut(_time, 0, 255, durationMs);
            // 更新动画发 属性

            int alpha = (int) cur;
            if (selecting) {
                selectPaint.setAlpha(alpha);
                textPaint.setAlpha(alpha);
                if (selectWidget != null)
                    selectWidget.setAlpha(alpha);
            } else {

                // Deselecting runs the same curve in reverse, from 255 down to 0.
                selectPaint.setAlpha(255 - alpha);
                textPaint.setAlpha(255 - alpha);
                if (selectWidget != null)
                    selectWidget.setAlpha(255 - alpha);
            }
            // 更新画面
            if (_time < durationMs) {
                // The next frame is posted only while time remains, so the end steps run exactly
                // once.
                animRepeater.runInMainAndRepaint(this);
            } else {

                // A deselect is committed only after the frame has fully faded, and the layout is
                // then redone without the selection.
                if (!selecting) {
                    VideoTrackPart.super.setSelect(false);
                    updateDrawRect();
                }
                animRepeater.invalidate();
                // callback
                if (animEndListener != null) {
                    animEndListener.onAnimEnd();
                }
                animating = false;
            }
        }

    }
}
