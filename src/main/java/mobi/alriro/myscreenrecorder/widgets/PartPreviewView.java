/*
 * A horizontal strip of preview thumbnails for one video part that maps the scroll position to a
 * frame and a time. bind must run first: it creates the adapter, works out scrollOffset from the
 * starting frame and posts the scroll to run later. While the user scrolls, onScrolled adds each
 * dx to scrollOffset, divides it by the adapter's total width, and reports a frame number across
 * the whole project, an mm:ss.hh time and whether splitting is allowed. A tick ruler is shifted by
 * the same dx to stay lined up, and splitVideoPart splits at the last computed frame.
 */
package mobi.alriro.myscreenrecorder.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.myscreenrecorder.R;

import util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.myscreenrecorder.widgets.adapters.PreviewAdapter;

public class PartPreviewView extends FrameLayout {

    private RecyclerView recyclerView;
    private VideoSource videoSource;
    private VideoPart videoPart;

    /**
     * Pixels scrolled from the start of the strip, tracked by hand from dx values and from
     * explicit scrollBy amounts instead of being read back from the RecyclerView.
     */
    private int scrollOffset;
    private int frameNumber;
    private Handler handler = new Handler();
    private PreviewAdapter adapter;
    private ProgressListener listener;
    /**
     * onScrolled updates scrollOffset and notifies the listener only while this is not
     * SCROLL_STATE_IDLE, that is, while the user drags or the list settles.
     */
    private int scrollState;
    private SimpleDateFormat timeFormat ;

    private TickView tickView;
    private VideoProject project;

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public PartPreviewView(@NonNull Context context) {
        super(context);
        initView();
    }

