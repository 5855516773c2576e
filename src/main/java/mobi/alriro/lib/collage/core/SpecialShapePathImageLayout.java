/*
 * Represents a cell drawn by a SpecialShapeDrawer around drawPath, an outline in the cell's own
 * coordinates. Changes to location, padding or layoutRound each lead to rebuildPath. rebuildPath
 * shifts a copy of locationRect to the origin and runs all handlers through PathPointHelper.
 * Whenever the handler count is not exactly one, it uses that rectangle as the outline.
 */
package mobi.alriro.lib.collage.core;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import util.PathPointHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.collage.draw.SpecialShapeDrawer;

public class SpecialShapePathImageLayout extends ImageLayout {


	
	/**
	 * Both constructors create this path and the handler list.
	 */
	private Path drawPath;

	public SpecialShapePathImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDrawer();
	}
	public SpecialShapePathImageLayout(Context context) {
		super(context);
		initDrawer();
	}

	/**
	 * The path is created before the drawer so the drawer receives the instance that rebuildPath
	 * later resets in place.
	 */
	private void initDrawer() {
		this.drawPath = new Path();
		this.handlers = new ArrayList<Object>();
		SpecialShapeDrawer specialShapeDrawer = new SpecialShapeDrawer(this,drawPath);
		this.setLayoutDraw(specialShapeDrawer);
	}

	protected List<Object> handlers;

	public void updateView(View cTextView)
	{
	}
	public void rebuildPath() {
		RectF locRect = new RectF();
		// Copy moved to the origin: a location of (30, 40, 130, 90) becomes (0, 0, 100, 50).
		locRect.set(locationRect);
		float ol = locRect.left;
		float ot = locRect.top;
		locRect.top -= ot;
		locRect.bottom -= ot;

		locRect.left -= ol;
		locRect.right -= ol;

		RectF drawLocationRect = new RectF(locRect);

		this.drawPath.reset();

		for (Iterator localIterator = this.handlers.iterator(); localIterator.hasNext();) {
			Object localObject = localIterator.next();
			PathPointHelper.process(localObject);
		}


		// Zero handlers or two or more give the full counter-clockwise rectangle; a single handler
		// is passed to PathPointHelper instead.
		if (this.handlers.size() == 1) {
			PathPointHelper.process(handlers.get(0));
		} else {
			this.drawPath.addRect(drawLocationRect,Path.Direction.CCW);
			drawPath.close();
			return;
		}
	}

//	for draw
	public Path getDrawPath() {
		return this.drawPath;
	}

	public void setLayoutRound(float paramFloat) {
		// Stores the value, rebuilds the outline and invalidates so the cell is redrawn.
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
       updateView(this);
		rebuildPath();
		requestLayout();
	}

	private float layoutRound;
	 
}
