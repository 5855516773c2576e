/*
 * Draws one material's block on an editing timeline and lets the user trim it by dragging handles
 * at either end. Fields such as location, part, the paddings, pxTimeScale and the selection flags
 * come from TrackItem. This class turns the part's duration into a pixel width, derives the inner
 * draw rect, rounded clip path and handle rects from location, and paints them in draw. Every
 * geometry change runs the same chain: location changes, then updateDrawRect, which calls
 * updateThumbRects and then the subclass hook onUpdateDrawRect. Selection changes are animated
 * through animRepeater, which fades selectPaint's alpha.
 */
package mobi.alriro.myscreenrecorder.tracks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.materialtracks.TrackResources;
import biz.renvania.materialtracks.tracks.TrackItem;
import mobi.alriro.myscreenrecorder.R;

import util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import app.material.VideoTransitionMaterial;

/**
 * Subclasses paint the content through drawPart and laterDrawPart, set the drag limits in
 * updateBorder, and react to layout through the on* hooks.
 */
public abstract class AbstractTrackView extends TrackItem {
    protected float speed = 1.0f;
    // 轨道最小宽度(px)
    protected int minTrackWidth = 5;
    // 绘画的宽度
    private float drawTrackWidth;
    /**
     * Taken from the static TrackResources.context in the constructor, so that must be set before
     * any track is built; it is used for dp conversion and for loading drawables.
     */
    protected Context context;
    // 图标宽高
    protected float buttonWidth, buttonHeight;
    private int videoShowTimeVideoWidth = 18;//视频展示时长的宽度
    private float textTopPadding = 5;//上面空白
    private float textRightPadding = 6;//右边空白

    /**
     * Only the handle rects and rounded mask are refreshed here; location keeps its old width
     * until update() recomputes it from the part's new duration.
     */
    @Override
    public void changeEndTime(long time) {
        part.setEndTime(time);
        updateThumbRects();
    }

    @Override
    public void changeStartTime(long time) {
        part.setStartTime(time);
        updateThumbRects();
    }

    @Override
    public void draw(Canvas canvas) {
        // A collapsed rect draws nothing, for example when the paddings add up to more than the
        // width.
        if (drawPartRect.width() <= 0 || drawPartRect.height() <= 0)
            return;
        // The clip applies only to the content, the mask and the overlay; the outline and handles
        // come after the restore because the left handle sits outside selectRect.
        int count = canvas.save();
        canvas.clipPath(roundMaskPath);
        drawPart(canvas);
        RectF c = new RectF(drawPartRect.left, drawPartRect.top, drawPartRect.right, drawPartRect.bottom);
        canvas.drawRect(c, maskPaint);
        // While the track is unselected and neither moving nor waiting, the top layer is drawn
        // here; when selected it is drawn after the dark overlay instead, so it stays above it.
        if(!isSelect && !isMove && !isWaitMobile){
            laterDrawPart(canvas);
        }
        // 画选中框
        if (isSelect) {
            // The overlay tracks the outline's fade at 20 percent: an outline alpha of 255 gives
            // an overlay alpha of 51.
            selectMaskPaint.setAlpha((int) (0.2f * selectPaint.getAlpha()));
            canvas.drawRect(selectRect, selectMaskPaint);
            laterDrawPart(canvas);
        }
        canvas.restoreToCount(count);
        int px4 = DensityUtil.toPx(context, 4f);
        // The outline is drawn in every state; its visibility depends only on selectPaint's alpha,
        // which the select animations drive.
        canvas.drawRoundRect(selectRect, px4, px4, selectPaint);
        //====绘制选中效果====
        if (isMove) {
            canvas.drawRect(drawPartRect, movePaint);
        } else {
            if (isSelect) {
                selectMaskPaint.setAlpha((int) (0.2f * selectPaint.getAlpha()));
                if (leftThumb != null) {
                    leftThumb.setAlpha(selectPaint.getAlpha());
                    leftThumb.setBounds(leftThumbRect);
                    leftThumb.draw(canvas);
                }
                if (rightThumb != null) {
                    rightThumb.setAlpha(selectPaint.getAlpha());
                    rightThumb.setBounds(rightThumbRect);
                    rightThumb.draw(canvas);
                }
            }
        }

        //====绘制选中效果end====
    }



