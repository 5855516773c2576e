/*
 * Native-graphics Robolectric test of a FrameShapeStyle on a clip whose video carries a 180-degree
 * rotation. It makes a 64x48 green video, remuxes it with the ffmpeg command-line tool to add the
 * rotate tag, paints a PNG red on top and blue below, sets that PNG as the style's frame image
 * through its memento, then draws the stroke and checks that the image comes out upside down and
 * the interior stays 4:3. ffmpeg must be on the PATH.
 */
package app.shape;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.decor.ShapeDecor;
import app.material.TestClips;
import app.material.TextureMaterial;
import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.mementos.materials.decors.shapestyles.FrameShapeStyleMeo;
import mobi.alriro.ffplayerlib.core.TestMedia;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameShapeStyleTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void frameOfAVideoTurned180DegreesIsDrawnUpsideDown() throws Exception {
        // This ffmpeg keeps a rotate tag only on a stream copy, where it becomes the display matrix.
        File plain = TestMedia.make(tmp.newFile("plain.mp4"), "color=c=green:s=64x48:r=25", "-t", "1", "-pix_fmt", "yuv420p");
        File video = tmp.newFile("turned.mp4");
        // Remuxes plain.mp4 without re-encoding and adds rotate=180 to the video stream; the
        // asserted exit code of 0 stops the test here if ffmpeg fails, and inheritIO shows its
        // errors.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-i", plain.getPath(), "-c", "copy",
                "-metadata:s:v", "rotate=180", video.getPath()).inheritIO().start().waitFor());
        // A 64x48 frame image, red on its top half and blue on its bottom half.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        Canvas paint = new Canvas(picture);
        paint.drawColor(Color.BLUE);
        // The clip limits the second drawColor to the top 24 rows, so the bottom 24 stay blue.
        paint.clipRect(0, 0, 64, 24);
        paint.drawColor(Color.RED);
        File png = tmp.newFile("frame.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        TextureMaterial clip = TestClips.clip(video, MediaPath.MediaType.VIDEO, 1000);
        ShapeDecor decor = new ShapeDecor(clip);
        FrameShapeStyle style = new FrameShapeStyle();
        style.setMaterial(decor);
        // The frame image is set by taking the style's memento, giving it the PNG path and
        // restoring it into the style.
        FrameShapeStyleMeo meo = (FrameShapeStyleMeo) style.createMemento();
        meo.setFrameMediaPath(new MediaPath(png.getPath(), MediaPath.MediaType.IMAGE));
        style.restoreFromMemento(meo);
        decor.replaceShapeStyle(style);
        decor.updatePlayTime(new PlayOptions().setPlayTime(100));

        // Two quarter turns bring the blue half to the top and keep the 4:3 size.
        Bitmap drawn = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawn);
        canvas.scale(0.1f, 0.1f);
        style.drawStrokeContent(canvas);
        // At scale 0.1 the 2000x1500 interior maps onto the 200x150 bitmap; blue near the top at
        // (50, 10) and red near the bottom at (50, 140) show the picture was turned.
        assertEquals(Color.BLUE, drawn.getPixel(50, 10));
        assertEquals(Color.RED, drawn.getPixel(50, 140));
        // 2000 by 1500 keeps the 64:48 = 4:3 shape, since a half turn does not swap width and
        // height.
        assertEquals(2000f, decor.getInteriorWidth(), 0f);
        assertEquals(1500f, decor.getInteriorHeight(), 0f);
        // The clip holds an opened media source, released at the end of the test.
        clip.release();
    }
}
