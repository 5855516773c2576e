/*
 * Checks that music and video volumes survive a memento round trip: createMemento captures them
 * from one project, and restoreFromMemento applies them to a fresh one.
 */
package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoProjectTest {

    @Test
    public void volumesComeBackFromTheMemento() {
        VideoProject project = new VideoProject();
        project.setMusicVolume(0.3f);
        project.setVideoVolume(0.6f);

        VideoProject restored = new VideoProject();
        restored.restoreFromMemento(project.createMemento());
        assertEquals(0.3f, restored.getMusicVolume(), 0f);
        assertEquals(0.6f, restored.getVideoVolume(), 0f);
    }
}
