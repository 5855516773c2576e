/*
 * Shows three switchable grids of downloadable material (transitions, colors and textures), each
 * with its own list, adapter, grid layout manager and group-header decoration. initView, run from
 * onCreateView, loads each manager's resource list on the background executor and builds the
 * adapters there. It then posts to the main looper to fill the lists and attach them to their
 * RecyclerViews. requestMediaFile picks the visible grid by folder name; most query and refresh
 * calls act on the visible grid or fan out to all three adapters. The lifecycle methods pair
 * EventBus registration, download pause, resume and cancel, and the removal of pending main-thread
 * posts.
 */
package com.fentalix.mediafilemanage.framgent;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.gms.common.util.CollectionUtils;
import com.fentalix.mediafilemanage.MediaFileConfig;
import com.fentalix.mediafilemanage.R;
import com.fentalix.mediafilemanage.adapter.MediaItemInfoHolder;
import com.fentalix.mediafilemanage.adapter.SelectMediaAdapter;
import com.fentalix.mediafilemanage.adapter.TransitionAdapter;
import com.fentalix.mediafilemanage.bean.MediaFolderBean;
import com.fentalix.mediafilemanage.bean.ViewLocationBean;
import com.fentalix.mediafilemanage.decoration.SectionDecoration;
import com.fentalix.mediafilemanage.decoration.base.GalleryDecoration;
import com.fentalix.mediafilemanage.decoration.base.GalleryYearDecoration;
import com.fentalix.mediafilemanage.decoration.base.OnGroupClickListener;
import com.fentalix.mediafilemanage.event.RefreshMaterialEvent;
import com.fentalix.mediafilemanage.resource.TextureColorManager;
import com.fentalix.mediafilemanage.resource.TextureManager;
import com.fentalix.mediafilemanage.resource.TransitionManager;
import com.fentalix.mediafilemanage.utils.MyGridLayoutManager;
import com.fentalix.mediafilemanage.view.MyRecyclerView;

import utils.BackgroundExecutor;
import util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.MediaItemInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.download.DownloadManager;

/**
 * 媒体列表
 */

public class MaterialListFragment extends LazyLoadFragment {
    // region 数据

    private BackgroundExecutor disposeTack;
    /**
     * Not read or written anywhere in this class; the folder passed to requestMediaFile is used
     * only for its name.
     */
    private MediaFolderBean folder;
    /**
     * RecyclerView
     */
    private MyRecyclerView mediaRecyclerView,mediaRecyclerColorView,mediaRecyclerTextureView;
    /**
     * 数据
     */
    private List<MediaItemInfoHolder> mediaBeanList, mediaBeanColorList, mediaBeanTextureList;
    /**
     * 回调handler
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 回调监听
     */
    private MediaListFragment.MediaListFragmentListener fragmentListener;
    /**
     * 适配器
     */
    private TransitionAdapter mAdapter,mAdapterColor,mAdapterTexture;
    /**
     * 选中具体路径
     */
    private List<String> projectSelectPath;
    /**
     * 分隔线
     */
    private GalleryDecoration decoration,decorationColor,decorationTexture;
    /**
     * 布局管理器
     */
    private MyGridLayoutManager gridlayoutManager;
    /**
     * Same role as gridlayoutManager, but for the color grid; set on the background thread in
     * initView.
     */
    private MyGridLayoutManager gridlayoutManagerColor;
    private MyGridLayoutManager gridlayoutManagerTexture;

    /**
     * Shared instance fetched before initView runs, because all three adapters are built with it
     * and the lifecycle methods resume, pause and cancel its downloads.
     */
    private DownloadManager downloadManager;
    // 视图是否销毁
    private boolean isDestroy = false;
    /**
     * The three resource managers are fetched inside the background task in initView, so they stay
     * null until that task has run.
     */
    private TransitionManager transitionManager;
    private TextureColorManager textureColorManager;
    private TextureManager textureManager;

    /**
     * Name of the folder last passed to requestMediaFile; a repeated request with the same name
     * returns before touching visibility.
     */
    private String lastFolderName="";

