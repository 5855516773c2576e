/*
 * Lists music resources where one row can expand into a playback panel, and NATIVE lists add a
 * search row at position 0. The playing entry is tracked as a list index in playingPosition, and
 * one is added for NATIVE lists whenever a row is refreshed. Playback itself lives in the
 * MusicPlaybackListener: togglePlay asks it to start or stop, and the host reports time and
 * progress back through updateTime and updateProgress. These write into every created row and
 * cache the values for rows bound later.
 */
package mobi.alriro.myscreenrecorder.widgets.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import mobi.alriro.animtext.R;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.myscreenrecorder.activity.MusicListFragment;
import mobi.alriro.myscreenrecorder.application.MyScreenRecorderApplication;
import mobi.alriro.myscreenrecorder.widgets.PlayMusicControllerView;

public class MusicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	private List musicList;
	private MusicPlaybackListener listener;
	/**
	 * List index of the expanded, playing entry, or -1 when nothing plays.
	 */
	private int playingPosition = -1;
	/**
	 * Holder last bound at playingPosition; showPauseIcon and showPlayIcon update only this one.
	 */
	private MusicHolder playingHolder;
	private SimpleDateFormat timeFormat;
	private PlayMusicControllerView.TimeChangeListener progressListener;
	/**
	 * Every MusicHolder created is kept here, so time and progress updates reach rows that are off
	 * screen or recycled.
	 */
	private List holders;
	private String progressText;
	private String timeText;
	private long time;
	private long playProgress;
	private MusicListFragment.MusicType musicType;



	public MusicListAdapter(Context context, List musicList,
							MusicListFragment.MusicType musicType) {
		this.context = context;
		this.musicList = musicList;
		this.musicType = musicType;
		// Formats milliseconds as minutes and seconds in GMT so the device time zone adds no
		// offset. 125,000 ms shows as 02:05, and 3,725,000 ms also shows as 02:05 since the
		// pattern has no hours.
		this.timeFormat = new SimpleDateFormat("mm:ss");
		this.timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		this.holders = new ArrayList();
	}

	/**
	 * Tapping the playing entry stops it and collapses its row, while tapping another starts it
	 * and refreshes both the old and the new row. For a NATIVE list playing index 2, tapping index
	 * 5 calls startPlayMusicRes, refreshes adapter positions 3 and 6, and sets playingPosition to
	 * 5. Without a listener, taps do nothing.
	 */
	private void togglePlay(int position, MusicRes res, View view) {
		if (this.listener == null)
			return;

		if (this.playingPosition == position) {
			this.listener.stopPlayMusicRes(res);
			this.playingPosition = -1;
			if (this.musicType == MusicListFragment.MusicType.NATIVE) {
				notifyItemChanged(position + 1);
				return;
			}
			notifyItemChanged(position);
		} else {
			this.listener.startPlayMusicRes(res);
			if (this.playingPosition != -1) {
				if (this.musicType == MusicListFragment.MusicType.NATIVE) {
					notifyItemChanged(1 + this.playingPosition);
				} else {
					notifyItemChanged(this.playingPosition);
				}
			}
			this.playingPosition = position;
			if (this.musicType == MusicListFragment.MusicType.NATIVE) {
				notifyItemChanged(position + 1);
				return;
			}
			notifyItemChanged(position);
		}
	}

	private void onPlayClicked(View view) {
		if (this.listener != null)
			this.listener.clickPlayButton(view);
	}

	/**
	 * The playing index is cleared before the refresh so the old row rebinds collapsed.
	 */
	public void stopPlayback() {
		int i = this.playingPosition;
		this.playingPosition = -1;
		if (i != -1) {
			if (this.musicType == MusicListFragment.MusicType.NATIVE) {
				notifyItemChanged(i + 1);
				return;
			}
			notifyItemChanged(i);
		}

	}

	/**
	 * A null list shows nothing, not even the search row.
	 */
	public int getItemCount() {
		if (this.musicList != null) {
			if (this.musicType == MusicListFragment.MusicType.NATIVE)
				return 1 + this.musicList.size();
			return this.musicList.size();
		}
		return 0;
	}

	// native lists start with a search row at position 0
	public int getItemViewType(int position) {
		// ASSETS rows are all type 0; every other type gets type 1 at position 0.
		if (this.musicType == MusicListFragment.MusicType.ASSETS) {
			return 0;
		}
		if (position == 0) {
			return 1;
		}
		return 0;
	}

	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof MusicHolder) {
			MusicHolder musicHolder = (MusicHolder) holder;
			if (this.musicType == MusicListFragment.MusicType.NATIVE) {
				// Converts the adapter position back to a list index by skipping the search row.
				position--;
			}
			int height;
			final MusicRes res = (MusicRes) this.musicList.get(position);
			musicHolder.titleText.setText(res.getMusicName());
			musicHolder.authorText.setText(res.getMusicAuthor());
			musicHolder.durationText.setText(this.timeFormat.format(Long.valueOf(res.getMusicTotalTime())));

			// The playing row expands to 160 dp with a grey background and visible controls, and
			// its icon follows listener.isPlay(). Other rows collapse to 100 dp with the play
			// icon, because a recycled holder may still carry the expanded state.
			if (this.playingPosition == position) {
				this.playingHolder = musicHolder;
				height = DensityUtil.dp2px(context, 160);
				musicHolder.itemView.setBackgroundColor(Color.parseColor("#F2F2F2"));
				musicHolder.controls.setVisibility(ViewGroup.VISIBLE);
				musicHolder.playButton.setVisibility(ViewGroup.VISIBLE);
				if (listener != null) {
					if (listener.isPlay()) {
						musicHolder.playIcon.setImageResource(R.mipmap.icon_pause);
					} else {
						musicHolder.playIcon.setImageResource(R.mipmap.icon_play);
					}
				}
			} else {
				height = DensityUtil.dp2px(context, 100);
				musicHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
				musicHolder.controls.setVisibility(ViewGroup.GONE);
				musicHolder.playButton.setVisibility(ViewGroup.GONE);

				musicHolder.playIcon.setImageResource(R.mipmap.icon_play);
			}
			// Cached time and progress go to every row, so a row that expands later already shows
			// current values.
			musicHolder.totalTimeText.setText(timeText);
			musicHolder.currentTimeText.setText(progressText);
			musicHolder.playController.setTime(time);
			musicHolder.playController.setPlayProgress(playProgress);
			RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) musicHolder.itemView.getLayoutParams();
			layoutParams.height = height;
			musicHolder.itemView.setLayoutParams(layoutParams);
			// index is the list index, not the adapter position, which is what togglePlay compares
			// with playingPosition.
			final int index = position;
			musicHolder.itemLayout.setOnClickListener(
					(v) -> MusicListAdapter.this.togglePlay(index, res, v));
			musicHolder.playButton.setOnClickListener(
					(v) -> MusicListAdapter.this.onPlayClicked(v));

		} else if (holder instanceof SearchHolder) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (listener != null) {
						listener.onSearchMusic();
					}
				}
			});
		}
	}

	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder;
		if (viewType == 0) {
			View view = View.inflate(context, R.layout.item_music_list, null);
			MusicHolder holder = new MusicHolder(view);
			this.holders.add(holder);
			viewHolder = holder;
		} else {
			View view = LayoutInflater.from(context).inflate(R.layout.item_search_music, null, true);
			// A width of -1 is MATCH_PARENT; the search row is 74 dp tall.
			view.setLayoutParams(new RecyclerView.LayoutParams(-1, DensityUtil.dp2px(context, 74)));
			viewHolder = new SearchHolder(view);
		}
		return viewHolder;
	}

	public void setListener(MusicPlaybackListener listener) {
		this.listener = listener;
	}

	/**
	 * Collapsed rows are updated too, including their hidden controls, since every created holder
	 * is written.
	 */
	public void updateProgress(long progress) {
		this.playProgress = progress;
		this.progressText = this.timeFormat.format(Long.valueOf(progress));
		for (MusicHolder holder : (List<MusicHolder>) this.holders) {
			holder.playController.setPlayProgress(progress);
			holder.currentTimeText.setText(this.progressText);
		}
	}

	public void setProgressListener(PlayMusicControllerView.TimeChangeListener listener) {
		this.progressListener = listener;
	}

	public void showPauseIcon() {
		if (this.playingHolder != null) {
			this.playingHolder.playIcon.setImageResource(R.mipmap.icon_pause);
		}
	}

	public void showPlayIcon() {
		if (this.playingHolder != null) {
			this.playingHolder.playIcon.setImageResource(R.mipmap.icon_play);
		}
	}

	/**
	 * Only the new row is refreshed; a row expanded earlier keeps its look until it rebinds.
	 */
	public void setPlayingPosition(int position) {
		this.playingPosition = position;
		if (this.musicType == MusicListFragment.MusicType.NATIVE) {
			notifyItemChanged(position + 1);
			return;
		}
		notifyItemChanged(position);
	}

	public void updateTime(long time) {
		this.time = time;
		this.timeText = this.timeFormat.format(Long.valueOf(time));
		for (MusicHolder holder : (List<MusicHolder>) this.holders) {
			holder.playController.setTime(time);
			holder.totalTimeText.setText(this.timeText);
		}
	}

	/**
	 * Host side of playback: the adapter asks it to start, stop and report play state, and
	 * forwards search-row and play-button clicks to it.
	 */
	public interface MusicPlaybackListener {
		void clickPlayButton(View view);

		boolean isPlay();

		void onSearchMusic();

		void startPlayMusicRes(MusicRes res);

		void stopPlayMusicRes(MusicRes res);
	}

	public class MusicHolder extends RecyclerView.ViewHolder {
		ImageView cover;
		TextView durationText;
		View itemLayout;
		TextView titleText;
		TextView authorText;
		View playButton;
		View controls;
		PlayMusicControllerView playController;
		TextView currentTimeText;
		TextView totalTimeText;
		ImageView playIcon;

		public MusicHolder(View view) {
			super(view);
			this.itemLayout = view.findViewById(R.id.item_layout);
			this.cover = (ImageView) view.findViewById(R.id.imageView);
			this.titleText = (TextView) view.findViewById(R.id.text_title);
			this.durationText = (TextView) view.findViewById(R.id.text_duration);
			this.authorText = (TextView) view.findViewById(R.id.text_author);
			this.controls = view.findViewById(R.id.layout_controls);
			this.playController = (PlayMusicControllerView) view.findViewById(R.id.play_controller);
			this.currentTimeText = (TextView) view.findViewById(R.id.text_current_time);
			this.totalTimeText = (TextView) view.findViewById(R.id.text_total_time);
			this.playButton = view.findViewById(R.id.btn_preview);
			this.playIcon = (ImageView) view.findViewById(R.id.img_prev);
			this.titleText.setTypeface(MyScreenRecorderApplication.TextFont);
			this.durationText.setTypeface(MyScreenRecorderApplication.TextFont);
			this.authorText.setTypeface(MyScreenRecorderApplication.TextFont);
			this.currentTimeText.setTypeface(MyScreenRecorderApplication.TextFont);
			this.totalTimeText.setTypeface(MyScreenRecorderApplication.TextFont);
			// Rows start collapsed at 100 dp, and onBindViewHolder resizes them.
			int height = DensityUtil.dp2px(MusicListAdapter.this.context, 100);
			view.setLayoutParams(new RecyclerView.LayoutParams(-1, height));
			// progressListener is read when each event fires, so setProgressListener also applies
			// to holders created earlier. With no listener set, events are ignored.
			this.playController.setOnMusicPlayControllerListener(new PlayMusicControllerView.TimeChangeListener() {
				public void onEndTime(long time) {
					if (MusicListAdapter.this.progressListener != null)
						MusicListAdapter.this.progressListener.onEndTime(time);
				}

				public void onScrollPlayAfter() {
					if (MusicListAdapter.this.progressListener != null)
						MusicListAdapter.this.progressListener.onScrollPlayAfter();
				}

				public void onScrollPlayBefore() {
					if (MusicListAdapter.this.progressListener != null)
						MusicListAdapter.this.progressListener.onScrollPlayBefore();
				}

				public void onStartTime(long time) {
					if (MusicListAdapter.this.progressListener != null)
						MusicListAdapter.this.progressListener.onStartTime(time);
				}
			});
		}
	}

	class SearchHolder extends RecyclerView.ViewHolder {
		public SearchHolder(View view) {
			super(view);
		}
	}
}
