/*
 * Draws a dashed rounded-rectangle border around the selected material's on-screen shape, plus
 * short tick lines at the midpoints of the play area's edges. updateTransformPanel rebuilds one
 * shared path from the screen shape, its rotation and the animScale factor, and both border paints
 * stroke that same path. animShowPanel and animHidePanel change animScale and the paint alphas one
 * step at a time by reposting runnables through MyMaterialTouchView, which repaints after each
 * step. onInit must run before the border can be built or shown, since it creates the path and the
 * paints, which start fully transparent.
 */
package mobi.alriro.myscreenrecorder.view.materialtouch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.graphics.utils.Vertex2d;
import biz.renvania.ffplayerlibx.view.panel.TransformPanel;

import util.DensityUtil;

import project.DefaultProject;

import lock.ScaleLockMaterial;

public class MainTransformPanel extends TransformPanel {

    protected ProjectX projectX;
    protected Context context;
    protected Path path;

    protected float round;//矩形圆角
    protected float padding;//绘制的border与真实素材的外轮廓的距离

    protected Paint exteriorPaint;
    protected Paint interiorPaint;

    /**
     * Scale applied to the border around the shape center; the show animation moves it from above
     * 1 down to 1, and at 1 the border sits just outside the shape.
     */
    protected float animScale = 1.2f;
    protected float animSize;//变化尺寸
    /**
     * Fraction of the interior alpha given to the exterior paint; at full opacity, 255 * 0.8
     * rounds to 204.
     */
    protected float exteriorAlpha = 0.8f;

    /**
     * Dash and gap lengths in pixels for both border paints, set in onInit.
     */
    private float fullLine;
    private float dottedLine;

    protected float touchTestSize;

    private MyMaterialTouchView myTouchView;

    /**
     * Set by any ACTION_MOVE and cleared on ACTION_UP, so it tells whether the current gesture
     * dragged.
     */
    protected boolean isMoved;

    /**
     * Endpoints of the four tick lines, recomputed from playRect on every drawReferenceLine call.
     */
    private float topStartX;
    private float topStartY;
    private float topStopX;
    private float topStopY;
    private float bottomStartX;
    private float bottomStartY;
    private float bottomStopX;
    private float bottomStopY;
    private float leftStartX;
    private float leftStartY;
    private float leftStopX;
    private float leftStopY;
    private float rightStartX;
    private float rightStartY;
    private float rightStopX;
    private float rightStopY;

    protected Paint linePaint;
    /**
     * Length in pixels of each tick line, measured inward from the edge of playRect.
     */
    protected float lineHeight;
    protected float lineWidth;
    protected float height;
    protected float width;

    /**
     * When false, showing jumps straight to the final look and hiding returns at once.
     */
    private boolean isEnableAnim = true;

    private boolean isEnableSingleTap = true;

    public MainTransformPanel(ProjectX projectX) {
        this.projectX = projectX;
    }


    @Override
    protected void updateTransformPanel() {
        // A selected material with no parent leaves both the border and the superclass state
        // untouched, since this return comes before the super call.
        if (selectMaterial.getParent() == null) {
            return;
        }
        super.updateTransformPanel();

        // path is created in onInit, so a call made before init stops here, after the superclass
        // update.
        if (path == null) {
            return;
        }
        // The path is rebuilt from scratch on each call; without reset the old outline would stay
        // and be drawn along with the new one.
        path.reset();

        Vertex2d pivot2d = screenShape.getCenter();

        float px = pivot2d.getX();
        float py = pivot2d.getY();

        // Each half size grows by padding, so the rectangle is 2 * padding wider and taller than
        // the shape: a 100 by 50 shape with padding 3 gives a 106 by 56 rectangle on the same
        // center.
        float halfWidth = screenShape.getWidth() / 2f + padding;
        float halfHeight = screenShape.getHeight() / 2f + padding;

        // The rectangle is built axis-aligned and rotated afterwards, so the rounded corners turn
        // with the shape.
        RectF rectF = new RectF(px - halfWidth, py - halfHeight, px + halfWidth, py + halfHeight);
        path.addRoundRect(rectF, round, round, Path.Direction.CCW);

        Matrix matrix = new Matrix();
        // Rotation and animation scale both pivot on the shape center, so the border stays
        // centered while it shrinks; with animScale 1.1 a 106-wide rectangle is drawn 116.6 wide.
        matrix.postRotate(screenShape.getRotate(), px, py);

        matrix.postScale(animScale, animScale, pivot2d.getX(), pivot2d.getY());

        path.transform(matrix);
        path.close();
    }

