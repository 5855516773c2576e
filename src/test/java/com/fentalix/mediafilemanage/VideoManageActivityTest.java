/*
 * The tests drive the picker activity against a fake media provider. setUp fills it with three
 * videos in two folders and two photos in two folders. Helpers start the activity and wait for its
 * first page, then reach pages through the ViewPager's adapter and grids through each page's view.
 * They tap cells and read the selection from the static SelectMediaAdapter.videoManageSelect list.
 * The main looper only runs when idle or idleFor is called, so each interaction that posts work is
 * followed by one of them or by AppStart.waitUntil.
 */
package com.fentalix.mediafilemanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fentalix.mediafilemanage.adapter.MediaItemInfoHolder;
import com.fentalix.mediafilemanage.adapter.SelectMediaAdapter;
import com.fentalix.mediafilemanage.framgent.LazyLoadFragment;
import com.fentalix.mediafilemanage.player.TextureVideoPlayer;
import com.fentalix.mediafilemanage.resource.TextureColorManager;
import com.fentalix.mediafilemanage.resource.TextureManager;
import com.fentalix.mediafilemanage.resource.TransitionManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import app.download.DownloadChecker;
import mobi.alriro.myscreenrecorder.AppStart;
import mobi.alriro.myscreenrecorder.FakeMediaProvider;
import mobi.alriro.myscreenrecorder.activity.EditVideoActivity;
import mobi.alriro.myscreenrecorder.activity.RecommendDialog;
import mobi.alriro.myscreenrecorder.activity.TemplateActivity;
import project.TestProjects;

