/*
 * Base for editing overlays laid over a MaterialTouchView. init stores the view and the material
 * being edited, reads the play rectangle and derives a square shape-canvas rectangle from it. Only
 * then does it call the subclass's onInit, so subclasses can rely on those fields there.
 * Subclasses supply drawing and a gesture listener; the scale and rotate hooks default to null,
 * and touch events are consumed by default.
 */
package biz.renvania.ffplayerlibx.view.panel;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.view.MaterialTouchView;

import gesture.RotateDetector;

public abstract class BasePanel implements ProjectX.ProjectEventListener {

    protected Material selectMaterial;     // 正在编辑的素材
    protected MaterialTouchView touchView;
    protected Rect playRect; // 播放窗口矩形
    protected Rect shapeCanvasRect; // 图形窗口矩形

    protected abstract void onInit();

    public void init(MaterialTouchView touchView, Material selectMaterial){
        this.touchView = touchView;
        this.selectMaterial = selectMaterial;
        playRect = touchView.getPlayLocationRect();
        iniShapeCanvasRect();
        onInit();
    }


    public abstract void onDraw(Canvas canvas);



    /**
     * Grows the play rectangle along its shorter side into a square centred on it, so points
     * normalised to one width map onto both axes. For example, 1920x1080 at top 0 becomes top -420
     * and bottom 1500. A rectangle with equal sides leaves the copy unchanged.
     */
    protected void iniShapeCanvasRect() {
        shapeCanvasRect = new Rect(playRect);
        if (playRect.width() > playRect.height()) {
            float offsetY = (playRect.width() - playRect.height()) / 2f;
            shapeCanvasRect.top -= offsetY;
            shapeCanvasRect.bottom +=offsetY;
        }else if (playRect.width() < playRect.height()) {
            float offsetX = (playRect.height() - playRect.width()) / 2f;
            shapeCanvasRect.left -= offsetX;
            shapeCanvasRect.right +=offsetX;
        }
    }

    /**
     * Recomputes the square so it always follows the current play rectangle.
     */
    public void setPlayRect(Rect playRect) {
        this.playRect = playRect;
        iniShapeCanvasRect();
    }

    public abstract GestureDetector.SimpleOnGestureListener getGestureListener();

    public ScaleGestureDetector.OnScaleGestureListener getScaleListener() {
        return null;
    }

    public RotateDetector.RotateListener getRotateListener() {
        return null;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public Material getSelectMaterial() {
        return selectMaterial;
    }
}
