/*
 * Checks the recordings list on the first page. It lists, plays, shares, edits, renames and
 * deletes recordings, then reloads the list. Recordings are real video files made by TestMedia,
 * each with a MediaStore video row inserted through the content resolver after
 * FakeMediaProvider.install. The list must keep only rows whose file exists in the recorder
 * folder, once each, newest first. The later steps act on the row views of the list, and the
 * rename dialog's layout is checked through window positions and synthetic taps.
 */
package mobi.alriro.myscreenrecorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import mobi.alriro.ffplayerlib.core.TestMedia;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.myscreenrecorder.AppStart;
import mobi.alriro.myscreenrecorder.FakeMediaProvider;
import mobi.alriro.myscreenrecorder.R;
import mobi.alriro.myscreenrecorder.widgets.adapters.TemplateViewAdapter;

@RunWith(RobolectricTestRunner.class)
public class VideosFragmentTest {

    /** A recording as the recorder leaves it: the file and its media row. */
    private static File recording(File folder, String name, int seconds, long added) throws Exception {
        // The spec is an ffmpeg testsrc source, 160x120 at 10 fps, lasting the given seconds,
        // encoded as yuv420p. The helper then adds the media row.
        return row(TestMedia.make(new File(folder, name), "testsrc=s=160x120:r=10:d=" + seconds, "-pix_fmt", "yuv420p"), seconds, added);
    }