    /**
     * 创建Fragment
     *
     * @return 返回对象
     */
    public static MaterialListFragment newInstance(List<String> dataList,
                                                   MediaListFragment.MediaListFragmentListener listener,
                                                   BackgroundExecutor disposeTack) {
        // Dependencies are put straight into fields, not into an arguments Bundle; the caller's
        // list is stored as the same reference, not copied.
        MaterialListFragment fragment = new MaterialListFragment();
        fragment.disposeTack = disposeTack;
        fragment.fragmentListener = listener;
        fragment.projectSelectPath = dataList;
        return fragment;
    }

    //endregion 数据

    private GalleryDecoration getGalleryDecoration(List<MediaItemInfoHolder> mediaBeanList) {
        // Each grid gets its own decoration built over its own list, so group names and header
        // views are looked up by position in that grid's data.
        return GalleryDecoration.Builder.init(getPowerGroupListener(mediaBeanList))
                .setYearDecoration(getYearDecoration(mediaBeanList))
                .setGroupHeight(DensityUtil.dip2px(getContext(), 60f))
                .setCacheEnable(true)
                .setOnClickListener(new OnGroupClickListener() {
                    @Override
                    public void onClick(int position, int id) {
                        // Uses the non-short-circuit &, so both sides are evaluated; the listener
                        // is called only when the clicked view is the header time button and a
                        // listener was supplied.
                        boolean checked = id == R.id.btn_item_head_time
                                & fragmentListener != null;
                        if (checked) {
                            fragmentListener.onHeadItemClick(position);
                        }
                    }
                })
                .build();
    }

    /**
     * Returns group callbacks that read mediaBeanList by position; each callback checks the bound
     * first, so positions past the end give null rather than an exception.
     */
    private GalleryDecoration.GalleryGroupListener getPowerGroupListener(List<MediaItemInfoHolder> mediaBeanList) {
        return new GalleryDecoration.GalleryGroupListener() {
            @Override
            public String getGroupName(int position) {
                if (mediaBeanList.size() > position) {
                    // 获取组名回调
                    return mediaBeanList.get(position).getShowGroupName();
                } else {
                    return null;
                }
            }

            @Override
            public View getGroupView(int pos) {
                //获取自定定义的组View
                if (mediaBeanList.size() > pos) {
                    // Inflated with a null parent, so the view is not attached anywhere; the
                    // decoration receives it as a detached view.
                    View view = getLayoutInflater().inflate(
                            R.layout.item_group,
                            null,
                            false);
                    View btn = view.findViewById(R.id.btn_item_head_time);
                    // The empty listener does no work but makes the button clickable.
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    View ll = view.findViewById(R.id.ll);
                    TextView tvUpName = (TextView) view.findViewById(R.id.tv_month);
                    TextView tvUpTime = (TextView) view.findViewById(R.id.tv_day);

                    tvUpName.setTypeface(MediaFileConfig.TextFont);
                    tvUpTime.setText(mediaBeanList.get(pos).getShowGroupName());
                    tvUpTime.setTypeface(MediaFileConfig.TextFont);
                    //年下的月的展示
                    if (MediaFileConfig.SHOW_RESOURCE_BY_MONTH) {
                        // Both branches hide the root view and the ll container; only the
                        // visibility of the month and day labels differs.
                        view.setVisibility(View.GONE);
                        ll.setVisibility(View.GONE);
                        tvUpTime.setVisibility(View.VISIBLE);
                        tvUpName.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                        ll.setVisibility(View.GONE);
                        tvUpTime.setVisibility(View.GONE);
                        tvUpName.setVisibility(View.GONE);
                    }
                    // Applies the alpha for the item's title state right away, so a freshly built
                    // header looks the same as one refreshed through onBindView.
                    updateSelectState(view,pos);
                    return view;
                } else
                    return null;
            }

            @Override
            public void onBindView(View view, int position) {
                // Refreshes the alpha only; the label text set in getGroupView is not rebound
                // here.
                if (mediaBeanList.size() > position) {
                    // 绑定View会回调
                    updateSelectState(view, position);
                }
            }

            private void updateSelectState(View view,int position) {
                TextView tvUpName = (TextView) view.findViewById(R.id.tv_month);
                TextView tvUpTime = (TextView) view.findViewById(R.id.tv_day);
                // Title state 0 dims both labels to 0.4 alpha, 1 gives 0.75 and 2 gives full
                // opacity; any other value leaves the alpha the reused view already had.
                int i = mediaBeanList.get(position).getTitleState();
                if (i==0){
                    tvUpName.setAlpha(0.4f);
                    tvUpTime.setAlpha(0.4f);
                }else if (i==1){
                    tvUpName.setAlpha(0.75f);
                    tvUpTime.setAlpha(0.75f);
                }else if (i==2){
                    tvUpName.setAlpha(1f);
                    tvUpTime.setAlpha(1f);
                }
            }
        };
    }

