/*
 * Runs the video editor screen: a project is built in the background, then a player, a track
 * timeline, time labels, an aspect-ratio panel and an export panel are wired around it. On the
 * first onResume a placeholder project is set and runLoad is posted; runLoad builds the real
 * project and then calls initPlayer on the main handler. Player callbacks reach the UI through the
 * handler: toPlay and toPause swap the play button's action, and the timeline and player seek each
 * other. Quitting stops the player, destroys the project and finishes only once the project
 * reports RESOURCE_DESTROYED, while onDestroy covers the case where no quit took place.
 */
package mobi.alriro.myscreenrecorder.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ads.AdManager;

import app.recorder.support.TimeFormatter;

import biz.renvania.ffplayerlibx.MappedPlayOptions;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.player.MaterialPlayer;
import biz.renvania.ffplayerlibx.view.PlayRenderer;

import utils.BackgroundExecutor;
import util.StatusBarUtil;

import loader.ProjectLoader;
import loader.ProjectLoaderBuilder;

import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.myscreenrecorder.R;
import mobi.alriro.myscreenrecorder.view.ExitDialog;
import mobi.alriro.myscreenrecorder.view.MyTracksView;
import mobi.alriro.myscreenrecorder.view.ScaleView;
import mobi.alriro.myscreenrecorder.view.VideoPlayViewX;
import mobi.alriro.myscreenrecorder.widgets.VideoExportView;

import project.BaseProject;
import project.DefaultProject;

import java.util.ArrayList;
import java.util.List;

public class EditVideoActivity extends FragmentActivityTemplate {

    private VideoPlayViewX playView;

    private View backBtn;
    private View ratioBtn;
    private View saveBtn;
    private FrameLayout exportLayout;
    private FrameLayout ratioLayout;
    private View playBtn;

    private MyTracksView materialTracksView;
    private ImageView playImage;
    private TextView currentTime;
    private TextView totalTime;

    private ScaleView scaleView;

    /**
     * Set first thing in onDestroy; read by the loader's cancel check and by the background load,
     * so loading stops once the activity is gone.
     */
    private boolean isDestroyed;
    /**
     * Becomes true only after initPlayer has wired the player, so onPause and onResume leave the
     * player alone until a project is loaded.
     */
    private boolean playViewInit;
    /**
     * Set when onPause stopped the player outright in export mode, so the next onResume calls
     * playView.onResume instead of only turning rendering back on.
     */
    private boolean isStopPlayer;
    /**
     * Static flag that tracks whether the player's render surface currently exists, updated by the
     * surface listener set in initPlayer.
     */
    public static boolean playSurfaceRun;
    private VideoExportView videoExportView;

    /**
     * Guards against destroying the project twice: quitEditProject sets it, and onDestroy then
     * skips its own destroy.
     */
    private boolean isProjectDestroyed;

    /**
     * Stays null until the first onResume, which puts a DefaultProject in place until runLoad
     * replaces it with the loaded one; it is also the lock that initPlayer synchronizes on.
     */
    private BaseProject projectX;

    private ProjectLoader projectLoader;
    /**
     * Created on the thread that builds the activity; background and player callbacks post to it
     * to touch views.
     */
    private final Handler handler = new Handler();
    private BackgroundExecutor disposeTack;

    private boolean isShowActivity;
    private boolean isShowRatio;

    /**
     * Identity-mapped play options whose target is switched to the player's current options, so
     * the timeline reads the same play time the player reports.
     */
    private final MappedPlayOptions playTime = new MappedPlayOptions(v -> v);

    /**
     * Export mode flag set through setInExport; when true, onPause stops the player completely,
     * and it is reset there so it applies to one pause only.
     */
    private boolean isReleaseSurface;
    /**
     * Listeners run once on the next onResume and are then cleared.
     */
    private List<OnResumeListener> onResumeListeners;

    /**
     * Static reference to the most recently loaded project, set in runLoad and cleared when the
     * user quits editing.
     */
    private static BaseProject cProjectX;

    @Override
    public void showProcessDialog() {
        super.showProcessDialog();
    }

    @Override
    public void dismissProcessDialog() {
        super.dismissProcessDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_video);

        onResumeListeners = new ArrayList<>();

        // The cancel check reports isDestroyed, so the loader can see when the activity has been
        // torn down.
        projectLoader = new ProjectLoaderBuilder()
                .withActivity(this)
                .withIntent(getIntent())
                .withCancelCheck(() -> isDestroyed);