    public int getSelectAlpha() {
        return selectPaint.getAlpha();
    }

    @Override
    public boolean isMove() {
        return isMove;
    }

    public boolean isWaitMobile() {
        return isWaitMobile;
    }

    @Override
    public boolean contains(TrackItem item) {
        return false;
    }

    @Override
    public synchronized void movePart(float left, float top) {
        location.left += left;
        location.right += left;
        location.top += top;
        location.bottom += top;

        updateDrawRect();
    }

    @Override
    protected long pix2time(double pix) {
        return (long) (pix / pxTimeScale * 1000.0);
    }

    @Override
    protected double time2pix(double time) {
        return time / 1000.0 * pxTimeScale;
    }

    @Override
    public synchronized void postLeftMobile(float left) {
        super.postLeftMobile(left);
        updateDrawRect();
    }

    // touch event
    @Override
    public void postLeftThumb(float left) {
        float l = location.left + left;
        if (leftBorder <= l && l < location.right - transBorder) {
            // 左边不能移动超过最小值
            if (!(left > 0 && l > location.right - minTrackWidth)) {
                location.left += left;
                touchThumbType = TouchThumbType.LEFT;
                onPostLRThumb();
                if (thumbMoveListener != null) {
                    thumbMoveListener.onLeftThumb(left);
                }
            } else {
                if (thumbMoveListener != null) {
                    thumbMoveListener.onStopLeftThumb();
                }
            }
        } else {
            if (thumbMoveListener != null) {
                thumbMoveListener.onStopLeftThumb();
            }
        }
    }

    @Override
    public synchronized void postLocationData(float left, float top, float right, float bottom) {
        super.postLocationData(left, top, right, bottom);
        updateDrawRect();
    }

    @Override
    public synchronized void postRightMobile(float right) {
        super.postRightMobile(right);
        updateDrawRect();
    }

    @Override
    public void postRightThumb(float right) {
        float r = location.right + right;
        if (rightBorder >= r && r > location.left + transBorder) {
            // 右边不能移动超过最小值
            if (!(right < 0 && r < location.left + minTrackWidth)) {
                location.right += right;
                touchThumbType = TouchThumbType.RIGHT;
                onPostLRThumb();
                if (thumbMoveListener != null) {
                    thumbMoveListener.onRightThumb(right);
                }
            } else {
                if (thumbMoveListener != null) {
                    thumbMoveListener.onStopRightThumb();
                }
            }
        } else {

            if (thumbMoveListener != null) {
                thumbMoveListener.onStopRightThumb();
            }
        }
    }

    @Override
    public synchronized void postTopMobile(float top) {
        super.postTopMobile(top);
        updateDrawRect();
    }

    @Override
    public void update() {
        update(0, 0);
    }
    /**
     * When set, the track takes a fixed width and the small padding, and draw skips the top layer;
     * the new value applies from the next update call.
     */
    private boolean isWaitMobile = false;

    /**
     * The width comes from the duration: 2000 ms at 50 px/s gives 100 px. updateBorder runs first
     * so the subclass limits are ready, and the handle state is reset. This method does not call
     * updateDrawRect itself; that is left to onUpdate.
     */
    public void update(float left, float top) {
        totalTime = part.getDuration();
        touchThumbType = TouchThumbType.NONE;
        updateBorder();
        if(!isWaitMobile) {
            trackWidth = totalTime / 1000f * pxTimeScale;
        }else{
            trackWidth = mobileTrackWidth;
        }

        if (isWaitMobile) {
            leftPadding = smallPadding;
        } else {
            leftPadding = leftDefaultPadding;
        }

        location.set(left, top, (float) (left + trackWidth), trackHeight + top);

        onUpdate();
    }

