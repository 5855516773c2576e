/*
 * Robolectric tests that drive the options dialog RecordFinishedDialogActivity shows for a
 * finished recording. Each test clicks one button and checks the intent started, the file on disk
 * or the thumbnail view. Setup creates an empty clip file under external storage, gives its path
 * to the activity through a static field, builds the activity and takes the dialog it shows, so
 * every test starts from a fresh activity pointing at a real file.
 */
package app.media.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import mobi.alriro.animtext.R;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.myscreenrecorder.activity.EditVideoActivity;
import mobi.alriro.myscreenrecorder.activity.RecordFinishedDialogActivity;

/**
 * The dialog a finished recording opens (RecordFinishedDialogActivity): open, share, edit and
 * delete the saved file.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoOptionsDialogTest {
    private File video;
    private Activity activity;
    private Dialog dialog;

    @Before
    public void open() throws Exception {
        video = new File(Environment.getExternalStorageDirectory(), "rec/clip.mp4");
        video.getParentFile().mkdirs();
        new FileOutputStream(video).close();
        // The path is assigned before the activity is built, so the activity is set up with this
        // file's path.
        RecordFinishedDialogActivity.videoPath = video.getPath();
        activity = Robolectric.buildActivity(RecordFinishedDialogActivity.class).setup().get();
        // The dialog is taken right after setup(), so showing it must happen during activity
        // setup.
        dialog = ShadowDialog.getLatestDialog();
    }

    @Test
    public void openAndShareHandTheFileToOtherApps() {
        dialog.findViewById(R.id.open).performClick();
        // getNextStartedActivity returns intents in the order they were started, so the view
        // intent must be taken before the share button is clicked.
        Intent view = shadowOf(activity).getNextStartedActivity();
        dialog.findViewById(R.id.video_share).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        // The file at rec/clip.mp4 under external storage is expected as a content URI, with
        // "external" in place of the storage root, so neither intent exposes a raw file path.
        Uri expected = Uri.parse("content://mobi.alriro.myscreenrecorder/external/rec/clip.mp4");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(expected, view.getData());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(expected, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Bit test on the flags: the share intent must grant read access to the URI so the
        // receiving app can open the file.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void editOpensTheEditorOnTheRecording() {
        dialog.findViewById(R.id.video_edit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditVideoActivity.class.getName(), edit.getComponent().getClassName());
        // The editor gets the recording as a VideoItemInfo turned into JSON with Gson under this
        // extra key; decoding it back checks that the path survives.
        VideoItemInfo info = new Gson().fromJson(edit.getStringExtra("gallery_select_video_info_key"), VideoItemInfo.class);
        assertEquals(video.getPath(), info.getPath());
        // Starting the editor also finishes the options activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteRemovesTheFileAndCloses() {
        dialog.findViewById(R.id.delete).performClick();
        // Delete opens a second, confirmation dialog, which becomes the latest dialog; its right
        // button confirms.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_right_button).performClick();
        // Idling the main looper runs any work queued by the confirmation click before the file
        // and dialog state are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.exists());
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closedBeforeItsThumbnailLoadsTheDialogSetsNoThumbnailAfterward() {
        // Registers a 400x400 frame at time 0 for this path, so a thumbnail load would find an
        // image if it still ran after the dialog closed.
        ShadowMediaMetadataRetriever.addScaledFrame(DataSource.toDataSource(video.getPath()), 0, 400, 400,
                Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        dialog.findViewById(R.id.finish).performClick();
        // Two seconds of looper time give any delayed thumbnail load the chance to finish; the
        // view must still have no drawable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(((ImageView) dialog.findViewById(R.id.video_thumb)).getDrawable());
    }
}
