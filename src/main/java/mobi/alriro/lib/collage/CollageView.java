/*
 * RelativeLayout that routes single-finger touches for a collage and keeps a selection frame and
 * hint control in step with the chosen image cell. Each dispatched event stamps the shared
 * startTime. Multi-touch goes straight to the children. When a switch layout is set it takes every
 * single touch. Otherwise move events are turned into incremental drag offsets before the children
 * see them. ImageLayout selection callbacks either anchor SelectedLayout and HintControlLayout on
 * the tapped cell or hide them when the shown cell is chosen again.
 */
package mobi.alriro.lib.collage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import draw.FlurryAgentListener;
import app.collage.draw.LocationRectItem;
import app.collage.draw.PathLayoutFactory;

import mobi.alriro.lib.collage.core.ImageLayout;

import puzzle.LayoutPuzzle;

public class CollageView extends RelativeLayout implements ImageLayout.LayoutSelectListener {

	/**
	 * Last pointer position. DOWN sets it, and in the normal path each MOVE is measured against it
	 * and then replaces it, so deltas are per event. For example, a down at y=100 followed by
	 * moves to 110 and then 115 gives deltas of 10 and then 5.
	 */
	private PointF touchPoint = new PointF();
	private boolean touchEnabled = true;
	private SelectedLayout selectedLayout;
	private RelativeLayout selectedLayoutCan;

	private SwitchLedsLayout switchLayout;

	/**
	 * Created without a Looper argument, so it posts to the Looper of the thread that built this
	 * view.
	 */
	private Handler handler = new Handler();

	private HintControlLayout hintControl;

	//布局的圆角角度
	private float layoutRoundScale = 0;

	//是否正在拖动布局
	private boolean moving = false;

	private RectF tempRect = new RectF();

	private Paint strokePaint = new Paint();
	private LocationRectItem flurryAgent;


