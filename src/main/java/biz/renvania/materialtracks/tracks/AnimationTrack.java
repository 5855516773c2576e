/*
 * Draws and edits one animation material (IN, OUT or FREE) as a small block on the timeline, under
 * the clip it belongs to. setPart records the type, the colour and the vertical-move rule. update
 * then reads the clip node and its play-speed multiplier, converts the material's stored times
 * into track pixels, and works out how far each handle may be dragged from the sibling animations
 * and any transition gap. postLeftThumb and postRightThumb enforce those pixel limits while
 * dragging, and changeStartTime and changeEndTime map dragged times back through the multiplier
 * before writing them to the material.
 */
package biz.renvania.materialtracks.tracks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.materialtracks.R;
import biz.renvania.materialtracks.TrackResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.decor.PlaySpeedDecor;
import app.material.VideoLayerMaterial;
import app.material.VideoTransitionMaterial;
import app.sync.ActionFinder;
import animation.AnimationMaterial;
import util.DensityUtil;

public class AnimationTrack extends MaterialTrack {

    /**
     * Pixel bounds for the left and right edges, recomputed in update and checked by postLeftThumb
     * and postRightThumb.
     */
    protected float leftLimit;
    protected float rightLimit;

    /**
     * Set by setPart; while it is null, no handle rects, drawables or drag limits are produced.
     */
    private AnimationMaterial.AnimationType animType;
    private boolean isDimmed;
    private int alphaValue = 255;
    //缩放比例
    private float speedScale = 1.0f;

    /**
     * True when the clip is followed by another clip in a video layer with no transition over its
     * end; update then keeps transSpace free on the right.
     */
    private boolean hasTransGap;

    protected Context context;
    protected Paint textPaint;

    private int iconWidth;
    private int iconHeight;

    protected Drawable topIcon;

    private Rect tempRect;
    /**
     * Reused on every drawBody call so that drawing does not allocate.
     */
    private RectF clipRect;

    /**
     * Pixel width, read from a dimension resource, that is reserved at the clip end when
     * hasTransGap is set.
     */
    private float transSpace;



    public AnimationTrack() {
        super();

        // Shortest allowed duration in the material's time units; changeStartTime and
        // changeEndTime clamp to it.
        minTimeSpan = 100;
        context = TrackResources.context;

        trackPaint.setColor(Color.parseColor("#7991DB"));

        textPaint = new Paint();
        textPaint.setTypeface(TrackResources.typeface);
        textPaint.setColor(Color.parseColor("#2E363C"));
        textPaint.setTextSize(DensityUtil.dpToPx(context, 11));

        clipRect = new RectF();
        tempRect = new Rect();

        topIcon = context.getResources().getDrawable(R.mipmap.img_new_text_edittop);
        iconWidth = DensityUtil.dpToPx(context, 14);
        iconHeight = DensityUtil.dpToPx(context, 14);

        trackHeight = DensityUtil.dpToPx(context, 24);
        // All sizes are given in dp and converted to pixels for the current screen density.
        rightPadding = leftPadding = DensityUtil.dpToPx(context, 1);
        thumbWidth = DensityUtil.dpToPx(context, 12);
        thumbHeight = DensityUtil.dpToPx(context, 14);
        cornerRadius = DensityUtil.dpToPx(context, 8);
        thumbCornerRadius = DensityUtil.dpToPx(context, 8);

        fadePaint.setColor(Color.parseColor("#ffffff"));

        isSmall = false;

        transSpace = context.getResources().getDimension(R.dimen.track_video_trans_space);
    }

    /**
     * Collects the other AnimationMaterial children of the same parent, of any animation type, in
     * ascending start time, and returns an empty list when there is no parent. update uses the
     * first and last entries as the nearest neighbours.
     */
    private List sortedSiblings() {
        Material parent = part.getParent();
        List<AnimationMaterial> siblings = new ArrayList<>();
        if (parent != null) {
            for (int i = 0; i < parent.getMaterialSize(); i++) {
                Material child = parent.getMaterial(i);
                if (child instanceof AnimationMaterial
                        && child != this.part) {
                    siblings.add((AnimationMaterial) child);
                }
            }
            Collections.sort(siblings, (o1, o2) -> (int) (o1.getStartTime() - o2.getStartTime()));
        }
        return siblings;
    }

    /**
     * 获得原始时间，即此时间+调速得出的实际时间
     */
    private long toSourceTime(long time, float speedScale) {
        // Divides the offset from the clip node's start by the speed multiplier: with node start
        // 1000, time 3000 and speed 2, the result is 1000 + 2000 / 2 = 2000. This places stored
        // material times on the track; a missing parent yields 0.
        Material parent = part.getParent();
        if (parent == null) {
            return 0;
        }
        Material node = parent.getNodeFace();
        return (long) (node.getStartTime() + ((time - node.getStartTime()) / speedScale));
    }

