/*
 * An abstract timeline track for one material, laid out from the location rectangle it inherits
 * and drawn as a rounded bar with optional edge handles when selected. Position changes flow
 * through refreshLayout, which rebuilds the hit rectangle, the drawn trackRect, its 1dp inner rect
 * and the handle rects, and pushes the bounds to the keyframe listener. Vertical moves update
 * location at once, while trackRect slides there over 300 ms through the repainter. Moves that
 * arrive mid-slide wait in pendingActions. Horizontal drags snap to the snapper's points, and
 * handle drags keep a minimum pixel width and report to ThumbMoveListener.
 */
package biz.renvania.materialtracks.tracks;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import snap.SnapHelper;
import biz.renvania.materialtracks.R;
import biz.renvania.materialtracks.TrackResources;
import util.DensityUtil;
import track.overlay.KeyframeTrack;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 素材轨道组件
 */
public abstract class MaterialTrack extends TrackItem {

  // 垂直滑动队列
  protected final Queue<Runnable> pendingActions;
  protected Context context;
  protected float thumbWidth;
  protected float thumbHeight;
  protected float smallHeight;
  protected float cornerRadius;
  protected float thumbCornerRadius;
  protected float smallCornerRadius;

  /**
   * Pixels of the track's left edge that lie before the visible start; 0 when the left edge is
   * visible.
   */
  protected float leftClipOffset;

  protected Paint trackPaint;
  protected Paint movePaint;
  protected Paint fillPaint;
  protected Paint thumbBackPaint;
  /**
   * Its alpha drives how visible the handles are; it starts at 0, so handles stay hidden until
   * setAlpha raises it.
   */
  protected Paint fadePaint;
  protected Paint roundStrokePaint;
  protected RectF trackRect;
  protected RectF smallTrackRect;

  /**
   * Hit area for the whole track: location grown by 7dp on each side.
   */
  protected RectF touchRect;
  protected Rect leftThumbRect;
  protected Rect rightThumbRect;
  protected RectF leftThumbInner;
  protected RectF rightThumbInner;
  protected RectF leftTouchRect;
  protected RectF rightTouchRect;

  protected RectF innerRect;

  protected boolean roundStyle;

  protected ThumbMoveListener thumbMoveListener;
  protected boolean dragging;

  /**
   * 起止点支持
   */
  protected long minTimeSpan = 500;
  /**
   * Pixel positions that swap a handle for the stop image; -1 means there is none.
   */
  protected float leftStopX = -1;
  protected float rightStopX = -1;

  protected boolean animateEnabled = true;
  protected boolean animating;
  /**
   * Last target top passed to animateTop; a repeat call with the same value is ignored while the
   * track already sits there.
   */
  protected float pendingTop;
  boolean enabled = true;
  protected KeyframeTrack listener;
  protected SnapHelper snapper;

  protected Drawable leftThumbDrawable;
  protected Drawable rightThumbDrawable;

  public MaterialTrack() {
    context = TrackResources.context;
    // Dimensions are read from the shared TrackResources context, so it must be set before any
    // track is built.
    trackHeight = context.getResources().getDimension(R.dimen.track_streamer_touch_height);
    leftPadding = rightPadding = DensityUtil.dip2px(context, 1);
    thumbWidth = context.getResources().getDimension(R.dimen.touch_track_button_width);
    // The handle is about 1.47 times as tall as it is wide.
    thumbHeight = thumbWidth * 1.473f;
    smallHeight = context.getResources().getDimension(R.dimen.track_streamer_touch_small_height);
    cornerRadius = DensityUtil.dip2px(context, 6);
    thumbCornerRadius = DensityUtil.dip2px(context, 6);
    smallCornerRadius = 0;
    trackPaint = new Paint();
    trackPaint.setStyle(Paint.Style.FILL);
    trackPaint.setStrokeWidth(DensityUtil.dip2px(context, 1));
    trackRect = new RectF();
    smallTrackRect = new RectF();
    movePaint = new Paint();
    movePaint.setStyle(Paint.Style.FILL);
    fillPaint = new Paint();
    fillPaint.setStyle(Paint.Style.FILL);
    thumbBackPaint = new Paint();
    thumbBackPaint.setStyle(Paint.Style.FILL);
    thumbBackPaint.setColor(Color.WHITE);
    fadePaint = new Paint();
    roundStrokePaint = new Paint();
    roundStrokePaint.setStyle(Paint.Style.STROKE);
    roundStrokePaint.setStrokeWidth(DensityUtil.dip2px(context, 2));
    roundStrokePaint.setColor(Color.parseColor("#aaffffff"));
    // Stroke, fade and handle paints start fully transparent, so a new track shows no handle
    // decoration.
    roundStrokePaint.setAlpha(0);
    fadePaint.setAlpha(0);
    thumbBackPaint.setAlpha(0);

    touchRect = new RectF();
    leftThumbRect = new Rect();
    rightThumbRect = new Rect();
    leftThumbInner = new RectF();
    rightThumbInner = new RectF();
    leftTouchRect = new RectF();
    rightTouchRect = new RectF();
    innerRect = new RectF();

    pendingActions = new LinkedBlockingQueue<>();
  }

