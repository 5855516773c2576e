/*
 * Represents a cell whose outline is drawPath, a path in the cell's own coordinates that is shared
 * with an ImageLayoutDrawer from construction. setLocationRect, setPaddingLayout and
 * setLayoutRound each call rebuildPath. rebuildPath moves a copy of locationRect to the origin and
 * runs every handler through PathPointHelper. Unless there is exactly one handler, it then sets
 * drawPath to that rectangle.
 */
package mobi.alriro.lib.collage.core;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import util.PathPointHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.collage.draw.ImageLayoutDrawer;

public class ShapePathImageLayout extends ImageLayout {

    public ShapePathImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawer();
    }

    public ShapePathImageLayout(Context context) {
        super(context);
        initDrawer();
    }

    // Both constructors create the handler list and drawer; rebuildPath needs the handler list to
    // be non-null.
    private void initDrawer() {
        this.handlers = new ArrayList<Object>();
        // drawPath is initialized at its declaration, which runs before this constructor body, so
        // the drawer receives that existing instance.
        pathDrawer = new ImageLayoutDrawer(this, drawPath);
        this.setLayoutDraw(pathDrawer);
    }

    private ImageLayoutDrawer pathDrawer;

    /**
     * The Draw path.
     */
    protected Path drawPath = new Path();
    protected float layoutRound;
    protected List<Object> handlers;


    public void rebuildPath() {
        RectF locRect = new RectF();
        // Works on a copy so locationRect keeps its position; subtracting left and top turns (30,
        // 40, 130, 90) into (0, 0, 100, 50).
        locRect.set(locationRect);
        float ol = locRect.left;
        float ot = locRect.top;
        locRect.top -= ot;
        locRect.bottom -= ot;

        locRect.left -= ol;
        locRect.right -= ol;

        RectF drawLocationRect = new RectF(locRect);

        this.drawPath.reset();

        for (Iterator localIterator = this.handlers.iterator(); localIterator.hasNext(); ) {
            Object localObject = localIterator.next();
            PathPointHelper.process(localObject);
        }

        // Any handler count other than one, including zero, falls through to the rectangle
        // outline.
        if (this.layoutRound != 0 && this.handlers.size() == 1) {
            PathPointHelper.process(this.handlers.get(0));
        } else if (this.handlers.size() == 1) {
            PathPointHelper.process(this.handlers.get(0));
        } else {
            // Counter-clockwise rectangle covering the whole cell in local coordinates, after
            // which the method returns.
            this.drawPath.addRect(drawLocationRect, Path.Direction.CCW);
            drawPath.close();
            return;
        }
    }

    public Path getDrawPath() {
        return this.drawPath;
    }

    public void setLayoutRound(float paramFloat) {
        this.layoutRound = paramFloat;
        rebuildPath();
        invalidate();
    }

    @Override
    public void setLocationRect(RectF iRect) {
        super.setLocationRect(iRect);
        rebuildPath();
    }

    @Override
    public void setPaddingLayout(float paramFloat) {
        super.setPaddingLayout(paramFloat);
        // Rebuilds after super has applied the padding, then requests a new layout pass.
        rebuildPath();
        requestLayout();
    }

}
