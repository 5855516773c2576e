/*
 * Hosts four panels from an inflated layout and keeps one of them visible at a time. The
 * constructors inflate the layout and cache the panels, which must happen before
 * setOnClickListener or showPanel, since both look up views in it. Each of the four buttons
 * forwards its click to one shared listener and then switches to its own panel, and showPanel does
 * the same switch by number.
 */
package mobi.alriro.myscreenrecorder.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import mobi.alriro.myscreenrecorder.R;

public class TopButtonBar extends FrameLayout {
    private View firstView;
    private View secondView;
    private View thirdView;
    private View fourthView;

    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_top_button, this, true);

        firstView = findViewById(R.id.ll_first_view);
        secondView = findViewById(R.id.ll_second_view);
        thirdView = findViewById(R.id.ll_third_view);
        fourthView = findViewById(R.id.ll_fourth_view);

    }

    /**
     * Used by the record button. The listener gets the button as v, so it can tell the buttons
     * apart by id.
     */
    private void clickAndShow(OnClickListener listener, View v){
        listener.onClick(v);
        showOnly(thirdView);
    }

    /**
     * Hides all four panels first, so only the given one ends up visible, whatever was showing
     * before.
     */
    private void showOnly(View view){
        firstView.setVisibility(GONE);
        secondView.setVisibility(GONE);
        thirdView.setVisibility(GONE);
        fourthView.setVisibility(GONE);
        view.setVisibility(VISIBLE);
    }

    /**
     * The index is 1-based, and any value outside 1 to 4 leaves visibility unchanged.
     */
    public void showPanel(int index){
        switch (index){
            case 1:
                showOnly(firstView);
                break;
            case 2:
                showOnly(secondView);
                break;
            case 3:
                showOnly(thirdView);
                break;
            case 4:
                showOnly(fourthView);
                break;
        }
    }

    /**
     * The listener is not passed to super, so only the four buttons report clicks, not the bar
     * itself. It runs before the panel switch, so while it runs the previous panel is still
     * visible. The first button shows panel one, pause shows two, record shows three and close
     * shows four.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {

        findViewById(R.id.tv_first_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                showOnly(firstView);
            }
        });

        findViewById(R.id.tv_rec_btn).setOnClickListener(v -> {
            clickAndShow(listener, v);
        });

        findViewById(R.id.tv_pause_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                showOnly(secondView);
            }
        });

        findViewById(R.id.tv_close_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                showOnly(fourthView);
            }
        });

    }

    public TopButtonBar(@NonNull Context context) {
        super(context);
        initViews();
    }

    public TopButtonBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
}
