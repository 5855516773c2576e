/*
 * Checks how materials keep their timeline times and media source times together when split,
 * cloned and moved, and how a speed decorator and a picture-in-picture wrapper take the place of
 * the material they hold in the tree, including which material observers and project listeners
 * see.
 */
package biz.renvania.ffplayerlibx.materials.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.decor.PlaySpeedDecor;
import app.material.TestClips;
import app.material.TextureMaterial;
import app.material.VideoLayerMaterial;
import app.material.wrapper.PipWrapperMaterial;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.medias.base.MediaPart2;
import project.DefaultProject;

@RunWith(RobolectricTestRunner.class)
public class MaterialTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File png;

    @Before
    public void setUp() throws Exception {
        png = TestClips.png(tmp.newFile("a.png"));
    }

    @Test
    public void splitCloneAndMoveKeepTimelineAndSourceInStep() {
        TextureMaterial clip = TestClips.clip(png, 3000);
        // A source range of 500 to 3500 matches the clip's 3000 ms on the timeline.
        clip.getMediaPart().setSourceTimes(500, 3500);
        clip.getTransform().translate(5, 6);

        // Splitting at 1000 ends the head at 1000, with source end 500 + 1000 = 1500; the tail
        // starts at 1001 with source 1501 to 3500 and gets its own media part.
        TextureMaterial tail = clip.splitByTime(1000);
        assertEquals(1000, clip.getEndTime());
        assertEquals(1500, clip.getMediaPart().getEndSourceTime());
        assertEquals(1001, tail.getStartTime());
        assertEquals(3000, tail.getEndTime());
        MediaPart2 part = tail.getMediaPart();
        assertNotSame(clip.getMediaPart(), part);
        assertEquals(1001, part.getStartTime());
        assertEquals(1501, part.getStartSourceTime());
        assertEquals(3500, part.getEndSourceTime());
        // The tail records the head's id as the one it was cloned from and copies its transform.
        assertEquals(clip.getId(), tail.getCloneFromId());
        assertEquals(5, tail.getTransform().getTranslation()[0], 0);
        // 2000 lies past the head's new end of 1000, so no split happens and null is returned.
        assertNull(clip.splitByTime(2000));

        TextureMaterial copy = clip.clone();
        copy.getTransform().translate(1, 0);
        // The clone has its own transform: moving the copy leaves the original at 5.
        assertEquals(5, clip.getTransform().getTranslation()[0], 0);
        assertEquals(1000, copy.getEndTime());
        copy.move(4000);
        assertEquals(4000, copy.getStartTime());
        // Moving the 1000 ms copy to 4000 moves its media part too, which now ends at 5000.
        assertEquals(5000, copy.getMediaPart().getEndTime());
        assertEquals(0, clip.getStartTime());
    }

    @Test
    public void wrappersAndDecoratorsStandInForTheirContentInTheTree() {
        DefaultProject project = new DefaultProject();
        List<ProjectX.ProjectEvent> events = new ArrayList<>();
        project.addProjectEventListener((p, e) -> events.add(e));
        VideoLayerMaterial track = project.getMainTrack();
        TextureMaterial a = TestClips.clip(png, 2000);
        TextureMaterial b = TestClips.clip(png, 1000);
        track.addChild(a);
        track.addChild(b);

        // A clip played at twice its speed takes half its length on the track.
        track.delChild(a);
        PlaySpeedDecor fast = new PlaySpeedDecor(a);
        fast.applySpeedMultiple(2);
        // The decorator goes in at index 0 in place of a, while a still reports the track as its
        // parent.
        track.addChild(0, fast);
        assertSame(track, a.getParent());
        // Speed 2 halves 2000 ms to 1000, so b follows at 1001 and the project lasts 2001.
        assertEquals(1000, fast.getEndTime());
        assertEquals(1001, b.getStartTime());
        assertEquals(2001, project.getDuration());

        // A picture in picture joins the root as one member, reported as itself.
        List<Material> faces = new ArrayList<>();
        TextureMaterial sticker = TestClips.clip(png, 500);
        PipWrapperMaterial pip = new PipWrapperMaterial(sticker);
        // The observer records which material reports each change.
        pip.addObserver((m, change) -> faces.add(m));
        project.getRootMaterial().addChild(pip);
        // The wrapped sticker reports the root as its parent, not the wrapper, and changes are
        // reported as coming from the wrapper.
        assertSame(project.getRootMaterial(), sticker.getParent());
        assertSame(pip, faces.get(faces.size() - 1));
        project.getRootMaterial().delChild(pip);
        project.getRootMaterial().addChild(0, pip);
        assertSame(pip, project.getRootMaterial().getChild(0));
        // Re-added at index 0, the wrapper comes before the track, which moves to index 1.
        assertTrue(project.getRootMaterial().getIndexOfChild(track) == 1);
        // Four changes on the main track, three on the root.
        assertEquals(7, events.size());
    }
}
