/*
 * Builds the export settings panel shown over the video editor, where three seek bars pick the
 * resolution, frame rate and bitrate that are written into a RecorderConfig for the share screen.
 * Construction inflates the layout and starts a background thread that filters the resolutions by
 * codec support and works out defaults from the project's main-track media. That thread posts its
 * results back through the handler, which then sets the bars, builds the bitrate ladder and marks
 * the panel ready. Moving the resolution bar re-snaps the bitrate to that resolution's default
 * until the user touches the bitrate bar. The done button is refused until the panel is ready;
 * after that it opens the share screen, possibly after an interstitial ad.
 */
package mobi.alriro.myscreenrecorder.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Range;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import ads.AdManager;

import biz.renvania.ffplayerlibx.medias.base.GlMediaSource;
import biz.renvania.ffplayerlibx.medias.base.MediaPart2;

import codec.CodecSupport;

import app.media.pool.ImageSource;

import mobi.alriro.ffplayerlib.core.FrameSize;
import mobi.alriro.myscreenrecorder.R;
import mobi.alriro.myscreenrecorder.activity.EditVideoActivity;
import mobi.alriro.myscreenrecorder.activity.ShareActivityX;
import mobi.alriro.myscreenrecorder.application.MyScreenRecorderApplication;
import mobi.alriro.myscreenrecorder.widgets.seekbar.IndicatorSeekBar;
import mobi.alriro.myscreenrecorder.widgets.seekbar.OnSeekChangeListener;
import mobi.alriro.myscreenrecorder.widgets.seekbar.SeekParams;

import project.DefaultProject;

import recorder.VideoRecorder;

