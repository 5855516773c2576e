/*
 * Hosts an inflated layout holding a material play view, a ratio mask and a touch view, and ties
 * them to one project once initialize is called. The play view is sized to the project's aspect
 * ratio and centred below a top margin, both on size changes and on aspect-ratio events. Play-time
 * updates from the play view are posted to this view's handler, stored, and passed to the optional
 * observer and the touch view. The touch view receives the play view's rectangle so its panels
 * line up with the rendered picture, and any touch-down pauses the editing activity.
 */
package mobi.alriro.myscreenrecorder.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.player.MaterialPlayer;
import biz.renvania.ffplayerlibx.player.PlayObserverX;
import biz.renvania.ffplayerlibx.view.MaterialCollector;
import biz.renvania.ffplayerlibx.view.MaterialPlayView;
import biz.renvania.ffplayerlibx.view.MaterialTouchView;
import biz.renvania.ffplayerlibx.view.PlayRenderer;
import biz.renvania.ffplayerlibx.view.panel.BasePanel;

import project.BaseProject;

import mobi.alriro.myscreenrecorder.R;
import mobi.alriro.myscreenrecorder.activity.EditVideoActivity;
import mobi.alriro.myscreenrecorder.view.materialtouch.MainTransformPanel;
import mobi.alriro.myscreenrecorder.view.materialtouch.MyMaterialTouchView;

public class VideoPlayViewX extends FrameLayout{
    // 主要属性
    private MyMaterialTouchView touchView;
    private MaterialPlayView materialPlayView;
    /**
     * Replaced on the handler thread by each play-time callback registered in initialize, so
     * getPlayTime returns the latest reported time rather than this initial instance.
     */
    private PlayOptions playTime = new PlayOptions();
    private BaseProject projectX;
    private EditVideoActivity activityX;
    // 背景
    private View ratioMask;
    // 尺寸变化监听
    private MaterialPlayView.SizeChangeListener mSizeChangeListener;
    private PlayObserverX playListener;
    /**
     * Set from the play view's size-change callback through iniTouchViewLayout; both stay zero
     * until that callback has fired.
     */
    private int mateViewWidth,mateViewHeight;

    /**
     * Read from a dimension resource at inflation; setTopMargin only changes it, and the new value
     * takes effect at the next resetPlayViewSize.
     */
    private int topMargin;

    /**
     * Created with the constructing thread's looper; callbacks and deferred layout work are posted
     * here so they run on that thread.
     */
    private Handler handler = new Handler();
    private boolean isInSwap;

    /**
     * Kept so the touch view's listener can be restored after being cleared while switching panels
     * without notification.
     */
    private MaterialTouchView.PanelChangeListener panelChangeListener;

    public VideoPlayViewX(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attached directly to this FrameLayout, so the three lookups below resolve children of
        // this view.
        layoutInflater.inflate(R.layout.view_play_x, this, true);
        materialPlayView = findViewById(R.id.videoView);
        ratioMask = findViewById(R.id.ratio_mask);
        touchView = findViewById(R.id.touch_view);

        topMargin = (int) getResources().getDimension(R.dimen.videoview_margin_top);
    }

    private PlayRenderer.SurfaceListener rendererListener;

    // 设置当前面板，为空时取消选中
    private void setMaterialPanel(BasePanel nowPanel) {
        // A null panel means deselect: the listener is detached during the switch to the material
        // chooser so that switch is not reported, then reattached.
        if (nowPanel != null) {
            touchView.setNowPanel(nowPanel);
        } else {
            touchView.setPanelChangeListener(null);
            unSelectMaterial();
            touchView.setPanelChangeListener(panelChangeListener);
        }
    }

    public void disableSingleTap() {
        BasePanel nowPanel = touchView.getNowPanel();
        // Only a MainTransformPanel has a single-tap switch; with any other current panel,
        // including none, this does nothing.
        if (nowPanel instanceof MainTransformPanel) {
            ((MainTransformPanel) nowPanel).setEnableSingleTap(false);
        }
    }

    public void disableSkipRendering() {
        if (materialPlayView != null) {
            // Passes false, turning GL render skipping off; enableSkipRendering passes true.
            materialPlayView.setGLSkipRender(false);
        }
    }

    public void enableSingleTap() {
        BasePanel nowPanel = touchView.getNowPanel();
        if (nowPanel instanceof MainTransformPanel) {
            ((MainTransformPanel) nowPanel).setEnableSingleTap(true);
        }
    }

    public void enableSkipRendering() {
        if (materialPlayView != null) {
            materialPlayView.setGLSkipRender(true);
        }
    }

    public MaterialPlayView getMaterialPlayView() {
        return materialPlayView;
    }

    public PlayOptions getPlayTime() {
        return playTime;
    }

    public int getShowHeight() {
        return mateViewHeight;
    }

    public int getShowWidth() {
        return mateViewWidth;
    }

