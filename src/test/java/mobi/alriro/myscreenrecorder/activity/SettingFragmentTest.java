/*
 * Checks that the settings page stores each choice under the key that SysConfig reads at start.
 * The test opens the settings tab on a screen 540 px wide. It picks resolution, frame rate and
 * quality through their list dialogs and checks the labels on the page. It flips the countdown,
 * microphone and floating-window switches, and the window switch shows or hides the floating ball
 * at once. SysConfig.iniData then reloads the stored values, and each getter is compared with what
 * was chosen.
 */
package mobi.alriro.myscreenrecorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.myscreenrecorder.AppStart;
import mobi.alriro.myscreenrecorder.R;
import mobi.alriro.myscreenrecorder.floatingball.FloatBall;
import mobi.alriro.myscreenrecorder.widgets.adapters.TemplateViewAdapter;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /** Opens a setting's dialog, taps the row that shows the given text and gives the rows offered. */
    private static List<String> choose(View page, int setting, String row) {
        // Clicking the setting row opens its choice dialog, and that dialog is taken as the latest
        // one shown.
        page.findViewById(setting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listview);
        List<String> rows = new ArrayList<>();
        View chosen = null;
        // Each row view is built fresh from the adapter with no recycled view, so all rows are
        // read even if the list has not laid them out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View cell = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) cell.findViewById(R.id.text)).getText().toString());
            // Prefix match, first hit wins. For example, "5" would pick a row "5Mbps" over a later
            // "50..." one.
            if (chosen == null && rows.get(i).startsWith(row)) chosen = cell;
        }
        // If no row matched, chosen is still null and this throws, failing the test.
        chosen.performClick();
        AppStart.settle(50);
        // Picking a row must close the dialog.
        assertFalse(dialog.isShowing());
        return rows;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void eachSettingIsSavedWhereTheRecorderReadsIt() {
        // At mdpi one dp is one pixel, so the screen is 540 px wide; that width limits which
        // resolutions the dialog lists.
        RuntimeEnvironment.setQualifiers("w540dp-h960dp-mdpi");
        TemplateActivity activity = AppStart.launch(true, true).get();
        activity.findViewById(R.id.tv_close_btn).performClick();
        AppStart.settle(100);
        View page = ((TemplateViewAdapter) ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter()).getItem(3).getView();

        // A screen 540 px wide offers what it takes, largest first.
        assertEquals(List.of("480P", "320P"), choose(page, R.id.setting_resolution, "480P"));
        // The rows returned here are not checked; only the saved result is checked below.
        choose(page, R.id.setting_fps, "30");
        choose(page, R.id.setting_quality, "5");
        assertEquals("480P", text(page, R.id.setting_resolution_value));
        assertEquals("30FPS", text(page, R.id.setting_fps_value));
        assertEquals("5Mbps", text(page, R.id.setting_quality_value));

        ((CompoundButton) page.findViewById(R.id.switch_countdown)).setChecked(false);
        ((CompoundButton) page.findViewById(R.id.switch_microphone)).setChecked(false);
        ((CompoundButton) page.findViewById(R.id.switch_float_window)).setChecked(false);
        // Turning the switch off hides the ball straight away, with no restart needed.
        assertFalse(FloatBall.getInstance().isFloatShowing());
        ((CompoundButton) page.findViewById(R.id.switch_float_window)).setChecked(true);
        assertTrue(FloatBall.getInstance().isFloatShowing());

        // The next start of the app reads them all back, each under its own key.
        SysConfig.iniData();
        // The "480P" row is read back as 480.
        assertEquals(480, SysConfig.getOutRecorderDPI());
        assertEquals(30, SysConfig.getOutFPS());
        assertEquals(5, SysConfig.getOutQuality());
        assertFalse(SysConfig.isIsCountDown());
        assertFalse(SysConfig.isUseMicAudio());
        assertTrue(SysConfig.isIsShowFloatWindow());
    }
}
