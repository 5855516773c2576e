/*
 * Runs the save-and-share screen that follows editing. onCreate takes the project from the static
 * inputProjectX and the RecorderConfig from the intent. onResume starts a thread that waits (up to
 * MAX_TIME_OUT) for EditVideoActivity.playSurfaceRun to clear, then runCoding destroys the
 * project's playback resources and coding() encodes it through VideoRecorder on a worker thread.
 * While encoding runs, runUpdateProgress polls the shared codingProgress every 300 ms on the main
 * handler. When the recorder reports stop, the progress UI is swapped for share buttons and a
 * preview player whose seek bar a 50 ms Timer keeps in step. destroyProjectX is the single
 * synchronized teardown that the worker thread, the callbacks and the main thread all share.
 */
package mobi.alriro.myscreenrecorder.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import biz.renvania.ffplayerlibx.ProjectX;

import com.fentalix.mediafilemanage.player.TextureVideoPlayer;

import util.DensityUtil;
import util.StatusBarUtil;

import recorder.VideoRecorder;

import project.DefaultProject;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import mobi.alriro.animtext.R;
import mobi.alriro.ffplayerlib.core.CodingListener;
import mobi.alriro.ffplayerlib.core.FrameSize;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.myscreenrecorder.application.MyScreenRecorderApplication;
import mobi.alriro.myscreenrecorder.view.ExitDialog;
import mobi.alriro.myscreenrecorder.view.SaveProgressWidget;
import mobi.alriro.myscreenrecorder.widgets.TagDialog;

import app.material.wrapper.PipWrapperMaterial;

import share.ShareAppPackages;

import p3.AdStatusChecker;

import ads.AdManager;

public class ShareActivityX extends FragmentActivityTemplate{
    /**
     * Extras key for the serializable VideoRecorder.RecorderConfig. onCreate reads it, and both
     * the encoder and the ad decision depend on the value.
     */
    public static final String OUT_PUT_CONFIG = "OutputConfig";
    private FrameLayout ad_View;
    private FrameLayout adLayout;
    private ImageView adPreview;
    private FrameLayout dialogLayout;
    private VideoRecorder.RecorderConfig outputConfig;
    private View save_ll;
    private TextView saveProText,totalTime,currentTime;
    private ImageView playBtn,playBack,videoCover;
    public TextureVideoPlayer playView;
    private ConstraintLayout playTimeLayout;
    private RelativeLayout llAdd;

    private SaveProgressWidget saveProgress;
    private View shareContent;
    public FrameLayout playLayout;
    private TextView saveDoneText;
    private ImageView play;
    /**
     * True between onResume and onPause. Both the encode-wait thread and the progress polling
     * chain stop as soon as it turns false.
     */
    private boolean isShowActivity;
    /**
     * True while the user drags the seek bar, so the 50 ms timer stops writing the playback
     * position into the bar and does not fight the finger.
     */
    private boolean isSeekbarChanging;
    private ShareType type;
    /**
     * Wall-clock time at which encoding started; the stop callback subtracts it to get the time
     * the encode took.
     */
    private long start;
    private Uri outUri;//保存的视频地址
    private SeekBar mSeekBar;
    private Handler handler = new Handler();
    //当前编码进度
    private int codingProgress;
    /**
     * File-system path of the encoded output. click() needs it to build a FileProvider Uri when
     * the output Uri uses the file scheme.
     */
    private String outPath;


    /**
     * Share targets. onCreate wires buttons only to YOUTUBE, INSTAGRAM, WHATSAPP, MORE and
     * FACEBOOKE. MORE and any value without a case in click() leave the package unset, so the
     * system picks the receiving app.
     */
    private enum ShareType{
        YOUTUBE,
        INSTAGRAM,
        WHATSAPP,
        MORE,
        WEICHAT,
        WEIBO,
        YOUKU,
        FACEBOOKE,
        LOVE_COLLAGE,
        QUICK_GRID
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_x);
        // When SysConfig.isArabic is set, the back arrow is redrawn horizontally mirrored by
        // setScaleBack.
        if(SysConfig.isArabic)
            setScaleBack();