    protected abstract void onSetAlpha(int alpha);

    /**
     * Turns the trimmed pixel width back into time: 150 px at 100 px/s gives 1500 ms. The draw
     * rect is rebuilt before onPostLRThumbed so the subclass sees the new geometry.
     */
    protected void onPostLRThumb() {
        totalTime = pix2time(trackWidth = location.width());
        updateDrawRect();
        onPostLRThumbed();
        updateThumbRects();
    }

    protected abstract void onPostLRThumbed();

    protected abstract void onUpdate();

    protected abstract void onUpdateDrawRect();

    /**
     * drawPartRect is location inset by leftPadding and rightPadding. The transition-aware mask
     * below is rebuilt only while the track is unselected.
     */
    public void updateDrawRect() {
        drawPartRect.set(location.left + leftPadding, location.top, location.right - rightPadding, location.bottom);
        drawTrackWidth = drawPartRect.width();
        if (!isSelect) {
            // 背景遮罩
            Path path = new Path();
            if (drawPartRect.width() > 0 && drawPartRect.height() > 0) {
                float round = AbstractTrackView.this.round;
                // Corners become square when the rect is smaller than the radius in either
                // direction; with a 14 px radius and a width of 10 px the path is a plain
                // rectangle.
                if (drawPartRect.width() < round || drawPartRect.height() < round) {
                    path.addRoundRect(drawPartRect, 0, 0, Path.Direction.CW);
                } else {
                    path.addRoundRect(drawPartRect, round, round, Path.Direction.CW);
                }
            }
            Material left = null, right = null;
            Material parent = part.getParent();
            if (parent != null) {
                // A sibling transition counts as the left neighbour if it ends before this part
                // ends and covers the point half its duration after this part's start. For a part
                // at 1000–5000 and a transition at 800–1600 (800 ms), the point 1400 lies inside
                // it, so it is the left one. The right neighbour is the mirror case.
                for (int i = 0; i < parent.getMaterialSize(); i++) {
                    Material material = parent.getMaterial(i);
                    if (material instanceof VideoTransitionMaterial) {
                        if (material.getEndTime() < part.getEndTime() && material.contains(part.getStartTime() + material.getDuration() / 2)) {
                            left = material;
                        }
                        if (material.getStartTime() > part.getStartTime() && material.contains(part.getEndTime() - material.getDuration() / 2)) {
                            right = material;
                        }
                    }
                }
            }
            // Reset each time, then set to the pixel widths of the neighbouring transitions; the
            // handle drags keep at least this much width.
            transBorder = 0;
            if (left != null) {
                // 100 / 2f is 50.0, so the span covers the transition plus 50 ms: 800 ms at 100
                // px/s gives (int) 85 px.
                int px = (int) time2pix(left.getDuration() + 100 / 2f);
                transBorder += px;
                if (!isSelect && !isWaitMobile && drawPartRect.width() > 0 && drawPartRect.height() > 0) {
                    Path p = new Path();
                    p.reset();
                    // A triangle from the top-left corner, along the top edge by px and down to
                    // the bottom-left corner; it is subtracted from the mask so the left edge
                    // slants.
                    p.moveTo(drawPartRect.left, drawPartRect.top);
                    p.lineTo(drawPartRect.left + px, drawPartRect.top);
                    p.lineTo(drawPartRect.left, drawPartRect.bottom);
                    p.lineTo(drawPartRect.left, drawPartRect.top);
                    p.close();
                    path.op(p, Path.Op.DIFFERENCE);
                    transLineRect.set(location.left + px, location.top, location.left, location.bottom);
                    transLinePaint.setAlpha(255);
                } else {
                    // Alpha 0 hides the transition line paint whenever no slanted left edge was
                    // cut.
                    transLinePaint.setAlpha(0);
                }
            } else {
                transLinePaint.setAlpha(0);
            }
            if (right != null) {
                int px = (int) time2pix(right.getDuration() + 100 / 2f);
                transBorder += px;
                if (!isSelect && !isWaitMobile && drawPartRect.width() > 0 && drawPartRect.height() > 0) {
                    Path p = new Path();
                    p.reset();
                    // Right-side triangle: from px left of the bottom-right corner, to that
                    // corner, then up to the top-right corner, subtracted the same way.
                    p.moveTo(drawPartRect.right - px, drawPartRect.bottom);
                    p.lineTo(drawPartRect.right, drawPartRect.bottom);
                    p.lineTo(drawPartRect.right, drawPartRect.top);
                    p.moveTo(drawPartRect.right - px, drawPartRect.bottom);
                    p.close();
                    path.op(p, Path.Op.DIFFERENCE);
                }
            }
            roundMaskPath = path;
        }
        // 缩略图浮标
        updateThumbRects();
        onUpdateDrawRect();
    }

