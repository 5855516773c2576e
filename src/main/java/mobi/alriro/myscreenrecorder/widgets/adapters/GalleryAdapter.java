/*
 * Binds video items into a RecyclerView grid, with one cell per item followed by three blank
 * filler cells. Each bind records the item's path on the GalleryHolder and starts an asynchronous
 * thumbnail load. The callback shows the bitmap only if the holder still carries that same path
 * object, so a rebound holder keeps its newer image.
 */
package mobi.alriro.myscreenrecorder.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.player.GlobalConfig;

import util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;

import thumbnail.ThumbnailLoader;

import image.ImageRecycler;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public interface GalleryCallback {

	}

	private Context context;
	private SimpleDateFormat dateFormat;

	/**
	 * Skips null or recycled bitmaps; isAvantBind does not change what is shown.
	 */
	private static void showThumbnail(GalleryAdapter.GalleryHolder holder, Bitmap bitmap, boolean isAvantBind) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		holder.thumbnail.setImageBitmap(bitmap);
	}

	private List items;

	public class GalleryHolder extends RecyclerView.ViewHolder {
		public ImageView thumbnail;
		public TextView durationText;
		private Object boundPath;

		public GalleryHolder(View itemView) {
			super(itemView);
			// Square cell whose side is a third of the screen width.
			int wp = DensityUtil.getScreenWidth(context)/3;
			itemView.setLayoutParams(new RecyclerView.LayoutParams(wp,wp));
			thumbnail = itemView.findViewById(2131362347);
			durationText = itemView.findViewById(2131362976);
		}
	}

	@Override
	public int getItemCount() {

		return items.size() + 3;
	}

	@Override
	public int getItemViewType(int position) {

		// Positions 0 to items.size()-1 are items, and the three extra positions from getItemCount
		// are fillers; for example, 5 items give 8 positions, with 5, 6 and 7 as type 2.
		if (position >= items.size()) {
			return 2;
		}
		return 1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		if (holder instanceof GalleryHolder) {

			GalleryHolder galleryHolder = (GalleryHolder) holder;
			ImageRecycler.recycle(galleryHolder.thumbnail);
			// The cast expects items to hold VideoItemInfo or null. A null entry clears boundPath
			// and gets no thumbnail load or click listener.
			VideoItemInfo info = (VideoItemInfo) items.get(position);
			galleryHolder.boundPath = info == null ? null : info.getPath();
			if (info != null) {
				galleryHolder.thumbnail.setImageBitmap(null);
				final Object path = galleryHolder.boundPath;
				ThumbnailLoader.getInstance().loadThumbnail(GlobalConfig.context, info.getPath(),
						(bitmap, isAvantBind) -> {
							// This is a reference comparison. Any later bind replaces boundPath,
							// so this result is dropped unless the holder still holds the path
							// object captured here.
							if (galleryHolder.boundPath == path) {
								showThumbnail(galleryHolder, bitmap, isAvantBind);
							}
						});
				galleryHolder.durationText.setText(dateFormat.format(info.getDuration()));
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// the clicked item would go to the click callback, which is never set
						VideoItemInfo clicked = (VideoItemInfo) items.get(position);
						throw new NullPointerException();
					}
				});
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder h;
		if (viewType == 1) {
			View v = View.inflate(context, 2131558505, null);
			h = new GalleryHolder(v);
		} else {
			View v = new View(context);
			h = new FillHolder(v);
		}
		return h;
	}

	public class FillHolder extends RecyclerView.ViewHolder {

		public FillHolder(View itemView) {
			super(itemView);
			int wp = DensityUtil.getScreenWidth(context) / 3;
			itemView.setLayoutParams(new RecyclerView.LayoutParams(wp, DensityUtil.dp2px(context, 90)));

		}
	}
}