    // 初始化touchView的布局变化
    void iniTouchViewLayout(int width, int height) {
        if (touchView == null || materialPlayView == null) {
            return;
        }

        // Uses the play view's current position and size, so it must run after that view has been
        // laid out; configuration with the root material happens only once.
        touchView.init(projectX, materialPlayView.getLeft(), materialPlayView.getTop(), materialPlayView.getWidth(), materialPlayView.getHeight());
        if (!touchView.isConfigured()) {
            touchView.configured(projectX.getRootMaterial());
        }

        this.mateViewWidth = width;
        this.mateViewHeight = height;
    }

    public void initialize(BaseProject projectX, EditVideoActivity activityX) {
        this.projectX = projectX;
        this.activityX = activityX;
        // The collector is registered as a project listener before being handed to bindProject, so
        // it sees project events from this point on.
        MaterialCollector collector = new MaterialCollector();
        projectX.addProjectEventListener(collector);
        projectX.addProjectEventListener((project, event) -> {
            if (event == ProjectX.ProjectEvent.ASPECT_RATIO_CHANGE) {
                // Recomputes the layout from this view's current size whenever the project's
                // aspect ratio changes.
                resetPlayViewSize(getWidth(), getHeight());
            }
            if (event == ProjectX.ProjectEvent.MATERIAL_CHANGE) {
                materialPlayView.requestTimeUpdate();
            }
        });
        materialPlayView.bindProject(projectX, collector, playTime -> {
            // The play-time callback is posted rather than handled directly so the field, the
            // observer and the touch view are updated on the handler's thread.
            handler.post(()->{
                this.playTime = playTime;
                if (playListener != null)
                    playListener.updateNextTime(playTime);
                if (touchView != null) {
                    touchView.updateNextTime(playTime);
                }
            });
        });

        materialPlayView.setDrawRendererListener(new PlayRenderer.SurfaceListener() {
            @Override
            public void onSurfaceCreated() {
                if(rendererListener != null){
                    rendererListener.onSurfaceCreated();
                }
                // A newly created surface has nothing drawn yet, so the player is reset to render
                // the current part again.
                VideoPlayViewX.this.resetNowPlayPart();
            }

            @Override
            public void onSurfaceDestroyed() {
                if (rendererListener != null) {
                    rendererListener.onSurfaceDestroyed();
                }
            }
        });
        materialPlayView.setSizeChangeListener((newWidth, newHeight, oldWidth, oldHeight) -> {
            iniTouchViewLayout(newWidth, newHeight);
        });
        // Every ACTION_DOWN on the touch view pauses playback through the activity; other actions
        // are ignored here.
        touchView.setTouchEventRepeater(ev -> {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                activityX.pause();
            }
        });
    }

    public boolean isInSwap() {
        return isInSwap;
    }

    public void onPause() {
        if (materialPlayView != null)
            materialPlayView.onPause();
    }

    public void onResume() {
        if (materialPlayView != null)
            materialPlayView.onResume();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The external listener is told first, then the play view is resized for the new bounds.
        if (mSizeChangeListener != null) {
            mSizeChangeListener.onViewSizeChanged(w, h, oldw, oldh);
        }
        resetPlayViewSize(w, h);
        // Deferred until the current size change has finished; it reads the margins and size that
        // resetPlayViewSize wrote into the play view's RelativeLayout parameters.
        handler.post(() -> {
            if (this.touchView != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) materialPlayView.getLayoutParams();
                touchView.resetPlayRect( layoutParams.getMarginStart(), layoutParams.topMargin,layoutParams.width, layoutParams.height);
            }
        });
    }

    public void pause() {
        materialPlayView.pause();
    }

    public void pauseFF() {
        materialPlayView.pauseFrameReading();
    }

    public void play() {
        materialPlayView.play();
    }

    public void resetNowPlayPart() {
        // 重来
        materialPlayView.getPlayer().reset();
    }

    // 重设置PlayView的尺寸
    public void resetPlayViewSize(int layoutWidth, int layoutHeight) {
        // Without a project there is no aspect ratio, so calls before initialize leave the layout
        // unchanged.
        if (projectX == null) {
            return;
        }

        int bottomMargin = 0;
        float aspectRatio = projectX.getAspectRatio();

        // Example: a 1080x1920 layout with topMargin 100 and ratio 16/9 gives viewH 1820;
        // 1080/1820 is about 0.59, below 1.78, so the width-limited branch sets saveH to
        // (int)(1080/1.778) = 607 and sideW stays 1080.
        int viewH = layoutHeight - bottomMargin - topMargin;
        int sideW = layoutWidth;
        int saveH = 0;
        // A layout wider than the project's ratio is limited by height. Example: ratio 0.5625 with
        // the same 1080x1820 area gives saveH 1820 and sideW (int)(1820*0.5625) = 1023.
        if (layoutWidth / (float) viewH > aspectRatio) {
            //长
            saveH = viewH;
            sideW = (int) (viewH * aspectRatio);
        } else {
            //宽
            saveH = (int) (layoutWidth / aspectRatio);
        }

        Rect visibleRect = new Rect(0, 0, layoutWidth, viewH);
        Rect showRect = new Rect();

        // Centres the fitted size in the area below the margin; for the 16/9 example the top
        // offset is (1820-607)/2 = 606 and the left offset is 0.
        Gravity.apply(Gravity.CENTER, sideW, saveH, visibleRect, showRect);

        RelativeLayout.LayoutParams playLaylutLayoutParams = (RelativeLayout.LayoutParams) materialPlayView.getLayoutParams();
        playLaylutLayoutParams.setMarginStart(showRect.left);

        // visibleRect starts at zero, so the top margin is added back; the 16/9 example ends with
        // topMargin 706, width 1080 and height 607.
        playLaylutLayoutParams.topMargin = showRect.top + topMargin;
        playLaylutLayoutParams.width = showRect.width();
        playLaylutLayoutParams.height = showRect.height();
        materialPlayView.setLayoutParams(playLaylutLayoutParams);
        requestLayout();
        // While the mask is showing, it fades out 200 ms after the resize; once it is GONE, later
        // resizes skip this step.
        if (ratioMask.getVisibility() == View.VISIBLE) {
            handler.postDelayed(() -> {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.to_alpha0);
                ratioMask.clearAnimation();
                ratioMask.setAnimation(animation);
                ratioMask.setVisibility(View.GONE);
            }, 200);
        }
    }

    public void seekPlayTime(long time) {
        materialPlayView.seekTo(time);
    }


    public void selectMaterial(Material selectMaterial) {
        BasePanel nowPanel = touchView.getNowPanel();
        if (nowPanel == null) {
            return;
        }
        // Reselecting the material already on the current panel is a no-op, as is any call while
        // no panel is set.
        if (nowPanel.getSelectMaterial() == selectMaterial) {
            return;
        }
        showTransformPanel(selectMaterial);
    }

    public void setLoopPlay(boolean loop) {
        materialPlayView.setLoopPlay(loop);
    }

    /**
     * Stored so setMaterialPanel and unSelectNotCallChange can reattach it after detaching it.
     */
    public void setPanelChangeListener(MaterialTouchView.PanelChangeListener panelChangeListener) {
        this.panelChangeListener = panelChangeListener;
        if (touchView != null) {
            touchView.setPanelChangeListener(panelChangeListener);
        }
    }

    /**
     * Goes straight to the play view; it is separate from setVideoPlayListener, whose observer
     * receives the play-time updates.
     */
    public void setPlayListener(MaterialPlayer.PlayListener playListener) {
        materialPlayView.setPlayListener(playListener);
    }

    public void setPlayLoadingListener(MaterialPlayer.PlayLoadingListener playLoadingListener) {
        // Ignored when the play view has no player yet.
        if (materialPlayView.getPlayer() != null) {
            materialPlayView.getPlayer().setPlayLoadingListener(playLoadingListener);
        }
    }

    public void setRendererListener(PlayRenderer.SurfaceListener surfaceListener) {
        this.rendererListener = surfaceListener;
    }

    public void setSizeChangeListener(MaterialPlayView.SizeChangeListener sizeChangeListener) {
        this.mSizeChangeListener = sizeChangeListener;
    }

    public void setTopMargin(int margin) {
        this.topMargin = margin;
    }

    public void setTouchEnable(boolean enable) {
        touchView.setTouchEnable(enable);
    }

    public void setVideoPlayListener(PlayObserverX videoPlayListener) {
        // Receives updateNextTime from the posted play-time callback; may be null, in which case
        // updates are only stored.
        this.playListener = videoPlayListener;
    }


    // 要個素材來顯示面板
    public void showTransformPanel(Material selectMaterial) {
        // The chooser supplies the panel for this material; a null result takes the deselect path
        // in setMaterialPanel.
        setMaterialPanel(touchView.getMaterialChooser().getSelectMaterialPanel(selectMaterial));
    }

    public void stop() {
        materialPlayView.stop();
    }

    public void unSelectMaterial() {
        // The listener stays attached here, so switching back to the chooser is reported, unlike
        // unSelectNotCallChange.
        if (touchView.getNowPanel() != touchView.getMaterialChooser()) {
            touchView.setNowPanel(touchView.getMaterialChooser());
        }
    }

    public void unSelectNotCallChange() {
        // The panel change listener is cleared around the switch to the chooser. It is restored
        // afterwards.
        touchView.setPanelChangeListener(null);
        if (touchView.getNowPanel() != touchView.getMaterialChooser()) {
            touchView.setNowPanel(touchView.getMaterialChooser());
        }
        touchView.setPanelChangeListener(panelChangeListener);
    }



    public void release() {

    }

    public void seekPlayTime(long time, boolean pause) {
        // Unlike the single-argument overload, which uses seekTo, this passes the pause flag on to
        // seekWithSync.
        materialPlayView.seekWithSync(time,pause);
    }

    public String getVideoMcoms() {
        return "0:00";
    }
}
