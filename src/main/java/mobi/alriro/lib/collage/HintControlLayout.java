/*
 * Overlay view for the selected collage cell. setLocationRect copies the cell rect, grows it by
 * padding on every side, and sizes and places this view through RelativeLayout margins. In the
 * SINGLE state, onDraw draws a line for each flagged edge, inset from the corners, then draws a
 * shorter segment trimmed by edgeRatio of the side length. That segment is drawn twice, first with
 * edgePaint and then with highlightPaint. Visibility changes are animated unless
 * setVisibilityDirect is used.
 */
package mobi.alriro.lib.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import util.PathPointHelper;

import java.util.List;

import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.collage.core.LinePathImageLayout;

import image.ImageRecycler;

import layout.LayoutLine;
import layout.StickerLayoutItem;

public class HintControlLayout extends View  implements StickerLayoutItem{



	private Bitmap pullButton;
	private Paint linePaint;
	private Paint edgePaint;
	private Paint highlightPaint;
	private float edgeRatio;
	private float padding;
	private float inset;
	private ControlState controlState;
	/**
	 * locationRect expanded by padding on each side. It alone decides this view's size and
	 * margins.
	 */
	private RectF paddedRect;
	private RectF locationRect;
	private ImageLayout imageLayout;

	public static enum ControlState {
		SINGLE, ALL
	}

	public HintControlLayout(Context context) {
		super(context);
	}

	/**
	 * Orders the endpoints so the first has the smaller rounded x, breaking ties by the smaller y.
	 * For example, sp (10.4, 50) and ep (10.2, 20) both round to 10, so p becomes (10.2, 20).
	 */
	private void drawTiltControl(Canvas canvas, PointF sp, PointF ep) {
		PointF p = new PointF(sp.x, sp.y);
		PointF q = new PointF(ep.x, ep.y);
		if (Math.round(sp.x) < Math.round(ep.x)) {
			p.set(sp);
			q.set(ep);
		} else if (Math.round(sp.x) == Math.round(ep.x)) {
			if (sp.y < ep.y) {
				p.set(sp);
				q.set(ep);
			} else {
				p.set(ep);
				q.set(sp);
			}
		} else {
			p.set(ep);
			q.set(sp);
		}

		Log.e("drawTiltControl","paint2 sp.x="+sp.x+"-------sp.y="+sp.y+"-------ep.x="+ep.x+"-------ep.y="+ep.y+"-------padding="+padding);

		Log.e("drawTiltControl","paint2 x1="+p.x+"-------y1="+p.y+"-------x2="+q.x+"-------y2="+q.y+"-------padding="+padding);

		canvas.drawLine(p.x, p.y, q.x, q.y, linePaint);

	}

	/**
	 * 取消和延迟显示的动画；
	 * @param visibility
	 */
	public void setVisibilityDirect(int visibility) {
		// Calls the superclass directly, so the overridden setVisibility and its show or hide
		// animation are skipped. Any running animation is cleared first.
		clearAnimation();
		super.setVisibility(visibility);
	}

