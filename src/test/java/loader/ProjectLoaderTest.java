/*
 * Checks that the project loader builds a project from a gallery selection stored in preferences,
 * using numbered keys and a count key. The builder is driven through withActivity, withIntent,
 * prepare and then build. A listed file that does not exist is dropped. A silent video becomes a
 * main-track clip whose media part has no children. A build that is cancelled, or whose intent
 * names no project type, returns null.
 */
package loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import mobi.alriro.ffplayerlib.core.TestMedia;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import project.BaseProject;
import project.TestProjects;
import util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class ProjectLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The path and length come from the file itself, so for a file that was never created
     * File.length() gives 0.
     */
    private static String json(File video) {
        return new Gson().toJson(new VideoItemInfo(1, "v", null, null, video.getName(), "video/mp4", video.getPath(), video.length(), 1000));
    }

    @Test
    public void aSilentVideoGetsNoSoundMissingFilesAreSkippedAndACancelledOrEmptyLoadGivesNoProject() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        File silent = TestMedia.make(tmp.newFile("silent.mp4"), "color=c=red:s=64x48:r=10", "-t", "1", "-pix_fmt", "yuv420p");
        // A count of 2 makes the loader read key0 and key1; key0 names a file that is never
        // written.
        PreferenceUtil.putInt(activity, "Tag", "gallery_video_info_number_key", 2);
        PreferenceUtil.putString(activity, "Tag", "gallery_select_video_info_key0", json(new File(tmp.getRoot(), "gone.mp4")));
        PreferenceUtil.putString(activity, "Tag", "gallery_select_video_info_key1", json(silent));
        // The intent carries only the project type; the videos come from the preferences written
        // above.
        Intent selection = new Intent().putExtra("project_type_key", 5);

        BaseProject project = new ProjectLoaderBuilder().withActivity(activity).withIntent(selection).prepare().build();
        // Only silent.mp4 is left, because gone.mp4 was skipped.
        assertEquals(1, project.getMainTrack().getChildSize());
        assertTrue(project.getMainTrack().getChild(0).getMediaPart().getMediaPath().getPath().endsWith("silent.mp4"));
        assertEquals(0, project.getMainTrack().getChild(0).getMediaPart().getChildCount());
        // The clip was made with -t 1, so its length is about 1000 ms, with 50 ms allowed either
        // way.
        assertEquals(1000, project.getDuration(), 50);
        TestProjects.destroy(project);

        // The editor closed while loading, or a hand-off that names nothing.
        assertNull(new ProjectLoaderBuilder().withActivity(activity).withIntent(selection).withCancelCheck(() -> true).prepare().build());
        // Both videos are still listed in preferences, but an intent without project_type_key
        // still builds null.
        assertNull(new ProjectLoaderBuilder().withActivity(activity).withIntent(new Intent()).prepare().build());
    }
}