    @Override
    protected void drawReferenceLine(Canvas canvas) {
        // Each tick starts at the midpoint of one edge of playRect and runs lineHeight inward; for
        // a play area from x 0 to 1080, the top tick sits at x 540 and runs down from the top
        // edge.
        topStartX = (playRect.right + playRect.left) / 2f;
        topStartY = playRect.top;
        topStopX = (playRect.right + playRect.left) / 2f;
        topStopY = playRect.top + lineHeight;
        bottomStartX = (playRect.right + playRect.left) / 2f;
        bottomStartY = playRect.bottom;
        bottomStopX = (playRect.right + playRect.left) / 2f;
        bottomStopY = playRect.bottom - lineHeight;
        leftStartX = playRect.left;
        leftStartY = (playRect.bottom + playRect.top) / 2f;
        leftStopX = playRect.left + lineHeight;
        leftStopY = (playRect.bottom + playRect.top) / 2f;
        rightStartX = playRect.right - lineHeight;
        rightStartY = (playRect.bottom + playRect.top) / 2f;
        rightStopX = playRect.right;
        rightStopY = (playRect.bottom + playRect.top) / 2f;

        // Any other orientation value, null included, draws nothing, though the endpoints above
        // are still updated.
        if (orientationEnum == ReferenceLineOrientation.HORIZONTAL_AND_VERTICAL) {
            drawHorizontalReferenceLine (canvas);
            drawVerticalReferenceLine(canvas);
        } else if (orientationEnum == ReferenceLineOrientation.HORIZONTAL) {
            drawHorizontalReferenceLine(canvas);
        } else if (orientationEnum == ReferenceLineOrientation.VERTICAL) {
            drawVerticalReferenceLine(canvas);
        }
    }

    /**
     * Draws the two ticks on the horizontal center line, entering from the left and right edges.
     */
    protected void drawHorizontalReferenceLine(Canvas canvas) {
        canvas.drawLine(leftStartX, leftStartY,leftStopX,leftStopY, linePaint);
        canvas.drawLine(rightStartX, rightStartY,rightStopX,rightStopY, linePaint);
    }

    /**
     * Draws the two ticks on the vertical center line, entering from the top and bottom edges.
     */
    protected void drawVerticalReferenceLine(Canvas canvas) {
        canvas.drawLine(topStartX, topStartY,topStopX,topStopY, linePaint);
        canvas.drawLine(bottomStartX, bottomStartY,bottomStopX,bottomStopY, linePaint);
    }

