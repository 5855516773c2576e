/*
 * Shows one folder's videos or images in a three-column grid, grouped under sticky date headers,
 * and keeps each group's header in step with the shared selection list. onCreateView inflates the
 * layout and calls initView, which gives one list instance to the adapter and both header
 * decorations. lazyLoad and refreshData call requestMediaFile, which empties that list, builds
 * holders with their year, month and day on a BackgroundExecutor, and posts them back through a
 * main-thread Handler to refill the list. The titleState values written by calculationSelectAll
 * set the alpha of the day headers, and isDestroy keeps late results from touching a torn-down
 * view.
 */
package com.fentalix.mediafilemanage.framgent;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.fentalix.mediafilemanage.MediaFileConfig;
import com.fentalix.mediafilemanage.R;
import com.fentalix.mediafilemanage.adapter.MediaAdapter;
import com.fentalix.mediafilemanage.adapter.MediaItemInfoHolder;
import com.fentalix.mediafilemanage.adapter.SelectMediaAdapter;
import com.fentalix.mediafilemanage.bean.MediaFolderBean;
import com.fentalix.mediafilemanage.bean.ViewLocationBean;
import com.fentalix.mediafilemanage.decoration.SectionDecoration;
import com.fentalix.mediafilemanage.decoration.base.GalleryDecoration;
import com.fentalix.mediafilemanage.decoration.base.GalleryYearDecoration;
import com.fentalix.mediafilemanage.decoration.base.OnGroupClickListener;
import com.fentalix.mediafilemanage.utils.MediaInfoProvider;
import com.fentalix.mediafilemanage.utils.MyGridLayoutManager;
import com.fentalix.mediafilemanage.view.MyRecyclerView;

import utils.BackgroundExecutor;
import util.DensityUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import mobi.alriro.ffplayerlib.core.MediaItemInfo;

/**
 * @Comment 图片和视频列表
 */
public class MediaListFragment extends LazyLoadFragment {
    private static final String TAG = "MediaListFragment";

    /**
     * Chooses between the video and image queries in requestMediaFile and between the two
     * empty-list messages; newInstance sets it before the view exists.
     */
    public boolean isVideo = true;

    private TextView tvEmpty;
    private MyRecyclerView mediaRecyclerView;
    /**
     * Created in initView and then only cleared and refilled in place, because it is passed to the
     * adapter and read directly by both decoration listeners.
     */
    private List<MediaItemInfoHolder> mediaBeanList;
    /**
     * Bound to the main looper in onCreateView so background results can be posted to the UI
     * thread; onDestroy drops anything still queued.
     */
    private Handler handler;
    private MediaListFragmentListener fragmentListener;
    private MediaAdapter mAdapter;
    /**
     * Paths already in the project; requestMediaFile sets addProject on holders whose path equals
     * one of them, and skips that step when this is null.
     */
    private List<String> projectSelectPath;
    private GalleryYearDecoration yearDecoration;
    private GalleryDecoration decoration;
    private MyGridLayoutManager gridlayoutManager;
    /**
     * Set true in onDestroyView and back to false in onCreateView; requestMediaFile, its posted
     * update and stopRecyclerView do nothing while it is true.
     */
    private boolean isDestroy = false;
    // 选择的文件夹
    public MediaFolderBean selectFolder;
    /**
     * Runs the media query; it may come from newInstance or be created lazily on the first
     * request.
     */
    private BackgroundExecutor disposeTack;


    /**
     * Callbacks to the host: onHeadItemClick is fired from the header decoration's click listener
     * with the adapter position of the tapped group.
     */
    public interface MediaListFragmentListener {
        void onItemClick(View view, MediaItemInfoHolder info, int position);

        void onItemLongClick(View view, int position);

        void onHeadItemClick(int position);
    }

