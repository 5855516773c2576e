/*
 * Tilts the whole text block back in 3D and pushes it away as translateZ grows from 0 to 80 dp
 * over time. The base class then draws the chars through that transform. The animators target this
 * object, so one shared translateZ moves every char.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;

import util.DensityUtil;

import app.player.GlobalConfig;

public class Camera3DAnimText extends AnimText {
    private Matrix matrix;
    private Camera camera;
    private float translateZ = 0;

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {

    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    public long getStartAnimDuration() {
        return time;
    }

    public float getTranslateZ() {
        return translateZ;
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        matrix = new Matrix();
        // onDraw uses these, so at least one rebuild with a char must run before drawing.
        camera = new Camera();
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {

    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        // One animator is added per char, and all of them set the same translateZ on this object.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translateZ", 0, DensityUtil.dpToPx(GlobalConfig.context, 80));
        objectAnimator.setDuration(time);
        charAnim.addStartAnim(objectAnimator);
        charAnim.setStartAnimDuration(time);
    }

    @Override
    public void onDraw(Canvas canvas, long currentTime) {
        matrix.reset();
        camera.save();
        camera.rotateX(75);
        camera.translate(0, getTranslateZ(), getTranslateZ() / 6);
        camera.getMatrix(matrix);
        camera.restore();

        // Moves the pivot to the bottom centre. For a 400 by 100 box, the tilt turns about (200,
        // 100).
        matrix.preTranslate(-getWidth() / 2, -getHeight());
        matrix.postTranslate(getWidth() / 2, getHeight());
        canvas.concat(matrix);
        super.onDraw(canvas, currentTime);
    }

    public void setTranslateZ(float translateZ) {
        this.translateZ = translateZ;
    }
}
