/*
 * Inflates a bottom bar with play and share buttons and sends clicks from both to one listener
 * from the caller. The app-wide typeface is applied to the two labels inside setOnClickListener,
 * so they keep the layout's font until a listener is set.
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

public class VideoBottomView extends FrameLayout {
    private Handler handler=new Handler( );
    private View contentView;
    private void initView(){
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_video_bottom, this, true);

        contentView = findViewById(R.id.ll_content);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        // The listener also gets clicks on the bar itself, with the bar as the view argument.
        super.setOnClickListener(listener);

        findViewById(R.id.tv_play_btn).setOnClickListener(listener);
        // The wrapper passes the share button on as v, so the listener gets the same view it would
        // if it were set directly.
        findViewById(R.id.tv_share_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });

        setTextFace(R.id.tv_play_txt);
        setTextFace(R.id.tv_share_txt);
    }

    public void setTextFace(int id){
        TextView txt= (TextView) findViewById(id);
        txt.setTypeface(MyScreenRecorderApplication.TextFont);
    }

    public VideoBottomView(Context context) {
        super(context);
        initView();
    }

    public VideoBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();


    }
}
