/*
 * Builds a square video preview: a background bitmap view, a GL video view, a sticker overlay and
 * a watermark image, all driven by a GLFfmpegPlayer built from a VideoProject. setVideoProject
 * must be called first: it creates the player and a FilterPartHandler, sizes the view, and
 * requests a surface texture whose arrival triggers the first layout. Layout runs in two steps.
 * initBgLayout fits the project's aspect ratio into the view to get bgWidth/bgHeight, then
 * initTopLayout fits the rotated video inside that area. Playback callbacks go to an outside
 * listener and also push the current time to the stickers and the filter handler.
 */
package mobi.alriro.myscreenrecorder.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import app.player.GLFfmpegPlayer;
import app.player.PlaybackListener;
import mobi.alriro.myscreenrecorder.R;
import mobi.alriro.ffplayerlib.core.SurfaceVideoSource;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.Rotation2;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.part.ChangePartListener;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.FilterPartHandler;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.BitmpBgView;
import mobi.alriro.ffplayerlib.player.OESPlayView;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;

public class VideoPlayView extends FrameLayout {

    private VideoProject videoProject;
    /**
     * Created only by createPlayer, so it stays null until setVideoProject runs; most wrappers
     * below check for null before delegating.
     */
    private GLFfmpegPlayer glFfmpegPlayer;

    private BitmpBgView bgView;
    private OESPlayView oesPlayView;
    private TouchStickerView touchStickerView;
    private ImageView watermarkImage;

    /**
     * Read only when createPlayer builds a player, so setting it afterwards does not change the
     * running player.
     */
    private boolean isPlayedStartPause;

    //总播放设置参数
    private int lastiniWidth, lastiniHeight, lastiniOriRotate, lastiniSetRotate, lastiniViewWidth, lastiniViewHeight, bgWidth, bgHeight;
    /**
     * The lastini fields cache the inputs of the last initTopLayout run so it can skip work when
     * nothing changed; bgWidth/bgHeight hold the fitted background size from initBgLayout.
     */
    private boolean lastiniMirror, lastiniFlip;