import util.DensityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class VideoExportView extends FrameLayout {
    /**
     * Collects the chosen resolution, frame rate and bitrate, and is passed as a Serializable
     * extra when the share screen opens.
     */
    private VideoRecorder.RecorderConfig outputConfig = new VideoRecorder.RecorderConfig();
    /**
     * Created on the background thread in setupOptions, and used later on the handler thread for
     * the bitrate range and prepare().
     */
    CodecSupport codecSupport;
    private TextView sizeValue, bitrateValue, sizeTitle, bitrateTitle, resolutionTitle,
            frameRateTitle;
    private DismissListener dismissListener;
    private EditVideoActivity activity;
    private DefaultProject project;
    private LinearLayout resolutionLayout;
    private IndicatorSeekBar resolutionSeekBar, bitrateSeekBar, frameRateSeekBar;
    /**
     * Raw list of FrameSize shown on the resolution bar, in ascending order; it stays null until
     * the background result is posted.
     */
    private List resolutions;
    private FrameSize selectedResolution;
    private List<Integer> bitrates;
    /**
     * 根据刻度索引返回对应的帧率（fps），超出范围时返回 24。
     */
    private int frameRateAt(int index) {
        if (index == 0) return 24;
        if (index == 1) return 25;
        if (index == 2) return 30;
        if (index == 3) return 50;
        if (index == 4) return 60;
        return 24;
    }

    private ValueAnimator bitrateAnimator;
    /**
     * Becomes true once the user starts dragging the bitrate bar and is never cleared, so later
     * resolution changes stop overwriting the user's bitrate.
     */
    private boolean bitrateChanged;
    /**
     * Set only at the end of restoreProgress; the done button refuses to export before that.
     */
    private boolean ready;

    /**
     * Bound to the looper of the thread that builds the view, so posted work runs there and not on
     * the loader thread.
     */
    private Handler handler = new Handler();
    private CardView cardView;

    public VideoExportView(EditVideoActivity activity, DefaultProject project) {
        super(activity);
        this.activity = activity;
        this.project = project;
        initView();
    }

    /**
     * 根据当前选择的帧率更新输出配置
     */
    private void applyFrameRate(IndicatorSeekBar fsb) {
        // The nearest tick index is mapped through frameRateAt, so index 3 stores 50 fps.
        int index = fsb.getClosestIndex();
        int fps = frameRateAt(index);
        outputConfig.frameRate = fps;
    }

    /**
     * 根据当前选择的分辨率更新输出配置
     */
    private void applyResolution(IndicatorSeekBar seekBar) {
        // This is null until the background load's result is posted, so early touches are ignored.
        if (resolutions == null) {
            return;
        }
        int index = seekBar.getClosestIndex();
        // The tick index lines up with the list because restoreProgress sets the tick count from a
        // label row trimmed to the list's size.
        selectedResolution = (FrameSize) resolutions.get(index);
        outputConfig.resolution = selectedResolution;
    }

    /**
     * 根据编码器支持情况筛选分辨率列表，并按项目素材确定默认的分辨率与帧率
     */
    private void setupOptions() {
        if (project == null) {
            return;
        }
        codecSupport = new CodecSupport();
        // Candidate short sides in ascending order; entries the encoder cannot handle as a square
        // of that size are removed below.
        List list = new ArrayList<>(Arrays.asList(FrameSize.DPI_480, FrameSize.DPI_560, FrameSize.DPI_640,
                FrameSize.DPI_720, FrameSize.DPI_960, FrameSize.DPI_1080, FrameSize.DPI_1440, FrameSize.DPI_2160));
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            FrameSize re = (FrameSize) iter.next();
            if (!codecSupport.supports(re.shortSide, re.shortSide)) {
                iter.remove();
            }
        }
        // Keeps the six largest supported sizes, since the list is ascending.
        if (list.size() > 6) {
            list = list.subList(list.size() - 6, list.size());
        }
        // If fewer than three survive, the four smallest sizes are used instead, so the list
        // always has at least three entries and the progress division in restoreProgress never
        // divides by zero.
        if (list.size() < 3) {
            list = new ArrayList<FrameSize>(Arrays.asList(FrameSize.DPI_480, FrameSize.DPI_560, FrameSize.DPI_640,
                    FrameSize.DPI_720));
        }

        int resolutionTmp = -1;
        float fpsTmp = -1;

        // Scans the main track for the largest short side and the largest value returned by
        // getAlpha among GL sources; with no such source both stay at -1.
        for (int i = 0; i < project.getMainTrack().getChildSize(); i++) {
            MediaPart2 heraMediaPath = project.getMainTrack().getChild(i).getMediaPart();
            if (heraMediaPath != null) {

                if (heraMediaPath.getMediaSource() instanceof GlMediaSource) {
                    GlMediaSource mediaSourcePart = (GlMediaSource)heraMediaPath.getMediaSource();
                    int short_side = Math.min(mediaSourcePart.getWidth(), mediaSourcePart.getHeight());
                    // Still images count as 1080 on the short side and 30 for the getAlpha value,
                    // whatever their real size.
                    boolean photo = mediaSourcePart instanceof ImageSource;
                    if(photo){
                        short_side = 1080;
                    }
                    if (short_side > resolutionTmp) {
                        resolutionTmp = short_side;
                    }
                    float fps = mediaSourcePart.getAlpha();
                    if (photo){
                        fps = 30;
                    }
                    if (fps > fpsTmp) {
                        fpsTmp = fps;
                    }
                }
            }
        }

        int resolutionIndex = 0;
        // Picks the largest listed size that is not above the media's short side; for 720x1280
        // footage and a list of 480 to 1440, this selects DPI_720 at index 3.
        for (int i = 0; i < list.size(); i++) {
            FrameSize re = (FrameSize) list.get(i);
            if (resolutionTmp >= re.shortSide) {
                selectedResolution = re;
                resolutionIndex = i;
            }
        }
        // If the media is smaller than every entry, DPI_480 is used while the index stays at 0.
        if (selectedResolution == null) {
            selectedResolution = FrameSize.DPI_480;
        }
        int fpstmpIndex = 0;
        // Same rule for frame rate: a value of 29.97 passes 24 and 25 but not 30, so index 1 is
        // chosen.
        for (int i = 0; i < frameRateSeekBar.getTickCount(); i++) {
            int fps = frameRateAt(i);
            if (fpsTmp >= fps) {
                fpstmpIndex = i;
            }
        }
        outputConfig.resolution = selectedResolution;

        int resolutionIndexTmp = resolutionIndex;
        int fpstmpIndexTmp = fpstmpIndex;
        List resolutionsTmp = list;
        // The view and the shared fields are only touched on the handler thread; the final local
        // copies carry the results there.
        handler.post(() -> {
            resolutions = resolutionsTmp;
            restoreProgress(fpstmpIndexTmp, resolutionIndexTmp);
        });
    }

    /**
     * Spaces the labels evenly across the screen width minus 40dp, so each tick label sits above
     * its tick.
     */
    private void layoutLabels(ViewGroup group) {
        int count = group.getChildCount();
        int totalWidth = 0;
        for (int i = 0; i < count; i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView) {
                ((TextView)v).setTypeface(MyScreenRecorderApplication.TextFont);
            }
            v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            totalWidth += v.getMeasuredWidth();
        }
        int parentWidth = DensityUtil.getScreenWidth(getContext()) - DensityUtil.dip2px(getContext(), 40.0F);
        // The number of gaps is one less than the label count, with a floor of 1 so a single label
        // does not divide by zero.
        int halfCount = count - 1;
        if (halfCount <= 0) {
            halfCount = 1;
        }
        // Example: 1000 px of width, 400 px of labels and 5 labels give a 150 px left margin on
        // labels 1 to 4; the first label keeps its own margin.
        int margin = (parentWidth - totalWidth) / halfCount;
        for (int i = 1; i < count; i++) {
            View v = group.getChildAt(i);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
            lp.leftMargin = margin;
            v.setLayoutParams(lp);
        }
    }

    /**
     * 根据编码器支持的码率范围与项目时长设置码率的刻度和标签
     */
    private void setupBitrates() {
        // The candidate ladder runs from 0.3 to 45 Mbps in ascending order.
        bitrates = new ArrayList<>(Arrays.asList(
                (int) (0.3 * 1_000_000),
                (int) (0.5 * 1_000_000),
                (int) (0.7 * 1_000_000),
                (int) (0.9 * 1_000_000),
                1_000_000,
                3 * 1_000_000,
                5 * 1_000_000,
                7 * 1_000_000,
                10 * 1_000_000,
                15 * 1_000_000,
                20 * 1_000_000,
                25 * 1_000_000,
                35 * 1_000_000,
                45 * 1_000_000
        ));

        Iterator iter = bitrates.iterator();
        Range<Integer> range = codecSupport.getBitrateRange();
        List<Integer> remove = new ArrayList<>();
        // If the range check or the duration lookup throws, the loop stops and only the removals
        // collected so far are applied.
        try {
            while (iter.hasNext()) {
                Integer rate = (Integer) iter.next();
                if (!range.contains(rate)) {
                    iter.remove();
                    remove.add(rate);
                } else if (((double) (rate / 1000000.0) * (project.getDuration() / 1000) / 8.0) >= 4 * 1024) { // 预估导出文件达到 4GB 的码率不可选
                    remove.add(rate);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        bitrates.removeAll(remove);

        // Keeps the eight highest remaining rates, and falls back to a fixed 0.7 to 10 Mbps ladder
        // if nothing survived.
        if (bitrates.size() > 8) {
            bitrates = bitrates.subList(bitrates.size() - 8, bitrates.size());
        }
        if(bitrates.size() == 0){
            bitrates = new ArrayList<>(Arrays.asList(
                    (int)(0.7 * 1_000_000),
                    (int)(0.9 * 1_000_000),
                    1000_000,
                    3_000_000,
                    5_000_000,
                    7_000_000,
                    10_000_000));
        }

        bitrateSeekBar.setTickCount(bitrates.size());

        List<String> labels = new ArrayList<>();
        for (Integer rate : bitrates) {
            // Tick labels read in megabits per second, so 3000000 becomes "3.0".
            labels.add(String.valueOf((float) rate / 1_000_000F));
        }

        String[] items = labels.toArray(new String[bitrates.size()]);
        bitrateSeekBar.customTickTexts(items);

        int[] in = new int[bitrates.size()];
        for (int i = 0; i < in.length; i++) {
            in[i] = bitrates.get(i);
        }
        // With several values the animator places them as evenly spaced keyframes over 1000 ms and
        // interpolates linearly, so a play time maps to a rate between neighbouring ticks; with
        // ladder 1, 3, 5 Mbps, 500 ms gives 3 Mbps and 250 ms gives 2 Mbps.
        bitrateAnimator = ValueAnimator.ofInt(in);
        bitrateAnimator.setInterpolator(new LinearInterpolator());
        bitrateAnimator.setDuration(1000);

        // The bar is placed at the resolution's default rate before the size text is computed from
        // it.
        syncBitrateProgress();
        updateSizeText();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_export, this, true);

        resolutionLayout = (LinearLayout) findViewById(R.id.resolution_layout);
        resolutionTitle = (TextView) findViewById(R.id.resolution_title);
        frameRateTitle = (TextView) findViewById(R.id.frame_rate_title);
        bitrateTitle = (TextView) findViewById(R.id.bitrate_title);
        sizeTitle = (TextView) findViewById(R.id.size_title);
        bitrateValue = (TextView) findViewById(R.id.bitrate_value);
        sizeValue = (TextView) findViewById(R.id.size_value);

        resolutionSeekBar = (IndicatorSeekBar) findViewById(R.id.resolution_seekBar);
        bitrateSeekBar = (IndicatorSeekBar) findViewById(R.id.bitrate_seekBar);
        frameRateSeekBar = (IndicatorSeekBar) findViewById(R.id.frame_rate_seekBar);

        cardView = (CardView) findViewById(R.id.card);
        resolutionTitle.setTypeface(MyScreenRecorderApplication.TextFont);
        frameRateTitle.setTypeface(MyScreenRecorderApplication.TextFont);
        bitrateTitle.setTypeface(MyScreenRecorderApplication.TextFont);
        sizeTitle.setTypeface(MyScreenRecorderApplication.TextFont);
        bitrateValue.setTypeface(MyScreenRecorderApplication.TextFont);
        sizeValue.setTypeface(MyScreenRecorderApplication.TextFont);
        ( (TextView)findViewById(R.id.resolution_unit)).setTypeface(MyScreenRecorderApplication.TextFont);
        ( (TextView)findViewById(R.id.bitrate_unit)).setTypeface(MyScreenRecorderApplication.TextFont);
        // Resolution changes update the config and, until the user has moved the bitrate bar, pull
        // the bitrate to that resolution's default.
        resolutionSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                applyResolution(seekParams.seekBar);
                if (!bitrateChanged) {
                    syncBitrateProgress();
                }
            }

            @Override
            public void onStartTracking(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTracking(IndicatorSeekBar seekBar) {
            }
        });

        bitrateSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                updateSizeText();
            }

            @Override
            public void onStartTracking(IndicatorSeekBar seekBar) {
                // The text is refreshed and the flag set as soon as the bitrate drag starts, so
                // further resolution moves leave the bitrate alone.
                updateSizeText();
                bitrateChanged = true;
            }

            @Override
            public void onStopTracking(IndicatorSeekBar seekBar) {
            }
        });

        frameRateSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                applyFrameRate(seekParams.seekBar);
            }

            @Override
            public void onStartTracking(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTracking(IndicatorSeekBar seekBar) {

            }
        });
        findViewById(R.id.setting_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissListener.onDismiss();
            }
        });

        findViewById(R.id.setting_done).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses to export while a project is still held for the share screen or while
                // the background setup has not finished.
                if (ShareActivityX.inputProjectX != null || !ready) {
                    Toast.makeText(getContext(), R.string.waiting_message, Toast.LENGTH_SHORT).show();
                    return;
                }

                dismissListener.onDismiss();
                // Both ad callbacks lead to openShareActivity, so the share screen opens whether
                // the ad closes or fails.
                boolean showInterstitial = activity.showInterstitialAd(new AdManager.InterstitialListener() {
                    @Override
                    public void onAdFailed() {
                        openShareActivity();
                    }

                    @Override
                    public void onClose() {
                        openShareActivity();
                    }
                });
                // If an ad is shown, a progress dialog covers the wait and the static exporting
                // flag stays set until openShareActivity clears it.
                if (showInterstitial) {
                    exporting = true;
                    activity.showProcessDialog();
                } else {
                    openShareActivity();
                }
            }
        });

        // Setting a listener makes the card clickable, so touches on it are consumed by the card.
        cardView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // The option scan runs off the constructing thread; its results come back through the
        // handler.
        new Thread(() -> this.loadOptions()).start();

        // Stores the frame rate for the bar's starting position, so the config has a value before
        // the background results arrive.
        applyFrameRate(frameRateSeekBar);
    }

    /**
     * Static, so it is shared by every instance; it is set while an interstitial is on screen and
     * cleared when the share screen is launched.
     */
    public static boolean exporting;

    private void restoreProgress(int fpstmpIndex, int resolutionIndex) {
        // Progress is a percentage of the tick span: with 5 ticks, index 2 gives 50.
        frameRateSeekBar.setProgress((float) fpstmpIndex / (frameRateSeekBar.getTickCount() - 1) * 100);

        // Removes label views from the front until their count equals the number of resolutions,
        // so the remaining labels line up with the list.
        while (resolutionLayout.getChildCount() > resolutions.size()) {
            resolutionLayout.removeViewAt(0);
        }
        // Needs the codecSupport created by setupOptions for the bitrate range, so this runs only
        // after the posted result arrives.
        setupBitrates();
        codecSupport.prepare();

        for (int i = 0; i < resolutions.size() && i < resolutionLayout.getChildCount(); i++) {
            TextView t = (TextView) resolutionLayout.getChildAt(i);
            FrameSize r = (FrameSize) resolutions.get(i);
            // Labels read "2K" and "4K" for the two largest sizes and show the short side with a
            // "P" suffix for the others, such as "720P".
            if(r == FrameSize.DPI_1440) {
                t.setText("2K");
            }else if(r == FrameSize.DPI_2160) {
                t.setText("4K");
            }else {
                t.setText(r.shortSide + "P");
            }
        }

        int tickCount = resolutionLayout.getChildCount();
        layoutLabels(resolutionLayout);
        resolutionSeekBar.setTickCount(tickCount);
        // Progress is again a percentage: index 3 of 6 resolutions gives 60.
        resolutionSeekBar.setProgress((float) resolutionIndex / (resolutions.size() - 1) * 100);
        ready = true;
    }



    private void loadOptions() {
        setupOptions();
    }

    /**
     * The seek bar progress is used as the animator's play time; before setupBitrates has run,
     * this falls back to DPI_480's default rate.
     */
    private double bitrateForTime(long progress) {
        int bitrate;
        if (bitrateAnimator != null) {
            bitrateAnimator.setCurrentPlayTime(progress);
            bitrate = (int) bitrateAnimator.getAnimatedValue();
        } else {
            bitrate = FrameSize.DPI_480.bitrate;
        }
        return bitrate;
    }

    private void updateSizeText() {

        // Returns early until setupBitrates has built the animator, so early bitrate touches
        // change nothing.
        if (bitrateAnimator == null) {
            return;
        }

        double bitrate = bitrateForTime(bitrateSeekBar.getProgress());
        outputConfig.bitRate = (int)bitrate;
        double mbps = bitrate / 1e6;
        // Shows one decimal below 10 Mbps and whole numbers from 10 up, for example "3.0" and
        // "15".
        if (mbps < 10) {
            bitrateValue.setText(String.format("%.1f", mbps));
        } else {
            bitrateValue.setText(String.format("%.0f", mbps));
        }

        // The estimate uses the same megabits-per-second to megabytes rule as the 4 GB filter: 5
        // Mbps over 60 s gives 37.50MB.
        double addMB = (mbps * (project.getDuration() / 1000) / 8);
        sizeValue.setText(String.format("%.2f", addMB) + "MB");
    }

    private void syncBitrateProgress() {
        if(selectedResolution != null && this.bitrates != null) {
            long bitrate = selectedResolution.bitrate;
            int bitrateIndexTmp = 0;
            // Chooses the highest ladder rate that does not exceed the resolution's default
            // bitrate, or index 0 if every rate is above it.
            for (int i = 0; i < bitrates.size(); i++) {
                int bitrateTmp = (int) bitrates.get(i);
                if (bitrate >= bitrateTmp) {
                    bitrateIndexTmp = i;
                }
            }
            // Unlike the other bars, this progress is scaled to 1000, so with 8 rates index 7
            // gives 1000.
            float progress = (float) bitrateIndexTmp / (bitrates.size() - 1) * 1000.0F;
            bitrateSeekBar.setProgress(progress);
        }
    }

    public void setonDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    public void openShareActivity() {
        activity.dismissProcessDialog();
        // The project is handed to the share screen through a static field, which also keeps the
        // done button blocked while it is set.
        ShareActivityX.inputProjectX = project;

        Intent intent = new Intent(activity, ShareActivityX.class);
        Bundle vb = new Bundle();
        // Carries the chosen resolution, frame rate and bitrate to the share screen.
        vb.putSerializable("OutputConfig", outputConfig);
        intent.putExtras(vb);
        exporting = false;
        activity.setInExport(true);
        activity.startActivity(intent);
    }

    public interface DismissListener {
        void onDismiss();
    }
}