  /**
   * 延迟设置轨道顶值
   */
  private void applyTopLater(float top) {
    animateTop(top);
  }

  /**
   * Slides trackRect to endTop; without a repainter it snaps trackRect to location's top and
   * bottom and returns.
   */
  protected void animateTop(float endTop) {
    // A repeat request for a target the track already sits at does nothing.
    if (pendingTop == endTop && trackRect.top == endTop) return;
    pendingTop = endTop;

    if (animRepeater == null) {
        trackRect.top = location.top;
        trackRect.bottom = location.bottom;
        updateInnerRect();
        return;
    }

    animating = true;
    float startTop = trackRect.top;
    float distance = Math.abs(endTop - startTop);
    ValueAnimator animator = ValueAnimator.ofFloat(0, distance);
    // Moves longer than one row ease in and out; shorter ones only decelerate.
    if (Math.abs(distance) > context.getResources().getDimension(R.dimen.track_streamer_row_height)) {
      animator.setInterpolator(new AccelerateDecelerateInterpolator());
    } else {
      animator.setInterpolator(new android.view.animation.DecelerateInterpolator());
    }

    final long duration = 300;
    animator.setDuration(duration);

    // The animator is never started. Each frame sets its play time from wall-clock time since the
    // first frame, then reposts itself until 300 ms have passed. For example, from top 100 to 40
    // the distance is 60, and the top goes 100 minus 0..60, ending at 40.
    animRepeater.runInMainAndRepaint(new Runnable() {
      long startTime = -1;
      @Override
      public void run() {
        if (startTime == -1) startTime = System.currentTimeMillis();

        long elapsed = Math.min(duration, System.currentTimeMillis() - startTime);

        animator.setCurrentPlayTime(elapsed);
        float factor = (float) animator.getAnimatedValue();
        float currentTop;
        if (startTop < endTop) currentTop = startTop + factor;
        else currentTop = startTop - factor;
        moveTopTo(currentTop);

        if (elapsed < duration) {
          animRepeater.runInMainAndRepaint(this);
        } else {
          animating = false;
          animRepeater.invalidate();
          // When the slide finishes, a queued move (the newest target) runs next; only when none
          // is waiting is the layout refreshed.
          if (!pendingActions.isEmpty()) {
            pendingActions.poll().run();
          } else {
            refreshLayout();
          }
        }
      }
    });
  }

