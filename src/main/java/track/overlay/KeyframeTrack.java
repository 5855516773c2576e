/*
 * Draws a keyframe icon for each keyframe of the track's material and records which keyframe is
 * selected. refresh runs on every setBounds call. It rebuilds the item list from the material's
 * keyframe layer, placing each item at its time converted to pixels and centred vertically in the
 * bounds. It also sets the layer's search range to half an icon width in time. draw paints the
 * normal icon for each item whose centre lies strictly inside the track's left and right values,
 * then paints the pressed icon over the selected one. findKeyframe asks the layer for the keyframe
 * at a time and records the matching item as the selection.
 */
package track.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.decor.PlaySpeedDecor;
import image.ImageRecycler;
import app.sync.MaterialChecks;
import util.DensityUtil;

import biz.renvania.ffplayerlibx.keyframe.KeyframeLayerMaterial;
import biz.renvania.ffplayerlibx.keyframe.KeyframeMaterial;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.materialtracks.R;
import biz.renvania.materialtracks.TrackResources;
import biz.renvania.materialtracks.tracks.TrackItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 关键帧 轨。
 */
public class KeyframeTrack extends BaseTrack {
    /**
     * Set by findKeyframe. draw matches it by index rather than identity, so it still matches the
     * item at the same position after refresh rebuilds the list.
     */
    private KeyframeItem selected;
    private Bitmap normalIcon, pressedIcon;
    /**
     * A copy-on-write list, so the loops in draw and findKeyframe iterate a snapshot and never
     * throw ConcurrentModificationException when refresh clears and refills it.
     */
    private List items;
    private Paint paint;
    /**
     * Captured once in the constructor; every refresh reads the keyframe layer from this material.
     */
    private Material part;
    KeyframeLayerMaterial keyframeLayer;
    protected Context context;
    /**
     * Starts in dp; the constructor overwrites it with the pixel value, so all later reads are
     * pixels.
     */
    protected float iconSize = 15f;// 图标大小
    /**
     * Computed as iconSize * 1.386 and passed to each item as its height. For example, a 30 px
     * icon gives 41.58 px.
     */
    protected float itemWidth;// 关键帧图标的绘制高度

