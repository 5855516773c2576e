/*
 * A View overlay that draws, and handles touch, for whichever BasePanel is current, starting with
 * the SequencePanel built by createMaterialChooser. init must run before configured, because
 * configured registers a listener on projectX. init also creates the gesture detectors. Each touch
 * goes to the current panel and then to the rotate, scale and gesture detectors. Those detectors
 * report to forwarder classes, which pass each callback to the listeners taken from the current
 * panel, so setNowPanel retargets gestures without rebuilding detectors. Project events are
 * reposted to this view's Handler, where they update the current panel and trigger a redraw.
 */
package biz.renvania.ffplayerlibx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.Nullable;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.player.PlayObserverX;
import biz.renvania.ffplayerlibx.view.panel.BasePanel;
import biz.renvania.ffplayerlibx.view.panel.SequencePanel;

import gesture.RotateDetector;

public abstract class MaterialTouchView extends View implements PlayObserverX {
    protected SequencePanel materialChooser;
    private RotateDetector.RotateListener rotateListener;
    private ScaleGestureDetector.OnScaleGestureListener scaleListener;
    private GestureDetector.SimpleOnGestureListener gestureListener;
    protected Material rootPart;
    protected ProjectX projectX;
    protected PlayOptions playTime = new PlayOptions();
    /**
     * A Handler made without a Looper binds to the looper of the thread that constructs the view,
     * so posted project events run on that thread.
     */
    protected Handler handler = new Handler();
    protected BasePanel nowPanel;
    /**
     * Built from left, top, width and height as Rect(left, top, left + width, top + height). For
     * example, 20, 40, 300, 200 gives (20, 40, 320, 240).
     */
    protected Rect playLocationRect;
    private PanelChangeListener panelChangeListener;
    private RotateDetector mRotateDetector;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGesture;

    /**
     * Set to true only at the end of configured, after the chooser and the project listener are in
     * place.
     */
    private boolean isConfigured = false;

