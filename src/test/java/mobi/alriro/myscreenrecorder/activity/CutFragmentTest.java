package mobi.alriro.myscreenrecorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.fentalix.mediafilemanage.VideoManageActivity;

import mobi.alriro.myscreenrecorder.AppStart;
import mobi.alriro.myscreenrecorder.R;

@RunWith(RobolectricTestRunner.class)
public class CutFragmentTest {

    @Test
    public void theEditPageOpensThePickerForTheEditor() {
        TemplateActivity activity = AppStart.launch(true, true).get();
        activity.findViewById(R.id.tv_rec_btn).performClick();
        AppStart.settle(100);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;

        activity.findViewById(R.id.cut_video).performClick();
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoManageActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(0, picker.getIntExtra("gallery_type_key", -1));
        assertEquals(EditVideoActivity.class, picker.getSerializableExtra("gallery_next_activity", Class.class));

        // Without the promoted app installed, its card recommends it.
        activity.findViewById(R.id.promotion).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RecommendDialog);
    }
}