  protected void drawHandles(Canvas canvas) {
    // Handles appear only on the selected track. The overlay draws first, so handles sit above it.
    if (isSelect) {
      drawOverlay(canvas);
      if (!roundStyle) {
        thumbBackPaint.setColor(trackPaint.getColor());
        // Square style: each handle's inner rect is filled in the track colour at the fade alpha,
        // then the drawable is drawn over it.
        thumbBackPaint.setAlpha(fadePaint.getAlpha());

        if (leftThumbDrawable != null) {
          leftThumbDrawable.setAlpha(fadePaint.getAlpha());
          canvas.drawRect(leftThumbInner, thumbBackPaint);
          leftThumbDrawable.setBounds(leftThumbRect);
          leftThumbDrawable.draw(canvas);
        }
        if (rightThumbDrawable != null) {
          rightThumbDrawable.setAlpha(fadePaint.getAlpha());
          canvas.drawRect(rightThumbInner, thumbBackPaint);
          rightThumbDrawable.setBounds(rightThumbRect);
          rightThumbDrawable.draw(canvas);
        }
      } else {
        // Round style draws only a stroke around innerRect, at 70% of the fade alpha; fade 255
        // gives 178.
        roundStrokePaint.setAlpha((int) (fadePaint.getAlpha() * 0.7f));
        canvas.drawRoundRect(innerRect, thumbCornerRadius, thumbCornerRadius, roundStrokePaint);
      }
    }
  }

  @Override
  public void changeEndTime(long endTime) {
    if (part != null) {
      long st = part.getStartTime();
      if (endTime - st < minTimeSpan) {
        endTime = st + minTimeSpan;
      }
      part.setEndTime(endTime);
    }
  }

  @Override
  public void changeStartTime(long startTime) {
    if (part != null) {
      long et = part.getEndTime();
      if (et - startTime < minTimeSpan) {
        startTime = et - minTimeSpan;
      }
      part.setStartTime(startTime);
    }
  }

  @Override
  public boolean contains(TrackItem trackItem) {
    double left = this.location.left;
    double rigth = location.right;
    double lastLeft = trackItem.getLeftValue();
    double lastRight = trackItem.getRightValue();
    return (left <= lastLeft && lastLeft <= rigth) ||
        (left <= lastRight && lastRight <= rigth) ||
        (lastLeft <= left && rigth <= lastRight);
  }

