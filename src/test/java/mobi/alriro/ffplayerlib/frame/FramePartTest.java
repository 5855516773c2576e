/*
 * Draws frame parts onto 200x400 bitmaps at chosen play times and checks the result. The
 * close-screen material is set up from an asset name, moved in time with updatePlayTime, and
 * drawn. Pixels in column 100 then show how far the black shutters have closed. The ant mask test
 * draws nothing visible; instead, a Canvas subclass counts drawOval calls.
 */
package mobi.alriro.ffplayerlib.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.material.CanvasFrameMaterial;
import app.player.GlobalConfig;
import biz.renvania.ffplayerlibx.PlayOptions;

@RunWith(RobolectricTestRunner.class)
public class FramePartTest {

    /**
     * Each call makes a new white bitmap, so nothing from an earlier frame carries over.
     */
    private static Bitmap frameAt(CanvasFrameMaterial frame, long time) {
        frame.updatePlayTime(new PlayOptions().setPlayTime(time));
        Bitmap bitmap = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        frame.drawFrame(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void closingShuttersMeetInTheMiddleAtTheEnd() {
        GlobalConfig.context = RuntimeEnvironment.getApplication();
        CanvasFrameMaterial frame = new CanvasFrameMaterial();
        frame.setEndTime(1000);
        // Laid out in a 100x200 view, drawn on a canvas twice that size.
        frame.initFrame("frame/close_screen", 100, 200);
        assertTrue(frame.getFramePart() instanceof CloseScreenFramePart);

        Bitmap start = frameAt(frame, 0);
        // At time 0 the top edge reads 0, fully transparent, rather than the white it was erased
        // to, so no shutter covers it.
        assertEquals(0, start.getPixel(100, 0));
        Bitmap half = frameAt(frame, 500);
        // Halfway through the 1000 ms, rows 10 and 390 are already black while the centre row 200
        // is still uncovered.
        assertEquals(Color.BLACK, half.getPixel(100, 10));
        assertEquals(Color.BLACK, half.getPixel(100, 390));
        assertEquals(0, half.getPixel(100, 200));
        // At the end time the shutters meet, covering row 200.
        assertEquals(Color.BLACK, frameAt(frame, 1000).getPixel(100, 200));
    }

    @Test
    public void antsFillBothEdgesLateInTheirMarch() {
        AntMoveHWMaskFramePart ants = new AntMoveHWMaskFramePart(160, 0, 10000, 200, 400);
        final int[] drawn = {0};
        // The overridden drawOval only counts calls, so the test checks how many ants are drawn
        // rather than how they look.
        Canvas counting = new Canvas(Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawOval(float left, float top, float right, float bottom, Paint paint) {
                drawn[0]++;
            }
        };
        // Ants 40 px long are 28 px apart on a 200 px edge; after 5750 ms they have marched 230 px.
        ants.drawShapes(counting, 200, 400, 5750, 40);
        // In integer math 200 / 28 is 7, so at least 14 ovals are needed, 7 on each of the two
        // edges.
        assertTrue("ants drawn: " + drawn[0], drawn[0] >= 2 * (200 / 28));
    }
}
