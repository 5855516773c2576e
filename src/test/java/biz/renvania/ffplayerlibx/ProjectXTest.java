/*
 * Robolectric tests of project-wide behaviour on a DefaultProject whose clips are all made from
 * one red PNG. They check that changing the aspect ratio resizes the root and rescales transformed
 * clips, that a root memento survives Java serialization and restores both into the existing tree
 * and into a new project, and that destroying a project releases media sources and registered
 * resources.
 */
package biz.renvania.ffplayerlibx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.material.RootMaterial;
import app.material.TestClips;
import app.material.TextureMaterial;
import app.material.VideoLayerMaterial;
import app.material.wrapper.PipWrapperMaterial;
import biz.renvania.ffplayerlibx.keyframe.KeyframeLayerMaterial;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.mementos.materials.RootMaterialMeo;
import biz.renvania.ffplayerlibx.medias.base.MediaSource;
import geometry.RectShape;
import project.DefaultProject;
import project.TestProjects;
import resource.ResourceManager;

@RunWith(RobolectricTestRunner.class)
public class ProjectXTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File png;

    @Before
    public void setUp() throws Exception {
        png = TestClips.png(tmp.newFile("red.png"));
    }

    @Test
    public void aspectRatioResizesTheRootAndRefitsTransformedClips() {
        DefaultProject project = new DefaultProject();
        List<ProjectX.ProjectEvent> events = new ArrayList<>();
        // Every event is recorded so the aspect-ratio change can be looked for afterwards.
        project.addProjectEventListener((p, e) -> events.add(e));
        TextureMaterial moved = TestClips.clip(png, 1000);
        TextureMaterial turned = TestClips.clip(png, 1000);
        TextureMaterial plain = TestClips.clip(png, 1000);
        for (TextureMaterial clip : new TextureMaterial[]{moved, turned, plain}) {
            clip.setShape(new RectShape(2000, 1000));
            project.getMainTrack().addChild(clip);
        }
        moved.getTransform().translate(10, 0);
        turned.getTransform().rotate(90);

        // 16:9 with the width kept at 2000 gives a height of 2000 * 9 / 16 = 1125.
        project.setAspectRatio(16f / 9);
        assertEquals(2000, project.getRootMaterial().getShape().getWidth(), 0);
        assertEquals(1125, project.getRootMaterial().getShape().getHeight(), 0);
        assertEquals(1125, project.getRootMaterial().getInteriorHeight(), 0);
        assertTrue(events.contains(ProjectX.ProjectEvent.ASPECT_RATIO_CHANGE));
        // A wider clip fits the width; turned a quarter, it fits the height; an untouched one stays.
        assertEquals(1.01f, moved.getTransform().getScale()[0], 1e-4);
        assertEquals(1125 / 2000f + 0.01f, turned.getTransform().getScale()[1], 1e-4);
        assertEquals(1f, plain.getTransform().getScale()[0], 0);
    }

    @Test
    public void rootMementoRestoresTheTreeInPlaceAndRebuildsWhatWasRemoved() throws Exception {
        DefaultProject project = new DefaultProject();
        RootMaterial root = project.getRootMaterial();
        VideoLayerMaterial track = project.getMainTrack();
        TextureMaterial a = TestClips.clip(png, 2000);
        TextureMaterial b = TestClips.clip(png, 1000);
        track.addChild(a);
        track.addChild(b);
        KeyframeLayerMaterial keyframes = new KeyframeLayerMaterial();
        a.addMaterial(keyframes);
        // The keyframe at 0 records the untouched transform and the one at 1000 records x moved by
        // 100, so at 500 ms x comes out as 50.
        keyframes.addKeyframe(new PlayOptions().setPlayTime(0));
        a.getTransform().translate(100, 0);
        keyframes.addKeyframe(new PlayOptions().setPlayTime(1000));
        PipWrapperMaterial pip = new PipWrapperMaterial(TestClips.clip(png, 500));
        pip.setAlpha(0.5f);
        pip.getTransform().translate(30, 40);
        root.addMaterial(pip);

        // A draft is the serialized memento.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // The memento is written and read back with Java object streams, so everything it
            // holds must be serializable.
            out.writeObject(root.createMemento());
        }
        RootMaterialMeo meo;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            meo = (RootMaterialMeo) in.readObject();
        }

        // Undo: later edits are rolled back, reusing the objects still in the tree.
        track.delChild(b);
        pip.setAlpha(1f);
        root.addChild(new TextureMaterial());
        root.restoreFromMemento(meo);
        assertEquals(1, root.getChildSize());
        // Objects still in the tree (track, a, pip) are kept by identity; the removed b comes back
        // as a new object with its old id.
        assertSame(track, root.getChild(0));
        assertEquals(2, track.getChildSize());
        assertSame(a, track.getChild(0));
        TextureMaterial b2 = (TextureMaterial) track.getChild(1);
        assertNotSame(b, b2);
        assertEquals(b.getId(), b2.getId());
        // The rebuilt b starts at 2001, one ms after a ends at 2000, so the project runs to 3001.
        assertEquals(2001, b2.getStartTime());
        assertEquals(3001, project.getDuration());
        assertEquals(png.getPath(), b2.getMediaPart().getMediaPath().getPath());
        assertEquals(1000, b2.getMediaPart().getEndSourceTime());
        // The rebuilt clip gets its media path, source end time and video media back.
        assertNotNull(b2.getVideoMedia());
        assertSame(pip, root.getMaterial(0));
        assertEquals(0.5f, pip.getAlpha(), 0);

        // A new project built from the draft has the same tree.
        DefaultProject copy = new DefaultProject();
        // Restoring into a new project's root builds the whole tree from the same memento.
        copy.getRootMaterial().restoreFromMemento(meo);
        VideoLayerMaterial track2 = (VideoLayerMaterial) copy.getRootMaterial().getChild(0);
        Material a2 = track2.getChild(0);
        assertEquals(a.getId(), a2.getId());
        a2.updatePlayTime(new PlayOptions().setPlayTime(500));
        // The keyframes come back too: at 500 ms a's copy is halfway between 0 and 100.
        assertEquals(50, a2.getTransform().getTranslation()[0], 0.01f);
        assertEquals(3001, copy.getRootMaterial().getDuration());
        PipWrapperMaterial pip2 = (PipWrapperMaterial) copy.getRootMaterial().getMaterial(0);
        assertEquals(30, pip2.getTransform().getTranslation()[0], 0);
        assertEquals(500, pip2.getContent().getEndTime());
        // DefaultProject keeps no project memento.
        assertEquals(null, project.createMemento());
    }

    @Test
    public void destroyReleasesSourcesAndResourcesThenReports() throws Exception {
        DefaultProject project = new DefaultProject();
        TextureMaterial clip = TestClips.addClip(project, png, 1000);
        MediaSource source = clip.getMediaPart().getMediaSource();
        boolean[] released = new boolean[1];
        // A resource registered with the ResourceManager sets this flag when it is released.
        ResourceManager.getInstance().add(() -> released[0] = true);
        assertFalse(source.isReleased());
        // After destroy reports true, both the clip's media source and the registered resource
        // must be released.
        assertTrue(TestProjects.destroy(project));
        assertTrue(source.isReleased());
        assertTrue(released[0]);
    }
}
