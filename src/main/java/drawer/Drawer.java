package drawer;

import android.graphics.Canvas;

/**
 * Something whose picture is painted on a Canvas by a callback.
 */
public interface Drawer {

    void setDrawCallback(Callback callback);

    interface Callback {
        void onDraw(Canvas canvas);
    }
}
