/*
 * Image view for a sticker placed on a RelativeLayout at an absolute position. setLocationRect
 * copies the rectangle and turns it into layout params whose size and margins match it.
 */
package mobi.alriro.lib.collage.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import layout.StickerLayoutItem;

public class StickerImageLayout extends ImageView implements StickerLayoutItem{

	public StickerImageLayout(Context context) {
		super(context);
	}
	
	protected RectF locationRect;
	private Bitmap bitmap;
	private String imagePathFile;
	private String name = null;
	@Override public String getName() {
		return null;
	}
	public void setName(String name) {
	}
	public RectF getLocationRect() {
		return this.locationRect;
	}
	@Override public void setLocationRect(RectF _locationRect) {
		
		// Copied so later changes to the caller's RectF do not move the sticker; locationRect
		// stays null until this is first called.
		this.locationRect = new RectF(_locationRect);
		this.updateLayoutParams();
		
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}

	public String getImagePathFile() {
		return imagePathFile;
	}


	public void setImagePathFile(String paramString)
	{
		this.imagePathFile = paramString;
	}
	
	private void updateLayoutParams()
	{
		// Width and height are truncated while margins are rounded: (10.6, 20.4, 110.9, 70.7)
		// gives 100x50 with left margin 11 and top margin 20.
		int w=(int)(locationRect.width());
		int h=(int)(locationRect.height());
		
		
		RelativeLayout.LayoutParams tmp = new RelativeLayout.LayoutParams(w,h);
		tmp.leftMargin = (int)(locationRect.left+0.5f);
		tmp.topMargin  = (int)(locationRect.top+0.5f);
		this.setLayoutParams(tmp);
		
	}
	

}
