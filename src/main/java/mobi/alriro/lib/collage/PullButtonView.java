/*
 * ImageView meant to be centred on a point within a RelativeLayout by offsetting its margins by
 * half its size.
 */
package mobi.alriro.lib.collage;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.collage.draw.PathLayoutFactory;

public class PullButtonView extends ImageView {
	private float size;
	
	public PullButtonView(Context context) {
		super(context);
		PathLayoutFactory.createDefault();
		throw new NullPointerException();
	}

	

	/**
	 * The cast requires RelativeLayout.LayoutParams. Margins are written into the existing params
	 * object and truncated toward zero; with size 40 and x=100, leftMargin becomes 80. They apply
	 * on the next layout pass.
	 */
	public void centerAt(float x, float y) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();

		lp.leftMargin = (int)(x - size / 2f);
		lp.topMargin = (int)(y - size / 2f);
	}

}