    /**
     * Picks the handle drawables first, then lays out the select rect, the rounded mask and the
     * handle rects. The left handle sits outside the left edge and the right handle just inside
     * the right edge, each overlapping the rect by 0.5 dp.
     */
    private void updateThumbRects() {
        updateThumbState();
        // 选中框
        selectRect.set(location.left + leftPadding, location.top, location.right - rightPadding, location.bottom);
        // 圆角遮罩
        RectF maskRect = new RectF(location.left + leftPadding, location.top, location.right - rightPadding, location.bottom);
        float corner = 0;
        if (maskRect.width() > 0 && maskRect.height() > 0) {
            Path path = new Path();
            if (!(maskRect.width() < round) && !(maskRect.height() < round)) {
                corner = round;
            }
            path.addRoundRect(maskRect, corner, corner, Path.Direction.CW);
            roundMaskPath = path;
        }
        // Handles are centred vertically: a 60 px rect with 40 px handles puts their top 10 px
        // below the rect's top.
        float left, right, top = selectRect.top + (selectRect.height() - buttonHeight) / 2;
        float bottom = top + buttonHeight;
        float bolder = DensityUtil.toPx(context, 0.5f);

        left = selectRect.left - buttonWidth + bolder;
        right = selectRect.right - bolder;
        if (leftThumb != null) {
            leftThumbRect.set((int) left, (int) top, (int) (left + buttonWidth), (int) bottom);
        }
        if (rightThumb != null) {
            rightThumbRect.set((int) right, (int) top, (int) (right + buttonWidth), (int) bottom);
        }
        // Touch rects extend 2 dp past each handle on every side so they are easier to hit than
        // the drawn icons.
        float sl = DensityUtil.toPx(context, 2f);
        float sr = DensityUtil.toPx(context, 2f);
        float sh = DensityUtil.toPx(context, 2f);
        if (leftThumb != null) {
            leftTouchRect.set(leftThumbRect.left - sl, leftThumbRect.top - sh, leftThumbRect.right + sr, leftThumbRect.bottom + sh);
        }
        if (rightThumb != null) {
            rightTouchRect.set(rightThumbRect.left - sr, rightThumbRect.top - sh, rightThumbRect.right + sl, rightThumbRect.bottom + sh);
        }
    }

    /**
     * Within 10 px of its border, an edge shows the "stop" drawable. A fresh Drawable is loaded on
     * every call, which replaces any alpha set on the old one.
     */
    protected void updateThumbState() {
        if (Math.abs(getLeftValue() - leftBorder) < 10) {
            leftThumb = ContextCompat.getDrawable(context, leftStopThumbID);
        } else {
            leftThumb = ContextCompat.getDrawable(context, leftThumbID);
        }
        if (Math.abs(getRightValue() - rightBorder) < 10) {
            rightThumb = ContextCompat.getDrawable(context, rightStopThumbID);
        } else {
            rightThumb = ContextCompat.getDrawable(context, rightThumbID);
        }
    }

