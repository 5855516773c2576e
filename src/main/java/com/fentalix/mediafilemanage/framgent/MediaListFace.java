package com.fentalix.mediafilemanage.framgent;

import com.fentalix.mediafilemanage.adapter.MediaItemInfoHolder;
import com.fentalix.mediafilemanage.bean.MediaFolderBean;
import com.fentalix.mediafilemanage.bean.ViewLocationBean;

import java.util.List;

/**
 * What the picker asks of each of its pages.
 */
public interface MediaListFace {
    boolean isSelectAll(int position);

    List<MediaItemInfoHolder> getMediaBeanList();

    void refreshSelectAll(int position);

    /**
     * The second argument is the last position to refresh.
     */
    void notifyItemRangeChanged(int startPosition, int endPosition);

    void notifyItemChanged(int position);

    void notifyAllSelectItemChanged();

    List<ViewLocationBean> getItemViewLocation();

    void refreshData();

    void addImageData(MediaItemInfoHolder info);

    void addVideoData(MediaItemInfoHolder info);

    void requestMediaFile(MediaFolderBean folder);

    void stopRecyclerView();
}
