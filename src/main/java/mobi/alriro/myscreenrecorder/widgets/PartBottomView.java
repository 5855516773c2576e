/*
 * A frame layout that inflates its own child layout and passes a click listener and a seek-bar
 * listener to child views, which it finds by resource id. The click listener is also kept in a
 * field, so clearPlayClick can detach it and showPlayButton can attach it again while changing the
 * play image.
 */
package mobi.alriro.myscreenrecorder.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import mobi.alriro.myscreenrecorder.application.MyScreenRecorderApplication;

public class PartBottomView extends FrameLayout {

    private OnClickListener clickListener;
    private SeekBar seekBar;
    private ImageView playImage;

    public PartBottomView(@NonNull Context context) {
        super(context);
        initView();
    }

    private void initView(){
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(2131558671, this, true);

        playImage = findViewById(2131362343);
        seekBar = findViewById(2131362177);
        seekBar.setProgress(0);
    }

    public void clearPlayClick(){
        findViewById(2131362058).setOnClickListener(null);
    }

    public void showPlayButton(){
        playImage.setImageResource(2131230948);
        findViewById(2131362058).setOnClickListener(clickListener);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        this.clickListener = l;
        findViewById(2131362058).setOnClickListener(l);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener){
        seekBar.setOnSeekBarChangeListener(listener);
    }

    /**
     * vid has to name a TextView in the inflated layout; if it doesn't, the lookup gives null or
     * the cast fails.
     */
    public void setTextFace(int vid){
        ((TextView)findViewById(vid)).setTypeface(MyScreenRecorderApplication.TextFont);
    }
}
