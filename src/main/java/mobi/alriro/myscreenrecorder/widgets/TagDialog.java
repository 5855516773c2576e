/*
 * Full-screen overlay with an editable tag text, shown and hidden through a circular reveal. The
 * constructor inflates the layout, fills the input with defaultTags, sizes the content box from
 * the screen width and, 100 ms later, animates the ZoomCircleLayout's clip radius open from its
 * centre. hideWithAnimation runs the radius back to zero and then hides the box. One click
 * listener passed to setOnClickListener is shared by the root, a child view and the overlay, and
 * getTag returns the text in the input.
 */
package mobi.alriro.myscreenrecorder.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.ScreenUtil;

import mobi.alriro.animtext.R;
import mobi.alriro.lib.view.layout.ZoomCircleLayout;
import mobi.alriro.myscreenrecorder.application.MyScreenRecorderApplication;

public class TagDialog extends FrameLayout {
    private ZoomCircleLayout zoomLayout;
    private EditText input;
    /**
     * Static and mutable, so every dialog created afterwards starts with its current value.
     */
    public static String defaultTags = "@example_studio #examplestudio #funimate \n#musically #videooftheday\n#video#love #bestoftheday\n#happiness #cool #family\n#lol #like4like #followme";
    private FrameLayout overlay;

    public TagDialog(@NonNull Context context) {
        this(context, null);
    }

    public TagDialog(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagDialog(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(2131558561, this, true);

        TextView title = (TextView) findViewById(R.id.title);
        input = (EditText) findViewById(R.id.input);
        input.setText(defaultTags);
        // Puts the cursor after the last character of the prefilled text.
        input.setSelection(defaultTags.length());
        TextView done = (TextView) findViewById(R.id.done);
        zoomLayout = (ZoomCircleLayout) findViewById(R.id.content);
        overlay = (FrameLayout) findViewById(R.id.overlay);

        title.setTypeface(MyScreenRecorderApplication.TextFont);
        input.setTypeface(MyScreenRecorderApplication.TextFont);
        done.setTypeface(MyScreenRecorderApplication.TextFont);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) zoomLayout.getLayoutParams();
        // Example: on a 1080 px wide screen the box is 870 px wide and 959 px tall.
        layoutParams.width = (int) (ScreenUtil.getScreenWidth(getContext()) * 0.806f);
        layoutParams.height = (int) (layoutParams.width * 1.1034f);
        zoomLayout.setLayoutParams(layoutParams);
        zoomLayout.setClipOutLines(true);
        // A null listener still marks the box clickable, so taps inside it are consumed and do not
        // reach the overlay or root listener.
        zoomLayout.setOnClickListener(null);
        // The centre is recomputed from the screen width rather than read from layoutParams; for a
        // 1080 px screen it is (435, 480).
        zoomLayout.setCircleCenter((int) (ScreenUtil.getScreenWidth(getContext()) * 0.806f) / 2, (int) (ScreenUtil.getScreenWidth(getContext()) * 0.806f * 1.1034f) / 2);

        // Starts the reveal 100 ms after construction; this wait is separate from getDelay, which
        // only sets the animation length.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showWithAnimation();
            }
        }, 100);
    }

    /**
     * Length in milliseconds of both the show and the hide radius animation.
     */
    public int getDelay() {
        return 500;
    }

    private void showWithAnimation() {
        zoomLayout.setVisibility(View.VISIBLE);
        // The end radius of 1.2 screen widths is larger than the distance from the centre to any
        // corner of the box (about 648 px in the 1080 px example), so the box is fully uncovered
        // before the animation ends.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, (int) (ScreenUtil.getScreenWidth(getContext()) * 1.2f));
        valueAnimator.setDuration(getDelay());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer radius = (Integer) animation.getAnimatedValue();
                zoomLayout.setClipRadius(radius);
            }
        });
        valueAnimator.setTarget(zoomLayout);
        valueAnimator.start();
    }

    public void hideWithAnimation() {
        ValueAnimator valueAnimator = ValueAnimator.ofInt((int) (ScreenUtil.getScreenWidth(getContext()) * 1.2f), 0);
        valueAnimator.setDuration(getDelay());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer radius = (Integer) animation.getAnimatedValue();
                zoomLayout.setClipRadius(radius);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the radius reaches zero the box is hidden but INVISIBLE keeps its layout
                // space.
                zoomLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.setTarget(zoomLayout);
        valueAnimator.start();
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
        // The same listener goes on the root, this child and the overlay, so a click on any of
        // them reaches one callback.
        findViewById(2131362629).setOnClickListener(l);
        overlay.setOnClickListener(l);
    }

    @Override
    public String getTag() {
        return input.getText().toString();
    }
}
