package layout;

import android.graphics.RectF;

/**
 * An item placed in a collage layout.
 */
public interface StickerLayoutItem {

    String getName();

    void setLocationRect(RectF rect);
}