/**
 * The picker as the Edit page opens it, on videos and photos made here and entered in a media
 * store. The first test goes there from the app's start; the others open it with the same intent.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoManageActivityTest {
    private Application app;
    private ActivityController<VideoManageActivity> controller;
    private VideoManageActivity activity;
    /**
     * Full file paths as returned by video and photo, compared against the paths the picker holds.
     */
    private String v1, v2, v3, p1;

    @Before
    public void setUp() throws Exception {
        // commit writes synchronously, so the values are stored before the activity reads them.
        app = RuntimeEnvironment.getApplication();
        // the long-press hint has been shown five times already
        app.getSharedPreferences("TAG", 0).edit().putInt("first_launch_media_manage", 2)
                .putInt("media_select_long_press_hint_key", 5).commit();
        FakeMediaProvider.install();
        File root = Environment.getExternalStorageDirectory();
        // v1 and v2 sit in the same month in Camera, and v3 in an earlier month in Clips. The tree
        // photo is in Pictures and is kept in no field.
        v1 = video(root, "DCIM/Camera/beach.mp4", 2024, 3, 10, 12000);
        v2 = video(root, "DCIM/Camera/dinner.mp4", 2024, 3, 2, 65000);
        v3 = video(root, "Movies/Clips/snow.mp4", 2024, 1, 15, 3000);
        p1 = photo(root, "DCIM/Camera/cat.png", 2024, 2, 20, Color.RED);
        photo(root, "Pictures/tree.png", 2023, 12, 24, Color.GREEN);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    /**
     * Noon UTC of the given day, as epoch milliseconds.
     */
    private static long time(int year, int month, int day) {
        return ZonedDateTime.of(year, month, day, 12, 0, 0, 0, ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    /**
     * Writes a tiny file and enters it in the video table. The file holds only 12 bytes; the
     * length shown in the grid comes from the duration column of the row.
     */
    private String video(File root, String name, int year, int month, int day, long duration) throws Exception {
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        file.setLastModified(time(year, month, day));
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("_display_name", file.getName());
        row.put("title", file.getName());
        row.put("mime_type", "video/mp4");
        row.put("duration", duration);
        row.put("_size", file.length());
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        return file.getPath();
    }

    /**
     * The width and height in the row are the picture's real 40x30. The Next test later finds the
     * width in the hand-off.
     */
    private String photo(File root, String name, int year, int month, int day, int color) throws Exception {
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        TestProjects.picture(file, 40, 30, color);
        file.setLastModified(time(year, month, day));
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("mime_type", "image/png");
        row.put("width", 40);
        row.put("height", 30);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file.getPath();
    }

    /**
     * Runs the main-looper tasks that are due without advancing the clock. idleFor advances it, so
     * delayed tasks fire too.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Opens the picker with the intent the Edit page starts (see the first test) and waits for
     * the video page.
     */
    private void startPicker() throws InterruptedException {
        startPicker(new Intent(app, VideoManageActivity.class)
                .putExtra("gallery_next_activity", EditVideoActivity.class).putExtra("gallery_type_key", 0));
    }

    /**
     * setup runs the activity up to resumed and visible. The wait needs both the three list
     * entries and three laid-out cells, since cell() only finds laid-out positions.
     */
    private void startPicker(Intent intent) throws InterruptedException {
        controller = Robolectric.buildActivity(VideoManageActivity.class, intent).setup();
        activity = controller.get();
        AppStart.waitUntil(500, () -> page(0).getMediaBeanList().size() == 3 && grid(0).getChildCount() == 3);
    }

    private LazyLoadFragment page(int index) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // In the default mode, index 0 is the video page, 1 the photo page and 2 the materials
        // page.
        return (LazyLoadFragment) pager.getAdapter().instantiateItem(pager, index);
    }

    private RecyclerView grid(int index) {
        return page(index).getView().findViewById(R.id.recycler_view);
    }

    private View cell(RecyclerView list, int position) {
        // Throws a NullPointerException if the position is not laid out; callers wait on child
        // counts first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row of the folder list that shows this name. */
    private static void tapFolder(RecyclerView folders, String name) {
        // Looks only at laid-out rows and clicks every row whose name matches exactly.
        for (int i = 0; i < folders.getChildCount(); i++) {
            View row = folders.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_folder_name)).getText().toString().equals(name)) {
                row.performClick();
            }
        }
    }

    private void tapItem(RecyclerView list, int position) {
        // The tap goes to the icon inside the cell. idle then runs what the click posted.
        cell(list, position).findViewById(R.id.img_studio_icon).performClick();
        idle();
    }

    private String cellNumber(RecyclerView list, int position) {
        View cell = cell(list, position);
        // An empty string means the cell shows no selection number.
        return cell.findViewById(R.id.select_layout).getVisibility() == View.VISIBLE
                ? ((TextView) cell.findViewById(R.id.txt_select_count)).getText().toString() : "";
    }

    private List<String> selectedPaths() {
        List<String> paths = new ArrayList<>();
        // A static list, so it is shared by every picker instance, including the one rebuilt by
        // recreate.
        for (MediaItemInfoHolder holder : SelectMediaAdapter.videoManageSelect) {
            paths.add(holder.getPath());
        }
        return paths;
    }

    private static void draw(View view) {
        // createBitmap throws for a zero width or height, so the view must be laid out first.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void touch(View view, int action, long downTime, float x, float y) {
        // DOWN, MOVE and UP calls that pass the same downTime form a single gesture.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void fromTheEditPageListsVideosNewestFirstInMonthGroupsEachStartingARow() throws Exception {
        TemplateActivity home = AppStart.launch(true, true).get();
        home.findViewById(mobi.alriro.myscreenrecorder.R.id.tv_rec_btn).performClick();
        AppStart.settle(500);
        AppStart.clearStarted();
        home.findViewById(mobi.alriro.myscreenrecorder.R.id.cut_video).performClick();
        // clearStarted runs just before the click, so nextStarted returns the intent that this
        // click started.
        Intent intent = AppStart.nextStarted();
        assertEquals(VideoManageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(EditVideoActivity.class, intent.getSerializableExtra("gallery_next_activity"));
        assertEquals(0, intent.getIntExtra("gallery_type_key", -1));
        // Without the promoted app installed, the page's card recommends it.
        home.findViewById(mobi.alriro.myscreenrecorder.R.id.promotion).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RecommendDialog);
        startPicker(intent);
        List<String> paths = new ArrayList<>();
        for (MediaItemInfoHolder holder : page(0).getMediaBeanList()) {
            paths.add(holder.getPath());
        }
        // The newest video comes first.
        assertEquals(List.of(v1, v2, v3), paths);
        RecyclerView list = grid(0);
        // March fills the first row from the left; January starts the next row
        assertEquals(cell(list, 0).getTop(), cell(list, 1).getTop());
        assertTrue(cell(list, 1).getLeft() > cell(list, 0).getLeft());
        assertEquals(cell(list, 0).getLeft(), cell(list, 2).getLeft());
        assertTrue(cell(list, 2).getTop() > cell(list, 0).getTop());
        // 65000 ms is 65 s, shown as one minute and five seconds.
        assertEquals("1:05", ((TextView) cell(list, 1).findViewById(R.id.video_time_text)).getText().toString());
        // the photo page lists the photos of the media store
        ((View) activity.findViewById(R.id.tv_type_photos)).performClick();
        AppStart.waitUntil(500, () -> page(1).getMediaBeanList().size() == 2);
        // Two photos are listed, with p1 first.
        assertEquals(p1, page(1).getMediaBeanList().get(0).getPath());
    }

    @Test
    public void tapsSelectInOrderAndTheStripShowsTheSelection() throws Exception {
        startPicker();
        RecyclerView list = grid(0);
        tapItem(list, 1);
        tapItem(list, 0);
        // The selection follows tap order, not grid order.
        assertEquals(List.of(v2, v1), selectedPaths());
        // Numbers are two digits by tap order. The untapped v3 shows none.
        assertEquals("01", cellNumber(list, 1));
        assertEquals("02", cellNumber(list, 0));
        assertEquals("", cellNumber(list, 2));
        View bar = activity.findViewById(R.id.select_list_bar);
        assertEquals("2", ((TextView) bar.findViewById(R.id.txt_select_count)).getText().toString());
        RecyclerView strip = activity.findViewById(R.id.select_recycler_view);
        idle();
        // The strip has one item more than the selection: 3 for 2 here, and 4 for 3 in the drag
        // test, whose clips sit at positions 1 to 3.
        assertEquals(3, strip.getAdapter().getItemCount());
        assertEquals(3, strip.getChildCount());
        // a second tap takes an item out again
        tapItem(list, 1);
        // Removing v2 renumbers v1 from 02 to 01.
        assertEquals(List.of(v1), selectedPaths());
        assertEquals("01", cellNumber(list, 0));
    }

    @Test
    public void afterTheSystemRecreatesThePickerATapSelectsAndThePhotoPageListsPhotos() throws Exception {
        startPicker();
        controller.recreate();
        // recreate builds a new activity object, so the reference is replaced and the wait is
        // repeated.
        activity = controller.get();
        AppStart.waitUntil(500, () -> page(0).getMediaBeanList().size() == 3 && grid(0).getChildCount() == 3);
        tapItem(grid(0), 0);
        assertEquals(List.of(v1), selectedPaths());
        ((View) activity.findViewById(R.id.tv_type_photos)).performClick();
        AppStart.waitUntil(500, () -> page(1).getMediaBeanList().size() == 2);
        assertEquals(p1, page(1).getMediaBeanList().get(0).getPath());
    }

    @Test
    public void theMonthHeaderButtonSelectsAndDeselectsTheWholeMonth() throws Exception {
        startPicker();
        RecyclerView list = grid(0);
        draw(list);
        float density = app.getResources().getDisplayMetrics().density;
        // The touch point is 21 dp from the grid's right edge and 13 dp below the first cell's
        // top, converted to pixels with the display density.
        float x = list.getWidth() - 21 * density;
        float y = cell(list, 0).getTop() + 13 * density;
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, down, x, y);
        touch(list, MotionEvent.ACTION_UP, down, x, y);
        idle();
        // Only the two videos of the first cell's month are selected, in grid order; v3, in
        // another month, is not.
        assertEquals(List.of(v1, v2), selectedPaths());
        assertEquals("01", cellNumber(list, 0));
        assertEquals("", cellNumber(list, 2));

        // Drawn again before the second tap, which clears the whole month.
        draw(list);
        down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, down, x, y);
        touch(list, MotionEvent.ACTION_UP, down, x, y);
        idle();
        assertTrue(selectedPaths().isEmpty());
    }

    @Test
    public void aFolderChosenInThePopupNarrowsThePage() throws Exception {
        startPicker();
        // a tap on the title of the page on screen opens its folders
        ((View) activity.findViewById(R.id.tv_type_videos)).performClick();
        RecyclerView folders = activity.findViewById(R.id.rec_folder_list_video);
        // One row for all videos plus one per folder.
        AppStart.waitUntil(500, () -> folders.getAdapter().getItemCount() == 3 && folders.getChildCount() == 3);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View row = folders.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_folder_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_folder_number)).getText());
        }
        // Folder rows carry the folder's own name and its count: Camera holds v1 and v2, Clips
        // holds v3.
        assertEquals(List.of("All videos ( 3 )", "Camera ( 2 )", "Clips ( 1 )"), rows);
        folders.getChildAt(2).performClick();
        // Advances the clock so the delayed work posted by the folder click runs.
        idleFor(500);
        AppStart.waitUntil(500, () -> page(0).getMediaBeanList().size() == 1 && grid(0).getChildCount() == 1);
        assertEquals(v3, page(0).getMediaBeanList().get(0).getPath());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_popu).getVisibility());
    }

    @Test
    public void aVideoUnderAMinuteShowsZeroMinutes() throws Exception {
        startPicker();
        assertEquals("0:12", ((TextView) cell(grid(0), 0).findViewById(R.id.video_time_text)).getText().toString());
    }

    @Test
    public void aFolderListsNotTheVideosOfAFolderWhoseNameStartsTheSame() throws Exception {
        // Camera2 starts with "Camera" and is entered before the picker opens, so four videos are
        // listed.
        String party = video(Environment.getExternalStorageDirectory(), "DCIM/Camera2/party.mp4", 2024, 2, 1, 5000);
        controller = Robolectric.buildActivity(VideoManageActivity.class, new Intent(app, VideoManageActivity.class)
                .putExtra("gallery_next_activity", EditVideoActivity.class).putExtra("gallery_type_key", 0)).setup();
        activity = controller.get();
        AppStart.waitUntil(500, () -> page(0).getMediaBeanList().size() == 4);
        ((View) activity.findViewById(R.id.tv_type_videos)).performClick();
        RecyclerView folders = activity.findViewById(R.id.rec_folder_list_video);
        // Four rows: all videos, plus Camera, Camera2 and Clips.
        AppStart.waitUntil(500, () -> folders.getChildCount() == 4);
        // The match is exact, so only the Camera row is clicked.
        tapFolder(folders, "Camera");
        idleFor(500);
        AppStart.waitUntil(500, () -> page(0).getMediaBeanList().size() == 2);
        List<String> paths = new ArrayList<>();
        for (MediaItemInfoHolder holder : page(0).getMediaBeanList()) {
            paths.add(holder.getPath());
        }
        // Only the two videos of Camera remain, and party from Camera2 is not among them.
        assertEquals(List.of(v1, v2), paths);
        assertFalse(paths.contains(party));
    }

    @Test
    public void inAnAIPhotoModeAFolderChosenInThePopupNarrowsThePhotos() throws Exception {
        controller = Robolectric.buildActivity(VideoManageActivity.class, new Intent(app, VideoManageActivity.class)
                .putExtra("gallery_next_activity", EditVideoActivity.class)
                .putExtra("gallery_type_key", VideoManageActivity.AI_GRID_ACTIVITY)
                .putExtra(VideoManageActivity.MAX_SELECT_PIC_KEY, MediaFileConfig.MAX_SELECT_NUMBER)).setup();
        activity = controller.get();
        // In this mode the first page lists the two photos.
        AppStart.waitUntil(500, () -> page(0).getMediaBeanList().size() == 2 && grid(0).getChildCount() == 2);
        // the first tap makes the photo title the active one, the second opens its folders
        ((View) activity.findViewById(R.id.tv_type_photos)).performClick();
        // Real time passes between the two taps, as it also does in the materials test before its
        // second tap on a title.
        Thread.sleep(250);
        ((View) activity.findViewById(R.id.tv_type_photos)).performClick();
        RecyclerView folders = activity.findViewById(R.id.rec_folder_list_photo);
        // All photos, plus Camera and Pictures.
        AppStart.waitUntil(500, () -> folders.getChildCount() == 3);
        tapFolder(folders, "Camera");
        idleFor(500);
        AppStart.waitUntil(500, () -> page(0).getMediaBeanList().size() == 1);
        assertEquals(p1, page(0).getMediaBeanList().get(0).getPath());
    }

    @Test
    public void inAOneVideoFolderTheMonthHeaderButtonAlsoDeselects() throws Exception {
        startPicker();
        ((View) activity.findViewById(R.id.tv_type_videos)).performClick();
        RecyclerView folders = activity.findViewById(R.id.rec_folder_list_video);
        AppStart.waitUntil(500, () -> folders.getChildCount() == 3);
        // The third row is Clips, holding only v3.
        folders.getChildAt(2).performClick();
        idleFor(500);
        AppStart.waitUntil(500, () -> page(0).getMediaBeanList().size() == 1 && grid(0).getChildCount() == 1);
        RecyclerView list = grid(0);
        float density = app.getResources().getDisplayMetrics().density;
        float x = list.getWidth() - 21 * density;
        // The first pass selects v3 and the second clears it. Each pass draws again and recomputes
        // y from the current layout.
        for (int tap = 0; tap < 2; tap++) {
            draw(list);
            float y = cell(list, 0).getTop() + 13 * density;
            long down = SystemClock.uptimeMillis();
            touch(list, MotionEvent.ACTION_DOWN, down, x, y);
            touch(list, MotionEvent.ACTION_UP, down, x, y);
            idle();
            assertEquals(tap == 0 ? List.of(v3) : List.of(), selectedPaths());
        }
    }

    @Test
    public void theStripReordersByDragAndDeletesWhatIsDraggedOntoTheBar() throws Exception {
        startPicker();
        RecyclerView list = grid(0);
        tapItem(list, 0);
        tapItem(list, 1);
        tapItem(list, 2);
        RecyclerView strip = activity.findViewById(R.id.select_recycler_view);
        idleFor(500);
        // Three clips plus one more item in the strip, with the clips at positions 1 to 3.
        assertEquals(4, strip.getChildCount());

        // drag the last clip left over the one before it
        View last = strip.findViewHolderForAdapterPosition(3).itemView;
        int before = strip.findViewHolderForAdapterPosition(2).itemView.getLeft();
        float x = last.getLeft() + last.getWidth() / 2f;
        float y = last.getTop() + last.getHeight() / 2f;
        float dx = before - last.getLeft() - 2;
        long down = SystemClock.uptimeMillis();
        touch(strip, MotionEvent.ACTION_DOWN, down, x, y);
        // Holds for a second of looper time before moving, longer than the platform's long-press
        // timeout.
        idleFor(1000);
        // Four equal steps, so the item is moved gradually rather than jumping.
        for (int i = 1; i <= 4; i++) {
            touch(strip, MotionEvent.ACTION_MOVE, down, x + i * dx / 4, y);
            idleFor(20);
        }
        touch(strip, MotionEvent.ACTION_UP, down, x + dx, y);
        idleFor(1000);
        // v3 and v2 swap places. The grid numbers follow: v3 shows 02 and v2 shows 03.
        assertEquals(List.of(v1, v3, v2), selectedPaths());
        assertEquals("02", cellNumber(list, 2));
        assertEquals("03", cellNumber(list, 1));

        // lift the first clip out of the strip onto the delete bar
        View first = strip.findViewHolderForAdapterPosition(1).itemView;
        x = first.getLeft() + first.getWidth() / 2f;
        y = first.getTop() + first.getHeight() / 2f;
        down = SystemClock.uptimeMillis();
        touch(strip, MotionEvent.ACTION_DOWN, down, x, y);
        idleFor(1000);
        // The delete bar appears once the press is held.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_del).getVisibility());
        // Six steps of 0.3 item heights move the item 1.8 heights up, drawing the strip after each
        // step.
        for (int i = 1; i <= 6; i++) {
            touch(strip, MotionEvent.ACTION_MOVE, down, x, y - i * 0.3f * first.getHeight());
            idleFor(20);
            draw(strip);
        }
        touch(strip, MotionEvent.ACTION_UP, down, x, y - 1.8f * first.getHeight());
        idleFor(1000);
        // v1 is removed. v3 moves to 01 and v1's cell shows no number.
        assertEquals(List.of(v3, v2), selectedPaths());
        assertEquals("", cellNumber(list, 0));
        assertEquals("01", cellNumber(list, 2));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_del).getVisibility());
    }

    @Test
    public void aLongPressPreviewsTheItemFullScreenAndSelectsItThere() throws Exception {
        // Registered so the preview's player reports a 3000 ms duration for v3.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(v3), new ShadowMediaPlayer.MediaInfo(3000, 0));
        startPicker();
        // performLongClick returns true when a listener handled the press, here the one that
        // starts the preview.
        assertTrue(cell(grid(0), 2).findViewById(R.id.img_studio_icon).performLongClick());
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewAty.class.getName(), preview.getComponent().getClassName());
        // The picker is paused, as when another activity comes in front of it.
        controller.pause();

        ActivityController<PreviewAty> previewController = Robolectric.buildActivity(PreviewAty.class, preview).setup();
        PreviewAty previewAty = previewController.get();
        idleFor(500);
        ViewPager pager = previewAty.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The preview opens at position 2, the long-pressed cell.
        assertEquals(2, pager.getCurrentItem());
        // the clip waits in its page, ready; a tap on it plays it
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page on screen is the child whose left edge equals the pager's scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = pager.getChildAt(i);
            }
        }
        assertNotNull(page);
        TextureVideoPlayer player = page.findViewById(R.id.video_view);
        assertEquals(3000, player.getDuration());
        assertFalse(player.isPlaying());
        page.findViewById(R.id.layout_content).performClick();
        assertTrue(player.isPlaying());

        ((View) previewAty.findViewById(R.id.img_select)).performClick();
        // Selecting in the preview adds to the same static list the picker reads.
        assertEquals(List.of(v3), selectedPaths());
        idleFor(500);
        // The preview finishes by itself within 500 ms of the selection.
        assertTrue(previewAty.isFinishing());

        // After resuming, the picker shows the selection made in the preview: two strip items for
        // one clip, and 01 on v3's cell.
        controller.resume();
        idle();
        RecyclerView strip = activity.findViewById(R.id.select_recycler_view);
        assertEquals(2, strip.getAdapter().getItemCount());
        assertEquals(2, strip.getChildCount());
        assertEquals("01", cellNumber(grid(0), 2));
    }

    @Test
    public void nextHandsTheSelectionToTheNextScreen() throws Exception {
        startPicker();
        // One video and one photo, selected in that order.
        tapItem(grid(0), 1);
        ((View) activity.findViewById(R.id.tv_type_photos)).performClick();
        AppStart.waitUntil(500, () -> grid(1).getChildCount() == 2);
        tapItem(grid(1), 0);
        ((View) activity.findViewById(R.id.btn_next)).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditVideoActivity.class.getName(), next.getComponent().getClassName());
        // The project type that the player test's loader intent also uses.
        assertEquals(5, next.getIntExtra("project_type_key", 0));
        assertTrue(activity.isFinishing());
        // The hand-off sits in "Tag" preferences as a count plus one JSON entry per index, in
        // selection order.
        android.content.SharedPreferences tag = app.getSharedPreferences("Tag", 0);
        assertEquals(2, tag.getInt("gallery_video_info_number_key", 0));
        JsonObject clip = JsonParser.parseString(tag.getString("gallery_select_video_info_key0", null)).getAsJsonObject();
        assertEquals(v2, clip.get("path").getAsString());
        // The video entry has type 2 and the photo entry type 1. The duration and width come from
        // the media-store rows.
        assertEquals(2, clip.get("type").getAsInt());
        assertEquals(65000, clip.get("duration").getAsLong());
        JsonObject picture = JsonParser.parseString(tag.getString("gallery_select_video_info_key1", null)).getAsJsonObject();
        assertEquals(p1, picture.get("path").getAsString());
        assertEquals(1, picture.get("type").getAsInt());
        assertEquals(40, picture.get("width").getAsInt());
        // Two items leave index 2 unset.
        assertFalse(tag.contains("gallery_select_video_info_key2"));
    }

    @Test
    public void theMaterialsPageListsItsCatalogueAndDownloadsAnItemIntoPlace() throws Exception {
        // A 30000-byte body; the download is checked only by its length.
        byte[] clip = new byte[30000];
        for (int i = 0; i < clip.length; i++) {
            clip[i] = (byte) (i * 7);
        }
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the one material path is served; every other request gets a 404.
                return request.getPath().equals("/mymovie_material/transition/love/mp4/love_01.mp4")
                        ? new MockResponse().setBody(new Buffer().write(clip)) : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        try {
            // the catalogue's files and icons come from this machine's server, not the fixed hosts
            List<MediaItemInfoHolder> catalogue = new ArrayList<>(TransitionManager.getInstance(app).getResList());
            catalogue.addAll(TextureManager.getInstance(app).getResList());
            catalogue.addAll(TextureColorManager.getInstance(app).getResList());
            for (MediaItemInfoHolder item : catalogue) {
                // The path of each URL is kept while the scheme, host and port point at the mock
                // server.
                item.setUrl(server.url(URI.create(item.getUrl()).getPath()).toString());
                item.setIcon(server.url(URI.create(item.getIcon()).getPath()).toString());
            }
            startPicker();
            ((View) activity.findViewById(R.id.tv_type_material)).performClick();
            AppStart.waitUntil(500, () -> grid(2).getAdapter() != null && grid(2).getChildCount() > 0);
            RecyclerView materials = grid(2);
            assertEquals(87, materials.getAdapter().getItemCount());
            // The download-state icon is shown while the file is not yet on the device.
            assertEquals(View.VISIBLE, cell(materials, 0).findViewById(R.id.img_down_state).getVisibility());

            // a tap on a material not yet on the device downloads it
            MediaItemInfoHolder love = page(2).getMediaBeanList().get(0);
            File file = new File(love.getLocalFilePath());
            // The local file mirrors the URL's path under the app's files directory.
            assertTrue(file.getPath().endsWith("/files/ScreenRecorder/mymovie_material/transition/love/mp4/love_01.mp4"));
            tapItem(materials, 0);
            // Waits until the file has the full length and DownloadChecker reports it downloaded.
            AppStart.waitUntil(500, () -> file.length() == clip.length && DownloadChecker.isDownloaded("love_01.mp4", clip.length));
            idle();
            assertEquals(View.GONE, cell(materials, 0).findViewById(R.id.img_down_state).getVisibility());
            // The tap that downloads does not select.
            assertTrue(selectedPaths().isEmpty());
            // once there, a tap selects it
            tapItem(materials, 0);
            assertEquals(List.of(file.getPath()), selectedPaths());

            // the page's folders: the clips, the textures and the colours
            Thread.sleep(250);
            ((View) activity.findViewById(R.id.tv_type_material)).performClick();
            RecyclerView folders = activity.findViewById(R.id.rec_material_list);
            AppStart.waitUntil(500, () -> folders.getChildCount() == 3);
            // The second folder row opens the textures list.
            folders.getChildAt(1).performClick();
            idleFor(500);
            RecyclerView textures = page(2).getView().findViewById(R.id.recycler_texture_view);
            assertEquals(View.VISIBLE, textures.getVisibility());
            assertEquals(54, textures.getAdapter().getItemCount());
        } finally {
            // Shut down in finally, so the server stops even when an assertion fails.
            server.shutdown();
        }
    }
}
