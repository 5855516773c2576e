/*
 * Binds media items into a grid of square thumbnails. Each thumbnail is loaded through Glide at
 * one even pixel size. Videos also get a duration label, and items found in the shared
 * SelectMediaAdapter.videoManageSelect list get a numbered overlay. Clicks and long clicks on a
 * thumbnail go to the fragment listener with the bound position. Every holder created is also kept
 * in mediaHolderList, so hideAllIconImage can reach all of them at once.
 */
package com.fentalix.mediafilemanage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.fentalix.mediafilemanage.MediaFileConfig;
import com.fentalix.mediafilemanage.R;
import com.fentalix.mediafilemanage.framgent.MediaListFragment;

import util.DensityUtil;

import image.ImageRecycler;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.lib.view.image.IgnoreRecycleImageView;

public class MediaAdapter extends RecyclerView.Adapter {
    private List<MediaItemInfoHolder> mediaBeanList;
    private Context context;
    private RequestManager requestManager;
    private List<MediaInfoHolder> mediaHolderList;
    //时间格式化
    private SimpleDateFormat formatter;
    private SimpleDateFormat hourFormatter;
    private MediaListFragment.MediaListFragmentListener fragmentListener;
    /**
     * Pads selection numbers to two digits: index 0 shows "01" and index 11 shows "12". Values of
     * 100 and above print in full.
     */
    private DecimalFormat countFormat = new DecimalFormat("00");

    private int itemIconSize;

    public MediaAdapter(List<MediaItemInfoHolder> mediaBeanList, Context context, MediaListFragment.MediaListFragmentListener fragmentListener,int itemIconSize) {
        this.mediaBeanList = mediaBeanList;
        this.context = context;
        this.fragmentListener = fragmentListener;
        // Rounded down to an even pixel size: 301 becomes 300, and 300 stays as it is.
        this.itemIconSize = itemIconSize%2 != 0 ? itemIconSize-1 : itemIconSize;

        mediaHolderList = new ArrayList<>();
        formatter = new SimpleDateFormat("mm:ss",Locale.US);
        // GMT is used so the millisecond count reads as elapsed time and not as a clock time in
        // the device's zone: 65000 ms formats as "01:05".
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        // H is the hour of day and is not padded, so 3723000 ms gives "1:02:03". Because H counts
        // 0 to 23, a 25-hour duration (90000000 ms) also shows "1:00:00".
        hourFormatter = new SimpleDateFormat("H:mm:ss",Locale.US);
        hourFormatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        requestManager = Glide.with(context);
    }

    /**
     * Drops a leading zero from the first field. "00:45" becomes "0:45" and "05:12" becomes
     * "5:12". "12:30" and "10:00" stay the same, because their first field has no zero or only a
     * trailing one. The input must contain a colon, which both formatters always produce.
     */
    private String geDuration(String duration) {
        String head = duration.substring(0, duration.indexOf(":"));
        int index = head.indexOf("0");
        String footer = duration.substring(duration.lastIndexOf(":"));
        if (head.equals("00")) {
            return "0" + footer;
        } else if (index == 0) {
            return duration.substring(1);
        }
        return duration;
    }

    @Override
    public int getItemCount() {
        return mediaBeanList.size();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding is skipped entirely when the adapter was built without a context.
        if (context == null) return;
        MediaItemInfoHolder bean = mediaBeanList.get(position);
        MediaInfoHolder viewHolder = (MediaInfoHolder) holder;

        viewHolder.position = position;
        viewHolder.imgImported.setVisibility(bean.isAddProject() ? View.VISIBLE : View.GONE);

        // The position in the shared selection list drives both the overlay and its number, so the
        // third item selected shows "03". indexOf matches by equals on MediaItemInfoHolder.
        int index = SelectMediaAdapter.videoManageSelect.indexOf(bean);
        if (index >=0) {
            //已经选择过 显示选择序号
            if (viewHolder.selectView.getVisibility() != View.VISIBLE) {
                setShowAnimToView(viewHolder.selectView);
                viewHolder.selectView.setVisibility(View.VISIBLE);
            }

            // This is set on every bind, so the numbers shift when an earlier selection is removed
            // and the list reorders.
            viewHolder.selectCountText.setText(countFormat.format(index+1));
        } else {
            if (viewHolder.selectView.getVisibility() != View.GONE) {
                setHideAnimToView(viewHolder.selectView);
                viewHolder.selectView.setVisibility(View.GONE);
            }
        }
        if (bean.getType() == 2) {
            viewHolder.isVideo = true;
            viewHolder.totalTime.setVisibility(View.VISIBLE);
            long duration = bean.getDuration();
            // Durations under one hour (3600000 ms) use mm:ss and longer ones use H:mm:ss, so
            // 3599000 ms shows "59:59" and 3600000 ms shows "1:00:00".
            SimpleDateFormat df = duration < 3600000 ? formatter : hourFormatter;
            String time = df.format(duration);
            String text = geDuration(time);
            viewHolder.totalTime.setText(text);
        } else if (bean.getType() == 1) {
            viewHolder.isVideo = false;
            viewHolder.totalTime.setVisibility(View.GONE);
        }

        // Restores the thumbnail in case hideAllIconImage made it INVISIBLE earlier.
        if (viewHolder.iconImage.getVisibility() != View.VISIBLE) {
            viewHolder.iconImage.setVisibility(View.VISIBLE);
        }

        loadIcon(viewHolder.iconImage, bean.getPath());
        // The position captured here comes from this bind, and the item is read again from
        // mediaBeanList when the click happens.
        viewHolder.iconImage.setOnClickListener(v -> {
            if (fragmentListener != null) {
                fragmentListener.onItemClick(v, mediaBeanList.get(position), position);
            }
        });

        //item长按
        viewHolder.iconImage.setOnLongClickListener(v -> {
            if (fragmentListener != null) {
                fragmentListener.onItemLongClick(v, position);
            }
            // Returning true marks the long press as handled, so a normal click is not also
            // delivered.
            return true;
        });
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // One global flag picks the layout for every cell, and viewType is ignored.
        int layoutRes = MediaFileConfig.IS_NEED_SHOW_HEADER ? R.layout.item_recycler_view_with_header : R.layout.item_recycler_view;
        RecyclerView.ViewHolder viewHolder = new MediaInfoHolder(
                LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));