    /**
     * 年份分组的装饰
     *
     * @return
     */
    private GalleryYearDecoration getYearDecoration(List<MediaItemInfoHolder> mediaBeanList) {
        // Month mode uses a 27dp year header and year mode a 50dp one, while the group decoration
        // above always uses 60dp.
        int groupHeight;
        if (MediaFileConfig.SHOW_RESOURCE_BY_MONTH){
            groupHeight = DensityUtil.dip2px(getContext(), 27f);
        }else {
            groupHeight = DensityUtil.dip2px(getContext(), 50f);
        }
        // The year decoration uses the same bounds-checked name lookup as the group listener, so
        // both decorations agree on where groups begin.
        return GalleryYearDecoration.Builder.init(new SectionDecoration.PowerGroupListener() {
            @Override
            public String getGroupName(int position) {
                if (mediaBeanList.size() > position) {
                    // 获取组名回调
                    return mediaBeanList.get(position).getShowGroupName();
                } else {
                    return null;
                }
            }

            @Override
            public View getGroupView(int pos) {
                //获取自定定义的组View
                if (mediaBeanList.size() > pos) {
                    View view = getLayoutInflater().inflate(
                            R.layout.item_group_year,
                            null,
                            false);
                    TextView tvUpYear = (TextView) view.findViewById(R.id.tv_year);
                    TextView tvUpMonth = (TextView) view.findViewById(R.id.tv_month);
                    tvUpYear.setTypeface(MediaFileConfig.HomeFont);
                    tvUpMonth.setTypeface(MediaFileConfig.TextFont);
                    // In month mode the year header shows the group name in the month label;
                    // otherwise it shows the name in the year label, styled grey.
                    if (MediaFileConfig.SHOW_RESOURCE_BY_MONTH) {
                        tvUpMonth.setVisibility(View.VISIBLE);
                        tvUpYear.setVisibility(View.GONE);
                        tvUpMonth.setText(mediaBeanList.get(pos).getShowGroupName());
                    } else {
                        tvUpMonth.setVisibility(View.GONE);
                        tvUpYear.setVisibility(View.VISIBLE);
                        // Converts 16dp to pixels and then to sp, the unit that
                        // TextView.setTextSize(float) expects, so the text tracks a 16dp size.
                        tvUpYear.setTextSize(DensityUtil.px2sp(getContext(), DensityUtil.dip2px(getContext(), 16f)));
                        tvUpYear.setTextColor(Color.parseColor("#929292"));
                        tvUpYear.setText(mediaBeanList.get(pos).getShowGroupName());
                    }
                    return view;
                } else
                    return null;
            }
        }).setGroupHeight(groupHeight).build();
    }

    /**
     * 初始化 下载器
     */
    private void initDownloadManager() {
        downloadManager = DownloadManager.getInstance();
    }

