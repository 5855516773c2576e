/*
 * Runs the final encoding of the shared static VideoProject, then offers the saved file for
 * playback and sharing. The coding type passed in the intent picks the Renderable: VideoCodec for
 * edit and speed jobs, ReverseVideoWriter for reverse jobs. The first onResume starts coding 100
 * ms later, and the CodingListener callbacks drive the progress widget, swap in a VideoEncoder
 * after an error, and on stop register the file with MediaStore and reveal the play and share
 * controls. While recorder is non-null, coding is treated as running, so the back button and back
 * key ask for cancel confirmation instead of leaving.
 */
package mobi.alriro.myscreenrecorder.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.fentalix.mediafilemanage.R;

import utils.AdUtils;
import util.DensityUtil;

import ads.AdFactory;
import ads.AdmobBannerAd;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.media.ui.RenameDialog;

import image.ImageRecycler;

import mobi.alriro.ffplayerlib.core.AudioTrack;
import mobi.alriro.ffplayerlib.core.Renderable;
import mobi.alriro.ffplayerlib.core.CodingListener;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoEncoder;
import mobi.alriro.ffplayerlib.core.VideoCodec;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.tools.ReverseVideoWriter;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.instatextview.textview.AndroidBug5497Workaround;
import mobi.alriro.myscreenrecorder.application.MyScreenRecorderApplication;
import mobi.alriro.myscreenrecorder.widgets.SaveProgressWidget;
import mobi.alriro.myscreenrecorder.widgets.TagDialog;

import platform.SharePlatform;

import share.ShareHelper;

/**
 * Screen shown after an edit, reverse, speed or audio-extract job; it encodes videoProject and
 * then lets the user open or share the result.
 */
public class ShareActivity extends FragmentActivityTemplate {

    /**
     * Values for the CODING_TYPE_KEY extra; the constant that is read decides which coder is built
     * and whether project sources are released on destroy.
     */
    public static final int CODING_TYPE_EDIT_VIDEO = 1;
    public static final int CODING_TYPE_REVERSE = 2;
    public static final int CODING_TYPE_VIDEO_TO_MP3 = 3;
    /**
     * Evaluates to 4, one past the audio-extract type.
     */
    public static final int CODING_TYPE_SPEED = CODING_TYPE_VIDEO_TO_MP3+1;
    /**
     * Static project that the launching code fills in before starting this screen; codeing reads
     * it, and release() empties its part, music and sticker lists.
     */
    public static VideoProject videoProject;
    public static final String  CODING_TYPE_KEY = "coding_type_key";

    /**
     * Share targets; click() maps each value to a SharePlatform or, for MORE, to the system send
     * intent.
     */
    private enum ShareType {
        YOUTUBE,
        INSTAGRAM,
        WHATSAPP,
        MORE,
        WEICHAT,
        WEIBO,
        YOUKU
    }

