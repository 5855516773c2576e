package mobi.alriro.lib.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import androidx.fragment.app.FragmentActivity;

import mobi.alriro.lib.sysutillib.R;

/**
 * Base of the app's full screens: holds the activity for listeners, shows one "process" dialog at
 * a time, and moves the title below a display cutout through setTitleLocation.
 */
public class FragmentActivityTemplate extends FragmentActivity {
    protected Activity activity;
    protected ProcessDialogFragment dlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        if (Build.VERSION.SDK_INT >= 28) {
            setNotchParams();
        }
    }

    /**
     * Posted, so it runs once the subclass has set its content and the decor view has insets. The
     * title moves only when a cutout reports at least one bounding rect.
     */
    public void setNotchParams() {
        View decorView = getWindow().getDecorView();
        decorView.post(() -> {
            WindowInsets insets = decorView.getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null && !cutout.getBoundingRects().isEmpty()) {
                setTitleLocation();
            }
        });
    }

    /** Subclasses pad their title bar here by the status bar height. */
    protected void setTitleLocation() {
    }

    /** A dialog already held is removed first, so at most one is shown. */
    protected void showProcessDialog() {
        try {
            if (dlg != null) {
                getSupportFragmentManager().beginTransaction().remove(dlg).commitAllowingStateLoss();
            }
            dlg = new ProcessDialogFragment();
            Bundle bu = new Bundle();
            bu.putString("text", getResources().getString(R.string.dlg_processing2));
            dlg.setArguments(bu);
            dlg.show(getSupportFragmentManager(), "process");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void dismissProcessDialog() {
        try {
            if (dlg != null) {
                dlg.dismissAllowingStateLoss();
                dlg = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