    public KeyframeTrack(TrackItem track) {
        super(track);
        context = TrackResources.context;
        this.normalIcon = ImageRecycler.decodeResource(this.context.getResources(), R.mipmap.img_part_keyframe);
        this.pressedIcon = ImageRecycler.decodeResource(this.context.getResources(), R.mipmap.img_part_keyframe_pressed);
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.FILL);
        // Alpha starts at 0, so icons stay invisible until setAlpha raises it.
        this.paint.setAlpha(0);
        this.items = new CopyOnWriteArrayList();
        this.part = track.getPart();
        // The conversion must come before itemWidth is derived, so both sizes are in pixels.
        this.iconSize = DensityUtil.dpToPx(context, iconSize);
        this.itemWidth = iconSize * 1.386f;
    }

    @Override
    protected void refresh() {
        // Cleared first so the list mirrors the layer's current children. With no layer it stays
        // empty.
        this.items.clear();
        this.keyframeLayer = MaterialChecks.getKeyframeLayer(part);
        if (this.keyframeLayer != null) {
            for (int i = 0; i < this.keyframeLayer.getChildSize(); i++) {
                KeyframeMaterial child = this.keyframeLayer.getChild(i);

                KeyframeItem mThumbnailWidth = new KeyframeItem(child,
                        iconSize,
                        itemWidth
                );
                // The index is the child's position in the layer; draw uses it to find the
                // selected item.
                mThumbnailWidth.index = i;
                this.items.add(mThumbnailWidth);
            }

            // Half an icon in pixels, converted to ms. With no converter, 100 px per second and a
            // 30 px icon, 15 px becomes 150 ms.
            long keyframeRange = pxToTime(iconSize / 2);
            this.keyframeLayer.setFindKeyframeRange(keyframeRange);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    public void draw(Canvas canvas) {
        KeyframeItem selectedItem = null;
        for (Object object : this.items) {
            KeyframeItem keyframeItem = (KeyframeItem) object;
            float centerX = keyframeItem.bounds.centerX();
            // Strict comparisons: an icon centred exactly on either edge is not drawn.
            if (track.getLeftValue() < centerX && centerX < track.getRightValue()) {
                keyframeItem.drawIcon(canvas);

                if (selected != null && selected.index == keyframeItem.index) {
                    selectedItem = keyframeItem;
                }
            }

        }
        // The pressed icon is drawn after the loop so it sits on top. It is only drawn when the
        // selected item passed the range test.
        if (selectedItem != null) {
            selectedItem.drawPressedIcon(canvas);
        }
    }

    protected long pxToTime(double d) {
        // Uses the track's converter when present; otherwise ms = px / pxTimeScale * 1000. For
        // example, 50 px at 100 px per second gives 500 ms.
        return this.track.getTimePixConvert() != null ? this.track.getTimePixConvert().pixToTime(d) : (long) ((d / this.track.getPxTimeScale()) * 1000.0d);
    }

    protected double timeToPixel(double d) {
        // The inverse of pxToTime: without a converter, 1500 ms at 100 px per second gives 150 px.
        return (this.track.getTimePixConvert() == null) ? d / 1000.0d * this.track.getPxTimeScale() : this.track.getTimePixConvert().timeToPix(d);

    }

    /**
     * Matches by identity against the layer's result. The selection becomes null when there is no
     * layer, or when no item holds that keyframe.
     */
    public KeyframeMaterial findKeyframe(long j) {
        KeyframeLayerMaterial keyframeLayerMaterial = this.keyframeLayer;
        KeyframeItem result = null;
        if (keyframeLayerMaterial != null) {
            KeyframeMaterial keyframe = keyframeLayerMaterial.getKeyframe(j);
            for (Object object : this.items) {
                KeyframeItem keyframeItem = (KeyframeItem) object;
                if (keyframeItem.keyframe == keyframe) {
                    result = keyframeItem;
                    break;
                }
            }
        }

        this.selected = result;
        if (result != null) {
            return result.keyframe;
        } else {
            return null;
        }
    }

    private class KeyframeItem {
        protected Paint alphaPaint;
        protected RectF bounds;
        protected RectF hitBounds;
        protected KeyframeMaterial keyframe;
        protected float pixelX;// KeyframeItem 中心X
        private float height, width, padding;
        protected int index;

        /**
         * size becomes the width and itemWidth the height. layout runs here against the track's
         * current bounds, so items must be recreated when bounds change, which refresh does.
         */
        public KeyframeItem(KeyframeMaterial keyframeMaterial, float size, float itemWidth) {
            this.keyframe = keyframeMaterial;
            this.width = size;
            this.height = itemWidth;
            initPaint();
            layout();
        }

        public void drawIcon(Canvas canvas) {
            // Stretches the whole bitmap into bounds using the track's shared paint, so setAlpha
            // affects every icon.
            canvas.drawBitmap(KeyframeTrack.this.normalIcon,
                    new Rect(0, 0, KeyframeTrack.this.normalIcon.getWidth(), KeyframeTrack.this.normalIcon.getHeight())
                    , this.bounds, KeyframeTrack.this.paint
            );
        }

        public long getKeyframeTime(KeyframeMaterial keyframeMaterial) {
            // A null keyframe is placed at time 0.
            if (keyframeMaterial == null) {
                return 0;
            }
            long keyTimestamp = keyframeMaterial.getKeyTimestamp();
            // For a PlaySpeedDecor part, the stored timestamp is passed through toUnscaledTime
            // before being turned into pixels.
            if (KeyframeTrack.this.part instanceof PlaySpeedDecor) {
                return ((PlaySpeedDecor) KeyframeTrack.this.part).toUnscaledTime(keyTimestamp);
            }
            return keyTimestamp;
        }

        public void initPaint() {
            this.alphaPaint = new Paint();
            this.alphaPaint.setAlpha(180);
        }

        public void drawPressedIcon(Canvas canvas) {
            canvas.drawBitmap(KeyframeTrack.this.pressedIcon,
                    new Rect(0, 0, KeyframeTrack.this.pressedIcon.getWidth(), KeyframeTrack.this.pressedIcon.getHeight())
                    , this.bounds, KeyframeTrack.this.paint
            );
        }

        public void layout() {
            // This 0.6 dp offset shifts both rectangles down by the same amount.
            float dp = DensityUtil.dpToPx(context, 0.6f);
            long keyframeTime = getKeyframeTime(this.keyframe);
            this.pixelX = (float) timeToPixel(keyframeTime);
            RectF rectF = KeyframeTrack.this.bounds;
            float centerY = rectF.top + (rectF.height() / 2.0f);
            this.padding = DensityUtil.dpToPx(context, 8);
            // Example: pixelX 200, width 30, height 41.58, centerY 50 and offset 1.5 give left
            // 185, right 215, top 30.71, bottom 72.29.
            this.bounds = new RectF(
                    this.pixelX - (this.width / 2.0f),
                    (centerY - (this.height / 2.0f)) + dp,// y top
                    this.pixelX + (this.width / 2.0f),
                    centerY + (this.height / 2.0f) + dp// y bottom
            );
            // A square one padding (8 dp) wide, centred on the same point and offset as the icon.
            this.hitBounds = new RectF(
                    this.pixelX - (this.padding / 2.0f),
                    (centerY - (this.padding / 2.0f)) + dp,
                    this.pixelX + (this.padding / 2.0f),
                    centerY + (this.padding / 2.0f) + dp
            );
        }
    }
}
