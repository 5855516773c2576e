/*
 * Shows a current and a total playback time as text in an inflated layout, both in the app-wide
 * typeface.
 */
package mobi.alriro.myscreenrecorder.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import mobi.alriro.myscreenrecorder.R;
import mobi.alriro.myscreenrecorder.application.MyScreenRecorderApplication;

public class VideoControlView extends FrameLayout {
    private TextView nowTimeView;
    private TextView totalTimeView;
    private String nowTime;

    private void initView(){
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_video_control, this, true);

        // These views are cached once here, and the setters below write to them, relying on
        // initView having run in both constructors.
        nowTimeView = (TextView) findViewById(R.id.tv_now_time);
        totalTimeView = (TextView) findViewById(R.id.tv_total_time);

        nowTimeView.setTypeface(MyScreenRecorderApplication.TextFont);
        totalTimeView.setTypeface(MyScreenRecorderApplication.TextFont);
    }

    public String getNowTime() {
        return nowTime;
    }

    /**
     * Keeps the string so getNowTime returns the last value shown; it is null until first set.
     */
    public void setNowTime(String nowTime) {
        this.nowTime = nowTime;
        nowTimeView.setText(nowTime);
    }

    /**
     * The value is only displayed, not kept, so there is no matching getter.
     */
    public void setTotalTime(String totalTime) {
        totalTimeView.setText(totalTime);
    }

    public VideoControlView(@NonNull Context context) {
        super(context);
        initView();
    }

    public VideoControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();

    }
}
