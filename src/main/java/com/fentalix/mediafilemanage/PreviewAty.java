/*
 * Full-screen preview pager for a list of media items. It opens with a zoom out of the tapped grid
 * thumbnail and closes with a zoom back into it. onCreate reads the item list and the thumbnail
 * positions as JSON from preferences and builds one MyViewHolder per item. The inner PagerAdapter
 * then inflates each page on demand as a zoomable image, a looping muted video with a cover frame,
 * or a cover with a download button for remote items. Page changes stop and mute every other video
 * and start the settled one, while the lifecycle callbacks forward to the holders and the shared
 * DownloadManager; finishAty runs once, animates back and finishes after the same 300 ms.
 */
package com.fentalix.mediafilemanage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fentalix.mediafilemanage.adapter.MediaItemInfoHolder;
import com.fentalix.mediafilemanage.adapter.SelectMediaAdapter;
import com.fentalix.mediafilemanage.bean.ViewLocationBean;
import com.fentalix.mediafilemanage.event.RefreshMaterialEvent;
import com.fentalix.mediafilemanage.player.TextureVideoPlayer;
import com.fentalix.mediafilemanage.utils.NetWordUtils;
import com.fentalix.mediafilemanage.view.MyFrameLayout;

import util.DensityUtil;
import util.PreferenceUtil;
import util.StatusBarUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.player.GlobalConfig;

import org.greenrobot.eventbus.EventBus;

import app.download.DownloadChecker;
import app.download.DownloadListener;
import app.download.DownloadManager;

/**
 * 图片预览页面
 */
public class PreviewAty extends Activity implements View.OnClickListener {

