/*
 * Hosts a horizontal strip of video frames, a strip of music bars and a volume seek bar for
 * editing background music over a video project. bindVideo has to run first: it stores the
 * project, builds the frame adapter and scrolls to the current frame, and most other methods use
 * player or adapter without checking them. The scroll position is kept in scrollOffset as pixels.
 * onScrolled turns it into a time and a frame index and reports them through ScrollChangeListener,
 * while setProgress and resetScroll move the strip from outside. Music is added both to the
 * project and to MusicTimeControllerTabStrip. The strip's selection callback sets selectedIndex,
 * which deleteMusic then uses on both.
 */
package mobi.alriro.myscreenrecorder.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.myscreenrecorder.R;

import util.DensityUtil;

import java.util.List;

import mobi.alriro.ffplayerlib.core.AudioSource;
import mobi.alriro.ffplayerlib.core.AudioTrack;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.myscreenrecorder.widgets.adapters.PreviewAllPartAdapter;

public class EditMusicView extends FrameLayout {
    private RecyclerView recyclerView;
    private SeekBar seekBar;
    private FrameLayout addMusicLayout, previewButton;
    private View cursorView;
    private MusicTimeControllerTabStrip tabStrip;
    private ImageView videoSoundsIcon,musicSoundsIcon,delMusicIcon, btnAdd;
    /**
     * Pixels scrolled from the start of the frame strip. It is changed by user drags in onScrolled
     * and by the scrollBy calls in bindVideo, setProgress and resetScroll.
     */
    private int scrollOffset;
    /**
     * Last state reported by the RecyclerView. onScrolled converts dx into time only while this is
     * not idle.
     */
    private int scrollState;
    /**
     * Frame index counted across all video parts of the project, not within videoPart alone.
     */
    private int currentFrame;
    private VideoPart videoPart;
    private VideoProject player;
    private Handler handler = new Handler();
    /**
     * Index of the selected music bar in the tab strip, or -1 when none is selected.
     */
    private int selectedIndex = -1;
    private PreviewAllPartAdapter adapter;
    private ScrollChangeListener scrollChangeListener;

    public EditMusicView(@NonNull Context context) {
        this(context, null);
    }