    @Override
    protected void onInit() {
        // touchView is read only after the superclass init, because the context and every dip size
        // below come from it.
        super.onInit();
        context = touchView.getContext();
        // Both border paints use a dash pattern of 5dp on and 5dp off.
        fullLine = DensityUtil.dip2px(context, 5);
        dottedLine = DensityUtil.dip2px(context, 5);

        interiorPaint = new Paint();
        interiorPaint.setStyle(Paint.Style.STROKE);
        interiorPaint.setStrokeWidth(DensityUtil.dip2px(context, 2));
        interiorPaint.setColor(Color.parseColor("#e0e0e0"));
        interiorPaint.setAntiAlias(true);
        // Alpha starts at 0, so the border stays invisible until animShowPanel raises it.
        interiorPaint.setAlpha(0);
        interiorPaint.setPathEffect(new DashPathEffect(new float[]{fullLine, dottedLine, fullLine, dottedLine}, 0));

        exteriorPaint = new Paint();
        exteriorPaint.setStyle(Paint.Style.STROKE);
        exteriorPaint.setStrokeWidth(DensityUtil.dip2px(context, 2));
        exteriorPaint.setColor(Color.parseColor("#e0e0e0"));
        exteriorPaint.setAntiAlias(true);
        exteriorPaint.setAlpha(0);
        exteriorPaint.setPathEffect(new DashPathEffect(new float[]{fullLine, dottedLine, fullLine, dottedLine}, 0));

        path = new Path();

        round = DensityUtil.dip2px(context, 2);//圆角
        padding = DensityUtil.dip2px(context, 1);//外轮廓与真实素材的距离
        animSize = DensityUtil.dip2px(context, 10);//变化尺寸
        touchTestSize = DensityUtil.dip2px(context, 11);

        // myTouchView stays null unless the host view is a MyMaterialTouchView, and both animation
        // methods post through it whenever animations are enabled.
        if (touchView instanceof MyMaterialTouchView) {
            myTouchView = (MyMaterialTouchView) touchView;
        }

        lineWidth = DensityUtil.dip2px(context,1);
        lineHeight = DensityUtil.dip2px(context,40);

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DensityUtil.dip2px(context, 1));
        linePaint.setColor(Color.parseColor("#4CFCD5"));
        linePaint.setAntiAlias(true);
    }

    /**
     * Cubic ease-out: b + c * ((t/d - 1)^3 + 1). It gives b at t = 0 and b + c at t = d, rising
     * fast and then slowing; for t = 75, d = 150, c = 255, b = 0 it gives 255 * (1 - 0.125) =
     * 223.125. The assignment to t inside the expression changes only the local parameter.
     */
    public double easeOut(double t, double b, double c, double d) {
        return c * ((t = t / d - 1) * t * t + 1) + b;
    }

    /**
     * Both borders stroke the same path and differ only in their paints' alpha.
     */
    @Override
    public void drawBorderInterior(Canvas canvas) {
        canvas.drawPath(path, interiorPaint);
    }


    @Override
    public void drawBorderExterior(Canvas canvas) {
        canvas.drawPath(path, exteriorPaint);
    }

    /**
     * Fades the border out over 150 ms and then asks the view to drop this panel from the list of
     * panels it still draws while they hide.
     */
    public void animHidePanel() {
        if (!isEnableAnim) {
            return;
        }

        myTouchView.runInMainAndRepaint(new Runnable() {
            final long durationMs = 150;
            long startTime = -1;

            @Override
            public void run() {
                // The clock starts on the first step the handler runs, not when this method is
                // called.
                if (startTime == -1) {
                    startTime = System.currentTimeMillis();
                }

                long escapMillis = System.currentTimeMillis() - startTime;

                // Elapsed time is clamped to the duration, so the last step lands exactly on alpha
                // 0; at 75 ms alpha is (int)(255 - 223.125) = 31 and the exterior gets round(31 *
                // 0.8) = 25.
                double value = Math.min(durationMs, escapMillis);
                int alpha = (int) (255 - easeOut(value, 0, 255, durationMs));

                interiorPaint.setAlpha(alpha);
                exteriorPaint.setAlpha(Math.round(alpha * exteriorAlpha));


                // Each step reposts the same runnable, which keeps its startTime, until the
                // duration is reached.
                if (value < durationMs) {
                    myTouchView.runInMainAndRepaint(this);
                } else {
                    myTouchView.delHideAnimPanel(MainTransformPanel.this);
                }

            }
        });

    }


    /**
     * Fades the border in over 300 ms while shrinking it from slightly larger than the shape down
     * to its real size; with animations off it jumps to the end state and rebuilds the path at
     * scale 1.
     */
    public void animShowPanel() {
        if (!isEnableAnim) {
            interiorPaint.setAlpha(255);
            exteriorPaint.setAlpha(Math.round(exteriorAlpha * 255));
            animScale = 1f;
            updateTransformPanel();
            return;
        }


        Matrix matrix = new Matrix();

        float bWidth = screenShape.getWidth();
        float bHeight = screenShape.getHeight();

        // The start scale adds animSize to the larger side of the shape: with a 200 by 100 shape
        // and animSize 20, from = 220 / 200 = 1.1.
        float size = Math.max(bWidth, bHeight);

        final double from = (size + animSize) / size;

        // Both paints are cleared before the first step is posted, so the border doesn't show at
        // its previous alpha in the meantime.
        exteriorPaint.setAlpha(0);
        interiorPaint.setAlpha(0);

        myTouchView.runInMainAndRepaint(new Runnable() {
            long startTime = -1;
            final long durationMs = 300;

            @Override
            public void run() {
                if (startTime == -1) {
                    startTime = System.currentTimeMillis();
                }

                long escapMillis = System.currentTimeMillis() - startTime;

                double value = Math.min(durationMs, escapMillis);
                float alpha = (float) easeOut(value, 0, 255, durationMs);

                // animScale eases from 'from' at 0 ms to exactly 1 at 300 ms; at 150 ms with from
                // = 1.1 it is 1.1 - 0.1 * 0.875 = 1.0125.
                animScale = (float) (from - easeOut(value, 0, from - 1, durationMs));//正在执行的动画比例

                // The path must be rebuilt on every step because animScale has changed.
                updateTransformPanel();

                interiorPaint.setAlpha((int) alpha);
                exteriorPaint.setAlpha(Math.round(alpha * exteriorAlpha));


                if (value < durationMs) {
                    myTouchView.runInMainAndRepaint(this);
                } else {
                    // The final step writes the end state outright, so the border settles at full
                    // alpha and scale 1 whatever the eased values rounded to.
                    interiorPaint.setAlpha(255);
                    exteriorPaint.setAlpha(Math.round(exteriorAlpha * 255));
                    animScale = 1f;
                    updateTransformPanel();
                }

            }
        });

    }

    @Override
    protected void onPostScale(float x, float y) {
        // For scale-locked materials, only the x scale is checked. Once a step brings it closer to
        // 1 and within 0.008 of it, both axes are set to exactly 1. For example, 0.995 * 1.004 =
        // 0.99898 snaps to 1. The superclass scaling is skipped.
        if (selectMaterial.getMainMaterial() instanceof ScaleLockMaterial) {
            // snap back to the original scale when close to it
            if (Math.abs(1 - selectMaterial.getTransform().getScale()[0] * x) < Math.min(0.008f, Math.abs(1 - selectMaterial.getTransform().getScale()[0]))) {
                selectMaterial.getTransform().setScale(1f, 1f);
            } else {
                // Steps that move the scale away from 1, or stay outside the 0.008 band, pass both
                // factors to the transform; for example 1.02 * 1.01 = 1.0302 is applied as it is.
                selectMaterial.getTransform().postScale(x, y);
            }
        } else {
            super.onPostScale(x, y);
        }
    }

    @Override
    protected boolean confirmSingleTapUp(MotionEvent e) {
        // With single taps disabled the superclass is never asked, and no tap is confirmed.
        if (isEnableSingleTap) {
            return super.confirmSingleTapUp(e);
        } else {
            return false;
        }
    }

    @Override
    protected void onReferenceLineChange(ReferenceLineOrientation orientationEnum) {
        // Only stores the orientation; drawReferenceLine reads it on the next draw.
        this.orientationEnum = orientationEnum;
    }

    @Override
    protected void iniShapeCanvasRect() {
        // The border is rebuilt right after the superclass recomputes the shape's canvas rect, so
        // it matches the new geometry.
        super.iniShapeCanvasRect();
        updateTransformPanel();
    }

    /**
     * Always returns true, whatever the superclass returns, so this panel keeps getting the rest
     * of the gesture; isMoved records any ACTION_MOVE and is cleared on ACTION_UP for the next
     * gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            isMoved = true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isMoved) {
                if (selectMaterial != null) {
                    boolean isDefaultProject = projectX instanceof DefaultProject;
                }
            }
            isMoved = false;
        }
        return true;
    }

    public void setEnableAnim(boolean enableAnim) {
        isEnableAnim = enableAnim;
    }

    public void setEnableSingleTap(boolean enableSingleTap) {
        isEnableSingleTap = enableSingleTap;
    }
}
