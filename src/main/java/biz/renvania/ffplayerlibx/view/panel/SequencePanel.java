/*
 * Selection mode: when the user touches the view, a background worker rebuilds screen polygons for
 * every material in a subclass-supplied sequence. It picks the first one that is visible at the
 * current play time and contains the touch point. The chosen material is handed back on the view's
 * thread, where the subclass maps it to an editing panel that replaces this one. onInit creates
 * the sequence, shape list, listener and executor, so getGestureListener returns null before init.
 */
package biz.renvania.ffplayerlibx.view.panel;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.sync.MaterialSequence;
import app.sync.PointMapper;
import app.sync.ScreenShape;
import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.graphics.utils.Vertex2d;
import biz.renvania.ffplayerlibx.materials.base.Material;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class SequencePanel extends BasePanel {


    protected MaterialSequence materialSequence;

    protected List<ScreenShape> screenShapeList;
    protected Material parentPart;

    private SequenceGestureListener gestureListener;

    /**
     * Runs hit tests off the UI thread; touches arriving while one is still running are dropped.
     */
    protected ThrottledExecutor disposeTack;

    /** 返回点序列测量器 */
    protected PointMapper getAMaterialMeasure(Material material) {
        return new PointMapper(material);
    }

    @Override
    public GestureDetector.SimpleOnGestureListener getGestureListener(){
        return gestureListener;
    }


    @Override
    protected void onInit() {
        materialSequence = createMaterialSequence();
        screenShapeList = new ArrayList<>();
        parentPart = touchView.getRootPart();
        gestureListener = new SequenceGestureListener();
        disposeTack = new ThrottledExecutor();
    }

    /**
     * Each point is normalised against the square canvas width, then shifted by the canvas's
     * top-left corner into view coordinates. The new list is filled completely before it replaces
     * the old contents. Null materials get no shape.
     */
    protected void resetScreenRectList() {

        List<ScreenShape> polygonList = new ArrayList<>();

        List<Material> materials = materialSequence.getMaterials();
        for (Material material : materials) {

            if (material == null) {
                continue;
            }

            ScreenShape polygon = new ScreenShape(material);

            polygonList.add(polygon);

            PointMapper measure = getAMaterialMeasure(material);

            List<Vertex2d> vertex2dList = measure.getShapePoints(material.getParent());

            for (Vertex2d p : vertex2dList) {
                float[] pointArr = measure.normalizePoint(shapeCanvasRect.width(), p).toArrays();
                Matrix matrix = new Matrix();
                matrix.setTranslate(shapeCanvasRect.left, shapeCanvasRect.top);
                matrix.mapPoints(pointArr);

                polygon.addPoint(new Vertex2d(pointArr[0], pointArr[1]));
            }

        }

        screenShapeList.clear();
        screenShapeList.addAll(polygonList);
    }


    /**
     * Does nothing before onInit has created the sequence; otherwise it refreshes the sequence
     * before rebuilding shapes, so they match the current material state.
     */
    protected void updateChooserRect() {
        if (materialSequence != null) {
            materialSequence.updateSequence();
            resetScreenRectList(); // 重新制作Rect列表
        }

    }


    protected abstract MaterialSequence createMaterialSequence();

    public abstract BasePanel getSelectMaterialPanel(Material material);

    @Override
    public void onDraw(Canvas canvas) {

    }

    @Override
    public void onUpdate(ProjectX sender, ProjectX.ProjectEvent event) {

    }


    private class SequenceGestureListener extends GestureDetector.SimpleOnGestureListener {

        private void showSelectPanel(Material material) {
            BasePanel panel = getSelectMaterialPanel(material);
            touchView.setNowPanel(panel);
        }

        /**
         * Runs on the executor's thread. List order decides ties: the first visible shape
         * containing the point wins and the loop stops. The panel switch is posted because it
         * changes the view.
         */
        private void selectMaterialAt(PlayOptions playOption, PointF point) {

            updateChooserRect();

            for (ScreenShape screenShape : screenShapeList) {

                if (screenShape.isVisibleAt(playOption.getPlayTime()) && screenShape.contains(point.x, point.y)) {
                    Material selectMaterial = screenShape.getMaterial();

                    if (touchView != null) {
                        touchView.post(() -> showSelectPanel(selectMaterial));
                    }

                    break;
                }


            }
        }

        @Override
        public boolean onDown(MotionEvent e) {

            PlayOptions playOption = touchView.getPlayTime();
            if (playOption == null) {
                return false;
            }

            if (disposeTack == null) {
                return false;
            }

            PointF point = new PointF(e.getX(), e.getY());

            disposeTack.execute(() -> selectMaterialAt(playOption, point));


            return true;
        }
    }



    /**
     * A single worker thread plus a busy flag. execute accepts a command only when none is queued
     * or running, and the flag is cleared after the command finishes.
     */
    private static class ThrottledExecutor implements Executor {
        private final Executor worker = Executors.newSingleThreadExecutor();
        private volatile boolean busy = false;

        public ThrottledExecutor() {
        }

        @Override
        public void execute(Runnable command) {
            if (busy) return; // 忙的时候丢弃
            busy = true;
            worker.execute(() -> runAndRelease(command));
        }

        private void runAndRelease(Runnable command) {
            if (command != null) command.run();
            busy = false;
        }
    }

}
