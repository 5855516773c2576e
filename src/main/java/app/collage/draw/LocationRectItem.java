/*
 * Sticker item that copies its location rectangle into its own RectF and reports a null name.
 */
package app.collage.draw;

import android.graphics.RectF;

import layout.StickerLayoutItem;

public class LocationRectItem implements StickerLayoutItem {

    @Override
    public String getName() {
        return null;
    }

    private RectF rect = new RectF();

    @Override
    public void setLocationRect(RectF rect) {
        this.rect.set(rect);
    }
}
