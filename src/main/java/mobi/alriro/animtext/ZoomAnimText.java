package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.graphics.Canvas;

/**
 * The text grows from nothing to its size about its centre in 500 ms, and shrinks away in the
 * last 500 ms.
 */
public class ZoomAnimText extends AnimText {
    private static final long ZOOM = 500;
    private float zoom = 1f;

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        zoom = 1f;
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        zoom = 0f;
    }

    /**
     * Every character adds the same animator of this text's zoom, as the camera effect does.
     */
    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        ObjectAnimator grow = ObjectAnimator.ofFloat(this, "zoom", 0f, 1f);
        grow.setDuration(ZOOM);
        charAnim.addStartAnim(grow);
        charAnim.setStartAnimDuration(ZOOM);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
        ObjectAnimator shrink = ObjectAnimator.ofFloat(this, "zoom", 1f, 0f);
        shrink.setDuration(ZOOM);
        charAnim.addEndAnim(shrink);
        charAnim.setEndAnimDuration(ZOOM);
    }

    @Override
    public void onDraw(Canvas canvas, long currentTime) {
        // Every character carries the same zoom animator: bringing the first to this time makes the
        // zoom the current one.
        if (!charAnimList.isEmpty()) {
            charAnimList.get(0).onPreDraw(currentTime);
        }
        canvas.save();
        canvas.scale(zoom, zoom, width / 2f, height / 2f);
        super.onDraw(canvas, currentTime);
        canvas.restore();
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    @Override
    public long getStartAnimDuration() {
        return ZOOM;
    }
}