    protected abstract void updateBorder();

    // touch event
    @Override
    public boolean selectLeftThumb(float px, float py) {
        // Hit-tests against the enlarged touch rect, not against the drawn handle.
        return leftTouchRect.contains(px, py);
    }

    @Override
    public boolean selectRightThumb(float px, float py) {
        return rightTouchRect.contains(px, py);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        onSetAlpha(alpha);
    }

    private CheckSelectListener checkSelectListener;

    public void setCheckSelectListener(CheckSelectListener checkSelectListener) {
        this.checkSelectListener = checkSelectListener;
    }

    public void setLeftDefaultPadding(int px) {
        leftDefaultPadding = px;
    }

    public void setLeftPadding(int px) {
        leftPadding = px;
    }
    private int leftStopThumbID;//跟到头时的样式（左）
    private int leftThumbID;//左边样式
    private int rightStopThumbID;//跟到头时的样式（右）
    private int rightThumbID;//右边样式


    public void setLeftStopThumbID(int leftStopThumbID) {//跟到头时的样式（左边）
        this.leftStopThumbID = leftStopThumbID;
    }

    public void setLeftThumbID(int leftThumbID) {//左边样式
        this.leftThumbID = leftThumbID;
    }

    public void setMaskColor(int color) {
        maskPaint.setColor(color);
    }

    @Override
    public void setMove(boolean move) {
        super.setMove(move);
        if (move) {
            paint.setAlpha(200);
        } else {
            paint.setAlpha(255);
        }
    }

    @Override
    public void setPart(Material part) {
        // The superclass stores the part first, so the subclass hook can read it.
        super.setPart(part);
        preSetPart(part);
    }

    protected abstract void preSetPart(Material part);

    public void setRightDefaultPadding(float px) {
        rightDefaultPadding = px;
    }


    public void setRightPadding(int px) {
        rightPadding = px;
    }

    public void setRightStopThumbID(int rightStopThumbID) {
        this.rightStopThumbID = rightStopThumbID;
    }

    public void setRightThumbID(int rightThumbID) {
        this.rightThumbID = rightThumbID;
    }

    public void setRound(int round) {
        this.round = round;
    }

    @Override
    public void setSelect(boolean select) {
        // Selecting sets the flag at once, but deselecting leaves it set until the animation ends,
        // so the track keeps its selected look, fading out, for those 300 ms.
        if (this.isSelect == select)
            return;
        // updateDrawRect runs before the animation starts, so it rebuilds the geometry while the
        // flag still shows the old state on deselect.
        if (select) {
            super.setSelect(select);
        }
        updateDrawRect();
        if (animRepeater == null)
            return;
        animRepeater.runInMainAndRepaint(new SelectAnimTask(select));
    }

    public void setBottomMobile(float bottomMobile) {

    }

    /**
     * Runs repeatedly on animRepeater, easing selectPaint's alpha over 300 ms. Selecting raises it
     * from 0 toward 255 and deselecting lowers it from 255 toward 0.
     */
    public class SelectAnimTask implements Runnable {
        final long duration = (long) (3.f * 100);// 专场时间300ms
        boolean selected;
        long startTime = -1;
        public SelectAnimTask(boolean selected) {
            this.selected = selected;
        }

        @Override
        public void run() {

            // The start time is taken on the first frame, not when the task is built, so queue
            // delay does not shorten the fade.
            if (startTime == -1)
                startTime = System.currentTimeMillis();
            double pass = (System.currentTimeMillis() - startTime);
            // Clamping makes the last frame land exactly on 0 or 255.
            if (pass > duration)
                pass = duration;
            int alpha = (int) easeOut(pass, 0, 255, duration);
            selectPaint.setAlpha(selected ? alpha : 255 - alpha);
            if (pass < duration) {
                animRepeater.runInMainAndRepaint(this);
            } else {
                // Only here, after the fade, is the flag cleared on deselect and the unselected
                // mask rebuilt.
                if (!selected) {
                    AbstractTrackView.super.setSelect(false);
                    updateDrawRect();
                }
                animRepeater.invalidate();

                // 动画结束，选中状态切换完成
                if (checkSelectListener != null) {
                    checkSelectListener.onSelectChecked();
                }
            }
        }
    }