	public Rect getShowOrientation() {
		new Rect();

		throw new NullPointerException();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The pull-button bitmap is loaded lazily and reloaded if it has been recycled.
		if (pullButton == null || pullButton.isRecycled()) {

			pullButton = ImageRecycler.getImageFromRes(getResources(),R.mipmap.img_pull_btn_h);
		}

		if (controlState == ControlState.ALL) {
			new RectF();
			throw new NullPointerException();
		}
		if (controlState == ControlState.SINGLE && imageLayout != null) {
			Rect orientation = getShowOrientation();
			imageLayout.checkEdges(locationRect);

			PointF sp = new PointF();
			PointF ep = new PointF();

			// 左边
			if (orientation.left == 1) {

				// Example with top 0, bottom 200, inset 10 and edgeRatio 0.25: the line runs from
				// y 10 to 190, and the edge segment runs from 50 to 150.
				sp.x = locationRect.left;
				sp.y = locationRect.top + inset;
				ep.x = sp.x;
				ep.y = locationRect.bottom - inset;
				drawTiltControl(canvas, sp, ep);
				sp.y = locationRect.top + edgeRatio * locationRect.height();
				ep.y = locationRect.bottom - edgeRatio * locationRect.height();
				canvas.drawLine(sp.x, sp.y, ep.x, ep.y, edgePaint);
				// The same segment is drawn again, so the highlight paint lies over the edge
				// paint.
				canvas.drawLine(sp.x, sp.y, ep.x, ep.y, highlightPaint);
			}

			// 右边
			if (orientation.right == 1) {

				sp.x = locationRect.right;
				sp.y = locationRect.top + inset;
				ep.x = sp.x;
				ep.y = locationRect.bottom - inset;
				drawTiltControl(canvas, sp, ep);
				sp.y = locationRect.top + edgeRatio * locationRect.height();
				ep.y = locationRect.bottom - edgeRatio * locationRect.height();
				canvas.drawLine(sp.x, sp.y, ep.x, ep.y, edgePaint);
				canvas.drawLine(sp.x, sp.y, ep.x, ep.y, highlightPaint);
			}

			if (orientation.top == 1) {

				sp.x = locationRect.left + inset;
				sp.y = locationRect.top;
				ep.x = locationRect.right - inset;
				ep.y = sp.y;
				drawTiltControl(canvas, sp, ep);
				sp.x = locationRect.left + edgeRatio * locationRect.width();
				ep.x = locationRect.right - edgeRatio * locationRect.width();
				canvas.drawLine(sp.x, sp.y, ep.x, ep.y, edgePaint);
				canvas.drawLine(sp.x, sp.y, ep.x, ep.y, highlightPaint);
			}
			if (orientation.bottom == 1) {
				sp.x = locationRect.left + inset;
				sp.y = locationRect.bottom;
				ep.x = locationRect.right - inset;
				ep.y = sp.y;
				drawTiltControl(canvas, sp, ep);
				sp.x = locationRect.left + edgeRatio * locationRect.width();
				ep.x = locationRect.right - edgeRatio * locationRect.width();
				canvas.drawLine(sp.x, sp.y, ep.x, ep.y, edgePaint);
				canvas.drawLine(sp.x, sp.y, ep.x, ep.y, highlightPaint);
			}

			//自由形状时显示线段中点
			if(imageLayout instanceof LinePathImageLayout){

				if (pullButton == null || pullButton.isRecycled()) {
					pullButton = ImageRecycler.getImageFromRes(getResources(),R.mipmap.img_pull_btn_h);
				}
				// linePaint is shared, so its FILL style stays in effect for any later draw that
				// uses it.
				linePaint.setStyle(Paint.Style.FILL);
				LinePathImageLayout linePathImageLayout = (LinePathImageLayout)imageLayout;
				List<PointF> oriVertexPointList = linePathImageLayout.getOriVertexPointList();
				List<LayoutLine> lineList = linePathImageLayout.getLineList();
				if(oriVertexPointList.size()>0) {
					PathPointHelper.midPoint(lineList.get(0));
					throw new NullPointerException();
				}

			}
		}
	}

	public void setHintControlState(ControlState controlState) {
		this.controlState = controlState;
	}

	public void setImageLayout(ImageLayout imageLayout) {
		this.imageLayout = imageLayout;
	}

	@Override
	public void setLocationRect(RectF locationRect) {
		// The rect is copied so later changes by the caller don't move this view. Padding is read
		// at this moment, so setPaddingLayout must come first. For example, (100, 100, 300, 250)
		// with padding 20 becomes (80, 80, 320, 270).
		this.locationRect = new RectF(locationRect);
		paddedRect = new RectF();
		paddedRect.left = this.locationRect.left - padding;
		paddedRect.right = this.locationRect.right + padding;
		paddedRect.top = this.locationRect.top - padding;
		paddedRect.bottom = this.locationRect.bottom + padding;

		updateLayoutParams();
	}

	private void updateLayoutParams() {
		// The constructor sizes are overwritten below by values rounded with +0.5 and truncation.
		// For example, a left of 80.6 becomes 81 and a width of 240.4 becomes 240. The truncation
		// goes toward zero, so a left of -0.7 becomes 0.
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams((int) paddedRect.width(), (int) paddedRect.height());
		llp.leftMargin = (int) (paddedRect.left + 0.5f);
		llp.topMargin = (int) (paddedRect.top + 0.5f);
		llp.width = (int) (paddedRect.width() + 0.5f);
		llp.height = (int) (paddedRect.height() + 0.5f);
		setLayoutParams(llp);
	}

	@Override
	public String getName() {
		return null;
	}

	public void setName(String name) {

	}

	public void setPaddingLayout(float padding) {
		this.padding = padding;
	}

	@Override
	public void setVisibility(int visibility) {

		if (visibility != getVisibility()) {
			clearAnimation();
			// An animation is loaded only when the visibility actually changes. The show animation
			// is used for VISIBLE, and the hide animation for anything else.
			setAnimation(visibility == View.VISIBLE ? AnimationUtils.loadAnimation(getContext(), R.anim.show_hint_control_anim) : AnimationUtils.loadAnimation(getContext(), R.anim.hide_hint_control_anim));
		}
		super.setVisibility(visibility);
	}



}
