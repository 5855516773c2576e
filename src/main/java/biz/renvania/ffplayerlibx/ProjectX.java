/*
 * Base project that owns a root material with an audio track part attached, a listener list and
 * one background thread for teardown. Events reach listeners through notifyProjectEvent under
 * eventListenerLock. Mementos save and restore the aspect ratio and root material, and subclasses
 * add their own data through onCreateMemento and onRestoreFromMemento.
 */
package biz.renvania.ffplayerlibx;

import android.graphics.PointF;

import audio.AudioTrackPart;

import biz.renvania.ffplayerlibx.mementos.ProjectXMeo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.material.RootMaterial;

import app.media.pool.MediaSourcePool;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;

import resource.CacheManager;
import resource.ResourceManager;

import geometry.Shape;

public abstract class ProjectX
        implements ObjectOriginator {

    /**
     * Field initializers run before this body, so rootMaterial already exists when the audio part
     * is attached. The executor has no core threads, at most one worker and an unbounded queue, so
     * destroy tasks run one at a time in order.
     */
    public ProjectX() {
        this.trackAudioPart = new AudioTrackPart();
        this.rootMaterial.setMediaPart(this.trackAudioPart);
        this.listeners = new ArrayList();
        this.destroyExecutor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    private long originatorMark;
    protected String videoOutPath = "";
    protected final Object eventListenerLock = new Object();
    protected float aspectRatio = 1.0F;
    protected RootMaterial rootMaterial = new RootMaterial();
    protected AudioTrackPart trackAudioPart;
    protected final List<ProjectEventListener> listeners;
    private Executor destroyExecutor;

    /**
     * Null is ignored; a listener added twice is kept twice and called twice per event.
     */
    public void addProjectEventListener(ProjectEventListener paramProjectEventListener) {
        if (paramProjectEventListener == null) {
            return;
        }
        synchronized (this.eventListenerLock) {
            this.listeners.add(paramProjectEventListener);
            return;
        }
    }

    public void delProjectEventListener(ProjectEventListener paramProjectEventListener) {
        if (paramProjectEventListener == null) {
            return;
        }
        synchronized (this.eventListenerLock) {
            this.listeners.remove(paramProjectEventListener);
            return;
        }
    }

    /**
     * Returns before anything is released. The task frees the audio source, then the global media
     * pool, resources and cache, then runs onDestroy and sends RESOURCE_DESTROYED from the
     * background thread.
     */
    public void destroy() {

        this.destroyExecutor.execute(
                new Runnable() {
                    public void run() {
                        ProjectX.this.trackAudioPart.getMediaSource().release();
                        MediaSourcePool.getInstance().destroyAll();
                        ResourceManager.getInstance().releaseAll();
                        CacheManager.getInstance().clear();
                        ProjectX.this.onDestroy();
                        ProjectX.this.notifyProjectEvent(ProjectX.ProjectEvent.RESOURCE_DESTROYED);
                    }
                });
    }

    public float getAspectRatio() {
        return this.aspectRatio;
    }

    public long getOriginatorMark() {
        return this.originatorMark;
    }

    public RootMaterial getRootMaterial() {
        return this.rootMaterial;
    }

    protected abstract void onDestroy();

    /**
     * Listeners run while the lock is held, so add and remove calls from other threads wait until
     * every listener returns. An exception from one listener is printed and ends the pass, so
     * listeners after it miss this event.
     */
    public void notifyProjectEvent(ProjectEvent paramProjectEvent) {
        synchronized (this.eventListenerLock) {
            try {
                Iterator localIterator = this.listeners.iterator();
                while (localIterator.hasNext()) {
                    ((ProjectEventListener) localIterator.next()).onUpdate(this, paramProjectEvent);
                }
                return;
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }

    public abstract void onRestoreFromMemento(ProjectXMeo paramProjectXMeo);

    /**
     * Anything other than a ProjectXMeo is ignored without events. ASPECT_RATIO_CHANGE fires only
     * if the saved ratio differs. The audio part's end time is taken from the restored root, and
     * the part is attached to the root again before the subclass hook runs.
     */
    public void restoreFromMemento(ObjectMemento paramObjectMemento) {
        if (!(paramObjectMemento instanceof ProjectXMeo)) {
            return;
        }
        notifyProjectEvent(ProjectEvent.START_RESTORE_FROM_MEMENTO);
        ProjectXMeo localProjectXMeo = (ProjectXMeo) paramObjectMemento;
        if (localProjectXMeo.getAspectRatio() != this.aspectRatio) {
            setAspectRatio(localProjectXMeo.getAspectRatio());
        }
        this.rootMaterial.restoreFromMemento(localProjectXMeo.getRootMaterialMeo());
        this.trackAudioPart.setEndTime(this.rootMaterial.getEndTime());
        this.rootMaterial.setMediaPart(this.trackAudioPart);
        onRestoreFromMemento(localProjectXMeo);
        notifyProjectEvent(ProjectEvent.FINISH_RESTORE_FROM_MEMENTO);
    }

    /**
     * The ratio is scaled against a fixed 1000: for example, 1.5 passes 1500 by 1000 to
     * Shape.fitRatio, and the fitted size is truncated to ints. The event fires even when the
     * ratio is unchanged.
     */
    public void setAspectRatio(float paramFloat) {
        this.aspectRatio = paramFloat;
        PointF paramPointF = Shape.fitRatio(paramFloat * 1000.0F, 1000.0F);
        this.rootMaterial.getShape()
                .setSize((int)paramPointF.x, (int)paramPointF.y);
        this.rootMaterial.notifyUpdateShape();
        notifyProjectEvent(ProjectEvent.ASPECT_RATIO_CHANGE);
    }

    /**
     * A null from the subclass means nothing is saved and null is returned; otherwise the base
     * adds the aspect ratio and the root material's memento.
     */
    public ProjectXMeo createMemento() {
        ProjectXMeo localProjectXMeo = onCreateMemento();
        if (localProjectXMeo == null) {
            return null;
        }
        localProjectXMeo.setAspectRatio(this.aspectRatio);
        localProjectXMeo.setRootMaterialMeo(this.rootMaterial.createMemento());
        return localProjectXMeo;
    }

    public abstract ProjectXMeo onCreateMemento();

    /**
     * Each constant is one shared instance, so a tag set by withTag stays on that constant for
     * every later user until clearTag or another withTag.
     */
    public static enum ProjectEvent {
        /**
         * 请求刷新
         */
        REQUEST_RENDER,

        /**
         * 素材改变
         */
        MATERIAL_CHANGE,

        /**
         * 画面比例改变
         */
        ASPECT_RATIO_CHANGE,

        /**
         * 需要保存到草稿状态
         */
        SAVE_TO_DRAFT,

        /**
         * 开始从{@link ObjectMemento}恢复
         */
        START_RESTORE_FROM_MEMENTO,

        /**
         * {@link ObjectMemento}恢复完成
         */
        FINISH_RESTORE_FROM_MEMENTO,

        RESOURCE_DESTROYED;

        private String tag;


        private ProjectEvent() {
        }

        public void clearTag() {
            this.tag = null;
        }

        public String getTag() {
            return this.tag;
        }

        public ProjectEvent withTag(String paramString) {
            this.tag = paramString;
            return this;
        }
    }

    public static abstract interface ProjectEventListener {
        public abstract void onUpdate(ProjectX paramProjectX, ProjectEvent paramProjectEvent);
    }
}
