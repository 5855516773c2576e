/*
 * Editing mode for one selected material. Gesture, scale and rotate listeners move, resize and
 * turn its transform, snapping to centre and to quarter turns, then post a render request to the
 * project. Each gesture is gated by a confirm method that needs the latest event stored by
 * onTouchEvent and needs the material to contain the current play time. onUpdate and onDraw
 * rebuild the material's screen outline from the root part and the square shape canvas. Subclasses
 * draw reference lines and borders, and can react to taps, double taps and the raw gestures after
 * the built-in handling.
 */
package biz.renvania.ffplayerlibx.view.panel;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import app.sync.MaterialChecks;
import app.sync.PointMapper;
import app.sync.ScreenShape;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.graphics.utils.Vertex2d;
import biz.renvania.ffplayerlibx.materials.base.Material;

import gesture.RotateDetector;
import geometry.MatrixTransform;

import java.util.List;

public abstract class TransformPanel extends BasePanel {

    protected ScreenShape screenShape;

    protected PointMapper measure; // 点测量器



    protected Material parentPart;



    /**
     * Latest touch event, set by onTouchEvent. The confirm methods read its pointer count, so they
     * return false until the first touch.
     */
    private MotionEvent event;          // 事件

    private boolean isDrawReferenceLine = true; // 是否绘制参考线

    /**
     * Last reference line state; onTouchEvent resets it to NONE when the finger lifts.
     */
    protected ReferenceLineOrientation orientationEnum = ReferenceLineOrientation.NONE; // 参考线方向

    private TransformGestureListener gestureListener; // 手势监听器

    private TransformScaleListener scaleListener; // 手势监听器

    private TransformRotateListener rotateListener;


    /****************************事件修饰符****************************** */

    protected boolean confirmRotate(RotateDetector sender) {
        // Rotation needs at least two pointers in the latest event and the current play time
        // within the material.
        if (event == null) {
            return false;
        }
        long playerPosition = touchView.getPlayTime().getPlayTime(); // 获得当前播放时
        return selectMaterial.contains(playerPosition)
                && event.getPointerCount() >= 2;
    }

    protected boolean confirmScale(ScaleGestureDetector sender) {
        long playerPosition = touchView.getPlayTime().getPlayTime(); // 获得当前播放时
        if (event == null) {
            return false;
        }
        return selectMaterial.contains(playerPosition)
                && event.getPointerCount() >= 2;
    }

    /**
     * Scroll is judged by the gesture's first down event: only a one-finger start moves the
     * material, so a pinch does not also drag it.
     */
    protected boolean confirmScroll(MotionEvent firstEvent, MotionEvent event, float distanceX, float distanceY) {
        if (firstEvent == null) {
            return false;
        }
        long playerPosition = touchView.getPlayTime().getPlayTime(); // 获得当前播放时
        return selectMaterial.contains(playerPosition)
                && firstEvent.getPointerCount() == 1;
    }

    /**
     * Only checks that a touch has been seen and that the material is showing at the current play
     * time; the tap's own event is not examined.
     */
    protected boolean confirmSingleTapUp(MotionEvent event) {
        long playerPosition = touchView.getPlayTime().getPlayTime(); // 获得当前播放时
        if (this.event == null) {
            return false;
        }
        return selectMaterial.contains(playerPosition);
    }

    /*****************************事件处理***********************************/

    protected boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    protected void onDoubleTap(MotionEvent e) {
    }

    protected void onScale(ScaleGestureDetector sender) {

    }

    protected void onRotate(RotateDetector sender) {

    }

    protected void onScroll(MotionEvent firstEvent, MotionEvent event, float distanceX, float distanceY) {

    }

    /**
     * Per axis, a small step (under 15) while the offset is already under 20 from centre snaps the
     * offset to exactly zero instead of applying the step. For example, offset x 12 with step 5
     * translates by -12. Exact zero is what showCenterLine treats as centred.
     */
    protected void onPostTranslate(float trX, float trY) {
        MatrixTransform transform = selectMaterial.getTransform();
        float[] position = transform.getTranslation();
        if ((Math.abs(trX) < 15 && Math.abs(position[0]) < 20)){
            transform.translate(-position[0], 0f); // 贴近中心时吸附居中
        }else {
            transform.translate(trX, 0f);
        }
        if ((Math.abs(trY) < 15 && Math.abs(position[1]) < 20)){
            transform.translate(0f, -position[1]); // 贴近中心时吸附居中
        }else {
            transform.translate(0f, trY);
        }
    }

    protected void onPostScale(float scaleX, float scaleY) {
        selectMaterial.getTransform().postScale(scaleX, scaleY);
    }

