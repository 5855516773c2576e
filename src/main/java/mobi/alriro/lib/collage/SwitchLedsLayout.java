package mobi.alriro.lib.collage;

import android.content.Context;
import android.widget.ImageView;

/**
 * The picture of a collage cell lifted to be swapped with another: drags move it over the
 * collage.
 */
public class SwitchLedsLayout extends ImageView {

    public SwitchLedsLayout(Context context) {
        super(context);
    }

    public void dragUp(float distance) {
        setTranslationY(getTranslationY() + distance);
    }

    public void dragDown(float distance) {
        setTranslationY(getTranslationY() + distance);
    }

    public void dragLeft(float distance) {
        setTranslationX(getTranslationX() + distance);
    }

    public void dragRight(float distance) {
        setTranslationX(getTranslationX() + distance);
    }
}
