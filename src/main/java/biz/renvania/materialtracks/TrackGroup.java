/*
 * Shows the animation materials of one selected track item as a row of animation tracks inside a
 * rounded panel just below that item. setTrackPart syncs the tracks list with the
 * AnimationMaterial children of the item's material: it drops tracks whose material is gone,
 * creates tracks for new materials, and rescales all of them. draw does nothing unless shown. When
 * shown, it draws the label to the left of the panel, recomputes the panel from the item's edges,
 * then draws the unselected tracks and finally the selected track so that it sits on top. The
 * value from setAlpha is applied to the label and the panel background.
 */
package biz.renvania.materialtracks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.materialtracks.tracks.AnimationTrack;
import biz.renvania.materialtracks.tracks.TrackItem;

import animation.AnimationMaterial;

import app.player.GlobalConfig;

import util.DensityUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 轨道组是用于装载动画轨道（选中动画素材父轨道后才显示）
 */
public class TrackGroup {
    private float labelWidth;
    private Paint labelPaint;
    private String label;
    private int alpha;
    private boolean shown;
    /**
     * Track item whose animations are shown; its edges place the panel and its material supplies
     * the animation children.
     */
    private TrackItem part;
    /**
     * Time scale last passed to setTrackPart, reused when clearSelection re-syncs.
     */
    private float pxTimeScale;
    private AnimationTrack selectedTrack;
    /**
     * Raw list of AnimationTrack objects, one per AnimationMaterial; setTrackPart does not create
     * a second track for a material that already had one before the call.
     */
    private List tracks;
    private Paint bgPaint;
    private RectF bounds;
    private float headerHeight;
    private float gap;
    private float cornerRadius;
    private Paint fillPaint;
    private TrackItem.TrackRepainter repainter;
    private TrackItem.TimePixConvert timeConvert;

    public TrackGroup(TrackItem.TrackRepainter repainer, TrackItem.TimePixConvert timeConvert) {
        this.repainter = repainer;
        this.timeConvert = timeConvert;

        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.parseColor("#393939"));

        bounds = new RectF();
        cornerRadius = DensityUtil.dip2px(GlobalConfig.context, 8);

        // 轨道高度
        headerHeight = DensityUtil.dip2px(GlobalConfig.context, 32);
        // 轨道间距
        gap = DensityUtil.dip2px(GlobalConfig.context, 8);

        tracks = new ArrayList();

        // 名称
        labelPaint = new Paint();
        labelPaint.setTypeface(TrackResources.typeface);
        labelPaint.setColor(Color.parseColor("#868687"));
        labelPaint.setTextSize(DensityUtil.sp2px(GlobalConfig.context, 9));
        label = GlobalConfig.context.getResources().getString(R.string.anim);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 清除子素材选择
     */
    public void clearSelection() {
        if (this.selectedTrack != null) {
            this.selectedTrack.setSelect(false);
        }

        this.selectedTrack = null;
        // Re-syncing with the stored part and scale also rescales and updates every track after
        // the selection is dropped.
        this.setTrackPart(this.part, this.pxTimeScale);
    }

    /**
     * 创建动画轨道
     * @param part     素材项目
     * @param timeScale    时间刻
     * @return             动画轨道
     */
    protected AnimationTrack createTrack(Material part, float timeScale) {
        // Each new track shares the group's repainter and time converter and is updated once, so
        // its layout matches timeScale before its first draw.
        AnimationTrack track = new AnimationTrack();
        track.setPxTimeScale(timeScale);
        track.setPart(part);
        track.setAnimRepeater(this.repainter);
        track.setAnimateEnabled(false);
        track.setTimePixConvert(this.timeConvert);
        track.update();
        return track;
    }

