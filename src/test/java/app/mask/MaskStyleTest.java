/*
 * Draws the linear and mirror mask styles through a MaskDecor onto a small bitmap and reads pixel
 * alpha to see which parts are covered. decor builds a fresh target and decor for each style, mask
 * renders one frame at a tenth of the scale, and alpha reads single pixels. The last check
 * compares a clone's mask with the original's, pixel for pixel.
 */
package app.mask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.decor.MaskDecor;
import app.material.ColorMaterial;
import biz.renvania.ffplayerlibx.PlayOptions;
import geometry.RectShape;

@RunWith(RobolectricTestRunner.class)
public class MaskStyleTest {

    /** A mask decor over a 2000x1000 colour material, shown from 0 to 1000 ms. */
    private static MaskDecor decor(MaskStyle style) {
        ColorMaterial target = new ColorMaterial("#00ff00");
        target.setShape(new RectShape(2000, 1000));
        target.setEndTime(1000);
        MaskDecor decor = new MaskDecor(target);
        style.setTarget(decor);
        decor.replaceMaskStyle(style);
        return decor;
    }

    /** The mask at a tenth of the interior size, as the renderer fits it to its canvas. */
    private static Bitmap mask(MaskDecor decor) {
        // 100 ms lies inside the target's 0..1000 ms span.
        decor.updatePlayTime(new PlayOptions().setPlayTime(100));
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A scale of 0.1 maps the 2000x1000 interior onto the 200x100 bitmap, so pixel (100, 20)
        // samples interior point (1000, 200).
        canvas.scale(0.1f, 0.1f);
        decor.drawMask(canvas);
        return bitmap;
    }

    private static int alpha(Bitmap mask, int x, int y) {
        return Color.alpha(mask.getPixel(x, y));
    }

    @Test
    public void linearMaskCoversOneSideAndMirrorMaskABandThatItsCopyKeeps() {
        LinearMaskStyle linear = new LinearMaskStyle();
        MaskDecor linearDecor = decor(linear);
        Bitmap above = mask(linearDecor);
        // With the default angle the upper part is opaque (alpha 255) and the lower part is clear.
        assertEquals(255, alpha(above, 100, 20));
        assertEquals(0, alpha(above, 100, 80));
        // At 90 degrees the split turns vertical: the left side is clear and the right side
        // opaque.
        linear.setAngle(90);
        Bitmap side = mask(linearDecor);
        assertEquals(0, alpha(side, 20, 50));
        assertEquals(255, alpha(side, 180, 50));

        MirrorMaskStyle mirror = new MirrorMaskStyle();
        MaskDecor mirrorDecor = decor(mirror);
        mask(mirrorDecor);
        mirror.setLineWidth(400);
        // With the new line width the band covers the middle row (y = 50) but not rows 20 and 80.
        Bitmap band = mask(mirrorDecor);
        assertEquals(0, alpha(band, 100, 20));
        assertEquals(255, alpha(band, 100, 50));
        assertEquals(0, alpha(band, 100, 80));
        // A copy keeps its band.
        assertTrue(mask(mirrorDecor.clone()).sameAs(band));
    }
}