    /**
     * 获得调速之后的时间，即素材调速后过滤器真实时间
     */
    private long toAdjustedTime(long time, float speedScale) {
        // Inverse of toSourceTime: the offset is multiplied, so 2000 at speed 2 with node start
        // 1000 becomes 3000 again. The long cast drops any fraction, and this is used when a
        // dragged track time is written back to the material.
        Material parent = part.getParent();
        if (parent == null) {
            return 0;
        }
        Material node = parent.getNodeFace();
        return (long) (node.getStartTime() + ((time - node.getStartTime()) * speedScale));
    }

    @Override
    protected void drawHandles(Canvas canvas) {
        //需要判断是否选中
        if (isSelect) {
            // The outline and handles are drawn only while the track is selected.
            drawOverlay(canvas);
            // The outline alpha is 70 percent of the fade alpha, truncated, so 255 becomes 178.
            int alpha = (int) (fadePaint.getAlpha() * 0.7F);

            roundStrokePaint.setAlpha(alpha);
            canvas.drawRoundRect(innerRect, thumbCornerRadius, thumbCornerRadius, roundStrokePaint);

            // Only OUT and FREE have a left handle, matching the rects and drawables set in
            // updateThumbRects and updateThumbState.
            if (animType == AnimationMaterial.AnimationType.OUT || animType == AnimationMaterial.AnimationType.FREE) {
                if (leftThumbDrawable != null) {
                    leftThumbDrawable.setAlpha(fadePaint.getAlpha());
                    leftThumbDrawable.setBounds(leftThumbRect);
                    leftThumbDrawable.draw(canvas);
                }
            }

            // Only IN and FREE have a right handle.
            if (animType == AnimationMaterial.AnimationType.IN || animType == AnimationMaterial.AnimationType.FREE) {
                if (rightThumbDrawable != null) {
                    rightThumbDrawable.setAlpha(fadePaint.getAlpha());
                    rightThumbDrawable.setBounds(rightThumbRect);
                    rightThumbDrawable.draw(canvas);
                }
            }
        }

    }

    @Override
    public void changeEndTime(long newTime) {
        // The incoming track time is mapped back through the speed multiplier before the
        // minimum-span check.
        long actualEndTime = toAdjustedTime(newTime, speedScale);
        if (part != null) {
            long startTime = part.getStartTime();
            // Keeps the end at least minTimeSpan after the start: start 5000 with a mapped end of
            // 5050 is stored as 5100.
            if (actualEndTime - startTime < minTimeSpan) {
                actualEndTime = startTime + minTimeSpan;
            }
            part.setEndTime(actualEndTime);
        }
    }

    @Override
    public void changeStartTime(long newTime) {
        long actualStartTime = toAdjustedTime(newTime, speedScale);
        if (part != null ){
            long endTime = part.getEndTime();
            // Mirrors changeEndTime: end 5000 with a mapped start of 4950 gives a stored start of
            // 4900.
            if (endTime - actualStartTime < minTimeSpan){
                actualStartTime = endTime - minTimeSpan;
            }

            part.setStartTime(actualStartTime);

        }
    }

    @Override
    protected void drawBody(Canvas canvas) {
        int i = canvas.save();

        // A dimmed track uses a fixed alpha of 100 and ignores setAlpha; otherwise it uses the
        // last value passed to setAlpha.
        if (isDimmed) {
            topIcon.setAlpha(100);
            textPaint.setAlpha(100);
        } else {
            topIcon.setAlpha(alphaValue);
            textPaint.setAlpha(alphaValue);
        }
        clipRect.set(trackRect);
        canvas.clipRect(clipRect);

        canvas.restoreToCount(i);
    }

    @Override
    protected void drawOverlay(Canvas canvas) {

    }