    /**
     * 绘制
     * @param canvas
     */
    public void draw(Canvas canvas) {
        if (this.shown) {

            // 有标签
            if (this.label != null) {
                this.labelWidth = this.labelPaint.measureText(this.label);
                Rect bounds = new Rect();
                this.labelPaint.setAlpha(this.alpha);
                this.labelPaint.getTextBounds(this.label, 0, this.label.length(), bounds);
                // Centres the text in the header. The text rect's top is negative above the
                // baseline, so subtracting it turns a top position into a baseline. Example:
                // header 64, text height 18 and text top -14 give (64 - 18) / 2 + 14 = 37 below
                // the panel top, plus 1 dp.
                float y = this.bounds.top + (this.headerHeight - (float) bounds.height()) / 2.0F - (float) bounds.top;
                y += DensityUtil.dip2px(GlobalConfig.context, 1);
                // The label ends 7 dp left of the panel's left edge.
                canvas.drawText(this.label, this.bounds.left - this.labelWidth - DensityUtil.dip2px(GlobalConfig.context, 7), y, this.labelPaint);
            }

            // 重置轨道坐标
            if (this.part != null) {
                // The panel spans the part horizontally and starts one gap below it, so it follows
                // the part as the part moves; with no part, the previous bounds are reused.
                float left = this.part.getLeftValue();
                float top = this.part.getBottomValue() + this.gap;
                float right = this.part.getRightValue();
                float bottom = top + this.headerHeight;
                this.bounds.set(left, top, right, bottom);
            }

            this.bgPaint.setAlpha(this.alpha);
            canvas.drawRoundRect(this.bounds, this.cornerRadius, this.cornerRadius, this.bgPaint);


            TrackItem touchPart;
            // 绘制未被选中的轨道项目
            Iterator iterator = this.tracks.iterator();
            // Every track is centred vertically in the header, including the selected one. The
            // inner loop skips only the drawing of the selected track, so it can be drawn after
            // the others and appear on top.
            drawLoop:
            while (true) {
                do {
                    if (!iterator.hasNext()) {
                        break drawLoop;
                    }

                    touchPart = (TrackItem) iterator.next();
                    touchPart.setTopMobile(this.bounds.top + (this.headerHeight - (float) touchPart.getTrackHeight()) / 2.0F);
                } while (touchPart == this.selectedTrack);

                touchPart.draw(canvas);
            }
            // 绘制被选中的轨道项目
            if (this.selectedTrack != null) {
                this.selectedTrack.draw(canvas);
            }
        }

    }

    public List getTracks() {
        return this.tracks;
    }

    public AnimationTrack getSelectedTrack() {
        return this.selectedTrack;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public void updateScale(float pxTimeScale) {
        if (this.part != null) {

            TrackItem item;
            // The for-update clause runs item.update() after each setPxTimeScale, so every track
            // is rescaled and then laid out again; with no part, nothing changes.
            for (Iterator iterator = this.tracks.iterator(); iterator.hasNext(); item.update()) {
                item = (TrackItem) iterator.next();
                item.setPxTimeScale(pxTimeScale);
            }
        }
    }

    /**
     * 设置轨道项目
     * @param part
     * @param pxTimeScale
     */
    public void setTrackPart(TrackItem part, float pxTimeScale) {
        this.part = part;
        this.pxTimeScale = pxTimeScale;

        // anims collects the AnimationMaterial children of the part's material; with no part or
        // material it stays empty, and every existing track is removed below.
        List anims = new ArrayList();

        Material materialHolder = null;
        if (part != null) {
            materialHolder = part.getPart();
        }

        Material child;
        // 确保所有子元素都符合添加标准
        if (materialHolder != null) {
            for (int i = 0; i < materialHolder.getMaterialSize(); i++) {

                child = materialHolder.getMaterial(i);

                //　只获取动画类型的素材
                if (child instanceof AnimationMaterial) {
                    anims.add((AnimationMaterial) child);
                }
            }
        }

        // 移除未被选中的动画轨道
        AnimationTrack track;
        for (Iterator trackIterator = this.tracks.iterator(); trackIterator.hasNext(); ) {
            track = (AnimationTrack) trackIterator.next();
            if (!anims.contains(track.getPart())) {
                // Tracks are removed through the iterator, so the list can shrink while it is
                // being walked.
                trackIterator.remove();
            }
        }

        // 获取未创建轨道的动画图层
        List validAnims = new ArrayList();
        Iterator animIterator = anims.iterator();
        // The do-while skips any animation that already has a track, matched by identity, and
        // collects the rest in validAnims. When the iterator runs out, one track is created per
        // collected animation, all tracks are rescaled, and the method returns. Example: tracks
        // for A and B with children B and C keep B's track, drop A's, and add one for C.
        while (true) {
            boolean isValid;
            do {
                if (!animIterator.hasNext()) {

                    // 创建动画轨道器
                    AnimationMaterial mat;
                    AnimationTrack newTrack;
                    for (animIterator = validAnims.iterator(); animIterator.hasNext(); this.tracks.add(newTrack)) {
                        mat = (AnimationMaterial) animIterator.next();
                        newTrack = this.createTrack(mat, pxTimeScale);
                    }

                    // This also brings tracks kept from before to the new pxTimeScale.
                    this.updateScale(pxTimeScale);
                    return;
                }

                child = (Material) animIterator.next();
                isValid = true;

                TrackItem existing;
                for (Iterator existingIterator = this.tracks.iterator(); existingIterator.hasNext(); ) {
                    existing = (TrackItem) existingIterator.next();
                    if (existing.getPart() == child) {
                        isValid = false;
                        break;
                    }
                }
            } while (!isValid);

            validAnims.add(child);
        }
    }
}