        disposeTack = new BackgroundExecutor();

        initWidgets();
        initListener();

        // An interstitial is requested as soon as the editor opens; both listener callbacks are
        // empty, so the editor goes on whether the ad shows or fails.
        AdManager adManager = AdManager.getInstance();
        if (adManager != null) {
            adManager.showInterstitial(this, new AdManager.InterstitialListener() {
                @Override
                public void onAdFailed() {

                }

                @Override
                public void onClose() {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Set before anything else so that background loads and posted tasks still queued see the
        // teardown.
        isDestroyed = true;
        if (materialTracksView != null) {
            materialTracksView.getDisposeExecutor().shutdown();
        }
        super.onDestroy();


        // The project is destroyed here only if quitEditProject has not already started destroying
        // it.
        if (!isProjectDestroyed && projectX != null) {
            projectX.destroy();
        }

        if (playView != null) {
            playView.stop();
            playView.release();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted: playback pauses and a confirm dialog decides whether to quit; super
        // is not called for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            pause();
            ExitDialog dialog = new ExitDialog(this.activity);
            dialog.setOnClickListener(v -> {
                if (v.getId() == R.id.btn_exit_ok) {
                    dialog.dismiss();
                    quitEditProject();
                } else if (v.getId() == R.id.btn_exit_cancel) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void initWidgets() {
        playView = findViewById(R.id.play_view);
        backBtn = findViewById(R.id.back);
        ratioBtn = findViewById(R.id.ratio_btn);
        saveBtn = findViewById(R.id.save);
        exportLayout = findViewById(R.id.export_layout);
        playBtn = findViewById(R.id.stop_or_play);
        playImage = findViewById(R.id.stop_button);
        currentTime = findViewById(R.id.current_time);
        totalTime = findViewById(R.id.total_time);
        materialTracksView = findViewById(R.id.duration_view);
        ratioLayout = findViewById(R.id.ratio_layout);
    }

    private void initListener() {
        // This icon shows the ratio panel's state: ratio_right while the panel is open, right
        // while it is closed.
        ImageView view = findViewById(R.id.save_ratio);
        backBtn.setOnClickListener(v -> {
            ExitDialog dialog = new ExitDialog(this.activity);
            dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.btn_exit_ok) {
                        dialog.dismiss();
                        quitEditProject();
                    } else if (v.getId() == R.id.btn_exit_cancel) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        });
        // Opening export also closes the ratio panel and resets its toggle, so the two panels are
        // never open together.
        saveBtn.setOnClickListener(v -> {
            addVideoExportView();
            delRatioView();
            isShowRatio = false;
            view.setImageResource(R.mipmap.right);
        });
        ratioBtn.setOnClickListener(v -> {
            if (isShowRatio == false) {
                isShowRatio = true;
                addRatioView();
                view.setImageResource(R.mipmap.ratio_right);
            }else{
                isShowRatio = false;
                delRatioView();
                view.setImageResource(R.mipmap.right);
            }
        });
        playBtn.setOnClickListener(v -> play());
        materialTracksView.setTracksListener(new MyTracksView.TracksListener() {

            @Override
            public void onCancelSelectTrack() {
            }

            @Override
            public void onClickPart(Material material) {
            }

            @Override
            public void cancelVideoTrack() {
            }

            @Override
            public void onPausePlay() {
                pause();
            }

            @Override
            public void onUpdateSelectVideoPart(Material material) {
                // Posted to the handler and null-checked because the views may already be gone
                // when the task runs.
                handler.post(() -> {
                    if (playView == null || materialTracksView == null) {
                        return;
                    }
                    playView.selectMaterial(material);
                    materialTracksView.selectTracksPart(material);
                });

            }

            @Override
            public void seekPlayTime(long progress, boolean a) {
                if (playView == null) {
                    return;
                }
                // Unlike the other callbacks, this seek runs directly on the calling thread,
                // without pausing and without moving the timeline.
                playView.seekPlayTime(progress, a);
            }

            @Override
            public void changePartTime(long progress) {
                handler.post(() -> {
                    if (playView == null || materialTracksView == null) {
                        return;
                    }
                    // Pausing before the seek keeps playback from moving past the new time; the
                    // timeline is then set to that same progress, so both show one position.
                    pause();
                    playView.seekPlayTime(progress);
                    materialTracksView.setProgress(progress);
                });
            }

            @Override
            public void moveToTime(long progress) {
                handler.post(() -> {
                    if (playView == null || materialTracksView == null) {
                        return;
                    }
                    pause();
                    playView.seekPlayTime(progress);
                    materialTracksView.setProgress(progress);
                });
            }

            @Override
            public void changeCutEnable(boolean canCut) {
            }
        });
    }

    @Override
    protected void onPause() {
        isShowActivity = false;
        // Before super, unless in export mode, the player only skips rendering, which keeps its
        // state so onResume can simply turn rendering back on.
        if (playViewInit && playView != null) {
            if (isReleaseSurface == false) {
                playView.enableSkipRendering();
            }
        }
        super.onPause();

        // After super, playback is always paused; in export mode the player is also paused and
        // stopped, and isStopPlayer records this for onResume.
        if (playViewInit && playView != null) {
            pause();
            if (isReleaseSurface) {
                isReleaseSurface = false;
                playView.onPause();
                playView.stop();
                isStopPlayer = true;
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // projectX is null only on the first resume; the DefaultProject placeholder makes it
        // non-null, so later resumes do not reload, and runLoad(false) replaces it.
        if (projectX == null) {
            projectX = new DefaultProject();
            handler.post(() -> runLoad(false));
        }
        isShowActivity = true;

        if (playView != null && playViewInit) {
            // Undoes whichever path onPause took: a fully stopped player is resumed, otherwise
            // skip rendering is turned off.
            if (isStopPlayer) {
                playView.onResume();
                isStopPlayer = false;
            } else {
                playView.disableSkipRendering();
            }
        }
        for (OnResumeListener l : onResumeListeners) {
            if (l != null) {
                l.onResume();
            }
        }
        onResumeListeners.clear();
    }

    //添加更改项目长宽比view
    public void addRatioView() {
        // At most one ScaleView exists at a time; it edits the project directly, so projectX must
        // be a DefaultProject.
        if (scaleView == null && projectX != null) {
            pause();
            scaleView = new ScaleView(this, (DefaultProject) projectX);
            ratioLayout.addView(scaleView);
        }
    }

    private void delRatioView() {
        if (scaleView != null) {
            // Removes every child of ratioLayout, not only the ScaleView.
            ratioLayout.removeAllViews();
        }
        scaleView = null;
    }

    private void addVideoExportView() {
        // Playback pauses even when the export panel is not opened because an export is already
        // running.
        pause();
        if (VideoExportView.exporting) {
            return;
        }
        videoExportView = new VideoExportView(this, (DefaultProject) projectX);
        // export_back is the backdrop behind the panel; tapping it closes the panel.
        View view = findViewById(R.id.export_back);
        setFadeShowAnimToView(view);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(v -> delVideoExportView());
        setPushAnimToView(videoExportView);
        exportLayout.addView(videoExportView);

        // When the export view dismisses itself, the panel closes and the player is stopped, not
        // just paused.
        View.OnClickListener listener = v -> {
            delVideoExportView();
            playView.stop();
        };

        videoExportView.setonDismissListener(new VideoExportView.DismissListener() {
            @Override
            public void onDismiss() {
                listener.onClick(null);
            }
        });
    }

    private void delVideoExportView() {
        if (videoExportView != null) {
            // The exit animations are set on the panel and the backdrop before they are hidden and
            // removed.
            setOutAnimToView(videoExportView);
            View view = findViewById(R.id.export_back);
            setFadeHideAnimToView(view);
            view.setVisibility(View.GONE);
            exportLayout.removeView(videoExportView);
            videoExportView = null;
        }
    }

    public void play() {
        if (playView != null) {
            playView.play();
        }
    }


    public void pause() {
        if (playView != null) {
            // Both pause calls are made: pause() and pauseFF().
            playView.pause();
            playView.pauseFF();
        }
    }


    private void initPlayer() {
        if(projectX == null) {
            return;
        }

        // The local copy and its null check take the project reference once under the lock;
        // without a project or a play view, the screen finishes instead of showing an empty
        // editor.
        synchronized (projectX) {
            BaseProject project = projectX;
            if (project == null) {
                finish();
                return;
            }

            if (playView == null) {
                finish();
                return;
            }

            playView.initialize(project, this);
            playView.setLoopPlay(false);//设置不循环播放
            playView.setPlayListener(new MaterialPlayer.PlayListener() {
                @Override
                public void onPause() {
                    // Player state changes are posted to the handler so that toPause and toPlay
                    // update the button on the handler's thread.
                    handler.post(() -> toPause());
                }

                @Override
                public void onPlay() {
                    handler.post(() -> {
                        toPlay();
                    });
                }

                @Override
                public void onPlayBack() {
                    // When playback reaches its end, the timeline scrolls back to time 0 and
                    // recomputes which tracks are visible on its own executor.
                    handler.post(() -> {
                        MyTracksView tracksView = materialTracksView;
                        if (tracksView != null) {
                            tracksView.setXScrollFromTime(0L);
                            tracksView.invalidate();
                            tracksView.getDisposeExecutor().execute(() -> tracksView.updateTracksVisible(true));
                        }
                    });
                }
            });
            playViewInit = true;

            playView.setRendererListener(new PlayRenderer.SurfaceListener() {
                @Override
                public void onSurfaceCreated() {
                    playSurfaceRun = true;
                }

                @Override
                public void onSurfaceDestroyed() {
                    playSurfaceRun = false;
                }
            });

            // The timeline listens for project events, builds its tracks from the project and
            // shares playTime, so its cursor follows the player.
            if (materialTracksView != null) {
                projectX.addProjectEventListener(materialTracksView);
                materialTracksView.iniTracks(projectX);
                materialTracksView.setPlayerTime(playTime);

                handler.post(() -> {
                    if (totalTime != null) {
                        totalTime.setText(TimeFormatter.formatDuration(projectX.getDuration()));
                    }

                    if (currentTime != null) {
                        currentTime.setText(TimeFormatter.formatDuration(playTime.getPlayTime()));
                    }
                });
            }

            // Each progress report points playTime at the player's current options, then refreshes
            // both labels, since the duration can change after edits.
            playView.setVideoPlayListener(playOptions -> {
                playTime.setTarget(playOptions);
                handler.post(() -> {
                    if (totalTime != null) {
                        totalTime.setText(TimeFormatter.formatDuration(projectX.getDuration()));
                    }

                    if (currentTime != null) {
                        currentTime.setText(TimeFormatter.formatDuration(playOptions.getPlayTime()));
                    }
                });
            });

            // The size listener removes itself after it fires the first time. The MATERIAL_CHANGE
            // event it sends carries the cancel_save_to_draft tag, so the draft listener below
            // does not save a draft for a change in size alone.
            playView.setSizeChangeListener((vw, vh, fw, fh) -> {
                handler.post(() -> {
                    if (projectX != null) {
                        projectX.notifyProjectEvent(ProjectX.ProjectEvent.ASPECT_RATIO_CHANGE);
                        projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE.withTag("cancel_save_to_draft"));
                    }
                    if (playView != null) {
                        playView.setSizeChangeListener(null);
                    }
                });

            });

            playView.setPlayLoadingListener(new MaterialPlayer.PlayLoadingListener() {
                @Override
                public void onLoading() {
                    handler.post(() -> Toast.makeText(getApplicationContext(), "Loading...", Toast.LENGTH_SHORT).show());
                }

                @Override
                public void onLoaded() {

                }
            });

            // MATERIAL_CHANGE with the cancel_save_to_draft or restore_from_draft tag only clears
            // the tag; any other MATERIAL_CHANGE triggers SAVE_TO_DRAFT. For example, the first
            // size change sends a tagged event and nothing is saved, while an untagged edit event
            // leads to a draft save.
            projectX.addProjectEventListener((p, event) -> {
                if (event == ProjectX.ProjectEvent.MATERIAL_CHANGE) {
                    String tag = event.getTag();
                    if ("cancel_save_to_draft".equals(tag)) {
                        event.clearTag();
                    } else if ("restore_from_draft".equals(tag)) {
                        event.clearTag();
                    } else {
                        p.notifyProjectEvent(ProjectX.ProjectEvent.SAVE_TO_DRAFT);
                    }
                }
            });

            playView.setVisibility(View.VISIBLE);
        }
    }

    private void runLoad(boolean initPlayer) {
        // The project is built off the main thread. isDestroyed is checked again after the build
        // because the activity can be destroyed while the build runs.
        disposeTack.execute(() -> {
            if (isDestroyed) {
                return;
            }
            if (activity.isDestroyed()) {
                return;
            }
            // With initPlayer false, a new project is built from the intent and replaces the
            // placeholder; with true, the current projectX is reused and only the player is set
            // up.
            if (!initPlayer) {
                projectX = projectLoader.prepare().build();
                cProjectX = projectX;
            }
            if (isDestroyed) {
                return;
            }
            if (projectX == null) {
                return;
            }
            // Player setup and closing the progress dialog go back to the handler because they
            // touch views.
            handler.post(() -> {
                if (isDestroyed) {
                    return;
                }
                //初始化播放器
                initPlayer();

                dismissProcessDialog();
            });
        });
    }

    public void quitEditProject() {
        if (projectX == null) {
            return;
        }
        // Quitting is refused while ShareActivityX.inputProjectX is set, already in progress, or
        // when there is no project.
        if (ShareActivityX.inputProjectX != null) {
            return;
        }
        if (isProjectDestroyed) {
            return;
        }
        isProjectDestroyed = true;

        if (playView != null) {
            playView.stop();
            playView.release();
        }
        // After the player is released, the project is destroyed 100 ms later. The screen finishes
        // only after RESOURCE_DESTROYED arrives, and not at all if the activity is already
        // destroyed by then.
        handler.postDelayed(() -> {
            cProjectX = null;
            ProjectX project = projectX;
            project.addProjectEventListener((p, event) -> {
                if (event == ProjectX.ProjectEvent.RESOURCE_DESTROYED) {
                    if (isDestroyed()) {
                        return;
                    }
                    if (materialTracksView != null) {
                        materialTracksView.release();
                    }
                    handler.post(this::finish);
                }
            });
            project.destroy();
        }, 100);

    }

    public interface OnResumeListener {
        void onResume();
    }

    /**
     * Each animation helper clears any current animation on the view before setting the new one;
     * null views are ignored.
     */
    public void setFadeHideAnimToView(View targetView) {
        if (targetView != null) {
            Animation fade_hide = AnimationUtils.loadAnimation(EditVideoActivity.this, R.anim.export_bg_fade_out);
            targetView.clearAnimation();
            targetView.setAnimation(fade_hide);
        }
    }

    public void setFadeShowAnimToView(View targetView) {
        if (targetView != null) {
            Animation fade_hide = AnimationUtils.loadAnimation(EditVideoActivity.this, R.anim.export_bg_fade_in);
            targetView.clearAnimation();
            targetView.setAnimation(fade_hide);
        }
    }

    public void setOutAnimToView(View targetView) {
        if (targetView != null) {
            Animation fade_hide = AnimationUtils.loadAnimation(EditVideoActivity.this, R.anim.export_def_down_out);
            targetView.clearAnimation();
            targetView.setAnimation(fade_hide);
        }
    }

    public void setPushAnimToView(View targetView) {
        if (targetView != null) {
            Animation fade_hide = AnimationUtils.loadAnimation(EditVideoActivity.this, R.anim.export_def_up_in);
            targetView.clearAnimation();
            targetView.setAnimation(fade_hide);
        }
    }

    @Override
    protected void setTitleLocation() {
        super.setTitleLocation();
        FrameLayout background = (FrameLayout) findViewById(R.id.title_template_layout);
        background.setVisibility(View.VISIBLE);
        // Padding by the status bar height keeps the title bar content below the status bar.
        background.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
    }

    /**
     * Returns false when there is no AdManager; otherwise returns whatever showInterstitial
     * reports.
     */
    public boolean showInterstitialAd(AdManager.InterstitialListener listener) {
        AdManager adManager = AdManager.getInstance();
        if (adManager == null) {
            return false;
        }
        return adManager.showInterstitial(this, listener);
    }


    public void toPlay() {
        if (materialTracksView != null) {
            materialTracksView.play();
        }
        playImage.setImageResource(R.mipmap.pause);
        // The button's click action is swapped on every state change, so one button toggles: while
        // playing it pauses, and while paused it plays.
        playBtn.setOnClickListener(v -> pause());
    }

    public void toPause() {
        if (materialTracksView != null) {
            materialTracksView.pause();
        }
        playImage.setImageResource(R.mipmap.play);
        playBtn.setOnClickListener(v -> play());
    }

    /**
     * Read by the next onPause: true makes that pause fully stop the player instead of only
     * skipping rendering.
     */
    public void setInExport(boolean isReleaseSurface) {
        this.isReleaseSurface = isReleaseSurface;
    }

}