    @Override
    protected void updateThumbRects() {
        // Handles are centred vertically on innerRect and sit just outside its left and right
        // edges.
        float toph = innerRect.top + (innerRect.height() - thumbHeight) / 2;
        float bottomh = toph + thumbHeight;

        float leftLeft = innerRect.left - thumbWidth;
        float rightLeft = innerRect.right;

        // The rect for a handle that the type lacks is left untouched.
        if (animType == AnimationMaterial.AnimationType.FREE
                || animType == AnimationMaterial.AnimationType.OUT) {
            leftThumbRect.set((int) (leftLeft),
                              (int) toph,
                              (int) (leftLeft + thumbWidth),
                              (int) bottomh);
        }

        if (animType == AnimationMaterial.AnimationType.FREE
                || animType == AnimationMaterial.AnimationType.IN) {
            rightThumbRect.set((int) (rightLeft),
                               (int) toph,
                               (int) (rightLeft + thumbWidth),
                               (int) bottomh);
        }

        // Touch areas extend 25dp outward, 7dp inward and 7dp vertically, so a small handle is
        // easier to hit.
        float leftPaddingXS = DensityUtil.dpToPx(context, 25);
        float leftPaddingYS = DensityUtil.dpToPx(context, 7);
        float rightPaddingXS = DensityUtil.dpToPx(context, 7);
        float rightPaddingYS = DensityUtil.dpToPx(context, 7);

        if (animType == AnimationMaterial.AnimationType.FREE
                || animType == AnimationMaterial.AnimationType.OUT) {
            leftTouchRect.set(leftThumbRect.left - leftPaddingXS, leftThumbRect.top - leftPaddingYS,
                              leftThumbRect.right + rightPaddingXS,
                              leftThumbRect.bottom + rightPaddingYS);
        }

        if (animType == AnimationMaterial.AnimationType.FREE
                || animType == AnimationMaterial.AnimationType.IN) {
            rightTouchRect.set(rightThumbRect.left - rightPaddingXS,
                               rightThumbRect.top - leftPaddingYS,
                               rightThumbRect.right + leftPaddingXS,
                               rightThumbRect.bottom + rightPaddingYS);
        }

        // Reloads the drawables for the current type after the rects change.
        updateThumbState();

    }

    @Override
    public void postLeftThumb(float delta) {
        // The new left edge must stay at or right of leftLimit and left of the right edge;
        // otherwise the move is dropped, not clamped.
        if (location.left + delta >= leftLimit
                && location.left + delta < location.right) {
            // Shrinking must not leave less than minTrackWidth: with left 100, right 150 and
            // minTrackWidth 30, a delta of 25 gives 125, which is past 120, so the move is
            // ignored.
            if (delta > 0 && (location.left + delta) > (location.right - minTrackWidth)) {
                return;
            }
            super.postLeftThumb(delta);
        }
    }


    @Override
    public void postRightThumb(float delta) {
        // Mirror of postLeftThumb, bounded by rightLimit and by minTrackWidth measured from the
        // left edge.
        if (location.right + delta <= rightLimit
                && location.right + delta > location.left) {
            if (delta < 0 && (location.right + delta) < (location.left + minTrackWidth)) {
                return;
            }
            super.postRightThumb(delta);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);

        textPaint.setAlpha(alpha);
        topIcon.setAlpha(alpha);
        // Stored so that drawBody can return to this alpha when the track is not dimmed.
        alphaValue = alpha;
    }

    @Override
    public void setPart(Material part) {
        super.setPart(part);
        // Only AnimationMaterial parts set a type, and the track colour is chosen per type.
        if (part instanceof AnimationMaterial) {
            animType = ((AnimationMaterial) part).getAnimationType();

            if (animType == AnimationMaterial.AnimationType.IN) {
                trackPaint.setColor(Color.parseColor("#9EDC9C"));
            }

            if (animType == AnimationMaterial.AnimationType.OUT) {
                trackPaint.setColor(Color.parseColor("#FF8A8A"));
            }

            if (animType == AnimationMaterial.AnimationType.FREE) {
                trackPaint.setColor(Color.parseColor("#7991DB"));
            }

            Material parent = part.getParent();
            // When the clip's own parent is a VideoLayerMaterial the track cannot be dragged
            // vertically; nothing here sets the flag back to true.
            if (parent != null && (parent.getParent() instanceof VideoLayerMaterial)) {
                isMoveVertical = false;
            }

        }
    }

    @Override
    public void setTopMobile(float topMobile) {
        super.setTopMobile(topMobile);
        refreshLayout();
    }

