/*
 * Draws a stroked frame over the selected collage cell. As a cell listener, it copies the cell's
 * location rect into its own rect on a select or a tap, then shows itself. It hides on a cancelled
 * touch, and setLocationRect places the frame directly. The stored cell is kept only for callers
 * and plays no part in drawing.
 */
package mobi.alriro.lib.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import mobi.alriro.lib.collage.core.ImageLayout;

/**
 * The frame drawn round the selected collage cell. It listens to that cell and follows it.
 */
public class SelectedLayout extends View implements ImageLayout.LayoutSelectListener {

    private ImageLayout selectedImageLayout;
    /**
     * Copied into, not shared, so a later change to a cell's or caller's rect does not move the
     * frame until the next call.
     */
    private final RectF locationRect = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SelectedLayout(Context context) {
        this(context, null);
    }

    public SelectedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#B6FA2D"));
        paint.setStrokeWidth(6f);
    }

    public ImageLayout getSelectedImageLayout() {
        return selectedImageLayout;
    }

    public void setSelectedImageLayout(ImageLayout imageLayout) {
        selectedImageLayout = imageLayout;
    }

    public void setLocationRect(RectF rect) {
        locationRect.set(rect);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(locationRect, paint);
    }

    @Override
    public void onSelectedLayout(ImageLayout imageLayout) {
        imageLayout.fillLocationRect(locationRect);
        setVisibility(VISIBLE);
        invalidate();
    }

    @Override
    public void onTapLayout(ImageLayout imageLayout) {
        onSelectedLayout(imageLayout);
    }

    @Override
    public void onCancelSelect(ImageLayout imageLayout) {
        // INVISIBLE keeps the view's space and its last rect; the next selection refills the rect
        // before showing it.
        setVisibility(INVISIBLE);
    }
}