    /**
     * True until the first onResume finishes, so ad sizing and the start of coding happen once,
     * not on every return to the foreground.
     */
    private boolean isCreate = true;
    /**
     * Wall-clock time when coding reported its start.
     */
    private long start;
    private Handler handler = new Handler();
    private TextView processText;
    private SaveProgressWidget saveProgress;
    private TextView saveProText;
    /**
     * Formats progress with one decimal place, e.g. 53.7.
     */
    private DecimalFormat df = new DecimalFormat("#0.0");
    /**
     * Keeps the screen on while this screen is in the foreground; acquired in onResume and
     * released in onPause.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Non-null while a coding job is running or queued; set back to null when coding stops or the
     * user confirms cancel, which changes what back does.
     */
    private Renderable recorder;
    private ImageView adPreview;
    private View shareContent;
    private ImageView play;
    private TextView saveDoneText;
    /**
     * Last share target chosen by a button.
     */
    private ShareType type;
    /**
     * Non-null from addTag until removeTag's delayed removal runs; the back key checks it to close
     * the dialog first.
     */
    private TagDialog tagDialog;
    private FrameLayout dialogLayout;
    private FrameLayout adLayout;
    private NativeAd nativeAd;
    private FrameLayout ad_View;
    /**
     * Defaults to an edit-video job when the intent carries no coding type.
     */
    private int codeType=CODING_TYPE_EDIT_VIDEO;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share);
        // A missing extra falls back to CODING_TYPE_EDIT_VIDEO, the same as the field default.
        codeType=getIntent().getIntExtra(CODING_TYPE_KEY,CODING_TYPE_EDIT_VIDEO);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and keyboard lit; it is created here but held only
        // between onResume and onPause.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Screen Lock");
        saveProgress = (SaveProgressWidget) findViewById(R.id.save_progress);
        adPreview = (ImageView) findViewById(R.id.ad_preview);
        shareContent = findViewById(R.id.share_content);
        processText = (TextView) findViewById(R.id.processText);
        processText.setTextColor(Color.WHITE);
        processText.setBackgroundResource(R.drawable.long_black_btn);
        saveDoneText = (TextView) findViewById(R.id.save_text);
        saveProText = (TextView) findViewById(R.id.save_progress_text);
        processText.setTypeface(MyScreenRecorderApplication.TextFont);
        saveDoneText.setTypeface(MyScreenRecorderApplication.TextFont);
        TextView shareLine = (TextView) findViewById(R.id.share_line);
        shareLine.setTypeface(MyScreenRecorderApplication.TextFont);
        play = (ImageView) findViewById(R.id.play);
        dialogLayout = (FrameLayout) findViewById(R.id.dialog_layout);
        adLayout = (FrameLayout) findViewById(R.id.ad_show);
        ad_View = (FrameLayout) findViewById(R.id.ad_View);

        // Returning true consumes every touch on the path label, so taps on it never reach views
        // underneath.
        processText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // While coding, the back button asks for confirmation; once coding is done it closes this
        // screen and opens the video editor.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(recorder != null) {
                    dialogCancel();
                } else {
                    finish();
                    Intent intent = new Intent(ShareActivity.this, VideoEditorActivity.class);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.youtube_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = ShareType.YOUTUBE;
                click(type);
            }
        });

        findViewById(R.id.ins_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = ShareType.INSTAGRAM;
                click(type);
            }
        });

        findViewById(R.id.whatsapp_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = ShareType.WHATSAPP;
                click(type);
            }
        });
        findViewById(R.id.more_btn_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = ShareType.MORE;
                click(type);
            }
        });

        AndroidBug5497Workaround.assistActivity(this);
        // Shows a bundled placeholder image first; a banner that loads later hides it.
        loadNativeAd();
        if (SysConfigAd.isChina) {
            loadAdmobNormalAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageRecycler.recycleImageView(adPreview);
        // Only reverse and speed jobs release the project's sources here; edit-video and
        // audio-extract jobs leave videoProject as it is.
        if(codeType==CODING_TYPE_REVERSE||codeType==CODING_TYPE_SPEED){
            release();
        }
    }

    /**
     * Releases every native resource held by the static project and empties its lists; returns at
     * once when no project is set.
     */
    private void release(){
        if(videoProject==null){
            return ;
        }
        // Several parts can point at the same VideoSource, e.g. one clip split into two parts;
        // collecting distinct sources first makes each release() run once per source.
        List<VideoSource> VideoSources=new ArrayList<>();
        for( VideoPart part:videoProject.getVideoParts()){
            if(VideoSources.indexOf(part.getVideoSource())<0)
            VideoSources.add(part.getVideoSource());
        }
        for( VideoSource VideoSource:VideoSources){
            VideoSource.release();
        }
        videoProject.getVideoParts().clear();
        // For each music track, only the source of its first audio part is released, and tracks
        // with no parts are skipped.
        if(videoProject.getMusicPartCount()>0){
            for( AudioTrack track:videoProject.getMusicParts()){
                if(track.getAudioParts()!=null&&track.getAudioParts().size()>0){
                    ((AudioPart)track.getAudioParts().get(0)).getAudioSource().release();
                }
            }
            videoProject.getMusicParts().clear();
        }
        // Sticker list may be null; when present, each sticker is released before the list is
        // cleared.
        if(videoProject.getVideoStickers()!=null){
            if(videoProject.getVideoStickers().size()>0){
                for(VideoSticker sticker:videoProject.getVideoStickers()){
                    sticker.release();
                }
            }
            videoProject.getVideoStickers().clear();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While coding, back asks for cancel confirmation. Otherwise, non-edit jobs just finish,
        // an open tag dialog is closed first, and edit jobs return to the video editor. Every
        // branch returns false after handling it itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (recorder != null) {
                dialogCancel();
            } else {
                if (codeType!=CODING_TYPE_EDIT_VIDEO){
                    finish();
                }else if (tagDialog != null) {
                    removeTag();
                } else {
                    finish();
                    Intent intent = new Intent(this, VideoEditorActivity.class);
                    startActivity(intent);
                }
            }
            return false;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with acquire() in onResume so the screen may sleep while this screen is hidden.
        wakeLock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();
        // First resume only: size the ad area from the screen height, then queue the coding start.
        if (isCreate) {
            RelativeLayout.LayoutParams adParams = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
            int height = DensityUtil.getScreenHeight(this);
            // With a navigation bar, 50 dp is taken off the usable height and also used as the
            // bottom margin so the ad sits above the bar.
            if (DensityUtil.hasNavigationBar(this)) {
                height = height - DensityUtil.dip2px(ShareActivity.this, 50);
                adParams.bottomMargin = DensityUtil.dip2px(ShareActivity.this, 50);
            }
            // Gives the ad area 420/800 of the usable height, e.g. a 1920 px screen with no
            // navigation bar gets 420 * 1920 / 800 = 1008 px.
            adParams.height = (int) ((float) 420 * height / 800);
            adLayout.setLayoutParams(adParams);
            // Coding starts 100 ms after the first resume, and the label then shows the target
            // path.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    codeing();
                    if(processText!=null&&videoProject!=null)
                        processText.setText("Save to : " + videoProject.getSaveVideoPath());
                }
            }, 100);

        }
        isCreate = false;
    }

    /**
     * Builds a coder only when recorder is null, so a call made after onError has set a
     * VideoEncoder reuses that encoder. Any exception during setup or start is only logged.
     */
    private void codeing() {
        try {
            if (recorder == null) {
                // Edit and speed jobs both use VideoCodec over the whole project.
                if(codeType==CODING_TYPE_EDIT_VIDEO||codeType==CODING_TYPE_SPEED){
                    recorder = new VideoCodec(videoProject);
                }else if(codeType==CODING_TYPE_REVERSE){
                    // Reverse coding uses only the first video part and, if the project has music,
                    // the first music track; otherwise track stays null.
                    VideoPart part=videoProject.getVideoPart(0);
                    AudioTrack track=null;
                    if(videoProject.getMusicPartCount()>0){
                        track=videoProject.getMusicPart(0);
                    }
                    recorder = new ReverseVideoWriter(videoProject,part,track);
                }
            }

            recorder.startCoding(new CodingListener() {
                @Override
                public void codingProgress(int progress) {
                    // Progress arrives on a 0 to 1000 scale, e.g. 537 gives 1f * 537 / 1000 * 100
                    // = 53.7 shown as "53.7%".
                    saveProgress.setProgress(progress);
                    String text = df.format(1f * progress / 1000 * 100);
                    saveProText.setText(text + "%");
                }

                @Override
                public void start() {
                    // Marks when coding began and starts the progress animation at 0.0%.
                    start = System.currentTimeMillis();
                    saveProgress.startAnimation();
                    saveProText.setText("0.0%");
                }

                @Override
                public void onError() {
                    Log.i("MyData","recorder  onError");
                    // A failed coder is replaced once by a VideoEncoder over the same project and
                    // coding restarts through this same method; reverse coding is not replaced.
                    if (codeType != CODING_TYPE_REVERSE && !(recorder instanceof VideoEncoder)) {
                        recorder = new VideoEncoder(videoProject);
                        codeing();
                    }
                }

                @Override
                public void stop() {
                    // On completion the progress views are hidden and the play and share controls
                    // appear.
                    Toast.makeText(MyScreenRecorderApplication.context, "MyScreenRecorder : Save done", Toast.LENGTH_LONG).show();
                    processText.setVisibility(View.GONE);
                    saveProText.setVisibility(View.GONE);
                    saveProgress.stopAnimation();
                    shareContent.setVisibility(View.VISIBLE);
                    play.setVisibility(View.VISIBLE);
                    play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the saved file in an external viewer through a FileProvider
                            // URI whose authority is the package name, with read permission
                            // granted; MIME type is audio for audio-extract jobs and video
                            // otherwise. Failures are only logged.
                            Intent intent = new Intent("android.intent.action.VIEW");
                            if (videoProject.getSaveVideoPath() != null) {
                                File videoFile = new File(videoProject.getSaveVideoPath());
                                Uri uri;
                                try {
                                    uri = FileProvider.getUriForFile(ShareActivity.this, getPackageName(), videoFile);
                                    intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    if(codeType==ShareActivity.CODING_TYPE_VIDEO_TO_MP3){
                                        intent.setDataAndType(uri, "audio/*");
                                    }else{
                                        intent.setDataAndType(uri, "video/*");
                                    }
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    // An empty save path skips the message and MediaStore registration. Otherwise
                    // the path, duration and MIME type are inserted into the Audio collection for
                    // audio-extract jobs or the Video collection for the rest, and an insert
                    // failure is only logged.
                    if (!videoProject.getSaveVideoPath().isEmpty()){
                        saveDoneText.setText("Save to ："+videoProject.getSaveVideoPath());
                        try {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Video.Media.DATA, videoProject.getSaveVideoPath());
                            values.put(MediaStore.Video.Media.DURATION, videoProject.getDuration());
                            if(codeType==ShareActivity.CODING_TYPE_VIDEO_TO_MP3){
                                values.put(MediaStore.Video.Media.MIME_TYPE, "audio/mp3");
                            }else{
                                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                            }
                            ShareActivity.this.getContentResolver().insert(codeType==ShareActivity.CODING_TYPE_VIDEO_TO_MP3 ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // Clearing recorder marks coding as done, so back no longer asks to cancel.
                    recorder = null;
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the saved file; does nothing when no project is set. Named platforms go through
     * ShareHelper with empty title and text, except YOUTUBE, which gets a fixed hashtag line. MORE
     * sends a FileProvider URI through ACTION_SEND with read permission, and a failure there is
     * only logged.
     */
    private void click(ShareType type) {
        if(videoProject == null) {
            return;
        }
        switch (type) {
            case INSTAGRAM:
                ShareHelper.shareVideo(ShareActivity.this, SharePlatform.INSTAGRAM, "", "", videoProject.getSaveVideoPath());
                break;
            case WHATSAPP:
                ShareHelper.shareVideo(ShareActivity.this, SharePlatform.WHATSAPP, "", "", videoProject.getSaveVideoPath());
                break;
            case WEICHAT:
                ShareHelper.shareVideo(ShareActivity.this, SharePlatform.WECHAT, "", "", videoProject.getSaveVideoPath());
                break;
            case WEIBO:
                ShareHelper.shareVideo(ShareActivity.this, SharePlatform.WEIBO, "", "", videoProject.getSaveVideoPath());
                break;
            case YOUKU:
                ShareHelper.shareVideo(ShareActivity.this, SharePlatform.YOUKU, "", "", videoProject.getSaveVideoPath());
                break;
            case YOUTUBE:
                ShareHelper.shareVideo(ShareActivity.this, SharePlatform.YOUTUBE, "", "#mymovieapps #videoshop #VivaVideo #Musical.ly #followme", videoProject.getSaveVideoPath());
                break;
            case MORE:
                try {
                    File file = new File(videoProject.getSaveVideoPath());
                    Uri uri = FileProvider.getUriForFile(this, getPackageName(), file);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(shareIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Creates the tag dialog once and adds it to the dialog layout. OK copies the dialog's tag
     * text to the clipboard, shares the file to the INSTAGRAM platform and closes the dialog;
     * tapping the overlay only closes it.
     */
    private void addTag() {
        if (tagDialog == null) {
            tagDialog = new TagDialog(this);
            dialogLayout.addView(tagDialog);
            tagDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.ok:
                            ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            cmb.setPrimaryClip(ClipData.newPlainText("share_ins", tagDialog.getTag()));
                            ShareHelper.shareVideo(ShareActivity.this, SharePlatform.INSTAGRAM, "", "", videoProject.getSaveVideoPath());
                            removeTag();
                            break;
                        case R.id.overlay:
                            removeTag();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Plays the hide animation, then removes the view and clears tagDialog after the dialog's own
     * delay, so the field stays non-null until the animation ends.
     */
    private void removeTag() {
        if (tagDialog != null) {
            tagDialog.hideWithAnimation();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialogLayout.removeView(tagDialog);
                    tagDialog = null;
                }
            }, tagDialog.getDelay());
        }
    }

    @SuppressWarnings("unused")
    private String buildTransaction(final String type) {
        // Prefixes the current millisecond time with type, or returns the time alone when type is
        // null.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + String.valueOf(System.currentTimeMillis());
    }

    /**
     * Shows a bundled image from assets, centered at 300 x 250 dp, in the ad preview; the bitmap
     * is recycled in onDestroy.
     */
    private void loadNativeAd() {
        adPreview.setVisibility(View.VISIBLE);
        Bitmap bitmap = ImageRecycler.getImageFromAssets(getResources(), "ad/img_share_ad.png");
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adPreview.getLayoutParams();
        params.width = DensityUtil.dip2px(this, 300);
        params.height = DensityUtil.dip2px(this, 250);
        params.gravity = Gravity.CENTER;
        adPreview.setLayoutParams(params);
        adPreview.setImageBitmap(bitmap);
    }

    /**
     * Loads a banner into ad_View only when shouldHideAds is false and shouldShowAds is true; once
     * the banner loads, the placeholder image is hidden. Any exception is only logged.
     */
    private void loadAdmobNormalAd() {
        if (AdUtils.shouldHideAds(this)) {
            return;
        }
        if (AdUtils.shouldShowAds(this)) {
            if (AdUtils.shouldHideAds(this)) {
                return;
            }
            try {
                ad_View.setVisibility(View.VISIBLE);
                AdmobBannerAd adNew = (AdmobBannerAd) AdFactory.getBannerAd();
                adNew.loadAd(this, ad_View, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                adNew.getAdView().setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {
                        adPreview.setVisibility(View.GONE);
                        super.onAdLoaded();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks whether to cancel saving. Confirm stops the running coder, clears recorder, and 1000 ms
     * later finishes this screen, reopening the video editor only for edit-video jobs. The other
     * button only closes the dialog and coding goes on.
     */
    protected void dialogCancel() {
        final RenameDialog exitDialog = new RenameDialog(this);
        exitDialog.show();
        exitDialog.setTitleText(R.string.cnacel_save_video, MyScreenRecorderApplication.TextFont);
        exitDialog.setRightButton(R.string.confirm, MyScreenRecorderApplication.TextFont, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(recorder != null) {
                    recorder.cancelCoding();
                }
                recorder = null;
                exitDialog.dismiss();
                // The screen closes after a fixed one-second delay rather than straight after
                // cancelCoding returns.
                handler.postDelayed(new Runnable() {
                               @Override
                               public void run() {
                                    finish();
                                    if (codeType==CODING_TYPE_EDIT_VIDEO) {
                                        Intent intent = new Intent(ShareActivity.this, VideoEditorActivity.class);
                                        startActivity(intent);
                                    }
                               }
                           },
                        1000);
            }
        });
        exitDialog.setLeftButton(R.string.dialog_cancel, MyScreenRecorderApplication.TextFont, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
            }
        });
    }

}