    public EditMusicView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditMusicView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.edit_music_view, this, true);
        previewButton = findViewById(R.id.preview_button);
        previewButton.setEnabled(false);
        btnAdd = findViewById(R.id.btn_add);
        tabStrip = findViewById(R.id.music_controller_tabStrip);
        videoSoundsIcon = findViewById((R.id.video_sound_icon));
        musicSoundsIcon = findViewById(R.id.music_sound_icon);
        delMusicIcon = findViewById(R.id.delMusic_icon);
        recyclerView = findViewById(R.id.recycler_view);
        seekBar = findViewById(R.id.seek_bar);
        addMusicLayout = findViewById(R.id.add_music_layout);
        cursorView = findViewById(R.id.cursor_view);
        // Goes through the override below, so the buttons and the tap detector on the frame strip
        // are wired even before a caller supplies a listener. View.setOnClickListener also makes
        // this view clickable.
        setOnClickListener(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                scrollState=newState;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only non-idle scrolling with a bound video is converted into time. For example,
                // with a total width of 2000 px, a duration of 10000 and a scrollOffset of 500,
                // time = 500 / 2000 * 10000 = 2500.
                if(scrollState != RecyclerView.SCROLL_STATE_IDLE && videoPart!=null && player!=null){
                    int oldScrollOffset = scrollOffset;
                    scrollOffset += dx;
                    long time = Math.round((float) scrollOffset / adapter.getTotalWidth() * player.getDuration());
                    int frameIndex = player.getFrameIndexAt(time);
                    currentFrame=frameIndex;
                    if(scrollChangeListener!=null){
                        scrollChangeListener.moveFrameNumber(frameIndex);
                        String nowTime = player.formatTime(time);
                        scrollChangeListener.moveNowTime(nowTime);
                    }
                }
                // The cursor is shifted opposite to every scroll, including programmatic ones, so
                // it stays aligned with the frame content.
                FrameLayout.LayoutParams cursorParams = (LayoutParams) cursorView.getLayoutParams();
                cursorParams.leftMargin -= dx;
                cursorView.setLayoutParams(cursorParams);
            }
        });
        tabStrip.setAddChangeListener(new MusicTimeControllerTabStrip.AddChangeListener() {
            @Override
            public void onWidthChanged(float x) {
                FrameLayout.LayoutParams params = (LayoutParams) btnAdd.getLayoutParams();
                // Places the add button 10 dp past x, the right end of the newest music bar as
                // reported by the strip.
                params.leftMargin = (int) (x + DensityUtil.dp2px(getContext(), 10.0F));
                btnAdd.setLayoutParams(params);
            }

            @Override
            public void onSelectionChanged(int selected) {
                if (selected != -1) {
                    previewButton.setEnabled(true);
                } else {
                    previewButton.setEnabled(false);
                }
                // deleteMusic removes the track at this index, so it must match the strip's
                // selection.
                selectedIndex = selected;
            }

            @Override
            public void clear() {
            }
        });
    }

    private static boolean dispatchDetectorTouch(GestureDetector detector, View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    /**
     * The seek bar's 0..100 range carries two volumes. With no music, progress is videoVolume *
     * 100. With music, 0..50 means the video is turned down and 50..100 means the music is turned
     * down. For example, video 0.6 gives 30, and video 1 with music 0.4 gives round(0.6 * 50) + 50
     * = 80.
     */
    public void syncProgressBar() {
        int progress;
        if (player.getMusicPartCount() == 0) {
            progress = Math.round(player.getVideoVolume() * 100);
        } else if (player.getVideoVolume() < 1) {
            progress = Math.round(player.getVideoVolume() * 50);
        } else {
            progress = Math.round((1 - player.getMusicVolume()) * 50) + 50;
        }
        seekBar.setProgress(progress);
    }

    public float getTotalWidth(){
        return  adapter.getTotalWidth();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted to the handler so that it runs after this size callback returns. The cursor's
        // left margin is the adapter's fill width minus the scroll, and its width spans all frames
        // plus the tab strip drawable.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int margin = adapter.getFillWidth() - scrollOffset;
                FrameLayout.LayoutParams params = (LayoutParams) cursorView.getLayoutParams();
                params.leftMargin = margin;
                params.width = (int)(adapter.getTotalWidth() + tabStrip.getDrawableWidth());
                cursorView.setLayoutParams(params);
            }
        });
    }

    /**
     * The add-music prompt is hidden even when music is null. showSeekBar is read before the track
     * is added, so syncProgressBar runs only for the first track.
     */
    public void addMusic(MusicRes music) {
        setAddMusicVisible(INVISIBLE);
        boolean showSeekBar = player.getMusicPartCount() == 0;
        if (music == null) {
            return;
        }
        AudioSource audioSource = new AudioSource();
        audioSource.setPath(music.getMusicNativePath());
        AudioPart part = new AudioPart(audioSource, music.getStartTime(), music.getEndTime());
        // The track starts at 0 with the part's own length. The strip's addPartView then rewrites
        // its range to where the bar is placed.
        AudioTrack track = new AudioTrack(part, 0L, (long) part.getLengthInTime());
        track.setMusicRes(music);
        player.addMusicPart(track);
        long duration = player.getDuration();
        // The bar fraction is the music time capped at the video duration. For example, 30 s of
        // music on a 12 s video gives 1.0, and 6 s gives 0.5.
        long musicTime = music.getMusicTime() > duration ? duration : music.getMusicTime();
        float totalWidthOffset = (float) musicTime / duration;
        music.setMusicWidth(totalWidthOffset);
        music.setmValidWidthScale(totalWidthOffset);
        tabStrip.addMusic(music, track);
        if (showSeekBar) {
            syncProgressBar();
        }
    }

    /**
     * Adds a bar for an existing track to the strip without changing the project.
     */
    public void updateMusicPart(MusicRes music, AudioTrack track) {
        tabStrip.addMusicPart(music, track);
    }

    public void setAddMusicVisible(int visibility) {
        addMusicLayout.setVisibility(visibility);
    }

    public void setBtnAddVisible(int visibility) {
        btnAdd.setVisibility(visibility);
    }

    public void setDelMusicIcon(int resId) {
        delMusicIcon.setImageResource(resId);
    }

    public void setMusicSoundsIcon(int resId) {
        musicSoundsIcon.setImageResource(resId);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        super.setOnClickListener(listener);
        final OnClickListener finalListener = listener;
        // A new detector is built on every call. A single tap on the frame strip is reported as a
        // click on addMusicLayout only while the project has no music.
        GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                if (player.getMusicPartCount() == 0) {
                    finalListener.onClick(addMusicLayout);
                }
                return true;
            }
        });
        // The same listener serves delete, preview and add, so it has to tell them apart by the
        // view it receives.
        findViewById(R.id.btn_delete).setOnClickListener(listener);
        previewButton.setOnClickListener(listener);
        recyclerView.setOnTouchListener((v, event) -> {
            return dispatchDetectorTouch(detector, v, event);
        });
        btnAdd.setOnClickListener(listener);
    }

    public void setOnScrollChangeListener(ScrollChangeListener listener){
        this.scrollChangeListener=listener;
    }

    /**
     * Moves the strip forward to the given time. For example, time 2500 of 10000 on 2000 px gives
     * an offset of 500. If scrollOffset is 480, it scrolls by 20. Differences below one pixel, and
     * all backward moves, leave the strip in place; resetScroll returns it to the start.
     */
    public void setProgress(double time) {
        float percent = (float)(time / player.getDuration());
        float offset = adapter.getTotalWidth() * percent ;
        currentFrame = (int)(player.getFrameCount()*percent);
        float resetOffset = offset - scrollOffset;
        if (resetOffset >= 1) {
            // This local shadows the field; this.scrollOffset below is the field.
            int scrollOffset = Math.round(resetOffset);
            recyclerView.scrollBy(scrollOffset, 0);
            this.scrollOffset += scrollOffset;
        }
    }
    public void setVideoSoundsIcon(int resId) {
        videoSoundsIcon.setImageResource(resId);
    }

    public void setSeekBarListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }

    /**
     * Relies on selectedIndex from the strip's selection. The bar is removed from the strip first
     * and then the track at the same index from the project, so both lists must share one order.
     */
    public void deleteMusic() {
        previewButton.setEnabled(false);
        delMusicIcon.setImageResource(R.mipmap.guide5);
        tabStrip.removeMusicAt(selectedIndex);
        player.removeMusicPart(selectedIndex);
    }

    public void resetScroll() {
        // Scrolls back by the tracked offset and zeroes it, so scrollOffset again matches the
        // strip's start.
        recyclerView.scrollBy(-scrollOffset, 0);
        scrollOffset = 0;
    }

    public void releaseAdapter() {
        if (adapter != null) {
            adapter.release();
        }
    }

    /**
     * currentFrame adds up the frame lengths of every part before videoPart, matched by identity,
     * and then adds frameNumber. On a fresh view, parts of 100 and 150 frames with videoPart
     * second and frameNumber 20 give 120.
     */
    public void bindVideo(VideoProject player, final VideoPart videoPart, int frameNumber, int sampleStep) {
        this.player = player;
        this.videoPart = videoPart;
        for (VideoPart part : (List<VideoPart>) player.getVideoParts()) {
            if (part == videoPart) {
                break;
            }
            currentFrame += part.getFrameLength();
        }
        currentFrame += frameNumber;
        adapter = new PreviewAllPartAdapter(getContext(), player);
        adapter.setFrameSampleCount(sampleStep*8);
        recyclerView.setAdapter(adapter);
        // The scroll is proportional to the frame position. For example, frame 120 of 600 on 2000
        // px gives 400 px. It is posted so that it runs after the adapter has been attached.
        float scrollRate = (float)currentFrame / player.getFrameCount() ;
        scrollOffset = Math.round(adapter.getTotalWidth() * scrollRate);
        handler.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollBy(scrollOffset, 0);
            }
        });
        // The strip needs the duration and the total width before any bar is added, because it
        // divides by both.
        tabStrip.setVideoTime(player.getDuration());
        tabStrip.setTotalWidth(adapter.getTotalWidth());
        syncProgressBar();

    }


    /**
     * Receives the global frame index and the formatted time while the user scrolls the frame
     * strip.
     */
    public interface ScrollChangeListener {
        void moveFrameNumber(int frameNumber);
        void moveNowTime(String nowTime);
    }
}