    /**
     * True only for the duration of changeBackground, so initTopLayout recomputes even when no
     * size, rotation, mirror or flip changed.
     */
    private boolean isChangeBg;//是否背景变化了

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    /**
     * Called from the constructor, so the four child views are bound before any other method can
     * use them.
     */
    private void iniView()
    {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_video_top, this, true);
        bgView=(BitmpBgView)findViewById(R.id.bg_view);
        oesPlayView=(OESPlayView)findViewById(R.id.oesplayview);
        touchStickerView=(TouchStickerView)findViewById(R.id.touch_sticker_view);
        watermarkImage=(ImageView)findViewById(R.id.watermarkImage);
    }


    /**
     * Bound to the thread that constructs the view, which lets texture and part-change callbacks
     * do their view and player work on that thread.
     */
    private Handler handler=new Handler();

    public void setVideoProject(VideoProject videoProject) {
        this.videoProject = videoProject;
        touchStickerView.setVideoProject(videoProject);
        // Must come before the texture request, because the texture callback uses glFfmpegPlayer.
        createPlayer();

        filterHandler=new FilterPartHandler(videoProject,getContext());
        filterHandler.setFilterHandlerListener(new FilterPartHandler.FilterHandlerListener() {
            @Override
            public void onChangeFilter(GPUImageFilter filter) {
                setVideoFilter(filter);
            }
        });

        // Forces the view to a square of screen width; this needs layout params to already be set,
        // so the view must be in a parent first.
        int ww= DensityUtil.getScreenWidth(getContext());
        getLayoutParams().width=ww;
        getLayoutParams().height=ww;

        oesPlayView.createSurfaceTexture(new GPUImageRenderer.CreateTextureListener() {
            @Override
            public void onCreate(final int textureID, final SurfaceTexture surfaceTexture) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        glFfmpegPlayer.initSurfaceTexture(textureID, surfaceTexture);
                        // Runs only after the texture is handed to the player, because the layout
                        // reads the video size and rotation from the player.
                        reVideoShowLayout();
                        // Reapplies a background stored in the project so bgView shows its bitmap,
                        // or hides it for blur.
                        if(VideoPlayView.this.videoProject.getBackground()!=null)
                            changeBackground(VideoPlayView.this.videoProject.getBackground());
                    }
                });
            }
        });
    }

    /**
     * Same steps as updateVideoShowScale but without its null check; only called once the player
     * exists.
     */
    private void reVideoShowLayout()
    {
        initBgLayout();
        initTopLayout(glFfmpegPlayer.getVideoWidth(), glFfmpegPlayer.getVideoHeight(), glFfmpegPlayer.getVideoSource().getOriRotate(), glFfmpegPlayer.getNowPart().getRotate());
        requestLayout();
    }

    /**
     * Requests a new surface texture and hands it to the existing player with resetSurfaceTexture,
     * undoing releaseGPUResource without rebuilding the player.
     */
    public void refactorGPUResource() {
        oesPlayView.createSurfaceTexture(new GPUImageRenderer.CreateTextureListener() {
            @Override
            public void onCreate(final int textureID, final SurfaceTexture surfaceTexture) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (glFfmpegPlayer != null) {
                            glFfmpegPlayer.resetSurfaceTexture(textureID, surfaceTexture);
                        }
                    }
                });
            }
        });
    }

    /**
     * Releases the renderer's surface texture and, for a surface-backed source, its surface; does
     * nothing before the player exists.
     */
    public void releaseGPUResource()
    {
        if(glFfmpegPlayer!=null&&oesPlayView!=null)
        {
            oesPlayView.mGPUImage.getRenderer().releaseSurfaceTexture();
            if(glFfmpegPlayer!=null)
            {
                VideoSource vs=glFfmpegPlayer.getVideoSource();
                if(vs instanceof SurfaceVideoSource)
                {
                    ((SurfaceVideoSource)vs).releaseSurface();
                }
            }
        }
    }

    private FilterPartHandler filterHandler;

    /**
     * Unlike the three filter methods below, this one tolerates being called before
     * setVideoProject.
     */
    public void setFilterPartHandlerType(GPUFilterType type)
    {
        if(filterHandler!=null) filterHandler.setFilterType(type);
    }

    public void changeFilterPart(FilterPart filterPart)
    {
        filterHandler.changeFilterPart(filterPart);
    }

    public void createFilterPart(GPUFilterType filterType,long st,long et)
    {
        filterHandler.createFilterPart(filterType,st,et);
    }

    public FilterPart getNowFilterPart()
    {
        return filterHandler.getNowFilterPart();
    }

    /**
     * The list holds the player's render targets, here only the GL view; each part change posts a
     * rescale because parts may differ in size, rotation, mirror or flip.
     */
    public void createPlayer() {
        List pvs = new ArrayList<>();
        pvs.add(oesPlayView);

        glFfmpegPlayer = new GLFfmpegPlayer(videoProject, pvs);
        glFfmpegPlayer.setChangePartListener(new ChangePartListener() {
            @Override
            public void onChange(VideoPart fv, VideoPart av) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateVideoShowScale();
                    }
                });
            }
        });

        glFfmpegPlayer.setPlayedStartPause(isPlayedStartPause);

        glFfmpegPlayer.setLoop(false);
    }

    /**
     * initBgLayout must run first because initTopLayout reads the bgWidth/bgHeight it computes.
     */
    public void updateVideoShowScale() {
        if(glFfmpegPlayer == null) return;

        initBgLayout();
        initTopLayout(glFfmpegPlayer.getVideoWidth(), glFfmpegPlayer.getVideoHeight(), glFfmpegPlayer.getVideoSource().getOriRotate(), glFfmpegPlayer.getNowPart().getRotate());
        requestLayout();
    }

    /**
     * Returns early unless some input differs from the cached lastini values or isChangeBg is set;
     * getNowPart must be non-null, so the player has to exist.
     */
    public void initTopLayout(int width, int height, int orirotate, int rotatef) {
        if (!(width != lastiniWidth || height != lastiniHeight
                || orirotate != lastiniOriRotate || rotatef != lastiniSetRotate ||
                bgWidth != lastiniViewWidth || bgHeight != lastiniViewHeight || lastiniMirror != getNowPart().isMirror() || lastiniFlip!=getNowPart().isFlip() || isChangeBg)
                ) {
            return;
        }
        lastiniWidth = width;
        lastiniHeight = height;
        lastiniOriRotate = orirotate;
        lastiniSetRotate = rotatef;
        lastiniViewWidth = bgWidth;
        lastiniViewHeight = bgHeight;
        lastiniMirror = getNowPart().isMirror();
        lastiniFlip=getNowPart().isFlip();

        // Sum of the source's own rotation and the part's extra rotation; only whether it is a
        // multiple of 180 is used below.
        int totalRotate=orirotate+rotatef;
        //oesplayviews
        oesPlayView.setValidWidthScale(getNowPart().getValidWidthScale());
        oesPlayView.setValidHeightScale(getNowPart().getValidHeightScale());

        if(!(videoProject.getBackground() instanceof BlurBackgroundRes))
        {
            int orew = 0, oreh = 0;
            boolean shouldExchanged = false;            //视频旋转0,180则对调wh,这时需要倒换界面的大小
            // For multiples of 180 the width and height are swapped into orew/oreh, e.g. width
            // 1920, height 1080, rotate 0 gives orew 1080, oreh 1920.
            if (totalRotate == 0 || totalRotate % 180 == 0) shouldExchanged = true;
            if (shouldExchanged) {
                orew = height;
                oreh = width;
            } else {
                orew = width;
                oreh = height;
            }

            // pro1 is orew/oreh and pro2 is bgHeight/bgWidth; comparing them picks whether width
            // or height limits the fit.
            float pro1 = (float) orew / oreh;
            float pro2 = (float) bgHeight / bgWidth;
            float dtoLen;
            float setWid, setHei;
            float drawWid, drawHei;
            // Width-limited case, e.g. 1920x1080 at rotate 0 in a 1080x1080 background: pro1
            // 0.5625 < pro2 1, dtoLen = 1920/1080 ≈ 1.778, draw size 1080x607.5, so the video is
            // letterboxed top and bottom.
            if (pro2 > pro1) {//用宽度定比例
                dtoLen = (shouldExchanged ? width : height) / (float) bgWidth;
                drawWid = width / dtoLen;
                drawHei = height / dtoLen;
                if (shouldExchanged) {
                    setWid = drawWid;
                    setHei = drawHei;
                } else {
                    setWid = drawHei;
                    setHei = drawWid;
                }
            } else if (pro2 < pro1) {
                dtoLen = (shouldExchanged ? height : width) / (float) bgHeight;
                drawWid = width / dtoLen;
                drawHei = height / dtoLen;
                if (shouldExchanged) {
                    setWid = drawWid;
                    setHei = drawHei;
                } else {
                    setWid = drawHei;
                    setHei = drawWid;
                }
            } else {
                // Equal ratios mean the video fills the background exactly.
                setWid = bgWidth;
                setHei = bgHeight;
            }

            VideoPart vp=getNowPart();
            oesPlayView.setVideoLayout(width,height,setWid,setHei,orirotate,rotatef,vp.isMirror(),vp.isFlip());
        }else
        {
            // With a blur background the video is laid out over the whole background area instead
            // of a fitted size.
            VideoPart vp=getNowPart();
            oesPlayView.setVideoLayout(width,height,bgWidth,bgHeight,orirotate,rotatef,vp.isMirror(),vp.isFlip());
        }

        //stickview
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) touchStickerView.getLayoutParams();
        // The sticker layer always matches the background area, so sticker positions share its
        // coordinate space.
        layoutParams.width=bgWidth;
        layoutParams.height=bgHeight;
        touchStickerView.setLayoutParams(layoutParams);

        //set frame
        frameWidth = bgWidth;
        // Exposed through getFrameWidth/getFrameHeight as the sticker frame size.
        frameHeight = bgHeight;

        videoProject.getOverlay();
    }

    /**
     * Shrinks the view size to the project's aspect ratio. E.g. a 1080x1080 view with videoProp
     * 16/9 ≈ 1.778 gives bgHeight = round(1080/1.778) = 608; videoProp 0.5625 gives bgWidth =
     * round(1080*0.5625) = 608; exactly 1 keeps the full size.
     */
    public void initBgLayout() {
        DensityUtil.getScreenWidth(getContext());
        bgWidth = getWidth();
        bgHeight = getHeight();

        float pro = (float) bgWidth / bgHeight;
        // Without a project bgWidth/bgHeight stay as the raw view size and bgView is not resized.
        if(videoProject==null) return;
        float videoProp = videoProject.getVideoScale();
        if (videoProp > 1) {
            if (videoProp >= pro) {
                bgHeight = Math.round(bgWidth / videoProp);
            } else {
                bgWidth = Math.round(bgHeight * videoProp);
            }
        } else if (videoProp < 1) {
            if (videoProp >= pro) {
                bgHeight = Math.round(bgWidth / videoProp);
            } else {
                bgWidth = Math.round(bgHeight * videoProp);
            }
        }

        // With a blur background bgView is hidden, so it is not resized.
        if(!(videoProject.getBackground() instanceof BlurBackgroundRes))
        {
            bgView.setBgSize(bgWidth,bgHeight);
        }
    }


    /**
     * Null before setVideoProject; callers such as initTopLayout rely on the player already
     * existing.
     */
    public VideoPart getNowPart() {
        if (glFfmpegPlayer != null) return glFfmpegPlayer.getNowPart();
        else return null;
    }

    public int getNowPartFrameNumber()
    {
        if(glFfmpegPlayer!=null) return glFfmpegPlayer.getNowPartFrameNumber();
        else return 0;
    }

    public boolean isPreview()
    {
        if (glFfmpegPlayer != null) {
            return glFfmpegPlayer.isPreview();
        }else return false;
    }

    public void play() {
        if (glFfmpegPlayer != null) {
            glFfmpegPlayer.play();
        }
    }

    public void pause() {
        if (glFfmpegPlayer != null) {
            glFfmpegPlayer.pause();
        }
    }

    /**
     * No null check: call only after setVideoProject.
     */
    public void playBackAndPause() {
        glFfmpegPlayer.playBackAndPause();
    }

    public void stop() {
        if (glFfmpegPlayer != null) {
            glFfmpegPlayer.stop();
        }
    }

    public void seekPlayTime(long time) {
        if (glFfmpegPlayer != null) glFfmpegPlayer.seekPlayTime(time);
    }

    public void setPreviewFrameNumber(int n) {
        if (glFfmpegPlayer != null) glFfmpegPlayer.setPreviewFrameNumber(n);
    }

    public void setPreviewProgress(int progress) {
        // No null check: call only after setVideoProject.
        glFfmpegPlayer.setPreviewProgress(progress);
    }

    public void setPlayProgress(int progress)
    {
        if (glFfmpegPlayer != null) glFfmpegPlayer.setPlayProgress(progress);
    }

    public void setPlayFrameNumber(int n)
    {
        if (glFfmpegPlayer != null) glFfmpegPlayer.setPlayFrameNumber(n);
    }

    /**
     * Restarts by setting play progress to 0.
     */
    public void playBack() {
        setPlayProgress(0);
    }

    public String getVideoMcoms() {
        // Falls back to "0:00" before a player exists.
        return glFfmpegPlayer!=null?glFfmpegPlayer.getPlayTimeText():"0:00";
    }

    /**
     * Needs the player, so call after setVideoProject; the wrapper forwards each event to
     * playListener.
     */
    public void setVideoPlayListener(final PlaybackListener playListener) {
        glFfmpegPlayer.setPlaybackListener(new PlaybackListener() {

            @Override
            public void pause() {
                playListener.pause();
            }

            @Override
            public void resumePlay() {
                playListener.resumePlay();
            }

            @Override
            public void start() {
                playListener.start();
            }

            @Override
            public void playProgress(int v) {
                playListener.playProgress(v);
            }

            @Override
            public void stop() {
                playListener.stop();
            }

            @Override
            public void playTime(long time, String text) {
                // Besides the outside listener, time drives stickers and filter parts so
                // time-ranged items follow playback.
                playListener.playTime(time,text);
                touchStickerView.playTime(time);
                filterHandler.playTime(time);
            }

            @Override
            public void playTimeInPart(int partNumber, double time) {
                playListener.playTimeInPart(partNumber, time);
            }

            // Part animation updates are deliberately not forwarded.
            @Override
            public void updatePartAnims(VideoPart vp) {

            }
        });
    }

    public void setPlayedStartPause(boolean playedStartPause) {
        isPlayedStartPause = playedStartPause;
    }

    /**
     * 获取背景
     */
    public BackgroundRes getBackgroundRes() {
        return videoProject.getBackground();
    }

    /**
     * 改变背景
     */
    public void changeBackground(BackgroundRes br) {
        // br must be non-null, since a non-blur background reads its bitmap; isChangeBg forces
        // initTopLayout to recompute during the synchronous rescale and is cleared right after.
        videoProject.setBackground(br);
        if(!(br instanceof BlurBackgroundRes))
        {
            bgView.setVisibility(VISIBLE);
            bgView.setBmp(br.getLocalImageBitmap());
        }else
        {
            bgView.setVisibility(GONE);
        }

        isChangeBg=true;
        updateVideoShowScale();
        isChangeBg=false;
    }

    /**
     * 切换背景镜像
     */
    public void postBackgroundMirror() {
        // Only flips the project flag; no relayout happens here.
        videoProject.setBgMirror(!videoProject.isBgMirror());
    }

    public void postRotateVideo() {
        // Advances to the next Rotation2 constant in declaration order, wrapping from the last
        // back to ROTATE_0.
        Rotation2 r = videoProject.getRotation();
        int o = r.ordinal();
        if (o == Rotation2.values().length - 1) {
            r = Rotation2.ROTATE_0;
        } else {
            o++;
            r = Rotation2.values()[o];
        }
        videoProject.setRotation(r);
    }

    //水印==================================================================================
    public void cancelWatermark() {
        // Clears and hides the watermark, then removes the overlay from the project.
        watermarkImage.setImageBitmap(null);
        watermarkImage.setVisibility(GONE);

        videoProject.getOverlay();
        videoProject.setOverlay(null);
    }

    public void setWatermarkClickListener(OnClickListener onClickListener) {
        watermarkImage.setOnClickListener(onClickListener);
    }

    //=============================sticker==================================================
    private float frameWidth;
    private float frameHeight;

    public float getFrameWidth() {
        return frameWidth;
    }

    public float getFrameHeight() {
        return frameHeight;
    }

    public int getShowWidth() {
        // With a blur background the GL view's size is the shown area; otherwise the background
        // view's size is.
        if (videoProject != null && videoProject.getBackground() instanceof BlurBackgroundRes) {
            return oesPlayView.getWidth();
        } else {
            return bgView.getWidth();
        }
    }

    public int getShowHeight() {
        // Same rule as getShowWidth, with bgView also used when there is no project.
        if (videoProject == null || ! (videoProject.getBackground() instanceof BlurBackgroundRes)) {
            return bgView.getHeight();
        } else {
            return oesPlayView.getHeight();
        }
    }

    public void setStickerListener(TouchStickerView.TouchStickerListener touchStickerListener) {
        touchStickerView.setListener(touchStickerListener);
    }

    public void addVideoSticker(VideoSticker videoSticker) {
        touchStickerView.addVideoSticker(videoSticker);
    }

    public void delVideoSticker(VideoSticker videoSticker) {
        touchStickerView.delVideoSticker(videoSticker);
    }

    @Override
    public void invalidate() {
        // The sticker layer is invalidated too so it redraws along with this view.
        super.invalidate();
        touchStickerView.invalidate();
    }

    public void setVideoFilter(GPUImageFilter filter)
    {
        oesPlayView.setVideoFilter(filter);
    }

    public void setVideoFilter(GPUFilterType type)
    {
        GPUImageFilter filter = GPUFilterFactory.createFilterForType(getContext(), type);
        // A type the factory cannot build falls back to a pass-through filter instead of passing
        // null on.
        if (filter == null) {
            oesPlayView.setVideoFilter(new GPUImageNoFilter());
        } else {
            oesPlayView.setVideoFilter(filter);
        }
    }

    public void setVignetting(boolean b)
    {
        // Vignette is toggled on the GL view separately from the main filter.
        oesPlayView.setUseVignetteFilter(b);
    }
}