    /**
     * Same flag handling as setSelect, but the alpha jumps straight to 255 or 0 in one posted
     * task, and CheckSelectListener is not notified.
     */
    public void setSelectNoAnim(boolean select) {

        if (this.isSelect == select)
            return;
        if (select) {
            super.setSelect(select);
        }
        updateDrawRect();
        if (animRepeater == null)
            return;
        animRepeater.runInMainAndRepaint(new Runnable() {
            @Override
            public void run() {
                if (!select) {//没选择
                    AbstractTrackView.super.setSelect(false);
                    updateDrawRect();
                }
                selectPaint.setAlpha(select ? 255 : 0);
                animRepeater.invalidate();
            }
        });
    }

    public void setThumbMoveListener(ThumbMoveListener l) {
        thumbMoveListener = l;
    }

    @Override
    public void setTopMobile(float top) {
        if (location.top == top)
            return;
        location.top = top;
        location.bottom = top + trackHeight;

        updateDrawRect();
    }

    /**
     * Read only by update and setTopMobile, so a new height applies at the next of those calls.
     */
    public void setTrackHeight(float trackHeight) {
        this.trackHeight = trackHeight;
    }

    public void setWaitMobile(boolean b) {
        isWaitMobile = b;
    }

    protected abstract void drawPart(Canvas canvas);
    protected abstract void laterDrawPart(Canvas canvas);

    /**
     * Fired once when a SelectAnimTask reaches its full 300 ms.
     */
    public interface CheckSelectListener {
        void onSelectChecked();
    }

    protected float selectStrokeWidth = 1.7f;
    protected float leftDefaultPadding = 0;// 轨道左边距
    protected float rightDefaultPadding = 4;// UI右边距
    protected int smallPadding = 0;


    /**
     * The total pixel width of the transitions next to this part, recomputed in updateDrawRect and
     * used as the minimum width when trimming.
     */
    protected long transBorder;
    /**
     * Pixel limits for the left and right handles, set by subclasses in updateBorder.
     */
    protected float leftBorder, rightBorder;
    protected Drawable leftThumb, rightThumb;
    private SimpleDateFormat secondsFormat;
    private SimpleDateFormat paddedSecondsFormat;
    private final SimpleDateFormat minutesSecondsFormat;
    private SimpleDateFormat hoursMinutesSecondsFormat;
    protected float thumbLineHeight;
    private ThumbMoveListener thumbMoveListener;

    protected Paint paint;
    private Paint maskPaint;
    private Paint selectPaint;
    private Paint selectMaskPaint;
    private Paint movePaint;
    private Paint transLinePaint;


    /**
     * Starts as a dp value and is replaced by its pixel value in the constructor.
     */
    private int round = 7;
    private int mobileTrackWidth = 60;

    protected RectF drawPartRect;// 可绘画区域
    protected RectF selectRect;
    protected Path roundMaskPath;
    protected Rect leftThumbRect, rightThumbRect;
    protected RectF leftTouchRect, rightTouchRect;
    protected RectF transLineRect;

    /**
     * Records which handle moved last; update resets it to NONE.
     */
    protected TouchThumbType touchThumbType = TouchThumbType.NONE;

    enum TouchThumbType {
        NONE, LEFT, RIGHT
    }

