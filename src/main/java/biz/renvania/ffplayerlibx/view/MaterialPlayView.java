/*
 * A GLSurfaceView that draws one project's materials through a PlayRenderer and drives playback
 * with a MaterialPlayer. bindProject creates the player and wires the renderer to it as both
 * frame-time and preload observer. Before that call, each playback method finds a null player and
 * does nothing. Rendering runs in RENDERMODE_WHEN_DIRTY, so a frame is drawn only when
 * requestRender is called: by project events here, or by the renderer when the player reports a
 * new time. Aspect-ratio events resize the surface buffer to the preview width.
 */
package biz.renvania.ffplayerlibx.view;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import biz.renvania.ffplayerlibx.PreviewSizeManager;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.player.MaterialPlayer;
import biz.renvania.ffplayerlibx.player.PlayObserverX;

public class MaterialPlayView extends GLSurfaceView {
    private MaterialPlayer player;
    private PlayRenderer renderer;
    private SizeChangeListener sizeListener;

    public MaterialPlayView(Context context) {
        super(context);
        this.init();
    }

    public MaterialPlayView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.init();
    }

    /**
     * GLSurfaceView needs the client version set before setRenderer, and setRenderMode only after
     * it, so these calls must stay in this order.
     */
    private void init() {
        this.renderer = this.createRenderer();
        this.setEGLContextClientVersion(2);
        this.setRenderer(this.renderer);
        this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        this.requestRender();
    }

    /**
     * The width comes from the preview size and the height is derived from it. For example, a
     * width of 1080 with aspect 16/9 gives 1080 / 1.777… = 607.5, truncated to 607. Only the
     * surface buffer is fixed; the view's layout size is untouched.
     */
    private void fitSurfaceToAspect(float aspectRatio) {
        Point s = PreviewSizeManager.getInstance().getSize();
        int width = s.x;
        int height = (int) (width / aspectRatio);
        getHolder().setFixedSize(width, height);
    }

    /**
     * Runs from the constructor through init, so an override executes before the subclass's own
     * field initializers.
     */
    protected PlayRenderer createRenderer() {
        return new PlayRenderer(this);
    }

    /**
     * The collector is only handed to the renderer here. Its lists fill only when the collector
     * itself receives MATERIAL_CHANGE through its onUpdate. Each call builds a fresh player and
     * registers one more project listener.
     */
    public void bindProject(final ProjectX project, MaterialCollector collector, PlayObserverX listener) {
        this.renderer.setCollector(collector);
        this.player = new MaterialPlayer(project);
        this.player.addPlayObserver(listener);
        this.player.addRenderFrameObserver(this.renderer);
        this.player.setPreloadUpdateListener(this.renderer);
        project.addProjectEventListener(new ProjectX.ProjectEventListener() {
            private void applyAspect(ProjectX project) {
                fitSurfaceToAspect(project.getAspectRatio());
            }

            public void onUpdate(ProjectX project, ProjectX.ProjectEvent event) {
                // MATERIAL_CHANGE also redraws, because the collector's regrouping is visible only
                // on the next frame.
                if (event == ProjectX.ProjectEvent.REQUEST_RENDER || event == ProjectX.ProjectEvent.MATERIAL_CHANGE) {
                    MaterialPlayView.this.requestRender();
                }
                if (event == ProjectX.ProjectEvent.ASPECT_RATIO_CHANGE) {
                    // Posted so that setFixedSize on the holder runs on the view's UI thread,
                    // whatever thread raised the event.
                    MaterialPlayView.this.post(() -> applyAspect(project));
                }
            }
        });
    }

    public void pause() {
        if (this.player != null) {
            this.player.pause();
        }
    }

    public void pauseFrameReading() {
        if (this.player != null) {
            this.player.pauseFFReadFrame();
        }
    }

    public void play() {
        if (this.player != null) {
            this.player.play();
        }
    }

    public MaterialPlayer getPlayer() {
        return player;
    }

    public void requestTimeUpdate() {
        if (this.player != null) {
            this.player.requestUpdateTime();
        }
    }

    public void seekTo(long time) {
        if (this.player != null) {
            this.player.seek(time);
        }
    }

    public void seekWithSync(long time, boolean syncFrame) {
        if (this.player != null) {
            this.player.seek(time);
        }
    }

    public void stop() {
        if (this.player != null) {
            this.player.stop();
        }
    }

    /**
     * The engine is marked paused before the GL thread stops. This makes the renderer's
     * updateNextTime stop requesting frames. onResume clears the flag only after the GL thread has
     * restarted.
     */
    public void onPause() {
        this.setGLSkipRender(true);
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        this.setGLSkipRender(false);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        SizeChangeListener sizeChangeListener = this.sizeListener;
        if (sizeChangeListener != null) {
            sizeChangeListener.onViewSizeChanged(w, h, oldw, oldh);
        }
    }

    public void setDrawRendererListener(PlayRenderer.SurfaceListener surfaceCreateListener) {
        if (this.renderer != null) {
            this.renderer.setSurfaceListener(surfaceCreateListener);
        }
    }

    public void setGLSkipRender(boolean isGLSkipRender) {
        if (this.renderer != null) {
            this.renderer.setSkipRender(isGLSkipRender);
        }
    }

    public void setLoopPlay(boolean loop) {
        if (this.player != null) {
            this.player.setLoopPlay(loop);
        }
    }

    public void setPlayListener(MaterialPlayer.PlayListener listener) {
        if (this.player != null) {
            this.player.setPlayListener(listener);
        }
    }

    public void setSizeChangeListener(SizeChangeListener lis) {
        this.sizeListener = lis;
    }

    /**
     * Forwarded after the superclass has handled the destroyed surface, so the listener hears of
     * it once the GL side is done.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        if (this.renderer != null) {
            this.renderer.notifySurfaceDestroyed();
        }
    }

    public interface SizeChangeListener {
        void onViewSizeChanged(int w, int h, int oldw, int oldh);
    }
}
