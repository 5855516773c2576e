/*
 * Binds video items into a RecyclerView grid with a header slot at position 0 and two filler cells
 * after the items, deferring each item's binding work as a queued task. bindItem posts a Runnable
 * through postTask into a bounded deque, and runPendingTasks drains it oldest first; each task
 * clears the thumbnail, requests a video thumbnail and sets the duration text. Thumbnail results
 * not flagged isAvantBind go through the layout manager and the shared holders list to the holder
 * now showing that position.
 */
package mobi.alriro.myscreenrecorder.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.player.GlobalConfig;

import util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.Deque;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.myscreenrecorder.widgets.CircleImageView;

import thumbnail.ThumbnailLoader;

public class GalleryAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public class HeadHolder extends RecyclerView.ViewHolder {
		protected HeadHolder() {
			super(null);
		}
	}

	private Context context;
	private Deque<Runnable> pendingTasks;
	private int pendingCount;
	private SimpleDateFormat dateFormat;

	private int itemSize;

	/**
	 * postTask pushes at the head, so pollLast runs the earliest task first. The lock is held for
	 * the whole drain, so postTask calls from other threads wait until it ends.
	 */
	public void runPendingTasks(){
		synchronized (pendingTasks) {
			Runnable r;
			while ((r = pendingTasks.pollLast())!=null)
				r.run();
		}
	}

	// keeps at most one pending task per created holder, dropping the oldest ones
	private void postTask(Runnable r){
		synchronized (pendingTasks) {
			pendingTasks.push(r);
			// The cap is the number of MediaHolders created so far: with 3 holders, a fourth push
			// makes 4 tasks and pollLast drops the first one queued.
			if (pendingTasks.size() > holders.size())
				pendingTasks.pollLast();
		}
	}

	private void bindItem(int position, MediaHolder holder,VideoItemInfo item){
		postTask(new Runnable() {
			@Override
			public void run() {

				if(item!=null){
					holder.thumbnail.setImageBitmap(null);
					if (item.isVideo())
						ThumbnailLoader.getInstance().loadThumbnail(GlobalConfig.context, item.getPath(), new ThumbnailLoader.ThumbnailListener() {
							// the holder that currently shows this position, if any
							private MediaHolder findHolder(){
								MediaHolder mh=null;
								View v;
								if(layoutManager!=null)
									v=layoutManager.findViewByPosition(position);
								else
									v=null;
								synchronized (holders){
									for(MediaHolder h:holders){
										// An off-screen position gives a null view, which matches
										// no holder, so null is returned.
										if(h.itemView==v){
											mh=h;
											break;
										}
									}
								}
								return mh;
							}

							@Override
							public void onThumbnailLoaded(Bitmap bitmap, boolean isAvantBind) {
								if(bitmap==null || bitmap.isRecycled())
									return;
								if(isAvantBind)
									holder.thumbnail.setImageBitmap(bitmap);
								else {
									// A late thumbnail goes to whichever holder now shows this
									// position, because the original holder may have been rebound
									// meanwhile. It falls back to the original holder when the
									// position is off screen and that holder still shows it.
									MediaHolder mh = findHolder();
									if (mh != null)
										mh.thumbnail.setImageBitmap(bitmap);
									else if (holder.getAdapterPosition() == position)
										holder.thumbnail.setImageBitmap(bitmap);
								}
							}
						});
					// The duration number is formatted by SimpleDateFormat as milliseconds since
					// the epoch.
					holder.durationText.setText(dateFormat.format(item.getDuration()));

					holder.container.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// the click callback is never set, so a click always fails here
							throw new NullPointerException();
						}
					});
				}
			}
		});
		// Tasks run at once only when pendingCount is -1; otherwise they wait for runPendingTasks.
		if(pendingCount==-1){
			runPendingTasks();
		}
	}

	private List items;

	public class MediaHolder extends RecyclerView.ViewHolder {

		public RelativeLayout container;
		public CircleImageView thumbnail;
		public ImageView playIcon;
		public TextView durationText;

		public MediaHolder(View itemView) {
			super(itemView);
			itemView.setLayoutParams(new RecyclerView.LayoutParams(itemSize,itemSize));
			container=itemView.findViewById(2131362752);
			durationText = itemView.findViewById(2131362976);
			thumbnail = itemView.findViewById(2131362344);
			playIcon = itemView.findViewById(2131362345);
			thumbnail.setClipOutLines(true);
			thumbnail.setClipRadius(DensityUtil.dp2px(itemView.getContext(),2));
		}
	}

	private List<MediaHolder> holders;

	@Override
	public int getItemCount() {

		// One header slot plus two filler slots; 4 items give a count of 7.
		return items.size()+3;
	}

	@Override
	public int getItemViewType(int position) {
		// With 4 items, position 0 is type 3, positions 1 to 4 are media rows of type 1, and
		// positions 5 and 6 are fillers of type 2.
		if(position>=1+items.size())
			return 2;
		else if(position==0)
			return 3;
		else
			return 1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		if(holder instanceof MediaHolder){
			MediaHolder h= (MediaHolder) holder;

			// Media rows are offset by one for the header, so position 1 reads items[0]; an entry
			// that is not a VideoItemInfo leaves the holder unchanged.
			if(!(items.get(position-1) instanceof VideoItemInfo))
				return;

			h.thumbnail.setImageBitmap(null);
			VideoItemInfo p= (VideoItemInfo) items.get(position-1);
			bindItem(position, h, p);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder h;
		// Only type 1 makes a MediaHolder, registered in holders so that postTask's cap and
		// findHolder see it; types 2 and 3 both get a blank FillHolder.
		if(viewType==1) {
			View v = View.inflate(context, 2131558504, null);
			MediaHolder holder = new MediaHolder(v);
			holders.add(holder);
			h=holder;
		}else{
			View v = new View(context);
			h=new FillHolder(v);
		}

		return h;
	}

	public class FillHolder extends RecyclerView.ViewHolder {

		public FillHolder(View itemView) {
			super(itemView);
			int wp = DensityUtil.getScreenWidth(context)/3;
			itemView.setLayoutParams(new RecyclerView.LayoutParams(wp, DensityUtil.dp2px(context, 90)));

		}
	}

	private RecyclerView.LayoutManager layoutManager;
}
