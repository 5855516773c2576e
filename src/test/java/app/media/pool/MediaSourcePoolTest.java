/*
 * Decodes a wide picture through a VideoMediaPart and checks that its source is sized from the
 * preview size manager. It then checks that the pool gives parts of the same path a single source.
 * releaseIdle frees that source only once every part holding it has released.
 */
package app.media.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Point;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.media.VideoMediaPart;
import app.player.GlobalConfig;
import biz.renvania.ffplayerlibx.PreviewSizeManager;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import project.TestProjects;

@RunWith(RobolectricTestRunner.class)
public class MediaSourcePoolTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pictureOpensAtThePreviewSizeAndIsSharedByItsClipsUntilBothLetGo() throws Exception {
        GlobalConfig.context = RuntimeEnvironment.getApplication();
        File wide = TestProjects.picture(tmp.newFile("wide.png"), 2000, 1000, Color.RED);
        MediaPath path = new MediaPath(wide.getPath(), MediaPath.MediaType.IMAGE);
        // As the editor's loader makes a picture clip, and a second clip of the same picture.
        VideoMediaPart first = new VideoMediaPart(path);
        // Even through a cloned path, the pool hands back the same source, as the assertSame below
        // checks.
        VideoMediaPart second = new VideoMediaPart(path.clone());
        ImageSource source = (ImageSource) first.getMediaSource();

        // The short side is decoded at the preview's size, the long side in proportion.
        Point preview = new Point();
        PreviewSizeManager.getInstance().adjustSize(wide.getPath(), preview);
        // For the 2000x1000 picture with a preview size of x, the source is 2x wide and x high.
        assertEquals(preview.x * 2, source.getWidth());
        assertEquals(preview.x, source.getHeight());
        assertEquals(Long.MAX_VALUE, source.getSourceTime());

        assertSame(source, second.getMediaSource());
        first.release();
        // The second part still holds the source, so releaseIdle keeps it.
        MediaSourcePool.getInstance().releaseIdle();
        assertFalse(source.isReleased());
        second.release();
        MediaSourcePool.getInstance().releaseIdle();
        // With both parts released, the next releaseIdle frees the source.
        assertTrue(source.isReleased());
    }
}
