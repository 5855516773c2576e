/*
 * Inflates an edit toolbar of five buttons, can hide the cut and filter ones, and sends every
 * button click to a single listener. The hide flag is read during inflation, so it must be stored
 * before initView runs.
 */
package mobi.alriro.myscreenrecorder.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import mobi.alriro.myscreenrecorder.R;
import mobi.alriro.myscreenrecorder.application.MyScreenRecorderApplication;

public class VideoEditBottomView extends FrameLayout {
    private Handler handler=new Handler( );
    private boolean hideExtras;
    private void initView(){
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_video_edit_bottom, this, true);

        // Hidden buttons become GONE, so they take no space and get no clicks, though
        // setOnClickListener still attaches the listener to them.
        if(hideExtras){
            findViewById(R.id.tv_cut_btn).setVisibility(GONE);
            findViewById(R.id.tv_filter_btn).setVisibility(GONE);
        }

        // Labels get the typeface even when their buttons are hidden.
        setTextFace(R.id.tv_skin_text);
        setTextFace(R.id.tv_setting_text);
        setTextFace(R.id.tv_cut_text);
        setTextFace(R.id.tv_insert_text);
        setTextFace(R.id.tv_filter_text);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        // The listener gets clicks from both the bar and each button, and the id of v tells them
        // apart.
        super.setOnClickListener(listener);
        findViewById(R.id.tv_skin_btn).setOnClickListener(listener);
        findViewById(R.id.tv_cut_btn).setOnClickListener(listener);
        findViewById(R.id.tv_insert_btn).setOnClickListener(listener);
        findViewById(R.id.tv_filter_btn).setOnClickListener(listener);
        findViewById(R.id.tv_setting_btn).setOnClickListener(listener);
    }

    public void setTextFace(int id){
        TextView txt= (TextView) findViewById(id);
        txt.setTypeface(MyScreenRecorderApplication.TextFont);
    }

    /**
     * The flag is set before initView because initView reads it; otherwise it would still be false
     * and all buttons would show.
     */
    public VideoEditBottomView(Context context, boolean hideExtras) {
        super(context);
        this.hideExtras = hideExtras;
        initView();


    }

    /**
     * Built from XML, hideExtras keeps its default of false, so all five buttons stay visible.
     */
    public VideoEditBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();


    }
}
