/*
 * Binds each settings row to its stored value. A tap on resolution, frame rate or quality opens
 * that dialog through showChoice, whose dismiss listener calls showValues so the three labels
 * reread SysConfig. bindSwitch wires the three switches, and the floating-ball switch also brings
 * the ball in line with its new state. The labels are filled once when the view is built.
 */
package mobi.alriro.myscreenrecorder.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.media.ui.BitrateDialog;
import app.media.ui.FpsDialog;
import app.media.ui.ResolutionDialog2;

import mobi.alriro.myscreenrecorder.R;
import mobi.alriro.myscreenrecorder.application.MyScreenRecorderApplication;
import mobi.alriro.myscreenrecorder.floatingball.FloatBall;

/**
 * Settings page. Resolution, frame rate and quality are chosen in their dialogs, which save the
 * choice through SysConfig; countdown, floating ball and microphone are switches saved the same
 * way. The recorder reads them all from SysConfig at the next recording.
 */
public class SettingFragment extends Fragment {
    /**
     * Set in onCreateView and written by showValues, so showValues must not run before them.
     */
    private TextView resolutionText;
    private TextView fpsText;
    private TextView qualityText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        resolutionText = view.findViewById(R.id.setting_resolution_value);
        fpsText = view.findViewById(R.id.setting_fps_value);
        qualityText = view.findViewById(R.id.setting_quality_value);

        view.findViewById(R.id.setting_resolution).setOnClickListener(v -> {
            ResolutionDialog2 dialog = new ResolutionDialog2(getContext());
            // Choosing an item dismisses the dialog, and that dismissal is what triggers the label
            // refresh.
            dialog.setClickListener(v1 -> dialog.dismiss());
            showChoice(dialog);
        });
        view.findViewById(R.id.setting_fps).setOnClickListener(v -> {
            FpsDialog dialog = new FpsDialog(getContext());
            dialog.setClickListener(v1 -> dialog.dismiss());
            showChoice(dialog);
        });
        view.findViewById(R.id.setting_quality).setOnClickListener(v -> {
            BitrateDialog dialog = new BitrateDialog(getContext());
            dialog.setClickListener(v1 -> dialog.dismiss());
            showChoice(dialog);
        });

        bindSwitch(view, R.id.switch_countdown, SysConfig.isIsCountDown(), (b, checked) -> SysConfig.setIsCountDown(checked));
        bindSwitch(view, R.id.switch_microphone, SysConfig.isUseMicAudio(), (b, checked) -> SysConfig.setUseMicAudio(checked));
        bindSwitch(view, R.id.switch_float_window, SysConfig.isIsShowFloatWindow(), (b, checked) -> {
            SysConfig.setIsShowFloatWindow(checked);
            // Shows or removes the ball to match, unless it already does.
            FloatBall ball = FloatBall.getInstance();
            if (checked != ball.isFloatShowing()) {
                ball.setRecordListener(MyScreenRecorderApplication.application.listener);
                ball.refreshFloatWindow();
            }
        });
        showValues();
        return view;
    }

    private void showChoice(Dialog dialog) {
        // Runs on every dismissal, including back or cancel, so the labels show whatever SysConfig
        // holds at that moment.
        dialog.setOnDismissListener(d -> showValues());
        dialog.show();
    }

    private void bindSwitch(View root, int id, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        CompoundButton button = root.findViewById(id);
        // The stored state is applied before the listener is attached, so setting it does not call
        // the listener and write the value back.
        button.setChecked(checked);
        button.setOnCheckedChangeListener(listener);
    }

    private void showValues() {
        // Each label is the stored number plus a unit: 720 gives "720P", 30 gives "30FPS" and 8
        // gives "8Mbps".
        resolutionText.setText(SysConfig.getOutRecorderDPI() + "P");
        fpsText.setText(SysConfig.getOutFPS() + "FPS");
        qualityText.setText(SysConfig.getOutQuality() + "Mbps");
    }
}