    /**
     * Snapping only applies to slow turns of at most 1 degree per event. If the current rotation
     * lies within 2 degrees of a multiple of 90 between -360 and 360, it is turned onto that
     * multiple and the event's rotation is discarded. For example, 89 with 0.5 turns by 1 to reach
     * 90. Otherwise the rotation is applied as is.
     */
    protected void onPostRotate(float rotation) {
        MatrixTransform transform = selectMaterial.getTransform();
        boolean isMatch = false;
        if (Math.abs(rotation) <= 1){
            float matRotation = transform.getRotation();
            for (int i = -360; i <= 360; i += 90) {
                if (Math.abs(i - matRotation) < 2) {  // 当角度差小于2度时，也就是贴近刻度线时。
                    transform.rotate(i - matRotation); // 居中
                    isMatch = true;
                }
            }
        }
        if (!isMatch)
            transform.rotate(rotation);
    }

    /**
     * 设置参考线是否显示
     */
    protected void setReferenceLineState(boolean isDraw) {
        this.isDrawReferenceLine = isDraw;
    }

    private void requestRender() {
        touchView.getProjectX().notifyProjectEvent(ProjectX.ProjectEvent.REQUEST_RENDER);
    }

    /**
     * Reports which centre lines the material sits on, but only when reference lines are enabled.
     * A zero x offset gives VERTICAL, a zero y offset gives HORIZONTAL, both give
     * HORIZONTAL_AND_VERTICAL, and otherwise NONE.
     */
    protected void showCenterLine() {
        MatrixTransform transform = selectMaterial.getTransform();
        float[] transformsArray = transform.getTranslation();
        float tX = transformsArray[0]; // 移动距离
        float tY = transform.getTranslation()[1]; // 移动距离
        if (isDrawReferenceLine) {
            boolean verticalCenter = tX == 0;
            boolean horizontalCenter = tY == 0;

            ReferenceLineOrientation templateOrientation = ReferenceLineOrientation.NONE;
            if (horizontalCenter && verticalCenter)
                templateOrientation = ReferenceLineOrientation.HORIZONTAL_AND_VERTICAL;
            else if (horizontalCenter)
                templateOrientation = ReferenceLineOrientation.HORIZONTAL;
            else if (verticalCenter)
                templateOrientation = ReferenceLineOrientation.VERTICAL;
            onReferenceLineChange(templateOrientation);
        }
    }


    protected Path getShowPanelPath() {
        return null;
    }

