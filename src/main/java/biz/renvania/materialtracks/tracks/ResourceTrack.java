/*
 * Draws a timeline track for a resource-backed effect: a filled bar with an icon and a tips name,
 * clipped to trackRect. setPart finds the name by matching the material against the resource
 * manager's list. Blend-wrapped media match by local file path, filters by filter type and canvas
 * frames by frame path; level is set to 1 for these kinds. Start and end edits keep the span at
 * least minTimeSpan, and drawing uses the last alpha passed to setAlpha.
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
import util.DensityUtil;
import app.material.CanvasFrameMaterial;
import app.material.FilterMaterial;
import app.material.wrapper.BlendWrapperMaterial;

import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.ffplayerlib.resource.FrameRes;
import mobi.alriro.ffplayerlib.resource.OnlineRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class ResourceTrack extends MaterialTrack {

    private Paint textPaint;
    private Rect iconRect;
    private RectF clipRect;
    private int iconWidth, iconHeight;

    /**
     * Name shown beside the icon; it stays null, and no text is drawn, when setPart finds no
     * matching resource.
     */
    private String tipsText;

    private Context context;
    private Drawable iconDrawable;

    /**
     * Last alpha from setAlpha, applied to the icon and text on each draw.
     */
    private int alpha = 255;
    private int defaultAlpha = 153; // 0.6f透明度下的值

    public ResourceTrack() {
        // The context comes from the shared TrackResources and is used for dp conversion and for
        // loading the icon.
        context = TrackResources.context;
        trackPaint.setColor(Color.parseColor("#B595DD"));
        textPaint = new Paint();
        textPaint.setTypeface(TrackResources.typeface);
        textPaint.setColor(Color.parseColor("#ffffff"));
        textPaint.setTextSize(DensityUtil.dp2px(context, 11));

        iconRect = new Rect();
        clipRect = new RectF();
        iconDrawable = context.getResources().getDrawable(R.mipmap.img_effect_edittop);
    }

    @Override
    public void changeEndTime(long endTime) {
        if (part == null) {
            return;
        }
        long startTime = part.getStartTime();
        if (endTime - startTime < minTimeSpan) {
            endTime = startTime + minTimeSpan;
        }

        if (part != null) {
            part.setEndTime(endTime);
        }


    }

    @Override
    public void changeStartTime(long startTime) {
        if (part == null) {
            return;
        }
        long endTime = part.getEndTime();
        if (endTime - startTime < minTimeSpan) {
            startTime = endTime - minTimeSpan;
        }

        if (part != null) {
            part.setStartTime(startTime);
        }


    }

    @Override
    protected void drawBody(Canvas canvas) {

        int saveCount = canvas.save();

        // All drawing below is clipped to trackRect, and the canvas state is restored afterwards.
        clipRect.set(trackRect);

        canvas.clipRect(clipRect);

        // 绘制图标
        if (iconDrawable != null) {
            iconDrawable.setAlpha(alpha);
            // The icon sits 7dp from the left edge plus leftClipOffset and is centred in the
            // height of location.
            float x = trackRect.left + DensityUtil.dp2px(context, 7) + leftClipOffset;
            float y = trackRect.top + (location.height() - iconHeight) / 2;
            iconRect.set((int) x, (int) y, (int) x + iconWidth, (int) y + iconHeight);

            iconDrawable.setBounds(iconRect);
            iconDrawable.draw(canvas);
        }
        // 绘制提示文字
        if (tipsText != null) {
            Rect rect = new Rect();
            textPaint.getTextBounds(tipsText, 0, tipsText.length(), rect);
            // The text starts 26dp in and is offset by its bounds so the glyph box is centred in
            // trackRect, then moved 2dp lower.
            float tx = trackRect.left + leftClipOffset - rect.left + DensityUtil.dp2px(context, 26);
            float ty = trackRect.top + (trackRect.height() - rect.height()) / 2 - rect.top
                    + DensityUtil.dp2px(context, 2);// the magic number is made for center
            textPaint.setAlpha(alpha);
            canvas.drawText(tipsText, tx, ty, textPaint);
        }

        canvas.restoreToCount(saveCount);
    }

    /**
     * Resource tracks draw no overlay.
     */
    @Override
    protected void drawOverlay(Canvas canvas) {
    }

    @Override
    protected void refreshLayout() {
        super.refreshLayout();
        // iconRect is recomputed after every base layout so it follows trackRect.
        float x = trackRect.left + DensityUtil.dp2px(context, 7) + leftClipOffset;
        float y = trackRect.top + (trackRect.height() - iconHeight) / 2;
        iconRect.set((int) x, (int) y, (int) x + iconWidth, (int) y + iconHeight);
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        this.alpha = alpha;
    }

    @Override
    public void setPart(Material material) {
        super.setPart(material);

        WBManager wbManager = TrackResources.wbManager;
        // The 12dp square icon size is set before the type checks, so every material kind gets it.
        iconWidth = DensityUtil.dp2px(context, 12);
        iconHeight = DensityUtil.dp2px(context, 12);
        if (material instanceof BlendWrapperMaterial && material.getMediaPart() != null) {
            level = 1;

            String filePath = material.getMediaPart().getMediaPath().getPath();

            // Blend wrappers take the name of the first OnlineRes whose local file path equals the
            // media path.
            for (int i = 0; i < wbManager.getCount(); i++) {
                if (wbManager.getRes(i) instanceof OnlineRes) {
                    OnlineRes res = (OnlineRes) wbManager.getRes(i);
                    if (filePath.equals(res.getLocalFilePath())) {
                        tipsText = res.getTipsName();
                        break;
                    }
                }
            }

        } else if (material instanceof FilterMaterial) {
            level = 1;

            FilterMaterial filterMaterial = (FilterMaterial) material;
            // Filters take the name of the first FilterRes with the same filter type.
            for (int i = 0; i < wbManager.getCount(); i++) {
                if (wbManager.getRes(i) instanceof FilterRes) {
                    FilterRes res = (FilterRes) wbManager.getRes(i);
                    if (res.getGpuFilterType() == filterMaterial.getFilterType()) {
                        tipsText = res.getName();
                        break;
                    }
                }
            }

        } else if (material instanceof CanvasFrameMaterial) {
            // Frames take the name of the first FrameRes whose frame path contains the frame
            // part's path; if the part has no path, no resource matches and tipsText stays unset.
            for (int i = 0; i < wbManager.getCount(); i++) {
                if (!(wbManager.getRes(i) instanceof FrameRes)) {
                    continue;
                }
                FrameRes res = (FrameRes) wbManager.getRes(i);
                FramePart framePart = ((CanvasFrameMaterial) material).getFramePart();
                if (framePart.getPath() == null) {
                    continue;
                }
                if (res.getFramePath().contains(framePart.getPath())) {
                    tipsText = res.getName();
                    break;
                }
            }
            level = 1;
            // Frame tracks replace the default fill colour set in the constructor with their own.
            trackPaint.setColor(Color.parseColor("#9C8077"));

        }


    }

}
