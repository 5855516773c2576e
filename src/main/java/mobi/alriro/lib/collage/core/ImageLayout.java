package mobi.alriro.lib.collage.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.collage.draw.CanvasDrawer;

/**
 * One cell of a collage: a picture placed in the cell's location (a rect of the collage) by its
 * image matrix, drawn by the cell's drawer (which masks it to the cell's shape). A tap tells the
 * listener, a drag moves the picture inside the cell.
 */
public class ImageLayout extends ImageView {

    public interface LayoutSelectListener {
        void onSelectedLayout(ImageLayout imageLayout);

        void onTapLayout(ImageLayout imageLayout);

        void onCancelSelect(ImageLayout imageLayout);
    }

    protected RectF locationRect = new RectF();
    private float paddingLayout;
    private Bitmap mBitmap;
    private CanvasDrawer layoutDraw;
    private LayoutSelectListener layoutListener;
    private boolean isMaskColor;
    private int maskColor;
    private boolean scrolling;
    private boolean highlighted;
    private float lastX, lastY, downX, downY;

    public ImageLayout(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public ImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * The picture fills the cell, cropped from its centre.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        mBitmap = bm;
        super.setImageBitmap(bm);
        fitImage();
    }

    private void fitImage() {
        if (mBitmap == null || locationRect.width() <= 0 || locationRect.height() <= 0)
            return;
        float scale = Math.max(locationRect.width() / mBitmap.getWidth(), locationRect.height() / mBitmap.getHeight());
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        m.postTranslate((locationRect.width() - mBitmap.getWidth() * scale) / 2,
                (locationRect.height() - mBitmap.getHeight() * scale) / 2);
        setImageMatrix(m);
    }

    public Bitmap getmBitmap() {
        return mBitmap;
    }

    /**
     * True when a picture is placed, so the mask is where picture and shape overlap.
     */
    public boolean hasBitmap() {
        return mBitmap != null;
    }

    /**
     * True while the picture is being dragged.
     */
    public boolean isScrolling() {
        return scrolling;
    }

    /**
     * True while the cell is highlighted (a drop target when cells are swapped).
     */
    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        invalidate();
    }

    /**
     * True when the mask colour is laid over the cell.
     */
    public boolean isMaskColor() {
        return isMaskColor;
    }

    public int getMaskColor() {
        return maskColor;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    public void setIsMaskColor(boolean isMaskColor) {
        this.isMaskColor = isMaskColor;
    }

    public void setLayoutDraw(CanvasDrawer layoutDraw) {
        this.layoutDraw = layoutDraw;
    }

    public void setLayoutListener(LayoutSelectListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    /**
     * The cell moves to the rect of its collage (in a RelativeLayout) and its picture is fitted
     * again.
     */
    public void setLocationRect(RectF rect) {
        locationRect.set(rect);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) rect.width(), (int) rect.height());
        lp.leftMargin = Math.round(rect.left);
        lp.topMargin = Math.round(rect.top);
        setLayoutParams(lp);
        fitImage();
    }

    public void setPaddingLayout(float paddingLayout) {
        this.paddingLayout = paddingLayout;
    }

    public float getPaddingLayout() {
        return paddingLayout;
    }

    public void fillLocationRect(RectF rect) {
        rect.set(locationRect);
    }

    /**
     * The cell's edges, inside its padding.
     */
    public void checkEdges(RectF rect) {
        rect.set(locationRect);
        rect.inset(paddingLayout, paddingLayout);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (layoutDraw != null)
            layoutDraw.draw(canvas);
        else
            super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = downX = event.getX();
                lastY = downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling && Math.hypot(event.getX() - downX, event.getY() - downY) > 10)
                    scrolling = true;
                if (scrolling && mBitmap != null) {
                    Matrix m = new Matrix(getImageMatrix());
                    m.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(m);
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!scrolling && layoutListener != null)
                    layoutListener.onTapLayout(this);
                scrolling = false;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                scrolling = false;
                if (layoutListener != null)
                    layoutListener.onCancelSelect(this);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
