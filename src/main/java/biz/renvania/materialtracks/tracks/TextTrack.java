/*
 * Draws a text track as a small icon followed by one line of text, with a keyframe widget on top.
 * Each drawBody call reads the text again from the wrapper's main material and strips its line
 * breaks. The alpha from setAlpha is stored and applied to both the icon and the text, unless
 * selected forces them to 100.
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
import app.material.TextMaterial;
import track.overlay.KeyframeTrack;
import util.DensityUtil;
import app.material.wrapper.TextWrapperMaterial;

public class TextTrack extends MaterialTrack {

    protected Context context = TrackResources.context;

    protected Drawable icon;
    private Rect iconBounds;
    private int iconWidth;
    private int iconHeight;

    protected Paint textPaint;
    private RectF textRect;
    /**
     * Holds the last text read; it is kept when the part is not a wrapper or its text is null.
     */
    private String text;
    /**
     * When true, the icon and text are drawn at alpha 100 whatever setAlpha last gave.
     */
    private boolean selected;
    private int alpha = 255;

    public TextTrack() {
        trackPaint.setColor(Color.parseColor("#C68E8E"));
        textPaint = new Paint();
        textPaint.setTypeface(TrackResources.typeface);
        textPaint.setColor(Color.parseColor("#ffffff"));
        textPaint.setTextSize(DensityUtil.dpToPx(context, 11));
        textRect = new RectF();
        iconBounds = new Rect();
        icon = context.getResources().getDrawable(R.mipmap.img_new_text_edittop);
        iconWidth = DensityUtil.dpToPx(context, 12);
        iconHeight = DensityUtil.dpToPx(context, 12);
    }

    @Override
    protected void drawBody(Canvas canvas) {
        if (part instanceof TextWrapperMaterial) {
            // The cast expects the wrapper's main material to be a TextMaterial.
            TextMaterial textPart = (TextMaterial) ((TextWrapperMaterial) part).getMainMaterial();

            CharSequence ct = textPart.getText();
            if (ct != null) {
                text = ct.toString();
                text = "" + text;
                // Removes CR and LF so the text fits one line. For example, "Hi\nthere" becomes
                // "Hithere".
                text = text.replaceAll("[\r\n]", "");
            }
        }

        int checkPoint = canvas.save();

        if (selected) {
            icon.setAlpha(100);
            textPaint.setAlpha(100);
        } else {
            icon.setAlpha(alpha);
            textPaint.setAlpha(alpha);
        }

        // The clip keeps the icon and text within trackRect.
        textRect.set(trackRect);
        canvas.clipRect(textRect);

        float oT = trackRect.top;

        // The icon is inset 7dp plus leftClipOffset and centred vertically in location's height.
        float oL = trackRect.left + DensityUtil.dpToPx(context, 7) + leftClipOffset;
        float t = oT + (location.height() - iconHeight) / 2;
        iconBounds.set((int) oL, (int) t, (int) oL + iconWidth, (int) t + iconHeight);
        icon.setBounds(iconBounds);
        icon.draw(canvas);


        if (text != null) {
            Rect rect = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), rect);
            // Subtracting rect.left aligns the glyphs' ink with the 24dp inset that follows the
            // icon.
            float l = trackRect.left - rect.left + DensityUtil.dpToPx(context, 24) + leftClipOffset;
            // This is the baseline: the bounds are centred, then -rect.top moves down by the
            // ascent, plus 2dp. For example, height 60, rect height 20 and top -15 give oT + 20 +
            // 15 + 2dp.
            float tt = oT + (location.height() - rect.height()) / 2 - rect.top + DensityUtil.dpToPx(context, 2);

            textPaint.setAlpha(selected ? 100 : alpha);
            canvas.drawText(text, l, tt, textPaint);
        }

        canvas.restoreToCount(checkPoint);
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        if (listener != null) {
            listener.setAlpha(fadePaint.getAlpha());
            listener.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        icon.setAlpha(alpha);
        // The stored value is what drawBody applies when the track is not selected.
        this.alpha  = alpha;
    }

    @Override
    public void setPart(Material part) {
        super.setPart(part);
        // The keyframe widget is added only on the first setPart.
        if (listener == null) {
            listener = new KeyframeTrack(this);
            addTrackWidget(listener);
        }
    }

}
