/*
 * Checks that a sticker on the root material keeps its place relative to the main-track clip under
 * its start: shortening the clip before it pulls the sticker left by the same amount, and moving
 * its clip to the end of the track carries it along.
 */
package app.sync;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.material.TestClips;
import app.material.TextureMaterial;
import project.DefaultProject;

@RunWith(RobolectricTestRunner.class)
public class MaterialSyncManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File png;

    @Before
    public void setUp() throws Exception {
        png = TestClips.png(tmp.newFile("red.png"));
    }

    @Test
    public void aMaterialOnTheRootFollowsTheClipUnderItsStart() {
        DefaultProject project = new DefaultProject();
        TextureMaterial a = TestClips.addClip(project, png, 3000);
        TextureMaterial b = TestClips.addClip(project, png, 2000);
        b.getMediaPart().setSourceTimes(1000, 3000);
        TextureMaterial sticker = TestClips.clip(png, 500);
        sticker.move(3500);
        project.getRootMaterial().addChild(sticker);

        a.setEndTime(1000);
        // Clip a shrinks from 3000 to 1000 ms, so b starts 2000 ms earlier, at 1001; the sticker
        // over b at 3500 to 4000 shifts by the same 2000, to 1500 to 2000.
        assertEquals(1500, sticker.getStartTime());
        assertEquals(2000, sticker.getEndTime());
        // Moved onto the first clip, it goes with that clip when the timeline drags it to the end.
        sticker.move(-1000);
        project.getMainTrack().delChild(a);
        project.getMainTrack().addChild(a);
        // Moved back 1000 ms, the sticker starts at 500 over a (0 to 1000). With a re-added at the
        // end, b spans 0 to 2000 and a starts at 2001, so the sticker keeps its 500 ms offset into
        // a: 2001 + 500 = 2501.
        assertEquals(2501, sticker.getStartTime());
    }
}
