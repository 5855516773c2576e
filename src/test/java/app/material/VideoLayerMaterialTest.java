/*
 * Tests how the main track lays out clips and transitions. Clips are laid end to end. A transition
 * is moved to the join after the clip holding its start, and the next clip is pulled under it.
 * Trimming keeps a transition at the clip's end, and a transition longer than its clip is refused.
 * The last test restores one text memento with and without a curve value and checks which style
 * class the text gets.
 */
package app.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.player.GlobalConfig;
import app.textanim.AnimTextLayer;
import app.textanim.TextPathRenderer;
import biz.renvania.ffplayerlibx.mementos.materials.TextMaterialMeo;

import mobi.alriro.lib.filter.gpu.GPUFilterType;
import project.DefaultProject;

@RunWith(RobolectricTestRunner.class)
public class VideoLayerMaterialTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Only the length survives adding, since the track moves the transition to a join: a start of
     * 1000 ends up at 2500 below.
     */
    private static VideoTransitionMaterial transition(long start, long duration) {
        VideoTransitionMaterial t = new VideoTransitionMaterial(GPUFilterType.NOFILTER);
        t.setStartTime(start);
        t.setEndTime(start + duration);
        return t;
    }

    @Test
    public void transitionOverlapsTheClipsItJoinsWhileItFits() throws Exception {
        File png = TestClips.png(tmp.newFile("a.png"));
        DefaultProject project = new DefaultProject();
        VideoLayerMaterial track = project.getMainTrack();
        TextureMaterial a = TestClips.clip(png, 3000);
        TextureMaterial b = TestClips.clip(png, 2000);
        track.addChild(a);
        track.addChild(b);

        // Placed at the end of the clip holding its start; the next clip starts under it.
        VideoTransitionMaterial t = transition(1000, 500);
        track.addMaterial(t);
        // Start 1000 lies in a (0..3000), so the 500 ms transition ends at a's end (2500..3000), b
        // starts under it at 2500, and the project lasts 2500 + 2000 = 4500.
        assertEquals(2500, t.getStartTime());
        assertEquals(3000, t.getEndTime());
        assertEquals(2500, b.getStartTime());
        assertEquals(4500, project.getDuration());

        // Trimming the first clip keeps the transition at its end, within half the clip.
        a.setEndTime(800);
        // a now lasts 800 ms, so the transition shrinks to half of that, 400, and runs 400..800.
        assertEquals(400, t.getStartTime());
        assertEquals(800, t.getEndTime());
        assertEquals(400, b.getStartTime());

        // Longer than a clip it joins: refused.
        track.delMaterial(t);
        // Without a transition, b starts 1 ms after a's end at 800.
        assertEquals(801, b.getStartTime());
        track.addMaterial(transition(0, 900));
        assertEquals(0, track.getMaterialSize());
        // 900 ms exceeds a's 800 ms, so nothing is added and the length stays at 801 + 2000 =
        // 2801.
        assertEquals(2801, project.getDuration());
    }

    @Test
    public void transitionsAddedTogetherEachTakeTheirJoin() throws Exception {
        File png = TestClips.png(tmp.newFile("a.png"));
        VideoLayerMaterial track = new DefaultProject().getMainTrack();
        TextureMaterial a = TestClips.clip(png, 2000);
        TextureMaterial b = TestClips.clip(png, 2000);
        TextureMaterial c = TestClips.clip(png, 2000);
        track.addChild(a, b, c);
        // Each clip starts 1 ms past the previous end: a 0..2000, b 2001..4001, c 4002.
        assertEquals(4002, c.getStartTime());

        track.addMaterial(0, transition(100, 400), transition(2100, 400));
        // Each 400 ms transition overlaps its join: b starts at 2000 - 400 = 1600 and ends at
        // 3600, so c starts at 3600 - 400 = 3200.
        assertEquals(1600, b.getStartTime());
        assertEquals(3200, c.getStartTime());
    }

    @Test
    public void textRestoredWithoutCurveIsDrawnStraight() {
        GlobalConfig.context = RuntimeEnvironment.getApplication();
        TextMaterialMeo meo = new TextMaterialMeo();
        meo.setCharSequence("HI");
        meo.setEndTime(3000);
        meo.setCurveValue(30);
        // The memento builds a material of its own kind, and the restore then copies its state,
        // the curve value included, into it.
        TextMaterial text = (TextMaterial) meo.instanceMaterialObject();
        text.restoreFromMemento(meo);
        // A non-zero curve value gives the path renderer.
        assertTrue(text.getTextStyle() instanceof TextPathRenderer);
        // Undoing the curve brings the straight layer back.
        meo.setCurveValue(0);
        text.restoreFromMemento(meo);
        assertTrue(text.getTextStyle() instanceof AnimTextLayer);
    }
}