  @Override
  public void draw(Canvas canvas) {
    // An empty rect, for example before the first layout, draws nothing.
    if (trackRect.width() <= 0 || trackRect.height() <= 0) return;

    if (this.dragging) {
      canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, movePaint);
    } else if (isSmall) {
      float cy = smallHeight / 2;
      RectF r = trackRect;
      float mc = r.top + r.height() / 2;
      smallTrackRect.set(r.left, mc - cy, r.right, mc + cy);
      canvas.drawRoundRect(smallTrackRect, smallCornerRadius, smallCornerRadius, trackPaint);
    } else {
      canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, trackPaint);
    }

    // Body and handles are skipped in the small form.
    if (!isSmall) {
      drawBody(canvas);
      drawHandles(canvas);
    }
  }

  public ThumbMoveListener getThumbMoveListener() {
    return thumbMoveListener;
  }

  protected abstract void drawOverlay(Canvas canvas);

  protected abstract void drawBody(Canvas canvas);

  /**
   * Insets trackRect by 1dp on each side; handle placement and the round-style stroke depend on
   * it, so it must follow every trackRect change.
   */
  protected void updateInnerRect() {
    float dp1 = DensityUtil.dip2px(context, 1);
    innerRect.left = trackRect.left + dp1;
    innerRect.right = trackRect.right - dp1;
    innerRect.top = trackRect.top + dp1;
    innerRect.bottom = trackRect.bottom - dp1;
  }

  public void setSnapper(SnapHelper snapper) {
    this.snapper = snapper;
  }

  @Override
  public boolean isMove() {
    return dragging;
  }

  public void setRoundStyle(boolean roundStyle) {
    this.roundStyle = roundStyle;
  }

  public void setAnimateEnabled(boolean animateEnabled) {
    this.animateEnabled = animateEnabled;
  }

  /**
   * While a slide runs, trackRect is left alone so the animation keeps control of it; the touch
   * rect and handles still update.
   */
  protected void refreshLayout() {
    float dp7 = DensityUtil.dip2px(context, 7);
    RectF r = location;
    touchRect.set(r.left - dp7, r.top - dp7, r.right + dp7, r.bottom + dp7);

    float left = r.left + leftPadding;
    float right = r.right - rightPadding;
    if (!animating) {
      trackRect.set(left, r.top, right, r.bottom);
      updateInnerRect();
    }
    if (isSelect) updateThumbRects();
    if (listener != null) {
      listener.setBounds(location);
    }
  }

  /**
   * Keeps trackRect as tall as location. Handle rects are rebuilt even when the track is not
   * selected.
   */
  protected void moveTopTo(float top) {
    trackRect.top = top;
    trackRect.bottom = top + location.height();
    updateInnerRect();
    updateThumbRects();
    if (listener != null) {
      listener.setBounds(location);
    }
  }

  /**
   * 横向移动时吸附到附近的吸附点
   */
  @Override
  public void movePart(float dx, float dy) {
    if (dx != 0) {
      if (snapper != null) {
        double[] snapPoints = snapper.getSnapPoints();
        double snapOffset = snapper.getSnapOffset();
        double snapRange = snapper.getSnapRange();
        double maxSnapSpeed = snapper.getMaxSnapSpeed();
        if (snapPoints != null && snapPoints.length > 0) {
          for (double point : snapPoints) {
            if (Math.abs(dx) < maxSnapSpeed) {
              float left = this.location.left;
              if (point - snapRange < left && left < point + snapRange) {
                dx = (float) (point + snapOffset) - left;
                break;
              }
            }
          }
        }
      }
    }
    this.location.left += dx;
    this.location.right += dx;
    this.location.top += dy;
    this.location.bottom += dy;
    refreshLayout();
  }

  /**
   * -1 means no stop point; update copies this into leftStopX.
   */
  protected float getLeftStopX() {
    return -1;
  }

  protected float getRightStopX() {
    return -1;
  }
  /**
   * Handles are centred vertically on innerRect. The left one sits outside its left edge with a
   * 1dp overlap, and the right one starts 1dp inside its right edge. Int truncation can shift them
   * by under a pixel.
   */
  protected void updateThumbRects() {
    float orangeStroke = DensityUtil.dip2px(context, 2);
    float dp1 = DensityUtil.dip2px(context, 1);

    float by = innerRect.top + (innerRect.height() - thumbHeight) / 2;
    float by2 = by + thumbHeight;

    float bx1 = innerRect.left - thumbWidth + dp1;
    float bx2 = innerRect.right - dp1;

    leftThumbRect.set((int) bx1, (int) by, (int) (bx1 + thumbWidth), (int) by2);
    rightThumbRect.set((int) bx2, (int) by, (int) (bx2 + thumbWidth), (int) by2);

    // The filled handle background is the handle rect inset by a 2dp stroke.
    leftThumbInner.set(bx1 + orangeStroke, by + orangeStroke, bx1 + thumbWidth - orangeStroke, by2 - orangeStroke);
    rightThumbInner.set(bx2 + orangeStroke, (int) by + orangeStroke, bx2 + thumbWidth - orangeStroke, by2 - orangeStroke);

    float leftWide = DensityUtil.dip2px(context, 25);     // 向左扩大
    float leftMulti = DensityUtil.dip2px(context, 7);
    float leftMultV = DensityUtil.dip2px(context, 7);
    // Touch areas reach 25dp outward and 7dp inward and vertically, so handles are easy to grab at
    // the track ends.
    leftTouchRect.set(leftThumbRect.left - leftWide, leftThumbRect.top - leftMultV, leftThumbRect.right + leftMulti, leftThumbRect.bottom + leftMultV);

    float rightWide = DensityUtil.dip2px(context, 25);     // 向右扩大
    float rightMulti = DensityUtil.dip2px(context, 7);
    float rightMultV = DensityUtil.dip2px(context, 7);
    rightTouchRect.set(rightThumbRect.left - rightMulti, rightThumbRect.top - rightMultV, rightThumbRect.right + rightWide, rightThumbRect.bottom + rightMultV);

    updateThumbState();
  }

  @Override
  public void postBottomMobile(float dy) {
    super.postBottomMobile(dy);
    refreshLayout();
  }

  @Override
  public void postLeftThumb(float dx) {
    float left = this.location.left + dx;
    if (left < location.right) {
      if (dx > 0 && left > location.right - minTrackWidth) {
        if(thumbMoveListener!=null)
          thumbMoveListener.onStopLeftThumb();
        return;
      }

      this.location.left = left;
      refreshLayout();
      if (thumbMoveListener != null) {
        thumbMoveListener.onLeftThumb(dx);
      }
    } else {
      if(thumbMoveListener!=null)
        thumbMoveListener.onStopLeftThumb();
    }
  }

  @Override
  public void postRightThumb(float dx) {
    float right = this.location.right + dx;
    if (right > location.left) {
      if (dx < 0 && right < location.left + minTrackWidth) {
        if(thumbMoveListener!=null)
          thumbMoveListener.onStopRightThumb();
        return;
      }
      this.location.right = right;
      refreshLayout();
      if (thumbMoveListener != null) {
        thumbMoveListener.onRightThumb(dx);
      }
    } else{
      if(thumbMoveListener!=null)
        thumbMoveListener.onStopRightThumb();
    }
  }

  @Override
  public boolean selectLeftThumb(float x, float y) {
    return leftTouchRect.contains(x, y);
  }

  @Override
  public boolean selectRightThumb(float x, float y) {
    return rightTouchRect.contains(x, y);
  }

  @Override
  public boolean selectTrackPart(float x, float y) {
    return touchRect.contains(x, y);
  }

  @Override
  public void setAlpha(int alpha) {
    trackPaint.setAlpha(alpha);
    thumbBackPaint.setAlpha(alpha);
    fadePaint.setAlpha(alpha);
  }

  @Override
  public void setMove(boolean move) {
    this.dragging = move;
    movePaint.setColor(trackPaint.getColor());
    movePaint.setAlpha(100);
  }

  @Override
  public void setSelect(boolean select) {
    // Refreshing here builds the handle rects, which refreshLayout only keeps current while the
    // track is selected.
    super.setSelect(select);
    refreshLayout();
  }

  public void setThumbMoveListener(ThumbMoveListener thumbMoveListener) {
    this.thumbMoveListener = thumbMoveListener;
  }

  @Override
  public void setVisibleRange(float visibleStart, float visibleEnd) {
    super.setVisibleRange(visibleStart, visibleEnd);

    float left = getLeftValue();
    // For example, visibleStart 120 and left 100 give an offset of 20.
    if (left < visibleStart) leftClipOffset = visibleStart - left;
    else leftClipOffset = 0;

  }

  @Override
  public void setTopMobile(float topMobile) {
    float top = this.location.top;
    if (top == topMobile) return;

    this.location.top = topMobile;
    float bottom = this.location.bottom = topMobile + trackHeight;
    if (animateEnabled && top != 0) {
      if (animating) {
        // Mid-slide, earlier queued targets are dropped, and only the newest runs when the current
        // slide ends.
        pendingActions.clear();
        MaterialTrack that = this;
        pendingActions.add(() -> that.applyTopLater(topMobile));
      } else {
        animateTop(topMobile);
      }
    } else {
      trackRect.top = topMobile;
      trackRect.bottom = bottom;
      updateInnerRect();
    }
  }

  @Override
  public void update() {
    super.update();
    // Stop points are refreshed only when the part has a parent; otherwise the old values stay.
    if (part.getParent() != null) {
      leftStopX = getLeftStopX();
      rightStopX = getRightStopX();
    }
    refreshLayout();
  }

  protected void updateThumbState() {
    // An edge within 10 px of its stop point shows the stop image. The drawable is reloaded from
    // resources on every handle update.
    if (leftStopX != -1 && Math.abs(getLeftValue() - leftStopX) < 10) {
      leftThumbDrawable = context.getResources().getDrawable(R.mipmap.img_stop_thumb);
    } else {
      leftThumbDrawable = context.getResources().getDrawable(R.mipmap.img_material_left);
    }

    if (rightStopX != -1 && Math.abs(getRightValue() - rightStopX) < 10) {
      rightThumbDrawable = context.getResources().getDrawable(R.mipmap.img_stop_thumb);
    } else {
      rightThumbDrawable = context.getResources().getDrawable(R.mipmap.img_material_right);
    }
  }
}
