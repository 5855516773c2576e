package app.media.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import mobi.alriro.animtext.R;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;

/**
 * Renaming a recording from the Videos page (VideosFragment.clickChangeName): the name field
 * starts with the base name, refuses characters a file name cannot hold, and the new path keeps
 * the folder and the extension.
 */
@RunWith(RobolectricTestRunner.class)
public class RenameDialogTest {

    @Test
    public void renameKeepsFolderAndExtensionAndRefusesBadNames() {
        VideoItemInfo info = new VideoItemInfo();
        info.setPath("/sdcard/rec/clip.mp4");
        info.setName("clip.mp4");
        RenameDialog dialog = new RenameDialog(RuntimeEnvironment.getApplication());
        dialog.show();
        dialog.setTitleText(R.string.dialog_title_change_name, null);
        dialog.setupVideo(Collections.singletonList(info), info);
        EditText name = dialog.findViewById(R.id.rename_label);
        assertEquals("clip", name.getText().toString());

        name.setText("a?b");
        assertEquals("clip", name.getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_name), ShadowToast.getTextOfLatestToast());

        name.setText("");
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_right_text).getVisibility());
        name.setText("take 2");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_right_text).getVisibility());
        assertEquals("/sdcard/rec/take 2.mp4", dialog.getFullPath());
    }
}
