/*
 * Touch view that keeps a deselected MainTransformPanel on screen while it fades out. setNowPanel
 * starts the hide animation on the outgoing panel and adds it to hideAnimPanels, onDraw draws
 * those panels after the normal content, and each panel removes itself through delHideAnimPanel
 * when its fade ends. runInMainAndRepaint drives those animations step by step. init must run
 * before setNowPanel, because init creates the list.
 */
package mobi.alriro.myscreenrecorder.view.materialtouch;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.view.MaterialTouchView;
import biz.renvania.ffplayerlibx.view.panel.BasePanel;
import biz.renvania.ffplayerlibx.view.panel.SequencePanel;
import biz.renvania.ffplayerlibx.view.panel.TransformPanel;

import project.BaseProject;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.myscreenrecorder.activity.EditVideoActivity;

public class MyMaterialTouchView extends MaterialTouchView {

    private EditVideoActivity activity;
    private BaseProject baseProjectX;
    private List<TransformPanel> hideAnimPanels;
    private TouchEventRepeater touchEventRepeater;
    private boolean isTouchEnable = true;

    public MyMaterialTouchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyMaterialTouchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyMaterialTouchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public SequencePanel createMaterialChooser() {
        MyMaterialChooser myMaterialChooser = new MyMaterialChooser(baseProjectX);
        myMaterialChooser.setActivity(activity);
        return myMaterialChooser;

    }

    @Override
    public void init(ProjectX projectX, int materialRectWidth, int materialRectHeight, int w, int h) {
        super.init(projectX, materialRectWidth, materialRectHeight, w, h);
        // The project must be a BaseProject, or this cast throws ClassCastException.
        baseProjectX = (BaseProject) projectX;
        hideAnimPanels = new ArrayList<>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Panels that are fading out are drawn on top of whatever the superclass draws.
        if (hideAnimPanels != null) {
            for (TransformPanel hideAnimPanel : hideAnimPanels) {
                hideAnimPanel.onDraw(canvas);
            }
        }
    }

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that constructs
     * the view, so posted runnables run on that thread.
     */
    private Handler handler = new Handler();

    @Override
    public void setNowPanel(BasePanel nowPanel) {
        // The previous panel must be read before the superclass replaces nowPanel.
        BasePanel prevPanel = this.nowPanel;
        super.setNowPanel(nowPanel);
        if (prevPanel != nowPanel) {
            if (prevPanel instanceof MainTransformPanel) {
                hideAnimPanels.add((MainTransformPanel) prevPanel);
                ((MainTransformPanel) prevPanel).animHidePanel();
            }
        }

        // This runs even when the same panel is set again, which replays the show animation.
        if (this.nowPanel instanceof MainTransformPanel) {
            ((MainTransformPanel) this.nowPanel).animShowPanel();
        }
    }

    public void delHideAnimPanel(TransformPanel transformPanel) {
        hideAnimPanels.remove(transformPanel);
    }


    /**
     * Each posted runnable is followed by invalidate, so a runnable that reposts itself produces
     * one redraw per step.
     */
    public void runInMainAndRepaint(final Runnable runnable) {
        handler.post(() -> {
            runnable.run();
            invalidate();
        });
    }

    public void setActivity(EditVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch disabled, neither the repeater nor the superclass sees the event and false is
        // returned; otherwise the repeater gets the event before the superclass.
        if (isTouchEnable) {
            if (touchEventRepeater != null) {
                touchEventRepeater.onTouchEvent(event);
            }
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    public void setTouchEnable(boolean touchEnable) {
        isTouchEnable = touchEnable;
    }

    public void setTouchEventRepeater(TouchEventRepeater touchEventRepeater) {
        this.touchEventRepeater = touchEventRepeater;
    }

    public interface TouchEventRepeater {
        void onTouchEvent(MotionEvent event);
    }
}
