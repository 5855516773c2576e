/*
 * Feeds a RecyclerView with thumbnails of the selected media, taken from a static list shared by
 * every instance of the adapter. Adapter position 0 is a narrow spacer head, so list index i is
 * shown at adapter position i + 1, and every notify call and lookup adds or subtracts that one.
 * addMediaItemInfo and removeMediaItemInfo change the list, update the holders' select flags and
 * send the matching insert or remove notifications. Thumbnails are loaded with Glide into square,
 * even-sized targets, and their requests are cleared when views are recycled.
 */
package com.fentalix.mediafilemanage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.fentalix.mediafilemanage.R;

import util.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.myscreenrecorder.widgets.CircleImageView;


public class SelectMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static, so every adapter instance and any other code that uses this field see the same
     * selection.
     */
    public static  List<MediaItemInfoHolder> videoManageSelect = new ArrayList<>();
    private RequestManager requestManager;
    private final Context context;
    private int itemIconSize;

    public SelectMediaAdapter(Context context, int itemIconSize) {
        this.context = context;
        // Rounded down to an even number. Example: 101 becomes 100, and 100 stays 100.
        this.itemIconSize = itemIconSize % 2 == 0 ? itemIconSize : itemIconSize - 1;
        requestManager = Glide.with(context);
    }

    /**
     * Returns the new list index. The notified position is one higher because of the head.
     * Example: on an empty list the item is notified at position 1 and 0 is returned.
     */
    public int addMediaItemInfo(MediaItemInfoHolder mediaItemInfo) {
        videoManageSelect.add(mediaItemInfo);
        mediaItemInfo.setSelect(true);
        notifyItemInserted(getItemCount() - 1);
        return videoManageSelect.size() - 1;
    }

    @Override
    public int getItemCount() {
        // One extra position for the spacer head at position 0.
        return videoManageSelect.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // Shifted by one like onBindViewHolder, so the id belongs to list index position - 1.
        return videoManageSelect.get(position - 1).hashCode();
    }

    public int getMediaItemInfoSize() {
        return videoManageSelect.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyHolder) {
            // Converts the adapter position to a list index. The head holder at position 0 is not
            // a MyHolder and skips this block.
            int newPosition = position - 1;
            MediaItemInfo mediaItemInfo = videoManageSelect.get(newPosition);
            MyHolder myHolder = (MyHolder) holder;
            myHolder.icon.setVisibility(View.VISIBLE);
            myHolder.itemView.setVisibility(View.VISIBLE);
            myHolder.position = newPosition;
            // Puts back full scale, opacity and visibility on a reused view before it shows the
            // new item.
            myHolder.reset();
            if (mediaItemInfo != null) {
                // Both branches load the thumbnail from the path. Type 2 only sets the isVideo
                // flag.
                if (mediaItemInfo.getType() == 2) {
                    myHolder.isVideo = true;
                    loadIcon(myHolder.icon, videoManageSelect.get(newPosition).getPath());
                } else {
                    myHolder.isVideo = false;
                    loadIcon(myHolder.icon, mediaItemInfo.getPath());
                }
            }
        }
    }

    private void loadIcon(ImageView icon, String filePath) {
        // Decodes to a square of itemIconSize with RGB_565, which uses two bytes per pixel instead
        // of four. Both source and resized images are cached on disk.
        requestManager.load(filePath)
                .override(itemIconSize, itemIconSize)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(new RequestOptions().format(DecodeFormat.PREFER_RGB_565))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(icon);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 1 is a selected item and 3 is the head. 2 builds a 60dp-wide spacer. Any other type gets
        // null.
        if (viewType == 1) {
            View inflate = View.inflate(context, R.layout.item_select_media, null);
            return new MyHolder(inflate);
        } else if (viewType == 2) {
            View view = new View(context);
            return new EndHolder(view);
        } else if (viewType == 3) {
            View view = new View(context);
            return new HeadHolder(view);
        }
        return null;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof MyHolder) {
            MyHolder myHolder = (MyHolder) holder;
            try {
                // Cancels any pending load so that a stale thumbnail cannot land in the reused
                // view.
                requestManager.clear(myHolder.icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches by path with TextUtils.equals, so two null paths also match. With isAll false only
     * the first match is removed.
     */
    public void removeMediaItemInfo(MediaItemInfo mediaItemInfo, boolean isAll) {
        List<Integer> remoeIndexs = new ArrayList<>();
        for (int i = 0; i < videoManageSelect.size(); i++) {
            if (TextUtils.equals(mediaItemInfo.getPath(), videoManageSelect.get(i).getPath())) {
                remoeIndexs.add(i);
                if (!isAll) {
                    break;
                }
            }
        }
        // Removing from the highest index down keeps the remaining indices valid. Example: matches
        // at 1 and 3 remove 3 and then 1, notifying adapter positions 4 and 2.
        Collections.reverse(remoeIndexs);

        if (remoeIndexs.size() > 0) {
            for (int i = 0; i < remoeIndexs.size(); i++) {
                MediaItemInfoHolder remove = videoManageSelect.remove((int) remoeIndexs.get(i));
                if (remove != null) {
                    remove.setSelect(false);
                }
                notifyItemRemoved(remoeIndexs.get(i)+1);
            }
        }
    }

    public class EndHolder extends RecyclerView.ViewHolder {

        public EndHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.dp2px(context, 60), DensityUtil.dp2px(context, 10)));
        }
    }

    public class HeadHolder extends RecyclerView.ViewHolder {
        public HeadHolder(@NonNull View itemView) {
            super(itemView);
            // A spacer 5dp wide and 10dp high, shown at position 0.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.dp2px(context, 5), DensityUtil.dp2px(context, 10)));
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 3;
        }
        return 1;
    }


    public class MyHolder extends RecyclerView.ViewHolder {
        public CircleImageView icon;
        /**
         * Holds the list index, not the adapter position.
         */
        public int position;
        public boolean isVideo;

        public MyHolder(View itemView) {
            super(itemView);
            icon = (CircleImageView) itemView.findViewById(R.id.icon);
            icon.setClipOutLines(true);
            icon.setClipRadius(DensityUtil.dp2px(context, 4));
        }

        public void reset() {
            icon.setScaleX(1f);
            icon.setScaleY(1f);
            icon.setAlpha(1f);
            icon.setVisibility(View.VISIBLE);
        }
    }
}
