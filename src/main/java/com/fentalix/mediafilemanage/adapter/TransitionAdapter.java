/*
 * Binds a list of media items to grid cells, showing each item's thumbnail, an imported badge, its
 * place in the shared selection, and its download state. A click or long click on an item whose
 * local file passes the download check goes to the fragment listener. Otherwise the click queues a
 * download, shows a spinner, and rebinds the row when the listener reports completion or failure
 * on the UI thread. Each created holder is kept in a list so hideAllIconImage can reach it, and
 * destroyViewHolder empties that list and clears every item's downloading flag.
 */
package com.fentalix.mediafilemanage.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.fentalix.mediafilemanage.MediaFileConfig;
import com.fentalix.mediafilemanage.R;
import com.fentalix.mediafilemanage.framgent.MediaListFragment;
import com.fentalix.mediafilemanage.utils.NetWordUtils;

import util.DensityUtil;

import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.view.image.IgnoreRecycleImageView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import app.download.DownloadListener;
import app.download.DownloadManager;
import app.download.DownloadChecker;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.DecodeFormat;

public class TransitionAdapter extends RecyclerView.Adapter<TransitionAdapter.MediaInfoHolder> {

    private List<MediaItemInfoHolder> mediaBeanList;
    private final Context context;
    private final MediaListFragment.MediaListFragmentListener fragmentListener;

    /**
     * Pads the 1-based selection number to two digits, so selection index 0 shows "01" and index
     * 11 shows "12".
     */
    private final DecimalFormat countFormat = new DecimalFormat("00");
    private boolean isColorStyle = false;
    private int itemIconSize;
    /**
     * Holds each holder made by onCreateViewHolder; recycling never removes entries, only
     * destroyViewHolder clears them.
     */
    private final List<MediaInfoHolder> mediaHolderList;
    private final DownloadManager downloadManager ;

    public TransitionAdapter(List<MediaItemInfoHolder> mediaBeanList, Context context, MediaListFragment.MediaListFragmentListener fragmentListener, DownloadManager downloadManag, int iconSize) {
        this.mediaBeanList = mediaBeanList;
        this.context = context;
        this.fragmentListener = fragmentListener;
        // Rounds an odd size down to even, so 121 becomes 120 and 120 stays 120; the thumbnail
        // request uses it for both width and height.
        itemIconSize = iconSize%2==0?iconSize:iconSize-1;
        mediaHolderList = new ArrayList<>();
        this.downloadManager = downloadManag;
    }

