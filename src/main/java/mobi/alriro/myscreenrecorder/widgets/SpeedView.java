/*
 * Panel for setting one video part's playback speed while scrubbing through its preview
 * thumbnails. bind must run before any scrolling or speed change: it stores the project and
 * selected part, builds the thumbnail adapter, scrolls to the given frame and sets the seek bar
 * from the part's speed. Dragging the horizontal list turns the accumulated scroll offset into a
 * frame in the part, then into a project-wide frame and a time text, reported through
 * SpeedListener. Releasing the seek bar writes the speed to the part, and setProgress and
 * resetScroll move the list from code while keeping scrollOffset in step by hand.
 */
package mobi.alriro.myscreenrecorder.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.mediafilemanage.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.myscreenrecorder.widgets.adapters.PreviewAdapter;

public class SpeedView extends FrameLayout {
    private SeekBar speedSeekBar;
    private RecyclerView previewList;
    private PreviewAdapter previewAdapter;
    /**
     * Last state from onScrollStateChanged; onScrolled ignores movement while it is idle, as it is
     * during scrollBy calls made from code.
     */
    private int scrollState;
    /**
     * Pixels scrolled from the start of the thumbnail strip, tracked here rather than read from
     * the RecyclerView.
     */
    private int scrollOffset;
    private int frameNumber;
    private VideoPart selectedPart;
    private Handler handler = new Handler();
    private SpeedListener listener;
    private SimpleDateFormat timeFormat;
    private VideoProject timeline;
    private float speedMultiple = 1.0f;

