/*
 * An abstract track view that draws a strip of thumbnails for a material's media part, or a black
 * box when the material has no media part. preSetPart caches the part and builds the thumbnail
 * widget once, through the subclass's createThumbnailWidget. updateBorder reads the part's source
 * start and end offsets and the play speed, and turns them into pixel drag limits.
 * onUpdateDrawRect then pushes those offsets, the speed and the draw rect into the widget.
 * Dragging a left or right trim handle recomputes one source offset from the other offset, the
 * track time and the speed.
 */
package mobi.alriro.myscreenrecorder.tracks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.decor.PlaySpeedDecor;

import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;

import util.DensityUtil;

import biz.renvania.ffplayerlibx.medias.base.MediaPart2;

public abstract class ThumbnailTrack extends AbstractTrackView {
    /**
     * Created lazily on the first preSetPart and added as a track widget once; every later call to
     * it is null-guarded because it may not exist yet.
     */
    protected track.overlay.ThumbnailTrack thumbnail;
    protected MediaPart2 texturePart;
    /**
     * Source-time window of the part, refreshed from texturePart in updateBorder and overwritten
     * by trim drags in onPostLRThumbed.
     */
    protected long startSourceTime;
    protected long endSourceTime;
    private float textPadding;

    private Paint nonePaint = new Paint();
    boolean isShowIcon;

    public ThumbnailTrack() {

        nonePaint.setColor(Color.BLACK);
        nonePaint.setStyle(Paint.Style.FILL);
        textPadding = DensityUtil.dip2px(context, 1f);

    }

    @Override
    protected void preSetPart(Material p) {
        // The cast assumes the material's media part is a MediaPart2; any other type throws here.
        texturePart = (MediaPart2) p.getMediaPart();

        if (thumbnail == null) {
            thumbnail = createThumbnailWidget();
            addTrackWidget(thumbnail);
        }
    }

    @Override
    protected void onSetAlpha(int value) {
        if (thumbnail != null) {
            thumbnail.setAlpha(value);
        }
        // The fallback paint fades together with the widget, so the black box used when there is
        // no part follows the same alpha.
        nonePaint.setAlpha(value);
    }

    @Override
    protected void onUpdateDrawRect() {
        syncThumbnail();
    }

    @Override
    protected void onUpdate() {

        if (thumbnail != null) {
            thumbnail.setBounds(drawPartRect);
        }
    }

    @Override
    protected void updateBorder() {

        // The offsets are cached before the border maths, because both the border computation and
        // syncThumbnail read these fields.
        if(texturePart != null) {
            startSourceTime = texturePart.getStartSourceTime();
            endSourceTime = texturePart.getEndSourceTime();
        }

        // Only a part that implements PlaySpeedDecor changes the speed; otherwise the previous
        // speed value is kept.
        if (part instanceof PlaySpeedDecor) {
            float speed = ((PlaySpeedDecor) part).getSpeedMultiple();
            this.speed = speed;
        }

        if (texturePart != null) {

            // A still image has no source length to run out of, so both borders are left
            // unbounded.
            if (texturePart.getMediaType() == MediaPath.MediaType.IMAGE) {
                leftBorder = -Float.MAX_VALUE;
                rightBorder = Float.MAX_VALUE;

            } else {
                // The left limit is how early the clip could start if all trimmed source were
                // restored, in timeline time. For example, start 5000, source start 2000 and speed
                // 2 give 5000 - 1000 = 4000.
                long totalFrontTime = (long) Math.round((part.getStartTime() -
                        startSourceTime / speed));

                leftBorder = (float) time2pix(totalFrontTime);

                // Without a media source the right border keeps its previous value.
                if (texturePart.getMediaSource() == null) {
                    return;
                }
                // Untrimmed source left after the end offset. For example, source length 10000 and
                // end offset 8000 give 2000, and with part end 9000 and speed 2 the right limit is
                // time2pix(10000).
                long totalEndTime = texturePart.getMediaSource().getSourceTime() -
                        endSourceTime;

                rightBorder
                        = (float) time2pix((long) Math.round(part.getEndTime() +
                        totalEndTime / speed));
            }

        } else {
            leftBorder = 0;
            // Without a media part the track may stretch from zero to any length on the right.
            rightBorder = Long.MAX_VALUE;
        }
    }

    /**
     * Copies the cached offsets, the speed and the current draw rect into the widget; it is called
     * from onUpdateDrawRect.
     */
    private void syncThumbnail() {
        if (thumbnail != null) {
            thumbnail.setStartOffset(startSourceTime);
            thumbnail.setEndOffset(endSourceTime);
            thumbnail.setScale(speed);
            thumbnail.setBounds(drawPartRect);
        }
    }

    @Override
    protected void onPostLRThumbed() {
        // 根据不同的裁剪条，刷新可见帧
        if (touchThumbType == TouchThumbType.LEFT) {
            // The dragged edge is recomputed from the fixed opposite edge. For example, end 10000,
            // totalTime 3000 and speed 2 give start 4000.
            startSourceTime = (long) (endSourceTime - totalTime * speed);
        } else if (touchThumbType == TouchThumbType.RIGHT) {
            // Mirror of the left case: with start 4000, totalTime 3000 and speed 2, the new end is
            // 10000.
            endSourceTime = (long) (startSourceTime + totalTime * speed);
        }

        if (thumbnail != null) {
            // This method does not push the new offsets to the widget itself; syncThumbnail does
            // that on the next onUpdateDrawRect.
            thumbnail.getThumbnails();
        }

    }

    @Override
    protected void drawPart(Canvas canvas) {
        // The black box is drawn only when no media part is set; with a part but no widget yet,
        // nothing is drawn.
        if(texturePart == null) {
            canvas.drawRect(drawPartRect, nonePaint);
        } else if (thumbnail != null) {
            thumbnail.draw(canvas);
        }

    }

    @Override
    protected void laterDrawPart(Canvas canvas) {

    }

    protected abstract track.overlay.ThumbnailTrack createThumbnailWidget();

    public void setShowIcon(boolean showIcon) {
        isShowIcon = showIcon;
        if(showIcon) {
            // Icon mode enlarges the button from a dimension resource plus 2dp, and sets its
            // height to 1.7 times the width, so a width of 40px gives a height of 68px.
            buttonWidth = context.getResources().getDimension(2131166583) + DensityUtil.dip2px(context, 2);
            buttonHeight = buttonWidth * 1.7f;
        }

    }
}