    /**
     * Case-insensitive linear search by resource name, returning -1 for an empty name or no match;
     * download callbacks use it to find the row again instead of relying on the position captured
     * when the download began.
     */
    private int findIndexRes(String resName) {
        MediaItemInfoHolder bean;
        for (int i = 0; i < mediaBeanList.size(); i++) {
            bean = mediaBeanList.get(i);
            if (!TextUtils.isEmpty(resName) && resName.equalsIgnoreCase(bean.getRealResName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Does nothing and returns false when no fragment listener is set; for long clicks the return
     * value tells the view whether the press was consumed.
     */
    private boolean handleClickEvent(View view, boolean isLong, final int position) {

        if (fragmentListener != null) {
            MediaItemInfoHolder bean = mediaBeanList.get(position);
            handleClickOrLongClick(view, bean, position, isLong);
            return true;
        }
        return false;
    }

    /**
     * A missing file sends both kinds of click to handleDownload, so a long press on an item that
     * has not been downloaded also starts its download.
     */
    private void handleClickOrLongClick(View view, MediaItemInfoHolder bean, int position, boolean isLong) {
        if (isExist(bean)) {
            if (isLong) {
                fragmentListener.onItemLongClick(view, position);
            } else {
                fragmentListener.onItemClick(view, mediaBeanList.get(position), position);
            }
        } else {
            handleDownload(bean, position);
        }
    }

    private void handleDownload(MediaItemInfoHolder bean, int position) {
        // Without a network the method only shows a toast and leaves the downloading flag
        // untouched.
        if (!NetWordUtils.isNetworkConnected(context)) {
            Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // The flag is set before the task is queued, so the rebind below shows the loading
        // spinner. A failed download or destroyViewHolder resets it.
        bean.setDownLoading(true);
        notifyItemChanged(position);

        if (downloadManager != null){
            // Both callbacks post their work through the context cast to Activity, so the adapter
            // must be built with an Activity or the cast throws ClassCastException.
            DownloadListener listener = new DownloadListener() {
                @Override
                public void onDownloadFailed(DownloadManager.DownloadResult result, String reason) {
                    ((Activity) context).runOnUiThread(() -> {
                        bean.setDownLoading(false);
                        int index = findIndexRes(bean.getRealResName());
                        if (index != -1) {
                            notifyItemChanged(index);
                        }
                        if (!TextUtils.isEmpty(reason)) {
                            Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onDownloadCompleted(String path) {
                    ((Activity) context).runOnUiThread(() -> {
                        // The downloading flag is not cleared here; once isExist holds, the rebind
                        // hides both the spinner and the download icon anyway, because that check
                        // is made before the flag.
                        int index = findIndexRes(path);
                        if (index != -1) {
                            notifyItemChanged(index);
                        }
                    });
                }
            };
            // The task is keyed by the item's real resource name and writes to the item's local
            // file path.
            downloadManager.addTask(bean.getRealResName(),bean.getUrl(),bean.getLocalFilePath(),listener,2);
        }
    }

    /**
     * Passes the resource name and the current file length to DownloadChecker; File.length returns
     * 0 for a file that does not exist.
     */
    private boolean isExist(MediaItemInfoHolder bean) {
        File file = new File(bean.getLocalFilePath()) ;
        String key = bean.getRealResName() ;
        long length = file.length() ;
        return DownloadChecker.isDownloaded(key, length);
    }

    /**
     * clearAnimation comes first so that a new animation replaces one still running; setAnimation
     * plays it when the view is next drawn, which the visibility change that follows brings about.
     */
    private void setHideAnimToView(View view) {
        if (view != null && context != null) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.hide_item_select_anim);
            view.clearAnimation();
            view.setAnimation(anim);
        }
    }

    private void setShowAnimToView(View view) {
        if (view != null && context != null) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.show_item_select_anim);
            view.clearAnimation();
            view.setAnimation(anim);
        }
    }

    private void setShowListImageView(View view) {
        if (view != null && context != null) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.show_video_icon_anim);
            view.clearAnimation();
            view.setAnimation(anim);
        }
    }

    /**
     * Reaches every holder made so far, including recycled ones, and onBindViewHolder never makes
     * the thumbnail visible again.
     */
    public void hideAllIconImage() {
        for (MediaInfoHolder holder : mediaHolderList) {
            holder.iconImage.setVisibility(View.GONE);
        }
    }

    /**
     * Takes effect only on the next bind, because nothing is notified here.
     */
    public void setColorStyle(boolean is) {
        this.isColorStyle = is;
    }

    /**
     * Calling this with a null item list throws a NullPointerException; null entries in the list
     * are skipped.
     */
    public void destroyViewHolder() {
        mediaHolderList.clear();
        for (MediaItemInfoHolder bean : mediaBeanList) {
            if (null != bean) {
                bean.setDownLoading(false);
            }
        }
    }


    public List<MediaItemInfoHolder> getMediaBeanList() {
        return mediaBeanList;
    }

    /**
     * Returns 0 for a null list, whereas getItemCount requires the list to be non-null.
     */
    public int getMediaBeanListSize() {
        if (mediaBeanList != null) {
            return mediaBeanList.size();
        } else {
            return 0;
        }
    }

    /**
     * The RecyclerView is not notified; the caller must refresh it.
     */
    public void setMediaBeanList(List<MediaItemInfoHolder> mediaBeanList) {
        this.mediaBeanList = mediaBeanList;
    }

    @Override
    @NonNull
    public MediaInfoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId = MediaFileConfig.IS_NEED_SHOW_HEADER ? R.layout.item_trasition_view_with_header : R.layout.item_recycler_view;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        MediaInfoHolder holder = new MediaInfoHolder(view);
        // Registered here so that hideAllIconImage and destroyViewHolder can reach the holder.
        mediaHolderList.add(holder);
        return holder;
    }


    @Override
    public void onBindViewHolder(@NonNull final MediaInfoHolder holder, final int pos) {
        if (context == null) return;
        MediaItemInfoHolder bean = mediaBeanList.get(pos);
        holder.position = pos;
        holder.imgImported.setVisibility(bean.isAddProject() ? View.VISIBLE : View.GONE);
        // One third of the screen width minus 18dp, e.g. a 1080px screen at density 3 gives (1080
        // - 54) / 3 = 342px; it is applied only in color style.
        int widthView = (int) ((DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context,18f))/3);
        if (MediaFileConfig.SHOW_RESOURCE_BY_MONTH){
            if (isColorStyle) {
                // The height is half the width, so a 342px width gives a 171px height.
                int radius = widthView /2 ;
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(widthView, radius);
                holder.rootView.setLayoutParams(params);
            }
        }else{
            if (isColorStyle) {
                int radius = widthView /2 ;
                // The height was already taken from the 18dp width, so at the same density the
                // cell is (1080 - 153) / 3 = 309px wide and 171px high.
                widthView = (int) ((DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context,51f))/3);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(widthView, radius);
                holder.rootView.setLayoutParams(params);
            }
        }
        // The position in the shared static selection list, found with equals, gives the number
        // shown; -1 means the item is not selected.
        int selectIndex = SelectMediaAdapter.videoManageSelect.indexOf(bean);
        if (selectIndex >= 0) {
            // Animating only when visibility actually changes keeps rebinding from replaying the
            // fade on rows that are already selected.
            if (holder.selectView.getVisibility() != View.VISIBLE) {
                setShowAnimToView(holder.selectView);
                holder.selectView.setVisibility(View.VISIBLE);
            }
            holder.selectCountText.setText(countFormat.format(selectIndex+1)) ;
        } else {
            if (holder.selectView.getVisibility() != View.GONE) {
                setHideAnimToView(holder.selectView);
                holder.selectView.setVisibility(View.GONE);
            }
        }
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(bean.getIcon());
        // The thumbnail is decoded at a square of itemIconSize in RGB_565, and frame(0) takes the
        // first frame when the source is a video.
        RequestBuilder iconRequest = ((RequestBuilder) ((RequestBuilder) requestBuilder
                .override(itemIconSize, itemIconSize))
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                .apply(((RequestOptions) new RequestOptions()
                        .format(DecodeFormat.PREFER_RGB_565))
                        .frame(0L));
        iconRequest.transition(DrawableTransitionOptions.withCrossFade()).into(holder.iconImage);
        // The same CenterInside fits both static images and animated WebP frames of the spinner;
        // it is loaded on each bind even when hidden.
        CenterInside transform2 = new CenterInside();
        RequestBuilder load2 = (RequestBuilder) Glide.with(context)
                .load(R.mipmap.loadings)
                .transform(transform2);
        load2 = (RequestBuilder) load2.transform(WebpDrawable.class,new WebpDrawableTransformation(transform2));
        load2.into(holder.img_loading);
        //下载图片进度圆环
        if (isExist(bean)) {//若下载完成需要将进度环和下载图片全部隐藏掉
            holder.img_down_state.setVisibility(View.GONE);
            holder.img_loading.setVisibility(View.GONE);
        }else {
            // Three states: downloaded hides both indicators, downloading shows only the spinner,
            // and otherwise only the download icon shows.
            if (bean.isDownLoading()) {
                holder.img_loading.setVisibility(View.VISIBLE);
                holder.img_down_state.setVisibility(View.GONE);
            } else {
                holder.img_loading.setVisibility(View.GONE);
                holder.img_down_state.setVisibility(View.VISIBLE);
            }
        }
        //点击事件
        holder.iconImage.setOnClickListener(v -> handleClickEvent(v, false, pos));
        // Both listeners capture the bind-time position, so moving items without a rebind would
        // send clicks to the old index.
        holder.iconImage.setOnLongClickListener(v -> handleClickEvent(v, true, pos));
    }

    @Override
    public int getItemCount() {
        return mediaBeanList.size();
    }

    @Override
    public void onViewRecycled(@NonNull MediaInfoHolder holder) {
        super.onViewRecycled(holder);
        try {
            // Clearing the request stops a pending thumbnail load from landing in a reused view;
            // an exception from Glide, such as one for a destroyed Activity, is only logged.
            if (context != null) Glide.with(context).clear(holder.iconImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class MediaInfoHolder extends RecyclerView.ViewHolder  {
        //图片缩略图
        public IgnoreRecycleImageView iconImage;
        //总时间
        public TextView totalTime;

        public TextView imgImported;
        private ImageView img_down_state;
        private ImageView img_loading;
        //选择中和选择的位置
        public TextView selectCountText;
        public View selectView;
        public int position = 0;
        private View rootView ;

        public MediaInfoHolder(View itemView) {
            super(itemView);
            int viewWidth = 0 ;
            if (context != null) {
                // Width for three square cells: the screen width minus 13dp or 43dp, e.g. (1080 -
                // 39) / 3 = 347px at density 3; without a context it stays 0.
                viewWidth = (int) (DensityUtil.getScreenWidth(context) - (MediaFileConfig.SHOW_RESOURCE_BY_MONTH?DensityUtil.dp2px(context,13f):DensityUtil.dp2px(context,43f))) ;
            }
            rootView= itemView.findViewById(R.id.studio_media_layout) ;
            img_down_state = itemView.findViewById(R.id.img_down_state);
            totalTime = itemView.findViewById(R.id.video_time_text);
            iconImage = itemView.findViewById(R.id.img_studio_icon);
            imgImported = itemView.findViewById(R.id.tv_imported);
            selectView = itemView.findViewById(R.id.select_layout);
            selectCountText = itemView.findViewById(R.id.txt_select_count);
            img_loading = itemView.findViewById(R.id.img_loading);
            String rate = "b3" ;
            // "b3" becomes the alpha byte, about 70% opaque, so MediaFileConfig.COLOR must be six
            // hex digits or parseColor throws IllegalArgumentException.
            int color = Color.parseColor("#"+rate+ MediaFileConfig.COLOR);
            selectView.setBackgroundColor(color);

            totalTime.setTypeface(MediaFileConfig.TextFont);
            totalTime.setVisibility(View.GONE);
            selectCountText.setTypeface(MediaFileConfig.TextFont);

            // Relies on the item having been inflated with its parent so layout params exist; in
            // color style the bind later replaces the root view's params.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.height = layoutParams.width = viewWidth / 3;
            itemView.setLayoutParams(layoutParams);
        }
    }
}
