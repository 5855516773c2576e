/*
 * Checks the screenshots page of the main screen. It starts empty. It fills after the update
 * broadcast with only the picture files of the screenshots folder, newest first. A tap on a
 * picture hands that picture to an outside viewer. The files are written into the folder SysConfig
 * reports, and the page view is reached through the pager adapter's second item.
 */
package mobi.alriro.myscreenrecorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import mobi.alriro.myscreenrecorder.AppStart;
import mobi.alriro.myscreenrecorder.R;
import mobi.alriro.myscreenrecorder.widgets.adapters.TemplateViewAdapter;
import project.TestProjects;

@RunWith(RobolectricTestRunner.class)
public class PicFragmentTest {

    /**
     * Writes an 8x8 transparent picture and sets its last-modified time, so the order under test
     * comes from that time and not from the file names.
     */
    private static File screenshot(File folder, String name, long time) throws Exception {
        File file = TestProjects.picture(new File(folder, name), 8, 8, Color.TRANSPARENT);
        file.setLastModified(time);
        return file;
    }

    @Test
    public void theScreenshotsAreShownNewestFirstRefreshedAndOpened() throws Exception {
        TemplateActivity activity = AppStart.launch(true, true).get();
        activity.findViewById(R.id.tv_pause_btn).performClick();
        AppStart.settle(100);
        // Item 1 of the pager adapter is the page that the second tab button opens.
        View page = ((TemplateViewAdapter) ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter()).getItem(1).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_pic_layout).getVisibility());

        // Saved screenshots appear when the recorder says a new one was saved.
        File folder = new File(SysConfig.getScreenShotsFolder());
        folder.mkdirs();
        // old.png gets 1,000,000 ms and new.png 2,000,000 ms, so new.png must come first in the
        // grid.
        screenshot(folder, "old.png", 1_000_000);
        File newest = screenshot(folder, "new.png", 2_000_000);
        // A non-picture file in the same folder; the count of 2 below shows it is left out.
        new File(folder, "notes.txt").createNewFile();
        // setPackage keeps the broadcast to this app's own receivers.
        activity.sendBroadcast(new Intent(PicFragment.UPDATE_IMAGE_ACTION).setPackage(activity.getPackageName()));
        AppStart.settle(100);
        assertEquals(View.GONE, page.findViewById(R.id.no_pic_layout).getVisibility());
        RecyclerView grid = page.findViewById(R.id.recycler_view);
        assertEquals(2, grid.getAdapter().getItemCount());

        // A tap opens the newest in a viewer.
        grid.getChildAt(0).performClick();
        // Other intents may have been started before the viewer, so the loop skips them until it
        // finds ACTION_VIEW. If none exists, view ends null and the next line fails the test.
        Intent view = AppStart.nextStarted();
        while (view != null && !Intent.ACTION_VIEW.equals(view.getAction())) {
            view = AppStart.nextStarted();
        }
        assertEquals("image/*", view.getType());
        // Child 0 resolves to new.png, which proves the newest-first order.
        assertTrue(view.getDataString().endsWith("/" + newest.getName()));
    }
}