    private void initView(){
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(2131558684, this, true);

        recyclerView = findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        tickView = findViewById(2131362820);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                scrollState = newState;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if(scrollState != RecyclerView.SCROLL_STATE_IDLE
                        && videoPart != null && project != null){
                    scrollOffset += dx;

                    // Example: scrollOffset 300 of a total width of 1200 gives percent 0.25; with
                    // 400 frames that is frame 100. At the far end, percent 1 would give 400,
                    // which is clamped to 399.
                    float percent = (float) scrollOffset / adapter.getTotalWidth();
                    float frameNumber = percent * videoPart.getFrameLength();
                    if (frameNumber >= videoPart.getFrameLength()) {
                        frameNumber = videoPart.getFrameLength() - 1;
                    }
                    PartPreviewView.this.frameNumber = (int) frameNumber;
                    // convert to a frame number within the whole project
                    List<VideoPart> parts = project.getVideoParts();
                    for (VideoPart part : parts) {
                        if (part == videoPart) {
                            break;
                        }
                        frameNumber += part.getFrameLength();
                    }

                    if (listener != null) {
                        listener.moveFrameNumber((int) frameNumber);
                        // The time uses the unclamped percent, so at the far end it equals the
                        // full part length.
                        double time = percent * videoPart.getLengthInTime();
                        String str = formatHundredths(time);
                        listener.moveNowTime(str);
                        // Splitting is reported as invalid at the very first and very last scroll
                        // positions.
                        if(scrollOffset == 0){
                            listener.splitValidity(false);
                        }else if(scrollOffset == adapter.getTotalWidth()){
                            listener.splitValidity(false);
                        }else {
                            listener.splitValidity(true);
                        }
                    }
                }

                // Runs for every scroll, idle or not, so the ruler also follows scrolls started
                // from code.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tickView.getLayoutParams();
                layoutParams.leftMargin -= dx;
                tickView.setLayoutParams(layoutParams);
            }
        });
        // Formatting in GMT makes a millisecond count come out as plain minutes and seconds,
        // without any local offset.
        timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    public void bind(VideoProject project, VideoPart videoPart, int frameNumber){
        this.project = project;
        this.videoPart = videoPart;
        this.frameNumber = frameNumber;

        videoSource = videoPart.getVideoSource();
        adapter = new PreviewAdapter(getContext(), videoPart,  videoSource.getPreviewInfo());
        recyclerView.setAdapter(adapter);

        // Example: frame 100 of 400 with a total width of 1200 gives scrollOffset 300.
        float percent = (float) this.frameNumber / videoPart.getFrameLength();
        scrollOffset = Math.round(adapter.getTotalWidth() * percent);

        // Posted so the scroll runs after the new adapter has been attached, not during this call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollBy(scrollOffset, 0);
            }
        });
        tickView.setTotalTime((long) videoPart.getLengthInTime());
        if (listener != null && scrollOffset == 0) {
            listener.splitValidity(false);
        }
    }

    /**
     * time uses the same units as getLengthInTime. The strip only moves forward, and only by at
     * least one pixel; a smaller or backward target leaves scrollOffset unchanged while
     * frameNumber still updates.
     */
    public void setProgress(double time){
        float percent = (float) (time / videoPart.getLengthInTime());
        float offset = adapter.getTotalWidth() * percent;
        frameNumber = (int) (videoPart.getFrameLength() * percent);
        if(offset - scrollOffset >= 1){
            int scrollx = Math.round(offset - scrollOffset);
            recyclerView.scrollBy(scrollx, 0);
            scrollOffset += scrollx;
        }
        if(listener != null){
            if(scrollOffset == 0){
                listener.splitValidity(false);
            }else if(scrollOffset == adapter.getTotalWidth()){
                listener.splitValidity(false);
            }else {
                listener.splitValidity(true);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so the ruler is resized after layout; it reads the adapter, so bind has to run
        // before this fires.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateTickView();
            }
        });
    }

    private void updateTickView(){
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) tickView.getLayoutParams();
        layoutParams.width = adapter.getTotalWidth() +
                tickView.getTextOutWidth() ;
        // Puts the ruler's start at the horizontal centre of the screen when scrollOffset is 0,
        // moved left by any scroll already applied.
        layoutParams.leftMargin = DensityUtil.getScreenWidth(getContext())/2 - scrollOffset ;
        tickView.setLayoutParams(layoutParams);

        tickView.setTickWidth(adapter.getThumbWidth());
        tickView.setViewWidth(adapter.getTotalWidth());
    }

    public void resetScroll(){
        recyclerView.scrollBy(-scrollOffset, 0);
        scrollOffset = 0;
    }

    public VideoPart getVideoPart() {
        return videoPart;
    }

    public String formatTime(double time){
        return formatHundredths(time);
    }

    public String formatFrameTime(int frame){
        // Example: frame 100 of 400 in a 20000 ms part gives 5000 ms, shown as 00:05.00.
        double t = (float) (frame) / videoPart.getFrameLength() * videoPart.getLengthInTime();
        return formatHundredths(t);
    }

    private String formatHundredths(double time){
        // The second part adds hundredths, so 83456 ms becomes 01:23 plus .45.
        return timeFormat.format(time) + String.format(".%02d", ((long) time % 1000) / 10);
    }

    /**
     * Recomputes scrollOffset for the new total width from the current frame, then posts both the
     * scroll and the ruler update.
     */
    public void setThumbCount(int count){
        adapter.setFrameSampleCount(count);
        recyclerView.setAdapter(adapter);
        float percent = (float) frameNumber / videoPart.getFrameLength();
        scrollOffset = Math.round(adapter.getTotalWidth() * percent);
        handler.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollBy(scrollOffset, 0);
                updateTickView();
            }
        });
    }

    public interface ProgressListener{
        void moveFrameNumber(int number);

        void moveNowTime(String str);

        void splitValidity(boolean validity);
    }

    /**
     * frameNumber here is local to this part, unlike the project-wide number sent to
     * moveFrameNumber; bind, scrolling and setProgress all update it.
     */
    public VideoPart splitVideoPart(){
        return videoPart.split(frameNumber);
    }

    /**
     * Passes the release on to the adapter, so bind must have run first.
     */
    public void release(){
        adapter.release();
    }
}