    /**
     * Reads the paddings and handle sizes from dimension resources. selectStrokeWidth is read from
     * resources and then overwritten with 2 dp when selectPaint is set up.
     */
    public AbstractTrackView() {
        smallPadding = DensityUtil.toPx(context = TrackResources.context, 0);
        leftDefaultPadding = context.getResources().getDimension(2131166585);
        rightPadding = rightDefaultPadding = context.getResources().getDimension(2131166585);
        selectStrokeWidth = context.getResources().getDimension(2131166584);
        round = DensityUtil.toPx(context, round);
        thumbLineHeight = DensityUtil.toPx(context, 10f);
        textTopPadding = DensityUtil.toPx(context, textTopPadding);
        textRightPadding = DensityUtil.toPx(context, textRightPadding);

        buttonWidth = context.getResources().getDimension(2131166583);
        buttonHeight = context.getResources().getDimension(2131166582);

        paint = new Paint();
        paint.setStyle(Style.FILL);
        paint.setColor(Color.parseColor("#6E6E6E"));

        maskPaint = new Paint();
        maskPaint.setStyle(Style.FILL);
        maskPaint.setColor(Color.TRANSPARENT);
        maskPaint.setAntiAlias(true);

        selectPaint = new Paint();
        selectPaint.setAntiAlias(true);
        selectPaint.setStyle(Style.STROKE);
        selectPaint.setStrokeWidth(selectStrokeWidth = DensityUtil.toPx(context, 2f));
        selectPaint.setColor(Color.parseColor("#FF6600"));
        selectPaint.setAlpha(255);

        selectMaskPaint = new Paint();
        selectMaskPaint.setAntiAlias(true);
        selectMaskPaint.setStyle(Style.FILL);
        selectMaskPaint.setColor(0xFF000000);

        movePaint = new Paint();
        movePaint.setStyle(Style.STROKE);
        movePaint.setStrokeWidth(DensityUtil.toPx(context, 1f));
        movePaint.setColor(Color.parseColor("#3290FF"));

        transLinePaint = new Paint();
        transLinePaint.setAntiAlias(true);
        transLinePaint.setStyle(Style.FILL);
        // The stroke width is twice the left padding, read from resources above.
        transLinePaint.setStrokeWidth(leftDefaultPadding * 2);
        transLinePaint.setColor(Color.parseColor("#232224"));
        transLinePaint.setStrokeCap(Paint.Cap.ROUND);

        isMoveVertical = false;

        drawPartRect = new RectF();
        selectRect = new RectF();
        roundMaskPath = new Path();
        leftThumbRect = new Rect();
        rightThumbRect = new Rect();
        leftTouchRect = new RectF();
        rightTouchRect = new RectF();
        transLineRect = new RectF();

        // These fields are converted in place: their initializers hold dp and from here on they
        // hold pixels.
        minTrackWidth = DensityUtil.toPx(context, minTrackWidth);
        mobileTrackWidth = DensityUtil.toPx(context, mobileTrackWidth);
        videoShowTimeVideoWidth = DensityUtil.toPx(context, videoShowTimeVideoWidth);

        secondsFormat = new SimpleDateFormat("s", Locale.US);
        secondsFormat.setTimeZone(TimeZone.getTimeZone("GMT+12:00"));

        paddedSecondsFormat = new SimpleDateFormat("ss", Locale.US);
        paddedSecondsFormat.setTimeZone(TimeZone.getTimeZone("GMT+12:00"));

        minutesSecondsFormat = new SimpleDateFormat("mm:ss", Locale.US);
        minutesSecondsFormat.setTimeZone(TimeZone.getTimeZone("GMT+12:00"));

        hoursMinutesSecondsFormat = new SimpleDateFormat("H:mm:ss", Locale.US);
        hoursMinutesSecondsFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        // Default handle drawables; the setters can replace them, and updateThumbState picks up
        // the change.
        leftStopThumbID = R.mipmap.img_main_ctrl_l_stop;
        leftThumbID = R.mipmap.img_main_ctrl_l;

        rightStopThumbID = R.mipmap.img_main_ctrl_r_stop;
        rightThumbID = R.mipmap.img_main_ctrl_r;
    }

}