        // Registered so hideAllIconImage can change every holder this adapter has created.
        mediaHolderList.add((MediaInfoHolder) viewHolder);
        return viewHolder;
    }

    public List<MediaItemInfoHolder> getMediaBeanList() {
        return mediaBeanList;
    }

    public void hideAllIconImage() {
        for (MediaInfoHolder holder : mediaHolderList) {
            holder.iconImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the reference is swapped and nothing is notified here, so the grid changes only when
     * the caller triggers a refresh.
     */
    public void setMediaBeanList(List<MediaItemInfoHolder> mediaBeanList) {
        this.mediaBeanList = mediaBeanList;
    }

    public int getMediaBeanListSize() {
        if (mediaBeanList != null) {
            return mediaBeanList.size();
        }
        return 0;
    }

    /**
     * clearAnimation cancels any show or hide still running on the view before the new one is
     * attached.
     */
    private void setHideAnimToView(View view) {
        if (view != null && context != null) {
            Animation animation_hide = AnimationUtils.loadAnimation(context, R.anim.hide_item_select_anim);
            view.clearAnimation();
            view.setAnimation(animation_hide);
        }
    }

    private void setShowAnimToView(View view) {
        if (view != null && context != null){
            Animation animation_show = AnimationUtils.loadAnimation(context, R.anim.show_item_select_anim);
            view.clearAnimation();
            view.setAnimation(animation_show);
        }
    }

    private void setShowListImageView(View view) {
        if (view != null && context != null) {
            Animation show_category_tab_anim = AnimationUtils.loadAnimation(context, R.anim.show_video_icon_anim);
            view.clearAnimation();
            view.setAnimation(show_category_tab_anim);
        }
    }

    /**
     * Decodes to an itemIconSize square in RGB_565, which uses two bytes per pixel and has no
     * alpha. Both the source and the resized result are cached on disk. The list background color
     * shows while loading, and the image cross-fades in when it arrives.
     */
    private void loadIcon(ImageView imageView, String iconPath) {
        requestManager
                .load(iconPath)
                .override(itemIconSize, itemIconSize)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.color.media_manage_list_bg)
                .apply(new RequestOptions().format(DecodeFormat.PREFER_RGB_565))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Only holders of this adapter's own type hold a Glide target that needs clearing.
        if (!(holder instanceof MediaInfoHolder)){
            return;
        }
        MediaInfoHolder imageMediaHolder = (MediaInfoHolder) holder;

        try {
            // Clearing cancels a pending load, so a reused view does not receive the old item's
            // image later. Any exception is printed so recycling continues.
            requestManager.clear(imageMediaHolder.iconImage);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public class MediaInfoHolder extends RecyclerView.ViewHolder  {
        public boolean isVideo;
        public TextView totalTime;
        public IgnoreRecycleImageView iconImage;
        public int position = 0;
        public TextView imgImported;
        public View selectView;
        public TextView selectCountText;


        public MediaInfoHolder(View view) {
            super(view);

            // Cell edge = (screen width − side margin) / 3, where the margin is dp2px of 13 when
            // grouping by month and of 43 otherwise. For example, a 1080 px screen with a 129 px
            // margin gives (1080 − 129) / 3 = 317 px. With no context the edge is 0.
            int screenWidth = context != null ? (DensityUtil.getScreenWidth(context) -
                    (MediaFileConfig.SHOW_RESOURCE_BY_MONTH ? DensityUtil.dp2px(context, 13) :
                            DensityUtil.dp2px(context, 43))) : 0;

            totalTime = (TextView) itemView.findViewById(R.id.video_time_text);
            iconImage = (IgnoreRecycleImageView) itemView.findViewById(R.id.img_studio_icon);
            imgImported = (TextView) itemView.findViewById(R.id.tv_imported);
            selectView = itemView.findViewById(R.id.select_layout);
            selectCountText = (TextView) itemView.findViewById(R.id.txt_select_count);

            // Places an alpha byte ahead of the configured RGB, so the selection overlay is partly
            // transparent over the thumbnail.
            String color = "#b3" + MediaFileConfig.COLOR;
            int color1 =  Color.parseColor(color);
            selectView.setBackgroundColor(color1);

            totalTime.setTypeface(MediaFileConfig.TextFont);
            selectCountText.setTypeface(MediaFileConfig.TextFont);

            // Relies on the view having layout params, which inflate supplies because it is given
            // the parent with attachToRoot false.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = screenWidth/3;
            layoutParams.height = screenWidth/3;

            view.setLayoutParams(layoutParams);
        }

        /**
         * The thumbnail is released through ImageRecycler only when the last bind marked this
         * holder as a video.
         */
        public void destroy() {
            if (iconImage != null) {
                if (isVideo) {
                    ImageRecycler.recycle(iconImage);
                }
            }
        }

    }

}
