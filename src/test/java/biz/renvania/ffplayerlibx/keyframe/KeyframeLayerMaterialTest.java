package biz.renvania.ffplayerlibx.keyframe;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.material.AdjustFilterMaterial;
import app.material.TestClips;
import app.material.TextureMaterial;
import biz.renvania.ffplayerlibx.PlayOptions;
import geometry.MatrixTransform;

@RunWith(RobolectricTestRunner.class)
public class KeyframeLayerMaterialTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static PlayOptions at(long time) {
        return new PlayOptions().setPlayTime(time);
    }

    private static void assertTransform(MatrixTransform t, float x, float y, float degrees, float scale) {
        assertEquals(x, t.getTranslation()[0], 0.01f);
        assertEquals(y, t.getTranslation()[1], 0.01f);
        assertEquals(degrees, t.getRotation(), 0.01f);
        assertEquals(scale, t.getScale()[0], 0.001f);
    }

    @Test
    public void playTimeBetweenTwoKeyframesGivesTheInterpolatedTransform() throws Exception {
        TextureMaterial clip = TestClips.clip(TestClips.png(tmp.newFile("a.png")), 3000);
        KeyframeLayerMaterial layer = new KeyframeLayerMaterial();
        clip.addMaterial(layer);
        layer.addKeyframe(at(0));
        clip.getTransform().translate(100, -40);
        clip.getTransform().rotate(90);
        clip.getTransform().setScale(2, 2);
        layer.addKeyframe(at(1000));

        clip.updatePlayTime(at(500));
        assertTransform(clip.getTransform(), 50, -20, 45, 1.5f);
        // After the last keyframe its values are held.
        clip.updatePlayTime(at(2000));
        assertTransform(clip.getTransform(), 100, -40, 90, 2);

        // A copy of the clip carries its own animation.
        TextureMaterial copy = clip.clone();
        copy.updatePlayTime(at(250));
        assertTransform(copy.getTransform(), 25, -10, 22.5f, 1.25f);
        assertTransform(clip.getTransform(), 100, -40, 90, 2);

        // A keyframe set near an existing one replaces it.
        clip.getTransform().translate(100, 0);
        layer.addKeyframe(at(1050));
        assertEquals(2, layer.getChildSize());
        clip.updatePlayTime(at(525));
        assertEquals(100, clip.getTransform().getTranslation()[0], 0.01f);

        // Trimming the clip drops the keyframes it no longer covers.
        clip.setEndTime(800);
        assertEquals(1, layer.getChildSize());
    }

    @Test
    public void aStateTheNextKeyframeLacksIsHeldNotAnimatedTowardAnEarlierPair() throws Exception {
        TextureMaterial clip = TestClips.clip(TestClips.png(tmp.newFile("a.png")), 3000);
        KeyframeLayerMaterial layer = new KeyframeLayerMaterial();
        clip.addMaterial(layer);
        layer.addKeyframe(at(2000));
        // An adjustment added after the last keyframe, keyed at the start and in the middle.
        AdjustFilterMaterial adjust = new AdjustFilterMaterial();
        adjust.setEndTime(3000);
        clip.addMaterial(adjust);
        adjust.setBrightnessProgress(0);
        layer.addKeyframe(at(0));
        adjust.setBrightnessProgress(1000);
        layer.addKeyframe(at(1000));
        clip.updatePlayTime(at(500));
        assertEquals(500, adjust.getBrightnessProgress());

        // Without the middle keyframe, the last one has no adjustment, so the first one's is held.
        layer.delChild(layer.getChild(1));
        clip.updatePlayTime(at(1000));
        assertEquals(0, adjust.getBrightnessProgress());
    }
}
