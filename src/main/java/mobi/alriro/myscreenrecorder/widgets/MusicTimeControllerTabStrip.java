/*
 * Lays out music bars (MusicTimeControllerView) side by side in a RelativeLayout and maps their
 * pixel positions to times in the video. setVideoTime and setTotalWidth have to be called before
 * bars are added, since positions convert as x / totalWidth * videoTime. A touch down selects the
 * bar under the finger. Thumb drags come back through the DragListener callbacks, which set each
 * bar's limits from its neighbours. onPlay writes the selected bar's range back into its
 * AudioTrack. Changes to the right end and to the selection are reported to an AddChangeListener.
 */
package mobi.alriro.myscreenrecorder.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.AudioTrack;
import mobi.alriro.ffplayerlib.resource.MusicRes;

public class MusicTimeControllerTabStrip extends FrameLayout implements MusicTimeControllerView.DragListener {

    private RelativeLayout trackLayout;
    /**
     * Video duration, in the same unit as track times; it is the time side of every pixel-to-time
     * conversion.
     */
    private long videoTime;
    private float contentHeight;
    private List partList;
    /**
     * Holds dp until the constructor converts it to pixels; the same applies to barPadding.
     */
    private int thumbWidth = 5;
    /**
     * Pixel width of the whole timeline; the host sets it to the width of the frame strip.
     */
    private float totalWidth;
    /**
     * Length of the most recently added music clip; each add overwrites it.
     */
    private long duration;
    /**
     * Cached child count of trackLayout, refreshed after each add and remove; the loops and the
     * last-index checks use it.
     */
    private int childCount = 0;
    private int barPadding = 18;
    private AddChangeListener addChangeListener;
    private Drawable drawable;
    /**
     * Index of the selected bar in trackLayout, or -1 when none is selected.
     */
    private int selectedIndex = -1;

    public MusicTimeControllerTabStrip(@NonNull Context context) {
        this(context, null);
    }

