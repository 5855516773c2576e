package app.media.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import mobi.alriro.animtext.R;
import mobi.alriro.myscreenrecorder.activity.SettingFragment;
import mobi.alriro.myscreenrecorder.activity.SysConfig;

/**
 * The settings page's three choices: each row opens its dialog, a tapped line is saved through
 * SysConfig (kept for the next start, where the recorder reads it) and the page shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingDialogsTest {

    private TextView pick(int rowId, int line, int valueId) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SettingFragment page = new SettingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.getView().findViewById(rowId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listview);
        list.getAdapter().getView(line, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        SysConfig.iniData();
        return page.getView().findViewById(valueId);
    }

    @Test
    public void resolutionListsWhatTheScreenTakesLargestFirst() {
        // 360 dp at xhdpi: 720 px wide, so 720 down to 320 are offered; line 1 is 640.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
        TextView value = pick(mobi.alriro.myscreenrecorder.R.id.setting_resolution, 1,
                mobi.alriro.myscreenrecorder.R.id.setting_resolution_value);
        assertEquals(640, SysConfig.getOutRecorderDPI());
        assertEquals("640P", value.getText().toString());
    }

    @Test
    public void frameRate() {
        TextView value = pick(mobi.alriro.myscreenrecorder.R.id.setting_fps, 3,
                mobi.alriro.myscreenrecorder.R.id.setting_fps_value);
        assertEquals(30, SysConfig.getOutFPS());
        assertEquals("30FPS", value.getText().toString());
    }

    @Test
    public void quality() {
        TextView value = pick(mobi.alriro.myscreenrecorder.R.id.setting_quality, 5,
                mobi.alriro.myscreenrecorder.R.id.setting_quality_value);
        assertEquals(8, SysConfig.getOutQuality());
        assertEquals("8Mbps", value.getText().toString());
    }
}