    private ViewPager viewPager;
    /**
     * One holder per media item, each holder's index equal to its item's index; the adapter keeps
     * this same list, so its page count grows as holders are added.
     */
    private List<MyViewHolder> views;
    private MyViewPagerAdapter adapter;
    private List<MediaItemInfoHolder> mediaBeanList;
    private ImageView imgSelect;
    private ImageView imgBack;
    /**
     * Full-screen backdrop whose image alpha dimBackground animates; tapping it closes the preview
     * like the back button.
     */
    private ImageView rootLayout;
    private boolean isFirstOpen = true;
    /**
     * Index of the item tapped to open the preview, read from the intent; unlike selectPosition it
     * stays fixed after onCreate and drives the open animation.
     */
    private int position;
    /**
     * Screen positions of the grid thumbnails, matched by item index; they are the start point of
     * the open zoom and the end point of the close zoom.
     */
    private List<ViewLocationBean> itemViewLocations;
    private int selectPosition = 0;//当前点击的是哪一个
    /**
     * Thumbnail side in pixels; zoom scale is viewWidth divided by the estimated content size, and
     * the thumbnail is treated as a square of this side when computing the Y offset.
     */
    private int viewWidth;//原布局宽度
    /**
     * Main-thread handler used only to post finish once the close animation has run.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by the first close request so later taps, back presses or a select during the 300 ms
     * close animation don't start it again.
     */
    private boolean isFinish = false;
    /**
     * Shared download manager; stays null when onCreate returns early, which is why every
     * lifecycle callback checks it.
     */
    private DownloadManager downloadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉Activity上面的状态栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int currentapiVersion = Build.VERSION.SDK_INT;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // From P on the layout extends into the short-edge cutout, and setNotchParams shifts the
        // buttons only if a cutout is reported; older versions always shift them once the status
        // bar is ready.
        if (currentapiVersion >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        setContentView(R.layout.aty_preview);
        viewPager = findViewById(R.id.view_pager);
        imgSelect = findViewById(R.id.img_select);
        imgBack = findViewById(R.id.img_back);
        rootLayout = findViewById(R.id.root_layout);
        imgBack.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        if (currentapiVersion >= Build.VERSION_CODES.P) {
            setNotchParams();
        } else {
            StatusBarUtil.postWhenReady(this, () -> {
                setTitleLocation();
            });
        }
        Intent intent = getIntent();
        if (intent != null) {
            Gson gson = new Gson();
            String tag = "Tag";
            String key1 = "item_view_locations_key";
            // The item list and thumbnail positions come from preferences under the "Tag" group,
            // not from the intent; only the thumbnail width and start index travel as extras, and
            // either list is null when its entry is missing.
            itemViewLocations = gson.fromJson(PreferenceUtil.get(this, tag, key1), new TypeToken<List<ViewLocationBean>>() {
            }.getType());
            String key2 = "item_view_data_key";
            mediaBeanList = gson.fromJson(PreferenceUtil.get(this, tag, key2), new TypeToken<List<MediaItemInfoHolder>>() {
            }.getType());
            viewWidth = intent.getIntExtra("viewWidth", 0);
            position = intent.getIntExtra("position", 0);
            // A missing or zero width falls back to a third of the screen, e.g. 360 px on a 1080
            // px wide screen.
            if (viewWidth <= 0) {
                viewWidth = DensityUtil.getScreenWidth(GlobalConfig.context) / 3;
            }
        }
        // With no item list there is nothing to page through, so the activity closes and the early
        // return keeps the rest of setup away from the null list.
        if (mediaBeanList == null) {
            finish();
            return;
        }
        views = new ArrayList<>();
        adapter = new MyViewPagerAdapter(views, this);
        viewPager.setAdapter(adapter);
        selectPosition = position;
        // Holders are placeholders here; their views are inflated later in instantiateItem.
        // setCurrentItem sits inside the loop so it runs once the list has reached the start
        // index.
        for (int i = 0; i < mediaBeanList.size(); i++) {//先全部显示图片
            views.add(new MyViewHolder(i));
            if (i == position) {
                viewPager.setCurrentItem(i);
            }
        }
        // The adapter holds the same list, so this notify lets the ViewPager see all pages before
        // the open zoom and backdrop fade start.
        adapter.notifyDataSetChanged();
        startStartAnim();
        dimBackground(0, 0.85f);
        // The select icon starts out matching the selection state of the opened item.
        if (mediaBeanList.get(position).isSelect()) {
            imgSelect.setImageResource(R.mipmap.img_camera_selected2);
        } else {
            imgSelect.setImageResource(R.mipmap.img_camera_unselected);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every other page stops and every page, the new one included, is muted; the new
                // page's video only starts once scrolling settles.
                selectPosition = position;
                for (int i = 0; i < views.size(); i++) {
                    //非当前的停止播放放视频
                    if (i != selectPosition) {
                        views.get(i).stopView();
                    }
                    //所有页面声音为关闭状态
                    views.get(i).setMute(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Playback and the select icon switch only when the pager is idle, so a quick
                // swipe past several pages doesn't start each video on the way.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    MyViewHolder info = views.get(selectPosition);
                    info.playVideo();
                    MediaItemInfoHolder beanInfo = mediaBeanList.get(info.position);
                    if (beanInfo.isSelect()) {
                        imgSelect.setImageResource(R.mipmap.img_camera_selected2);
                    } else {
                        imgSelect.setImageResource(R.mipmap.img_camera_unselected);
                    }
                }
            }
        });
        // Unselecting removes the item from the shared static selection list and keeps the preview
        // open; selecting adds it and closes the preview right away.
        imgSelect.setOnClickListener(view -> {
            MyViewHolder info = views.get(selectPosition);
            MediaItemInfoHolder beanInfo = mediaBeanList.get(info.position);
            if (beanInfo.isSelect()) {
                beanInfo.setSelect(false);
                imgSelect.setImageResource(R.mipmap.img_camera_unselected);
                SelectMediaAdapter.videoManageSelect.remove(beanInfo);
            } else {
                beanInfo.setSelect(true);
                imgSelect.setImageResource(R.mipmap.img_camera_selected2);
                SelectMediaAdapter.videoManageSelect.add(beanInfo);
                finishAty();
            }
        });
        // Fetched after the early return, so on a missing item list this field stays null.
        downloadManager = DownloadManager.getInstance();
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // The back button and the backdrop both close through the animated path rather than
        // finishing directly.
        if (i == R.id.img_back || i == R.id.root_layout) {
            finishAty();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //继续资源任务
        if (downloadManager != null) {
            //继续下载任务
            downloadManager.resumeAll();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses every video page; image holders return early inside pauseView.
        for (MyViewHolder myViewHolder : views) {
            myViewHolder.pauseView();
        }
        //暂停下载任务
        if (downloadManager != null) {
            // Only unfinished tasks are paused; onDestroy later cancels whatever is still
            // incomplete.
            downloadManager.pauseUnfinished();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs the close animation instead of the default back handling; super is skipped so the
        // activity doesn't close before the animation, and finish comes from the post in
        // finishAty.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishAty();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        String tag = "Tag";
        String key1 = "item_view_locations_key";
        String key2 = "item_view_data_key";
        // The preference entries are one-shot: removing them means the next preview must be handed
        // fresh data before it opens.
        PreferenceUtil.remove(this, tag, key1);
        PreferenceUtil.remove(this, tag, key2);
        if (views != null) {
            //页面销毁
            for (int i = 0; i < views.size(); i++) {
                MyViewHolder myViewHolder = views.get(i);
                if (myViewHolder != null) {
                    myViewHolder.destroy();
                }
            }
        }
        if (downloadManager != null) {
            //取消下载任务
            downloadManager.cancelIncomplete();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Disables the system exit transition, since finishAty has already animated the page away.
        overridePendingTransition(0, 0);
    }

    private void finishAty() {//开始关闭动画
        if (isFinish) return;
        isFinish = true;
        // Pauses every video; on the shown page it brings the cover image back and resets the
        // PhotoView zoom to its minimum so the shrink starts from unzoomed content.
        for (int i = 0; i < views.size(); i++) {
            views.get(i).pauseView();
            if (i == selectPosition) {
                if (views.get(i).imageView != null) {
                    views.get(i).imageView.setVisibility(View.VISIBLE);
                }
                if (views.get(i).photoView != null) {
                    views.get(i).photoView.getAttacher().setScale(views.get(i).photoView.getAttacher().getMinimumScale(), 0, 0, true);
                }
            }
        }
        ViewLocationBean info = null;
        // Finds the thumbnail location of the shown item by its index; with no location or no
        // known width there is no target, so the pager just shrinks to zero about its center.
        for (ViewLocationBean viewLocationBean : itemViewLocations) {
            if (viewLocationBean.getPosition() == views.get(selectPosition).position) {
                info = viewLocationBean;
                break;
            }
        }
        MediaItemInfoHolder beanInfo = mediaBeanList.get(views.get(selectPosition).position);
        if ((info == null) || (beanInfo.getWidth() <= 0)) {
            ObjectAnimator animator = new ObjectAnimator();
            ValueAnimator animatorX = animator.ofFloat(viewPager, "scaleX", 1f, 0f);
            animator = new ObjectAnimator();
            ValueAnimator animatorY = animator.ofFloat(viewPager, "scaleY", 1f, 0f);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animatorX, animatorY);
            set.setInterpolator(new DecelerateInterpolator(1.5f));
            set.setDuration(300);
            set.start();
        } else {
            // Same sizing rule as startStartAnim in reverse: the on-screen content size is
            // estimated from the item's aspect ratio, and the pager scales from 1 down to
            // viewWidth / needWidth.
            int heigth = DensityUtil.getScreenHeight(GlobalConfig.context);
            int width = DensityUtil.getScreenWidth(GlobalConfig.context);
            float needWidth;
            float itemWidth = beanInfo.getWidth();
            float itemHeight = beanInfo.getHeight();
            if (itemWidth == 0) {
                itemWidth = DensityUtil.dpToPx(this, 14);
                itemHeight = itemWidth;
            }
            // Example on a 1080 px screen at density 3 with viewWidth 360: a 1920x1080 item gives
            // w = 1080 - 84 = 996 and needWidth = 1080 / 1920 * 996 = 560.25, scale about 0.643; a
            // portrait item gives 1080 - 336 = 744, scale about 0.484.
            if ((itemWidth >= itemHeight)) {
                float w = width - DensityUtil.dpToPx(this, 28);
                float h = (itemHeight / itemWidth * w);
                needWidth = h;
            } else {
                needWidth = width - DensityUtil.dpToPx(this, 112);
            }
            //viewpager要缩小的倍数
            float scale = viewWidth / needWidth;

            //viewpager x方向缩小的比例
            ObjectAnimator animator = new ObjectAnimator();
            ValueAnimator animatorX = animator.ofFloat(viewPager, "scaleX", 1f, scale);
            // Each frame passes the target scale and the current animated scale to the shown
            // page's content frame, while the animator itself scales the pager.
            animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float cuttenScale = (float) animation.getAnimatedValue();
                    MyViewHolder myViewHolder = views.get(selectPosition);
                    if (myViewHolder.layoutContent != null) {
                        myViewHolder.layoutContent.setStartScaleX(scale);
                        myViewHolder.layoutContent.setmScaleX(cuttenScale);
                    }
                }
            });
            //viewpager y方向缩小的比例
            animator = new ObjectAnimator();
            ValueAnimator animatorY = animator.ofFloat(viewPager, "scaleY", 1f, scale);
            animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float cuttenScale = (float) animation.getAnimatedValue();
                    MyViewHolder myViewHolder = views.get(selectPosition);
                    if (myViewHolder.layoutContent != null) {
                        myViewHolder.layoutContent.setStartScaleY(scale);
                        myViewHolder.layoutContent.setmScaleY(cuttenScale);
                    }
                }
            });
            //平移坐标
            animator = new ObjectAnimator();
            // Moves the pager center onto the thumbnail center: thumbnail left edge plus half its
            // side, minus half the screen; with x = 360, width 1080 and viewWidth 360 the offset
            // is 360 - 540 + 180 = 0. Y uses viewWidth as the thumbnail height.
            ObjectAnimator animatorTX = animator.ofFloat(viewPager, "translationX", 0, info.getX() - width / 2f + viewWidth / 2f);
            animator = new ObjectAnimator();
            ObjectAnimator animatorTY = animator.ofFloat(viewPager, "translationY", 0, info.getY() - heigth / 2f + viewWidth / 2f);
            //开始动画
            AnimatorSet set = new AnimatorSet();
            // The two playTogether calls add both pairs with no ordering between them, so scale
            // and translation start together and share the 300 ms duration and interpolator.
            set.playTogether(animatorX, animatorY);
            set.playTogether(animatorTX, animatorTY);
            set.setDuration(300);
            set.setInterpolator(new DecelerateInterpolator(1.5f));
            set.start();
        }
        // The backdrop fades out alongside, and finish is posted after the same 300 ms so the
        // activity ends when the animations do.
        dimBackground(0.85f, 0f);
        handler.postDelayed(this::finish, 300);
    }

    /**
     * Adapter over the shared holder list; each page view is filled when instantiated and handed
     * back as the page key, which is why isViewFromObject compares the view itself.
     */
    public class MyViewPagerAdapter extends PagerAdapter {

        private List<MyViewHolder> views;
        private Context context;

        public MyViewPagerAdapter(List<MyViewHolder> views, Context context) {
            this.views = views;
            this.context = context;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page, cancels any Glide load into its PhotoView and releases video
            // resources; image holders keep their inflated view for reuse, while video holders
            // drop it and inflate anew next time.
            container.removeView((View) object);
            Glide.with(this.context).clear(this.views.get(position).photoView);
            this.views.get(position).destroy();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // sourcePath is the preview path when it names an existing file, otherwise the item's
            // own path.
            MyViewHolder myViewHolder = views.get(position);
            MediaItemInfoHolder beanInfo = mediaBeanList.get(myViewHolder.position);
            String preViewPath = beanInfo.getPreViewPath();
            String localFilePath = beanInfo.getPath();
            String sourcePath = preViewPath;
            if (TextUtils.isEmpty(sourcePath)
                    || !isExist(sourcePath)) {//本地路径未找到!
                sourcePath = localFilePath;
            }
            // Branch order matters: any item with a URL and no preview path is shown here as a
            // remote image, so the next two branches only see URL items whose preview path is set.
            if (!TextUtils.isEmpty(beanInfo.getUrl()) && TextUtils.isEmpty(preViewPath)) {//网络图片
                myViewHolder.isVideo = false;
                myViewHolder.initView();
                myViewHolder.imageView.setBackgroundColor(getResources().getColor(R.color.white));
                myViewHolder.photoView.setVisibility(View.VISIBLE);
                // Without a local copy the cover icon is shown instead, the loading animation goes
                // into its view and a download button appears; a tap downloads only when
                // DownloadChecker doesn't report the file as complete.
                if (!isExist(sourcePath)) {
                    //封面图
                    sourcePath = beanInfo.getIcon();
                    CenterInside transformation;
                    transformation = new CenterInside();
                    Glide.with(this.context).load(R.mipmap.loadings)
                            .transform(transformation)
                            .transform(WebpDrawable.class, new WebpDrawableTransformation(transformation))
                            .into(myViewHolder.image_loading);
                    myViewHolder.btn_download.setVisibility(View.VISIBLE);
                    myViewHolder.btn_download.setOnClickListener(view -> {
                        if (!isExist(beanInfo)) {
                            myViewHolder.image_loading.setVisibility(View.VISIBLE);
                            myViewHolder.btn_download.setVisibility(View.GONE);
                            download(beanInfo, position);
                        }
                    });
                }
                Glide.with(this.context).load(sourcePath).dontAnimate().into(myViewHolder.photoView);
            } else if (!TextUtils.isEmpty(beanInfo.getUrl()) && beanInfo.isDownLoading() && isExist(preViewPath)) {//本地视频
                myViewHolder.isVideo = true;
                myViewHolder.initView();
                myViewHolder.imageView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                setVideoView(myViewHolder, sourcePath, beanInfo);
            } else if (!TextUtils.isEmpty(beanInfo.getUrl()) && !isExist(sourcePath) && !isExist(preViewPath)) {//网络视频
                myViewHolder.isVideo = true;
                myViewHolder.initView();
                myViewHolder.imageView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                //封面图
                myViewHolder.photoView.setVisibility(View.VISIBLE);
                Glide.with(this.context).load(beanInfo.getIcon()).into(myViewHolder.photoView);
                CenterInside transformation;
                transformation = new CenterInside();
                Glide.with(this.context).load(R.mipmap.loadings)
                        .transform(transformation)
                        .transform(WebpDrawable.class, new WebpDrawableTransformation(transformation))
                        .into(myViewHolder.image_loading);
                myViewHolder.btn_download.setVisibility(View.VISIBLE);
                myViewHolder.btn_download.setOnClickListener(view -> {
                    if (!isExist(beanInfo)) {
                        myViewHolder.image_loading.setVisibility(View.VISIBLE);
                        myViewHolder.btn_download.setVisibility(View.GONE);
                        download(beanInfo, position);
                    }
                });
            } else {
                // Items without a URL, or with files on disk, are split by type: 2 plays as a
                // video, anything else loads as an image.
                if (beanInfo.getType() == 2) {// 本地视频
                    myViewHolder.isVideo = true;
                    myViewHolder.initView();
                    myViewHolder.imageView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    setVideoView(myViewHolder, sourcePath, beanInfo);
                } else {// 本地图片
                    setImageView(context, sourcePath, myViewHolder, beanInfo);
                }
            }
            // The page view is both added and returned, matching the identity check in
            // isViewFromObject.
            container.addView(myViewHolder.itemView);
            return myViewHolder.itemView;
        }
    }

    /**
     * Per-page views and playback state. The view tree is inflated lazily by initView, and isVideo
     * decides whether pause, stop, play and destroy do anything; image holders ignore them.
     */
    public class MyViewHolder {
        public ImageView btnMute;
        private View itemView;
        private View btn_download;
        public TextureVideoPlayer videoView;
        public PhotoView photoView;
        public ImageView imageView;
        public ImageView image_loading;
        public MyFrameLayout layoutContent;
        private boolean isVideo = false;
        public boolean isPlay = false;
        public boolean isMute = true;
        /**
         * True until the first video frame renders; until then playVideo keeps the mute button
         * hidden, and destroy sets it back.
         */
        public boolean isFirst = true;
        public int position;
        private int layout_id = R.layout.layout_item_preview;

        public MyViewHolder(int position) {
            this.position = position;
        }

        /**
         * Inflating only when itemView is null lets an image page reuse its views after
         * destroyItem; the click listener and the video-or-image visibility are applied again on
         * every call.
         */
        public void initView() {
            if (itemView == null) {
                itemView = LayoutInflater.from(viewPager.getContext())
                        .inflate(layout_id, null, false);
                layoutContent = itemView.findViewById(R.id.layout_content);
                imageView = itemView.findViewById(R.id.image_view);
                btnMute = itemView.findViewById(R.id.btn_mute);
                videoView = itemView.findViewById(R.id.video_view);
                photoView = itemView.findViewById(R.id.photo_view);
                image_loading = itemView.findViewById(R.id.image_loading);
                btn_download = itemView.findViewById(R.id.btn_download);
            }
            // Tapping anywhere on the page outside the content frame closes the preview.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishAty();
                }
            });
            // For video the cover image stays visible over the player until the first frame
            // renders.
            if (isVideo) {//视频
                photoView.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                videoView.setOnPlayListener(new TextureVideoPlayer.OnPlayListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Every video starts silent and looping, and isMute is reset to match the
                        // muted volume.
                        videoView.setVolume(0, 0);
                        isMute = true;
                        //视频播放完成是否自动重新播放
                        mp.setLooping(true);
                        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                            @Override
                            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                /*开始播放了再去掉封面图*/
                                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                    isFirst = false;
                                    imageView.setVisibility(View.GONE);
                                    btnMute.setVisibility(View.VISIBLE);
                                }
                                return true;
                            }
                        });
                    }

                    @Override
                    public void OnCompletionListener(MediaPlayer mp) {
                    }
                });
                // Tapping the content toggles between pause and play.
                layoutContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (videoView.isPlaying()) {
                            videoView.pause();
                        } else {
                            videoView.start();
                        }
                    }
                });
                // Flips the mute state and keeps the icon and the player volume in step with it.
                btnMute.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (videoView == null) return;
                        isMute = !isMute;
                        if (isMute) {
                            btnMute.setImageResource(R.mipmap.img_camera_mute);
                            videoView.setVolume(0, 0);
                        } else {
                            btnMute.setImageResource(R.mipmap.img_camera_volume);
                            videoView.setVolume(1, 1);
                        }
                    }
                });
            } else {
                photoView.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
            }
        }

        public void setVideo(boolean video) {
            isVideo = video;
        }

        /**
         * Pause keeps the video's position and hides the mute button; the page can continue later
         * through playVideo.
         */
        public void pauseView() {
            if (!isVideo) return;
            isPlay = false;
            if (videoView != null) {
                btnMute.setVisibility(View.GONE);
                videoView.pause();
            }
        }

        /**
         * Like pauseView but calls the player's stop; used for pages that are no longer selected.
         */
        public void stopView() {
            if (!isVideo) return;
            isPlay = false;
            if (videoView != null) {
                btnMute.setVisibility(View.GONE);
                videoView.stop();
            }
        }

        /**
         * Shows the player and starts it; the mute button appears only once a first frame has
         * rendered.
         */
        public void playVideo() {
            if (!isVideo) return;
            isPlay = true;
            if (videoView != null) {
                videoView.setVisibility(View.VISIBLE);
                if (!isFirst) {
                    btnMute.setVisibility(View.VISIBLE);
                }
                videoView.start();
            }
        }

        /**
         * Called on every page change with true; the null checks let it run on holders whose views
         * were never inflated or were released.
         */
        public void setMute(boolean mute) {
            isMute = mute;
            if (videoView != null && btnMute != null) {
                if (isMute) {
                    btnMute.setImageResource(R.mipmap.img_camera_mute);
                    videoView.setVolume(0, 0);
                } else {
                    btnMute.setImageResource(R.mipmap.img_camera_volume);
                    videoView.setVolume(1, 1);
                }
            }
        }

        /**
         * Releases the player, then nulls the views so the next initView inflates a fresh layout,
         * and resets the flags to their initial values.
         */
        public void destroy() {
            if (!isVideo) return;
            if (videoView != null) {
                videoView.destroy();
            }
            isFirst = true;
            videoView = null;
            itemView = null;
            layoutContent = null;
            btnMute = null;
            isPlay = false;
            isMute = true;
        }
    }

    /**
     * 下载资源
     *
     * @param beanHolder holder
     * @param pos        position
     */
    private void download(MediaItemInfoHolder beanHolder, int pos) {
        // Without a network connection only a toast is shown; the caller has already hidden the
        // button, so it stays hidden.
        boolean isNetworkConnected = NetWordUtils.isNetworkConnected(GlobalConfig.context);
        if (!isNetworkConnected) {
            Toast.makeText(GlobalConfig.context, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        if (downloadManager == null) {
            return;
        }
        DownloadListener listener = new DownloadListener() {
            @Override
            public void onDownloadCompleted(String resName) {
                // The finished item is looked up by resource name, and a RefreshMaterialEvent with
                // that index is posted on the default EventBus.
                int index = findIndexRes(resName);
                //通知更新
                EventBus.getDefault().post(new RefreshMaterialEvent(index));
                MediaItemInfoHolder resHolder = mediaBeanList.get(index);
                if (resHolder == null) {
                    return;
                }
                resHolder.setDownLoading(false);
                //开始播放
                if (beanHolder.getType() == 2) {//网络视频
                    views.get(pos).image_loading.setVisibility(View.GONE);
                    views.get(pos).photoView.setVisibility(View.GONE);
                    setVideoView(views.get(pos), resHolder.getLocalFilePath(), beanHolder);
                    views.get(pos).playVideo();
                } else {
                    views.get(pos).image_loading.setVisibility(View.GONE);//隐藏进度
                    views.get(pos).photoView.setVisibility(View.VISIBLE);
                    views.get(pos).videoView.setVisibility(View.GONE);
                    Glide.with(GlobalConfig.context).load(resHolder.getLocalFilePath()).into(views.get(pos).photoView);
                }
            }

            @Override
            public void onDownloadFailed(DownloadManager.DownloadResult result, String resName) {
                // On failure the loading animation is hidden and the download button returns so
                // the user can retry.
                views.get(pos).image_loading.setVisibility(View.GONE);
                views.get(pos).btn_download.setVisibility(View.VISIBLE);
            }
        };
        // The task is keyed by the item's resource name, the same name findIndexRes matches when
        // the completion callback arrives.
        downloadManager.addTask(beanHolder.getRealResName(), beanHolder.getUrl(), beanHolder.getLocalFilePath(), listener, 2);
    }

    /**
     * 查找数据对象
     *
     * @param mediaName 名称
     * @return 位置
     */
    private int findIndexRes(String mediaName) {
        // Linear scan by resource name; returns the first match, or -1 when none matches.
        for (int i = 0; i < mediaBeanList.size(); i++) {
            MediaItemInfoHolder beanInfo = mediaBeanList.get(i);
            if (mediaName.equals(beanInfo.getRealResName())) {
                return i;
            }
        }
        return -1;
    }

    private boolean isExist(MediaItemInfoHolder beanHolder) {
        // File.length is 0 for a missing file, so DownloadChecker receives a zero size in that
        // case.
        File file = new File(beanHolder.getLocalFilePath());
        return DownloadChecker.isDownloaded(beanHolder.getRealResName(), file.length());
    }

    private boolean isExist(String filePath) {
        // A null or empty path counts as missing, so optional fields can be passed straight in.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.exists();
    }

    @TargetApi(Build.VERSION_CODES.P)
    public void setNotchParams() {
        View decorView = this.getWindow().getDecorView();
        if (decorView == null) return;
        // Insets are only available once the decor view is attached, so the check runs in a posted
        // task; the buttons move only when the cutout has at least one bounding rect.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                if (windowInsets == null) return;
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout == null) return;
                List<Rect> rectList = displayCutout.getBoundingRects();
                if (rectList == null || rectList.size() == 0) {
                    return;
                }
                setTitleLocation();
            }
        });
    }

    /**
     * 重新定位标题栏
     */
    private void setTitleLocation() {
        // Adds the status bar height to both buttons' top margins and subtracts it from the
        // pager's, so the buttons clear the status bar while the pager keeps its full-screen
        // place. Margins change in place, so each call shifts them again; onCreate triggers it
        // once.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imgSelect.getLayoutParams();
        params.topMargin += StatusBarUtil.getStatusBarHeight(this);
        imgSelect.setLayoutParams(params);
        params = (FrameLayout.LayoutParams) imgBack.getLayoutParams();
        params.topMargin += StatusBarUtil.getStatusBarHeight(this);
        imgBack.setLayoutParams(params);
        params = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
        params.topMargin -= StatusBarUtil.getStatusBarHeight(this);
        viewPager.setLayoutParams(params);
    }

    /**
     * 开始开启的动画启动
     */
    private void startStartAnim() {
        // Finds the tapped thumbnail's location; without it, or with neither a width nor a cover
        // icon, the page opens without the zoom.
        ViewLocationBean info = null;
        for (ViewLocationBean locationInfo : itemViewLocations) {
            if (locationInfo.getPosition() == position) {
                info = locationInfo;
                break;
            }
        }
        MediaItemInfoHolder beanInfo = mediaBeanList.get(position);
        if (info == null || ((beanInfo.getWidth() <= 0) && TextUtils.isEmpty(beanInfo.getIcon()))) {
            return;
        }
        int heigth = DensityUtil.getScreenHeight(GlobalConfig.context);
        int width = DensityUtil.getScreenWidth(GlobalConfig.context);
        float needWidth;
        float itemWidth = beanInfo.getWidth();
        float itemHeight = beanInfo.getHeight();
        // A zero width with a cover icon falls back to a 14 dp square, which takes the landscape
        // branch: on a 1080 px screen at density 3 needWidth is 996, and with viewWidth 360 the
        // start scale is about 0.361.
        if (itemWidth == 0) {
            itemWidth = DensityUtil.dpToPx(this, 14);
            itemHeight = itemWidth;
        }
        if ((itemWidth >= itemHeight)) {
            float w = width - DensityUtil.dpToPx(this, 28);
            float h = (itemHeight / itemWidth * w);
            needWidth = h;
        } else {
            needWidth = width - DensityUtil.dpToPx(this, 112);
        }
        //viewpager要缩小的倍数
        float scale = viewWidth / needWidth;
        //viewpager x方向缩小的比例
        ObjectAnimator animator = new ObjectAnimator();
        // Scale runs from the thumbnail size up to 1, the reverse of the close animation, and the
        // content frame receives the same values each frame.
        ValueAnimator animatorX = animator.ofFloat(viewPager, "scaleX", scale, 1f);
        animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cuttenScale = (float) animation.getAnimatedValue();
                MyViewHolder myViewHolder = views.get(selectPosition);
                if (myViewHolder.layoutContent != null) {
                    myViewHolder.layoutContent.setStartScaleX(scale);
                    myViewHolder.layoutContent.setmScaleX(cuttenScale);
                }
            }
        });
        //viewpager y方向缩小的比例
        animator = new ObjectAnimator();
        ValueAnimator animatorY = animator.ofFloat(viewPager, "scaleY", scale, 1f);
        animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cuttenScale = (float) animation.getAnimatedValue();
                MyViewHolder myViewHolder = views.get(selectPosition);
                if (myViewHolder.layoutContent != null) {
                    myViewHolder.layoutContent.setStartScaleY(scale);
                    myViewHolder.layoutContent.setmScaleY(cuttenScale);
                }
            }
        });
        //平移坐标
        animator = new ObjectAnimator();
        // The pager starts offset onto the thumbnail center, using the same formula as finishAty,
        // and slides back to 0.
        ObjectAnimator animatorTX = animator.ofFloat(viewPager, "translationX", info.getX() - width / 2f + viewWidth / 2f, 0f);
        animator = new ObjectAnimator();
        ObjectAnimator animatorTY = animator.ofFloat(viewPager, "translationY", info.getY() - heigth / 2f + viewWidth / 2f, 0);
        // When the slide ends the page at selectPosition starts playing; this is how the opening
        // video starts without any scroll event.
        animatorTX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Log.e("translationX", "selectPosition=" + selectPosition);
                views.get(selectPosition).playVideo();
            }
        });
        //开始动画
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorX, animatorY);
        set.playTogether(animatorTX, animatorTY);
        set.setInterpolator(new DecelerateInterpolator(1.5f));
        set.setDuration(300);
        set.start();
    }

    /**
     * 背景变化
     *
     * @param fromDim from
     * @param toDim   to
     */
    private void dimBackground(float fromDim, float toDim) {
        // Animates the backdrop's image alpha from fromDim to toDim over 300 ms; 0.85 maps to 216
        // of 255. The buttons get twice the value, so at dim 0.3 they are at 0.6.
        ValueAnimator viewAlpha = ValueAnimator.ofFloat(fromDim, toDim);
        viewAlpha.setDuration(300);
        viewAlpha.setInterpolator(new DecelerateInterpolator(1.5f));
        viewAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rootLayout.setImageAlpha((int) (255 * (float) animation.getAnimatedValue()));
                imgSelect.setAlpha(((float) animation.getAnimatedValue()) * 2);
                imgBack.setAlpha(((float) animation.getAnimatedValue()) * 2);
            }
        });
        viewAlpha.start();
    }

    private void setImageView(Context context, String picLocalPath,
                              MyViewHolder viewHolder, MediaItemInfoHolder beanInfo) {
        viewHolder.isVideo = false;
        viewHolder.initView();
        viewHolder.imageView.setBackgroundColor(getResources().getColor(R.color.white));
        // Landscape and square items take the screen width less 14 dp per side, portrait items
        // less 56 dp per side; on 1080 px at density 3 that is 996 versus 744 px.
        int maxWidthPadding = DensityUtil.dpToPx(GlobalConfig.context, 14);
        int vPadding = DensityUtil.dpToPx(GlobalConfig.context, 56);
        int needWidth;
        if ((beanInfo.getWidth() > beanInfo.getHeight()) || (beanInfo.getWidth() == beanInfo.getHeight())) {
            needWidth = DensityUtil.getScreenWidth(GlobalConfig.context) - maxWidthPadding * 2;
        } else {
            needWidth = DensityUtil.getScreenWidth(GlobalConfig.context) - vPadding * 2;
        }
        // The cover image gets that width and wraps its height, capped at five times the width.
        ViewGroup.LayoutParams params = viewHolder.imageView.getLayoutParams();
        params.width = needWidth;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        viewHolder.imageView.setLayoutParams(params);
        //最大宽高
        viewHolder.imageView.setMaxWidth(needWidth);
        viewHolder.imageView.setMaxHeight(needWidth * 5);
        viewHolder.imageView.setLayoutParams(params);
        //进行视频宽高调整
        params = viewHolder.videoView.getLayoutParams();
        //布局宽度
        params.width = needWidth;
        // Height follows the aspect ratio, e.g. a 1000x2000 item at 744 px wide gets 1488 px; a
        // zero width falls back to wrap content instead of dividing by it. The video view's params
        // object is resized and applied to the content frame.
        params.height = beanInfo.getWidth() > 0
                ? (int) (beanInfo.getHeight() / (float) beanInfo.getWidth() * needWidth)
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        viewHolder.layoutContent.setLayoutParams(params);

        // Images are cached on disk as both source and decoded result, and shown without a fade.
        Glide.with(context).load(picLocalPath).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(viewHolder.photoView);
    }

    private void setVideoView(MyViewHolder viewHolder, String videoLocalPath, MediaItemInfoHolder mediaItemInfo) {
        if (GlobalConfig.debugMode) {
            if (isFirstOpen) {
                isFirstOpen = false;
            }
        }
        // Glide decodes frame 0 of the video as an RGB_565 bitmap and shows it as the cover in
        // imageView.
        RequestOptions options = new RequestOptions();
        options = options.format(DecodeFormat.PREFER_RGB_565);
        options = options.frame(0L);
        RequestListener<Bitmap> listener = new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                // Writes the frame size back into the item, so finishAty can later compute its
                // close scale, then sizes cover and content frame by the setImageView rule; the
                // null checks skip sizing for a holder already destroyed.
                int width = resource.getWidth();
                int height = resource.getHeight();
                if (viewHolder.videoView != null) {
                    if (viewHolder.imageView != null) {
                        //更新数据
                        mediaItemInfo.setWidth(width);
                        mediaItemInfo.setHeight(height);
                        viewHolder.imageView.setVisibility(View.VISIBLE);
                        int maxWidthPadding = DensityUtil.dpToPx(GlobalConfig.context, 14);
                        int vPadding = DensityUtil.dpToPx(GlobalConfig.context, 56);
                        int needWidth;
                        if ((width > height) || (width == height)) {
                            needWidth = DensityUtil.getScreenWidth(GlobalConfig.context) - maxWidthPadding * 2;
                        } else {
                            needWidth = DensityUtil.getScreenWidth(GlobalConfig.context) - vPadding * 2;
                        }
                        ViewGroup.LayoutParams params = viewHolder.imageView.getLayoutParams();
                        params.width = needWidth;
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        viewHolder.imageView.setLayoutParams(params);
                        //最大宽高
                        viewHolder.imageView.setMaxWidth(needWidth);
                        viewHolder.imageView.setMaxHeight(needWidth * 5);
                        viewHolder.imageView.setLayoutParams(params);
                        //进行视频宽高调整
                        params = viewHolder.videoView.getLayoutParams();
                        //布局宽度
                        params.width = needWidth;
                        params.height = (int) (height / (float) width * needWidth);
                        viewHolder.layoutContent.setLayoutParams(params);
                    }
                }
                // Returning false lets Glide put the bitmap into imageView as usual.
                return false;
            }

        };
        Glide.with(GlobalConfig.context).asBitmap().load(videoLocalPath)
                .listener(listener)
                .apply(options)
                .into(viewHolder.imageView);
        // The player receives the file path together with the activity's start position.
        if (viewHolder.videoView != null) {
            viewHolder.videoView.setVideoPath(videoLocalPath, position);
        }
    }
}
