package mobi.alriro.lib.view.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import android.widget.ImageView;

/**
 * An image view that draws nothing rather than fail when its bitmap was recycled elsewhere (list
 * thumbnails are recycled while their rows may still be drawn).
 */
public class IgnoreRecycleImageView extends ImageView {

    public IgnoreRecycleImageView(Context context) {
        super(context);
    }

    public IgnoreRecycleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        if (d instanceof BitmapDrawable && (((BitmapDrawable) d).getBitmap() == null
                || ((BitmapDrawable) d).getBitmap().isRecycled()))
            return;
        super.onDraw(canvas);
    }
}