	public CollageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.WHITE);
		strokePaint.setStrokeWidth(5f);
		flurryAgent = new LocationRectItem();
	}

	/**
	 * Static, so one value is shared by all instances. It is overwritten with wall-clock
	 * milliseconds on every dispatched event.
	 */
	public static long startTime = 0;

	/**
	 * Relies on touchPoint still holding the previous position. The caller updates it only after
	 * this returns.
	 */
	private void handleMove(MotionEvent ev) {
		float dis = ev.getY() - touchPoint.y;
		moveVertical(dis);

		dis = ev.getX() - touchPoint.x;
		moveHorizontal(dis);

		onDragOffset(ev.getX() - touchPoint.x, ev.getY() - touchPoint.y);
	}

	public void moveVertical(float offset) {
		PathLayoutFactory.createDefault();
	}

	public void moveHorizontal(float offset) {
		PathLayoutFactory.createDefault();

	}

	public void onDragOffset(float x, float y) {
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * The work is posted to the handler, so it runs after the current call returns. Choosing the
	 * cell that is already shown switches the hint to ALL and hides both views. Any other cell
	 * moves the frame onto it and switches the hint to SINGLE.
	 */
	@Override
	public void onSelectedLayout(final ImageLayout imageLayout) {
		handler.post(new Runnable() {
			@Override
			public void run() {

				imageLayout.invalidate();
				// Both views are needed. Without either, the selection is logged and abandoned
				// after the cell repaints.
				if (selectedLayout == null || hintControl == null) {
					Log.e("onSelectedLayout", "onSelectedLayout---- null");

					return;
				}

				if(selectedLayout.getVisibility() == View.VISIBLE && selectedLayout.getSelectedImageLayout() == imageLayout){
					hintControl.setHintControlState(HintControlLayout.ControlState.ALL);
					selectedLayout.setVisibility(View.INVISIBLE);
					hintControl.setVisibilityDirect(View.INVISIBLE);
					Log.e("onSelectedLayout", "onSelectedLayout---- imageLayout");
					return;
				}
				Log.e("onSelectedLayout", "onSelectedLayout----");

				RectF locationRect = new RectF();

				imageLayout.fillLocationRect(locationRect);

				selectedLayout.setLocationRect(locationRect);
				ImageLayout lastSelectedImageLayout = selectedLayout.getSelectedImageLayout();
				// The previous cell's listener is detached so that only the current cell reports
				// to selectedLayout.
				if (lastSelectedImageLayout != null) {
					lastSelectedImageLayout.setLayoutListener(null);
				}
				imageLayout.setLayoutListener(selectedLayout);

				selectedLayout.setSelectedImageLayout(imageLayout);

				hintControl.setHintControlState(HintControlLayout.ControlState.SINGLE);

				hintControl.setImageLayout(imageLayout);

				selectedLayout.setVisibility(View.VISIBLE);
				hintControl.setVisibilityDirect(View.VISIBLE);
				hintControl.invalidate();

			}
		});

	}

	/**
	 * Runs the same steps as onSelectedLayout, but synchronously and without posting. It returns
	 * at once while a selection frame is visible.
	 */
	@Override
	public void onTapLayout(ImageLayout imageLayout) {
		// 已有选中布局显示时不处理
		if (selectedLayout != null && selectedLayout.getVisibility() == View.VISIBLE) {
			return;
		}

		imageLayout.invalidate();
		if (selectedLayout == null || hintControl == null) {
			return;
		}

		if (selectedLayout.getVisibility() == View.VISIBLE && selectedLayout.getSelectedImageLayout() == imageLayout) {
			hintControl.setHintControlState(HintControlLayout.ControlState.ALL);
			selectedLayout.setVisibility(View.INVISIBLE);
			hintControl.setVisibilityDirect(View.INVISIBLE);
			return;
		}

		RectF locationRect = new RectF();

		imageLayout.fillLocationRect(locationRect);

		selectedLayout.setLocationRect(locationRect);
		ImageLayout lastSelectedImageLayout = selectedLayout.getSelectedImageLayout();
		if (lastSelectedImageLayout != null) {
			lastSelectedImageLayout.setLayoutListener(null);
		}
		imageLayout.setLayoutListener(selectedLayout);

		selectedLayout.setSelectedImageLayout(imageLayout);

		hintControl.setHintControlState(HintControlLayout.ControlState.SINGLE);

		hintControl.setImageLayout(imageLayout);

		selectedLayout.setVisibility(View.VISIBLE);
		hintControl.setVisibilityDirect(View.VISIBLE);
		hintControl.invalidate();
	}

	/**
	 * Hides only the frame. The hint control's visibility is left unchanged.
	 */
	@Override
	public void onCancelSelect(ImageLayout imageLayout) {
		if (selectedLayout != null) {
			selectedLayout.setVisibility(View.INVISIBLE);
		}
	}

	public void setFlurryAgentListener(FlurryAgentListener flurryAgentListener) {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		startTime = System.currentTimeMillis();

		Log.e("onSelectedLayout", "startTime=" + startTime);

		// Two or more pointers, for example a pinch, bypass all of the handling below and reach
		// the children as usual.
		if (ev.getPointerCount() >= 2) {
			return super.dispatchTouchEvent(ev);
		}
		// A set switch layout takes every single-pointer event, and the children receive none of
		// them.
		if (switchLayout != null) {
			return dispatchSwitchTouch(ev);
		}

		if (!touchEnabled) {
			return super.dispatchTouchEvent(ev);
		}

		// Returning true on DOWN keeps the rest of the gesture coming to this view, even though
		// the children also saw the DOWN.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchPoint.set(ev.getX(), ev.getY());
			super.dispatchTouchEvent(ev);
			return true;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {

			handleMove(ev);

			touchPoint.x = ev.getX();
			touchPoint.y = ev.getY();

		} else if (ev.getAction() == MotionEvent.ACTION_UP
				|| ev.getAction() == MotionEvent.ACTION_CANCEL) {
			return super.dispatchTouchEvent(ev);
		}

		if (hintControl != null) {
			hintControl.invalidate();
		}

		// MOVE and any other single-pointer actions still reach the children, but this view
		// reports them as consumed.
		super.dispatchTouchEvent(ev);
		return true;
	}

	/**
	 * Every action returns true. Unlike the normal path, touchPoint is not updated on MOVE, so
	 * deltas are measured from the DOWN point. With a down at y=100, moves to 90 and then 80 give
	 * dragUp(-10) and then dragUp(-20). A zero delta goes to dragUp or dragLeft.
	 */
	public boolean dispatchSwitchTouch(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchPoint.set(ev.getX(), ev.getY());
			return true;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {

			float dis = ev.getY() - touchPoint.y;

			if (dis > 0) {
				switchLayout.dragDown(dis);
			} else {
				switchLayout.dragUp(dis);
			}

			dis = ev.getX() - touchPoint.x;
			if (dis > 0) {
				switchLayout.dragRight(dis);
			} else {
				switchLayout.dragLeft(dis);
			}

			return true;

		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			return true;
		}

		return true;
	}

	public void setOnMoveListener(OnMoveListener onMoveListener){
	}

	public interface OnMoveListener{
	}

	public SelectedLayout getSelectedLayout() {
		return selectedLayout;
	}

	public RelativeLayout getSelectedLayoutCan() {
		return selectedLayoutCan;
	}

	public void setSelectedLayoutCan(RelativeLayout selectedLayoutCan) {
		this.selectedLayoutCan = selectedLayoutCan;
	}

	public void setLayoutPuzzle(LayoutPuzzle layoutPuzzle) {
	}

	public void setLayoutPadding(float padding) {
		throw new NullPointerException();
	}

	public float getLayoutRoundScale() {
		return layoutRoundScale;
	}

	public void setLayoutRound(float round) {
		throw new NullPointerException();
	}

	public void setLayoutRoundScale(float scale) {
		layoutRoundScale = scale;

	}

	/**
	 * Acts only while the frame is visible and a cell is selected. -1 turns the mask colour off,
	 * and any other value turns it on with that colour. Because Color.WHITE is -1 as an int,
	 * passing white clears the mask.
	 */
	public void setSeletLayoutColor(int color) {
		if (selectedLayout != null && selectedLayout.getVisibility() == View.VISIBLE) {

			if (selectedLayout.getSelectedImageLayout() != null) {

				if (color == -1) {
					selectedLayout.getSelectedImageLayout().setIsMaskColor(false);

				} else {
					selectedLayout.getSelectedImageLayout().setIsMaskColor(true);

					selectedLayout.getSelectedImageLayout().setMaskColor(color);

				}

				selectedLayout.getSelectedImageLayout().invalidate();

			}

		}

	}

	public void setSelectedEditListener(SelectedEditListener selectedEditListener) {
	}

	public interface SelectedEditListener{
	}

	@Override
	public void invalidate() {
		super.invalidate();
	}

}