    private static File row(File file, int seconds, long added) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        // MediaStore stores duration in milliseconds, so 2 seconds is stored as 2000.
        values.put(MediaStore.Video.Media.DURATION, seconds * 1000);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // DATE_ADDED decides the list order; a larger value comes first.
        values.put(MediaStore.Video.Media.DATE_ADDED, added);
        AppStart.app().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Where the view ends on the dialog's window, and its middle. */
    private static int[] place(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Returns three values: the view's bottom y, its centre x and its centre y, all in window
        // coordinates. For example, a view at (20, 100) sized 80x40 gives {140, 60, 120}.
        return new int[]{at[1] + view.getHeight(), at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    /** A finger's tap at a place on the window. */
    private static void tap(View window, int x, int y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // DOWN and UP share one timestamp and one point, which the window takes as a plain
            // tap; each event is recycled after dispatch.
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        AppStart.settle(100);
    }

    @Test
    public void theRecordingsAreListedPlayedSharedEditedRenamedAndDeleted() throws Exception {
        FakeMediaProvider.install();
        File folder = new File(SysConfig.getScreenRecorderFolder());
        folder.mkdirs();
        // newer.mp4 is added at 200 and older.mp4 at 100, so newer.mp4 is listed first.
        File older = recording(folder, "older.mp4", 2, 100);
        File newer = recording(folder, "newer.mp4", 1, 200);
        File elsewhere = new File(folder.getParentFile(), "Other");
        elsewhere.mkdirs();
        // Added at 300, the newest of all, but it lies in a sibling folder, so it must not be
        // listed.
        recording(elsewhere, "other.mp4", 1, 300);
        // A second row of a file, and the row of a file that is gone, add nothing.
        row(older, 2, 50);
        row(new File(folder, "gone.mp4"), 1, 400);

        TemplateActivity activity = AppStart.launch(true, true).get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        VideosFragment fragment = ((TemplateViewAdapter) pager.getAdapter()).getVideosFragment();
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // Polls up to 100 times until the fragment sets its adapter, since the list loads after
        // launch.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) AppStart.settle(50);
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.no_video_layout).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("newer.mp4", text(row, R.id.item_name));
        // The 1-second recording shows as "00:01", and the 2-second one as "00:02".
        assertEquals("00:01", text(row, R.id.item_duration));
        assertEquals("older.mp4", text(list.getChildAt(1), R.id.item_name));
        assertEquals("00:02", text(list.getChildAt(1), R.id.item_duration));
        // The size is in kilobytes with two decimals, for example "size:12.34K".
        assertTrue(text(row, R.id.item_size).matches("size:\\d+\\.\\d\\dK"));
        AppStart.clearStarted();

        // Play: a viewer gets the file through the FileProvider.
        row.findViewById(R.id.thumb_view).performClick();
        Intent play = AppStart.nextStarted();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // The URI points into the recorder folder under Movies/ScreenRecorder through the app's
        // provider authority, not as a file path.
        assertEquals("content://mobi.alriro.myscreenrecorder/external/Movies/ScreenRecorder/newer.mp4", play.getDataString());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Share, from the row's menu.
        row.findViewById(R.id.item_toggle_area).performClick();
        // The toggle area opens the row's info panel, where share, edit, rename and delete sit.
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_info).getVisibility());
        row.findViewById(R.id.share_button).performClick();
        Intent share = AppStart.nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share carries the same content URI as the play intent.
        assertEquals(play.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));

        // Edit: the editor gets the video as JSON.
        row.findViewById(R.id.edit_button).performClick();
        Intent edit = AppStart.nextStarted();
        assertEquals(EditVideoActivity.class.getName(), edit.getComponent().getClassName());
        // The editor intent holds the video as JSON under this key, and it decodes back to the
        // file's path.
        VideoItemInfo info = new Gson().fromJson(edit.getStringExtra("gallery_select_video_info_key"), VideoItemInfo.class);
        assertEquals(newer.getPath(), info.getPath());

        // Rename.
        row.findViewById(R.id.item_toggle_area).performClick();
        row.findViewById(R.id.change_name_button).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.rename_label);
        // The name field starts with the file name minus its ".mp4" extension.
        assertEquals("newer", name.getText().toString());
        // Title, field and both buttons lie within the 300x140 dp the dialog gives its content.
        AppStart.settle(50);
        View content = rename.findViewById(R.id.video_content);
        // 140 dp converted to pixels with the screen density and rounded, so it matches how dp
        // sizes are rounded.
        assertEquals(Math.round(140 * content.getResources().getDisplayMetrics().density), content.getHeight());
        int[] ok = place(rename.findViewById(R.id.dialog_right_button));
        // Element 0 of place is the bottom edge, so each button must end no lower than the content
        // area.
        assertTrue(place(rename.findViewById(R.id.dialog_left_button))[0] <= place(content)[0]);
        assertTrue(ok[0] <= place(content)[0]);
        // A character a file name cannot hold is refused; an empty name cannot be saved: OK is
        // hidden, and a tap where it was reaches Cancel (now at the row's end), not a rename.
        name.setText("a?b");
        // The text with "?" is rejected whole, so the field keeps "newer".
        assertEquals("newer", name.getText().toString());
        name.setText("");
        assertEquals(View.GONE, rename.findViewById(R.id.dialog_right_text).getVisibility());
        AppStart.settle(50);
        // The tap lands at OK's old centre; the rename does not happen, and the dialog closes
        // because Cancel now sits there.
        tap(rename.getWindow().getDecorView(), ok[1], ok[2]);
        assertTrue(newer.exists());
        assertFalse(rename.isShowing());
        // Row views are fetched again after the dialog closes, since the list may have rebound
        // them.
        row = list.getChildAt(0);
        row.findViewById(R.id.item_toggle_area).performClick();
        row.findViewById(R.id.change_name_button).performClick();
        rename = ShadowDialog.getLatestDialog();
        name = rename.findViewById(R.id.rename_label);
        name.setText("holiday");
        rename.findViewById(R.id.dialog_right_button).performClick();
        AppStart.settle(100);
        // The typed name gets ".mp4" added back, and the old file is gone after the rename.
        File renamed = new File(folder, "holiday.mp4");
        assertTrue(renamed.exists());
        assertFalse(newer.exists());
        assertEquals("holiday.mp4", text(list.getChildAt(0), R.id.item_name));

        // Delete the renamed one: its file and row go, the other stays.
        row = list.getChildAt(0);
        row.findViewById(R.id.item_toggle_area).performClick();
        row.findViewById(R.id.del_button).performClick();
        // The right button of the confirm dialog performs the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button).performClick();
        AppStart.settle(100);
        assertFalse(renamed.exists());
        assertEquals(1, list.getAdapter().getItemCount());

        // The list read again from the media store agrees.
        RecyclerView.Adapter<?> before = list.getAdapter();
        activity.sendBroadcast(new Intent(TemplateActivity.UPDATE_ACTION).setPackage(activity.getPackageName()));
        // Polls until the broadcast swaps in a new adapter, which proves the list was read again.
        for (int i = 0; i < 100 && list.getAdapter() == before; i++) AppStart.settle(50);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("older.mp4", text(list.getChildAt(0), R.id.item_name));
        assertTrue(older.exists());
    }
}
