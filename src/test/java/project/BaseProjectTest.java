/*
 * Checks how DefaultProject lays out clips on its main track and which events it raises. The
 * assertions show that clips are appended end to end: each clip starts one past the end of the one
 * before it. The project's duration is the end of the last clip. Trimming, reordering or removing
 * a clip lays the later clips out again.
 */
package project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.material.TextureMaterial;
import app.material.VideoLayerMaterial;
import app.material.TestClips;
import biz.renvania.ffplayerlibx.ProjectX;

@RunWith(RobolectricTestRunner.class)
public class BaseProjectTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File png;

    @Before
    public void setUp() throws Exception {
        png = TestClips.png(tmp.newFile("red.png"));
    }

    @Test
    public void clipsLieEndToEndAndTheProjectLastsAsLongAsTheMainTrack() {
        DefaultProject project = new DefaultProject();
        TextureMaterial a = TestClips.addClip(project, png, 3000);
        TextureMaterial b = TestClips.addClip(project, png, 2000);
        TextureMaterial c = TestClips.addClip(project, png, 1000);
        // a spans 0 to 3000, so b starts at 3001 and runs 2000 to 5001. c then starts at 5002 and
        // ends at 6002.
        assertEquals(3001, b.getStartTime());
        assertEquals(5002, c.getStartTime());
        assertEquals(6002, project.getDuration());
        // The clip's media part is moved to the same start as its material.
        assertEquals(3001, b.getMediaPart().getStartTime());

        // Trimming the first clip pulls the later ones back, and the project follows.
        a.setEndTime(1000);
        // a now ends at 1000, so b spans 1001 to 3001 and c spans 3002 to 4002.
        assertEquals(1001, b.getStartTime());
        assertEquals(3002, c.getStartTime());
        assertEquals(4002, project.getDuration());

        // Moving the last clip to the front (as the timeline's drag does) lays them out again.
        VideoLayerMaterial track = project.getMainTrack();
        track.delChild(c);
        track.addChild(0, c);
        // The new order is c (0 to 1000), a (1001 to 2001), b (2002 to 4002), so the duration
        // stays 4002.
        assertEquals(0, c.getStartTime());
        assertEquals(1001, a.getStartTime());
        assertEquals(2002, b.getStartTime());
        assertEquals(4002, project.getDuration());

        // Removing a clip closes the gap.
        track.delChild(a);
        // With a gone, c spans 0 to 1000 and b spans 1001 to 3001.
        assertEquals(1001, b.getStartTime());
        assertEquals(3001, project.getDuration());
    }

    @Test
    public void countChangesOfTheRootAndOfTheMainTrackRaiseMaterialChange() {
        DefaultProject project = new DefaultProject();
        List<ProjectX.ProjectEvent> events = new ArrayList<>();
        project.addProjectEventListener((p, e) -> events.add(e));
        TextureMaterial sticker = new TextureMaterial();
        project.getRootMaterial().addChild(sticker);
        project.getRootMaterial().addMaterial(new TextureMaterial());
        project.getRootMaterial().delChild(sticker);
        TestClips.addClip(project, png, 1000);
        // Four events: two additions and one removal on the root, plus the clip added to the main
        // track. Each raises MATERIAL_CHANGE.
        assertEquals(4, events.size());
        for (ProjectX.ProjectEvent e : events) {
            assertSame(ProjectX.ProjectEvent.MATERIAL_CHANGE, e);
        }
    }
}