    public MaterialTouchView(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MaterialTouchView(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public MaterialTouchView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    public abstract SequencePanel createMaterialChooser();

    /**
     * setNowPanel already sends the chooser one direct MATERIAL_CHANGE. The final
     * notifyProjectEvent then reaches every project listener, including the one registered here,
     * which sends that event to the chooser a second time through the handler. Each call adds
     * another listener and replaces the chooser.
     */
    public void configured(Material material) {
        this.rootPart = material;
        this.materialChooser = this.createMaterialChooser();
        this.materialChooser.init(this, null);
        this.setNowPanel(this.materialChooser);
        this.projectX.addProjectEventListener(new ProjectX.ProjectEventListener() {
            // Events can be raised from any thread. Posting keeps the panel update and the
            // invalidate call on the handler's thread, in the order the events were raised.
            public void onUpdate(final ProjectX project, final ProjectX.ProjectEvent event) {
                handler.post(new Runnable() {
                    public void run() {
                        if (nowPanel != null) {
                            nowPanel.onUpdate(project, event);
                        }
                        invalidate();
                    }
                });
            }
        });
        this.isConfigured = true;
        this.projectX.notifyProjectEvent(ProjectX.ProjectEvent.MATERIAL_CHANGE);
    }

    public SequencePanel getMaterialChooser() {
        return this.materialChooser;
    }

    public BasePanel getNowPanel() {
        return this.nowPanel;
    }

    public Rect getPlayLocationRect() {
        return this.playLocationRect;
    }

    public PlayOptions getPlayTime() {
        return this.playTime;
    }

    public ProjectX getProjectX() {
        return this.projectX;
    }

    public Material getRootPart() {
        return this.rootPart;
    }

    /**
     * The detectors are created here and not in the constructors. Until this runs, onTouchEvent
     * skips them and returns false.
     */
    public void init(ProjectX project, int left, int top, int width, int height) {
        this.projectX = project;
        this.playLocationRect = new Rect(left, top, left + width, top + height);
        this.mGesture = new GestureDetector(getContext(), new GestureForwarder());
        this.mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleForwarder());
        this.mRotateDetector = new RotateDetector(getContext(), new RotateForwarder());
    }

    public boolean isConfigured() {
        return this.isConfigured;
    }

    protected void onDraw(Canvas canvas) {
        if (this.nowPanel != null) {
            this.nowPanel.onDraw(canvas);
        }
    }

    /**
     * The panel sees each event first, then rotate, scale and gesture detection, and only the
     * GestureDetector result is returned. If the current panel has no gesture listener, or its
     * onDown returns false, ACTION_DOWN is not consumed and Android sends this view no further
     * events of that gesture.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (this.nowPanel != null) {
            this.nowPanel.onTouchEvent(motionEvent);
        }

        if (mRotateDetector != null) {
            mRotateDetector.onTouchEvent(motionEvent);
        }

        if (mScaleDetector != null) {
            mScaleDetector.onTouchEvent(motionEvent);
        }

        if (mGesture != null) {
            return mGesture.onTouchEvent(motionEvent);
        }

        return false;
    }

    /**
     * The same new Rect goes to both panels. When the current panel is the chooser, it receives
     * the rect twice.
     */
    public void resetPlayRect(int left, int top, int width, int height) {
        this.playLocationRect = new Rect(left, top, left + width, top + height);
        if (this.nowPanel != null) {
            this.nowPanel.setPlayRect(this.playLocationRect);
        }
        if (this.materialChooser != null) {
            this.materialChooser.setPlayRect(this.playLocationRect);
        }
    }

    /**
     * The panel's three listeners are copied at this moment; the forwarders read these copies on
     * every event. The immediate MATERIAL_CHANGE lets the new panel build its state without
     * waiting for a project event.
     */
    public void setNowPanel(BasePanel basePanel) {
        this.nowPanel = basePanel;
        if (basePanel != null) {
            this.gestureListener = this.nowPanel.getGestureListener();
            this.scaleListener = this.nowPanel.getScaleListener();
            this.rotateListener = this.nowPanel.getRotateListener();
            basePanel.onUpdate(this.projectX, ProjectX.ProjectEvent.MATERIAL_CHANGE);
        }
        invalidate();
    }

    public void setPanelChangeListener(PanelChangeListener listener) {
    }

    /**
     * Called as a PlayObserverX when playback time advances; the stored options are read by panels
     * when invalidate leads to a redraw.
     */
    public void updateNextTime(PlayOptions playOptions) {
        this.playTime = playOptions;
        invalidate();
    }

    public interface PanelChangeListener {
    }

    /**
     * Reads gestureListener on each callback, so a panel switch takes effect from the next event.
     * With no listener, every boolean callback returns false, which is also
     * SimpleOnGestureListener's default.
     */
    private class GestureForwarder extends GestureDetector.SimpleOnGestureListener {
        private GestureForwarder() {
        }

        public boolean onContextClick(MotionEvent motionEvent) {
            if (gestureListener != null) {
                return gestureListener.onContextClick(motionEvent);
            }
            return false;
        }

        public boolean onDoubleTap(MotionEvent motionEvent) {
            if (gestureListener != null) {
                return gestureListener.onDoubleTap(motionEvent);
            }
            return false;
        }

        public boolean onDoubleTapEvent(MotionEvent motionEvent) {
            if (gestureListener != null) {
                return gestureListener.onDoubleTapEvent(motionEvent);
            }
            return false;
        }

        public boolean onDown(MotionEvent motionEvent) {
            if (gestureListener != null) {
                return gestureListener.onDown(motionEvent);
            }
            return false;
        }

        public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
            if (gestureListener != null) {
                return gestureListener.onFling(downEvent, moveEvent, velocityX, velocityY);
            }
            return false;
        }

        public void onLongPress(MotionEvent motionEvent) {
            if (gestureListener != null) {
                gestureListener.onLongPress(motionEvent);
            }
        }

        public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
            if (gestureListener != null) {
                return gestureListener.onScroll(downEvent, moveEvent, distanceX, distanceY);
            }
            return false;
        }

        public void onShowPress(MotionEvent motionEvent) {
            if (gestureListener != null) {
                gestureListener.onShowPress(motionEvent);
            }
        }

        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            if (gestureListener != null) {
                return gestureListener.onSingleTapConfirmed(motionEvent);
            }
            return false;
        }

        public boolean onSingleTapUp(MotionEvent motionEvent) {
            if (gestureListener != null) {
                return gestureListener.onSingleTapUp(motionEvent);
            }
            return false;
        }
    }

    /**
     * When onScaleBegin returns false, including when no listener is set, ScaleGestureDetector
     * ignores the rest of that scale gesture.
     */
    private class ScaleForwarder extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private ScaleForwarder() {
        }

        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            if (scaleListener != null) {
                return scaleListener.onScale(scaleGestureDetector);
            }
            return false;
        }

        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            if (scaleListener != null) {
                return scaleListener.onScaleBegin(scaleGestureDetector);
            }
            return false;
        }

        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            if (scaleListener != null) {
                scaleListener.onScaleEnd(scaleGestureDetector);
            }
        }
    }

    /**
     * Follows the same pattern for rotation: the current rotateListener is read per callback, and
     * false is returned when there is none.
     */
    private class RotateForwarder extends RotateDetector.SimpleRotateListener {
        private RotateForwarder() {
        }

        public boolean onRotateBegin(RotateDetector rotateDetector) {
            if (rotateListener != null) {
                return rotateListener.onRotateBegin(rotateDetector);
            }
            return false;
        }

        public void onRotateEnd(RotateDetector rotateDetector) {
            if (rotateListener != null) {
                rotateListener.onRotateEnd(rotateDetector);
            }
        }

        public boolean onRotate(RotateDetector rotateDetector) {
            if (rotateListener != null) {
                return rotateListener.onRotate(rotateDetector);
            }
            return false;
        }
    }
}
