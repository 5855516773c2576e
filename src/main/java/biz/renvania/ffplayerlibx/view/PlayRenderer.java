/*
 * Draws one frame by visiting every material from a MaterialCollector with a MaterialViewRenderer
 * engine, in this order: media, layers, others, then background. It then initialises textures of
 * preloaded media, renders, and runs queued tasks. MaterialPlayer feeds it frame times through
 * updateNextTime, which requests a render, and preload lists through onPreloadPastList. A new
 * engine is built on each onSurfaceCreated, releasing the previous one. The frame right after
 * creation is skipped.
 */
package biz.renvania.ffplayerlibx.view;

import android.opengl.GLSurfaceView;

import biz.renvania.ffplayerlibx.DelegatingPlayOptions;
import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.medias.base.GlMediaSource;
import biz.renvania.ffplayerlibx.medias.base.MediaSource;
import biz.renvania.ffplayerlibx.player.MaterialPlayer;
import biz.renvania.ffplayerlibx.player.PlayObserverX;

import gles.GlBufferManager;
import gles.GlResourceManager;
import gl.GlTexture;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import biz.renvania.ffplayerlibx.medias.base.MediaPart2;
import app.media.pool.MediaSourcePool;

public class PlayRenderer implements GLSurfaceView.Renderer, PlayObserverX, MaterialPlayer.PreloadUpdateListener {
    private MaterialCollector collector;
    private PlayOptions playTime;
    /**
     * Points at the latest options as its target. renderFrame sets its play time from those
     * options before every visit pass.
     */
    private final DelegatingPlayOptions playState = new DelegatingPlayOptions();
    private GLSurfaceView surfaceView;
    /**
     * Volatile because onPreloadPastList swaps in a whole new list from the caller's thread while
     * the GL thread iterates it. The GL thread sees the new reference on its next frame.
     */
    private volatile List preloadedMedia;
    /**
     * Runnables here run on the GL thread in FIFO order, only after a frame has actually been
     * rendered.
     */
    private final Queue pendingTasks;
    private MaterialViewRenderer engine;
    private boolean skipNextFrame;
    private SurfaceListener surfaceListener;
    private int viewWidth;
    private int viewHeight;

    public PlayRenderer() {
        preloadedMedia = new CopyOnWriteArrayList();
        pendingTasks = new LinkedBlockingQueue();
    }

    public PlayRenderer(GLSurfaceView view) {
        surfaceView = view;
        preloadedMedia = new CopyOnWriteArrayList();
        pendingTasks = new LinkedBlockingQueue();
    }

    /**
     * Each material applies itself to the engine; the order of calls across iterators sets the
     * order the engine receives them.
     */
    private void acceptActions(Iterator iterator) {
        while (iterator.hasNext()) {
            Material material = (Material) iterator.next();
            material.acceptAction(this.engine);
        }
    }

    /**
     * Every item is a MediaPart2, because onPreloadPastList keeps only those. Each texture is
     * initialised on the GL thread and only while isInitialized is false, so repeated frames do
     * not reinitialise it.
     */
    private void prepareMedia(Iterator iterator) {
        while (iterator.hasNext()) {
            MediaPart2 part = (MediaPart2) iterator.next();
            MediaSource source = part.getMediaSource();
            GlTexture texture = source instanceof GlMediaSource ? ((GlMediaSource) source).getGlTexture() : null;
            if (texture != null && !texture.isInitialized()) {
                texture.init();
            }
        }
    }

    /**
     * This does nothing until the engine (set in onSurfaceCreated), the collector (set in
     * bindProject) and playTime (set by the first updateNextTime) are all present. Textures are
     * prepared after the visit pass and before engine.renderFrame, so preloaded media are usable
     * in the same frame.
     */
    public void renderFrame() {
        if (this.engine != null && this.collector != null && this.playTime != null) {
            this.playState.setPlayTime(this.playTime.getPlayTime());
            this.engine.resetForVisit(this.playState);
            this.acceptActions(this.collector.iterateMaterials());
            this.acceptActions(this.collector.iterateLayers());
            this.acceptActions(this.collector.iterateOthers());
            Material cm = this.collector.getBackground();
            if (cm != null) {
                cm.acceptAction(this.engine);
            }

            prepareMedia(this.preloadedMedia.iterator());
            this.engine.renderFrame();

            // A task queued while draining also runs in this loop.
            while (!this.pendingTasks.isEmpty()) {
                ((Runnable) this.pendingTasks.poll()).run();
            }

        }
    }

    /**
     * GLSurfaceView calls onSurfaceChanged only after onSurfaceCreated, so the engine exists by
     * the time this runs from there.
     */
    public void resizeViewport(int width, int height) {
        this.engine.resize(width, height);
    }

    /**
     * Records the current GL thread's name in both managers and pauses every pooled media source
     * before replacing the engine. The surface listener is told only after the new engine exists.
     */
    public void initEngine() {
        GlResourceManager.getInstance().setGlThreadName(Thread.currentThread().getName());
        GlBufferManager.getInstance().setGlThreadName(Thread.currentThread().getName());
        MediaSourcePool.getInstance().pauseAll();
        if (this.engine != null) {
            this.engine.release();
        }

        this.engine = new MaterialViewRenderer();
        if (this.surfaceListener != null) {
            this.surfaceListener.onSurfaceCreated();
        }

    }

    public void notifySurfaceDestroyed() {
        if (this.surfaceListener != null) {
            this.surfaceListener.onSurfaceDestroyed();
        }

    }

    public void setSurfaceListener(SurfaceListener listener) {
        this.surfaceListener = listener;
    }

    public void setPreviewPaused(boolean flag) {
        if (this.engine != null) {
            this.engine.setPaused(flag);
        }

    }

    public void setSkipRender(boolean flag) {
        if (this.engine != null) {
            this.engine.setPaused(flag);
        }

    }

    public void setCollector(MaterialCollector collector) {
        this.collector = collector;
    }

    public void onDrawFrame(GL10 gl) {
        // The first frame after the surface is created is not drawn.
        if (this.skipNextFrame) {
            this.skipNextFrame = false;
        } else {
            this.renderFrame();
        }
    }

    /**
     * Non-MediaPart2 items are dropped, and an empty input clears the preloaded set. A new list is
     * published rather than editing the old one, so an iteration already in progress keeps its
     * snapshot.
     */
    public void onPreloadPastList(List list) {
        List parts = new ArrayList();
        for (Object obj : list) {
            if (obj instanceof MediaPart2) {
                parts.add((MediaPart2) obj);
            }
        }
        preloadedMedia = new CopyOnWriteArrayList(parts);
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.resizeViewport(width, height);
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        this.initEngine();
        this.skipNextFrame = true;
    }

    /**
     * A render is requested only when a view was given to the constructor, the engine exists and
     * is not paused. Otherwise the new time is just stored for the next frame.
     */
    public void updateNextTime(PlayOptions options) {
        this.playTime = options;
        this.playState.setTarget(options);
        if (this.surfaceView != null && this.engine != null && !this.engine.isPaused()) {
            this.surfaceView.requestRender();
        }

    }

    public interface SurfaceListener {
        void onSurfaceCreated();
        void onSurfaceDestroyed();
    }
}
