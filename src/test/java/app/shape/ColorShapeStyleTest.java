/*
 * Checks that a ColorShapeStyle, hung on a green ColorMaterial through a ShapeDecor, draws a blue
 * rounded border and a fill inside the rounded corners, and that its stroke layer is redrawn after
 * a colour change. Style and decor are linked both ways (setMaterial, then replaceShapeStyle), and
 * the play time is set to 100 ms, inside the material's 0 to 1000 ms span, before anything is
 * drawn.
 */
package app.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.decor.ShapeDecor;
import app.material.ColorMaterial;
import biz.renvania.ffplayerlibx.PlayOptions;
import geometry.RectShape;
import texture.GlCanvasTexture;

@RunWith(RobolectricTestRunner.class)
public class ColorShapeStyleTest {

    @Test
    public void borderIsDrawnInItsColourAndFillInsideItsRoundedCorners() {
        ColorMaterial target = new ColorMaterial("#00ff00");
        target.setShape(new RectShape(2000, 1000));
        target.setEndTime(1000);
        ShapeDecor decor = new ShapeDecor(target);
        ColorShapeStyle style = new ColorShapeStyle();
        style.setMaterial(decor);
        decor.replaceShapeStyle(style);
        style.setColor(Color.BLUE);
        style.setBorderWidth(40);
        style.setBorderRound(200);
        decor.updatePlayTime(new PlayOptions().setPlayTime(100));
        assertEquals(2000f, decor.getInteriorWidth(), 0f);
        assertEquals(1000f, decor.getInteriorHeight(), 0f);

        // At a tenth of the interior size: the 40-unit border is 4 pixels wide.
        Bitmap stroke = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(stroke);
        canvas.scale(0.1f, 0.1f);
        style.drawStrokeContent(canvas);
        // Pixel (1, 50) is 10 units from the left edge, inside the 40-unit border; (100, 98) is
        // 980 units down, inside the bottom border from 960 to 1000; (100, 50) is the centre, left
        // clear.
        assertEquals(Color.BLUE, stroke.getPixel(1, 50));
        assertEquals(Color.BLUE, stroke.getPixel(100, 98));
        assertEquals(0, stroke.getPixel(100, 50));
        // At (1, 1) the point is 10 units from both edges, outside the arc of a 200-unit corner,
        // so the stroke leaves it empty.
        assertEquals(0, stroke.getPixel(1, 1));

        Bitmap fill = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(fill);
        canvas.scale(0.1f, 0.1f);
        style.drawFillContent(canvas);
        // The fill comes out black, not the blue border colour, and (3, 3), 30 units into the
        // corner, lies outside the rounded fill.
        assertEquals(Color.BLACK, fill.getPixel(100, 50));
        assertEquals(0, fill.getPixel(3, 3));

        // The layer drawn for the screen is drawn again once the colour changes, fitted afresh:
        // the renderer scales each lock's canvas to the interior.
        GlCanvasTexture layer = style.getStrokeLayer();
        layer.lockCanvas();
        layer.getCanvas().scale(0.1f, 0.1f);
        layer.unlockCanvas();
        // Locking and unlocking once draws the layer and clears its dirty state; after the colour
        // change and the next play-time update it is dirty again.
        assertFalse(layer.isDirty());
        style.setColor(Color.RED);
        decor.updatePlayTime(new PlayOptions().setPlayTime(200));
        assertTrue(layer.isDirty());
        layer.lockCanvas();
        // The scale set on the earlier lock does not carry over: the new lock's canvas starts from
        // the identity matrix.
        assertTrue(layer.getCanvas().getMatrix().isIdentity());
        layer.unlockCanvas();
    }
}
