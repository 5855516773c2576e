/*
 * View that stretches its held bitmap over its whole area on each draw. The last drawn size is
 * exposed through the public width and height fields.
 */
package mobi.alriro.lib.border.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.image.base.BaseImageRes;

public class WBBorderViewProcess extends View {
	private Bitmap bitmap = null;
	private boolean loaded =false;
	private Context context;

	Paint paint = new Paint();

	Matrix matrix = new Matrix();

	public int width;
	public int height;

	public WBBorderViewProcess(Context context) {
		super(context);
		this.context=context;
	}

	public WBBorderViewProcess(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Width and height are updated before the bitmap check, so they track the view size even
		// when nothing is drawn.
		width = getWidth();
		height = getHeight();
		if (bitmap == null || bitmap.isRecycled())
			return;
		// One Rect is allocated on first use and then reset on every draw instead of being created
		// each frame.
		if (bounds == null) {
			bounds = new Rect(0, 0, width, height);
		}

		bounds.left = 0;
		bounds.right = width;
		bounds.top = 0;
		bounds.bottom = height;
		// A null source rect scales the whole bitmap to bounds without keeping its aspect ratio.
		// For example, a 100x50 bitmap in a 300x300 view is stretched 3x horizontally and 6x
		// vertically.
		canvas.drawBitmap(bitmap, null, bounds, null);

	}

	Rect bounds;

	public Bitmap getBitmap() {
		return bitmap;
	}


	public BaseImageRes getCurrentRes() {
		return null;
	}
}