        Intent intent = getIntent();
        if (null != intent) {
            // Defaults to CODING_TYPE_EDIT_VIDEO when the extra is absent. Here it only changes
            // what the back key does after encoding has finished.
            codeType = intent.getIntExtra(CODING_TYPE_KEY, CODING_TYPE_EDIT_VIDEO);
            Bundle extras = intent.getExtras();
            if (null != extras) {
                outputConfig = (VideoRecorder.RecorderConfig) extras.getSerializable(OUT_PUT_CONFIG);
            }
        }

        // Takes the project handed over through the static field and clears that field, so only
        // this activity holds it and a later launch cannot pick up the same project.
        mProjectX = inputProjectX;
        inputProjectX = null;

        saveProgress = findViewById(R.id.saveProgress);
        shareContent = findViewById(R.id.shareContent);
        saveDoneText = findViewById(R.id.saveDoneText);
        saveProText = findViewById(R.id.saveProText);
        saveProText.setText("0.0%");
        playView = findViewById(R.id.playView);
        playLayout = findViewById(R.id.play_fl);
        playTimeLayout = findViewById(R.id.play_time_layout);
        currentTime = findViewById(R.id.currentTime);
        mSeekBar = findViewById(com.fentalix.mediafilemanage.R.id.seek_bar);
        totalTime = findViewById(R.id.totalTime);
        playBack = findViewById(R.id.playBack);
        playBtn = findViewById(R.id.playBtn);
        // Toggles preview playback and swaps the button icon to match the new state.
        playBtn.setOnClickListener(v->{
            if(playView.isPlaying()){
                playView.pause();
                playBtn.setImageResource(R.mipmap.edit_stop_white_big);
            }else{
                playView.play();
                playBtn.setImageResource(R.mipmap.edit_play_white_big);
            }
        });
        // Cancels the position timer before stopping the player, so the timer task no longer polls
        // a stopped player.
        playBack.setOnClickListener(v -> {
            if(playLayout!=null){
                timer.cancel();
                timer = null;
                playLayout.setVisibility(View.INVISIBLE);
                playTimeLayout.setVisibility(View.INVISIBLE);
                playView.stop();
            }
        });
        // Progress is in milliseconds, because the bar's max is set from playView.getDuration();
        // calculateTime takes seconds, hence the /1000. While paused, every change seeks straight
        // away. While playing, the timer drives the bar and only the time label is updated here.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                totalTime.setText(calculateTime(playView.getDuration()/1000));
                if(!playView.isPlaying()){
                    playView.seekTo(seekBar.getProgress());
                }else {
                    currentTime.setText(calculateTime(playView.getCurrentPosition()/1000));
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging pauses playback so the position does not move under the finger.
                // Releasing does not resume it; the play button has to be pressed.
                isSeekbarChanging = true;
                playBtn.setImageResource(R.mipmap.edit_stop_white_big);
                if(playView.isPlaying()){
                    playView.pause();
                }
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeekbarChanging = false;
                // Seeks to the release point and updates the label, e.g. a progress of 75000 ms
                // gives calculateTime(75) = "01:15".
                playView.seekTo(seekBar.getProgress());
                currentTime.setText(calculateTime(seekBar.getProgress()/1000));
            }
        });

        saveDoneText.setTypeface(MyScreenRecorderApplication.TextFont);
        saveProText.setTypeface(MyScreenRecorderApplication.TextFont);

        play = findViewById(R.id.play);
        save_ll = findViewById(R.id.save_ll);
        dialogLayout = findViewById(R.id.dialog_fl);
        adLayout = findViewById(R.id.ad_fl);
        ad_View = findViewById(R.id.ad_view);
        llAdd = findViewById(R.id.ll_ad);
        TextView adTagTxt = (TextView) findViewById(R.id.ad_tag_txt);
        adTagTxt.setTypeface(MyScreenRecorderApplication.TextFont );

        // While a recorder exists, encoding is still live and the exit has to be confirmed through
        // dialogCancel; otherwise the activity simply closes.
        findViewById(R.id.share_back).setOnClickListener(view -> {
            if (null != recorder) {
                dialogCancel();
            } else {
                finish();
            }
        });

        // Each share button records its target in type and hands it to click().
        findViewById(R.id.share_youtube).setOnClickListener(view -> {
            type = ShareType.YOUTUBE;
            click(type);
        });
        findViewById(R.id.share_instagram).setOnClickListener(view -> {
            type = ShareType.INSTAGRAM;
            click(type);
        });
        findViewById(R.id.share_whatsapp).setOnClickListener(view -> {
            type = ShareType.WHATSAPP;
            click(type);
        });
        findViewById(R.id.share_more).setOnClickListener(view -> {
            type = ShareType.MORE;
            click(type);
        });
        findViewById(R.id.share_facebook).setOnClickListener(view -> {
            type = ShareType.FACEBOOKE;
            click(type);
        });

        videoCover = findViewById(R.id.video_cover);

        findViewById(R.id.llAdd).setOnClickListener(view -> {
            //点击广告布局后不传递到下一层
        });

        // The native ad is requested only for outputs below DPI_1440; see isShowAd.
        if (isShowAd()) {
            showAd();
        }
    }

    /**
     * Compares enum ordinals, so every FrameSize declared before DPI_1440 shows the ad and
     * DPI_1440 and later ones do not.
     */
    private boolean isShowAd() {
        return outputConfig.resolution.ordinal() < FrameSize.DPI_1440.ordinal();
    }

    /**
     * Left empty so the default back handling never closes the screen; leaving goes through
     * onKeyDown or the title back button.
     */
    @Override
    public void onBackPressed() {
        /* No back */
    }

    /**
     * The project being encoded. It is null once destroyed, and onKeyDown treats a non-null value
     * as encoding not yet finished.
     */
    private DefaultProject mProjectX;

    /**
     * Set once runCoding begins, so later onResume calls only restart the progress display instead
     * of spawning another wait thread.
     */
    private boolean isStartCoding = false;

    /**
     * Created each time the preview starts playing, and cancelled and nulled when playback
     * completes or the preview is closed.
     */
    private Timer timer; //更新播放进度条的定时器

    @Override
    protected void onDestroy() {
        // Playback and the timer are stopped first, so neither touches views or the player after
        // teardown.
        if (null != playView) {
            playView.stop();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // A live recorder means encoding is still running, so it is cancelled and the project
        // destroyed. Otherwise only the project is destroyed.
        if (null != recorder) {
            recorder.cancel();
            destroyProjectX();
        } else {
            destroyProjectX();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled in order: an open preview is closed; a live project asks for
        // exit confirmation; otherwise, in edit mode, an open tag dialog is removed before the
        // activity finishes.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the visibility of playLayout decides whether the preview counts as open.
            if(playView!=null&&playLayout.getVisibility()==View.VISIBLE){
                playView.stop();
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                playBack.setVisibility(View.INVISIBLE);
                playLayout.setVisibility(View.GONE);
                playBtn.setVisibility(View.INVISIBLE);
                playTimeLayout.setVisibility(View.INVISIBLE);
            }else if (null!=mProjectX) {
                // 编码结束前不让退出
                dialogCancel();
            } else {
                // Types other than CODING_TYPE_EDIT_VIDEO finish directly without checking for a
                // tag dialog.
                if(codeType != CODING_TYPE_EDIT_VIDEO)
                    finish();
                else {
                    if (null != tagDialog) {
                        removeTag();
                    } else {
                        finish();
                    }
                }
            }
        }
        // Returns false in every branch, after the branch's own handling.
        return false;
    }

    /**
     * While non-null, the back key in edit mode removes this dialog instead of finishing.
     */
    private TagDialog tagDialog;

    /**
     * Extras key for the coding type, read in onCreate with CODING_TYPE_EDIT_VIDEO as the default.
     */
    public static final String CODING_TYPE_KEY = "coding_type_key";
    public static final int CODING_TYPE_EDIT_VIDEO = 0x1;
    public static final int CODING_TYPE_REVERSE = 0x2;
    public static final int CODING_TYPE_VIDEO_TO_MP3 = 0x3;
    public static final int CODING_TYPE_SPEED = 0x4;

    /**
     * Non-null while an encode is live. It is cleared by the stop callback and by destroyProjectX,
     * and the title back button checks it.
     */
    private VideoRecorder recorder;
    private DecimalFormat df = new DecimalFormat("#0.0");
    public static final String INTENT_OUT_PUT_CONFIG = "IntentOutputConfig";

    private PipWrapperMaterial waterMaterial;

    /**
     * Encoding must not begin until the project has released its playback resources. The project
     * is therefore destroyed here, and coding() starts on a new thread only when
     * RESOURCE_DESTROYED arrives.
     */
    private void runCoding(){
        if(isStartCoding) return;
        isStartCoding = true;
        DefaultProject aProjectX = this.mProjectX;
        // isStartCoding stays true even when there is no project, so no later resume retries.
        if(aProjectX==null) return;
        // The listener is registered before destroy() is called so the event cannot be missed. It
        // removes itself, so the later destroy in destroyProjectX does not start a second encode.
        aProjectX.addProjectEventListener(new ProjectX.ProjectEventListener() {
            @Override
            public void onUpdate(ProjectX project, ProjectX.ProjectEvent aProjectEvent) {
                if(aProjectEvent== ProjectX.ProjectEvent.RESOURCE_DESTROYED){
                    aProjectX.delProjectEventListener(this);
                    new Thread(()->coding()).start();
                }
            }
        });
        aProjectX.destroy();
    }

    private int codeType = CODING_TYPE_EDIT_VIDEO;

    //开始获取当前编码的进度
    private void runUpdateProgress(){
        if(recorder!=null&&isShowActivity) {
            handler.postDelayed(()-> {
                if (recorder != null&&isShowActivity) {
                    saveProgress.setProgress(codingProgress);
                    float progress = ((float) codingProgress / 1000.0f) * 100.0f;
                    // BigDecimal.valueOf(codingProgress, 1) divides by ten, e.g. 537 becomes 53.7,
                    // which setScale(2) turns into 53.70 and the label shows as "53.70 %".
                    // Locale.US keeps the decimal point a dot.
                    BigDecimal bigDecimal = BigDecimal.valueOf(codingProgress, 1);
                    progress = bigDecimal.setScale(2, BigDecimal.ROUND_UP).floatValue();
                    saveProText.setText(String.format(Locale.US, "%.2f", progress) + " %");
                    runUpdateProgress();
                }
            },300);
        }
    }

    /**
     * Runs on a worker thread after the project's resources are gone. It builds the recorder once,
     * attaches the progress and lifecycle callbacks, and sends any setup exception to the failure
     * path.
     */
    private void coding() {
        try {
            Thread.sleep(100);
            DefaultProject aProjectX = mProjectX;

            if (null == aProjectX)
                return;
            // No recorder is built without an output config, in which case the method returns and
            // the screen stays on the progress view.
            if(recorder==null&&outputConfig!=null)recorder = new VideoRecorder(aProjectX, outputConfig, handler);
            if(recorder==null)return;
            recorder.start2(new CodingListener() {
                private long sTime;

                @Override
                public void codingProgress(int progress) {
                    // Only stores the value; runUpdateProgress reads it on the main thread.
                    codingProgress = progress;
                }

                @Override
                public void start() {
                    if (null == recorder) {
                        return;
                    }
                    // The output location is captured at start so the preview and the share intent
                    // can use it after the recorder is cleared.
                    outUri = recorder.getOutputUri();
                    outPath = recorder.getOutputPath();
                    start = System.currentTimeMillis();
                    saveProgress.start();
                    saveProText.setText("0.0 %");
                    sTime = System.currentTimeMillis();
                    runUpdateProgress();
                }

                @Override
                public void stop() {
                    // A null project means the encode was already torn down by the exit dialog or
                    // by onError, so the success UI is skipped.
                    if (null == mProjectX) {
                        return;
                    }

                    destroyProjectX();
                    Toast.makeText(MyScreenRecorderApplication.context,R.string.toast_full,Toast.LENGTH_LONG).show();
                    // click() ignores taps unless this alpha is exactly 1, so this line is what
                    // enables sharing.
                    shareContent.setAlpha(1);
                    videoCover.setVisibility(View.VISIBLE);
                    saveDoneText.setVisibility(View.VISIBLE);
                    saveProText.setVisibility(View.INVISIBLE);
                    saveProgress.stop();
                    saveProgress.setVisibility(View.GONE);
                    shareContent.setVisibility(View.VISIBLE);
                    play.setVisibility(View.VISIBLE);
                    save_ll.setVisibility(View.VISIBLE);

                    // Opens the preview: darkens the title bar, shows the player and lets taps on
                    // it fade the overlay controls in or out.
                    play.setOnClickListener(v -> {
                        findViewById(R.id.title_bar_Layout).setBackgroundColor(Color.parseColor("#000000"));
                        playLayout.setVisibility(View.VISIBLE);
                        playLayout.setOnClickListener(v2 ->{
                            if (playBtn.getVisibility() == View.INVISIBLE) {
                                setFadeShowAnimToView(playBtn);
                                setFadeShowAnimToView(playTimeLayout);
                                setFadeShowAnimToView(playBack);
                                playBtn.setVisibility(View.VISIBLE);
                                playTimeLayout.setVisibility(View.VISIBLE);
                                playBack.setVisibility(View.VISIBLE);
                            } else {
                                setFadeHideAnimToView(playBtn);
                                setFadeHideAnimToView(playTimeLayout);
                                setFadeHideAnimToView(playBack);
                                playBtn.setVisibility(View.INVISIBLE);
                                playTimeLayout.setVisibility(View.INVISIBLE);
                                playBack.setVisibility(View.INVISIBLE);
                            }
                        });
                        // After a 300 ms delay it plays outUri, sets the seek bar max to the
                        // duration in ms, and starts a timer that copies the position into the bar
                        // every 50 ms unless the user is dragging.
                        handler.postDelayed(() -> {
                            playView.setVideoPath(outUri.toString(), 0);
                            playView.start();
                            mSeekBar.setMax(playView.getDuration());
                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    try {
                                        if (!isSeekbarChanging && playView.isPlaying()){
                                            mSeekBar.setProgress(playView.getCurrentPosition());
                                        }
                                    } catch (Exception e) {}

                                }
                            }, 0, 50);
                            playView.setOnPlayListener(new TextureVideoPlayer.OnPlayListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    // Sizes the view to the screen width while keeping the video's
                                    // aspect, e.g. a 1080 px screen and a 1920x1080 video give a
                                    // height of 1080*1080/1920 = 607.
                                    int videoHeight = playView.getVideoHeight();
                                    int videoWidth = playView.getVideoWidth();
                                    int time = playView.getDuration();
                                    currentTime.setText(calculateTime(playView.getCurrentPosition()/1000));
                                    totalTime.setText(calculateTime(time/1000));
                                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) playView.getLayoutParams();
                                    layoutParams.width = DensityUtil.getScreenWidth(ShareActivityX.this);
                                    layoutParams.height = (int) ((float) (layoutParams.width * videoHeight) / videoWidth);
                                    layoutParams.gravity = Gravity.CENTER;
                                    playView.requestLayout();
                                }
                                @Override
                                public void OnCompletionListener(MediaPlayer mp) {
                                    timer.cancel();
                                    timer = null;
                                    playView.stop();
                                    playLayout.setVisibility(View.GONE);
                                    playTimeLayout.setVisibility(View.INVISIBLE);
                                    findViewById(R.id.title_bar_Layout).setBackgroundColor(Color.parseColor("#2F2F2F"));
                                }
                            });
                        }, 300);
                    });

                    if (null!=outUri) {
                        saveDoneText.setText("Save Done!");
                        long timeCost = System.currentTimeMillis() - start;
                        if(timeCost > 60 * 1000) {
                            if(timeCost < 3 * 60 * 1000) {

                            } else if(timeCost == 3 * 60 * 1000) {

                            } else {

                            }
                        }
                    }
                    Log.i("MyData"," stop  recorder = null ");
                    // Cleared last, so the title back button no longer opens the exit dialog.
                    recorder = null;
                }

                @Override
                public void onError() {
                    Log.i("MyData","recorder  onError");
                    handler.postDelayed(()-> Toast.makeText(ShareActivityX.this,
                            getResources().getString(R.string.warning_failed_save),Toast.LENGTH_LONG).show() , 100);
                    destroyProjectX();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Same failure path as onError, for exceptions thrown while setting up the recorder.
            handler.postDelayed(()-> Toast.makeText(this,
                    getResources().getString(R.string.warning_failed_save),Toast.LENGTH_LONG).show() , 100);
            destroyProjectX();
        }
    }

    /**
     * Static handoff. The caller sets it before launching this activity, and onCreate reads it
     * once and clears it.
     */
    public static DefaultProject inputProjectX;

    /**
     * Synchronized because the worker thread and the main thread both call it. The field is nulled
     * before destroy(), so any repeat call returns at the null check and each project is destroyed
     * once.
     */
    private synchronized void destroyProjectX() {
        ProjectX aProjectX = mProjectX;
        if (null == aProjectX) return;
        mProjectX = null;
        aProjectX.destroy();
        recorder = null;
    }

    /**
     * Asks for exit confirmation. On OK with a live encode it shows a progress dialog, cancels the
     * recorder and defers the destroy by 1000 ms. The activity finishes 300 ms after
     * RESOURCE_DESTROYED arrives.
     */
    protected void dialogCancel() {
        final ExitDialog exitDialog = new ExitDialog(this);
        exitDialog.show();

        exitDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId() == R.id.btn_exit_ok) {
                    exitDialog.dismiss();
                    if (null!=recorder&&null!=mProjectX){
                        // 显示进度Dialog
                        showProcessDialog();
                        recorder.cancel();
                        DefaultProject aProjectX = mProjectX;
                        aProjectX.addProjectEventListener(new ProjectX.ProjectEventListener() {
                            @Override
                            public void onUpdate(ProjectX iProjectX, ProjectX.ProjectEvent aProjectEvent) {
                                if(aProjectEvent== ProjectX.ProjectEvent.RESOURCE_DESTROYED){
                                    aProjectX.delProjectEventListener(this);
                                    handler.postDelayed(()->{
                                        dismissProcessDialog();
                                        finish();
                                    },300);
                                }
                            }
                        });
                        handler.postDelayed(()-> destroyProjectX(),1000);
                    }else {
                        // With no live encode there is nothing to wait for, so teardown and finish
                        // happen right away.
                        destroyProjectX();
                        finish();
                    }
                } else if(v.getId() == R.id.btn_exit_cancel) {
                    exitDialog.dismiss();
                }
            }
        });
    }


    @Override

    protected void onPause() {
        super.onPause();
        // Stops the progress polling chain and makes the encode-wait thread in onResume quit.
        isShowActivity = false;
        if(saveProgress!=null){
            saveProgress.onPause();
        }
    }

    /**
     * Plays the hide animation and removes the dialog view only after tagDialog.getDelay() ms, so
     * the animation can finish first.
     */
    private void  removeTag() {
        if(null != tagDialog) {

            tagDialog.hideWithAnimation();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialogLayout.removeView(tagDialog);
                    tagDialog = null;
                }
            }, tagDialog.getDelay());
        }
    }

    @Override

    protected void onResume() {
        super.onResume();
        isShowActivity = true;
        // The ad tag label is hidden when ads are disabled.
        if (!AdStatusChecker.getInstance(MyScreenRecorderApplication.context).isAdEnabled()) {
            TextView adTagTxt = (TextView) findViewById(R.id.ad_tag_txt);
            adTagTxt.setVisibility(View.GONE);
        }

        /* 等待编辑页播放停止（最多10秒）后再开始编码 */

        if(!isStartCoding){
            // Polls every 300 ms, at least once. If the screen is paused or the project is gone
            // the thread quits with isStartCoding still false, so the next onResume starts the
            // wait over.
            new Thread(()->{
                long cTime = System.currentTimeMillis();
                do {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if(!isShowActivity) return;
                    if(mProjectX==null) return;
                }while (System.currentTimeMillis()-cTime<= MAX_TIME_OUT&&EditVideoActivity.playSurfaceRun);

                runCoding();
            }).start();
        }else runUpdateProgress();//恢复进度显示
        if(saveProgress!=null){
            saveProgress.onResume();
        }
    }
    /**
     * Upper bound in milliseconds on waiting for the editor's playback to stop before encoding
     * starts anyway.
     */
    private static final int MAX_TIME_OUT = 10000;

    /**
     * Taps are ignored until encoding has finished (alpha exactly 1). A file Uri is turned into a
     * FileProvider Uri built from outPath, and a content Uri is used as is. If either attempt
     * fails, the raw outUri is sent.
     */
    private void click(ShareType type){
        if(shareContent.getAlpha()!=1f) return;
        String pkg = null;
        String scheme = outUri.getScheme();
        Uri contentUri = null;

        try {
            if (scheme != null) {
                if (scheme.equalsIgnoreCase("file")) {
                    contentUri = FileProvider.getUriForFile(this, "mobi.alriro.myscreenrecorder.fileprovider", new File(outPath));
                } else if (scheme.equalsIgnoreCase("content")) {
                    contentUri = outUri;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (contentUri == null) {
            contentUri = outUri;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        // setFlags replaces all flags with the read grant, so the receiving app can open the
        // content Uri.
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        switch (type){
            case YOUTUBE:
                pkg = ShareAppPackages.youtube;
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "#mymovieapps #videoshop #VivaVideo #Musical.ly #followme");
                break;
            case INSTAGRAM:
                pkg = ShareAppPackages.instagram;
                break;
            case WHATSAPP:
                pkg = ShareAppPackages.whatsapp;
                break;
            case WEICHAT:
                pkg = ShareAppPackages.weChat;
                break;
            case WEIBO:
                pkg = ShareAppPackages.weibo;
                break;
            case YOUKU:
                pkg = ShareAppPackages.youku;
                break;
            case FACEBOOKE:
                pkg = ShareAppPackages.facebook;
                break;
        }
        if(pkg!=null) shareIntent.setPackage(pkg);
        try {
            activity.startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
            // A missing target app raises ActivityNotFoundException, which is reported with a
            // short toast.
            if (e instanceof ActivityNotFoundException)
                Toast.makeText(activity, "This app is not installed", Toast.LENGTH_SHORT)
                        .show();
        }
    }

    /**
     * Does nothing once the activity is destroyed or when AdManager returns no instance.
     */
    public void showAd() {
        if (activity.isDestroyed()) {
            return;
        }
        AdManager adManager = AdManager.getInstance();
        if (adManager != null) {
            adManager.showNativeAd(ad_View);
        }
    }


    /**
     * Appends the current millisecond time to type, or returns the millis alone when type is null.
     */
    private String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * Builds a multi-send email whose recipient depends on isVip(), with an empty CC list and the
     * app version in the subject, and starts it directly. Any Throwable is only printed.
     */
    private void toMailFeedback(Activity activity2, String content) {
        try {
            String[] MAILTO = {"feedback@app.example"};
            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            if (AdStatusChecker.getInstance(MyScreenRecorderApplication.context).isVip()) {
                MAILTO[0] = "feedback+vip@app.example";
            } else {
                MAILTO[0] = "feedback@app.example";
            }
            String CC[] = {};
            emailIntent.putExtra(Intent.EXTRA_EMAIL, MAILTO);
            emailIntent.putExtra(Intent.EXTRA_CC, CC);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback from MyMovie, Version " + getVersion());
            emailIntent.putExtra(Intent.EXTRA_TEXT, content);
            emailIntent.setType("message/rfc882");
            Intent.createChooser(emailIntent, "Choose Email Client");
            activity2.startActivity(emailIntent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    //获取app版本号
    public String getVersion() {
        // Reads versionName from the PackageManager for this package; on failure it returns a
        // fixed message string instead of null.
        try {
            return getPackageManager().

                    getPackageInfo(getPackageName(), 0).

                    versionName;

        } catch (Exception e) {
            e.printStackTrace();
            return "无法获取到版本号";
        }
    }

    /**
     * Converts seconds to zero-padded "MM:SS" with no hour field, e.g. 75 gives "01:15", 605 gives
     * "10:05" and 3725 gives "62:05".
     */
    public String calculateTime(int time) {
        if(time >= 60) {
            int minitue = time / 60;
            int second = time % 60;
            if(minitue >= 0 && minitue < 10) {
                if(second >= 0 && second < 10) {
                    return "0" + minitue + ":" + "0" + second;
                } else {
                    return "0" + minitue + ":" + second;
                }
            } else {
                if(second >= 0 && second < 10) {
                    return minitue + ":" + "0" + second;
                } else {
                    return minitue + ":" + second;
                }
            }
        } else if(time < 60) {
            if(time >= 0 && time < 10) {
                return "00:" + "0" + time;
            } else {
                return "00:" + time;
            }
        }
        return null;
    }

    /**
     * Attaches a fresh fade animation; the caller sets the visibility right after, and
     * clearAnimation stops any fade still running.
     */
    private void setFadeShowAnimToView(View view) {
        if (view != null) {
            Animation showAnim = AnimationUtils.loadAnimation(this, R.anim.ad_show);
            view.clearAnimation();
            view.setAnimation(showAnim);
        }
    }

    private void setFadeHideAnimToView(View view) {
        if (view != null) {
            Animation hideAnim = AnimationUtils.loadAnimation(this, R.anim.ad_hide);
            view.clearAnimation();
            view.setAnimation(hideAnim);
        }
    }
    /**
     * Mirrors the back icon: scaling x by -1 and then translating by the width puts the flipped
     * image back inside the bitmap, e.g. with width 48 a pixel at x=10 maps to -10 and then to 38.
     */
    private void setScaleBack(){
        final ImageView btn = (ImageView) findViewById(R.id.share_back_icon);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.edit_togo_back);
        // 创建和原图一样大小的图片
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(resizeBmp);
        // 创建一个画笔
        Paint paint = new Paint();
        // 自动绘制图像边缘的功能
        paint.setAntiAlias(true);
        Matrix matrix = new Matrix();
        matrix.setScale(-1, 1);
        matrix.postTranslate(bitmap.getWidth(), 0);
        canvas.drawBitmap(bitmap, matrix, paint);
        btn.setImageBitmap(resizeBmp);
    }

    @Override
    protected void setTitleLocation() {
        super.setTitleLocation();
        FrameLayout titleView = findViewById(R.id.title_bar_Layout);
        titleView.setVisibility(View.VISIBLE);
        // Top padding equal to the status bar height keeps the title bar content below the status
        // bar.
        titleView.setPadding(0, StatusBarUtil.getStatusBarHeight(this),0, 0);
    }
}
