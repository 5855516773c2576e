/*
 * Loads the fade-in preset from its asset, attaches it to a picture clip and reads the clip's
 * scale value at several play times. The value follows the animation's progress from the clip
 * start over the animation's length, and stays at 1 once the animation is over.
 */
package animation;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.material.TestClips;
import app.material.TextureMaterial;
import biz.renvania.ffplayerlibx.PlayOptions;

@RunWith(RobolectricTestRunner.class)
public class AnimationMaterialTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static PlayOptions frame(long time) {
        return new PlayOptions().setPlayTime(time);
    }

    @Test
    public void presetFadeInFromItsAssetFadesTheClipInAndFitsItsLength() throws Exception {
        TextureMaterial clip = TestClips.clip(TestClips.png(tmp.newFile("a.png")), 3000);
        // Shifts the 3000 ms clip so that it starts at 2000 instead of 0.
        clip.move(2000);
        AnimationMaterial fade = new AnimationMaterial().loadConfig(AnimationMaterial.AnimationType.IN, "animation/fade_in");
        assertEquals(1000, fade.getDuration());
        clip.addMaterial(fade);
        // An entrance animation starts with its clip.
        assertEquals(2000, fade.getStartTime());

        clip.updatePlayTime(frame(2250));
        // 2250 is 250 ms into the 1000 ms fade, giving 250 / 1000 = 0.25.
        assertEquals(0.25f, clip.getScaleValue(), 0.01f);
        clip.updatePlayTime(frame(2750));
        assertEquals(0.75f, clip.getScaleValue(), 0.01f);
        // Past its end the clip is shown as it is.
        clip.updatePlayTime(frame(3500));
        assertEquals(1f, clip.getScaleValue(), 0);

        // Trimmed shorter than the animation, the clip squeezes it to its own length.
        clip.setEndTime(2600);
        assertEquals(2600, fade.getEndTime());
        clip.updatePlayTime(frame(2300));
        // The clip now runs 2000..2600, so the fade lasts 600 ms, and 2300 gives 300 / 600 = 0.5.
        assertEquals(0.5f, clip.getScaleValue(), 0.01f);
    }
}