    /**
     * 初始化适配器
     */
    private void initView() {
        // Returns early if onCreateView found no main RecyclerView; in that case the lists stay
        // null and later calls that read them can fail.
        if (mediaRecyclerView == null){
            return;
        }
        // The three lists are created empty on the calling thread and handed to the adapters as
        // shared references; they are filled later in the posted tasks.
        mediaBeanList = new ArrayList<>();
        mediaBeanColorList = new ArrayList<>();
        mediaBeanTextureList = new ArrayList<>();
        if (disposeTack == null) {
            disposeTack = new BackgroundExecutor();
        }
        // Each cell is a third of the screen width, to match the 3-column grids; for example,
        // 1080px gives 360px items.
        final int itemWidth = DensityUtil.getScreenWidth(MediaFileConfig.context) / 3;
        //初始化适配器
        disposeTack.execute(() -> {
            transitionManager = TransitionManager.getInstance(MediaFileConfig.context);
            textureColorManager = TextureColorManager.getInstance(MediaFileConfig.context);
            textureManager = TextureManager.getInstance(MediaFileConfig.context);

            // Each manager's list is copied into a new ArrayList on the background thread, so the
            // main-thread addAll works on a snapshot.
            final List<MediaItemInfoHolder> transitionRes = new ArrayList<>(transitionManager.getResList());
            final List<MediaItemInfoHolder> colorRes = new ArrayList<>(textureColorManager.getResList());
            final List<MediaItemInfoHolder> textureRes = new ArrayList<>(textureManager.getResList());


            // Adapters, decorations and layout managers are built off the main thread, but nothing
            // is attached to a view until the handler post runs.
            mAdapter = new TransitionAdapter(mediaBeanList, getContext(), fragmentListener, downloadManager, itemWidth);
            decoration = getGalleryDecoration(mediaBeanList);
            gridlayoutManager = new MyGridLayoutManager(getContext(), 3);
            // The span is set up on the layout manager here, before the posted task attaches that
            // manager to the RecyclerView.
            decoration.resetSpan(mediaRecyclerView, gridlayoutManager);
            handler.post(() ->{
                // The data is added before setAdapter, so the adapter already sees the full list
                // when it is first attached.
                mediaBeanList.addAll(transitionRes);
                mediaRecyclerView.setLayoutManager(gridlayoutManager);
                mediaRecyclerView.addItemDecoration(decoration);
                mediaRecyclerView.setAdapter(mAdapter);
            });


            mAdapterColor = new TransitionAdapter(mediaBeanColorList, getContext(), fragmentListener, downloadManager, itemWidth);
            // Only the color adapter is switched into color style; the transition and texture
            // adapters keep the default.
            mAdapterColor.setColorStyle(true);
            decorationColor = getGalleryDecoration(mediaBeanColorList);
            gridlayoutManagerColor = new MyGridLayoutManager(getContext(), 3);
            decorationColor.resetSpan(mediaRecyclerColorView, gridlayoutManagerColor);

            // The three posts run in order on the main looper, so the grids are filled in the
            // order transitions, colors, textures.
            handler.post(() -> {
                mediaBeanColorList.addAll(colorRes);
                mediaRecyclerColorView.setLayoutManager(gridlayoutManagerColor);
                mediaRecyclerColorView.addItemDecoration(decorationColor);
                mediaRecyclerColorView.setAdapter(mAdapterColor);
            });

            mAdapterTexture = new TransitionAdapter(mediaBeanTextureList, getContext(), fragmentListener, downloadManager, itemWidth);
            decorationTexture = getGalleryDecoration(mediaBeanTextureList);
            gridlayoutManagerTexture = new MyGridLayoutManager(getContext(), 3);
            decorationTexture.resetSpan(mediaRecyclerTextureView, gridlayoutManagerTexture);
            // This is the last of the three posts, so all three RecyclerViews have adapters when
            // change animations are turned off below; without that, each notifyItemChanged would
            // cross-fade the cell.
            handler.post(() ->{
                mediaBeanTextureList.addAll(textureRes);
                mediaRecyclerTextureView.setLayoutManager(gridlayoutManagerTexture);
                mediaRecyclerTextureView.addItemDecoration(decorationTexture);
                mediaRecyclerTextureView.setAdapter(mAdapterTexture);

                ((SimpleItemAnimator) mediaRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                ((SimpleItemAnimator) mediaRecyclerColorView.getItemAnimator()).setSupportsChangeAnimations(false);
                ((SimpleItemAnimator) mediaRecyclerTextureView.getItemAnimator()).setSupportsChangeAnimations(false);
            });
        });
    }

    // region 维护

    /**
     * 获取当前正在显示的数据
     *
     * @return 返回数据
     */
    public List<MediaItemInfoHolder> getCurrentMediaList() {
        // Checks the color grid first, then the texture grid, and falls back to the transition
        // list when neither is visible.
        if (mediaRecyclerColorView.getVisibility() == View.VISIBLE) {
            return mediaBeanColorList;
        }
        if (mediaRecyclerTextureView.getVisibility() == View.VISIBLE) {
            return mediaBeanTextureList;
        }
        return mediaBeanList;
    }

    /**
     * 获取所有的列表数据
     *
     * @return 返回数据
     */
    @Override
    public List<MediaItemInfoHolder> getMediaBeanList() {
        // Builds a new list on each call: transitions, then colors, then textures, skipping any
        // list that is null or empty.
        List<MediaItemInfoHolder> data = new ArrayList<>();
        if (!CollectionUtils.isEmpty(mediaBeanList)) {
            data.addAll(mediaBeanList);
        }
        if (!CollectionUtils.isEmpty(mediaBeanColorList)) {
            data.addAll(mediaBeanColorList);
        }
        if (!CollectionUtils.isEmpty(mediaBeanTextureList)) {
            data.addAll(mediaBeanTextureList);
        }
        return data;
    }

    /**
     * 一到二 1-》01
     *
     * @param i
     * @return
     */
    public String oneToTwo(int i) {
        // Pads to two digits: 7 becomes "07" and 12 stays "12".
        if (i < 10) {
            return "0" + i;
        } else {
            return String.valueOf(i);
        }
    }

    @Override
    public void refreshData() {

    }

    /**
     * 计算获取的数据是否全部选中
     *
     * @return 是否全选
     */
    public boolean calculationSelectAll(int folderId) {
        // Always returns false, so isSelectAll reports false for every folder id.
        return false;
    }

    @Override
    public boolean isSelectAll(int folderId) {
        return calculationSelectAll(folderId);
    }

    @Override
    public void refreshSelectAll(int type) {

    }

    /**
     * 通知所有选中的BeanList改变 动画
     */
    @Override
    public void notifyAllSelectItemChanged() {
        // For each entry in the shared selection, finds its position in each list with indexOf
        // (which uses equals) and refreshes that cell in the matching adapter.
        if (mAdapter != null) {
            for (MediaItemInfo info : SelectMediaAdapter.videoManageSelect) {
                int index_temp = mediaBeanList.indexOf(info);
                mAdapter.notifyItemChanged(index_temp);
            }
        }
        if (mAdapterColor != null) {
            for (MediaItemInfo info : SelectMediaAdapter.videoManageSelect) {
                int index_temp = mediaBeanColorList.indexOf(info);
                mAdapterColor.notifyItemChanged(index_temp);
            }
        }
        if (mAdapterTexture != null) {
            for (MediaItemInfo info : SelectMediaAdapter.videoManageSelect) {
                int index_temp = mediaBeanTextureList.indexOf(info);
                mAdapterTexture.notifyItemChanged(index_temp);
            }
        }
    }

    @Override
    public void notifyItemChanged(int index) {

        // The same position is sent to all three adapters, whichever grid holds the changed item.
        if (mAdapter != null) {
            mAdapter.notifyItemChanged(index);
        }
        if (mAdapterColor != null) {
            mAdapterColor.notifyItemChanged(index);
        }
        if (mAdapterTexture != null) {
            mAdapterTexture.notifyItemChanged(index);
        }
    }

    @Override
    public void notifyItemRangeChanged(int positionStart, int itemCount) {
        // Each adapter is refreshed from positionStart to its own item count.
        if (mAdapter != null) {
            mAdapter.notifyItemRangeChanged(positionStart, mAdapter.getItemCount());
        }
        if (mAdapterColor != null) {
            mAdapterColor.notifyItemRangeChanged(positionStart, mAdapterColor.getItemCount());
        }
        if (mAdapterTexture != null) {
            mAdapterTexture.notifyItemRangeChanged(positionStart, mAdapterTexture.getItemCount());
        }
    }

    /**
     * 刷新 adapter 选中数据
     */
    public void removeSelectMediaList(String select_path) {
        // Clears the selection flag on every item whose path matches, not just the first, in all
        // three lists; TextUtils.equals also treats two nulls as equal. Any exception, such as
        // null lists when initView returned early, is printed and swallowed.
        try {
            for (int i = 0, s = mediaBeanList.size(); i < s; i++) {
                if (TextUtils.equals(mediaBeanList.get(i).getPath(), select_path)) {
                    mediaBeanList.get(i).setSelect(false);
                    mAdapter.notifyItemChanged(i);
                }
            }
            for (int i = 0, s = mediaBeanColorList.size(); i < s; i++) {
                if (TextUtils.equals(mediaBeanColorList.get(i).getPath(), select_path)) {
                    mediaBeanColorList.get(i).setSelect(false);
                    mAdapterColor.notifyItemChanged(i);
                }
            }
            for (int i = 0, s = mediaBeanTextureList.size(); i < s; i++) {
                if (TextUtils.equals(mediaBeanTextureList.get(i).getPath(), select_path)) {
                    mediaBeanTextureList.get(i).setSelect(false);
                    mAdapterTexture.notifyItemChanged(i);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void addVideoData(MediaItemInfoHolder info) {
    }

    @Override
    public void addImageData(MediaItemInfoHolder info) {
    }

    // endregion 维护
    // 懒加载
    @Override
    public void lazyLoad() {
    }

    // region 界面层
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so onEvent can run while this
        // fragment exists even if its view has been destroyed.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before initView, because the adapters built there capture downloadManager.
        initDownloadManager();
        // The header layout and the plain layout must both contain the three RecyclerView ids
        // looked up below.
        int layoutId = MediaFileConfig.IS_NEED_SHOW_HEADER ?
                R.layout.fmt_media_list_with_header :
                R.layout.fmt_media_list;
        View view = inflater.inflate(layoutId, container, false);
        mediaRecyclerView = view.findViewById(R.id.recycler_view);
        mediaRecyclerColorView = view.findViewById(R.id.recycler_color_view);
        mediaRecyclerTextureView = view.findViewById(R.id.recycler_texture_view);
        // Reset here because a fragment whose view was destroyed can create a new view;
        // stopRecyclerView checks this flag.
        isDestroy = false;
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The onResume and onPause pair resumes downloads while the fragment is visible and pauses
        // the unfinished ones when it leaves the foreground.
        if (downloadManager != null) {
            downloadManager.resumeAll();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (downloadManager != null) {
            downloadManager.pauseUnfinished();
        }

    }

    @Override
    public void onDestroyView() {
        // Set before the view is torn down so that stopRecyclerView stops dispatching touch events
        // to the old views.
        isDestroy = true;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Drops any initView posts that are still pending, so they never add data to or attach
            // adapters on views from a destroyed fragment.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();

        if (downloadManager != null) {
            // Unlike onPause, which only pauses, this cancels the downloads that have not
            // finished.
            downloadManager.cancelIncomplete();
        }
        if (mAdapter != null) {
            mAdapter.destroyViewHolder();
        }
        if (mAdapterColor != null) {
            mAdapterColor.destroyViewHolder();
        }
        if (mAdapterTexture != null) {
            mAdapterTexture.destroyViewHolder();
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshMaterialEvent event) {
        // Refreshes only the color or the texture grid; when the transition grid is visible the
        // event changes nothing.
        if (mediaRecyclerColorView.getVisibility() == View.VISIBLE) {
            mAdapterColor.notifyItemChanged(event.position);
        } else if (mediaRecyclerTextureView.getVisibility() == View.VISIBLE) {
            mAdapterTexture.notifyItemChanged(event.position);
        }
    }

    // endregion 界面层

    @Override
    public List<ViewLocationBean> getItemViewLocation() {
        // Collects window coordinates of the icon in each cell of the visible grid, checking main,
        // texture and color in that order. Only positions with a laid-out view are included, each
        // tagged with its adapter position.
        List<ViewLocationBean> list = new ArrayList<>();
        if (mediaRecyclerView.getVisibility() == View.VISIBLE) {
            final int count = gridlayoutManager.getItemCount();
            for (int i = 0; i < count; i++) {
                View itemView = gridlayoutManager.findViewByPosition(i);
                if (itemView != null) {
                    View iconView = itemView.findViewById(R.id.img_studio_icon);
                    int[] location = new int[2];
                    // getLocationInWindow fills the array with x at index 0 and y at index 1.
                    iconView.getLocationInWindow(location);
                    list.add(new ViewLocationBean(location[0], location[1], i));
                }
            }
        } else if (mediaRecyclerTextureView.getVisibility() == View.VISIBLE) {
            final int count = gridlayoutManagerTexture.getItemCount();
            for (int i = 0; i < count; i++) {
                View itemView = gridlayoutManagerTexture.findViewByPosition(i);
                if (itemView != null) {
                    View iconView = itemView.findViewById(R.id.img_studio_icon);
                    int[] location = new int[2];
                    iconView.getLocationInWindow(location);
                    list.add(new ViewLocationBean(location[0], location[1], i));
                }
            }
        }
        else if (mediaRecyclerColorView.getVisibility() == View.VISIBLE){
            final int count = gridlayoutManagerColor.getItemCount();
            for (int i = 0; i < count; i++) {
                View itemView = gridlayoutManagerColor.findViewByPosition(i);
                if (itemView != null) {
                    View iconView = itemView.findViewById(R.id.img_studio_icon);
                    int[] location = new int[2];
                    iconView.getLocationInWindow(location);
                    list.add(new ViewLocationBean(location[0], location[1], i));
                }
            }
        }
        return list;
    }

    /**
     * 通过模拟一次点击停止RecyclerView的滚动
     */
    @Override
    public void stopRecyclerView() {
        // Does nothing until all three RecyclerViews exist and while the view is destroyed.
        if (mediaRecyclerView == null || MediaFileConfig.context == null || isDestroy ||
                mediaRecyclerColorView == null || mediaRecyclerTextureView == null) {
            return;
        }
        // The synthetic touch lands at the screen centre; for example, a 1080x1920 screen gives
        // (540, 960).
        int dispatchX = DensityUtil.getScreenWidth(MediaFileConfig.context) / 2;
        int dispatchY = DensityUtil.getScreenHeight(MediaFileConfig.context) / 2;
        long downTime = SystemClock.uptimeMillis();
        MotionEvent motionEventDown = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, dispatchX, dispatchY, 0);
        // The up event is stamped 10ms after the down event, giving a tap-length gesture.
        MotionEvent motionEventUp = MotionEvent.obtain(downTime + 10, downTime + 10, MotionEvent.ACTION_UP, dispatchX, dispatchY, 0);

        // The same two events go to all three lists, including hidden ones, and are recycled only
        // after the last dispatch, because a recycled MotionEvent must not be used again.
        mediaRecyclerView.onTouchEvent(motionEventDown);
        mediaRecyclerView.onTouchEvent(motionEventUp);
        mediaRecyclerColorView.onTouchEvent(motionEventDown);
        mediaRecyclerColorView.onTouchEvent(motionEventUp);
        mediaRecyclerTextureView.onTouchEvent(motionEventDown);
        mediaRecyclerTextureView.onTouchEvent(motionEventUp);
        motionEventDown.recycle();
        motionEventUp.recycle();
    }

    @Override
    public void requestMediaFile(MediaFolderBean folder) {
        // 按文件夹名切换显示的列表
        if (TextUtils.equals(folder.getName(),lastFolderName)){
            return;
        }
        try {
            // getResources can throw when the fragment is not attached; the exception is printed
            // and lastFolderName is still updated.
            if (TextUtils.equals(folder.getName(),getResources().getString(R.string.color))){
                mediaRecyclerColorView.setVisibility(View.VISIBLE);
                mediaRecyclerTextureView.setVisibility(View.GONE);
                mediaRecyclerView.setVisibility(View.GONE);
            }else if (TextUtils.equals(folder.getName(),getResources().getString(R.string.textures))){
                mediaRecyclerColorView.setVisibility(View.GONE);
                mediaRecyclerTextureView.setVisibility(View.VISIBLE);
                mediaRecyclerView.setVisibility(View.GONE);
            }
            else{
                mediaRecyclerColorView.setVisibility(View.GONE);
                mediaRecyclerTextureView.setVisibility(View.GONE);
                mediaRecyclerView.setVisibility(View.VISIBLE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        lastFolderName=folder.getName();
    }


    @Override
    public String toString() {
        // Reports only the transition grid's members and shared fields; the color and texture
        // lists, adapters and layout managers are left out.
        return "MediaListFragment{" +
                ", mediaRecyclerView=" + mediaRecyclerView +
                ", mediaBeanList=" + mediaBeanList +
                ", handler=" + handler +
                ", fragmentListener=" + fragmentListener +
                ", mAdapter=" + mAdapter +
                ", projectSelectPath=" + projectSelectPath +
                ", decoration=" + decoration +
                ", gridlayoutManager=" + gridlayoutManager +
                ", isDestroy=" + isDestroy +
                '}';
    }
}
