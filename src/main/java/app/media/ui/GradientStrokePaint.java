/*
 * Builds an anti-aliased paint with a 1.5dp stroke and a three-stop colour ramp at positions 0,
 * 0.5 and 1, going from fully transparent white to opaque white and back; the colour indices start
 * at -1 and alpha at 255.
 */
package app.media.ui;

import android.graphics.Color;
import android.graphics.Paint;

import app.player.GlobalConfig;
import util.DensityUtil;

public class GradientStrokePaint {
    private final int[] colors;
    private final float[] positions;
    private int startColorIndex;
    private int endColorIndex;
    private Paint paint;
    private int alpha;

    public GradientStrokePaint() {
        this.startColorIndex = -1;
        this.endColorIndex = -1;
        this.alpha = 255;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStrokeWidth(DensityUtil.dpToPx(GlobalConfig.context, 1.5F));
        this.colors = new int[]{Color.parseColor("#00FFFFFF"), Color.parseColor("#FFFFFFFF"), Color.parseColor("#00FFFFFF")};
        this.positions = new float[]{0.0F, 0.5F, 1.0F};
    }
}
