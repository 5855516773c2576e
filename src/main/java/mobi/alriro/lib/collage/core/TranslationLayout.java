/*
 * Represents a cell whose clip outline is built from curves, each either a single start point or
 * three points forming a cubic segment. setPaddingLayout records locationRect's width on its first
 * call. It then scales every curve point by the ratio of the new padded width to the previous one
 * and calls rebuildPath. rebuildPath passes the closed path to pathDrawer as its clip path.
 */
package mobi.alriro.lib.collage.core;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;

import java.util.Iterator;
import java.util.List;

import app.collage.draw.ImageLayoutDrawer;

public class TranslationLayout extends ImageLayout {
	
	/**
	 * -1 marks that no base width has been taken yet; the first setPaddingLayout replaces it.
	 */
	private float baseWidth = -1;
	private	float currentWidth = -1;
	private List constDots;
	private ImageLayoutDrawer pathDrawer;
	private List curves;
	public TranslationLayout(Context context)
	{ 
		super(context);
	}

	public void rebuildPath()
	{
		Path localPath = new Path();
		// One-point curves start a contour with moveTo, and three-point curves add a cubic using
		// the first two points as controls; any other size is skipped.
		Iterator it = this.curves.iterator();
		while (true) {
			if (!it.hasNext())
				break;
			List curve = (List) it.next();
			if (curve.size() == 1) {
				PointF p = (PointF) curve.get(0);
				localPath.moveTo(p.x, p.y);
			} else {
				if (curve.size() == 3) {
					PointF p0 = (PointF) curve.get(0);
					PointF p1 = (PointF) curve.get(1);
					PointF p2 = (PointF) curve.get(2);
					localPath.cubicTo(p0.x, p0.y, p1.x, p1.y, p2.x, p2.y);
				}
			}
		}

		localPath.close();
		pathDrawer.setClipPath(localPath);
	}
	
	public void setConstDot(List<Integer> paramList)
	{
		this.constDots = paramList;
	}
	
	@Override
	public void setPaddingLayout(float paramFloat)
	{
		if(baseWidth == -1)
		{
			baseWidth = locationRect.width();
			currentWidth = baseWidth;
		}
		
		super.setPaddingLayout(paramFloat);
	 
		// Padding shrinks the width by four times its value: with base 200, padding 10 gives 160
		// and ratio 0.8, and a later padding of 5 gives 180 and ratio 180 / 160 = 1.125.
		float newWidth = baseWidth - (paramFloat * 4);
		
		float ratio = newWidth / currentWidth;
		currentWidth = newWidth;
		 
		 Iterator curveItr = this.curves.iterator();
		 while(curveItr.hasNext())
		 {
			 List curve = (List)curveItr.next();
			 Iterator  dotItr = curve.iterator();
			 while(dotItr.hasNext())
			 {
				 PointF p = (PointF)dotItr.next();
				 // Points change in place and are scaled about the origin, so the ratios compound
				 // and their product always equals newWidth / baseWidth.
				 p.set(p.x *ratio, p.y * ratio);
			 }
		 }
		 
		rebuildPath();
	}


	public TranslationLayout(Context context,AttributeSet attr)
	{
		super(context,attr);
	}

	 
}