    /**
     * Builds a region from the path, clipped to its bounds, and tests the point truncated to
     * integers. A null path counts as not containing it.
     */
    public boolean containsTouchPath(Path path, float ex, float ey) {
        boolean isContainsTouch = false;
        Region region = new Region();
        if (path != null) {
            RectF rectF = new RectF();
            path.computeBounds(rectF, true);  // 计算指定范围
            region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));  //设置构建区域
            isContainsTouch = region.contains((int) ex, (int) ey);
        }
        return isContainsTouch;
    }

    protected abstract void onReferenceLineChange(ReferenceLineOrientation orientation);

    @Override
    public TransformGestureListener getGestureListener() {
        return gestureListener;
    }

    @Override
    public ScaleGestureDetector.OnScaleGestureListener getScaleListener() {
        return scaleListener;
    }

    @Override
    public RotateDetector.RotateListener getRotateListener() {
        return rotateListener;
    }


    /**
     * Skips drawing when there is no play time or the outline's material is not visible now.
     * Reference lines and the inner border are clipped to the play rectangle. The outer border is
     * drawn after the canvas is restored, so it may extend past the video.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (touchView.getPlayTime() == null)
            return;
        if (!screenShape.isVisibleAt(touchView.getPlayTime().getPlayTime())) {
            return;
        }
        if (MaterialChecks.isTransformable(selectMaterial))
            updateTransformPanel();
        // 裁剪绘制范围
        int saveCount = canvas.save();
        canvas.clipRect(playRect);
        drawReferenceLine(canvas); // 绘制标准线

        drawBorderInterior(canvas); // 绘制内部边框

        canvas.restoreToCount(saveCount);
        drawBorderExterior(canvas); // 绘制外部边框
    }

    /**
     * 绘制参考线
     */
    protected abstract void drawReferenceLine(Canvas canvas);

    /**
     * 绘制素材边框内部
     */
    protected abstract void drawBorderInterior(Canvas canvas);


    protected abstract void drawBorderExterior(Canvas canvas);



    /**
     * Must see each event before the detectors do: it stores the event for the confirm methods and
     * clears the reference lines on finger up. Always consumes the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.event = event;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isDrawReferenceLine) {
                orientationEnum = ReferenceLineOrientation.NONE;
                onReferenceLineChange(orientationEnum);
                notifyRequestRender();
            }
        }
        return true;
    }


    @Override
    public void onUpdate(ProjectX sender, ProjectX.ProjectEvent event) {
        updateTransformPanel();
    }

    @Override
    protected void onInit() {
        screenShape = new ScreenShape(selectMaterial);
        parentPart = touchView.getRootPart();
        measure = new PointMapper(selectMaterial);
        gestureListener = new TransformGestureListener();
        scaleListener = new TransformScaleListener();
        rotateListener = new TransformRotateListener();
    }


    /**
     * Posting defers the render request to the view's thread; does nothing without a view.
     */
    protected void notifyRequestRender() {
        if (touchView != null) {
            touchView.post(this::requestRender);
        }
    }

    /**
     * Rebuilds the outline in view coordinates with the same square-canvas mapping as selection,
     * but measured against the root part captured in onInit. Skips when the material has no parent
     * or onInit has not run.
     */
    protected void updateTransformPanel() {

        if (selectMaterial.getParent() == null)
            return;

        if (measure == null)
            return;
        if (screenShape == null)
            return;

        List<Vertex2d> vertex2dList = measure.getShapePoints(parentPart);

        screenShape.clear(); // 清除所有的点

        for (Vertex2d p : vertex2dList) {
            float[] pointArr = measure.normalizePoint(shapeCanvasRect.width(), p).toArrays();
            Matrix matrix = new Matrix();
            matrix.setTranslate(shapeCanvasRect.left, shapeCanvasRect.top);
            matrix.mapPoints(pointArr);

            screenShape.addPoint(new Vertex2d(pointArr[0], pointArr[1]));
        }

    }

    /**
     * 参考线方向枚举
     */
    public enum ReferenceLineOrientation {
        NONE, HORIZONTAL, VERTICAL, HORIZONTAL_AND_VERTICAL
    }


    public ScreenShape getScreenShape() {
        return screenShape;
    }

    /**
     * pressed ties a single tap to a preceding down. doubleTapLocked suppresses single-tap
     * handling while a double tap is being processed.
     */
    private class TransformGestureListener extends GestureDetector.SimpleOnGestureListener {

        boolean pressed = false;

        boolean doubleTapLocked = false;

        /**
         * A Handler created with no looper binds to the thread that runs onInit, so delayed tap
         * callbacks run there.
         */
        Handler handler = new Handler();

        @Override
        public boolean onDown(MotionEvent e) {
            pressed = true;
            return true;
        }

        private void handleSingleTap(MotionEvent e) {
            if (!doubleTapLocked && !TransformPanel.this.onSingleTapUp(e)) {
                touchView.setNowPanel(touchView.getMaterialChooser()); // 默认回到选择模式
            }
        }

        /**
         * The lock lasts 300 ms. A single tap is scheduled 150 ms after the first tap's release,
         * so when the second tap follows quickly, that handling finds the lock set and is skipped.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (!doubleTapLocked) {
                doubleTapLocked = true;
                TransformPanel.this.onDoubleTap(e);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleTapLocked = false;
                    }
                }, 300);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent firstEvent, MotionEvent event, float distanceX, float distanceY) {
            // distanceX and distanceY are previous minus current position, so they are negated to
            // follow the finger. Pixels are scaled so the square canvas width spans 2000 transform
            // units; for example, width 1000 makes a 10 px drag move 20. The subclass hook runs
            // whether or not the material moved.
            if (confirmScroll(firstEvent, event, distanceX, distanceY)) {
                final float scale = 2000f / shapeCanvasRect.width();
                onPostTranslate(-distanceX * scale, -distanceY * scale);
                showCenterLine();
                notifyRequestRender();
            }
            TransformPanel.this.onScroll(firstEvent, event, distanceX, distanceY);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap inside the panel path, or with no path at all, is handled after 150 ms so a
            // double tap can cancel it. A tap outside goes straight to the subclass and, if the
            // subclass does not handle it, returns to the material chooser.
            if (confirmSingleTapUp(e) && pressed) {
                Path path = getShowPanelPath();
                if (path == null || containsTouchPath(path, e.getX(), e.getY())) {
                    handler.postDelayed(() -> handleSingleTap(e), 150);
                } else if (!TransformPanel.this.onSingleTapUp(e)) {
                    touchView.setNowPanel(touchView.getMaterialChooser()); // 默认回到选择模式
                }
            }
            pressed = false;
            return true;
        }
    }

    private class TransformScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Applies the detector's frame-to-frame factor equally on both axes.
            if (confirmScale(detector)) {
                float scale = detector.getScaleFactor();
                onPostScale(scale, scale);
                notifyRequestRender();
            }

            TransformPanel.this.onScale(detector);
            return true;
        }
    }

    private class TransformRotateListener extends RotateDetector.SimpleRotateListener {
        @Override
        public boolean onRotate(RotateDetector sender) {

            // The detector's rotation value is passed straight to onPostRotate, which treats
            // values of at most 1 degree as slow enough to snap.
            if (confirmRotate(sender)) {
                float rotation = sender.getRotation();

                onPostRotate(rotation);
                notifyRequestRender();

            }

            TransformPanel.this.onRotate(sender);

            return true;
        }
    }

}