    @Override
    public void update() {
        //开始结束结束时间会变动
        Material parent = part.getParent();
        // part must be set before update, since its parent is read at once; without a parent clip
        // nothing is updated.
        if (parent == null) {
            return;
        }
        Material node = parent.getNodeFace();

        // hasTransGap stays true only when the clip sits in a VideoLayerMaterial group and is not
        // its last child, and no transition starting after the clip covers the instant half a
        // transition length before the clip's end.
        hasTransGap = true;
        Material gear = node.getParent();
        if (gear != null && (gear.getMainMaterial() instanceof VideoLayerMaterial)) {
            if (gear.getChildSize() - 1 != gear.getIndexOfChild(node)) {
                //不是最后一个素材
                for (int i = 0; i < gear.getMaterialSize(); i++) {
                    Material m = gear.getMaterial(i);
                    if (m instanceof VideoTransitionMaterial
                            && m.getStartTime() > node.getStartTime()
                            && m.contains(node.getEndTime() - m.getDuration() / 2)) {
                        //有转场效果
                        hasTransGap = false;
                        break;
                    }
                }
            } else {
                hasTransGap = false;
            }
        } else {
            hasTransGap = false;
        }

        //素材倍速
        speedScale = 1;
        // speedScale was reset to 1 just above, so a removed speed decor does not leave a stale
        // multiplier.
        ActionFinder finder = new ActionFinder(PlaySpeedDecor.class, node);
        node.acceptAction(finder);
        PlaySpeedDecor decor = (PlaySpeedDecor) finder.find();
        if (decor != null) {
            speedScale = decor.getSpeedMultiple();
        }
        //素材轨道的原始时间
        if (part != null) {

            // Stored times are converted with toSourceTime so that the block lines up with the
            // clip on screen.
            long clipStartTime = toSourceTime(part.getStartTime(), speedScale);
            long clipEndTime = toSourceTime(part.getEndTime(), speedScale);
            float clipStartX = (float) time2pix(clipStartTime);
            float clipEndX = (float) time2pix(clipEndTime);
            // An OUT block is shortened by transSpace at a transition gap so that it stays clear
            // of the space reserved at the clip end.
            if (animType == AnimationMaterial.AnimationType.OUT && hasTransGap) {
                clipEndX = clipEndX - transSpace;
            }

            location.left = clipStartX;
            location.right = clipEndX;

            // totalTime is the converted duration, not the stored one.
            totalTime = clipEndTime - clipStartTime;
            trackWidth = location.width();
        }

        List list = sortedSiblings();

        // An IN block ranges from the clip start up to the first sibling's start, or up to the
        // clip end if there are no siblings.
        if (animType == AnimationMaterial.AnimationType.IN) {
            leftLimit = (float) time2pix(node.getStartTime());
            if (list.size() == 0) {
                rightLimit = (float) time2pix(node.getEndTime());
            } else {
                Material next = (Material) list.get(0);
                rightLimit = (float) time2pix(toSourceTime(next.getStartTime(), speedScale));
            }
        }

        // An OUT block is bounded by the clip end and by the end of the last sibling in start
        // order, or by the clip start if it has no siblings.
        if (animType == AnimationMaterial.AnimationType.OUT) {
            rightLimit = (float) time2pix(node.getEndTime());
            if (list.size() == 0) {
                leftLimit = (float) time2pix(node.getStartTime());
            } else {
                Material next = (Material) list.get(list.size() - 1);
                leftLimit = (float) time2pix(toSourceTime(next.getEndTime(), speedScale));
            }
        }

        // A FREE block starts from the clip bounds and narrows to the neighbouring siblings; the
        // comparisons use stored times, while the limits use converted pixel positions.
        if (animType == AnimationMaterial.AnimationType.FREE) {
            leftLimit = (float) time2pix(node.getStartTime());
            rightLimit = (float) time2pix(node.getEndTime());

            if (list.size() != 0) {
                Iterator it = list.iterator();
                // The left limit takes the last earlier sibling in start order; the right limit
                // keeps the nearest later sibling.
                while (it.hasNext()) {
                    Material next = (Material) it.next();
                    if (next.getEndTime() < part.getStartTime()) {
                        leftLimit = (float) time2pix(toSourceTime(next.getEndTime(), speedScale));
                    }

                    if (next.getStartTime() > part.getEndTime()) {
                        rightLimit = Math.min(rightLimit,
                                (float) time2pix(toSourceTime(next.getStartTime(), speedScale)));
                    }
                }
            }
        }

        // The transition gap takes transSpace off the right limit for every type.
        if (hasTransGap) {
            rightLimit = rightLimit - transSpace;
        }
        refreshLayout();
    }

    @Override
    protected void updateThumbState() {
        // Drawables are fetched again on each call, and a handle that the type lacks keeps
        // whatever drawable it already had.
        if (animType == AnimationMaterial.AnimationType.IN) {
            rightThumbDrawable = context.getResources().getDrawable(R.mipmap.anim_ctrl_in);
        }

        if (animType == AnimationMaterial.AnimationType.OUT) {
            leftThumbDrawable = context.getResources().getDrawable(R.mipmap.anim_ctrl_out);
        }

        if (animType == AnimationMaterial.AnimationType.FREE) {
            leftThumbDrawable = context.getResources().getDrawable(R.mipmap.anim_ctrl_free_l);
            rightThumbDrawable = context.getResources().getDrawable(R.mipmap.anim_ctrl_free_r);
        }
    }
}