    public SpeedView(@NonNull Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(2131558685, this, true);

        speedSeekBar = (SeekBar) findViewById(R.id.seek_bar);
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float progressValue = seekBar.getProgress();
                // 进度20对应1倍速，小于20减速，大于20加速
                if (progressValue < 20) {
                    // Worked values: progress 10 gives 1/(20/10) = 0.5, progress 0 gives 1/3,
                    // progress 30 gives 20/10 = 2.0; above 20 each step adds a tenth of normal
                    // speed.
                    speedMultiple = 1f / ((20f - progressValue + 10f) / 10f);
                } else {
                    speedMultiple = (progressValue - 20f + 10f) / 10f;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the release applies the speed to the part; onProgressChanged just updates
                // speedMultiple.
                selectedPart.setPlaySpeedMultiple(speedMultiple);
                listener.adjustSpeed(seekBar.getProgress());
            }
        });

        previewList = (RecyclerView) findViewById(mobi.alriro.myscreenrecorder.R.id.recycler_view);
        previewList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        previewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE || selectedPart == null || timeline == null) {
                    return;
                }
                scrollOffset += dx;
                // Example: offset 250 over a 1000 px strip gives position 0.25, and a part of 400
                // frames then gives frame 100; at position 1.0 or more the frame is clamped to the
                // last one, 399.
                float position = (float) scrollOffset / (float) previewAdapter.getTotalWidth();
                float partFrameNumber = selectedPart.getFrameLength() * position;
                if (partFrameNumber >= selectedPart.getFrameLength()) {
                    partFrameNumber = selectedPart.getFrameLength() - 1;
                }
                frameNumber = (int) partFrameNumber;
                //计算出当前章节位置的总帧数
                float frameNumber = (float) partFrameNumber;
                // Adds the lengths of every part listed before the selected one, so with earlier
                // parts of 300 and 200 frames, frame 100 becomes 600; this local shadows the
                // field, which keeps the part-relative value.
                List<VideoPart> videoParts = timeline.getVideoParts();
                for (VideoPart part : videoParts) {
                    if (part == selectedPart) {
                        break;
                    }
                    frameNumber += part.getFrameLength();
                }
                if (listener != null) {
                    listener.moveFrameNumber((int) frameNumber);
                    // The same fraction of the part's time length as of the strip's width.
                    double timePosition = position * selectedPart.getLengthInTime();
                    // The number is taken as milliseconds. With GMT, 83500 shows as
                    // "01:23.50".
                    String time = formatHundredths(timePosition);
                    listener.moveNowTime(time);//更新当前时间
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollState = newState;
            }
        });
        // The time zone is fixed to GMT so a millisecond count formats as elapsed minutes and
        // seconds without a local offset.
        timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    public String formatTime(double seconds) {
        return formatHundredths(seconds);
    }

    public String formatFrameTime(int frameNumber) {
        // The frame's share of the part's frames, scaled by the part's time length, then formatted
        // by formatHundredths.
        double seconds = (float) frameNumber / (float) selectedPart.getFrameLength() * selectedPart.getLengthInTime();
        return formatHundredths(seconds);
    }

    private String formatHundredths(double time) {
        // DateFormat reads the number as milliseconds for mm:ss, and the suffix is the millisecond
        // remainder divided by 10, so 1234 gives "00:01.23".
        return timeFormat.format(time) + String.format(".%02d", ((long) time % 1000) / 10);
    }

    public void resetScroll() {
        // Scrolls back by the tracked offset; this runs while idle, so onScrolled does not count
        // it and the offset is zeroed here instead.
        previewList.scrollBy(-scrollOffset, 0);
        scrollOffset = 0;
    }

    public void bind(VideoProject timeline, VideoPart selectedPart, int frameNumber) {
        this.timeline = timeline;
        this.selectedPart = selectedPart;
        this.frameNumber = frameNumber;
        VideoSource videoSource = selectedPart.getVideoSource();
        previewAdapter = new PreviewAdapter(getContext(), selectedPart, videoSource.getPreviewSource());
        previewList.setAdapter(previewAdapter);
        float scroll = (float) this.frameNumber / (float) selectedPart.getFrameLength();
        // Example: frame 100 of 400 in a 1000 px strip gives an offset of 250.
        scrollOffset = Math.round(scroll * previewAdapter.getTotalWidth());
        // Deferred through the Handler instead of scrolling at once; scrollOffset already holds
        // the target, and idle-state onScrolled calls leave it unchanged.
        handler.post(new Runnable() {
            @Override
            public void run() {
                previewList.scrollBy(scrollOffset, 0);
            }
        });
        speedMultiple = selectedPart.getPlaySpeedMultiple();
        // Inverse of the seek bar mapping: speed 2.0 gives (1/2)*20+20 = 30 and speed 0.5 gives
        // 20-20+10 = 10, the same progress values that produce those speeds.
        if (speedMultiple > 1) {
            speedSeekBar.setProgress(Math.round((speedMultiple - 1) / 2f * 20f + 20));
        } else if (speedMultiple < 1) {
            speedSeekBar.setProgress(Math.round(20 - 10f / speedMultiple + 10));
        } else {
            speedSeekBar.setProgress(20);
        }
    }

    public void setListener(SpeedListener listener) {
        this.listener = listener;
    }

    public void setProgress(double seconds) {
        if (selectedPart != null && previewAdapter != null) {
            // Example: 2.5 out of a part length of 10 gives 0.25, which on a 1000 px strip is 250
            // px and frame 100 of 400.
            float scroll = (float) (seconds / selectedPart.getLengthInTime());
            float nowScrollOffset = scroll * previewAdapter.getTotalWidth();
            this.frameNumber = (int) (scroll * selectedPart.getFrameLength());
            float deltaOffset = nowScrollOffset - scrollOffset;
            // Moves only forward and only by at least one pixel; smaller or backward deltas leave
            // both the list and scrollOffset as they are.
            if (deltaOffset >= 1) {
                int roundOffset = Math.round(deltaOffset);
                previewList.scrollBy(roundOffset, 0);
                scrollOffset += roundOffset;
            }
        }
    }

    /**
     * Callbacks from SpeedView: moveFrameNumber gets the project-wide frame, moveNowTime the
     * formatted time, and adjustSpeed the raw seek bar progress.
     */
    public interface SpeedListener {
        void moveFrameNumber(int frameNumber);

        void moveNowTime(String timePosition);

        void adjustSpeed(int progress);
    }


}
