package mobi.alriro.myscreenrecorder.activity;

import android.app.Activity;
import android.os.Bundle;

import app.media.ui.VideoOptionsDialog;

/**
 * Shown when a recording is saved: the options dialog for videoPath (open, share, delete, edit)
 * over a see-through screen, which closes with the dialog.
 */
public class RecordFinishedDialogActivity extends Activity {
    /**
     * The saved recording; set before the activity is started.
     */
    public static String videoPath;
    /**
     * Set while the dialog was left in the background; the main screen clears it on resume.
     */
    public static boolean backgroundApp;

    private VideoOptionsDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new VideoOptionsDialog(this);
        dialog.setPath(videoPath);
        dialog.setListener(new VideoOptionsDialog.VideoOptionsListener() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onQuit() {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        backgroundApp = !isFinishing();
    }

    @Override
    protected void onDestroy() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