    public MusicTimeControllerTabStrip(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicTimeControllerTabStrip(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackLayout = new RelativeLayout(context);
        trackLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(trackLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
        thumbWidth = DensityUtil.dp2px(context, thumbWidth);
        barPadding = DensityUtil.dp2px(context, barPadding);
        partList = new ArrayList<>();
    }

    /**
     * The first bar starts at the track's start time and has width validWidthScale * totalWidth. A
     * later bar is placed at the previous bar's right thumb, and its width is the music width
     * capped by the space left. For example, with totalWidth 1000, a last right thumb at 700 and
     * musicWidth 0.5, the space left is 300 < 500, so the bar is 300.
     */
    private void addPartView(AudioTrack part, int childIndex, long startTime, long endTime, float musicWidth, float validWidthScale, String musicName, String musicPath) {
        float barWidth = validWidthScale * totalWidth;
        duration = endTime - startTime;
        MusicTimeControllerView childView = new MusicTimeControllerView(getContext());
        childView.setMusicName(musicName);
        childView.setPath(musicPath);
        childView.setAddMusicPart(part);
        childView.setMusicWidth(totalWidth * musicWidth);
        childView.setOnDragTouchListener(this);
        childView.setmLeftThumbX((float) part.getStartTime() / videoTime * totalWidth);
        if (childCount > 0) {
            MusicTimeControllerView lastChild = (MusicTimeControllerView) trackLayout.getChildAt(childCount - 1);
            if (lastChild != null) {
                float surplusWidth = totalWidth - lastChild.getmRightThumbX();
                barWidth = (surplusWidth > musicWidth * totalWidth) ? musicWidth * totalWidth : totalWidth - lastChild.getmRightThumbX();
                childView.setmLeftThumbX(lastChild.getmRightThumbX());
            }
        }
        childView.setBarWidth(barWidth);
        // Writes the placement back into the track. For example, with videoTime 10000 and thumbs
        // at 700 and 1000, the range becomes 7000 to 10000.
        part.setTimeRange((long) (childView.getmLeftThumbX() / totalWidth * videoTime),(long) (childView.getmRightThumbX() / totalWidth * videoTime));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        trackLayout.addView(childView, childIndex, params);
        childCount = trackLayout.getChildCount();
        if (addChangeListener != null) {
            addChangeListener.onWidthChanged(childView.getmRightThumbX());
        }
    }

    /**
     * For a bar with a successor, the right limit is the next bar's right thumb minus three thumb
     * widths, and an overlap pushes the next bar's left thumb along. The last bar gets no limit,
     * and its new right end is reported so the host can move its add button.
     */
    @Override
    public void onRightThumbMoved(float x) {
        MusicTimeControllerView selectedView = (MusicTimeControllerView) trackLayout.getChildAt(selectedIndex);
        if (selectedView != null) {
            if (selectedIndex != childCount - 1) {
                MusicTimeControllerView nextView = (MusicTimeControllerView) trackLayout.getChildAt(selectedIndex + 1);
                float maxX = nextView.getmRightThumbX() - nextView.getmThumbWidth() * 3;
                selectedView.setmRightPadding(maxX);
                float selectedRightX = selectedView.getmRightThumbX();
                float nextLeftX = nextView.getmLeftThumbX();
                if (selectedRightX >= nextLeftX) {
                    nextView.setmLeftThumbX(selectedView.getmRightThumbX());
                }
            } else {
                selectedView.setmRightPadding(0);
                if (addChangeListener != null) {
                    addChangeListener.onWidthChanged(selectedView.getmRightThumbX());
                }
            }
        }
    }

    /**
     * A bar's left limit is the previous bar's right thumb, or 0 for the first bar.
     */
    @Override
    public void onLeftThumbMoved(float x) {
        MusicTimeControllerView selectedView = (MusicTimeControllerView) trackLayout.getChildAt(selectedIndex);
        if (selectedView != null) {
            if (selectedIndex != 0) {
                MusicTimeControllerView preView = (MusicTimeControllerView) trackLayout.getChildAt(selectedIndex - 1);
                selectedView.setmLeftPadding(preView.getmRightThumbX());//preView's rightThumbX=selectedView's leftThumbx
            } else {
                selectedView.setmLeftPadding(0);
            }
        }
    }

    public void addMusic(MusicRes musicRes, AudioTrack part) {
        float validWidthScale = musicRes.getmValidWidthScale();
        // The new bar is always appended at the end.
        addPartView(part, childCount, musicRes.getStartTime(), musicRes.getEndTime(), musicRes.getMusicWidth(), validWidthScale, musicRes.getMusicName(), musicRes.getMusicNativePath());
        refresh();
    }

    @Override
    public void onTouch() {

    }


    /**
     * On touch down, every bar is hit-tested and the last hit wins. Touching the selected bar
     * toggles it off, and selecting a bar clears all the others. When nothing is hit,
     * getChildAt(-1) returns null, so selectedIndex becomes -1 with no callback. The event is
     * always passed on so bars still get their drags.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (childCount == 0) {
                return super.dispatchTouchEvent(ev);
            }
            selectedIndex = -1;
            for (int i = 0; i < childCount; i++) {
                MusicTimeControllerView source = (MusicTimeControllerView) trackLayout.getChildAt(i);
                if (source.hitTestTrack(ev)) {
                    selectedIndex = i;
                }
            }
            MusicTimeControllerView selectedView = (MusicTimeControllerView) trackLayout.getChildAt(selectedIndex);
            if (selectedView != null) {
                selectedView.setSelected(!selectedView.isSelected());
                if (selectedView.isSelected()) {
                    for (int i = 0; i < childCount; i++) {
                        MusicTimeControllerView other = (MusicTimeControllerView) trackLayout.getChildAt(i);
                        if (i != selectedIndex) {
                            other.setSelected(false);
                        }
                    }
                }
                if (addChangeListener != null) {
                    addChangeListener.onSelectionChanged(selectedView.isSelected() ? selectedIndex : -1);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Unlike addPartView, the bar stays at the track's start time instead of snapping after the
     * last bar, and the track's range is not rewritten. The width is capped to the space after the
     * last bar's right thumb, or to totalWidth when there is no bar. For example, a 0.4 scale on
     * 1000 px after a right thumb at 800 gives 200.
     */
    public void addMusicPart(MusicRes musicRes, AudioTrack part) {
        float validWidthScale = musicRes.getmValidWidthScale();
        float barWidth = validWidthScale * this.totalWidth;
        duration = musicRes.getEndTime() - musicRes.getStartTime();
        MusicTimeControllerView rightThumb = new MusicTimeControllerView(getContext().getApplicationContext());
        rightThumb.setMusicName(musicRes.getMusicName());
        rightThumb.setPath(musicRes.getMusicNativePath());
        rightThumb.setAddMusicPart(part);
        rightThumb.setMusicWidth(musicRes.getMusicWidth() * this.totalWidth);
        rightThumb.setOnDragTouchListener(this);
        rightThumb.setmLeftThumbX((float) part.getStartTime() / videoTime * this.totalWidth);
        if (childCount > 0) {
            MusicTimeControllerView selectThumb = (MusicTimeControllerView) trackLayout.getChildAt(childCount - 1);
            if (barWidth > this.totalWidth - selectThumb.getmRightThumbX()) {
                barWidth = this.totalWidth - selectThumb.getmRightThumbX();
            }
        } else {
            if (barWidth > totalWidth) {
                barWidth = totalWidth;
            }
        }
        rightThumb.setBarWidth(barWidth);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        trackLayout.addView(rightThumb, childCount, params);
        childCount = trackLayout.getChildCount();
        if (null != addChangeListener) {
            addChangeListener.onWidthChanged(rightThumb.getmRightThumbX());
        }
    }

    /**
     * index must be a valid child index. The selection is cleared. When the last bar goes, clear
     * is called and then a right end of 0 is reported; otherwise the last remaining bar's right
     * end is reported.
     */
    public void removeMusicAt(int index) {
        if (trackLayout == null) {
            return;
        }
        trackLayout.removeViewAt(index);
        this.selectedIndex = -1;
        refresh();
        childCount = trackLayout.getChildCount();
        if (addChangeListener != null) {

            if (childCount == 0) {
                addChangeListener.clear();
            }

            MusicTimeControllerView toTheLastView = (MusicTimeControllerView) trackLayout.getChildAt(trackLayout.getChildCount() - 1);
            addChangeListener.onWidthChanged(toTheLastView != null ? toTheLastView.getmRightThumbX() : 0);
        }
    }

    public void refresh() {
        invalidate();
    }

    public float getDrawableWidth() {
        // Width of the drawable's current bounds; drawable must be assigned before this is called.
        Rect bounds = drawable.getBounds();
        return bounds.width();
    }

    public List<AudioTrack> getPartList() {
        return partList;
    }

    public float getTotalWidth() {
        return totalWidth;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height available inside the vertical padding.
        this.contentHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

    }

    /**
     * Turns the selected bar's thumbs back into times. For example, 250 and 750 of 1000 px with
     * videoTime 8000 give 2000 to 6000.
     */
    @Override
    public void onPlay() {
        MusicTimeControllerView selectedView = (MusicTimeControllerView) trackLayout.getChildAt(selectedIndex);
        if (selectedView != null) {
            long startTime = (long) (selectedView.getmLeftThumbX() / this.totalWidth * videoTime);
            long endTime=(long) (selectedView.getmRightThumbX() / this.totalWidth * videoTime);
            selectedView.getAddMusicPart().setTimeRange(startTime,endTime );
        }
    }

    public void setAddChangeListener(AddChangeListener listener) {
        this.addChangeListener = listener;
    }

    public void setTotalWidth(float totalWidth) {
        this.totalWidth = totalWidth;
    }

    public void setVideoTime(long videoTime) {
        this.videoTime = videoTime;
    }


    /**
     * onWidthChanged gets the right end in pixels of the newest or last bar, onSelectionChanged
     * gets a bar index or -1, and clear follows removal of the final bar.
     */
    public interface AddChangeListener {
        void onWidthChanged(float selectX);

        void onSelectionChanged(int selected);

        void clear();
    }
}