    /**
     * Returns early when the recycler view was not found. It must run after onCreateView has
     * looked up tvEmpty and mediaRecyclerView, since it writes the empty text and attaches the
     * layout manager, decoration and adapter to them. The cell size given to the adapter is one
     * third of the screen width, which matches the three-column grid built below.
     */
    private void initView() {
        if (mediaRecyclerView == null) {
            return;
        }
        mediaBeanList = new ArrayList<>();
        tvEmpty.setText(isVideo ? R.string.no_videos_yet : R.string.no_image_yet);
        mAdapter = new MediaAdapter(mediaBeanList, getContext(), fragmentListener, DensityUtil.getScreenWidth(MediaFileConfig.context) / 3);
        // 自定义的悬停item栏效果
        GalleryDecoration.GalleryGroupListener galleryGroupListener = new GalleryDecoration.GalleryGroupListener() {

            // 更新选择状态
            private void updateSelectState(View itemView, int position) {
                // Maps the titleState written by calculationSelectAll to header alpha: 0 (nothing
                // in the group selected) gives 0.4, 1 (some selected) gives 0.75, 2 (all selected)
                // gives 1. Any other value leaves the alpha as it was.
                TextView tvMonth = itemView.findViewById(R.id.tv_month);
                TextView tvDay = itemView.findViewById(R.id.tv_day);
                int state = mediaBeanList.get(position).getTitleState();
                if (state == 0) {
                    tvMonth.setAlpha(0.4f);
                    tvDay.setAlpha(0.4f);
                } else if (state == 1) {
                    tvMonth.setAlpha(0.75f);
                    tvDay.setAlpha(0.75f);
                } else if (state == 2) {
                    tvMonth.setAlpha(1f);
                    tvDay.setAlpha(1f);
                }
            }

            @Override
            public String getGroupName(int position) {
                // Items with the same key share one day header; positions past the end return
                // null.
                if (mediaBeanList.size() > position) {
                    // 获取组名，用于判定是否是同一组
                    if (MediaFileConfig.SHOW_RESOURCE_BY_MONTH) {
                        return mediaBeanList.get(position).getMonth();
                    }
                    return mediaBeanList.get(position).getDate();
                } else {
                    return null;
                }
            }

            @Override
            public View getGroupView(int position) {
                if (mediaBeanList.size() > position) {
                    // 获取自定定义的组View
                    View view = getLayoutInflater().inflate(R.layout.item_group, null, false);
                    View bt = view.findViewById(R.id.btn_item_head_time);
                    bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            return;
                        }
                    });
                    // Strips one leading zero before parsing, so a stored month of "03" becomes 3
                    // and selects montString[2], "Mar". The month must parse to a value from 1 to
                    // 12 or the array lookup fails.
                    String month = mediaBeanList.get(position).getMonth();
                    if (null != month && month.substring(0, 1).equals("0")) {
                        month = month.substring(1);
                    }
                    int monthNum = Integer.valueOf(month);
                    String[] montString = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
                    LinearLayout ll = view.findViewById(R.id.ll);
                    TextView title_month = view.findViewById(R.id.tv_month);
                    TextView title_day = view.findViewById(R.id.tv_day);
                    title_month.setText(montString[monthNum - 1]);
                    title_month.setTypeface(MediaFileConfig.TextFont);
                    title_day.setText(mediaBeanList.get(position).getDay());
                    title_day.setTypeface(MediaFileConfig.TextFont);
                    if (MediaFileConfig.SHOW_RESOURCE_BY_MONTH) {
                        ll.setVisibility(View.GONE);
                        title_day.setVisibility(View.GONE);
                        title_month.setVisibility(View.GONE);
                    } else {
                        ll.setVisibility(View.VISIBLE);
                        title_day.setVisibility(View.VISIBLE);
                        title_month.setVisibility(View.VISIBLE);
                    }
                    // 更新选择状态
                    updateSelectState(view, position);
                    return view;
                } else {
                    return null;
                }
            }

            @Override
            public void onBindView(View holder, int position) {
                if (mediaBeanList.size() > position) {
                    // Rebinding only refreshes the alpha from the item's current titleState.
                    updateSelectState(holder, position);
                }
            }
        };

        // 同月日期悬停
        int groupHeight = MediaFileConfig.SHOW_RESOURCE_BY_MONTH ? DensityUtil.dip2px(getContext(), 27) : DensityUtil.dip2px(getContext(), 80);
        // Outer sticky header, 27dp tall in month mode and 80dp otherwise. Its key is the year
        // when IS_SINGLE_YEAR_DECORATION is set and the month string alone otherwise, so every
        // change of key starts a new section.
        yearDecoration = GalleryYearDecoration.Builder.init(new SectionDecoration.PowerGroupListener() {
            /**
             * 获取组名，用于判定是否是同一组
             * 此处可以随意定义，年加月，或者就年
             **/
            @Override
            public String getGroupName(int position) {
                if (mediaBeanList.size() > position) {
                    // 获取组名，用于判定是否是同一组
                    if (MediaFileConfig.IS_SINGLE_YEAR_DECORATION) {
                        return mediaBeanList.get(position).getYear();
                    } else {
                        return mediaBeanList.get(position).getMonth();
                    }
                } else {
                    return null;
                }
            }

            // 获取自定定义的组View
            @Override
            public View getGroupView(int position) {
                if (mediaBeanList.size() > position) {
                    View view = getLayoutInflater().inflate(R.layout.item_group_year, null, false);
                    TextView tvYear = view.findViewById(R.id.tv_year);
                    TextView tv_month = view.findViewById(R.id.tv_month);
                    tvYear.setTypeface(MediaFileConfig.HomeFont);
                    tv_month.setTypeface(MediaFileConfig.TextFont);
                    if (MediaFileConfig.SHOW_RESOURCE_BY_MONTH) {
                        tv_month.setVisibility(View.VISIBLE);
                        tvYear.setVisibility(View.GONE);
                        // In month mode the label is the year, a dot and a two-digit month, so a
                        // month that parses to 3 is padded back to "03". Otherwise the label is
                        // the year alone.
                        int month = Integer.parseInt(mediaBeanList.get(position).getMonth());
                        String finalMon = month < 10 ? new StringBuffer().append("0").append(month).toString() : String.valueOf(month);
                        tv_month.setText(new StringBuffer().append(mediaBeanList.get(position).getYear()).append(".").append(finalMon).toString());
                    } else {
                        tv_month.setVisibility(View.GONE);
                        tvYear.setVisibility(View.VISIBLE);
                        tvYear.setText(mediaBeanList.get(position).getYear());
                        tvYear.setTypeface(MediaFileConfig.TextFont);
                    }
                    return view;
                } else {
                    return null;
                }
            }

        }).setGroupHeight(groupHeight).build();
        // The variable is reused for the inner day header, which is 60dp in both modes.
        groupHeight = DensityUtil.dip2px(getContext(), 60);
        decoration = GalleryDecoration.Builder.
                init(galleryGroupListener)
                // 悬停多个同月日期，同月日期悬停
                .setYearDecoration(yearDecoration)
                // 日期头部高度设置
                .setGroupHeight(groupHeight)
                // 缓存setGroupHeight（）的悬停view，避免重复获取和映射
                .setCacheEnable(true).setOnClickListener(new OnGroupClickListener() {
                    @Override
                    public void onClick(int adapterPos, int id) {
                        // Only a tap on the header's time button is forwarded, and only when a
                        // listener was supplied.
                        if (id == R.id.btn_item_head_time & fragmentListener != null) {
                            fragmentListener.onHeadItemClick(adapterPos);
                        }
                    }
                })
                .build();

        // Three columns, matching the cell width given to the adapter.
        gridlayoutManager = new MyGridLayoutManager(getContext(), 3);
        // 由悬停装饰处理头部所占的格子数
        decoration.resetSpan(mediaRecyclerView, gridlayoutManager);
        mediaRecyclerView.setLayoutManager(gridlayoutManager);
        mediaRecyclerView.addItemDecoration(decoration);
        mediaRecyclerView.setAdapter(mAdapter);
        ((SimpleItemAnimator) mediaRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Sets the arguments directly on the instance instead of through a Bundle. tack may be null,
     * in which case requestMediaFile creates its own executor.
     */
    public static MediaListFragment newInstance(boolean isVideo, List<String> projectSelectPath, MediaListFragmentListener fragmentListener, BackgroundExecutor tack) {
        MediaListFragment fragment = new MediaListFragment();
        fragment.disposeTack = tack;
        fragment.fragmentListener = fragmentListener;
        fragment.isVideo = isVideo;
        fragment.projectSelectPath = projectSelectPath;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout depends on IS_NEED_SHOW_HEADER; both are searched for tv_empty and
        // recycler_view.
        int layout;
        if (MediaFileConfig.IS_NEED_SHOW_HEADER) {
            layout = R.layout.fmt_media_list_with_header;
        } else {
            layout = R.layout.fmt_media_list;
        }
        // Resets the flag set by onDestroyView, because the fragment can get a new view after the
        // old one was destroyed. A fresh Handler is made each time.
        isDestroy = false;
        handler = new Handler(Looper.getMainLooper());
        android.view.View rootView = inflater.inflate(layout, container, false);
        tvEmpty = rootView.findViewById(R.id.tv_empty);
        mediaRecyclerView = rootView.findViewById(R.id.recycler_view);
        // selectFolder starts empty on every new view, so the first lazyLoad queries with the
        // bean's default path.
        selectFolder = new MediaFolderBean();
        initView();
        return rootView;
    }

    @Override
    public void lazyLoad() {
        // Loads whatever folder selectFolder holds; requestMediaFile does nothing if the view is
        // gone.
        requestMediaFile(selectFolder);
    }

    @Override
    public void onDestroy() {

        if (null != handler) {
            // A null token removes every pending post, so a result still queued from
            // requestMediaFile is dropped instead of running after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Marks the view as gone before the base class tears it down; background work checks this
        // flag before it touches views.
        isDestroy = true;
        super.onDestroyView();
    }

    /**
     * Marks the item selected and stamps it with today's date from the current Calendar, not with
     * its added time. If the list is null or empty it returns after stamping and does not insert.
     * Otherwise it finds the item by path, inserts it at the top if absent, recomputes that
     * group's header state, drops the cached headers and refreshes from that position to the end.
     */
    @Override
    public void addVideoData(MediaItemInfoHolder mediaItemInfo) {
        if (mediaItemInfo == null) return;
        mediaItemInfo.setSelect(true);
        Calendar calendar = Calendar.getInstance();
        // 得到毫秒数
        String date = mediaItemInfo.getAddedTime();
        if (TextUtils.isEmpty(date)) {
            date = "0";
        }
        // 得到年
        int year = calendar.get(Calendar.YEAR);

        // 得到月,因为从0开始的，所以要加1
        int month = calendar.get(Calendar.MONTH) + 1;
        // 得到天
        int day = calendar.get(Calendar.DATE);
        mediaItemInfo.setDate(year + "." + oneToTwo(month) + "." + oneToTwo(day));
        mediaItemInfo.setYear(year + "");
        mediaItemInfo.setMonth(oneToTwo(month));
        mediaItemInfo.setDay(oneToTwo(day));
        if (mediaBeanList == null || mediaBeanList.size() < 1) {
            return;
        }
        int postion = -1;
        // The loop does not stop at a match, so with duplicate paths the last index wins.
        for (int i = 0; i < mediaBeanList.size(); i++) {
            if (TextUtils.equals(mediaBeanList.get(i).getPath(), mediaItemInfo.getPath())) {
                postion = i;
            }
        }
        if (postion < 0) {
            mediaBeanList.add(0, mediaItemInfo);
            postion = 0;
            if (mAdapter != null) {
                mAdapter.notifyItemInserted(0);
            }
        }
        int offset = postion;
        refreshSelectAll(offset);
        // Cached header views keep their old alpha, so the cache is cleared before the range
        // refresh redraws them.
        decoration.clearCache();
        // The end is inclusive: with the item at 0 in a list of 5 this refreshes positions 0 to 4.
        notifyItemRangeChanged(offset, mediaBeanList.size() - 1);
    }

    /**
     * Same steps as addVideoData, line for line; it does not check isVideo before inserting.
     */
    @Override
    public void addImageData(MediaItemInfoHolder mediaItemInfo) {
        if (mediaItemInfo == null) return;
        mediaItemInfo.setSelect(true);
        Calendar calendar = Calendar.getInstance();

        // 得到毫秒数
        String date = mediaItemInfo.getAddedTime();
        if (TextUtils.isEmpty(date)) {
            date = "0";
        }
        // 得到年
        int year = calendar.get(Calendar.YEAR);

        // 得到月,因为从0开始的，所以要加1
        int month = calendar.get(Calendar.MONTH) + 1;
        // 得到天
        int day = calendar.get(Calendar.DATE);
        mediaItemInfo.setDate(year + "." + oneToTwo(month) + "." + oneToTwo(day));
        mediaItemInfo.setYear(year + "");
        mediaItemInfo.setMonth(oneToTwo(month));
        mediaItemInfo.setDay(oneToTwo(day));
        if (mediaBeanList == null || mediaBeanList.size() < 1) {
            return;
        }
        int postion = -1;
        for (int i = 0; i < mediaBeanList.size(); i++) {
            if (TextUtils.equals(mediaBeanList.get(i).getPath(), mediaItemInfo.getPath())) {
                postion = i;
            }
        }
        if (postion < 0) {
            mediaBeanList.add(0, mediaItemInfo);
            postion = 0;
            if (mAdapter != null) {
                mAdapter.notifyItemInserted(0);
            }
        }
        int offset = postion;
        refreshSelectAll(offset);
        decoration.clearCache();
        notifyItemRangeChanged(offset, mediaBeanList.size() - 1);
    }

    /**
     * 个位数变成双位数
     */
    public String oneToTwo(int n) {
        // Pads values below 10 with one zero: 7 gives "07", 0 gives "00", and 12 stays "12".
        if (n < 10) {
            return "0" + n;
        } else {
            return String.valueOf(n);
        }
    }

    /**
     * Collects window coordinates of the icon in each cell the layout manager currently has a view
     * for, tagged with its adapter position. Positions with no laid-out view are skipped.
     */
    @Override
    public List<ViewLocationBean> getItemViewLocation() {
        List<ViewLocationBean> viewLocationBean = new ArrayList<>();
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            View view = gridlayoutManager.findViewByPosition(i);
            if (view != null) {
                View v = view.findViewById(R.id.img_studio_icon);
                int[] location = new int[2];
                v.getLocationInWindow(location);
                viewLocationBean.add(new ViewLocationBean(location[0], location[1], i));
            }
        }
        return viewLocationBean;
    }

    @Override
    public List<MediaItemInfoHolder> getMediaBeanList() {
        // When the list is null a new empty list is returned, so changes made to it never reach
        // the fragment.
        return mediaBeanList == null ? new ArrayList<>() : mediaBeanList;
    }

    @Override
    public void notifyAllSelectItemChanged() {
        if (mAdapter != null) {
            // Finds each selected item with indexOf, which relies on the items' equals method.
            for (MediaItemInfo mediaItemInfo : SelectMediaAdapter.videoManageSelect) {
                int position = mediaBeanList.indexOf(mediaItemInfo);
                mAdapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public boolean isSelectAll(int position) {
        // Also rewrites the group's titleState values, because calculationSelectAll writes them
        // before returning.
        return calculationSelectAll(position);
    }

    @Override
    public void refreshData() {
        // Reloads the current folder, clearing the grid first.
        requestMediaFile(selectFolder);
    }

    @Override
    public String toString() {
        return "MediaListFragment{" +
                "isVideo=" + isVideo +
                ", tvEmpty=" + tvEmpty +
                ", mediaRecyclerView=" + mediaRecyclerView +
                ", mediaBeanList=" + mediaBeanList +
                ", handler=" + handler +
                ", fragmentListener=" + fragmentListener +
                ", mAdapter=" + mAdapter +
                ", projectSelectPath=" + projectSelectPath +
                ", yearDecoration=" + yearDecoration +
                ", decoration=" + decoration +
                ", gridlayoutManager=" + gridlayoutManager +
                ", isDestroy=" + isDestroy +
                ", selectFolder=" + selectFolder +
                '}';
    }

    /**
     * 模拟一次点击来停止列表滚动
     */
    @Override
    public void stopRecyclerView() {
        // Runs only while the view exists and a context is configured.
        if (mediaRecyclerView != null && MediaFileConfig.context != null && !isDestroy) {
            // A synthetic tap at the screen centre. An ACTION_DOWN on a scrolling RecyclerView
            // stops the fling, and the ACTION_UP 10ms later ends the gesture.
            int startX = DensityUtil.getScreenWidth(MediaFileConfig.context) / 2;
            int startY = DensityUtil.getScreenHeight(MediaFileConfig.context) / 2;
            // 模拟手动触摸
            long downTime = SystemClock.uptimeMillis();
            final MotionEvent downEvent = MotionEvent.obtain(downTime, downTime,
                    MotionEvent.ACTION_DOWN, startX, startY, 0);
            downTime += 10;
            final MotionEvent upEvent = MotionEvent.obtain(downTime, downTime,
                    MotionEvent.ACTION_UP, startX, startY, 0);
            mediaRecyclerView.onTouchEvent(downEvent);
            mediaRecyclerView.onTouchEvent(upEvent);
            // Events from MotionEvent.obtain come from a pool, so they are recycled once
            // delivered.
            downEvent.recycle();
            upEvent.recycle();
        }
    }

    @Override
    public void notifyItemChanged(int postion) {
        if (mAdapter != null) {
            mAdapter.notifyItemChanged(postion);
        }
    }

    @Override
    public void notifyItemRangeChanged(int startPosition, int endPostion) {
        if (mAdapter != null) {
            // Turns the inclusive end into a count: start 2 and end 5 give 4 items.
            mAdapter.notifyItemRangeChanged(startPosition, endPostion - startPosition + 1);
        }
    }

    @Override
    public void requestMediaFile(MediaFolderBean mediaFolderBean) {
        // Nothing happens before the view is built or after it is destroyed.
        if (mediaRecyclerView != null && mAdapter != null && !isDestroy) {
            // Touch stays disabled until the posted update turns it back on, so taps cannot reach
            // cells while the list is empty or being replaced.
            mediaRecyclerView.setCanTouch(false, isVideo);
            // Clearing and notifying at once removes the old folder's cells before the query runs.
            mediaBeanList.clear();
            mAdapter.notifyDataSetChanged();
            if (null == disposeTack) {
                disposeTack = new BackgroundExecutor();
            }
            disposeTack.execute(() -> {
                // Runs on the BackgroundExecutor. The holders are built in a local list and
                // appended in one addAll in the posted UI update.
                MediaFolderBean selectFolder = mediaFolderBean;
                List<MediaItemInfo> medias = new ArrayList<>();
                List<MediaItemInfoHolder> mediaHolders = new ArrayList<>();
                if (isVideo) {
                    medias = MediaInfoProvider.getVideoListForFolder(selectFolder.getPath());
                } else {
                    medias = MediaInfoProvider.getImageListForFolder(selectFolder.getPath());
                }
                if (null != medias) {
                    for (MediaItemInfo info : medias) {
                        mediaHolders.add(new MediaItemInfoHolder(info));
                    }
                }
                // Written from the background thread, so a later lazyLoad or refreshData reloads
                // the folder requested last.
                this.selectFolder = selectFolder;

                // Flags a holder as added when its path equals a project path, and as selected
                // when its path equals an entry in the shared selection; both matches go by path
                // string only.
                for (MediaItemInfoHolder info : mediaHolders
                ) {
                    if (null != info && null != projectSelectPath) {
                        for (String path : projectSelectPath
                        ) {
                            if (TextUtils.equals(info.getPath(), path)) {
                                info.setAddProject(true);

                            }
                        }
                    }
                    for (MediaItemInfoHolder select : SelectMediaAdapter.videoManageSelect
                    ) {
                        if (null != select && null != info) {
                            if (TextUtils.equals(info.getPath(), select.getPath())) {
                                info.setSelect(true);
                            }
                        }
                    }
                }
                for (int i = 0; i < mediaHolders.size(); i++) {
                    // Uses a fresh Calendar per item in the default time zone, and parses the
                    // added time as epoch milliseconds. An empty value becomes "0", which gives
                    // the epoch's year, month and day. These fields are the keys the header
                    // decorations group by, so they are set before the list is shown.
                    Calendar calendar = Calendar.getInstance();
                    // 得到毫秒数
                    String date = mediaHolders.get(i).getAddedTime();
                    if (TextUtils.isEmpty(date)) {
                        date = "0";
                    }
                    calendar.setTime(new Date(Long.parseLong(date)));
                    // 得到年
                    int year = calendar.get(Calendar.YEAR);
                    // 得到月,因为从0开始的，所以要加1
                    int month = calendar.get(Calendar.MONTH) + 1;
                    // 得到天
                    int day = calendar.get(Calendar.DATE);
                    mediaHolders.get(i).setDate(year + "." + oneToTwo(month) + "." + oneToTwo(day));
                    mediaHolders.get(i).setYear(year + "");
                    mediaHolders.get(i).setMonth(oneToTwo(month));
                    mediaHolders.get(i).setDay(oneToTwo(day));
                }
                if (null != handler) {
                    // 更新UI及数据，此处最好不用notifyItemRemoved（）或者notifyItemRangeRemoved（）或者notifyItemInserted（）
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the main thread, because the view may have been
                            // destroyed while the query ran.
                            if (mediaRecyclerView != null && mAdapter != null && !isDestroy) {
                                // Cleared again so overlapping requests do not add their results
                                // together; the last update posted decides the contents.
                                mediaBeanList.clear();
                                mediaBeanList.addAll(mediaHolders);
                                mAdapter.hideAllIconImage();
                                // Jumps to the top, drops recycled views and resets
                                // MyRecyclerView's scrolled-Y value, so cells and offsets from the
                                // previous folder are not reused.
                                mediaRecyclerView.scrollToPosition(0);
                                mediaRecyclerView.getRecycledViewPool().clear();
                                mediaRecyclerView.resetScrolledY();
                                if (mediaBeanList == null || mediaBeanList.size() == 0) {
                                    tvEmpty.setVisibility(View.VISIBLE);
                                } else {
                                    tvEmpty.setVisibility(View.GONE);
                                }
                                mAdapter.notifyDataSetChanged();
                                mediaRecyclerView.setCanTouch(true, isVideo);
                            }
                        }
                    });

                }
            });
        }
    }

    @Override
    public void refreshSelectAll(int position) {
        // The result is discarded; the call is made for its rewrite of the group's titleState
        // values.
        calculationSelectAll(position);
    }

    /**
     * Syncs each item's select flag with SelectMediaAdapter.videoManageSelect by path. For each
     * item it walks the selection: a matching entry sets the flag and ends the walk, and each
     * non-matching entry met before that clears a set flag, so a matched item may be cleared and
     * set again with a redraw each time. With an empty selection the inner loop never runs and no
     * flag changes. Each group's header state is then recomputed once per member.
     */
    public void refreshSelectData() {
        if (null == mediaBeanList) return;
        for (int i = 0; i < mediaBeanList.size(); i++) {

            for (MediaItemInfo info : SelectMediaAdapter.videoManageSelect
            ) {
                if (mediaBeanList.get(i).getPath().equals(info.getPath())) {
                    mediaBeanList.get(i).setSelect(true);
                    mAdapter.notifyItemChanged(i);
                    break;
                } else {
                    if (mediaBeanList.get(i).isSelect()) {
                        mediaBeanList.get(i).setSelect(false);
                        mAdapter.notifyItemChanged(i);
                    }
                }
            }
            calculationSelectAll(i);
        }
    }


    /**
     * Recomputes the header state of the group holding the given position and writes it to every
     * item in that group. The group key is the month or the full date, depending on
     * SHOW_RESOURCE_BY_MONTH. It returns true only when every item in the group is selected. An
     * empty list returns false and leaves the title states untouched.
     */
    public boolean calculationSelectAll(int position) {
        if (mediaBeanList == null || mediaBeanList.size() < 1) return false;
        // position must be a valid index; the item there supplies the group key.
        String date = MediaFileConfig.SHOW_RESOURCE_BY_MONTH
                ? mediaBeanList.get(position).getMonth() : mediaBeanList.get(position).getDate();
        // allSelectCount counts the group's unselected items, and "is" turns false at the first
        // one found.
        int allCount = 0;
        int allSelectCount = 0;
        boolean is = true;
        for (int i = 0; i < mediaBeanList.size(); i++) {
            if (MediaFileConfig.SHOW_RESOURCE_BY_MONTH) {
                if (TextUtils.equals(date, mediaBeanList.get(i).getMonth())) {
                    allCount++;
                    if (!mediaBeanList.get(i).isSelect()) {
                        is = false;
                        allSelectCount++;
                    }
                }
            } else {
                if (TextUtils.equals(date, mediaBeanList.get(i).getDate())) {
                    allCount++;
                    if (!mediaBeanList.get(i).isSelect()) {
                        is = false;
                        allSelectCount++;
                    }
                }
            }
        }
        for (int i = 0; i < mediaBeanList.size(); i++) {
            if (MediaFileConfig.SHOW_RESOURCE_BY_MONTH) {
                if (TextUtils.equals(date, mediaBeanList.get(i).getMonth())) {
                    // All items unselected gives 0, none unselected gives 2, and a mix gives 1.
                    // For example, a group of 3 with 1 selected has allCount 3 and allSelectCount
                    // 2, so its state is 1.
                    if (allCount == allSelectCount) {
                        mediaBeanList.get(i).setTitleState(0);
                    } else if (is) {
                        mediaBeanList.get(i).setTitleState(2);
                    } else {
                        mediaBeanList.get(i).setTitleState(1);
                    }
                }
            } else {
                if (TextUtils.equals(date, mediaBeanList.get(i).getDate())) {
                    if (allCount == allSelectCount) {
                        mediaBeanList.get(i).setTitleState(0);
                    } else if (is) {
                        mediaBeanList.get(i).setTitleState(2);
                    } else {
                        mediaBeanList.get(i).setTitleState(1);
                    }
                }
            }
        }
        return is;
    }
}
